/*
 * Runs a background loop that polls the ServerSession for update packets, acknowledges each one,
 * hands every element child to each registered UpdateProcessorFactory and then calls the
 * onUpdatePacketProcessed hook. The static safe* helpers let other threads change the DOM under
 * the same static LOCK that packet processing holds, and by default they then fire the
 * accumulated-mutation event on the global session's document. cancelExecution and the end of run
 * meet on a static monitor, so a caller can block until the loop has exited. setServerSession must
 * be called before run or cancelExecution, since both use the session without a null check.
 */
package com.hp.asd.mpmu.client.update;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.update.processor.UpdateProcessor;
import com.hp.asd.mpmu.update.processor.UpdateProcessorFactory;
import com.hp.asd.mpmu.util.error.Assertion;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateManager extends Thread {

    /**
     * Raw Vector of UpdateProcessorFactory; processUpdate offers every element child to each of
     * them in insertion order.
     */
    private Vector factories = new Vector ();
    private ServerSession m_serverSession;
    /**
     * Volatile, so the loop in run sees the false written by cancelExecution from another thread.
     */
    private volatile boolean m_RunningAllowed = true;

    /**
     * Static, so packet processing and the safe* helpers are serialised across all UpdateManager
     * instances.
     */
    private static final Object LOCK = new Object ();
    /**
     * Static monitor shared by all instances: cancelExecution waits on it, and run notifies it
     * after its loop ends.
     */
    private static final Object ms_stoppingMeetingPoint = new Object ();


    protected void finalize() throws Throwable {
        MPMU_Client.Info("UpdateManager finalize");
        super.finalize();
    }

    /**
     * Hook called after each processed packet; an exception thrown here is logged and does not
     * stop the loop.
     */
    protected void onUpdatePacketProcessed (Element updateElement) {
        // do nothing
    }


    protected void addUpdateProcessorFactory (UpdateProcessorFactory factory) {
        factories.add (factory);
    }

    public void setServerSession (ServerSession serverSession) {
        m_serverSession = serverSession;
    }

    /** Tries to stop execution. If this is not current thread waits for thread to die. */
    public void cancelExecution () {
        MPMU_Client.Info("UpdateManager::cancelExecution () - failing all retriable requests (if any)");
        // Runs on every call, including repeated ones, before the running flag is checked.
        m_serverSession.failAllRetriableRequests();

        synchronized (ms_stoppingMeetingPoint) { // -- no double execution of this function
            // Only the first call flips the flag and waits; later calls find it already false and
            // return at once.
            if (m_RunningAllowed == true) {
                m_RunningAllowed = false;

                // A wait on the manager thread itself would never be notified, so the wait is
                // skipped there and the loop ends on its next check. The flag is set while the
                // monitor is held, and wait releases it, so run cannot send its notify before the
                // wait has started.
                if (this != Thread.currentThread())
                    try {
                        ms_stoppingMeetingPoint.wait();
                    } catch (InterruptedException ex) {
                        Assertion.check (false, "cancelling execution wait interrupted");
                    }
            }
        }
    }

    public void run() {
        MPMU_Client.Info("Update Manager started ...");

        int intProcessCount = 0;

        while (m_RunningAllowed) {
            try {
                // In a debug session the server is only polled after an update was requested;
                // otherwise each pass sleeps one second.
                if (MPMU_Client.isDebugSession() == true && MPMU_Client.isUpdateRequested() == false)
                    sleep(1000);
                else {
                    processUpdate ();
                    MPMU_Client.setUpdateProcessed ();
                }

                intProcessCount++;
                if (intProcessCount > 9) {
                    intProcessCount = 0;
                }
            } catch (Exception e) {
                // Exceptions are logged and the loop continues; only m_RunningAllowed ends it.
                MPMU_Client.Exception(e);
            }
        }

        // Wakes one caller blocked in cancelExecution.
        synchronized (ms_stoppingMeetingPoint) {
            ms_stoppingMeetingPoint.notify ();
        }
        MPMU_Client.Info("Update Manager stopped ...");
    }

    private void smartFreeMemory () {
        Runtime rt = Runtime.getRuntime ();
        long memoryDifference;

        // Triggers only when free heap is below one twenty-fifth of the current total: with
        // 100,000,000 total and 3,000,000 free, 3,000,000 * 25 = 75,000,000 < 100,000,000, so
        // collection runs.
        if (rt.freeMemory() * 25 < rt.totalMemory()) {
            // Used memory before collection, in units of 1000 bytes; the log line then adds used
            // memory after collection.
            memoryDifference = (rt.totalMemory() - rt.freeMemory ()) / 1000;
            System.gc ();
            System.runFinalization ();
            System.gc ();
            MPMU_Client.Info ("Memory freed: " + memoryDifference + "Kb, " + (rt.totalMemory()- rt.freeMemory ()) / 1000 + "Kb");
        }
    }

    private void processUpdate() {
        Element updatePacket = null;
        long fetchTime = 0;
        long processTime = 0;
        long hookTime = 0;
        String strAckID = "-";

        try {
            // With no packet waiting, the thread sleeps one second, may free memory, then returns
            // to run's loop.
            if (! m_serverSession.isUpdatePacketAvailable()) {
                try {
                    sleep(1000);
                                        smartFreeMemory();
                } catch (java.lang.InterruptedException e2) {
                    //ignore
                }
                return;
            }

            // fetchTime ends up as the duration of getUpdatePacket in milliseconds.
            fetchTime = System.currentTimeMillis();
            updatePacket = m_serverSession.getUpdatePacket();
            fetchTime = System.currentTimeMillis() - fetchTime;
        } catch (Exception e) {
            MPMU_Client.Exception(e);
        }

        if (updatePacket != null) {
                        smartFreeMemory();

                        long currTime = System.currentTimeMillis ();

            // The packet is acknowledged before its content is processed, and a failed
            // acknowledgement is logged without skipping the processing.
            strAckID = updatePacket.getAttribute("packetID");
            try {
                m_serverSession.acknowledgeUpdatePacket(strAckID);
            } catch (Exception e1) {
                MPMU_Client.Exception(e1);
            }

            // Held for the whole packet, so safe* calls from other threads cannot change the DOM
            // partway through it.
            synchronized (LOCK) {
                // Actual update processing:

                NodeList nodes = updatePacket.getChildNodes ();
                int loop = 0;

                while (loop < nodes.getLength ()) {
                    Node currChild = nodes.item (loop);
                    // Text and other non-element children are skipped.
                    if (currChild.getNodeType() == Node.ELEMENT_NODE) {
                        Iterator iter = factories.iterator();
                        while (iter.hasNext()) {
                            try {
                                UpdateProcessorFactory fact = (UpdateProcessorFactory)iter.next();
                                // Every factory that returns a processor runs it, so one element
                                // can be handled by several processors; a failure in one factory
                                // is logged and the remaining factories still run.
                                UpdateProcessor proc = fact.getAppropriateProcessor((Element)currChild);
                                if (proc != null)
                                    proc.process ();
                            } catch (Exception e) {
                                MPMU_Client.Exception(e);
                            }
                        }
                    }
                    loop++;
                } 

                
            }

            // processTime counts from before the acknowledgement, so it includes that server call
            // as well as the processing.
            processTime = System.currentTimeMillis() - currTime;

            currTime = System.currentTimeMillis();
            try {
                onUpdatePacketProcessed (updatePacket);
            } catch (Exception e) {
                MPMU_Client.Exception (e);
            }
            hookTime = System.currentTimeMillis() - currTime;


            // Logs the packet id followed by the fetch, processing and hook durations in
            // milliseconds.
            MPMU_Client.Timing("Update " + strAckID + " done in: " +
                               fetchTime + ", " + processTime + ", " + hookTime);
        }
    }

    public static void safeRemoveChild (org.w3c.dom.Node item) {
        safeRemoveChild (item, true);
    }
    public static void safeRemoveChild (org.w3c.dom.Node item, boolean fireUpdate) {

        // Null or detached nodes are ignored, and no update is fired for them.
        if ((item == null) || (item.getParentNode() == null))
            return;

        synchronized (LOCK) {
            item.getParentNode().removeChild (item);
        }

        // The event fires only after LOCK has been released.
        if (fireUpdate == true)
            fireUpdate ();
    }

    public static void safeReplaceChild (org.w3c.dom.Node node, org.w3c.dom.Node newChild) {
        safeReplaceChild (node, newChild, true);
    }
    public static void safeReplaceChild (org.w3c.dom.Node node, org.w3c.dom.Node newChild, boolean fireUpdate) {

        // Nothing happens if either node is null or newChild has no parent.
        if ((node == null) ||  (newChild == null) || (newChild.getParentNode() == null))
            return;

        synchronized (LOCK) {
            // DOM replaceChild takes the new node first, so node takes newChild's place in
            // newChild's parent.
            newChild.getParentNode().replaceChild (node, newChild);
        }

        if (fireUpdate == true)
            fireUpdate ();
    }

    public static void safeAppendChild (org.w3c.dom.Node node, org.w3c.dom.Node newChild) {
        safeAppendChild (node, newChild, true);
    }
    public static void safeAppendChild (org.w3c.dom.Node node, org.w3c.dom.Node newChild, boolean fireUpdate) {

        if ((node == null) ||  (newChild == null))
            return;

        synchronized (LOCK) {
            node.appendChild (newChild);
        }

        if (fireUpdate == true)
            fireUpdate ();
    }

    public static void safeSetAttribute (org.w3c.dom.Element element, String attribute, String value) {
        safeSetAttribute (element, attribute, value, true);
    }
    public static void safeSetAttribute (org.w3c.dom.Element element, String attribute, String value, boolean fireUpdate) {
        // A null element is ignored without firing an update.
        if (element == null)
            return;

        synchronized (LOCK) {
            element.setAttribute (attribute, value);
        }

        if (fireUpdate == true)
            fireUpdate ();
    }

    public static void safeRemoveAttribute (org.w3c.dom.Element element, String attribute) {
        safeRemoveAttribute (element, attribute, true);
    }

    public static void safeRemoveAttribute (org.w3c.dom.Element element, String attribute, boolean fireUpdate) {

        if (element == null)
            return;

        synchronized (LOCK) {
            element.removeAttribute (attribute);
        }

        if (fireUpdate == true)
            fireUpdate ();
    }

    /**
     * Uses the document of the global session from MPMU_Client, not the manager's m_serverSession.
     */
    public static void fireUpdate () {
        AccumulatedMutationDetector.fireUpdatePacketProcessedEvent (MPMU_Client.getServerSession().getDocument());
    }
}
