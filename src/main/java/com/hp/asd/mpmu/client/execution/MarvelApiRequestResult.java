/*
 * Holds a success flag and a result object; getError returns that object cast to Exception when
 * the flag is false, and null otherwise.
 */
package com.hp.asd.mpmu.client.execution;

import org.w3c.dom.Node;

public class MarvelApiRequestResult {
    boolean successful;
    Object resultObject;

    public MarvelApiRequestResult(Node node) {
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Object getResultObject() {
        return resultObject;
    }

    public Exception getError() {
        if (!successful) {
            return (Exception) resultObject;
        } else {
            return null;
        }
    }

}
