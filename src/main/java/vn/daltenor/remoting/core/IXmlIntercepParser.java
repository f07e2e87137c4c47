/*
 * Contract for custom XML reply parsers, chosen per service and method.
 */
package vn.daltenor.remoting.core;

import java.io.InputStream;

public interface IXmlIntercepParser {
	boolean prefferred(String service, String method);
	Object fromXml(InputStream xml, String service, String method);
}
