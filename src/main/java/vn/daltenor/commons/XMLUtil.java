/*
 * Wraps the JDK XML APIs with one shared namespace-aware, non-validating parser, a cache of
 * compiled XPath expressions and a transformer factory for output. Callers parse text or streams
 * into DOM documents and query them with XPath strings that are compiled once and reused. They can
 * run an IWorker over each match and write the document back as a string, stream or file. All
 * state is static and set up in the class initializer, and a failure there makes class loading
 * fail.
 */
package vn.daltenor.commons;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtil {
	
	private static TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	/**
	 * One builder serves every parse and newDocument call.
	 */
	private static DocumentBuilder documentBuilder = null;
	
	private static XPathFactory xpathFactory = XPathFactory.newInstance();
	private static XPath xpath;
	/**
	 * Keyed by the XPath string; only expressions that compiled are stored.
	 */
	private static HashMap<String, XPathExpression> cachedExpressions;
	
	
	static {
		cachedExpressions = new HashMap<String, XPathExpression>();
		
		xpath = xpathFactory.newXPath();
		
		try {
			documentBuilderFactory.setNamespaceAware(true);
			documentBuilderFactory.setValidating(false);
			// do not resolve external entities or DTDs
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Prefixes such as svg: in XPath strings resolve through this context, and the parser
			// must be namespace-aware for them to match.
			xpath.setNamespaceContext(new NamespaceContext());
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (Exception e) {
			// Any unsupported feature or builder setup failure ends here and leaves the class
			// unusable.
			throw new RuntimeException("Failed to create document parser. Please check your XML configuration");
		}
	}

	public static Document newDocument() {
		return documentBuilder.newDocument();
	}

	public static Document parse(InputStream stream) throws SAXException, IOException {
		return documentBuilder.parse(stream);
	}
	
	/**
	 * Closes the stream even when parsing throws; a close failure is ignored so the caller sees
	 * the parse result or error.
	 */
	public static Document parseAndClose(InputStream stream) throws SAXException, IOException {
		try {
			return parse(stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {}
		}
	}
	
	public static Document parse(String xml) throws SAXException, IOException {
		StringReader reader = new StringReader(xml);
		Document document = documentBuilder.parse(new InputSource(reader));
		
		reader.close();
		
		return document;
	}
	
	private static XPathExpression toExpression(String path) {
		XPathExpression expression;
		
		// An expression that fails to compile is not cached and comes back as null, so the callers
		// below then throw NullPointerException.
		if (cachedExpressions.containsKey(path)) {
			expression = cachedExpressions.get(path);
		} else {
			try {
				expression = xpath.compile(path);
				
				cachedExpressions.put(path, expression); 
			} catch (XPathExpressionException e) {
				e.printStackTrace();
				
				expression = null;
			}			
		}
		
		return expression;
	}
	
	public static NodeList getNodes(Node contextNode, String path) throws Exception {
		try {
			return (NodeList)toExpression(path).evaluate(contextNode, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new Exception("Failed to execute xpath", e);
		}
	}

	public static Element[] getElements(Node contextNode, String path) throws Exception {
		NodeList nodes = getNodes(contextNode, path);
		Element[] elements = new Element[nodes.getLength()];
		for (int i = 0; i < nodes.getLength(); i++) {
			// Throws ClassCastException if the path selects attributes or text.
			elements[i] = (Element)nodes.item(i);
		}
		return elements;
	}

	public static void workOn(Node contextNode, String path, IWorker worker) throws Exception {
		NodeList nodes = getNodes(contextNode, path);
		// Nodes are visited in list order, and the first exception from the worker stops the loop
		// and propagates unchanged.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			
			try { 
				worker.work(node);
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	public static Node getNode(Node contextNode, String path) throws Exception {
		// Returns the first matching node, or null when nothing matches.
		return (Node)toExpression(path).evaluate(contextNode, XPathConstants.NODE);
	}
	
	public static String getNodeValue(Node contextNode, String path) throws Exception {
		Node node = (Node)toExpression(path).evaluate(contextNode, XPathConstants.NODE);
		// An element's node value is null, so paths usually end in an attribute or text().
		return node == null ? null : node.getNodeValue();
	}
	
	public static int getNodeIntValue(Node contextNode, String path, int defaultValue) throws Exception {
		String value = getNodeValue(contextNode, path);
		if (value != null) {
			try {
				// Parsing through Float accepts decimals and truncates toward zero: "3.9" gives 3
				// and "-2.5" gives -2. Unparsable text keeps the default.
				defaultValue = Float.valueOf(value).intValue(); 
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	
	public static void saveXML(Document doc, String path) throws Exception {
		FileOutputStream os = new FileOutputStream(path);
		try {
			saveXML(doc, os);
		} finally {
			// Closes the file even when the transform fails.
			os.close();
		}
	}
	
	public static void saveXML(Document doc, OutputStream os) throws Exception {
		// A fresh Transformer is made for each call and has no output properties set.
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(os);
		transformer.transform(source, result);
	}
	
	public static String toXML(Document doc) throws Exception {
		Transformer transformer = transformerFactory.newTransformer();
		StringWriter writer = new StringWriter();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(writer);
		transformer.transform(source, result);
		
		return writer.toString();
	}

	public static int getNodeValueAsInteger(Node contextNode, String path) throws Exception {
		String s = getNodeValue(contextNode, path);
		// Unlike getNodeIntValue, an empty value gives 0 and a decimal such as "3.5" throws
		// NumberFormatException.
		return (s == null || s.trim().length() == 0) ? 0 : Integer.parseInt(s.trim(), 10);
	}
	
	public interface IWorker {
		void work(Node node) throws Exception;
	}
	
	/**
	 * The cast in work means the XPath must select only elements, or a ClassCastException is
	 * thrown.
	 */
	public abstract static class ElementWorker implements IWorker {
		@Override
		public final void work(Node node) throws Exception {
			workOnElement((Element)node);
		}
		
		protected abstract void workOnElement(Element element) throws Exception;
	}
	
	/**
	 * The XPath must select only attributes for the cast to succeed.
	 */
	public abstract static class AttributeWorker implements IWorker {
		@Override
		public final void work(Node node) throws Exception {
			workOnAttribute((Attr)node);
		}
		
		protected abstract void workOnAttribute(Attr attr) throws Exception;
	}
}
