/*
 * Converts objects to and from XStream XML as strings, UTF-8 byte arrays, streams and files,
 * through one shared XStream built at class load. The methods differ mainly in how they handle
 * failure. xmlDeserialize(String) lets XStream exceptions propagate, the file methods wrap any
 * exception in RuntimeException, and toObject swallows everything and returns null.
 */
package vn.daltenor.commons;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class ObjectTransferUtils {
	private static final String TRANSFER_ENCODING = "UTF-8";
	/**
	 * Initialized eagerly, so every method uses the instance already restricted by createXStream.
	 */
	private static XStream xstream = createXStream();

	private static XStream createXStream() {
		XStream xs = new XStream();
		// Deserialization accepts the default permitted types plus anything under vn.daltenor; other
		// classes are rejected.
		XStream.setupDefaultSecurity(xs);
		xs.allowTypesByWildcard(new String[] { "vn.daltenor.**" });
		return xs;
	}

    public static String xmlSerializeAsString(Object obj) {
        return xstream.toXML(obj);
    }

    public static byte[] xmlSerialize(Object obj) {
		// Null would come back only if UTF-8 were unsupported, which the Java platform rules out.
		byte[] result = null;
		try {
			result = xstream.toXML(obj).getBytes(TRANSFER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T xmlDeserialize(byte[] packageData) {
		T result = null;
		try {
			// The unchecked cast defers any type mismatch to a ClassCastException at the caller's
			// assignment.
			result = (T)xstream.fromXML(new String(packageData, TRANSFER_ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T xmlDeserialize(InputStream inputStream) {
		T result = null;
		try {
			// The stream is not closed here; the caller keeps ownership of it.
			result = (T)xstream.fromXML(new InputStreamReader(inputStream, TRANSFER_ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T xmlDeserialize(String xml) {
		return (T)xstream.fromXML(xml);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T xmlDeserialize(File file) {
		T result = null;
		InputStreamReader reader = null;
		try {
			FileInputStream in = new FileInputStream(file);
			reader = new InputStreamReader(in, TRANSFER_ENCODING);
			// Closing the reader in finally also closes the FileInputStream beneath it.
			result = (T) xstream.fromXML(reader);
		} catch (Exception e) {
			throw new RuntimeException("Failed to deserialize object from file",
					e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static void xmlSerializeToFile(Object obj, File file) {
		OutputStreamWriter outputWriter = null;
		try {
			FileOutputStream out = new FileOutputStream(file);
			outputWriter = new OutputStreamWriter(out, TRANSFER_ENCODING);
			// Overwrites any existing file; closing the writer in finally flushes the XML to disk.
			xstream.toXML(obj, outputWriter);
		} catch (Exception e) {
			throw new RuntimeException("Failed to serialize object to file", e);
		} finally {
			if (outputWriter != null) {
				try {
					outputWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T toObject(String xml) {
	    T result = null;
	    // Null xml gives null without touching XStream; parse errors and disallowed types are
	    // printed and also give null.
	    if (xml != null) {
	        try {
                result = (T)xstream.fromXML(xml);
            } catch (Throwable e) {
                e.printStackTrace();
            }
	    }
	    return result;
	}
	
	/**
	 * Behaves identically to xmlSerializeAsString.
	 */
	public static String xmlSerializeToString(Object obj) {
        return xstream.toXML(obj);
    }
}
