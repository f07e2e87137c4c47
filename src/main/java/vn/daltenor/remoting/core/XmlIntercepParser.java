/*
 * Composite IXmlIntercepParser kept as one lazily created instance for the whole process.
 * Interceptors registered with addXmlIntercepParser are asked in registration order, and the first
 * that prefers a service and method parses that XML reply. createXmlReader is a separate static
 * helper that builds a SAX reader with external entity resolution turned off where the parser
 * supports it.
 */
package vn.daltenor.remoting.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlIntercepParser implements IXmlIntercepParser {
	List<IXmlIntercepParser> interceps = new ArrayList<IXmlIntercepParser>();	
	private static XmlIntercepParser intercepParser;
	
	public void addXmlIntercepParser(IXmlIntercepParser intercep) {
		// Duplicates are detected with equals, so an interceptor registered twice is still asked
		// only once.
		if (!interceps.contains(intercep)) {
			interceps.add(intercep);
		}
	}
	
	public static XmlIntercepParser getIntercepParser() {
		if (intercepParser == null) intercepParser = new XmlIntercepParser();
		return intercepParser;
	}
	
	public static XMLReader createXmlReader() throws ParserConfigurationException, SAXException{	    
	    SAXParserFactory spf = SAXParserFactory.newInstance();
	    // Do not resolve external entities from server responses
	    try {
	        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (Exception e) {
	        // parser does not support these features
	    }
	    SAXParser sp = spf.newSAXParser();
	    return sp.getXMLReader();
	}
	
	public boolean prefferred(String service, String method) {
		for (IXmlIntercepParser x : interceps) {
			// True if any registered interceptor claims this service and method; false when none
			// are registered.
			if (x.prefferred(service, method)) return true;
		}
		return false;
	}
	
	public Object fromXml(InputStream xml, String service, String method) {
		for (IXmlIntercepParser x : interceps) {
			// The first claiming interceptor wins; null comes back when none claims, though
			// RemoteInvocationHandler calls this only after prefferred returned true.
			if (x.prefferred(service, method)) return x.fromXml(xml, service, method);
		}
		return null;
	}
}
