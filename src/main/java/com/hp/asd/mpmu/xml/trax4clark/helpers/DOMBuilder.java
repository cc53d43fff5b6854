/*
 * Rebuilds a stream of SAX events as DOM nodes under the node it is given. Each element start
 * appends a child and descends into it, and each element end climbs back to the parent, so current
 * marks where the next node goes.
 */
package com.hp.asd.mpmu.xml.trax4clark.helpers;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the SAX events it receives into a DOM node: what a transformation puts out
 * is appended below the node.
 */
public class DOMBuilder extends DefaultHandler {
	private final Document document;
	private Node current;

	public DOMBuilder(Node node) {
		current = node;
		// A Document has no owner document, so when one is given it serves itself as the factory
		// for new nodes.
		document = node instanceof Document ? (Document)node : node.getOwnerDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) {
		Element element = document.createElementNS("".equals(uri) ? null : uri, qName);
		for(int i = 0; i < atts.getLength(); i++) {
			String name = atts.getQName(i);
			// DOM rejects xmlns attributes outside the XMLNS namespace, so namespace declarations
			// are put there whatever URI SAX reports.
			String attUri = name.equals("xmlns") || name.startsWith("xmlns:") 
				? XMLConstants.XMLNS_ATTRIBUTE_NS_URI : atts.getURI(i);
			element.setAttributeNS("".equals(attUri) ? null : attUri, name, atts.getValue(i));
		}
		current = current.appendChild(element);
	}

	public void endElement(String uri, String localName, String qName) {
		current = current.getParentNode();
	}

	public void characters(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		// Adjacent characters calls are merged into one text node, so text that SAX splits across
		// callbacks stays a single node.
		if(current.getLastChild() instanceof Text)
			((Text)current.getLastChild()).appendData(text);
		else
			current.appendChild(document.createTextNode(text));
	}

	public void processingInstruction(String target, String data) {
		current.appendChild(document.createProcessingInstruction(target, data));
	}
}
