/*
 * Builds a Swing panel for one rack from an XML element: each child element becomes a unit-based
 * component placed vertically by its position and size, 8 pixels per rack unit. Components that do
 * not fit turn the rack border red, and overlapping components both get an error border. Init must
 * run before the validate methods, which only re-check the children Init added. TurnOn, TurnOff
 * and NodeFocus pass calls down to every unit child and skip the rack-number label.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VComponentRack extends VComponentUnitBased
{
	/**
	 * Border thickness in pixels, also used as the offset of the first unit inside the border.
	 */
	protected static final int BorderSize = 3;
	protected static final int RackSizeReal = 42;
	protected static final int RackSizeExtra = 2;
	/**
	 * Gives 44 units of drawing height, while isCorrectPos accepts only the 42 real units.
	 */
	protected static final int RackSize = RackSizeReal + RackSizeExtra;

	public static final LineBorder defaultBorder = new LineBorder( MPMU_Client.ColorDarkGray, BorderSize );
	public static final LineBorder errorBorder = new LineBorder( MPMU_Client.ColorRed, BorderSize );

	public int m_Row;
	/**
	 * Keeps the rack border from being set again after the first misfit.
	 */
	private boolean m_IncorrectPlacementDetected; // Set once a component that does not fit in the rack is found.

	
	/**
	 * Each step is wrapped in one try block, so a bad "row" value or any child failure reported
	 * through MPMU_Client.Exception stops the rest of the build, including the LEDs and the label.
	 */
	public void Init( MainWindow i_Window, Element i_DataComponent )
	{
		super.Init( i_Window, i_DataComponent );
		
		setBorder( defaultBorder );
		m_IncorrectPlacementDetected = false;
		setBackground( MPMU_Client.ColorBG );

		Element AttentionIndicators = null;
		
		try
		{
			// Clears any children from an earlier Init so the rack can be rebuilt from new data.
			removeAll();
			m_Row = 0;
			
			String RowString = m_DataComponent.getAttribute( "row" );
			if( RowString.length() != 0 )
			{
				m_Row = Integer.parseInt( RowString );
			}

			Vector RackComponents = new Vector( 32 );
			VComponentUnitBased[] RackComponentsArray = new VComponentUnitBased[0];
			NodeList RackElementChildren = m_DataComponent.getChildNodes();
			for( int RackElementChildrenNumber = 0; RackElementChildrenNumber < RackElementChildren.getLength(); RackElementChildrenNumber ++ )
			{
				if( RackElementChildren.item( RackElementChildrenNumber ).getNodeType() != Node.ELEMENT_NODE )
				{
					continue;
				}
				Element RackElementChild = (Element)RackElementChildren.item( RackElementChildrenNumber );
				
				String ElementType = RackElementChild.getNodeName();

				// A null result means the element type has no dedicated component, so
				// AttentionIndicators is kept for the LEDs and anything else gets a generic unit.
				VComponentUnitBased NewComponent = createComponent( RackElementChild );
				if( null == NewComponent )
				{
					if( ElementType.equals( "AttentionIndicators" ) == true )
					{
						AttentionIndicators = RackElementChild;
						continue;
					}
					else
					{
						NewComponent = new VComponentUnitBased();
					}
				}
				if( NewComponent != null )
				{
					// A misfit child is never initialised or added; only the rack border shows the
					// problem.
					if( NewComponent.CheckToFitInRack( RackElementChild ) == false )
					{
						if( m_IncorrectPlacementDetected == false )
						{
							setBorder( errorBorder );
							m_IncorrectPlacementDetected = true;
						}
					}
					else
					{
						NewComponent.Init( m_Window, RackElementChild );
						NewComponent.setSize( NewComponent.getPreferredSize() );
						Point temp = new Point( 0, 0 );
						// Adding at index 0 puts later children first in getComponents order.
						add( NewComponent, 0 );

						// Each rack unit is 8 pixels high
						temp.translate( BorderSize, BorderSize + ( RackSize - NewComponent.m_Size - NewComponent.m_Position ) * 8 );
						NewComponent.setLocation( temp );
						
						if( isIncorrectNumbering( m_DataComponent, RackElementChild, false ) )
						{
							NewComponent.setBackground( MPMU_Client.ColorPink );
						}
						
						// Compares the new child against every child placed earlier, so each
						// overlapping pair is flagged once and both members are marked.
						VComponentUnitBased[] CheckArray = (VComponentUnitBased[])RackComponents.toArray( RackComponentsArray );
						for( int Temp = 0; Temp < CheckArray.length; Temp ++ )
						{
							if( CheckArray[Temp].getBounds().intersects( NewComponent.getBounds() ) )
							{
								NewComponent.setBorder( VComponentUnitBased.errorBorder );
								CheckArray[Temp].setBorder( VComponentUnitBased.errorBorder );
							}
						}
						RackComponents.add( NewComponent );
					}
				}
			}

			RackComponents.clear();

			createLEDs( AttentionIndicators, 3, 3 );
			
			// Rack number header
			JLabel RackNumber = new JLabel();
			RackNumber.setText( "#" + i_DataComponent.getAttribute( "number" ) );
			RackNumber.setFont(MPMU_Client.DefaultFontBold);
			RackNumber.setForeground(MPMU_Client.ColorBlack);
			add( RackNumber );
			RackNumber.setSize( RackNumber.getPreferredSize() );
			// Uses the overridden getWidth, which already adds both borders, to right-align the
			// label.
			RackNumber.setLocation( getWidth() - BorderSize - RackNumber.getWidth(), 2 );			
			
		}
		catch( Exception e )
		{
			MPMU_Client.Exception( e );
		}
	}
	
	/**
	 * Clears all unit borders first, then repeats the Init colour and overlap checks on the
	 * current bounds, so a moved child loses stale error marks.
	 */
	public void validateRack()
	{
		Vector RackComponents = new Vector( 32 );
		Component[] ComponentsArray = getComponents();
		for( int Temp = 0; Temp < ComponentsArray.length; Temp ++ )
		{
			Component NewComponent = ComponentsArray[Temp];
			if( NewComponent instanceof VComponentUnitBased )
			{
				((VComponentUnitBased)NewComponent).setBorder( VComponentUnitBased.defaultBorder );
				Element DataComponent = ((VComponentUnitBased)NewComponent).getData();
				if( isIncorrectNumbering( m_DataComponent, DataComponent, false ) )
				{
					NewComponent.setBackground( MPMU_Client.ColorPink );
				}
				else
				{
					NewComponent.setBackground( MPMU_Client.ColorLightGray );
				}
				VComponentUnitBased[] CheckArray = (VComponentUnitBased[])RackComponents.toArray( new VComponentUnitBased[0] );
				for( int Temp2 = 0; Temp2 < CheckArray.length; Temp2 ++ )
				{
					if( CheckArray[Temp2].getBounds().intersects( NewComponent.getBounds() ) )
					{
						((VComponentUnitBased)NewComponent).setBorder( VComponentUnitBased.errorBorder );
						CheckArray[Temp2].setBorder( VComponentUnitBased.errorBorder );
					}
				}
				RackComponents.add( NewComponent );
			}
		}
		RackComponents.clear();
	}
	
	/**
	 * Marks every unit child the selection overlaps and resets all others to the default border;
	 * the selection's own border is only ever set to error here, never cleared.
	 */
	public void validateRackSpecial( VComponentUnitBased SelectedComponent )
	{
		Rectangle SelectedBounds = SelectedComponent.getBounds();
		// Moves the selection bounds into this rack's coordinate space, which assumes they are
		// given relative to the rack's parent.
		SelectedBounds.translate( -getX(), -getY() );
		Component[] ComponentsArray = getComponents();
		
		for( int Temp = 0; Temp < ComponentsArray.length; Temp ++ )
		{
			Component NewComponent = ComponentsArray[Temp];
			if( NewComponent instanceof VComponentUnitBased )
			{
				if( SelectedBounds.intersects( NewComponent.getBounds() ) )
				{
					((VComponentUnitBased)NewComponent).setBorder( VComponentUnitBased.errorBorder );
					SelectedComponent.setBorder( VComponentUnitBased.errorBorder );
				}
				else
				{
					((VComponentUnitBased)NewComponent).setBorder( VComponentUnitBased.defaultBorder );
				}
			}
		}
	}


	
////////////// Position helpers for the editor //////////////////////////////////////////////////
	public static boolean isCorrectPos( int i_Position, int i_Size )
	{
		// Keeps a unit inside the 42 real units: size 4 allows positions 0 to 38.
		return ( i_Position >= 0 ) && ( i_Position <= VComponentRack.RackSizeReal - i_Size );
	}
	
	public static int getPosByY( int i_Y )
	{
		// Inverse of getYByPos; integer division snaps y to a whole unit, so y = 339 gives 44 -
		// 336 / 8 = 2.
		return VComponentRack.RackSize - ( ( i_Y - VComponentRack.BorderSize ) / 8 );
	}
	
	public static int getYByPos( int i_Position )
	{
		return VComponentRack.BorderSize + ( VComponentRack.RackSize - i_Position ) * 8;
	}

////////////// Below is part related to operation on the component as a whole ///////////////////////////////////////////////////////////////
	
	public void TurnOff()
	{
		Component[] ComponentsArray = getComponents();
		
		for( int Temp = 0; Temp < ComponentsArray.length; Temp ++ )
		{
			Component NewComponent = ComponentsArray[Temp];
			if( NewComponent instanceof VComponentUnitBased )
			{
				((VComponentUnitBased)NewComponent).TurnOff();
			}
		}
	}
	
	public void TurnOn()
	{
		Component[] ComponentsArray = getComponents();
		
		for( int Temp = 0; Temp < ComponentsArray.length; Temp ++ )
		{
			Component NewComponent = ComponentsArray[Temp];
			if( NewComponent instanceof VComponentUnitBased )
			{
				((VComponentUnitBased)NewComponent).TurnOn();
			}
		}
	}
	
	/**
	 * Returns true if this rack or any unit child matches. When the rack itself matches, all its
	 * units turn on; otherwise every child is asked and the loop does not stop at the first match.
	 */
	public boolean NodeFocus( Element i_DataComponent )
	{
		boolean Found = false;
		if( i_DataComponent == m_DataComponent )
		{
			Found = true;
			TurnOn();		
			if (isEditor())
			{
			 m_Window.getPhysicalView().getInfoPanel().setElement( m_DataComponent );
			}
		}
		if( !Found )
		{
			Component[] ComponentsArray = getComponents();
			
			for( int Temp = 0; Temp < ComponentsArray.length; Temp ++ )
			{
				Component NewComponent = ComponentsArray[Temp];
				if( NewComponent instanceof VComponentUnitBased )
				{
					if( ( (VComponentUnitBased)NewComponent ).NodeFocus( i_DataComponent ) )
					Found = true;
				}
			}
		}
		return Found;
	}

	public int getHeight()
	{
		// Adds both borders to the height Swing reports; getWidth below does the same.
		return super.getHeight() + 2 * VComponentRack.BorderSize;
	}
	
	public int getDefaultSize()
	{
		return RackSize;
	}

	public int getWidth()
	{
		return super.getWidth() + 2 * VComponentRack.BorderSize;
	}
}
