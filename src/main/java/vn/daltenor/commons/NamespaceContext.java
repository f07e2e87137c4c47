/*
 * Resolves XML namespace prefixes for javax.xml lookups such as XPath against a fixed table built
 * once in a static block. Each add call fills two shared static maps, one per lookup direction. As
 * a result, every instance sees the same table, and instances carry no state of their own.
 */
package vn.daltenor.commons;

import java.util.HashMap;
import java.util.Iterator;

public class NamespaceContext implements javax.xml.namespace.NamespaceContext {
    public final static String NS_URI_PENCIL = "http://www.daltenor.vn/Namespace/Pencil";

    private static HashMap<String, String> uriToPrefixMap;
    private static HashMap<String, String> prefixToUriMap;

    static {
        uriToPrefixMap = new HashMap<String, String>();
        prefixToUriMap = new HashMap<String, String>();

        // Later adds win in prefixToUriMap: "style" is registered for the OpenDocument style URI
        // and again for the UIKit Style URI, so getNamespaceURI("style") returns the UIKit one
        // while both URIs still map back to "style".
        add("http://www.w3.org/1999/xhtml", "html");
        add("http://www.w3.org/2000/svg", "svg");
        add("http://www.mozilla.org/keymaster/gatekeeper/there.is.only.xul", "xul");
        add("http://www.w3.org/1999/xlink", "xlink");
        add("http://purl.org/dc/elements/1.1/", "dc");
        add("urn:oasis:names:tc:opendocument:xmlns:style:1.0", "style");
        add("urn:oasis:names:tc:opendocument:xmlns:table:1.0", "table");
        add("urn:oasis:names:tc:opendocument:xmlns:text:1.0", "text");
        add("urn:oasis:names:tc:opendocument:xmlns:office:1.0", "office");
        add("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "draw");

        add("http://www.daltenor.vn/Namespaces/UIKit/1.0", "uikit");
        add("http://www.daltenor.vn/Namespaces/UIKit/1.0/LayoutData", "layoutdata");
        add("http://www.daltenor.vn/Namespaces/UIKit/1.0/Layout", "layout");
        add("http://www.daltenor.vn/Namespaces/UIKit/1.0/Style", "style");
        add("http://www.daltenor.vn/Namespaces/OP/1.0/ContentTemplate", "t");

        add(NS_URI_PENCIL, "p");
        
    }

    private static void add(String ns, String prefix) {
        uriToPrefixMap.put(ns, prefix);
        prefixToUriMap.put(prefix, ns);
    }

    /**
     * An unregistered prefix yields null.
     */
    public String getNamespaceURI(String prefix) {
        return prefixToUriMap.get(prefix);
    }

    public String getPrefix(String namespaceURI) {
        return uriToPrefixMap.get(namespaceURI);
    }

    /**
     * Ignores namespaceURI and iterates over every registered prefix.
     */
    public Iterator getPrefixes(String namespaceURI) {
        return prefixToUriMap.keySet().iterator();
    }
}
