/*
 * Builds the picture of a system box from its DOM element. Init draws the body, picking the image
 * from the poweredOn attribute, then adds warning and intrusion marks and a power port with its
 * cable. It then fills eight IO port slots, replacing the empty placeholders with CPU ports taken
 * from DualCPUModule/CPU children, and adds LEDs from any AttentionIndicators child. TurnOff hides
 * every IO cable and the power cable. TurnOn shows cables selected by a bit mask over the slots:
 * all of them for the box itself, or only those of one module or CPU. NodeFocus checks whether an
 * element lies inside this box before calling TurnOn, and both depend on the Ports list that Init
 * fills.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VComponentSystemBox extends VComponentUnitBased
{
	/**
	 * Slot index in this list equals the bit position tested in TurnOn's SelectedMask.
	 */
	private Vector Ports = new Vector(8);
	private VComponentPowerPort PowerPort;
	/**
	 * Maps a module number to its pair of slots CPUseq[m]*2 and CPUseq[m]*2+1; module 0 gets slots
	 * 4 and 5, module 2 gets slots 0 and 1.
	 */
	private static final int[] CPUseq = { 2, 3, 0, 1 };
	/**
	 * Null when the attribute is missing or empty; TurnOn and TurnOff touch the power cable only
	 * when it is set.
	 */
	private String powerInterfaceRef;

	public void Init( MainWindow i_Window, Element i_DataComponent )
	{
		super.Init( i_Window, i_DataComponent );
		
		addMouseListener( new MouseAdapter()
			{
				public void mousePressed( MouseEvent MouseEvent )
				{
					// Presses without the left button are ignored; a left double click zooms into
					// this box.
					if( ( MouseEvent.getModifiers() & InputEvent.BUTTON1_MASK ) != InputEvent.BUTTON1_MASK )
					{
						return;
					}
					if( MouseEvent.getClickCount() > 1 )
					{
						m_Window.ZoomInSystemBox( m_DataComponent );
					}
				}
			}
		);
		
		
		
		// Make the initial image
		Ports.removeAllElements();
		JLabel Body;
		// Only the value "p_1" selects the powered-on body image.
		if( "p_1".equals( m_DataComponent.getAttribute("poweredOn") ) )
		{
			 Body = new JLabel( ImageManager.GetIcon("8p_on.gif") );
		}
		else
		{
			 Body = new JLabel( ImageManager.GetIcon("8p.gif") );
		}
		add( Body );
		Body.setLocation( 1, 1 );
		Body.setSize( Body.getPreferredSize() );
		///
		
		createWarning( 2, 2+16 );
		createIntrusion( 18, 2+16 );

		// Make power port and connect cable for it
		PowerPort = new VComponentPowerPort();
		PowerPort.Init( m_Window, m_DataComponent );
		add( PowerPort );
		PowerPort.setLocation( 60, 72 );
		PowerPort.setSize( PowerPort.getPreferredSize() );
		PowerPort.connectCable();
		///////
		
		NodeList SystemBoxChildren = i_DataComponent.getChildNodes();

		// First of all, add all ports as empty 
		for( int PortNumber = 0; PortNumber < 8; PortNumber ++ )
		{
			VComponentIOPort Temp = new VComponentIOPort();
			Temp.Init( m_Window, null );
			add( Temp );
			Ports.add( Temp );
			Temp.setLocation( 60, 6 + PortNumber * 8 );
			Temp.setSize( Temp.getPreferredSize() );
		}
		///////
		
		Element AttentionIndicators = null;
		
		// Next, if any, replace empty ports with CPU ports
		for( int SystemBoxChildNumber = 0; SystemBoxChildNumber < SystemBoxChildren.getLength(); SystemBoxChildNumber ++ )
		{
			if( SystemBoxChildren.item( SystemBoxChildNumber ).getNodeType() != Node.ELEMENT_NODE )
			{
				continue;
			}
			Element SystemBoxChild = (Element)SystemBoxChildren.item( SystemBoxChildNumber );
			
			if( SystemBoxChild.getNodeName().equals("DualCPUModule") )
			{
				// A missing number counts as module 0; a non-numeric one makes parseInt throw.
				int MNumber = 0;
				String ModuleNumber = SystemBoxChild.getAttribute( "number" );
				if( ModuleNumber.length() != 0 )
				{
					MNumber = Integer.parseInt( ModuleNumber );
				}

				NodeList DualCPUModuleChildren = SystemBoxChild.getChildNodes();
				for( int DualCPUModuleChildNumber = 0; DualCPUModuleChildNumber < DualCPUModuleChildren.getLength(); DualCPUModuleChildNumber ++ )
				{
					if( DualCPUModuleChildren.item( DualCPUModuleChildNumber ).getNodeType() != Node.ELEMENT_NODE )
					{
						continue;
					}
					Element DualCPUModuleChild = (Element)DualCPUModuleChildren.item( DualCPUModuleChildNumber );
					
					if( DualCPUModuleChild.getNodeName().equals("CPU") )
					{
						int CNumber = 0;
						String CPUNumber = DualCPUModuleChild.getAttribute( "number" );
						if( CPUNumber.length() != 0 )
						{
							CNumber = Integer.parseInt( CPUNumber );
						}

						VComponentIOPort CPU = new VComponentIOPort();
						CPU.Init( m_Window, DualCPUModuleChild );
						// Slot is CPUseq[MNumber]*2 + CNumber; module 1, CPU 1 gives 3*2+1 = 7 at
						// y = 62. Vector.set throws if the slot falls outside 0..7, and the
						// returned placeholder is taken off the container.
						VComponentIOPort Old = (VComponentIOPort)Ports.set( CPUseq[MNumber] * 2 + CNumber, CPU );
						CPU.setLocation( 60, 6 + ( CPUseq[MNumber] * 2 + CNumber ) * 8 );
						CPU.setSize( CPU.getPreferredSize() );
						remove( Old );
						add( CPU );
					}
				}
			}
			else if( SystemBoxChild.getNodeName().equals("AttentionIndicators") )
			{
				// If there are several, the last one is kept; createLEDs may receive null.
				AttentionIndicators = SystemBoxChild;
			}
		}
		///////
		
		createLEDs( AttentionIndicators, 17, 1 );

		String powerIntfRef = m_DataComponent.getAttribute( "powerInterfaceRef" );
		if( powerIntfRef == null || powerIntfRef.length() == 0 )
		{
			powerInterfaceRef = null;
		}
		else
		{
			powerInterfaceRef = powerIntfRef;
		}
	}
	
	public int getDefaultSize()
	{
		return 10;
	}

////////////// Below is part related to operation on the component as a whole ///////////////////////////////////////////////////////////////
	
	public void TurnOff()
	{
		super.TurnOff();
		
		VComponentIOPort[] PortsArray = (VComponentIOPort[])Ports.toArray( new VComponentIOPort[0] );
		
		for( int Temp = 0; Temp < PortsArray.length; Temp ++ )
		{
			VComponentIOCable Cable;
			// Ports with no cable are skipped.
			if( (Cable = PortsArray[Temp].getCable()) != null )
			{
				Cable.setVisible( false );
			}
		}
		
		if( powerInterfaceRef != null )
		{
			VComponentPowerCable cable = m_Window.getPhysicalView().getPowerCable( powerInterfaceRef );
			if( cable != null )
			{
				cable.setVisible( false );
			}
		}
	}
	
	public void TurnOn()
	{
		TurnOn( null );
	}
	
	public void TurnOn( Element i_DataComponent )
	{
		super.TurnOn();
		
		if( i_DataComponent == null )
		{
			i_DataComponent = m_DataComponent;
		}
		
		// Bit n set means the cable on slot n is shown.
		int SelectedMask = 0;
		if( i_DataComponent == m_DataComponent )
		{
			// 255 sets all eight bits; selecting the whole box also focuses the unit that owns the
			// power interface.
			SelectedMask = 255;
			if( powerInterfaceRef != null )
			{
				// The parent of the referenced interface element is the unit whose id looks up the
				// view's unit.
				Element unitElem = (Element)(MPMU_Client.getElementById(powerInterfaceRef).getParentNode());
				String unitId = unitElem.getAttribute( "id" );
				VComponentUnitBased unit = m_Window.getPhysicalView().getUnit( unitId );
				if( unit != null )
				{
					unit.SetFocus( true );
				}

				VComponentPowerCable cable = m_Window.getPhysicalView().getPowerCable( powerInterfaceRef );
				if( cable != null )
				{
					cable.setVisible( true );
				}
			}
		}
		else
		{
			Element SelectedComponent = i_DataComponent;
			// CNumber starts at 1 so that CPU 0 gives bit pattern 1 and CPU 1 gives 2; CPU 1 of
			// module 0 gives 2 << 4 = 32, which is slot 5.
			int CNumber = 1;
			int MNumber = 0;
			if( SelectedComponent.getNodeName().equals("DualCPUModule") )
			{
				String ModuleNumber = SelectedComponent.getAttribute( "number" );
				if( ModuleNumber.length() != 0 )
				{
					MNumber = Integer.parseInt( ModuleNumber );
				}
				// Shift binds looser than multiplication, so 3 marks both CPUs; module 3 gives 3
				// << 2 = 12, which is slots 2 and 3.
				SelectedMask = 3 << CPUseq[MNumber] * 2;
			}
			// Any other element leaves the mask at 0, so no IO cable is shown.
			if( SelectedComponent.getNodeName().equals("CPU") )
			{
				String CPUNumber = SelectedComponent.getAttribute( "number" );
				if( CPUNumber.length() != 0 )
				{
					CNumber += Integer.parseInt( CPUNumber );
				}
				String ModuleNumber = ((Element)SelectedComponent.getParentNode()).getAttribute( "number" );
				if( ModuleNumber.length() != 0 )
				{
					MNumber = Integer.parseInt( ModuleNumber );
				}
				SelectedMask = CNumber << CPUseq[MNumber] * 2;
			}
		}
		
		
		VComponentIOPort[] PortsArray = (VComponentIOPort[])Ports.toArray( new VComponentIOPort[0] );
		
		for( int Temp = 0; Temp < PortsArray.length; Temp ++ )
		{
			VComponentIOCable Cable;
			if( (Cable = PortsArray[Temp].getCable()) != null )
			{
				// Cables of unselected slots are not hidden here.
				if( ( SelectedMask & ( 1 << Temp ) ) != 0 )
				{
					Cable.setVisible( true );
					
					VComponentIOPort RiserEnd = Cable.getioRiserEnd();
					if( RiserEnd != null )
					{
						// Assumes the riser-end port sits directly in an IO box; any other parent
						// makes the cast throw.
						VComponentIOBox Box = (VComponentIOBox)RiserEnd.getParent();
						Box.SetFocus( true );
					}
				}
			}
		}
	}
	
	
	public boolean NodeFocus( Element i_DataComponent )
	{
		boolean Found = InnerNodeFocus( i_DataComponent );
		if( Found )
		{
			TurnOn( i_DataComponent );
		}
		return Found;
	}
	
	/**
	 * Recursive upward walk that returns true when the element or any ancestor is this box's
	 * element; the info panel is set only in editor mode when that match is reached.
	 */
	public boolean InnerNodeFocus( Element i_DataComponent )
	{
		if( i_DataComponent == m_DataComponent )
		{
			if (isEditor())
			{
			m_Window.getPhysicalView().getInfoPanel().setElement( m_DataComponent );
			}
			return true;
		}
		
		// The walk stops at a null parent or a non-element parent such as the document node.
		Node p = i_DataComponent.getParentNode();
		if( ( p != null ) && ( p.getNodeType() == Node.ELEMENT_NODE ) )
		{
			if( InnerNodeFocus( (Element)p ) )
			{
				return true;
			}
		}
		
		return false;
	}
}
