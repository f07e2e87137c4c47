/*
 * Caches streamed data as files in one directory, one file per key, named as the key plus a .cache
 * suffix. put copies a stream into the file createNew names, and get returns that file only if it
 * exists on disk. The directory is created at construction when it is absent.
 */
package com.vn.daltenor.imageloader;

import com.vn.daltenor.iinterface.ICache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class FileCache implements ICache<File> {
	File storage;

	public FileCache(File parent) {
		storage = parent;

		if (!storage.exists()) {
			storage.mkdirs();
		}
	}

	@Override
	public void put(String key, InputStream data) {
		try {
			File des = createNew(key);

			// Any earlier file under the same key is replaced.
			if (des.exists()) {
				des.delete();
			}
			
			des.createNewFile();

			OutputStream os = new FileOutputStream(des);
			try {
				writeStream(data, os);
			} catch (IOException e) {
				// A copy cut short leaves no partial file behind.
				des.delete();
				throw e;
			} finally {
				os.close();
			}

			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int readBytes;
		// Copying ends when read returns -1 at end of stream, or when it returns 0.
		while ((readBytes = is.read(buffer)) > 0) {
			os.write(buffer, 0, readBytes);
		}
	}

	@Override
	public File get(String key) {
		if (key == null || storage == null) {
			return null;
		}

		File file = new File(storage, createFileName(key));

		if (!file.exists()) {
			return null;
		}

		return file;
	}

	private String createFileName(String key) {
		return key + ".cache";
	}

	@Override
	public List<String> getKeySet() {
		// Entries are raw file names with the .cache suffix, so they differ from the keys passed
		// to get.
		return Arrays.asList(storage == null ? new String[] {} : storage.list());
	}

	@Override
	public File createNew(String key) {
		return new File(storage, createFileName(key));
	}

	public File getStorage() {
		return storage;
	}
}
