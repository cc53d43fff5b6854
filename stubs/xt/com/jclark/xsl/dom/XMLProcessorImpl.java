/*
 * Stand-in for James Clark's XT, which no registry serves: the loader of the
 * documents a stylesheet is run on, and of those that document() asks for, as DOM.
 * Its users say how a document is had.
 */
package com.jclark.xsl.dom;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XMLProcessorImpl {
	public abstract Document load(InputSource source) throws IOException, SAXException;
}
