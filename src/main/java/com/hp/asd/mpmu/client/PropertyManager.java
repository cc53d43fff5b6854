/*
 * Builds tabbed property dialogs for DOM elements from the UI description held by the main window.
 * The element's node name selects a Knot, whose PropertyVariant entries name Forms;
 * prepareProperty turns each Form it finds into one UpdatablePanel tab through PropertyBuilder.
 * showProperty keeps at most one dialog per element in m_openedProperties and brings an existing
 * one to front. When a window closes, its entry is removed and each tab's update detection is
 * stopped. The Swing work in showProperty and closeAllWindows runs as GuiRunnableTask on the event
 * dispatch executor while the calling thread blocks until it finishes.
 */
package com.hp.asd.mpmu.client;

import com.hp.asd.mpmu.client.dialog.DialogConstraints;
import com.hp.asd.mpmu.client.dialog.PropertyBuilder;
import com.hp.asd.mpmu.client.dialog.UpdatablePanel;
import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.execution.executor.EventDispatchThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.GuiRunnableTask;
import com.hp.asd.mpmu.util.error.Assertion;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds and shows the property dialogs of elements.
 */
public class PropertyManager {
    private final static int PREFERRED_COLUMN_WIDTH = 200;
    /**
     * Runs each GuiRunnableTask; callers pair execute with waitForCompletion so they return only
     * after the Swing work is done.
     */
    private EventDispatchThreadExecutor m_EventDispatchExecutor = new EventDispatchThreadExecutor();
    
    MainWindow m_MainWindow;
    private ScriptingContext m_ScriptingContext;
    
    /**
     * Maps each Element with an open dialog to that JDialog. An entry is put before the dialog is
     * built and removed by the dialog's windowClosed listener or by closeAllWindows.
     */
    HashMap m_openedProperties = new HashMap();
    
    public PropertyManager(MainWindow mainWindow, ScriptingContext scriptingContext) {
        m_MainWindow = mainWindow;
        m_ScriptingContext = scriptingContext;
    }
    
    /**
     * After this, showProperty, closeAllWindows and getPropertyToView throw NullPointerException;
     * the windowClosed listener checks the map for null because dialogs may still close
     * afterwards.
     */
    public void OnDestroy() {
        MPMU_Client.Info("PropertyManager OnDestroy...");
        
        m_MainWindow = null;
        m_ScriptingContext = null;
        
        m_openedProperties = null;
        
        m_EventDispatchExecutor = null;
        
    }
    
    /**
     * Display the property for an element.
     */
    public void showProperty(Element element) {
        showProperty(element, null);
    }
    
    /**
     * Builds the tabs for element without a dialog: nothing is put in m_openedProperties, and no
     * close listener stops the panels' update detection. A Knot must exist for the element's node
     * name, since prepareProperty dereferences it.
     */
    public JTabbedPane getPropertyToView(Element element, String nextTab) {
        Element knot = m_MainWindow.getMUI().getKnot(element.getNodeName());
        return prepareProperty(element, knot, nextTab);
    }
    
    public void closeAllWindows() {
        if (!m_openedProperties.isEmpty()) {
            // Dialogs are disposed one at a time, each waiting for the event dispatch thread
            // before the next starts.
            for (Iterator iterator = m_openedProperties.keySet().iterator(); iterator.hasNext();) {
                Element element = (Element) iterator.next();
                final JDialog window = (JDialog) m_openedProperties.get(element);
                // Removing through the iterator keeps the iteration valid; the listener's own
                // remove then finds no key and leaves the map unchanged.
                iterator.remove(); // before the dialog's windowClosed looks for it
                
                GuiRunnableTask guiRunnableTask = new GuiRunnableTask() {
                    public void doTheJob() {
                        window.dispose(); // windowClosed cancels the update detection
                    }
                };
                m_EventDispatchExecutor.execute(guiRunnableTask);
                guiRunnableTask.waitForCompletion(); // wait until the event dispatch thread has done the job
            }
        }
    }
    
    /**
     * Display the property for an element.
     */
    public void showProperty(final Element element, String nextTab) {
        
        // just bring the existing dialog to front rather than opening another instance
        JDialog oldDialog = (JDialog) m_openedProperties.get(element);
        // An element already shown gets its dialog raised instead of a second dialog, and this
        // path returns without building anything.
        if (oldDialog != null) {
            final JDialog finalRef = oldDialog;
            
            GuiRunnableTask guiRunnableTask = new GuiRunnableTask() {
                public void doTheJob() {
                    finalRef.toFront();
                }
            };
            m_EventDispatchExecutor.execute(guiRunnableTask);
            guiRunnableTask.waitForCompletion(); // wait until the event dispatch thread has done the job
            
            return;
        }
        
        final JDialog dialog = new JDialog(m_MainWindow.getTopmostFrame());
        
        // Escape and the Close button share this action. It disposes the dialog containing the
        // event source, which fires windowClosed and so runs the cleanup registered below.
        Action closeWindow = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                JComponent component = (JComponent) e.getSource();
                Dialog dialog = (Dialog) component.getTopLevelAncestor();
                dialog.dispose();
            }
        };
        
        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape is bound in both the focused and the ancestor-of-focused maps of the content
        // pane, so it closes the dialog whether the pane or any component inside it has focus.
        InputMap resetInputMap = ((JComponent) dialog.getContentPane()).getInputMap(JComponent.WHEN_FOCUSED);
        ((JComponent) dialog.getContentPane()).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeStroke, "Name");
        resetInputMap.put(escapeStroke, "Name");
        ((JComponent) dialog.getContentPane()).getActionMap().put("Name", closeWindow);
        
        // Dispose the dialog when it is closed
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        Element knot = m_MainWindow.getMUI().getKnot(element.getNodeName());
        
        // Without a Knot the new dialog is dropped before it is registered or shown, so a later
        // call for the same element tries again.
        if (knot == null) {
            MPMU_Client.Error("PropertyManager.showProperty: MUI knot not found: " + element.getNodeName());
            return;
        }
        
        // The title is the Knot's DisplayName expression evaluated against the element; when that
        // yields null the dialog gets no title.
        String propInfo = MPMU_Client.PreprocessXPath(knot, element, knot.getAttribute("DisplayName"));
        if (propInfo != null) {
            dialog.setTitle(propInfo + " Properties");
        }
        
        final String finalNextTab = nextTab;
        
        GuiRunnableTask guiRunnableTask = new GuiRunnableTask() {
            public void doTheJob() {
                // Built here on the event dispatch thread because prepareProperty creates Swing
                // components.
                final JTabbedPane tabs = prepareProperty(element, knot, finalNextTab);
                
                dialog.getContentPane().setLayout(new GridBagLayout());
                dialog.getContentPane().add(tabs, DialogConstraints.getTabbedPaneConstraints());
                
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        // Every tab is an UpdatablePanel, since prepareProperty adds only those,
                        // so update detection can be cancelled on each one.
                        int nbOfTabs = tabs.getTabCount();
                        for (int i = 0; i < nbOfTabs; i++) {
                            UpdatablePanel panel = (UpdatablePanel) tabs.getComponentAt(i);
                            panel.cancelUpdateDetection();
                        }
                        
                        if (m_openedProperties != null) // not yet destroyed
                            m_openedProperties.remove(element);
                    }
                });
                
                final JButton closeButton = new JButton("Close");
                closeButton.addActionListener(closeWindow);
                
                final JButton helpButton = new JButton("Help");
                // Help starts enabled only if a tab is selected and its help ID is valid; the
                // change listener below keeps this in step as the user switches tabs.
                helpButton.setEnabled(tabs.getSelectedComponent() != null
                        && ((UpdatablePanel) tabs.getSelectedComponent()).getHelpID().isValid());
                helpButton.addActionListener(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        UpdatablePanel panel = (UpdatablePanel) tabs.getSelectedComponent();
                        SuperHelpSet.HelpID helpID = panel.getHelpID();
                        
                        // The button's enabled state is what keeps an invalid ID from reaching
                        // here; the broker is shown, then pointed at the panel's unqualified ID.
                        Assertion.check(helpID.isValid(), "Valid Help ID");
                        helpID.getAssociatedHelpBroker().setDisplayed(true);
                        helpID.getAssociatedHelpBroker().setCurrentID(helpID.getUnqualifiedHelpID());
                    }
                });
                
                tabs.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
                        UpdatablePanel panel = (UpdatablePanel) sourceTabbedPane.getSelectedComponent();
                        helpButton.setEnabled(panel.getHelpID().isValid());
                    }
                });
                
                // Panel with Help/Close
                JPanel helpClosePanel = new JPanel(new GridLayout(1, 2));
                helpClosePanel.add(closeButton);
                helpClosePanel.add(helpButton);
                // Tabs and the button row are placed with the shared GridBag constraints. pack
                // then sizes the dialog to its content before it is centred on the applet and
                // shown.
                dialog.getContentPane().add(helpClosePanel, DialogConstraints.getCloseButtonConstraints());
                
                dialog.pack();
                
                dialog.setLocationRelativeTo(m_MainWindow.getApplet());
                dialog.setVisible(true);
                
                // put the focus on the properties
                FocusManager.getCurrentManager().focusNextComponent(dialog);
                
            }
        };
        // Registered before the task runs, so a second showProperty for the same element made
        // while this one is still building finds the entry and only raises this dialog.
        m_openedProperties.put(element, dialog);
        m_EventDispatchExecutor.execute(guiRunnableTask);
        guiRunnableTask.waitForCompletion(); // wait until the event dispatch thread has done the job
        
    }
    
    /**
     * Builds one tab per PropertyVariant found anywhere under the Knot, in document order, whose
     * PropertyTabName names an existing Form. A missing Form is logged and skipped, so there can
     * be fewer tabs than variants.
     */
    @SuppressWarnings("serial")
    final JTabbedPane prepareProperty(Element element, Element knot, String nextTab) {
        NodeList propertyVariants = knot.getElementsByTagName("PropertyVariant");
        // Reporting that it manages focus keeps Tab and Shift+Tab from being taken by focus
        // traversal, so the navDown and navUp bindings below receive them.
        final JTabbedPane pane = new JTabbedPane() {
            public boolean isManagingFocus() {
                return true;
            }
        };
        
        // FocusManager.setCurrentManager is static, so on that Java version each call replaces the
        // focus manager for the whole application context.
        if (MPMU_Client.isJavaVersion13()) {
            FocusManager.setCurrentManager(new CustomFocusManager());
        }
        
        InputMap ancestorKeyMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        InputMap focusedKeyMap = pane.getInputMap(JComponent.WHEN_FOCUSED);
        Action navDown = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                FocusManager.getCurrentManager().focusNextComponent(pane.getSelectedComponent());
            }
        };
        
        Action navUp = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                FocusManager.getCurrentManager().focusPreviousComponent(pane.getSelectedComponent());
            }
        };
        
        // Ctrl+Tab and Ctrl+Shift+Tab go to the action names the tabbed pane's look and feel
        // registers for moving to the next and previous tab.
        ancestorKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK), "navigatePageDown");
        ancestorKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), "navigatePageUp");
        
        // While the pane itself has focus, Tab and Shift+Tab move focus among the selected tab's
        // components rather than out of the pane.
        focusedKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "navDown");
        focusedKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK), "navUp");
        
        pane.getActionMap().put("navUp", navUp);
        pane.getActionMap().put("navDown", navDown);
        
        for (int loop1 = 0; loop1 < propertyVariants.getLength(); ++loop1) {
            Element propertyTab = (Element) propertyVariants.item(loop1);
            
            // Get the form of the tab
            Element pTab = m_MainWindow.getMUI().getForm(propertyTab.getAttribute("PropertyTabName"));
            if (pTab == null) {
                MPMU_Client.Error("PropertyManager.prepareProperty: form not found -> " + propertyTab.getAttribute("PropertyTabName"));
            } else {
                NodeList properties = pTab.getChildNodes();
                PropertyBuilder propPanel = new PropertyBuilder(m_ScriptingContext, element, m_MainWindow, pTab);
                
                // check to know if the properties in the tab are displayed in a table.
                boolean table = false;
                // A Table descendant anywhere in the Form puts the whole tab in table mode.
                // PropertyBuilder receives that flag with each field, and table tabs skip the
                // fixed width below.
                NodeList tables = pTab.getElementsByTagName("Table");
                if (tables.getLength() != 0) {
                    table = true;
                }
                
                for (int loop2 = 0; loop2 < properties.getLength(); ++loop2) {
                    Node node = properties.item(loop2);
                    
                    // Only element children become fields; whitespace text and comment nodes
                    // between them are skipped.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element property = (Element) properties.item(loop2);
                        propPanel.addFieldFromMui(element, property, table);
                    }
                }
                
                final UpdatablePanel panel = propPanel.getResult();
                
                // Non-table tabs are pinned to 400 pixels wide while keeping the height each panel
                // computed, so every form tab shares one width.
                if (!table) {
                    panel.setPreferredSize(new Dimension(400, (int) panel.getPreferredSize().getHeight()));
                    panel.setMaximumSize(new Dimension(400, (int) panel.getMaximumSize().getHeight()));
                    panel.setMinimumSize(new Dimension(400, (int) panel.getMinimumSize().getHeight()));
                }
                
                pane.addTab(pTab.getAttribute("DisplayName"), panel);
            }
        }
        
        // go to the tab desired
        if (pane.indexOfTab(nextTab) != -1) {
            // nextTab is matched against tab titles, which are the Forms' DisplayName values; with
            // no match the first tab is chosen, and with no tabs nothing is selected.
            pane.setSelectedIndex(pane.indexOfTab(nextTab));
        } else if (pane.getTabCount() > 0) {
            pane.setSelectedIndex(0);
        }
        
        return pane;
    }
}
