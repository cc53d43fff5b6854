/*
 * Stand-in for James Clark's XT, which no registry serves: the loader of stylesheets
 * through a SAX parser. It reads the stylesheet with the parser it is given and hands
 * it to the JDK's own XSLT engine, asked for by its class, which compiles it.
 */
package com.jclark.xsl.sax;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.helpers.ParserAdapter;

public class XMLProcessorImpl {
	private static final String engineClass =
		"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";

	private final Parser parser;

	public XMLProcessorImpl(Parser parser) {
		this.parser = parser;
	}

	/**
	 * Compiles the stylesheet that the source names; its errors go to the listener.
	 */
	public Templates load(InputSource source, ErrorListener listener)
	throws TransformerConfigurationException {
		TransformerFactory engine = TransformerFactory.newInstance(engineClass, null);
		engine.setErrorListener(listener);
		return engine.newTemplates(new SAXSource(new ParserAdapter(parser), source));
	}
}
