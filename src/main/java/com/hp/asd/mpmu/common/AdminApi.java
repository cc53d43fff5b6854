/*
 * Declares administrative operations: logon by user id and password or by session id, logoff, a
 * logon check, and reading and replacing marvel configurations and templates as DOM elements.
 */
package com.hp.asd.mpmu.common;

import org.w3c.dom.Element;

public interface AdminApi
	{
	String TARGET_OBJECT_URI = "http://amsd.com/mpmu/server/admin";
	
	boolean Logon(String userId, String password);

	boolean Logon(String sessionId);	

	void Logoff();

	boolean IsLoggedOn();

	Element GetMarvelConfigurations();

	Element GetMarvelTemplates();

	void SetMarvelConfigurations(Element marvels);

	void SetMarvelTemplates(Element marvelTemplates);
	}
