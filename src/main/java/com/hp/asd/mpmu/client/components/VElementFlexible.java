package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

/**
 * A base-class for a flexible visual element
 */
public class VElementFlexible extends JComponent
{
	private static final LineBorder defaultBorder = new LineBorder( MPMU_Client.ColorBlack, 1 );

	/** GUI elements */
	private JLabel m_CaptionLabel = null;

	private boolean m_isDraggable = false;
	private boolean m_isCloseable = false;

	private JLabel m_CloseLabel = null;

	private Point m_StartDragPoint = null;

	// ---------- -------- ---------- ---------- Initialisation

	public VElementFlexible( final boolean draggable, final boolean closable )
	{
		super();
		m_isDraggable = draggable;
		m_isCloseable = closable;

		setLayout( null );
		setBorder( defaultBorder );

		// Close button and associated action
		if ( m_isCloseable )
		{
			m_CloseLabel = new JLabel( ImageManager.GetIcon( "close.gif" ) );
			m_CloseLabel.setSize( m_CloseLabel.getPreferredSize() );
			m_CloseLabel.addMouseListener( new MouseAdapter()
			{
				@Override
				public void mousePressed( final MouseEvent me )
				{
					if ( ( me.getModifiers() & MouseEvent.BUTTON1_MASK ) != MouseEvent.BUTTON1_MASK )
					{
						return;
					}

					// Remove component from Container
					Close();
				}
			} );
			add( m_CloseLabel, 0 );
		}

		// Drag functionality and associated action
		if ( m_isDraggable )
		{
			addMouseListener( new MouseAdapter()
			{
				@Override
				public void mousePressed( final MouseEvent me )
				{
					if ( ( me.getModifiers() & MouseEvent.BUTTON1_MASK ) != MouseEvent.BUTTON1_MASK )
					{
						return;
					}
					processDragStart( me );
				}

				@Override
				public void mouseReleased( final MouseEvent me )
				{
					if ( ( me.getModifiers() & MouseEvent.BUTTON1_MASK ) != MouseEvent.BUTTON1_MASK )
					{
						return;
					}
					processDragEnd( me );
				}
			} );

			addMouseMotionListener( new MouseMotionAdapter()
			{
				@Override
				public void mouseDragged( final MouseEvent me )
				{
					if ( ( me.getModifiers() & MouseEvent.BUTTON1_MASK ) != MouseEvent.BUTTON1_MASK )
					{
						return;
					}
					processDrag( me );
				}
			} );
		}
	}

	public void setCaption( final String CaptionText )
	{
		// Caption label incl. Font and Background setup
		m_CaptionLabel = new JLabel( CaptionText );
		m_CaptionLabel.setForeground( MPMU_Client.ColorBlack );
		m_CaptionLabel.setBackground( MPMU_Client.ColorBlue );
		m_CaptionLabel.setFont( MPMU_Client.SmallFontBold );
		m_CaptionLabel.setBorder( defaultBorder );
		m_CaptionLabel.setOpaque( true );
		m_CaptionLabel.setSize( m_CaptionLabel.getPreferredSize() );
		add( m_CaptionLabel, 0 );
	}

	// ---------- -------- ---------- ---------- ---------- Public Methods

	public void Init( final Container parent )
	{
		parent.add( this, 0 );
		parent.repaint();
	}

	public void onClose()
	{
	}

	final void Close()
	{
		// call onClose method implemented by derivation
		onClose();

		// remove element from parent
		final Container parent = getParent();
		final Component[] components = parent.getComponents();
		int i = parent.getComponentCount();
		while ( --i >= 0 )
		{
			if ( components[i] == this )
			{
				parent.remove( i );
			}
		}

		// repaint parent
		parent.repaint();
	}

	public void setBounds( final int x, final int y, final int width, final int height )
	{
		super.setBounds( x, y, width, height );

		// resize caption label and move above children to top
		if ( m_CaptionLabel != null )
		{
			super.remove( m_CaptionLabel );
			super.add( m_CaptionLabel, 0 );
			m_CaptionLabel.setSize( getWidth(), 13 );
		}

		// reposition close label and move above children to top
		if ( m_isCloseable )
		{
			super.remove( m_CloseLabel );
			super.add( m_CloseLabel, 0 );
			m_CloseLabel.setLocation( getWidth() - m_CloseLabel.getWidth(), 0 );
		}
	}

	public Component add( final Component c, final int index )
	{
		final Component result = super.add( c, index );

		// Update Size and Position of this module
		final Rectangle newCompBounds = c.getBounds();
		newCompBounds.translate( (int)getBounds().getX(), (int)getBounds().getY() );
		setBounds( getBounds().union( newCompBounds ) );

		// Return resulting component
		return result;
	}

	public Component add( final Component c )
	{
		return add( c, -1 );
	}

	public void paint( final Graphics g )
	{
		// paint background
		if ( isOpaque() )
		{
			g.setColor( getBackground() );
			g.fillRect( 0, 0, getWidth(), getHeight() );
		}

		// paint children and border
		super.paint( g );
	}

	// Event handling
	final void processDragStart( final MouseEvent e )
	{
		m_StartDragPoint = e.getPoint();
		processDrag( e );
	}

	final void processDragEnd( final MouseEvent e )
	{
		if ( m_StartDragPoint == null )
		{
			return;
		}

		m_StartDragPoint = null;
	}

	final void processDrag( final MouseEvent e )
	{
		if ( m_StartDragPoint == null )
		{
			return;
		}

		// Calculate new location
		final Point newPoint = e.getPoint();
		final VElementFlexible el = (VElementFlexible)e.getComponent();
		newPoint.translate( el.getX(), el.getY() );
		int xPos = (int)( newPoint.getX() - m_StartDragPoint.getX() );
		int yPos = (int)( newPoint.getY() - m_StartDragPoint.getY() );

		// Ensure we don't get a negative location
		xPos = xPos < 0 ? 0 : xPos;
		yPos = yPos < 0 ? 0 : yPos;

		// Set new location
		el.setLocation( xPos, yPos );

		// calculate new bounds of parent component
		Rectangle newAllBounds = new Rectangle( 0, 0, 0, 0 );
		for ( int i = 0; i < getParent().getComponentCount(); i++ )
		{
			newAllBounds = newAllBounds.union( getParent().getComponent( i ).getBounds() );
		}

		// adjust preferred size of parent and revalidate it so JScrollPane can
		// display the scrollbars if needed
		if ( getParent() instanceof JComponent )
		{
			( (JComponent)getParent() )
					.setPreferredSize( new Dimension( (int)newAllBounds.getWidth(), (int)newAllBounds.getHeight() ) );
			( (JComponent)getParent() ).revalidate();
		}

		// Component resize processing
		el.invalidate();
	}
}
