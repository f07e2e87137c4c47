/*
 * An XStream converter that formats dates as text with milliseconds and a numeric zone offset such
 * as "+0700", and parses them back. Parse failures are rethrown as ConversionException.
 */
package vn.daltenor.commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * Writes java.util.Date values as ISO 8601 text with the zone offset, so both ends read the same
 * instant whatever their time zones.
 */
public class XStreamDateConverter extends AbstractSingleValueConverter {
	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		// Only java.util.Date itself matches; its subclasses fall to other converters.
		return Date.class.equals(type);
	}

	@Override
	public String toString(Object obj) {
		// A new formatter per call, since SimpleDateFormat is not safe to share between threads.
		return new SimpleDateFormat(FORMAT).format((Date) obj);
	}

	@Override
	public Object fromString(String str) {
		try {
			return new SimpleDateFormat(FORMAT).parse(str);
		} catch (ParseException e) {
			// The ParseException is wrapped as XStream's ConversionException.
			throw new ConversionException(e);
		}
	}
}
