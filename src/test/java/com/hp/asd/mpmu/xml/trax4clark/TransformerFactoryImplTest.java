/*
 * Tests TransformerFactoryImpl through the plain JAXP API. It covers compiling stylesheets given
 * as SAX sources, passing parameters, loading document() hrefs through a URIResolver, and
 * reporting errors to an ErrorListener. sheet() wraps templates in an XSLT 1.0 stylesheet. run()
 * builds a doc with one ref per href, transforms it into a DOMResult under an out element and
 * returns the first element written. The parts resolver and the listener append what they hear to
 * heard, in order, and the tests compare that list.
 */
package com.hp.asd.mpmu.xml.trax4clark;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class TransformerFactoryImplTest {
	private final TransformerFactory factory = new TransformerFactoryImpl();
	/**
	 * Shared record of resolver calls and listener reports, in the order they happened.
	 */
	private final List<String> heard = new ArrayList<String>();

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * The templates are placed inside an xsl:stylesheet element that declares the XSLT namespace.
	 */
	private Transformer sheet(String templates) throws TransformerException {
		return factory.newTransformer(new SAXSource(new InputSource(new StringReader(
			"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ templates + "</xsl:stylesheet>"))));
	}

	// the parts that document(@href) loads, named by the href the resolver is asked for
	private Transformer partsSheet() throws TransformerException {
		// Each ref becomes a got element holding the name of the part document(@href) returned.
		// Because the resolver names each part after the href it was asked for, got shows which
		// href reached it. The who parameter defaults to 'nobody'.
		return sheet("<xsl:param name='who' select=\"'nobody'\"/><xsl:template match='/'>"
			+ "<r:report by='{$who}' xmlns:r='urn:r'><xsl:for-each select='doc/ref'>"
			+ "<got><xsl:value-of select='document(@href)/part/@name'/></got></xsl:for-each>"
			+ "</r:report></xsl:template>");
	}

	private Element run(Transformer t, String systemId, String... hrefs) throws Exception {
		StringBuilder doc = new StringBuilder("<doc>");
		for(String href : hrefs)
			doc.append("<ref href='").append(href).append("'/>");
		Document out = parse("<out/>");
		// The result goes under the out element, so its first child is the stylesheet's top
		// element, here r:report.
		t.transform(new DOMSource(parse(doc + "</doc>"), systemId), new DOMResult(out.getDocumentElement()));
		return (Element)out.getDocumentElement().getFirstChild();
	}

	private final URIResolver parts = new URIResolver() {
		public Source resolve(String href, String base) throws TransformerException {
			heard.add("resolve " + href);
			// Returning null for file: hrefs leaves the processor to read the URL itself.
			if(href.startsWith("file:"))
				return null;
			// A refused href is reported as an exception, which the error tests expect to reach
			// the listener.
			if(href.startsWith("missing"))
				throw new TransformerException("no part " + href);
			try {
				return new DOMSource(parse("<part name='" + href + "'/>"));
			} catch(Exception e) {
				throw new TransformerException(e);
			}
		}
	};

	private final ErrorListener listener = new ErrorListener() {
		public void warning(TransformerException e) { heard.add("warning " + e.getMessage()); }
		public void error(TransformerException e) { heard.add("error " + e.getMessage()); }
		public void fatalError(TransformerException e) { heard.add("fatal " + e.getMessage()); }
	};

	@Test
	public void testTransformsDomWithParameterAndDocuments() throws Exception {
		factory.setURIResolver(parts);
		Transformer t = partsSheet();
		t.setParameter("who", "operator");
		assertEquals("operator", t.getParameter("who"));
		// Two hrefs give two got children: the first holds "a.xml", the last "sub/b.xml".
		Element report = run(t, null, "a.xml", "sub/b.xml");
		assertEquals("urn:r", report.getNamespaceURI());
		assertEquals("operator", report.getAttribute("by"));
		assertEquals("a.xml", report.getFirstChild().getTextContent());
		assertEquals("sub/b.xml", report.getLastChild().getTextContent());
		assertEquals(Arrays.asList("resolve a.xml", "resolve sub/b.xml"), heard);

		t.clearParameters();
		// Clearing removes the set value, so the stylesheet's default 'nobody' applies again.
		assertNull(t.getParameter("who"));
		assertEquals("nobody", run(t, null).getAttribute("by"));
	}

	@Test
	public void testDocumentsResolveAgainstTheSourceOrFromFile() throws Exception {
		File file = File.createTempFile("part", ".xml");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("<part name='from file'/>");
		w.close();
		factory.setURIResolver(parts);
		Transformer t = partsSheet();
		// a system id that is no URL: hrefs reach the resolver as written
		assertEquals("a.xml", run(t, "platform data.xml", "a.xml").getTextContent());
		assertEquals("http://mpmu/data/a.xml", run(t, "http://mpmu/data/platform.xml", "a.xml").getTextContent());
		// the resolver gives nothing: the document is read from its URL
		assertEquals("from file", run(t, null, file.toURI().toString()).getTextContent());
		// The file URI was still offered to the resolver first, which gave nothing back.
		assertEquals(Arrays.asList("resolve a.xml", "resolve http://mpmu/data/a.xml",
			"resolve " + file.toURI()), heard);
	}

	@Test
	public void testErrorsReachTheErrorListener() throws Exception {
		factory.setErrorListener(listener);
		try {
			sheet("<xsl:template match='/'><x><xsl:value-of select='count(('/></x></xsl:template>");
			fail("stylesheet with an error compiled");
		} catch(TransformerConfigurationException e) {
			// A compile error reaches the listener first as an error naming the bad expression,
			// and the report ends with a fatal.
			assertTrue(heard.get(0), heard.get(0).startsWith("error ") && heard.get(0).contains("count(("));
			assertTrue(heard.get(heard.size() - 1).startsWith("fatal "));
		}

		heard.clear();
		Transformer t = sheet("<xsl:template match='/'><xsl:message terminate='yes'>stop</xsl:message></xsl:template>");
		try {
			run(t, null);
			fail("terminating message ignored");
		} catch(TransformerException e) {
			// The terminating message is heard as a warning with its text, followed by an error.
			assertEquals("warning stop", heard.get(0));
			assertTrue(heard.get(1).startsWith("error "));
		}

		heard.clear();
		t = partsSheet();
		// The resolver is set on the Transformer this time, not on the factory.
		t.setURIResolver(parts);
		try {
			run(t, null, "missing.xml");
			fail("document the resolver refused was loaded");
		} catch(TransformerException e) {
			assertEquals("resolve missing.xml", heard.get(0));
			// The resolver's exception is reported as an error naming the href, after the resolve
			// call.
			assertTrue(heard.get(1), heard.get(1).startsWith("error ") && heard.get(1).contains("missing.xml"));
		}
	}

	@Test
	public void aListenerStoppingWithItsOwnExceptionEndsTheWork() throws Exception {
		// Every report is answered with the listener's own exception; compiling and transforming
		// must still end with an exception.
		factory.setErrorListener(new ErrorListener() {
			public void warning(TransformerException e) throws TransformerException { throw new TransformerException("stopped"); }
			public void error(TransformerException e) throws TransformerException { warning(e); }
			public void fatalError(TransformerException e) throws TransformerException { warning(e); }
		});
		try {
			sheet("<xsl:template match='/'><x><xsl:value-of select='count(('/></x></xsl:template>");
			fail("stylesheet with an error compiled");
		} catch(TransformerConfigurationException expected) {
		}
		try {
			run(sheet("<xsl:template match='/'><xsl:message terminate='yes'>stop</xsl:message></xsl:template>"), null);
			fail("terminating message ignored");
		} catch(TransformerException expected) {
		}
	}
}
