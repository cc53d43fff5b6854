/*
 * Handles a CompletedTask update element. It finds the pending request whose ID matches the
 * element's requestID attribute, hands that request each child element named Result, and then
 * releases it. The processor holds one update at a time, given either to the constructor or to
 * addCompletedTask. process clears the update once a matching request is found.
 */
package com.hp.asd.mpmu.client.update.processor;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.execution.MarvelApiRequest;
import com.hp.asd.mpmu.client.execution.MarvelApiRequestCollector;
import com.hp.asd.mpmu.update.processor.UpdateProcessor;
import com.hp.asd.mpmu.util.error.Precondition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompletedTaskProcessor implements UpdateProcessor {
	
	/**
	 * The pending update. process reads it without a null check, so an instance built with the
	 * no-argument constructor needs addCompletedTask before process.
	 */
	private Element update;
	
	public CompletedTaskProcessor() {
		
	}
	
	public CompletedTaskProcessor(Element update){
		this.update = update;
	}
	
	/**
	 * <br><b>function: add completed task update</b>
	 * Stores the update so that it can be processed later
	 * @param completedTask the completed task update
	 */
	public void addCompletedTask(Element completedTask){
		Precondition.check(update == null, "Previous task must be completed");
		
		this.update = completedTask;
	}

	public void process() {

		String requestID = update.getAttribute("requestID");
		
		MarvelApiRequest outstandingRequest = MarvelApiRequestCollector.getRequestCollector().getRequest(requestID);
		MPMU_Client.Info("Processing new completed task update with ID: " + requestID);
		// When no request matches the ID, nothing is released and the stored update is kept.
		if(outstandingRequest != null){
		
			// Set result if there is any
			if (update.hasChildNodes()) {
				NodeList children = update.getChildNodes();
				
				for (int i = 0; i < children.getLength(); i++) {
					
					Node child = children.item(i);
					
					if(child.getNodeType() == Node.ELEMENT_NODE){
						if(child.getNodeName().equals("Result")){
							outstandingRequest.setResult((Element)child);
						}
					}
					
				}
			}
			update = null;
			MPMU_Client.Info("Notifying outstanding request completion with ID: " + requestID);
			// Release waiting thread
			outstandingRequest.release();
		}
	}

}
