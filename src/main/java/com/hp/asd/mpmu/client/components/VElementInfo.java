/*
 * Shows a draggable properties panel that edits the number, position and size attributes of one
 * DOM element through three spinners. setElement loads the attribute values into the spinners,
 * leaving them blank when there is no element. Each spin handler checks the new value against its
 * range, then calls apply, which copies every spinner value back to the element and fires an
 * update. The layout is built by stacking: each label goes below the current panel height, and the
 * inherited add grows the panel to cover each new child.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.dialog.SpinListener;
import com.hp.asd.mpmu.client.dialog.Spinner;
import com.hp.asd.mpmu.client.update.UpdateManager;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

import org.w3c.dom.Element;

/**
 * A draggable properties panel for editing the number, position and size of
 * an element
 */
public class VElementInfo extends VElementFlexible
{
	// ---------- -------- ---------- ---------- Variables

	protected MainWindow m_Window = null;
	private Spinner m_NumberSpinner = null;
	private Spinner m_PositionSpinner = null;
	private Spinner m_SizeSpinner = null;

	/**
	 * Element being edited, or null when none is selected; the spin handlers only reach it after a
	 * non-blank spinner value has been found.
	 */
	private Element m_Element = null;
	/**
	 * True when the element's node name is "Rack"; it caps position at 15 and stops apply from
	 * writing the size attribute.
	 */
	private boolean m_RackMode = false;

	// ---------- -------- ---------- ---------- Initialisation

	public VElementInfo( final MainWindow window )
	{
		// Draggable, but with no close button.
		super( true, false );

		m_Window = window;

		setForeground( MPMU_Client.ColorBlack );
		setBackground( MPMU_Client.ColorBG );
		setOpaque( true );
		setCaption( " Properties" );

		// Number Label
		final JLabel lblNumber = new JLabel( "Number" );
		lblNumber.setForeground( MPMU_Client.ColorBlack );
		lblNumber.setFont( MPMU_Client.DefaultFontBold );
		lblNumber.setSize( lblNumber.getPreferredSize() );
		// Placed 8 pixels below the panel's current bottom; the add below then extends the panel
		// to include the label.
		lblNumber.setLocation( 5, getHeight() + 8 );
		add( lblNumber );

		// Number input
		m_NumberSpinner = new Spinner( 2 );
		// The text fields cannot be edited, so the spin buttons are the only way to change values
		// and the range checks in the handlers guard every edit.
		m_NumberSpinner.getTextField().setEditable( false );
		m_NumberSpinner.getTextField().setHighlighter( null );
		m_NumberSpinner.setBackground( MPMU_Client.ColorBG );
		m_NumberSpinner.setFont( MPMU_Client.SmallFontBold );
		m_NumberSpinner.setSize( m_NumberSpinner.getPreferredSize() );
		// Placed relative to the height just grown by the label, so it sits beside that label; for
		// example, if the panel is 40 pixels tall at this point, the spinner's top is at y 24.
		m_NumberSpinner.setLocation( 58, getHeight() - 16 );
		add( m_NumberSpinner );
		m_NumberSpinner.addSpinListener( new SpinListener()
		{
			@Override
			public void spinUp( final ActionEvent e )
			{
				final String strOldValue = m_NumberSpinner.getValue();
				// A blank value means no element is loaded (or it lacks the attribute), so the
				// spin is ignored.
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) + 1;
				// Numbers stay within 0 to 15; a step outside this range leaves the value and the
				// element unchanged.
				if ( intNewValue < 0 || intNewValue > 15 )
				{
					return;
				}
				m_NumberSpinner.setValue( "" + intNewValue );
				apply();
			}

			@Override
			public void spinDown( final ActionEvent e )
			{
				final String strOldValue = m_NumberSpinner.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) - 1;
				if ( intNewValue < 0 || intNewValue > 15 )
				{
					return;
				}
				m_NumberSpinner.setValue( "" + intNewValue );
				apply();
			}
		} );

		// Position Label
		final JLabel lblPosition = new JLabel( "Position" );
		lblPosition.setForeground( MPMU_Client.ColorBlack );
		lblPosition.setFont( MPMU_Client.DefaultFontBold );
		lblPosition.setSize( lblPosition.getPreferredSize() );
		lblPosition.setLocation( 5, getHeight() + 8 );
		add( lblPosition );

		// Position input
		m_PositionSpinner = new Spinner( 2 );
		m_PositionSpinner.getTextField().setEditable( false );
		m_PositionSpinner.getTextField().setHighlighter( null );
		m_PositionSpinner.setBackground( MPMU_Client.ColorBG );
		m_PositionSpinner.setFont( MPMU_Client.SmallFontBold );
		m_PositionSpinner.setSize( m_PositionSpinner.getPreferredSize() );
		m_PositionSpinner.setLocation( 58, getHeight() - 16 );
		add( m_PositionSpinner );
		m_PositionSpinner.addSpinListener( new SpinListener()
		{
			@Override
			public void spinUp( final ActionEvent e )
			{
				final String strOldValue = m_PositionSpinner.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) + 1;
				// The upper bound keeps the element inside the rack: for a size of 2, the highest
				// position is RackSizeReal minus 2. Rack elements use a fixed bound of 15 instead.
				final int intMaxValue = m_RackMode ? 15 : ( VComponentRack.RackSizeReal - Integer.parseInt( m_Element.getAttribute( "size" ) ) );
				if ( intNewValue < 0 || intNewValue > intMaxValue )
				{
					return;
				}
				m_PositionSpinner.setValue( "" + intNewValue );
				apply();
			}

			@Override
			public void spinDown( final ActionEvent e )
			{
				final String strOldValue = m_PositionSpinner.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) - 1;
				final int intMaxValue = m_RackMode ? 15 : ( VComponentRack.RackSizeReal - Integer.parseInt( m_Element.getAttribute( "size" ) ) );
				if ( intNewValue < 0 || intNewValue > intMaxValue )
				{
					return;
				}
				m_PositionSpinner.setValue( "" + intNewValue );
				apply();
			}
		} );

		// Size Label
		final JLabel lblSize = new JLabel( "Size" );
		lblSize.setForeground( MPMU_Client.ColorBlack );
		lblSize.setFont( MPMU_Client.DefaultFontBold );
		lblSize.setSize( lblSize.getPreferredSize() );
		lblSize.setLocation( 5, getHeight() + 8 );
		add( lblSize );

		// Size input
		m_SizeSpinner = new Spinner( 2 );
		m_SizeSpinner.getTextField().setEditable( false );
		m_SizeSpinner.getTextField().setHighlighter( null );
		m_SizeSpinner.setBackground( MPMU_Client.ColorBG );
		m_SizeSpinner.setFont( MPMU_Client.SmallFontBold );
		m_SizeSpinner.setSize( m_SizeSpinner.getPreferredSize() );
		m_SizeSpinner.setLocation( 58, getHeight() - 16 );
		add( m_SizeSpinner );

		m_SizeSpinner.addSpinListener( new SpinListener()
		{
			@Override
			public void spinUp( final ActionEvent e )
			{
				final String strOldValue = m_SizeSpinner.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) + 1;
				// Sizes stay within 1 to 15, so a spin down from 1 is ignored.
				if ( intNewValue < 1 || intNewValue > 15 )
				{
					return;
				}
				m_SizeSpinner.setValue( "" + intNewValue );
				apply();
			}

			@Override
			public void spinDown( final ActionEvent e )
			{
				final String strOldValue = m_SizeSpinner.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) - 1;
				if ( intNewValue < 1 || intNewValue > 15 )
				{
					return;
				}
				m_SizeSpinner.setValue( "" + intNewValue );
				apply();
			}
		} );

		// resize to match contents
		setSize( getWidth() + 5, getHeight() + 5 );
	}

	private void apply()
	{
		// All spinner values are written back, not only the one that changed. Then a single
		// fireUpdate announces the change.
		UpdateManager.safeSetAttribute( m_Element, "number", m_NumberSpinner.getValue(), false );
		UpdateManager.safeSetAttribute( m_Element, "position", m_PositionSpinner.getValue(), false );
		if ( !m_RackMode )
		{
			UpdateManager.safeSetAttribute( m_Element, "size", m_SizeSpinner.getValue(), false );
		}
		UpdateManager.fireUpdate();
	}

	public void setElement( final Element element )
	{
		m_Element = element;

		// Clearing first means a null element leaves all three spinners blank, which makes every
		// spin handler return early.
		m_NumberSpinner.setValue( "" );
		m_PositionSpinner.setValue( "" );
		m_SizeSpinner.setValue( "" );

		if ( m_Element != null )
		{
			final String Name = m_Element.getNodeName();

			m_RackMode = "Rack".equals( Name );

			// Determine value for the number spinner
			String numberValue = "";
			// Shelf elements show no number, so their number spinner stays blank and cannot be
			// spun.
			if ( !Name.endsWith( "Shelf" ) )
			{
				numberValue = m_Element.getAttribute( "number" );
			}
			m_NumberSpinner.setValue( numberValue );

			// Determine value for the position spinner
			final String positionValue = m_Element.getAttribute( "position" );
			m_PositionSpinner.setValue( positionValue );

			// Determine value for the size spinner
			final String sizeValue = m_Element.getAttribute( "size" );
			m_SizeSpinner.setValue( sizeValue );
		}
	}
}
