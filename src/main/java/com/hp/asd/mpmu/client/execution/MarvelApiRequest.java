/*
 * Holds one request's completion state and outcome: a caller blocks in waitForCompletion until
 * another thread calls release, either after setResult has stored the reply element or through
 * fail with a message. Success and the error text are both read from that element's error and desc
 * attributes unless fail supplied a message.
 */
package com.hp.asd.mpmu.client.execution;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.util.error.Assertion;

import org.w3c.dom.Element;

public class MarvelApiRequest {
    /**
     * Assigned once in the constructor from the shared generator, so each new request gets the
     * next id it issues.
     */
    private String m_RequestId;
    /**
     * Private lock shared by waitForCompletion and release, so waiting and signalling use the same
     * monitor.
     */
    private Object m_CompletionMeetingPoint;
    private boolean m_IsCompleted;
    private String m_ErrorMessage;
    private Element m_ResultElement;

    public MarvelApiRequest() {
        m_CompletionMeetingPoint = new Object();
        m_RequestId = RequestIDGenerator.getGenerator().generateStringRequestId();
    }

    public String getRequestId() {
        return m_RequestId;
    }

    public void waitForCompletion() {
        synchronized (m_CompletionMeetingPoint) {
            // Looping on the flag under the lock means a release before the wait is not missed,
            // and spurious wakeups go back to waiting.
            while (!m_IsCompleted) {
                try {
                    m_CompletionMeetingPoint.wait();
                } catch (InterruptedException exception) {
                    // If the assertion call returns, the loop keeps waiting.
                    Assertion.check(false, "Wait interrupted");
                }
            }
        }
    }

    public boolean isCompletedSuccessfully() {
        // Success needs no stored message and an error attribute of "0" or "10".
        return null == m_ErrorMessage && (
                "0".equals(m_ResultElement.getAttribute("error")) || "10".equals(m_ResultElement.getAttribute
                        ("error"))
        );
    }

    public String getErrorMessage() {
        // Built once from the result element and cached, so after this call
        // isCompletedSuccessfully returns false; error "2" gives "SMLAN: " plus desc.
        if (null == m_ErrorMessage) {
            if ("2".equals(m_ResultElement.getAttribute("error"))) {
                m_ErrorMessage = "SMLAN: ";
            } else {
                m_ErrorMessage = "";
            }
            m_ErrorMessage = m_ErrorMessage + m_ResultElement.getAttribute("desc");

        }
        return m_ErrorMessage;
    }

    public void setResult(Element callResultElement) {
        m_ResultElement = callResultElement;
    }

    public void release() {
        synchronized (m_CompletionMeetingPoint) {
            // The flag is set inside the lock before notifyAll, so a woken waiter sees it true.
            m_IsCompleted = true;
            m_CompletionMeetingPoint.notifyAll();
        }
    }

    public void fail(String errorMessage) {
        MPMU_Client.Error("Failing request with requestId = " + m_RequestId);
        // Stored before release so the waiter sees the message once it wakes.
        m_ErrorMessage = errorMessage;
        release();
    }
}
