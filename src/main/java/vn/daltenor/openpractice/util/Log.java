/*
 * Debug logging stub: d discards its message and prints nothing.
 */
package vn.daltenor.openpractice.util;

public class Log {
	private static final String TAG = "EvoMed";
	public static void d(String msg) {
	}
}
