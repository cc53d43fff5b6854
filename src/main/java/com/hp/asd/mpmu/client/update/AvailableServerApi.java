package com.hp.asd.mpmu.client.update;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Client-side view of the server API, limited to what the update code needs: Marvel listing,
 * subscriptions, command sessions, UI schemas and stored configurations.
 */
public interface AvailableServerApi
{
    // Only handy proxy methods from ServerApi
    Element GetMarvelList();

    /********************************** Subscribe for the Marvel **********************************/
    void Subscribe(String marvelId, String category);
    boolean IsSubscribed(String marvelId, String category);
    void Unsubscribe(String marvelId, String category);
    void Update(String marvelId, String category);

    /******************************** Issue commands to the Marvel ********************************/
    void BeginIssuingCommands(String marvelId);
    void EndIssuingCommands(String marvelId);
    boolean IsIssuingCommands(String marvelId);

    /************************* Additional information about available Marvels *********************/
    Vector GetMarvelIds();
    String GetMarvelDescription(String marvelId);
    HashMap GetMarvelsAsHashMap();

    /************************* UIDL for creating UI for the Marvel construct **********************/
    Element GetUiSchema(String marvelId);

    /************************** UIDL for creating GUI for configuring MPMU ************************/
    Element GetConfigurationUiSchema();

    /*********************** Work with configurations stored on the server side *******************/
    Element GetConfigurationList(boolean machineSpecific);
    /**
     * machineSpecific picks which set of stored configurations is addressed, for every
     * configuration method.
     */
    Element LoadConfiguration(boolean machineSpecific, String configurationName);
    void SaveConfiguration(boolean machineSpecific, Element configurationContentNode);
    void DeleteConfiguration(boolean machineSpecific, String configurationName);

    // Closes the connections associated with the specified Marvel
    void DisconnectFromMarvel(String marvelId);

}
