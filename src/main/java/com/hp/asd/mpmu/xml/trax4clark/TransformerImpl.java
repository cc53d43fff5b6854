package com.hp.asd.mpmu.xml.trax4clark;

import com.hp.asd.mpmu.xml.trax4clark.helpers.XSLProcessorImpl;
import com.jclark.xsl.dom.XMLProcessorImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class implements i/face of javax.xml.transform.Transformer on top of 
 * an XSLProcessorImpl instance. 
 */
public class TransformerImpl
extends Transformer {

	private static final String notSupportedError = "Not supported yet!";
	
	private XSLProcessorImpl processor;
	URIResolver uriResolver;
	private javax.xml.transform.ErrorListener errorListener;
	
	/**
	 * Base URL for DOM sources whose systemId is null or not a URL. XT is only given a systemId to
	 * parse, so each source needs one in URL form that the source loader can match. Example:
	 * systemId "my doc.xml" becomes "file:/dummy.URI.for.clark.URL/my+doc.xml", and a null
	 * systemId becomes this base itself.
	 */
	private static final String standardDummyForClarkUrl 		= "file:/dummy.URI.for.clark.URL/";
	
	/**
	 * Builder for documents the URI resolver does not supply, with external entities, external DTD
	 * loading and XInclude off. The DTD feature is not known to every parser, so failing to set it
	 * is ignored, while the entity features are required.
	 */
	private static javax.xml.parsers.DocumentBuilder newExternalDocumentBuilder() 
	throws javax.xml.parsers.ParserConfigurationException {
		javax.xml.parsers.DocumentBuilderFactory dbf = 
			javax.xml.parsers.DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch(javax.xml.parsers.ParserConfigurationException e) {}
		dbf.setXIncludeAware(false);
		return dbf.newDocumentBuilder();
	}
	
	/**
	 * Inverse of the encoding in transform(). Example: "file:/dummy.URI.for.clark.URL/a%2Fb+c"
	 * yields "a/b c". The bare base URL, or a remainder that decodes to an empty string, yields
	 * null. A null or any other string comes back unchanged.
	 */
	static String extractUriFromDummyUrl(String sUrl) {
		if(sUrl != null && sUrl.startsWith(standardDummyForClarkUrl)) {
			if(sUrl.equals(standardDummyForClarkUrl))
				sUrl = null;
			else {
				if("".equals(sUrl = 
					URLDecoder.decode(sUrl.substring(standardDummyForClarkUrl.length()))))
				sUrl = null;
			}
		}
		return sUrl;
	}
	
	/**
	 * Constructor stores the XSLProcessorImpl that implements 
	 * stylesheet specification. 
	 * @param xslProcessor - XSLProcessorImpl that transforms Source into Result
	 */
	public TransformerImpl(XSLProcessorImpl xslProcessor) {
		super();
		processor = xslProcessor; 
	}
	
    /**
     * Set the XSL Transformation handlers to work with DOM object trees.
     * @param source - DOMSource that holds the input document
     * @param result - Result that holds converted output DOM Document
     * @see javax.xml.transform.Transformer
     * @see org.w3c.dom.Document
     * @throws TransformerException if any fatal error occurrs during transformation of 
     * Source into Result
     */
	public void transform(final Source source, Result result) 
	throws TransformerException {
		if(source instanceof DOMSource) {
			if(result instanceof DOMResult) {
				// This writes to the caller's DOMSource, so after transform() its systemId may be
				// the dummy base or the encoded form shown at standardDummyForClarkUrl.
				if(source.getSystemId() == null)
					source.setSystemId(standardDummyForClarkUrl);
				else
					try {
						new URL(source.getSystemId());
					} catch(MalformedURLException e) {
						// not a URL: encode it below the dummy base URL
						try {
							// URLEncoder also escapes '/', so the whole id stays one path segment
							// below the base instead of being resolved as a relative path.
							source.setSystemId((new URL(new URL(standardDummyForClarkUrl), 
								URLEncoder.encode(source.getSystemId()))).toExternalForm());
						} catch(MalformedURLException e2) {}
					}
			    // The loader closes over this call's source, so it is replaced on every
			    // transform().
			    processor.setSourceLoader(new XMLProcessorImpl() {
			    	public org.w3c.dom.Document load(org.xml.sax.InputSource inpSrc) 
			    	throws java.io.IOException, SAXException {
			    		String systemId = inpSrc.getSystemId();
			    		Source docSrc;
			    		if(systemId == null)
			    			throw new SAXException("Can't load <null> document");
			    		else {
		    		    	// The input document reaches XT through this branch, since parse()
		    		    	// below is given only its systemId. Any other id is a further document
		    		    	// requested during the transformation.
		    		    	if(systemId.equals(source.getSystemId())) 
		    		    		docSrc = source;
		    		    	else {
		    		    		// Ids below the dummy base are decoded back to the caller's form,
		    		    		// and other URLs pass through unchanged.
		    		    		if((systemId = extractUriFromDummyUrl(systemId)) == null)
		    		    			throw new SAXException("Can't load <null> document");
		    		    		else {
				    			    	if(uriResolver != null) {
				    			    		try {
				    			    			docSrc = uriResolver.resolve(systemId, null);
				    			    		} catch(TransformerException e) {
				    			    			throw new SAXException(
			    			    					"URI resolver can't resolve '" + inpSrc.getSystemId() + "'", e);
				    			    		}
					    		    		// The resolver may return null or a DOMSource. A null
					    		    		// result or a DOMSource without a node falls through
					    		    		// to parsing systemId directly.
					    		    		if(docSrc == null || docSrc instanceof DOMSource)
					    		    			;
					    		    		else
					    		    			throw new SAXException(new IllegalArgumentException("DOMSource needed"));
				    			    	} else
				    			    		docSrc = null;
		    		    			}
			    		    	}
			    		    	org.w3c.dom.Document retDoc = null;
					    		if(docSrc != null)
					    			retDoc = (org.w3c.dom.Document)((DOMSource)docSrc).getNode();
								if(retDoc == null) 
						    		try {
										retDoc = 
											newExternalDocumentBuilder().parse(systemId);
									} catch(javax.xml.parsers.ParserConfigurationException e) {
										throw new SAXException("Unable to parse external document '" + 
											systemId + "'", e);
									} catch(javax.xml.parsers.FactoryConfigurationError e) {
										throw new SAXException("Unable to create document parser");
									}
					    		return retDoc;
			    		}
			    	}

			    	public Element getElementById(org.w3c.dom.Document doc,
			                String id) {
			    		return doc.getElementById(id);
			    	}

			    });
			    
			    processor.setDocumentHandler(new com.hp.asd.mpmu.xml.trax4clark.helpers.DOMBuilder(((DOMResult)result).getNode()));
			    processor.setErrorHandler(new org.xml.sax.ErrorHandler() {
			    	private TransformerException sax2TraxException(final org.xml.sax.SAXParseException e) {
			    		return new TransformerException(e.getMessage(), 
			    				new SourceLocator() {
			    			public String getPublicId() {  return e.getPublicId();   }
			    			public String getSystemId() {  
			    				// Error locations report the caller's systemId, not the dummy URL
			    				// form.
			    				return extractUriFromDummyUrl(e.getSystemId()); 
			    			}
			    			public int getLineNumber() {   return e.getLineNumber();    }
			    			public int getColumnNumber() { return e.getColumnNumber();  }
			    		},
			    				e.getException());
			    	}
			    	private org.xml.sax.SAXParseException trax2SaxException(
			    			final javax.xml.transform.TransformerException e) {
			    		return new org.xml.sax.SAXParseException(e.getMessage(), 
			    				e.getLocator() == null ? null : new org.xml.sax.Locator() {
			    			public String getPublicId() { 
			    				return e.getLocator().getPublicId();  
			    			}
			    			public String getSystemId() {  
			    				return extractUriFromDummyUrl(e.getLocator().getSystemId());   
			    			}
			    			public int getLineNumber() { 
			    				return e.getLocator().getLineNumber();  
			    			}
			    			public int getColumnNumber() { 
			    				return e.getLocator().getColumnNumber(); 
			    			}
			    		},
			    				(Exception)e.getException());
			    	}
			    	public void warning(org.xml.sax.SAXParseException e) 
			    	throws org.xml.sax.SAXException {
			    		// Warnings are dropped without a listener, while error() and fatalError()
			    		// rethrow.
			    		if(errorListener != null) {
			    			TransformerException traxExc = 
			    				this.sax2TraxException(e);
			    	    	try {
			    	    		errorListener.warning(traxExc);
			    	    	} catch(TransformerException te) {
			    	    		// A listener rethrowing the exception it was given stops with the
			    	    		// original SAXParseException. Any other TransformerException is
			    	    		// converted back to SAX.
			    	    		if(te == traxExc)
			    	    			throw e;
			    	    		else
			    	    			throw this.trax2SaxException(te);
			    	    	}
			    		}
					}
					public void error(org.xml.sax.SAXParseException e) 
					throws org.xml.sax.SAXException {
			    		if(errorListener != null) {
			    			TransformerException traxExc = 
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
					public void fatalError(org.xml.sax.SAXParseException e) 
					throws org.xml.sax.SAXException {
			    		if(errorListener != null) {
			    			TransformerException traxExc = 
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
					processor.parse(new org.xml.sax.InputSource(source.getSystemId()));
				} catch(TransformerException te) {
					// Exceptions with a locator are rebuilt so their systemId is given in the
					// caller's form rather than the dummy URL.
					if(te.getLocator() == null)
						throw te;
					else
						throw new TransformerException(te.getMessage(), 
								new SourceLocator() {
					    			public String getPublicId() { 
					    				return te.getLocator().getPublicId();  
					    			}
					    			public String getSystemId() {  
					    				return extractUriFromDummyUrl(te.getLocator().getSystemId());   
					    			}
					    			public int getLineNumber() { 
					    				return te.getLocator().getLineNumber();  
					    			}
					    			public int getColumnNumber() { 
					    				return te.getLocator().getColumnNumber(); 
					    			}
						},
								te.getException());
				} catch(java.io.IOException ioExc) {
					throw new TransformerException(
						"XSL processor can't parse '" + source.getSystemId() + "'", ioExc);
				} catch(org.w3c.dom.DOMException domExc) {
					throw new TransformerException(
						"XSL processor can't parse '" + source.getSystemId() + "'", domExc);
				}
			} else
				throw new TransformerException(new IllegalArgumentException("DOMResult needed"));
		} else
			throw new TransformerException(new IllegalArgumentException("DOMSource needed"));
	}
	
    /**
     * Add a parameter for the transformation of name -> value.
     * @param name - local name of the parameter.
     * @param value - value of the parameter.
     * @see javax.xml.transform.Transformer
     */
	public void setParameter(String name, Object value) {
		processor.setParameter(name, value);
	}
	
    /**
     * Get a parameter that was explicitly set with setParameter or 
     * was set within the stylesheet.
     * @param name - local name of the parameter.
     * @see javax.xml.transform.Transformer
     * @return value of the parameter.
     */
	public Object getParameter(String name) {
		return processor.getParameter(name);
	}
	
    /**
     * Clear all parameters set with setParameter
     * @see javax.xml.transform.Transformer
     */
	public void clearParameters() {
		processor.clearParameters();
	}
	
	/**
	 * Store the resolver into instance field; it is used to resolve 
	 * documents other than the transformed source
	 * @see javax.xml.transform.Transformer
	 * @param urir - the resolver to do it.
	 */
	public void setURIResolver(URIResolver urir) {
		uriResolver = urir;
	}
	
	/**
	 * Retrieve the resolver from transformer instance field
	 * @see javax.xml.transform.Transformer
	 * @return the resolver
	 */
	public URIResolver getURIResolver() {
		return uriResolver;
	}
	
	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.Transformer
	 * @param props - properties
	 */
	public void setOutputProperties(Properties props) 
	throws IllegalArgumentException {
		// Output properties are not supported: the setters throw and the getters return null.
		throw new IllegalArgumentException(
				notSupportedError);
	}
	
	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.Transformer
	 * @return null
	 */
	public Properties getOutputProperties() {
		return null;
	}
	
	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.Transformer
	 * @param name - local name of the parameter.
	 * @param value - value of the parameter.
	 */
	public void setOutputProperty(String name, String value) 
	throws IllegalArgumentException {
		throw new IllegalArgumentException(
				notSupportedError);
	}
	
	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.Transformer
	 * @param name name of the property
	 * @return null
	 */
	public String getOutputProperty(String name) 
	throws IllegalArgumentException {
		return null;
	}

	/**
	 * Store the listener into transformer instance field for errors to be 
	 * handled thru the listener 
	 * @see javax.xml.transform.Transformer
	 * @param errListnr - the listener to do it.
	 * @throws IllegalArgumentException if the listener is null
	 */
	public void setErrorListener(javax.xml.transform.ErrorListener errListnr) 
	throws IllegalArgumentException {
    	// Null is rejected, so errorListener is null only while no listener was ever set. In that
    	// state warnings are dropped and errors are thrown.
    	if(null == errListnr) 
    		throw new IllegalArgumentException("ErrorListener");
    	errorListener = errListnr;
	}
	
	/**
	 * Retrieve the listener from transformer instance field
	 * @see javax.xml.transform.Transformer
	 * @return the listener set so far
	 */
	public ErrorListener getErrorListener() {
		return errorListener;
	}
}
