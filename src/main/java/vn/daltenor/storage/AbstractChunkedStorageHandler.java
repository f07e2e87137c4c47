/*
 * Adds path-like ids on top of the base storage handler. Random ids are nested under a day folder,
 * and system ids are built from classification terms. The result is a slash-separated key, plus
 * the file's extension where one exists.
 */
package vn.daltenor.storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractChunkedStorageHandler extends AbstractStorageHandler {
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd");
	
	/**
	 * Result looks like "yyyy/MM/dd/" followed by the base id, for example the day path plus
	 * "3f9c...e1.jpg". Files stored on different days therefore land in different folders.
	 */
	protected String generateUniqueId(File file) {
		String day;
		// The formatter is shared and not safe for threads, so one job at a time uses it.
		synchronized (FORMAT) {
			day = FORMAT.format(new Date());
		}
		return new StringBuilder(day).append("/").append(super.generateUniqueId(file)).toString();
	}	

	/**
	 * Trace: classifications {"Patient 12", null} with file "scan.PNG" becomes
	 * "SYSTEM/Patient_12/NULL.PNG", then "system/patient_12/null.png". The array is iterated
	 * directly, so it must not be null. The same inputs always give the same key.
	 */
	public String generateSystemUUID(Object[] classifications, File file) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("SYSTEM");
		
		for (Object termObj : classifications) {
			if (termObj == null) {
				sb.append("/NULL");
			} else {
				sb.append("/");
				sb.append(normalizeForUUID(termObj.toString()));
			}
		}
		
		if (file != null) {
			int idx = file.getName().lastIndexOf('.');
			// idx > 0 skips names that start with a dot, such as ".hidden", so no extension is
			// added for them.
			if (idx > 0) {
				sb.append(file.getName().substring(idx));
			}
		}

		return sb.toString().toLowerCase();
	}
	
	private static String normalizeForUUID(String term) {
		// Example: " a - b " trims to "a - b", becomes "a___b", then collapses to "a_b".
		return term.trim().replaceAll("[^a-zA-Z0-9_]", "_").replaceAll("[_]+", "_");
	}
}
