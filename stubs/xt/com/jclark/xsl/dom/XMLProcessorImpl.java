package com.jclark.xsl.dom;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in for James Clark's XT, which no registry serves: the loader of source
 * documents as DOM. Not working yet.
 */
public class XMLProcessorImpl {
	public Document load(InputSource source) throws IOException, SAXException {
		throw new UnsupportedOperationException("XT source loader");
	}

	public Element getElementById(Document doc, String id) {
		throw new UnsupportedOperationException("XT source loader");
	}
}
