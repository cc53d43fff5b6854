package com.jclark.xsl.sax;

/**
 * Stand-in for James Clark's XT, which no registry serves: the loader of stylesheets
 * through a SAX parser. Not working yet.
 */
public class XMLProcessorImpl {
	public XMLProcessorImpl(org.xml.sax.Parser parser) {
		throw new UnsupportedOperationException("XT stylesheet loader");
	}
}
