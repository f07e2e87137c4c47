/*
 * Contract for a storage backend. It names itself by type and is configured by init. It then
 * stores files with classifications and a monitor, builds resource URIs and a JavaScript resolver,
 * and creates system ids.
 */
package vn.daltenor.storage;

import java.io.File;

import vn.daltenor.common.progress.IProgressMonitor;
import vn.daltenor.openpractice.parameter.Parameter;

public interface IStorageHandler extends IResourceDownloader{
	public String getType();
	public String getResourceURI(String id);
	public void	init(Parameter... parametter);
	public void	store(File file, Object[] classifications, IProgressMonitor monitor);
	public String getJavascriptHandlerJSON();
	public String generateSystemUUID(Object[] classifications, File file);
}
