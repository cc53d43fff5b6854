package com.hp.asd.mpmu.util;

import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;
import com.hp.asd.mpmu.xml.DocumentBuilderSynchronized;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Translation between physical format stored into the file, and its logical representation
 * as a {@link org.w3c.dom.Document Document}.
 * Wrapper for {@link com.hp.asd.mpmu.util.FileChangeDetector FileChangeDetector}.
 */
@SuppressWarnings("unchecked")
public class XmlFile2DomProducer {

	public interface Listener {
		/**
		 * invoked up to when all dependent instances have been refreshed themselves
		 * 	with just a loaded contents.
		 */
		void onDocumentChanged(XmlFile2DomProducer instance);
	}
	
	private DocumentBuilderSynchronized m_DocumentBuilder;
	
	private Document m_CurrentDocument;
	
	private IOException m_IOExceptionWhileLoading;
	
	private SAXException m_SAXExceptionWhileLoading;

	private FileChangeDetector m_AttachedDetector;
	
	/**
	 * Inner listener registered at the attached detector; removed again in {@link #dispose()}.
	 */
	private FileChangeDetector.Listener m_ChangeListener;
	
	private String m_SystemIdForDocument;
	
	private Set m_Listeners;
	
	private void loadDocument() {
		// These are cleared first so the recorded exceptions always belong to the latest attempt.
		m_IOExceptionWhileLoading = null;
		m_SAXExceptionWhileLoading = null;
		
		try {
			// On failure m_CurrentDocument keeps the previously parsed document, so getDocument()
			// keeps returning it and throws only if no parse ever succeeded.
			m_CurrentDocument = m_DocumentBuilder.parse(m_AttachedDetector.getInputStream(), m_SystemIdForDocument);
		} catch (IOException ioex) {
			m_IOExceptionWhileLoading = ioex;
		} catch (SAXException saxex) {
			m_SAXExceptionWhileLoading = saxex;
		}
		
		// Listeners are called only after a successful parse, on the caller's thread, which is
		// either the constructor's thread or the detector's timer thread.
		if ((null==m_IOExceptionWhileLoading) && (null==m_SAXExceptionWhileLoading)) {
			Listener[] listeners = (Listener[])m_Listeners.toArray(new Listener[0]);
			for (int nListener=0; nListener<listeners.length; nListener++) {
				listeners[nListener].onDocumentChanged(this);
			}			
		}
		
	}
	
	public XmlFile2DomProducer(
			FileChangeDetector fileChangeDetector,
			DocumentBuilderSynchronized documentBuilder
	) {
		super();
		
		Precondition.check(null != fileChangeDetector, "Valid XML file change detector");
		Precondition.check(null != documentBuilder, "Valid document builder");

		// The set must exist before loadDocument() below iterates it.
		m_Listeners = Collections.synchronizedSet(new HashSet());
		m_CurrentDocument = null;
		m_IOExceptionWhileLoading = null;
		m_SAXExceptionWhileLoading = null;

		m_DocumentBuilder = documentBuilder;
		
		m_AttachedDetector = fileChangeDetector;
		// The absolute path is passed as the system id so relative references inside the XML
		// resolve against the file's own location.
		m_SystemIdForDocument = m_AttachedDetector.getAttachedFile().getAbsolutePath();
		
		// The document is loaded before the change listener is registered.
		loadDocument();
		
		m_ChangeListener = new FileChangeDetector.Listener() {
			public void onFileChanged(FileChangeDetector creator) {
				Precondition.check((m_AttachedDetector == creator), "Invoked by attached detector only");

				loadDocument();
			}
		};
		m_AttachedDetector.addListener(m_ChangeListener);
		
	}
	
	public XmlFile2DomProducer(
			FileChangeDetector fileChangeDetector,
			DocumentBuilderSynchronized documentBuilder,
			XmlFile2DomProducer.Listener listener
	) {
		this(fileChangeDetector, documentBuilder);
		
		Precondition.check(null != listener, "Valid listener");
		
		// This listener is added after the initial parse, so it is not told about the document
		// loaded in the constructor.
		boolean success = m_Listeners.add(listener);
		Assertion.check(success, "There shouldn't be any listeners yet");
	}
	
	/**
	 * The detector passed in is not disposed here; only this producer's listener is removed from
	 * it.
	 */
	public void dispose() {
		m_AttachedDetector.removeListener(m_ChangeListener);
		m_Listeners.clear();
	}
	
	public void addListener(Listener aListener) {
		Precondition.check(null != aListener, "Valid listener");
		
		m_Listeners.add(aListener);
	}

	public void removeListener(Listener aListener) {
		Precondition.check(null != aListener, "Valid listener");
		
		m_Listeners.remove(aListener);
	}

	/**
	 * Returned instance is shared by managed objects.
	 * 
	 * @return loaded document.
	 * @throws SAXException if an error occurs while parsing the file contents
	 * @throws IOException if an error occurs while reading input stream
	 */
	public Document getDocument()
	throws SAXException, IOException {
		if (null == m_CurrentDocument) {
			Assertion.check(
					((null!=m_IOExceptionWhileLoading) || (null!=m_SAXExceptionWhileLoading)),
					"There should be an exception occured while initializing"
			);

			if (null != m_IOExceptionWhileLoading) {
				throw m_IOExceptionWhileLoading;
			} else {
				throw m_SAXExceptionWhileLoading;
			}
		}
		
		return m_CurrentDocument;
	}

}
