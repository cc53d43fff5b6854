/*
 * Adds a storage-shelf icon to a unit-based component and reports 4 as its default size.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MainWindow;

import javax.swing.JLabel;

import org.w3c.dom.Element;

public class VComponentStorageShelf extends VComponentUnitBased
{
	public void Init( MainWindow i_Window, Element i_DataComponent )
	{
		super.Init( i_Window, i_DataComponent );
		JLabel Shelf = new JLabel( ImageManager.GetIcon("storage.gif") );
		add( Shelf );
		Shelf.setSize( Shelf.getPreferredSize() );
		// Puts the icon against the right edge, 1 pixel in from the right and top, using the width
		// the component has after super.Init.
		Shelf.setLocation( getWidth() - 1 - Shelf.getWidth(), 1 );
	}


	public int getDefaultSize()
	{
		return 4;
	}
}
