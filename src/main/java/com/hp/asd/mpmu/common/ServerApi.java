/*
 * Declares server operations that exchange strings, booleans and DOM elements. They cover logon by
 * credentials or session id, logoff, and listing marvels. They also cover saving and deleting
 * offline marvels, subscribing and updating per marvel and category, polling, fetching and
 * acknowledging update packets by id, client settings, and UI schemas. The last groups are
 * command-issuing scopes and named configurations, chosen as offline or not by a flag.
 */
package com.hp.asd.mpmu.common;

import org.w3c.dom.Element;

public interface ServerApi
	{
	boolean Logon(String userId, String password);

	boolean Logon(String sessionId);	

	void Logoff();

	boolean IsLoggedOn();

	Element GetMarvelList();
	
	void SaveAsOfflineMarvel(String offlineMarvelId, String newOfflineMarvelName);
	
	String SaveAsNewOfflineMarvel(String host, String newOfflineMarvelName);
	
	void DeleteOfflineMarvel(String offlineMarvelId);
	
	boolean Subscribe(String marvelId, String category);
	
	boolean Unsubscribe(String marvelId, String category);
	
	void DisconnectFromMarvel(String marvelId);
	
	boolean IsSubscribed(String marvelId, String category);
	
	boolean Update(String marvelId, String category);
	
	boolean IsUpdatePacketAvailable();
	
	Element GetUpdatePacket();

	void AcknowledgeUpdatePacket(String updatePacketId);
	
	String GetIdOfLastQueuedUpdatePacket();
	
	Element GetClientSettings();

	void SaveClientSettings(Element clientSettings);
	
	Element GetUiSchema(String marvelRef);

	/**
	 * BeginIssuingCommands and EndIssuingCommands take the same marvelRef, and IsIssuingCommands
	 * reports on that ref.
	 */
	void BeginIssuingCommands(String marvelRef);

	void EndIssuingCommands(String marvelRef);

	boolean IsIssuingCommands(String marvelRef);

	Element GetConfigurationUiSchema();

	Element GetConfigurationList(boolean offline);

	Element LoadConfiguration(boolean offline, String configName);

	void SaveConfiguration(boolean offline, Element config);

	void DeleteConfiguration(boolean offline, String configName);
	}
