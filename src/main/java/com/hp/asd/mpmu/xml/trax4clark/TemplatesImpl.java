package com.hp.asd.mpmu.xml.trax4clark;

import com.hp.asd.mpmu.xml.trax4clark.helpers.ExtensionHandlerImplWrapper4Xalan;
import com.hp.asd.mpmu.xml.trax4clark.helpers.XSLProcessorImpl;
import com.jclark.xsl.sax.XMLProcessorImpl;

import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;

/**
 * This class implements i/face of javax.xml.transform.Templates to 
 * get XSLProcessorImpl based Transformer instances from. 
 */
public class TemplatesImpl
implements Templates {
	
	private XSLProcessorImpl xslProcessor;
	private URIResolver uriResolver;
	private ErrorListener errorListener;

	/**
	 * Constructor creates a private member of type XSLProcessorImpl that implements 
	 * stylesheet specification. 
	 * @param source - Source that reads stylesheet specification (aka XSL)
	 * @param errListnr - the listener of the errors in the stylesheet, or null
	 * @throws TransformerConfigurationException if any parsing errors occur during processing.
	 */
	public TemplatesImpl(Source source, ErrorListener errListnr) throws TransformerConfigurationException {
		super();
		// The error handler below reads this field on every call, so it has to be set before the
		// stylesheet is loaded. A null listener is allowed here, unlike in setErrorListener().
		errorListener = errListnr;
		if(source instanceof SAXSource) {
				// The sheet loader is built on a namespace-aware parser 
				// obtained from SAXParserFactory:
	    		SAXParserFactory factory;
		    	// Factory lookup is serialized on the SAXParserFactory class lock, so two
		    	// constructors running at once never call newInstance() concurrently.
		    	synchronized(SAXParserFactory.class) {
			    	factory = SAXParserFactory.newInstance();
		    	}
				factory.setNamespaceAware(true);
				XMLProcessorImpl sheetLoader = null;
				try {
					// External general and parameter entities are switched off for stylesheet
					// parsing. A parser that does not recognize or support either feature makes
					// construction fail with TransformerConfigurationException.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser parser = factory.newSAXParser();
					// XT's loader takes the SAX1 Parser view of the JAXP parser.
					sheetLoader = new XMLProcessorImpl(parser.getParser());
				} catch(javax.xml.parsers.ParserConfigurationException e) {
					throw new TransformerConfigurationException(
						"SAXParser hasn't been created.", e);
				} catch(org.xml.sax.SAXException e) {
					throw new TransformerConfigurationException(
						"SAXParser hasn't been created.", e);
				}
			    
	    		xslProcessor = new XSLProcessorImpl();
			    // Set the sheet loader and an extension handler:
			    xslProcessor.setSheetLoader(sheetLoader);
			    xslProcessor.setExtensionHandler(new ExtensionHandlerImplWrapper4Xalan());
	    		xslProcessor.setErrorHandler(new org.xml.sax.ErrorHandler() {
	    			private TransformerConfigurationException sax2TraxException(final org.xml.sax.SAXParseException e) {
	    				return new TransformerConfigurationException(e.getMessage(), 
	    						new SourceLocator() {
	    					public String getPublicId() {  return e.getPublicId(); } 
	    					public String getSystemId() {  return e.getSystemId(); }
	    					public int getLineNumber() {   return e.getLineNumber(); }
	    					public int getColumnNumber() { return e.getColumnNumber(); }
						},
	    						e.getException());
	    			}
	    			private org.xml.sax.SAXParseException trax2SaxException(
	    					final javax.xml.transform.TransformerException e) {
	    				return new org.xml.sax.SAXParseException(e.getMessage(), 
	    						e.getLocator() == null ? null : new org.xml.sax.Locator() {
	    					public String getPublicId() { return e.getLocator().getPublicId(); } 
	    					public String getSystemId() {  return e.getLocator().getSystemId();   }
	    					public int getLineNumber() { return e.getLocator().getLineNumber(); }
	    					public int getColumnNumber() { return e.getLocator().getColumnNumber(); }
	    				},
	    						(Exception)e.getException());
	    			}
	    			public void warning(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
	    				// Warnings are dropped when no listener is set, while error() and
	    				// fatalError() rethrow the SAX exception.
	    				if(errorListener != null) {
	    					TransformerConfigurationException traxExc = 
	    						this.sax2TraxException(e);
	    			    	try {
	    			    		errorListener.warning(traxExc);
	    			    	} catch(TransformerException te) {
	    			    		// A listener that rethrows the very exception it got stops
	    			    		// processing with the original SAXParseException. Any other
	    			    		// TransformerException is converted back to SAX, keeping its
	    			    		// locator if it has one.
	    			    		if(te == traxExc)
	    			    			throw e;
	    			    		else
	    			    			throw this.trax2SaxException(te);
	    			    	}
	    				}
	    			}
	    			public void error(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
	    				if(errorListener != null) {
	    					TransformerConfigurationException traxExc = 
	    						this.sax2TraxException(e);
	    			    	try {
	    			    		errorListener.error(traxExc);
	    			    	} catch(TransformerException te) {
	    			    		if(te == traxExc)
	    			    			throw e;
	    			    		else
	    			    			throw this.trax2SaxException(te);
	    			    	}
	    					
	    				} else 
	    					throw e; 
	    			}
	    			public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
	    				if(errorListener != null) {
	    					TransformerConfigurationException traxExc = 
	    						this.sax2TraxException(e);
	    			    	try {
	    			    		errorListener.fatalError(traxExc);
	    			    	} catch(TransformerException te) {
	    			    		if(te == traxExc)
	    			    			throw e;
	    			    		else
	    			    			throw this.trax2SaxException(te);
	    			    	}
	    					
	    				} else 
	    					throw e; 
	    			}
	    		});
			    
			    try {
					// Only the InputSource of the SAXSource is used. An XMLReader it carries is
					// ignored in favour of the sheet loader built above.
					xslProcessor.loadStylesheet(((SAXSource)source).getInputSource());
				} catch(java.io.IOException ioExc) {
					throw new TransformerConfigurationException(
						"XT can't load stylesheet '" + source.getSystemId() + "'", ioExc);
				}
		} else {
			// Only SAXSource is accepted, so StreamSource and DOMSource stylesheets are rejected
			// here.
			throw new TransformerConfigurationException(new IllegalArgumentException("SAXSource needed"));
		}
	}
	
    /**
     * Creates a new transformation Context object for a new 
     * transformation based on a clone of the stylesheet processor
     * of type XSLProcessorImpl
     * @see javax.xml.transform.Transformer
     * @return A Transformer instance, never null.
     * @throws TransformerConfigurationException if a Transformer can 
     * not be created.
     */
	public javax.xml.transform.Transformer newTransformer() throws TransformerConfigurationException {
		if(xslProcessor != null) {
	    	TransformerImpl trfmr;
	    	// Cloning happens under the processor's lock, so concurrent newTransformer() calls
	    	// never clone it at the same time. Every Transformer gets its own clone.
	    	synchronized(xslProcessor) {
	    		trfmr = new TransformerImpl((XSLProcessorImpl)xslProcessor.clone());
	    	}
	    	if(trfmr != null) {
	    		// Resolver and listener are copied at creation time, so changing them on this
	    		// Templates later does not reach Transformers already created.
	    		trfmr.setURIResolver(uriResolver);
	    		// The check is needed because TransformerImpl.setErrorListener() rejects null.
	    		if(errorListener != null)
	    			trfmr.setErrorListener(errorListener);
	    	}
	    	return trfmr;
		} else
			throw new TransformerConfigurationException("Template didn't initialized.");
	}

    /**
     * Not supported yet!
     * @return null
     */
	public Properties getOutputProperties() {
		return null;
	}
	
	/**
	 * Store the resolver into instance field; it is handed over to 
	 * every Transformer created by newTransformer()
	 * @see javax.xml.transform.Templates
	 * @param urir - the resolver to do it.
	 */
	public void setURIResolver(URIResolver urir) {
		uriResolver = urir;
	}
	
	/**
	 * Retrieve the resolver from instance field
	 * @return the resolver
	 */
	public URIResolver getURIResolver() {
		return uriResolver;
	}

	/**
	 * Store the listener into instance field for errors to be handled 
	 * thru the listener 
	 * @param errListnr - the listener to do it.
	 * @throws IllegalArgumentException if the listener is null
	 */
	public void setErrorListener(ErrorListener errListnr) throws IllegalArgumentException {
    	if(null == errListnr) 
    		throw new IllegalArgumentException("ErrorListener");
    	errorListener = errListnr;
	}
	
	/**
	 * Retrieve the listener from instance field
	 * @return the listener set so far
	 */
	public ErrorListener getErrorListener() {
		return errorListener;
	}
}
