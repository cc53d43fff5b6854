package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.SuperHelpSet;
import com.hp.asd.mpmu.client.execution.executor.EventDispatchThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.GuiRunnableTask;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 *
 * A subclass of JDialog for cases where the dialog has controls. The content pane is a JOptionPane. Subclasses must
 * implement the method getDialogControls().
 *
 */
public abstract class SmartOptionPaneDialog extends JDialog {
	/**
	 * One executor is shared by every dialog instance.
	 */
	private static EventDispatchThreadExecutor m_EventDispatchExecutor = new EventDispatchThreadExecutor();
	JOptionPane m_OptionPane = new JOptionPane(null, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
	private JApplet m_ParentApplet;
	private HashMap m_Parameters = new HashMap();


    public SmartOptionPaneDialog(Frame owner, String title) {
        super(owner, title, true);
		setTitle(title);
	}

	public SmartOptionPaneDialog(Dialog owner, String title) {
		super(owner, title, true);
		setTitle(title);
	}


	public void setParentApplet(JApplet parentApplet) {
		m_ParentApplet = parentApplet;
	}

	/**
	 * Subclasses override this. After OK the returned map replaces all stored parameters.
	 */
	public HashMap getReturnParameters()
	{
		return new HashMap();
	}


    /**
     * Runs pack, positioning and the modal setVisible on the event dispatch thread, and blocks the
     * caller until the dialog is hidden. On Cancel the parameters set earlier are kept.
     */
    public void showDialog() {
		GuiRunnableTask task = new GuiRunnableTask() {
			public void doTheJob() {
	    		SmartOptionPaneDialog.this.pack();
	    		SmartOptionPaneDialog.this.setLocationRelativeTo(m_ParentApplet);
	    		SmartOptionPaneDialog.this.setVisible(true);
	    		HashMap params = SmartOptionPaneDialog.this.isOk() ? getReturnParameters() : null;
	    		if(null != params)
	    			m_Parameters = params;
			}
		};
		m_EventDispatchExecutor.execute(task);
		task.waitForCompletion();
    }


    protected boolean verifyInput() {
    	return true;
    }
    
    protected String getHelpIDResourceString(){
    	return "";
    }
	
    
    // subclasses should implement this method to specifiy what needs to appear in the body of the option pane
	protected Object[] getDialogControls() {
		return null;
	}

	public JOptionPane getOptionPane() {
		return m_OptionPane;
	}

    /**
     * A Help button is added only when the resource key is non-empty and resolves to a valid help
     * ID. The order OK, Cancel, Help must match the index constants in SmartOptionPaneUI.
     */
    protected Object[] getOptions() {
    	
    	String hlpStr = getHelpIDResourceString();
    	if(!"".equals(hlpStr)){
			SuperHelpSet.HelpID hiddenHelpID = new SuperHelpSet.HelpID(
					MPMU_Client.getResourceString(hlpStr));
			
	    	if (hiddenHelpID.isValid()) {
				JButton helpButton = new JButton("Help");
				hiddenHelpID.getAssociatedHelpBroker()
						.enableHelpOnButton(helpButton,
								hiddenHelpID.getUnqualifiedHelpID(), null);
				return new Object[] {"OK", "Cancel", helpButton};
			}
    	}
    	return new Object[] {"OK", "Cancel"};
	}

	private void initDialog() {
		// This UI keeps a click on Help from setting a value, so Help leaves the dialog open.
		m_OptionPane.setUI(new SmartOptionPaneUI());
		
		Object[] controls = getDialogControls();
		m_OptionPane.setMessage(controls);
		m_OptionPane.setOptions(getOptions());
		// specify which button to activate if the user hits the Enter key
		// The default is to activate the first button. But we want the OK button to be
		// activated so I specify it explicitly here.
		m_OptionPane.setInitialValue("OK");

        setModal(true);
		setContentPane(m_OptionPane);

		// closing the dialog via the Window close button counts as Cancel
		addWindowListener(new WindowCloseListener(this));

		// bind the escape key to the Cancel action
		AbstractAction cancelAction = new CancelAction(this);
		InputMap inputMap = m_OptionPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Reuses the action key the pane already binds to Escape and points it at Cancel.
		Object key = inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0));
		m_OptionPane.getActionMap().put(key, cancelAction);

		// Here we need custom code to handle when the user presses
		// the Enter key.  We specifically need to handle the case
		// when the focus is on the Cancel button.  We also need
		// to handle the case when the focus is somewhere else besides
		// these two buttons, like inside a combo box button.
		//
		AbstractAction enterAction = new EnterKeyAction(this);
		// Enter gets its own action key, replacing the pane's default Enter behaviour.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterWithCancelFocusHandling");
		m_OptionPane.getActionMap().put("enterWithCancelFocusHandling", enterAction);

		m_OptionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				// Only value changes from this pane while it is visible count. Null and
				// UNINITIALIZED_VALUE are resets, not choices.
				if (isVisible() && (e.getSource() == m_OptionPane) && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
					if (e.getNewValue() == null || e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) {
						return;
					}

					// Every real choice arrives as an Integer. Help never sets one.
					int value = ((Integer) e.getNewValue()).intValue();
					if (value == JOptionPane.OK_OPTION) {
						// When verification fails, the value is reset so that a later OK is again
						// a change and fires.
						if (verifyInput() == true) {
							// Stores OK on the pane because EnterKeyAction never sets it. isOk
							// reads this value.
							m_OptionPane.setValue(new Integer(value));
							setVisible(false);
						}
						else {
							// avoid next part of code that closes the dialog
							m_OptionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
						}
					}
					else if (value == JOptionPane.CANCEL_OPTION) {
						setVisible(false);
					}
				}
			}
		});
		
		setupListenersForSelection();
    }
	

	public void pack() {
		// The pane's content and listeners are built here, so pack must run before the dialog is
		// shown.
		initDialog();
		boolean changeState = !isResizable();
		if (changeState) {
			setResizable(true);
		}
		super.pack();
		if (changeState) {
			setResizable(false);
		}
	}

    public Object getValue() {
    	return m_OptionPane.getValue();
    }

    public boolean isOk() {
    	// Expects the pane value to be an Integer.
    	return JOptionPane.OK_OPTION == ((Integer) m_OptionPane.getValue()).intValue();
    }

    public void setParameter(String name, String value) {
        m_Parameters.put(name, value);
    }

    public void setParameter(String name, int value) {
    	m_Parameters.put(name, new Integer(value));
	}

    public void setParameter(String name, boolean value) {
    	m_Parameters.put(name, new Boolean(value));
	}

	/**
	 * A missing name, or a value of another type, gives "", 0 or false.
	 */
	public String getParameterAsString(String name) {
		Object value = m_Parameters.get(name);
		return null != value ? value.toString() : "";
	}

	public int getParameterAsInteger(String name) {
		Object value = m_Parameters.get(name);
		return (null != value) && (value instanceof Integer) ? ((Integer) value).intValue() : 0;
	}

	public boolean getParameterAsBoolean(String name) {
		Object value = m_Parameters.get(name);
		return (null != value) && (value instanceof Boolean) ? ((Boolean) value).booleanValue() : false;
	}

	public boolean hasParameter(String name) {
		return m_Parameters.containsKey(name);
	}

    private void setupListenersForSelection() {
        // This is the array from getDialogControls. Only JTextFields at its top level select all
        // their text on focus.
        Object[] controls = (Object[]) m_OptionPane.getMessage();
        for (int i = 0; i < controls.length; i++) {
            Object control = controls[i];
            if (control instanceof JTextField) {
                ((JTextField) control).addFocusListener(new SelectAllOnFocusListener(this));
            }
        }
    }

}
