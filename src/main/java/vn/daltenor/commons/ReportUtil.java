/*
 * Renders optional values for report text, substituting a caller-supplied placeholder when a value
 * is absent or not positive.
 */
package vn.daltenor.commons;

public class ReportUtil {
    public static String toString(Object value, String nullValue) {
        String result = nullValue;
        if (value != null) {
            String s = value.toString();

            // Trimmed text is used only when ValidationUtil.containsText accepts it; otherwise
            // nullValue is returned.
            if (ValidationUtil.containsText(s)) {
                result = s.trim();
            }
        }
        return result;
    }

    public static String toString(Object value, String literal, String nullValue) {
        String result = nullValue;
        if (value != null) {
            String s = value.toString();

            if (ValidationUtil.containsText(s)) {
                // literal is a String.format pattern that receives the trimmed text as its single
                // argument.
                result = String.format(literal, s.trim());
            }
        }
        return result;
    }

    /**
     * Zero and negatives yield nullValue: numberString(3, "%d kg", "-") gives "3 kg" and
     * numberString(0, "%d kg", "-") gives "-"; in the float and double versions, NaN also yields
     * nullValue.
     */
    public static String numberString(int value, String literal, String nullValue) {
        return value > 0 ? String.format(literal, value) : nullValue;
    }

    public static String numberString(float value, String literal, String nullValue) {
        return value > 0 ? String.format(literal, value) : nullValue;
    }

    public static String numberString(double value, String literal, String nullValue) {
        return value > 0 ? String.format(literal, value) : nullValue;
    }
}
