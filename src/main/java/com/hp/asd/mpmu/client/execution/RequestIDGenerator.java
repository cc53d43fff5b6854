/*
 * Issues request ids as decimal strings from one shared instance, remembering every id issued in a
 * vector.
 */
package com.hp.asd.mpmu.client.execution;

import java.util.Collections;
import java.util.Vector;

/**
 * Generates unique Request IDs for each request made by the client.
 */

public final class RequestIDGenerator {

    private static RequestIDGenerator generator = new RequestIDGenerator();
    Vector ids;

    private RequestIDGenerator() {
        ids = new Vector();
    }

    public static RequestIDGenerator getGenerator() {
        return generator;
    }

    private synchronized int generateRequestID() {
        int value = 0;
        int newId = 0;
        if (ids.isEmpty()) {
            ids.add(new Integer(1));
        }
        // If the smallest recorded id is above 1, the next id is one below it; otherwise one above
        // the largest. Starting empty: 1 is seeded, min is 1, so 2 is returned, then 3.
        value = ( (Integer) Collections.min(ids)).intValue();
        if (value > 1) {
            newId = value - 1;
            ids.add(new Integer(newId));
        } else {
            newId = ( (Integer) Collections.max(ids)).intValue();
            newId = newId + 1;
            ids.add(new Integer(newId));
        }
        return newId;
    }

    public String generateStringRequestId() {
        return String.valueOf(generateRequestID());

    }

}
