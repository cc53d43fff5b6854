/*
 * Forwards every AvailableServerApi call to a ServerApiFacade, and adds AsynchronousSubscribe and
 * cancelExecution, which the interface lacks. Marvel ids and descriptions are cached: whichever of
 * GetMarvelIds, GetMarvelDescription or GetMarvelsAsHashMap runs first fetches the marvel list
 * through prepareMarvelList, and every later call reuses that map. Changes on the server after
 * that first fetch are not seen through these three methods. GetMarvelList is not cached and asks
 * the server on each call.
 */
package com.hp.asd.mpmu.client.update;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.execution.ServerApiFacade;
import com.hp.asd.mpmu.common.ServerApi;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AvailableServerApiFacade implements AvailableServerApi
{
    /**
     * Set only by the constructor's cast, which throws ClassCastException for any ServerApi that
     * is not a ServerApiFacade.
     */
    private ServerApiFacade serverApi;
    /**
     * Maps each Marvel element's id attribute to its description attribute; stays null until
     * prepareMarvelList first runs.
     */
    private HashMap marvels;

    public AvailableServerApiFacade (ServerApi theServerApi)
    {
        serverApi = (ServerApiFacade)theServerApi;
    }

    private void prepareMarvelList()
    {
        // The list is fetched only once: even an empty list leaves a non-null empty map, so it is
        // not fetched again.
        if (marvels == null)
        {
            marvels = new HashMap();
            Element marvelList = serverApi.GetMarvelList();
            // getElementsByTagName searches all descendants, so Marvel elements at any depth are
            // included.
            NodeList nl = marvelList.getElementsByTagName ("Marvel");
            MPMU_Client.Info ("Processing marvels");
            for (int i = 0; i < nl.getLength(); i ++)
            {
                Element marvelElement = (Element)nl.item (i);
                MPMU_Client.Info (marvelElement.getAttribute ("id") + " - " +
                    marvelElement.getAttribute ("description"));
                // If two Marvel elements share an id, the later one's description replaces the
                // earlier one.
                marvels.put (
                    marvelElement.getAttribute ("id"),
                    marvelElement.getAttribute ("description"));
            }
        }
    }

    /**
     * Bypasses the cache, so it may differ from what GetMarvelIds reports.
     */
    public Element GetMarvelList() {return serverApi.GetMarvelList();}

    public Vector GetMarvelIds()
    {
        prepareMarvelList();
        // get all marvel ids as a vector
        return new Vector (marvels.keySet());
    }

    public String GetMarvelDescription (String marvelId)
    {
        prepareMarvelList();
        // Returns null for an id not present in the fetched list.
        return (String)marvels.get (marvelId);
    }

    public HashMap GetMarvelsAsHashMap()
    {
        prepareMarvelList();
        // Returns the cached map itself, so changes made by the caller show up in later
        // GetMarvelIds and GetMarvelDescription results.
        return marvels;
    }

    public void Subscribe (String marvelId, String category)
    {
        serverApi.Subscribe (marvelId, category);
    }

    public void AsynchronousSubscribe (String marvelId, String category)
    {
        serverApi.AsynchronousSubscribe (marvelId, category);
    }

    public void Unsubscribe (String marvelId, String category)
    {
        serverApi.Unsubscribe (marvelId, category);
    }

    public boolean IsSubscribed (String marvelId, String category)
    {
        return serverApi.IsSubscribed (marvelId, category);
    }

    public void Update (String marvelId, String category)
    {
        serverApi.Update (marvelId, category);
    }

    public void BeginIssuingCommands (String marvelId)
    {
        serverApi.BeginIssuingCommands (marvelId);
    }

    public void EndIssuingCommands (String marvelId)
    {
        serverApi.EndIssuingCommands (marvelId);
    }

    public boolean IsIssuingCommands (String marvelId)
    {
        return serverApi.IsIssuingCommands (marvelId);
    }

    public Element GetUiSchema (String marvelId)
    {
        return serverApi.GetUiSchema (marvelId);
    }

    public void DisconnectFromMarvel(String marvelId)
            {
        serverApi.DisconnectFromMarvel (marvelId);
    }


    public Element GetConfigurationUiSchema ()
    {
        return serverApi.GetConfigurationUiSchema();
    }

    public Element GetConfigurationList (boolean machineSpecific)
    {
        return serverApi.GetConfigurationList (machineSpecific);
    }

    public Element LoadConfiguration (boolean machineSpecific, String configurationName)
    {
        return serverApi.LoadConfiguration (machineSpecific, configurationName);
    }

    public void SaveConfiguration (boolean machineSpecific, Element configurationContentNode)
    {
        serverApi.SaveConfiguration (machineSpecific, configurationContentNode);
    }

    public void DeleteConfiguration (boolean machineSpecific, String configurationName)
    {
        serverApi.DeleteConfiguration (machineSpecific, configurationName);
    }

    public void cancelExecution()
    {
        serverApi.cancelExecution();
    }
}
