/*
 * Builds an option pane for choosing one platform from a list of XML elements, and returns the
 * chosen platform's id. The constructor sorts the elements into a live list and an offline list.
 * getDialogControls later builds the label, the combo box and an optional offline check box from
 * those lists, so the lists must exist before the controls are built. When both lists have
 * entries, each toggle of the check box rebuilds the combo model from getDescriptionsArray. The
 * current model is kept in a field, which getReturnParameters reads to map the selection to an id.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MarvelSelectDialog extends SmartOptionPaneDialog {

    /**
     * Filled by getDialogControls: index 0 holds the label text, 1 the combo box, and 2 the
     * offline check box when one is requested; getReturnParameters reads index 1.
     */
    private Object[] m_DialogControls;
    private NodeList m_MarvelsList;
    private ArrayList m_OfflineList = new ArrayList();
    private ArrayList m_OnlineList = new ArrayList();
    /**
     * Pixel width of the description with the most characters; it stays 0 when there are no
     * platforms.
     */
    private int m_MaxStringLengthInPixels = 0;
    /**
     * Model currently installed in the combo; it is replaced on a check box toggle and read by
     * getReturnParameters to map the selected index back to a description.
     */
    private PlatformComboBoxModel m_PlatformModel;
    /**
     * When false, prepareMarvelLists drops offline platforms, so the offline list stays empty and
     * only live platforms can be chosen.
     */
    private boolean m_CheckBoxNeeded = false;

    public MarvelSelectDialog(Frame i_Owner, String i_Title, NodeList i_MarvelsList, boolean i_CheckBoxNeeded) {
        super(i_Owner, i_Title);

        getOptionPane().setIcon(ImageManager.GetIcon("systems32.gif"));

        setResizable(/* true if resizable */ false);

        m_MarvelsList = i_MarvelsList;
        m_CheckBoxNeeded = i_CheckBoxNeeded;
        // Runs after both fields are set, because the element list and the check box flag together
        // decide which list each platform lands in.
        prepareMarvelLists();
    }

    protected String getHelpIDResourceString() {
        return ("Dialogs.PlatformSelect.HelpID");
    }

    protected Object[] getDialogControls() {
        if (m_CheckBoxNeeded == true)
            m_DialogControls = new Object[3];
        else
            m_DialogControls = new Object[2];

        // The label
        m_DialogControls[0] = MPMU_Client.getResourceString("Dialogs.PlatformSelect.SelectText");

        // The combo box control
        final JComboBox marvelsComboBox = new JComboBox();
        // The width must be known before the renderer is built, since the renderer fixes its cell
        // width at construction.
        FontMetrics fontMetrics = marvelsComboBox.getFontMetrics(marvelsComboBox.getFont());
        computeMaxWidthInPixels(fontMetrics);
        FixedWidthCellRenderer cellRenderer = new FixedWidthCellRenderer(m_MaxStringLengthInPixels);
        marvelsComboBox.setRenderer(cellRenderer);
        // Only on Java 1.3, as reported by MPMU_Client, are the combo's Enter and Escape keys
        // rebound, so they reach the option pane unless the popup is open.
        if (MPMU_Client.isJavaVersion13()) {
            marvelsComboBox.setUI(new SmartComboBoxUI());
            // Implementing approximately what SmartDialog does for OK and
            // CANCEL to hide ComboBox's built-in <enter> and <esc> handling
            // Retrieve the inputs and actions - also take into account that there
            // is only a single input, one stroke.
            InputMap comboInputMap = marvelsComboBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            ActionMap comboActionMap = marvelsComboBox.getActionMap();
            final KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            // The combo's original actions are captured before their keys are rebound below; the
            // wrappers delegate to them while the popup is showing.
            Object enterAction = comboActionMap.get(comboInputMap.get(enterKeyStroke));
            Object escapeAction = comboActionMap.get(comboInputMap.get(escapeKeyStroke));
            final Action enteract = (Action) enterAction;
            final Action escapeact = (Action) escapeAction;
            // Allocate custom actions for both
            Action myEscape = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (marvelsComboBox.isPopupVisible())
                        escapeact.actionPerformed(e);
                    else {
                        JOptionPane pane = getOptionPane();
                        // With the popup closed, this forwards to whatever the option pane binds
                        // to Escape in its window-level input map, so the pane's own Escape
                        // handling runs instead of the combo's.
                        Action cancelAction = pane.getActionMap().get(pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(escapeKeyStroke));
                        cancelAction.actionPerformed(e);
                    }
                }
            };
            Action myEnter = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (marvelsComboBox.isPopupVisible())
                        enteract.actionPerformed(e);
                    else {
                        JOptionPane pane = getOptionPane();
                        Action okAction = pane.getActionMap().get(pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(enterKeyStroke));
                        okAction.actionPerformed(e);
                    }
                }
            };
            // Add them to the combo box
            comboInputMap.put(escapeKeyStroke, "customEscapeAction");
            // Putting new names under the same keystrokes replaces the combo's built-in entries in
            // this input map; the names only link the input map to the action map.
            comboInputMap.put(enterKeyStroke, "customEnterAction");
            comboActionMap.put("customEscapeAction", myEscape);
            comboActionMap.put("customEnterAction", myEnter);
        }

        // The check box behaves one of three ways. With no live platforms it starts checked and
        // refuses to be cleared. With no offline platforms it refuses to be checked. With both
        // kinds it swaps the combo model between live-only and live-plus-offline.
        if (m_CheckBoxNeeded == true) {
            // The offline check box control
            final JCheckBox offlineCheckBox = new JCheckBox(MPMU_Client.getResourceString("Dialogs.PlatformSelect.OfflineCheckBox"), /* isItemSelected */
                    false);

            // Determining the rules for 'show offlines'
            if (m_OnlineList.size() == 0) {
                /**
                 * def class NonUnselectableItemChangeListener() event handler for the JCheckBox This dialog uses this listener to disallow unselection when there are no online platforms (which is not a valid
                 * state for the dialog).
                 */
                class NonUnselectableItemChangeListener implements ItemListener {
                    public void itemStateChanged(ItemEvent e) {
                        JCheckBox source = (JCheckBox) (e.getSource());
                        // Deselection is undone right after the warning; re-selecting fires
                        // another event, but that one is SELECTED and is ignored here.
                        if (e.getStateChange() == ItemEvent.DESELECTED) {
                            DialogUtils.showWarning(MarvelSelectDialog.this, MPMU_Client.getResourceString("Dialogs.PlatformSelect.Warning.NoLive"), getTitle());
                            source.setSelected(true);
                        }
                    }
                };

                // The listener is added before the setSelected(true) below, which does no harm
                // because that change is a selection, not a deselection.
                offlineCheckBox.addItemListener(new NonUnselectableItemChangeListener());

                // Initially set to show offlines if there are no online platforms
                offlineCheckBox.setSelected(true);
            } else if (m_OfflineList.size() == 0) {
                /**
                 * def class NonSelectableItemChangeListener() event handler for the JCheckBox This dialog uses this listener to disallow selection when there are no offline platforms.
                 */
                class NonSelectableItemChangeListener implements ItemListener {
                    public void itemStateChanged(ItemEvent e) {
                        JCheckBox source = (JCheckBox) (e.getSource());
                        // Selection is undone right after the warning, and the DESELECTED event
                        // this fires is ignored.
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            DialogUtils.showWarning(MarvelSelectDialog.this, MPMU_Client.getResourceString("Dialogs.PlatformSelect.Warning.NoOffline"), getTitle());
                            source.setSelected(false);
                        }
                    }
                }

                offlineCheckBox.addItemListener(new NonSelectableItemChangeListener());
            } else {
                /**
                 * def class Anonymous event handler for the JCheckBox This dialog uses this listener to decide whether to include offlines in the model.
                 */
                offlineCheckBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        boolean showOfflines = e.getStateChange() == ItemEvent.SELECTED;
                        // A fresh model is built rather than editing the old one; the new model
                        // selects its first entry, so the previous choice is lost on each toggle.
                        m_PlatformModel = new PlatformComboBoxModel(getDescriptionsArray(showOfflines), showOfflines);
                        marvelsComboBox.setModel(m_PlatformModel);
                    }
                });
            }

            m_DialogControls[2] = offlineCheckBox;
        }

        // Finish with combo
        if (m_OnlineList.size() == 0)
            m_PlatformModel = new PlatformComboBoxModel(getDescriptionsArray(/* includeOfflines */ true), true);
        else
            m_PlatformModel = new PlatformComboBoxModel(getDescriptionsArray(/* includeOfflines */ false), false);

        // The model chosen above shows offlines only when there are no live platforms, which
        // matches the check box starting checked in that case.
        marvelsComboBox.setModel(m_PlatformModel);

        m_DialogControls[1] = marvelsComboBox;

        return m_DialogControls;
    }

    public HashMap getReturnParameters() {
        HashMap returnParameters = new HashMap();

        // An index of -1 (nothing chosen) falls back to the first entry; the index is then mapped
        // through the current model to its description's id.
        int selected = ((JComboBox) m_DialogControls[1]).getSelectedIndex();
        if (-1 == selected)
            selected = 0;

        returnParameters.put("marvelId", m_PlatformModel.getDescriptionAt(selected).getId());

        return returnParameters;
    }

    public void prepareMarvelLists() {
        // Each element becomes a description; types other than LIVE and OFFLINE are skipped, and
        // OFFLINE ones are skipped too unless the check box is requested.
        for (int i = 0; i < m_MarvelsList.getLength(); i++) {
            Element platformElement = (Element) m_MarvelsList.item(i);
            PlatformDescription platformDescription = new PlatformDescription(platformElement);

            if (platformDescription.getType().equals(PlatformDescription.LIVE))
                m_OnlineList.add(platformDescription);
            else if (platformDescription.getType().equals(PlatformDescription.OFFLINE) && (m_CheckBoxNeeded == true))
                m_OfflineList.add(platformDescription);
        }

        Collator collator = PlatformDescriptionCollator.getInstance();
        collator.setStrength(Collator.PRIMARY);

        // Each list is sorted on its own with the same collator at primary strength; offlines are
        // later appended after all live entries, never merged into their order.
        Collections.sort(m_OnlineList, collator);
        Collections.sort(m_OfflineList, collator);
    }

    /**
     * Picks the description with the most characters, not the one widest in pixels, and stores
     * that string's pixel width; on a tie the earlier one is kept. For example, descriptions of 12
     * and 15 characters give the width of the 15-character one, even if the 12-character one
     * renders wider. Both lists are scanned, so the width covers offlines even while the combo
     * shows live platforms only.
     */
    public void computeMaxWidthInPixels(FontMetrics fontMetrics) {
        int maxStringLength = 0;

        ArrayList allPlatforms = new ArrayList();
        allPlatforms.addAll(m_OnlineList);
        allPlatforms.addAll(m_OfflineList);

        // Width of the description with the most characters
        Iterator it = allPlatforms.iterator();
        while (it.hasNext()) {
            PlatformDescription currentElement = (PlatformDescription) (it.next());
            String currentString = null;
            // When any offlines exist, every description is measured in its include-offline form,
            // whichever form the combo currently shows.
            if (m_OfflineList.size() == 0)
                currentString = currentElement.getDescription(false);
            else
                currentString = currentElement.getDescription(true);

            if (currentString.length() > maxStringLength) {
                maxStringLength = currentString.length();

                m_MaxStringLengthInPixels = fontMetrics.stringWidth(currentString);
            }
        }
    }

    /**
     * When only one list has entries, that list is returned whatever includeOfflines says. When
     * both have entries, live ones come first and offlines are appended only on request. When both
     * lists are empty, the first branch yields an empty array.
     */
    private PlatformDescription[] getDescriptionsArray(boolean includeOfflines) {
        PlatformDescription descriptionsArray[] = null;

        if (m_OfflineList.size() == 0) {
            descriptionsArray = new PlatformDescription[m_OnlineList.size()];
            return (PlatformDescription[]) (m_OnlineList.toArray(descriptionsArray));
        } else if (m_OnlineList.size() == 0) {
            descriptionsArray = new PlatformDescription[m_OfflineList.size()];
            return (PlatformDescription[]) (m_OfflineList.toArray(descriptionsArray));
        } else // Live and Offlines
        {
            ArrayList allPlatforms = new ArrayList();
            allPlatforms.addAll(m_OnlineList);

            if (includeOfflines)
                allPlatforms.addAll(m_OfflineList);

            descriptionsArray = new PlatformDescription[allPlatforms.size()];
            return (PlatformDescription[]) (allPlatforms.toArray(descriptionsArray));
        }
    }

}
