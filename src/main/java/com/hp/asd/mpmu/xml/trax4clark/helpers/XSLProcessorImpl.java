package com.hp.asd.mpmu.xml.trax4clark.helpers;

import java.io.IOException;

import org.xml.sax.DocumentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

/**
 * The XSLT processor behind the trax4clark templates and transformers. Not working yet.
 */
public class XSLProcessorImpl implements Cloneable {
	public void setSheetLoader(com.jclark.xsl.sax.XMLProcessorImpl loader) { throw new UnsupportedOperationException(); }
	public void setSourceLoader(com.jclark.xsl.dom.XMLProcessorImpl loader) { throw new UnsupportedOperationException(); }
	public void setExtensionHandler(com.jclark.xsl.sax.ExtensionHandler handler) { throw new UnsupportedOperationException(); }
	public void setErrorHandler(ErrorHandler handler) { throw new UnsupportedOperationException(); }
	public void setDocumentHandler(DocumentHandler handler) { throw new UnsupportedOperationException(); }
	public void loadStylesheet(InputSource source) throws IOException { throw new UnsupportedOperationException(); }
	public void parse(InputSource source) throws IOException, javax.xml.transform.TransformerException { throw new UnsupportedOperationException(); }
	public void setParameter(String name, Object value) { throw new UnsupportedOperationException(); }
	public Object getParameter(String name) { throw new UnsupportedOperationException(); }
	public void clearParameters() { throw new UnsupportedOperationException(); }
	public Object clone() { throw new UnsupportedOperationException(); }
}
