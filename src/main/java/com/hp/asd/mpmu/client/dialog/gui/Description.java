/*
 * Holds an id, a second saved id and a display name. toString returns the name, which is the text
 * a JComboBox or JList shows for an item.
 */
package com.hp.asd.mpmu.client.dialog.gui;

class Description {
	private String m_Id;
	private String m_IdSaved;
	private String m_Name;

	public Description(String id, String idSaved, String name) {
		this.m_Id = id;
		this.m_IdSaved = idSaved;
		this.m_Name = name;
	}
	
	public String toString() {
		return this.m_Name;
	}

	public String getId() {
		return this.m_Id;
	}
	
	public String getIdSaved() {
		return this.m_IdSaved;
	}
	
}
