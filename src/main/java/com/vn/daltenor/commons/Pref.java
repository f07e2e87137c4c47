/*
 * Static wrapper over a single private SharedPreferences file named "pref.xml". init must be
 * called with a Context first; before that, set does nothing and get returns the default. set
 * stores or removes a value synchronously, and get picks the typed getter from the runtime type of
 * the default.
 */
package com.vn.daltenor.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

	static final String PREF_FILE_NAME = "pref.xml";

	static Context context;

	public static void init(Context context) {
		Pref.context = context;
	}

	/**
	 * Null removes the key; only String, Boolean, Integer and Float are stored and other types are
	 * silently ignored. commit writes synchronously on the calling thread.
	 */
	public static void set(String key, Object value) {
		SharedPreferences pref = getPref(true);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (value == null) {
				edit.remove(key).commit();
			} else {
				if (value instanceof String) {
					edit.putString(key, (String) value).commit();
				} else if (value instanceof Boolean) {
					edit.putBoolean(key, (Boolean) value).commit();
				} else if (value instanceof Integer) {
					edit.putInt(key, (Integer) value).commit();
				} else if (value instanceof Float) {
					edit.putFloat(key, (Float) value).commit();
				}
			}
		}

	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T defVal) {
		SharedPreferences pref = getPref(false);
		if (pref != null) {
			if (pref.contains(key)) {

				if (defVal instanceof String) {
					return (T) pref.getString(key, (String) defVal);
				} else if (defVal instanceof Boolean) {
					return (T) (Boolean) pref.getBoolean(key, (Boolean) defVal);
				} else if (defVal instanceof Integer) {
					return (T) (Integer) pref.getInt(key, (Integer) defVal);
				} else if (defVal instanceof Float) {
					return (T) (Float) pref.getFloat(key, (Float) defVal);
				}
			}
		}

		return defVal;
	}

	@SuppressWarnings("deprecation")
	private static SharedPreferences getPref(boolean canWrite) {
		return context == null ? null : context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}
}
