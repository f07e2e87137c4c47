/*
 * Downloads a stored resource by id into a local file or a given output stream, reporting failure
 * as IOException.
 */
package vn.daltenor.storage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface IResourceDownloader {
	public void loadToFile(String id, File file) throws IOException;
	public void loadToOutputStream(String id, OutputStream out) throws IOException;
}
