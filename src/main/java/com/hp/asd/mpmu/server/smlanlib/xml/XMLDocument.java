package com.hp.asd.mpmu.server.smlanlib.xml;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Creates XML documents and saves them to streams as XML fragments, so that
 * many documents can be written one after another to the same stream.
 */
public class XMLDocument
	{
	private DocumentBuilderFactory m_factory = DocumentBuilderFactory.newInstance();

	/**
	 * Constructs the helper.
	 * @param namespaceAware Whether the documents it creates are namespace aware.
	 */
	public XMLDocument(boolean namespaceAware)
		{
		m_factory.setNamespaceAware(namespaceAware);
		}

	/**
	 * Creates a new empty document.
	 * @return The new document.
	 */
	public Document createNewDocument()
		{
		try
			{
			return m_factory.newDocumentBuilder().newDocument();
			}
		catch (ParserConfigurationException ex)
			{
			throw new IllegalStateException(ex.getMessage());
			}
		}

	/**
	 * Saves the document to the stream, without an XML declaration.
	 * @param doc Document to save.
	 * @param outputStream Output stream to save the document to.
	 * @throws IOException If some error occurs while saving the document.
	 */
	public void saveToStream(Document doc, OutputStream outputStream) throws IOException
		{
		try
			{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(outputStream));
			outputStream.write('\n');
			outputStream.flush();
			}
		catch (TransformerException ex)
			{
			throw new IOException(ex.getMessage());
			}
		}
	}
