/*
 * Tracks the current element path as a string that grows on start and shrinks on end, and collects
 * character data between tags. It hands subclasses three hooks: onStartElement, onAttribute and
 * onEndElement. Subclasses override only the hooks they need and match on the path strings.
 */
package com.vn.daltenor.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that names each element by its path from the root, e.g. "/list/item/id", with any
 * namespace prefix left out. An element is started before its attributes are given, as
 * "path/@name", and ended with its trimmed text.
 */
public class BaseSAXHandler extends DefaultHandler {
    /**
     * The path of the currently open element. It acts as a stack: each start appends "/name" and
     * each end cuts it back off.
     */
    private StringBuilder path = new StringBuilder();
    /**
     * The text reset at every start and end tag, so an element's text is only what follows its
     * last child element.
     */
    private StringBuilder text = new StringBuilder();

    protected void onStartElement(String path, String name) {
    }

    protected void onAttribute(String path, String name, String value) {
    }

    protected void onEndElement(String path, String name, String text) {
    }

    private static String localName(String localName, String qName) {
        // A parser that is not namespace-aware gives an empty localName, so the qualified name is
        // used instead.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        // The prefix is cut after the colon: "ns:id" becomes "id". With no colon, indexOf gives -1
        // and the whole name is kept.
        return name.substring(name.indexOf(':') + 1);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName(localName, qName);
        path.append('/').append(name);
        text.setLength(0);
        String elementPath = path.toString();
        onStartElement(elementPath, name);
        for (int i = 0; i < attributes.getLength(); i++) {
            String attribute = localName(attributes.getLocalName(i), attributes.getQName(i));
            // Each attribute path is built on the element path, e.g. "/list/item" with id becomes
            // "/list/item/@id".
            onAttribute(elementPath + "/@" + attribute, attribute, attributes.getValue(i));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A parser may split one run of text over several calls, so the pieces are appended rather
        // than replaced.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName(localName, qName);
        onEndElement(path.toString(), name, text.toString().trim());
        // The path is cut by the name and its slash: ending "item" in "/list/item" leaves 10 - 4 -
        // 1 = 5 characters, "/list".
        path.setLength(path.length() - name.length() - 1);
        text.setLength(0);
    }
}
