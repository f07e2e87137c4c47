/*
 * Holds the application locale, which is read once at class load from the classpath resource
 * locale.properties and defaults to vi_VN.
 */
package vn.daltenor.commons;

import java.util.Locale;
import java.util.Properties;

public class LocaleUtil {
    private static Locale APP_LOCALE = new Locale("vi", "VN");
    
    static {
        // Any failure, such as a missing resource or a missing language or country key, is
        // swallowed and leaves the vi_VN default in place.
        try {
            Properties props = new Properties();
            props.load(LocaleUtil.class.getResourceAsStream("/locale.properties"));
            String language = props.getProperty("language");
            String country = props.getProperty("country");
            APP_LOCALE = new Locale(language, country);
        } catch (Exception ex) {
        }
    }
    
    public static Locale getCurrentLocale() {
        return APP_LOCALE;
    }
    
    public static String getCurrentLocaleString() {
        // Returns Locale.toString, for example "vi_VN" for the default.
        return APP_LOCALE.toString();
    }
}
