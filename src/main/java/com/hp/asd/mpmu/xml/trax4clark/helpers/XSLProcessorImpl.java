package com.hp.asd.mpmu.xml.trax4clark.helpers;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The XSLT processor behind the trax4clark templates and transformers. The sheet loader
 * compiles the stylesheet; the source loader gives the document to transform and those
 * that document() asks for; the result goes to the document handler as SAX events.
 * Errors of both steps go to the SAX error handler.
 */
public class XSLProcessorImpl implements Cloneable {
	private com.jclark.xsl.sax.XMLProcessorImpl sheetLoader;
	private com.jclark.xsl.dom.XMLProcessorImpl sourceLoader;
	// the JDK's engine calls Xalan's extension functions itself
	private com.jclark.xsl.sax.ExtensionHandler extensionHandler;
	private ErrorHandler errorHandler;
	private ContentHandler documentHandler;
	private Templates sheet;
	private Map parameters = new HashMap();

	public void setSheetLoader(com.jclark.xsl.sax.XMLProcessorImpl loader) {
		sheetLoader = loader;
	}

	public void setSourceLoader(com.jclark.xsl.dom.XMLProcessorImpl loader) {
		sourceLoader = loader;
	}

	public void setExtensionHandler(com.jclark.xsl.sax.ExtensionHandler handler) {
		extensionHandler = handler;
	}

	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}

	public void setDocumentHandler(ContentHandler handler) {
		documentHandler = handler;
	}

	public void loadStylesheet(InputSource source) 
	throws IOException, TransformerConfigurationException {
		sheet = sheetLoader.load(source, errorReporter());
	}

	/**
	 * Transforms the document that the source loader gives for the source.
	 */
	public void parse(InputSource source) throws IOException, TransformerException {
		DOMSource input;
		try {
			input = new DOMSource(sourceLoader.load(source), source.getSystemId());
		} catch(SAXException e) {
			throw new TransformerException(e);
		}
		Transformer transformer = sheet.newTransformer();
		for(Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry param = (Map.Entry)it.next();
			transformer.setParameter((String)param.getKey(), param.getValue());
		}
		transformer.setErrorListener(errorReporter());
		transformer.setURIResolver(new URIResolver() {
			public Source resolve(String href, String base) throws TransformerException {
				String uri = href;
				try {
					uri = new URL(new URL(base), href).toExternalForm();
				} catch(MalformedURLException e) {}
				try {
					return new DOMSource(sourceLoader.load(new InputSource(uri)), uri);
				} catch(IOException e) {
					throw new TransformerException(e);
				} catch(SAXException e) {
					throw new TransformerException(e);
				}
			}
		});
		transformer.transform(input, new SAXResult(documentHandler));
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public void clearParameters() {
		parameters.clear();
	}

	public Object clone() {
		try {
			XSLProcessorImpl copy = (XSLProcessorImpl)super.clone();
			copy.parameters = new HashMap(parameters);
			return copy;
		} catch(CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	// Hands the engine's errors to the error handler; when the handler throws the
	// exception it was given, the engine stops with its own.
	private ErrorListener errorReporter() {
		return new ErrorListener() {
			public void warning(TransformerException e) throws TransformerException {
				report(0, e);
			}
			public void error(TransformerException e) throws TransformerException {
				report(1, e);
			}
			public void fatalError(TransformerException e) throws TransformerException {
				report(2, e);
			}
		};
	}

	private void report(int level, TransformerException e) throws TransformerException {
		SourceLocator loc = e.getLocator();
		SAXParseException saxExc = loc == null ? new SAXParseException(e.getMessage(), null, e)
			: new SAXParseException(e.getMessage(), loc.getPublicId(), loc.getSystemId(),
				loc.getLineNumber(), loc.getColumnNumber(), e);
		try {
			if(level == 0)
				errorHandler.warning(saxExc);
			else if(level == 1)
				errorHandler.error(saxExc);
			else
				errorHandler.fatalError(saxExc);
		} catch(SAXException se) {
			throw se == saxExc ? e : new TransformerException(se);
		}
	}
}
