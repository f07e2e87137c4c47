/*
 * Turns message keys into localized text and reshapes HTML fragments, free text, names and SVG
 * template markup. The localize and localizef overloads all end in getBundle, which reads a UTF-8
 * property bundle once per base name and caches it. getProperties does the same for the plain
 * property files behind localizeFromProperties. Missing text comes back as a visible placeholder
 * instead of an exception. The text helpers are chains of regular-expression rewrites, and
 * stripTemplateContent uses XMLUtil to parse, prune and reserialize a document.
 */
package vn.daltenor.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextUtil {
	private static String ROOT_BUNDLE_NAME = "Texts";
	
	/**
	 * Entries are added only by the synchronized loaders below and are never removed.
	 */
	private static Hashtable<String, ResourceBundle> bundleCache = new Hashtable<String, ResourceBundle>();
	private static Hashtable<String, Properties> propertiesCache = new Hashtable<String, Properties>();
	
	static TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private static boolean TEST_MODE = false;
	
	/**
	 * The cache key ignores locale, so the bundle resolved for the default locale on the first
	 * call serves every later call. If no candidate file exists, ResourceBundle.getBundle throws
	 * MissingResourceException and nothing is cached.
	 */
	private synchronized static ResourceBundle getBundle(String name) {
		ResourceBundle bundle = null;
		if (bundleCache.containsKey(name)) {
			bundle = bundleCache.get(name);
		} else {
			// bundles are read as UTF-8 .properties files
			bundle = ResourceBundle.getBundle(name, new ResourceBundle.Control () {
				@Override
				public List<String> getFormats(String baseName) {
					if (baseName == null) {
						throw new NullPointerException();
					}
					return Arrays.asList("properties");
				}
				@Override
				public ResourceBundle newBundle(String baseName, Locale locale,
						String format, ClassLoader loader, boolean reload)
						throws IllegalAccessException, InstantiationException,
						IOException {
					if ((baseName == null) || (locale == null)
							|| (format == null) || (loader == null))
						throw new NullPointerException();
					ResourceBundle bundle = null;
					if (format.equals("properties")) {
						String bundleName = toBundleName(baseName, locale);
						String resourceName = toResourceName(bundleName, format);
						
						// Returning null when the file is absent lets the lookup move on to the
						// next candidate locale.
						InputStream stream = loader.getResourceAsStream(resourceName);
						if (stream != null) {
							InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
							bundle = new PropertyResourceBundle(reader);
							reader.close();
						}
					}
					return bundle;
				}
			});
			
			bundleCache.put(name, bundle);
		}
		return bundle;
	}
	
	public static String localizeCommon(String key, Object... variants) {
		return localize(ROOT_BUNDLE_NAME, key, variants);
	}
	
	public static String localize(Class<? extends Object>clazz, String key, Object... variants) {
		return localize(String.format(clazz.getName()), key, variants);
	}
	
	public static String localizef(Class<? extends Object>clazz, String key, Object... args) {
		return localizef(clazz.getName(), key, args);
	}
	
	public static String localizef(String bundleName, String key, Object... args) {
		// Looks the key up with no variants, so a missing key gives "?<key>" before formatting.
		String resourceText = localize(bundleName, key);
		return String.format(resourceText, args);
	}
	
	public static String localize(String bundleName, String key, Object... variants) {
		// Variants join with dots: key "status" with variants "OPEN" and 2 gives "status.OPEN.2".
		StringBuilder sb = new StringBuilder();
		sb.append(key);
		for (Object object: variants) {
			sb.append(".").append(object);
		}
		String finalKey = sb.toString();
		
		// In test mode any key without "Format" gets the placeholder and no bundle is read.
		if (TEST_MODE && (key.indexOf("Format") < 0) && (key.indexOf("Format") < 0)) {
			return String.format("?<%s>", finalKey);
		}
		
		try {
			ResourceBundle bundle = getBundle(bundleName);
			return bundle.getString(finalKey);
		} catch (MissingResourceException e) {
			return String.format("?<%s>", finalKey);
		}
	}

	public static String htmlToText(String html) {
		String text = "";
		if (html != null) {
			// Only style or script blocks whose body holds no '<' are removed.
			text = html.replaceAll("<(style|script)[^>]*>[^<]*<[^>]+>", "");

			// Block tags become newlines before the other tags are dropped, so paragraphs stay on
			// separate lines.
			text = text.replaceAll("<(p|div|li|h1|h2|h3|h4|h5|h6|br)[^>]*>", "\n");
			text = text.replaceAll("<[^>]+>", "");
			
			// collapse empty lines and repeated whitespace
			text = text.replaceAll("[\\r\\n]{2,}", "\n").replaceAll("[\\t ]{2,}", " ").trim();

			// Decoding last keeps "&lt;" from being read as a tag: "<p>a&lt;b</p>" gives "a<b".
			text = stripEntityRefText(text);
		}
		return text;
	}
	
	/**
	 * Only these three entities are decoded; "&amp;" and the others stay.
	 */
	private static String stripEntityRefText(String raw) {
		if (raw != null) {
			raw = raw.replaceAll("&nbsp;", " ");
			raw = raw.replaceAll("&gt;", ">");
			raw = raw.replaceAll("&lt;", "<");
		}
		
		return raw;
	}
	
	/**
	 * Null or empty input gives "". The comments removed here are entity-encoded ones (&lt;!-- ...
	 * --&gt;); 6 is the length of "--&gt;".
	 */
	public static String cleanUpRichTextForPrinting(String raw) {
		if (!ValidationUtil.isNullOrEmpty(raw)) {
			raw = raw.replaceAll("<(style|script)[^>]*>[^<]*<[^>]+>", "");
			
			//Remove HTML comments
			int start;
			int end;
			// Each pass removes the first comment through its nearest closing marker.
			while ((start = raw.indexOf("&lt;!--")) >= 0 && (end = raw.indexOf("--&gt;", start)) > start) {
				raw = raw.substring(0, start) + raw.substring(end + 6);
			}
			
			raw = raw.trim();	
			
			// A break tag that is never closed stays, since the pattern needs its '>'.
			while (raw.startsWith("<br") && raw.indexOf('>') >= 0) raw = raw.replaceAll("^<br[^>]*>", "");
			while (raw.endsWith("<br>") || raw.endsWith("<br/>")) raw = raw.replaceAll("<br[^>]*>$", "");
			
			return raw;
		} else return "";
	}

	public static String capitalizeFirstWord(String s) {
		if (ValidationUtil.isNullOrEmpty(s)) return "";
		
		String v = s.trim();
		// The rest is lower-cased, so "hELLO wORLD" gives "Hello world"; a one-character string
		// keeps its case.
		if (v.length() > 1) {
			v = v.substring(0, 1).toUpperCase() + v.substring(1).toLowerCase();
		}
		
		return v;
	}

	public static String normalizeText(String raw) {
		if (raw != null) {
			raw = raw.replaceAll("[ \t]+", " ");
			raw = raw.replaceAll("[\r\n]+", "\n");
			
			// Spaces go only when both sides of the newline have some: "a \n b" becomes "a\nb",
			// but "a \nb" stays.
			raw = raw.replaceAll("[ \t]+\n[ \t]+", "\n");
		}
		return raw;
	}

	public static String trim(String raw) {
		if (ValidationUtil.isNullOrEmpty(raw)) return "";
		return raw.replaceAll("\\s+$", "").replaceAll("^\\s+", "");
	}

	public static synchronized Properties getProperties(String classpath) {
		Properties properties;
		if (propertiesCache.containsKey(classpath)) {
			properties = propertiesCache.get(classpath);
		} else {
			try {
				// A missing resource gives a null stream, which makes the reader constructor
				// throw. The method then returns null, and because failures are not cached the
				// load is tried again on the next call.
				InputStream stream = TextUtil.class.getResourceAsStream(classpath);
				
				InputStreamReader reader;
				
				reader = new InputStreamReader(stream, "UTF-8");
				

				properties = new Properties();
				properties.load(reader);
				
				reader.close();

				propertiesCache.put(classpath, properties);
			} catch (Exception e) {
				e.printStackTrace();
				properties = null;
			}
		}
		
		return properties;
	}
	
	public static String localizeFromProperties(String propertyClassPath, String key) {
		// "${key}" means test mode or a missing key, while "?{key}" means the file could not be
		// loaded.
		if (TEST_MODE) {
			return String.format("${%s}", key);
		}
		
		Properties properties = getProperties(propertyClassPath);
		if (properties == null) {
			return String.format("?{%s}", key);
		}
		
		return properties.getProperty(key, String.format("${%s}", key));
	}
	
	public static String normalizeName(String name) {
		if (name == null) return null;
		
		// Drops a trailing counter, then collapses runs of spaces and tabs: "NEW  ITEM (2)" is
		// "NEW ITEM" at this point.
		name = name.replaceAll("[ ]*\\([0-9]+\\)[ ]*$", "");
		name = name.replaceAll("[\t ]{2,}", " ");
		
		name = RegExpUtil.replace(name, " [^ ]", new RegExpUtil.IEvaluator() {
			@Override
			public String evaluate(String[] groups) {
				return groups[0].toLowerCase();
			}
		});
		
		name = name.trim();
		
		if (!name.isEmpty()) {
			// Only the first character is upper-cased; the rest keeps the case left by the
			// evaluator.
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
		}
		
		return name;
	}

	public static String stripTemplateContent(String epContent) {
		try {
			Document document = XMLUtil.parse(epContent);
			
			// Children of each svg:g marked as a Shape are detached; the g elements themselves
			// stay.
			XMLUtil.workOn(document, "//svg:g[@p:type='Shape']/svg:*", new XMLUtil.ElementWorker() {
				@Override
				protected void workOnElement(Element element) throws Exception {
					System.out.println("Found " + element.getLocalName());
					element.getParentNode().removeChild(element);
				}
			});
			
			String xml = XMLUtil.toXML(document);
			
			// A CDATA section is unwrapped only if its content is letters, digits and #,.-_|.
			xml = xml.replaceAll("<!\\[CDATA\\[([a-zA-Z0-9#\\,\\.\\-_\\|]*)\\]\\]>", "$1");
	
			xml = xml.replaceAll("id=\"[^\"]+\"", "");
			xml = xml.replaceAll("p:sizing[^=]*=\"[^\"]+\"", "");
			xml = xml.replaceAll("style=\"[^\"]+\"", "");
			xml = xml.replaceAll("[ \t]{2,}", " ");
	
			System.out.println(xml);
			
			System.out.printf("Stripped %d -> %d, saved %f\n", epContent.length(), xml.length(), (float)(epContent.length() - xml.length()) / (float)epContent.length());
			
			return xml;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
