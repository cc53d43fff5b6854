package com.hp.asd.mpmu.xml.trax4clark;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;

/**
 * This class implements abstract class a javax.xml.transform.TransformerFactory 
 */
public class TransformerFactoryImpl
extends TransformerFactory {
	
	private static final String notSupportedError = "Not supported yet!";
	
	private URIResolver uriResolver;
	private javax.xml.transform.ErrorListener errorListener;
	
    /**
     * Process the Source into a Transformer Object for further 
     * performance of its data conversion. based on the stylesheet
     * specification of type XSLProcessorImpl
     * @param source - An object that holds a URL, input stream, etc.
     * @see javax.xml.transform.TransformerFactory
     * @see javax.xml.transform.Transformer
     * @return A Transformer object that may be used to perform transformations
     * @throws TransformerConfigurationException   if for some reason 
     * the Transformer can not be created.
     */
	public javax.xml.transform.Transformer newTransformer(Source source) 
	throws TransformerConfigurationException {
		return newTemplates(source).newTransformer();
	}

	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.TransformerFactory
	 * @see javax.xml.transform.Transformer
	 * @throws TransformerConfigurationException
	 * @return none.
	 */
	public javax.xml.transform.Transformer newTransformer() 
	throws TransformerConfigurationException {
		throw new TransformerConfigurationException(
				notSupportedError);
	}
	
    /**
     * Process the Source into a Template Object for creating 
     * Transformer objects specific to the stylesheet.
     * @param source - An object that holds a URL, input stream, etc.
     * @see javax.xml.transform.TransformerFactory
     * @see javax.xml.transform.Templates
     * @return A Temlates object capable of being used for transformation
     * purposes, never null.
     * @throws TransformerConfigurationException if any parsing errors occur during processing.
     */
	public Templates newTemplates(Source source) 
	throws TransformerConfigurationException {
		TemplatesImpl templ = new TemplatesImpl(source, errorListener);
    	if(templ != null) {
    		templ.setURIResolver(uriResolver);
    		if(errorListener != null)
    			templ.setErrorListener(errorListener);
    	}
    	return templ;
	}
	
	/**
	 * Store the resolver into instance field; it is handed over to 
	 * every Templates object created by newTemplates()
	 * @see javax.xml.transform.TransformerFactory
	 * @param urir - the resolver to do it.
	 */
	public void setURIResolver(URIResolver urir) {
		uriResolver = urir;
	}
	
	/**
	 * Retrieve the resolver from instance field
	 * @see javax.xml.transform.TransformerFactory
	 * @return the resolver
	 */
	public URIResolver getURIResolver() {
		return uriResolver;
	}
	
	/**
	 * Store the listener into instance field for errors to be handled 
	 * thru the listener 
	 * @see javax.xml.transform.TransformerFactory
	 * @param errListnr - the listener to do it.
	 * @throws IllegalArgumentException if the listener is null
	 */
	public void setErrorListener(javax.xml.transform.ErrorListener errListnr) 
	throws IllegalArgumentException {
    	if(null == errListnr) 
    		throw new IllegalArgumentException("ErrorListener");
    	errorListener = errListnr;
	}
	
	/**
	 * Retrieve the listener from instance field
	 * @see javax.xml.transform.TransformerFactory
	 * @return the listener set so far
	 */
	public javax.xml.transform.ErrorListener getErrorListener() {
		return errorListener;
	}
	
	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.TransformerFactory
	 * @param source - An object that holds a URL, input stream, etc.
	 * @param media - The media attribute to be matched.May be null, in which case the prefered templates will be used (i.e. alternate = no).
	 * @param title - The value of the title attribute to match. May be null.
	 * @param charset - The value of the charset attribute to match. May be null.
	 * @throws TransformerConfigurationException
	 * @return none.
	 */
	public Source getAssociatedStylesheet(Source source, String media, String title, String charset) 
	throws TransformerConfigurationException {
		throw new TransformerConfigurationException(
				notSupportedError);
	}
	
	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.TransformerFactory
	 */
	public void setAttribute(String name, Object value) 
	throws IllegalArgumentException {
		throw new IllegalArgumentException(
				notSupportedError);
	}
	
	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.TransformerFactory
	 * @return none.
	 */
	public Object getAttribute(String name) throws IllegalArgumentException {
		throw new IllegalArgumentException(
				notSupportedError);
	}
	
	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.TransformerFactory
	 * @return none.
	 */
	public boolean getFeature(String name) throws IllegalArgumentException {
		throw new IllegalArgumentException(
				notSupportedError);
    }

	/**
	 *  Not supported yet!
	 * @see javax.xml.transform.TransformerFactory
	 */
	public void setFeature(String name, boolean value) throws TransformerConfigurationException {
		throw new TransformerConfigurationException(
				notSupportedError);
	}

}
