/*
 * Offers null-or-empty tests for strings, collections and arrays, a keyword search and a near-zero
 * test for prices. It also has guards that throw a caller-supplied exception when their condition
 * holds.
 */
package vn.daltenor.commons;

import java.util.Collection;

public class ValidationUtil {
	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() == 0;
	}
	
	public static Boolean containsText(String string) {
		// Whitespace-only strings count as having no text, unlike isNullOrEmpty.
		return (string != null) && (string.trim().length() > 0) ? true : false;
	}
	
	public static Boolean containsKeywords(String string, String keywords) {
		if (!containsText(string) || !containsText(keywords)) return false;
		
		keywords = TextUtil.trim(keywords.toLowerCase());
		
		// Matching is a case-insensitive substring search, and any one term is enough: "red car"
		// matches "A RED bike".
		String[] terms = keywords.split("\\s+");
		
		for (String term: terms) {
			if (string.toLowerCase().indexOf(term) >= 0) {
				return true;
			}
		}
			
		return false;
	}
	
	public static boolean isNullOrEmpty(Collection collection) {
		return (collection == null) || collection.isEmpty();
	}
	
	public static <T> boolean isNullOrEmpty(T[] array) {
		return array == null || array.length == 0;
	}

	public static void throwIfNotNull(Object value, RuntimeException exception) {
		if (value != null) throw exception;
	}
	
	public static void throwIfTrue(boolean expression, RuntimeException exception) {
		if (expression) throw exception;
	}

	public static void throwIfNull(Object value, RuntimeException exception) {
		if (value == null) throw exception;
	}

	public static void throwIfNullOrEmpty(String string, RuntimeException exception) {
		if (isNullOrEmpty(string)) throw exception;
	}


	/**
	 * Checks if a price value is close to zero (less than 0.1 in magnitude)
	 */
	public static boolean isZeroPrice(float a) {
		return Math.abs(a) < 0.1f;
	}

	public static boolean isZeroPrice(double a) {
		return Math.abs(a) < 0.1;
	}

	/**
	 * These overloads take a checked exception type through T, so callers must handle or declare
	 * it.
	 */
	public static <T extends Exception> void throwIfNull(Object obj, T throwable) throws T {
		if (obj == null) throw throwable;
	}

	public static <T extends Exception> void throwIfNotNull(Object obj, T throwable) throws T {
		if (obj != null) throw throwable;
	}
	
	/**
	 * Unlike the RuntimeException overload, whitespace-only text also throws here.
	 */
	public static <T extends Exception> void throwIfNullOrEmpty(String obj, T throwable) throws T {
		if ((obj == null) || (obj.trim().length() == 0)) throw throwable;
	}
}
