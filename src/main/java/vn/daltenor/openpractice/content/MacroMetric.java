/*
 * Holds display metrics in one static field, null until assigned.
 */
package vn.daltenor.openpractice.content;

import android.util.DisplayMetrics;

public class MacroMetric {
	public static DisplayMetrics DISPLAY_METRIC;
}
