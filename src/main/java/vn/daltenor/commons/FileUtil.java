/*
 * Helpers for building nested File paths, clearing a folder's contents and naming temporary files
 * in the system temp directory.
 */
package vn.daltenor.commons;

import java.io.File;
import java.util.Date;

public class FileUtil {
	public static File SYSTEM_TMP_DIR = new File(System.getProperty("java.io.tmpdir"));
	
	public static File getChildFile(File parentFile, String... paths) {
		return getChildFile(parentFile, false, paths);
	}
	
	/**
	 * Appends each segment in turn, e.g. (root, "a", "b") gives root/a/b; makeParentDirs creates
	 * the directories above the last segment, not the file itself.
	 */
	public static File getChildFile(File parentFile, boolean makeParentDirs, String ... paths) {
		File currentFile = parentFile;
		
		for (String path : paths) {
			currentFile = new File(currentFile, path);
		}
		
		if (makeParentDirs) {
			currentFile.getParentFile().mkdirs();
		}
		return currentFile;
	}

  /**
   * Deletes depth-first so each subdirectory is emptied before its own delete; the folder itself
   * is kept.
   */
  public static void empty(File folder) {
    if (folder.exists()) {
      File[] files = folder.listFiles();
      
      for (File file : files) {
        if (file.isDirectory()) empty(file);
        
        file.delete();
      }
    }
  }

  /**
   * Only builds a name: prefix, current milliseconds, a random number from 0 to 10000, then
   * suffix; no file is created.
   */
  public static File generateTempFile(String prefix, String suffix) {
    String name = String.format("%s%d%d%s", prefix, new Date().getTime(), (long) Math.ceil(10000 * Math.random()), suffix);
    
    return new File(SYSTEM_TMP_DIR, name);
  }
}
