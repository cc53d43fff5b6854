package com.hp.asd.mpmu.event;

import com.hp.asd.mpmu.server.smlanlib.xml.XMLDocument;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents an object that an event refers to by its ID, and that is saved to the log
 * beside the events referring to it.
 * @see EventLogger
 */
public interface XmlDataItem
	{
	/**
	 * Obtains ID of the item.
	 * @return ID of the item.
	 */
	String getId();

	/**
	 * Obtains the item this item is a part of.
	 * @return Parent item, or null if there is none.
	 */
	XmlDataItem getParent();

	/**
	 * Saves the item to stream.
	 * @param outputStream Output stream to save the item to.
	 * @param xml XML document helper to create and save the item's XML with.
	 * @throws IOException If some error occurs while saving the item.
	 */
	void saveToStream(OutputStream outputStream, XMLDocument xml) throws IOException;
	}
