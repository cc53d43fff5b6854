/*
 * Builds a text field with stacked up and down arrow buttons and turns arrow keys, button clicks
 * and held buttons into spinUp or spinDown calls on every registered SpinListener. The spinner
 * only changes the text when setText or setValue is called. Keys go through the input and action
 * maps to SpinUpAction and SpinDownAction. Clicks go through changeListener by action command. A
 * held button is repeated by increaseTimer or decreaseTimer, which the mouse listeners start.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class Spinner extends JPanel {
	/**
	 * Package-private so IncreaseButton can pass focus here; the value is kept as plain text and
	 * never parsed in this class.
	 */
	JTextField m_TextField = new JTextField();
	/**
	 * Holds listeners in registration order; add does not reject duplicates, so a listener added
	 * twice is notified twice per spin.
	 */
	private Vector m_SpinListeners = new Vector();

	public JTextField getTextField() {
		return m_TextField;
	}

	/**
	 * Field initializers run in textual order before the constructor body, so both buttons,
	 * changeListener and the two timers exist when the constructor calls getButtons.
	 */
	JButton m_IncreaseButton = new IncreaseButton(this, getIncreaseIcon());
	JButton m_DecreaseButton = new DecreaseButton(this, getDecreaseIcon());

	/**
	 * width is the text field's column count, not pixels.
	 */
	public Spinner(int width) {
		m_TextField.setColumns(width);

		Action increaseAction = new SpinUpAction(this);
		Action decreaseAction = new SpinDownAction(this);

		// This condition makes Up and Down spin while the text field or any other child of this
		// panel has focus.
		InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0), "Spinner:spinUp");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0), "Spinner:spinDown");

		ActionMap actionMap = getActionMap();
		actionMap.put("Spinner:spinUp", increaseAction);
		actionMap.put("Spinner:spinDown", decreaseAction);

		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(1);
		setLayout(flowLayout);
		add(m_TextField);
		add(getButtons());
	}

	public void addSpinListener(SpinListener listener) {
		m_SpinListeners.add(listener);
	}

	public void setText(String value) {
		m_TextField.setText(value);
	}

	public void requestFocus() {
		m_TextField.requestFocus();
	}

	/**
	 * Called by SpinUpAction and increaseTimer; button clicks call notifyUpEvent directly, so code
	 * added here would not run on clicks.
	 */
	public void spinUp(ActionEvent e) {
		notifyUpEvent(e);
	}

	public void spinDown(ActionEvent e) {
		notifyDownEvent(e);
	}

	/**
	 * Notifies on the calling thread in registration order; adding a listener during the loop
	 * makes the Vector iterator throw ConcurrentModificationException.
	 */
	private void notifyUpEvent(ActionEvent e) {
		for (Iterator iterator = m_SpinListeners.iterator(); iterator.hasNext();) {
			SpinListener listener = (SpinListener) iterator.next();
			listener.spinUp(e);
		}
	}

	private void notifyDownEvent(ActionEvent e) {
		for (Iterator iterator = m_SpinListeners.iterator(); iterator.hasNext();) {
			SpinListener listener = (SpinListener) iterator.next();
			listener.spinDown(e);
		}
	}

	public void setInputVerifier(InputVerifier inputVerifier) {
		m_TextField.setInputVerifier(inputVerifier);
	}

	public void setValue(String value) {
		m_TextField.setText(value);
	}

	public String getValue() {
		return m_TextField.getText();
	}


	/**
	 * Handles ordinary clicks, choosing the direction by the action command set in getButtons; any
	 * other command is ignored.
	 */
	private ActionListener changeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			  String command = e.getActionCommand();
			  if(command.equals("spinUp")){
				notifyUpEvent(e);
			  }
			  else if(command.equals("spinDown")){
				notifyDownEvent(e);
			  }
		  }
	};


	private JPanel getButtons() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1));

		// GridLayout(2, 1) puts up above down, and 11 by 11 with zero margin keeps both buttons
		// small beside the field.
		m_IncreaseButton.setPreferredSize(new Dimension(11, 11));
		m_DecreaseButton.setPreferredSize(new Dimension(11, 11));
		m_IncreaseButton.setMargin(new Insets(0,0,0,0));
		m_DecreaseButton.setMargin(new Insets(0,0,0,0));
		
		m_IncreaseButton.setFocusPainted(false);
		m_DecreaseButton.setFocusPainted(false);

		m_IncreaseButton.setActionCommand("spinUp");
		m_DecreaseButton.setActionCommand("spinDown");
		
		m_IncreaseButton.addActionListener(changeListener);
		m_DecreaseButton.addActionListener(changeListener);

		// A held button repeats after 500 ms, then every 100 ms (the timer delay). Example:
		// holding about 750 ms gives repeats near 500, 600 and 700 ms, plus the click on release.
		increaseTimer.setInitialDelay(500);
		decreaseTimer.setInitialDelay(500);

		// start the repeat timers while a button is held down
		m_IncreaseButton.addMouseListener(new IncreaseMouseListener(this));
		m_DecreaseButton.addMouseListener(new DecreaseMouseListener(this));

		panel.add(m_IncreaseButton);
		panel.add(m_DecreaseButton);
		return panel;
	}

	Timer increaseTimer = new Timer(100, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The timer stops itself on its first tick after release, so the mouse listener never
			// has to stop it.
			if (!m_IncreaseButton.getModel().isPressed()) {
				increaseTimer.stop();
				return;
			}
			// Pressed but not armed means the pointer was dragged off the button: ticks are
			// skipped but the timer keeps running, so repeating resumes if it returns.
			if (!m_IncreaseButton.getModel().isArmed()) {
				return;
			}
			spinUp(e);
		}
	});

	/**
	 * Same stop and skip rules as increaseTimer, but calls spinDown.
	 */
	Timer decreaseTimer = new Timer(100, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (!m_DecreaseButton.getModel().isPressed()) {
				decreaseTimer.stop();
				return;
			}
			if (!m_DecreaseButton.getModel().isArmed()) {
				return;
			}
			spinDown(e);
		}
	});

	/**
	 * Filled black triangle 8 wide and 4 high, with its apex at (x + 4, y) and its base along y +
	 * 4, so it points up.
	 */
	private Icon getIncreaseIcon() {
		return new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				Polygon polygon = new Polygon();
				polygon.addPoint(x + getIconWidth() / 2, y);
				polygon.addPoint(x, y + getIconHeight());
				polygon.addPoint(x + getIconWidth(), y + getIconHeight());
				g.setColor(Color.black);
				g.drawPolygon(polygon);
				g.fillPolygon(polygon);
			}

			public int getIconWidth() {
				return 8;
			}

			public int getIconHeight() {
				return 4;
			}
		};
	}

	/**
	 * Mirror of the increase icon, with its apex at (x + 4, y + 4) and its base along y, so it
	 * points down.
	 */
	private Icon getDecreaseIcon() {
		return new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				Polygon polygon = new Polygon();
				polygon.addPoint(x + getIconWidth() / 2, y + getIconHeight());
				polygon.addPoint(x, y);
				polygon.addPoint(x + getIconWidth(), y);
				g.setColor(Color.black);
				g.drawPolygon(polygon);
				g.fillPolygon(polygon);
			}

			public int getIconWidth() {
				return 8;
			}

			public int getIconHeight() {
				return 4;
			}
		};
	}

}
