/*
 * Exercises, one rule per test, the update and request pieces the client builds on. The rules
 * covered are: element updates merging into the session document, a completed-task update
 * releasing a waiting request, id lookups kept current by IdentityMaintenance, a retried SOAP call
 * ending on a server fault, and an update thread cancelled before it starts. Only one test needs a
 * running server; the others work on documents parsed from strings.
 */
package com.hp.asd.mpmu.client.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.asd.mpmu.client.execution.MarvelApiRequest;
import com.hp.asd.mpmu.client.ClientFixture;
import com.hp.asd.mpmu.client.execution.MarvelApiRequestCollector;
import com.hp.asd.mpmu.client.execution.ServerApiFacade;
import com.hp.asd.mpmu.client.execution.SoapSession;
import com.hp.asd.mpmu.client.execution.task.RetriableSoapCallTask;
import com.hp.asd.mpmu.client.update.processor.CompletedTaskUpdateProcessorFactory;
import com.hp.asd.mpmu.update.processor.DocumentUpdateProcessorFactory;
import com.hp.asd.mpmu.xml.IdentityMaintenance;

import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import standin.server.MpmuServer;

/** The rules of the update packets that opening a platform and every command rest on. */
public class UpdatePacketTest {

	/**
	 * Parses the XML with namespaces on and returns its root element, which is the form the
	 * processor factories take.
	 */
	static Element update(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	public void aNewPlatformMergesUnderTheMarvelsRoot() throws Exception {
		// The session's document already has the Marvels root with id MVS, which the first update
		// names as its parent.
		Document document = new ServerSession(new URL("http://localhost/"), "file:/").getDocument();
		DocumentUpdateProcessorFactory factory = new DocumentUpdateProcessorFactory(document);
		String general = "xmlns='http://schemas.amsd.com/mpmu/marvel/general'";

		factory.getAppropriateProcessor(update("<ElementUpdate parentElementID='MVS'><Marvel " + general + " id='MV1'/></ElementUpdate>")).process();
		// Works only if the first update registered MV1, so that this update can find its parent
		// by id.
		factory.getAppropriateProcessor(update("<ElementUpdate parentElementID='MV1'><Racks " + general + " id='MV1.Racks'/></ElementUpdate>")).process();

		assertSame(document.getDocumentElement(), document.getElementById("MV1").getParentNode());
		assertSame(document.getElementById("MV1"), document.getElementById("MV1.Racks").getParentNode());
	}

	@Test
	public void aCompletedTaskReleasesItsWaitingRequestWithTheResult() throws Exception {
		MarvelApiRequest request = new MarvelApiRequest();
		// The request must be registered with the collector, or the completed-task update cannot
		// find it by id.
		MarvelApiRequestCollector.getRequestCollector().addRequest(request);
		// waitForCompletion blocks this thread until the request is completed.
		Thread waiting = new Thread(request::waitForCompletion);
		waiting.start();

		// Result error 2 with desc "busy" is expected to complete the request as failed.
		new CompletedTaskUpdateProcessorFactory().getAppropriateProcessor(update("<CompletedTask requestID='"
				+ request.getRequestId() + "'><Result error='2' desc='busy'/></CompletedTask>")).process();

		// The join returns within 5 seconds; the thread must then have ended, released by the
		// update.
		waiting.join(5000);
		assertFalse(waiting.isAlive());
		assertFalse(request.isCompletedSuccessfully());
		// The error text is the desc prefixed with "SMLAN: ".
		assertEquals("SMLAN: busy", request.getErrorMessage());
	}

	@Test
	public void theIdsOfADocumentAreKeptFromTheStart() throws Exception {
		Document document = update("<Marvels id='MVS'><Marvel id='MV1'><Racks id='MV1.Racks'/></Marvel></Marvels>").getOwnerDocument();
		// getElementById finds only attributes registered as ids. The lookups below rely on
		// IdentityMaintenance registering them over the parsed document.
		new IdentityMaintenance(document);
		Element racks = document.getElementById("MV1.Racks");
		assertSame(document.getElementById("MV1"), racks.getParentNode());

		racks.getParentNode().removeChild(racks);
		// Detaching the element must also drop it from id lookup.
		assertNull(document.getElementById("MV1.Racks"));
	}

	@Test
	public void aRetriedCallEndsOnALastingFaultOfTheServer() throws Exception {
		MpmuServer server = ClientFixture.startServer();
		SoapSession soap = new SoapSession(new URL("http://localhost:" + server.getPort() + "/soap/servlet/rpcrouter"));
		// Logs on as operator with an empty password, so the Subscribe call runs in a session.
		new ServerApiFacade(soap, null).Logon("operator", "");
		RetriableSoapCallTask task = new RetriableSoapCallTask(soap, "Subscribe");
		// The server has no live platform MV3, so each attempt faults.
		task.addScalarParameter("marvelId", "MV3");
		task.addScalarParameter("category", "physical");
		Thread calling = new Thread(task);
		calling.start();
		calling.join(5000);
		// Cancelling after the join only stops a task still retrying. The asserts require that the
		// task had already completed with the server's fault.
		task.cancelExecution();
		assertTrue("the call ends", task.isCompleted());
		assertEquals("No such live platform: MV3", task.getErrorMessage());
	}

	@Test
	public void anUpdateThreadCancelledBeforeItRunsStops() throws Exception {
		UpdateManager manager = new UpdateManager();
		// A session on port 1. The thread is cancelled before it starts, so the test does not
		// expect it to reach the network.
		manager.setServerSession(new ServerSession(new URL("http://localhost:1/"), "file:/"));
		Thread cancelling = new Thread(manager::cancelExecution);
		cancelling.start();
		// cancelExecution must be blocked waiting before the thread starts, so this covers a
		// cancel that arrives first.
		ClientFixture.waitFor("the canceller waits", () -> cancelling.getState() == Thread.State.WAITING);
		manager.start();
		cancelling.join(5000);
		assertFalse("cancelExecution returns", cancelling.isAlive());
		// After the cancel returns, the started thread must also stop within 5 seconds.
		manager.join(5000);
		assertFalse("the thread stops", manager.isAlive());
	}
}
