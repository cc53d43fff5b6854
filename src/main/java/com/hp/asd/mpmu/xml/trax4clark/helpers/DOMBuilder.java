package com.hp.asd.mpmu.xml.trax4clark.helpers;

import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;

/**
 * Builds the SAX events it receives into a DOM node. Not working yet.
 */
public class DOMBuilder implements DocumentHandler {
	public DOMBuilder(Node node) {
		throw new UnsupportedOperationException("DOMBuilder");
	}
	public void setDocumentLocator(Locator locator) {}
	public void startDocument() {}
	public void endDocument() {}
	public void startElement(String name, AttributeList atts) {}
	public void endElement(String name) {}
	public void characters(char[] ch, int start, int length) {}
	public void ignorableWhitespace(char[] ch, int start, int length) {}
	public void processingInstruction(String target, String data) {}
}
