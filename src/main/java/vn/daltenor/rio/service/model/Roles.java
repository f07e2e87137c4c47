/*
 * String constants for role names, each value equal to its own constant name.
 */
package vn.daltenor.rio.service.model;

public interface Roles {
	public static String ADMINISTRATOR = "ADMINISTRATOR";
	public static String ASSISTANT = "ASSISTANT";
	public static String DOCTOR = "DOCTOR";
	public static String USER = "USER";
}
