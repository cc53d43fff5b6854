/*
 * Tests that an XmlFile2DomProducer re-parses its watched file after each change and hands the new
 * document to its listener. It also tests that the last good document is kept while the file does
 * not parse, and that the watch keeps working beside a second reader and a failing listener.
 * watch() writes the file, wraps one DocumentBuilder in a DocumentBuilderSynchronized proxy and
 * registers a listener that adds each document to told. The tests then poll told with a timeout
 * after each write.
 */
package com.hp.asd.mpmu.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.hp.asd.mpmu.xml.DocumentBuilderSynchronized;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlFile2DomProducerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Documents the producer's listener was given, in order; the tests wait on it with timeouts.
	 */
	private final BlockingQueue<Document> told = new LinkedBlockingQueue<Document>();

	private File file;

	private FileChangeDetector detector;

	private DocumentBuilderSynchronized parser;

	/**
	 * Starts at a fixed time and grows by 2000 ms on each write.
	 */
	private long modified = 1000000000000L;

	private void write(String xml) throws Exception {
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		// Gives every write a later modification time than the one before, even when two writes
		// fall within the same second.
		file.setLastModified(modified += 2000);
	}

	/** Watches a new file, as a caller does, with its own synchronized document builder. */
	private XmlFile2DomProducer watch(String xml) throws Exception {
		file = dir.newFile("watched.xml");
		write(xml);
		final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		parser = (DocumentBuilderSynchronized) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { DocumentBuilderSynchronized.class }, (proxy, method, args) -> {
					synchronized (builder) {
						try {
							// Calls the DocumentBuilder method with the same name and parameter
							// types, holding the builder's lock for the whole call.
							return DocumentBuilder.class.getMethod(method.getName(), method.getParameterTypes()).invoke(builder, args);
						} catch (InvocationTargetException ex) {
							// Rethrows the method's own exception, so that a parse error reaches
							// the caller as a SAXException rather than a reflection wrapper.
							throw ex.getCause();
						}
					}
				});
		return new XmlFile2DomProducer(detector = new FileChangeDetector(file), parser, producer -> {
			try {
				told.add(producer.getDocument());
			} catch (Exception ex) {
				// A listener failure becomes an AssertionError.
				throw new AssertionError(ex);
			}
		});
	}

	private static String id(Document doc) {
		return doc.getDocumentElement().getAttribute("id");
	}

	@Test
	public void parsesTheFileAgainWhenItChanges() throws Exception {
		XmlFile2DomProducer producer = watch("<platform id='m1'/>");
		assertEquals("m1", id(producer.getDocument()));

		write("<platform id='m2'/>");
		Document doc = told.poll(10, SECONDS);
		assertEquals("m2", id(doc));
		assertSame(doc, producer.getDocument());
	}

	@Test
	public void keepsTheLastDocumentWhileTheFileDoesNotParse() throws Exception {
		XmlFile2DomProducer producer = watch("<platform");
		try {
			producer.getDocument();
			// An unparsable file from the start leaves the producer with no document, so
			// getDocument throws.
			fail("a file that does not parse gives no document");
		} catch (SAXException expected) {
		}

		write("<platform id='m1'/>");
		Document doc = told.poll(10, SECONDS);
		assertEquals("m1", id(doc));

		write("<platform id=");
		// A write that does not parse tells the listener nothing within four seconds, and the
		// previous document stays current.
		assertNull(told.poll(4, SECONDS));
		assertSame(doc, producer.getDocument());
	}

	@Test
	public void aSecondReaderAndAFailingListenerLeaveTheWatchWorking() throws Exception {
		watch("<platform id='m1'/>");
		// A second producer on the same detector and parser reads the current file on its own.
		assertEquals("m1", id(new XmlFile2DomProducer(detector, parser).getDocument()));

		// The added listener throws on every change; the later writes must still reach told.
		detector.addListener(creator -> {
			throw new IllegalStateException("a listener fails");
		});
		write("<platform id='m2'/>");
		assertEquals("m2", id(told.poll(10, SECONDS)));
		write("<platform id='m3'/>");
		assertEquals("m3", id(told.poll(10, SECONDS)));
	}
}
