package com.hp.asd.mpmu.client.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.hp.asd.mpmu.client.execution.MarvelApiRequest;
import com.hp.asd.mpmu.client.execution.MarvelApiRequestCollector;
import com.hp.asd.mpmu.client.update.processor.CompletedTaskUpdateProcessorFactory;
import com.hp.asd.mpmu.update.processor.DocumentUpdateProcessorFactory;
import com.hp.asd.mpmu.xml.IdentityMaintenance;

import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The rules of the update packets that opening a platform and every command rest on. */
public class UpdatePacketTest {

	static Element update(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	public void aNewPlatformMergesUnderTheMarvelsRoot() throws Exception {
		Document document = new ServerSession(new URL("http://localhost/"), "file:/").getDocument();
		DocumentUpdateProcessorFactory factory = new DocumentUpdateProcessorFactory(document);
		String general = "xmlns='http://schemas.amsd.com/mpmu/marvel/general'";

		factory.getAppropriateProcessor(update("<ElementUpdate parentElementID='MVS'><Marvel " + general + " id='MV1'/></ElementUpdate>")).process();
		factory.getAppropriateProcessor(update("<ElementUpdate parentElementID='MV1'><Racks " + general + " id='MV1.Racks'/></ElementUpdate>")).process();

		assertSame(document.getDocumentElement(), document.getElementById("MV1").getParentNode());
		assertSame(document.getElementById("MV1"), document.getElementById("MV1.Racks").getParentNode());
	}

	@Test
	public void aCompletedTaskReleasesItsWaitingRequestWithTheResult() throws Exception {
		MarvelApiRequest request = new MarvelApiRequest();
		MarvelApiRequestCollector.getRequestCollector().addRequest(request);
		Thread waiting = new Thread(request::waitForCompletion);
		waiting.start();

		new CompletedTaskUpdateProcessorFactory().getAppropriateProcessor(update("<CompletedTask requestID='"
				+ request.getRequestId() + "'><Result error='2' desc='busy'/></CompletedTask>")).process();

		waiting.join(5000);
		assertFalse(waiting.isAlive());
		assertFalse(request.isCompletedSuccessfully());
		assertEquals("SMLAN: busy", request.getErrorMessage());
	}

	@Test
	public void theIdsOfADocumentAreKeptFromTheStart() throws Exception {
		Document document = update("<Marvels id='MVS'><Marvel id='MV1'><Racks id='MV1.Racks'/></Marvel></Marvels>").getOwnerDocument();
		new IdentityMaintenance(document);
		Element racks = document.getElementById("MV1.Racks");
		assertSame(document.getElementById("MV1"), racks.getParentNode());

		racks.getParentNode().removeChild(racks);
		assertNull(document.getElementById("MV1.Racks"));
	}
}
