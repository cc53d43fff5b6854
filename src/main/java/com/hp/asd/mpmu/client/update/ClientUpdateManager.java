/*
 * An UpdateManager for the client that registers document and completed-task update processors for
 * the given document and session. After each update packet, its hook fires the packet-processed
 * event on that document, which lets every AccumulatedMutationDetector watching it flush its
 * pending changes as one callback.
 */
package com.hp.asd.mpmu.client.update;

import com.hp.asd.mpmu.client.update.processor.CompletedTaskUpdateProcessorFactory;
import com.hp.asd.mpmu.update.processor.DocumentUpdateProcessorFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClientUpdateManager extends UpdateManager
{
    Document m_UpdateRecipientDocument;

    protected void onUpdatePacketProcessed (Element updatePacketNode)
    {
        // This is what ends an accumulation window; without it, detectors would set their flags
        // but never notify their listeners.
        AccumulatedMutationDetector.fireUpdatePacketProcessedEvent (m_UpdateRecipientDocument);
    }

    public ClientUpdateManager (Document updateRecipientDocument, ServerSession serverSession)
    {
        m_UpdateRecipientDocument = updateRecipientDocument;

        addUpdateProcessorFactory (new DocumentUpdateProcessorFactory (updateRecipientDocument));
        addUpdateProcessorFactory (new CompletedTaskUpdateProcessorFactory());

        setServerSession (serverSession);
    }
}
