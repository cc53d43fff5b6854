/*
 * Keeps one shared map from request id to request, so a reply can be matched to its waiting
 * request by id. Every method locks the collector, so all threads see one consistent map.
 */
package com.hp.asd.mpmu.client.execution;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton that stores requests made by the client until they are removed.
 */
public final class MarvelApiRequestCollector {

    private static MarvelApiRequestCollector collector = new MarvelApiRequestCollector();
    private HashMap requestContainer;

    private MarvelApiRequestCollector() {
        requestContainer = new HashMap();
    }

    public synchronized void addRequest(MarvelApiRequest marvelApiRequest) {

        // A second request with the same id replaces the first.
        requestContainer.put(marvelApiRequest.getRequestId(), marvelApiRequest);
    }

    public synchronized MarvelApiRequest getRequest(String requestId) {
        // Returns null for an id that is not stored.
        return (MarvelApiRequest) requestContainer.get(requestId);
    }

    public synchronized void removeRequest(String requestId) {
        requestContainer.remove(requestId);
    }

    public synchronized void failAllRequests(String errorMessage) {
        // Requests are failed but stay in the map until removeRequest is called.
        for (Iterator i = requestContainer.values().iterator(); i.hasNext();) {
            MarvelApiRequest apiRequest = (MarvelApiRequest) i.next();
            apiRequest.fail(errorMessage);
        }
    }

    public static MarvelApiRequestCollector getRequestCollector() {
        return collector;
    }
}
