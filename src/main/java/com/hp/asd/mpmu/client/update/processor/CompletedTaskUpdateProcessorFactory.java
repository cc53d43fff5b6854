package com.hp.asd.mpmu.client.update.processor;

import com.hp.asd.mpmu.update.processor.UpdateProcessor;
import com.hp.asd.mpmu.update.processor.UpdateProcessorFactory;

import org.w3c.dom.Element;

public class CompletedTaskUpdateProcessorFactory implements UpdateProcessorFactory {

	private CompletedTaskProcessor processor = new CompletedTaskProcessor();
	
	
	/**
	 * Returns a processor for a CompletedTask update, or null for any other update.
	 *
	 * @param element the update element
	 */

	@Override
	public UpdateProcessor getAppropriateProcessor(Element element) {
		
		CompletedTaskProcessor appropriateUpdateProcessor= null;
		
		if(element.getNodeName().equals("CompletedTask"))
			appropriateUpdateProcessor = new CompletedTaskProcessor(element);
		
		return appropriateUpdateProcessor;
		
	}

}
