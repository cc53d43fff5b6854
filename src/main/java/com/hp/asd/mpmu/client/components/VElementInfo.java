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
	private Spinner m_Spinner1 = null;
	private Spinner m_Spinner2 = null;
	private Spinner m_Spinner3 = null;

	private Element m_Element = null;
	private boolean m_RackMode = false;

	// ---------- -------- ---------- ---------- Initialisation

	public VElementInfo( final MainWindow window )
	{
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
		lblNumber.setLocation( 5, getHeight() + 8 );
		add( lblNumber );

		// Number input
		m_Spinner1 = new Spinner( 2 );
		m_Spinner1.getTextField().setEditable( false );
		m_Spinner1.getTextField().setHighlighter( null );
		m_Spinner1.setBackground( MPMU_Client.ColorBG );
		m_Spinner1.setFont( MPMU_Client.SmallFontBold );
		m_Spinner1.setSize( m_Spinner1.getPreferredSize() );
		m_Spinner1.setLocation( 58, getHeight() - 16 );
		add( m_Spinner1 );
		m_Spinner1.addSpinListener( new SpinListener()
		{
			@Override
			public void spinUp( final ActionEvent e )
			{
				final String strOldValue = m_Spinner1.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) + 1;
				if ( intNewValue < 0 || intNewValue > 15 )
				{
					return;
				}
				m_Spinner1.setValue( "" + intNewValue );
				apply();
			}

			@Override
			public void spinDown( final ActionEvent e )
			{
				final String strOldValue = m_Spinner1.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) - 1;
				if ( intNewValue < 0 || intNewValue > 15 )
				{
					return;
				}
				m_Spinner1.setValue( "" + intNewValue );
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
		m_Spinner2 = new Spinner( 2 );
		m_Spinner2.getTextField().setEditable( false );
		m_Spinner2.getTextField().setHighlighter( null );
		m_Spinner2.setBackground( MPMU_Client.ColorBG );
		m_Spinner2.setFont( MPMU_Client.SmallFontBold );
		m_Spinner2.setSize( m_Spinner2.getPreferredSize() );
		m_Spinner2.setLocation( 58, getHeight() - 16 );
		add( m_Spinner2 );
		m_Spinner2.addSpinListener( new SpinListener()
		{
			@Override
			public void spinUp( final ActionEvent e )
			{
				final String strOldValue = m_Spinner2.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) + 1;
				final int intMaxValue = m_RackMode ? 15 : ( VComponentRack.RackSizeReal - Integer.parseInt( m_Element.getAttribute( "size" ) ) );
				if ( intNewValue < 0 || intNewValue > intMaxValue )
				{
					return;
				}
				m_Spinner2.setValue( "" + intNewValue );
				apply();
			}

			@Override
			public void spinDown( final ActionEvent e )
			{
				final String strOldValue = m_Spinner2.getValue();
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
				m_Spinner2.setValue( "" + intNewValue );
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
		m_Spinner3 = new Spinner( 2 );
		m_Spinner3.getTextField().setEditable( false );
		m_Spinner3.getTextField().setHighlighter( null );
		m_Spinner3.setBackground( MPMU_Client.ColorBG );
		m_Spinner3.setFont( MPMU_Client.SmallFontBold );
		m_Spinner3.setSize( m_Spinner3.getPreferredSize() );
		m_Spinner3.setLocation( 58, getHeight() - 16 );
		add( m_Spinner3 );

		m_Spinner3.addSpinListener( new SpinListener()
		{
			@Override
			public void spinUp( final ActionEvent e )
			{
				final String strOldValue = m_Spinner3.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) + 1;
				if ( intNewValue < 1 || intNewValue > 15 )
				{
					return;
				}
				m_Spinner3.setValue( "" + intNewValue );
				apply();
			}

			@Override
			public void spinDown( final ActionEvent e )
			{
				final String strOldValue = m_Spinner3.getValue();
				if ( "".equals( strOldValue ) )
				{
					return;
				}
				final int intNewValue = Integer.parseInt( strOldValue ) - 1;
				if ( intNewValue < 1 || intNewValue > 15 )
				{
					return;
				}
				m_Spinner3.setValue( "" + intNewValue );
				apply();
			}
		} );

		// resize to match contents
		setSize( getWidth() + 5, getHeight() + 5 );
	}

	private void apply()
	{
		UpdateManager.safeSetAttribute( m_Element, "number", m_Spinner1.getValue(), false );
		UpdateManager.safeSetAttribute( m_Element, "position", m_Spinner2.getValue(), false );
		if ( !m_RackMode )
		{
			UpdateManager.safeSetAttribute( m_Element, "size", m_Spinner3.getValue(), false );
		}
		UpdateManager.fireUpdate();
	}

	public void setElement( final Element element )
	{
		m_Element = element;

		m_Spinner1.setValue( "" );
		m_Spinner2.setValue( "" );
		m_Spinner3.setValue( "" );

		if ( m_Element != null )
		{
			final String Name = m_Element.getNodeName();

			m_RackMode = "Rack".equals( Name );

			// Determine value for spinner1
			String spinner1Value = "";
			if ( !Name.endsWith( "Shelf" ) )
			{
				spinner1Value = m_Element.getAttribute( "number" );
			}
			m_Spinner1.setValue( spinner1Value );

			// Determine value for spinner2
			final String spinner2Value = m_Element.getAttribute( "position" );
			m_Spinner2.setValue( spinner2Value );

			// Determine value for spinner3
			final String spinner3Value = m_Element.getAttribute( "size" );
			m_Spinner3.setValue( spinner3Value );
		}
	}
}
