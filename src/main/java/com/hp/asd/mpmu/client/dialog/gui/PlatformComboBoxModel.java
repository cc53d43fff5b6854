/*
 * Combo model that stores platform descriptions but shows each one as text formatted by the
 * offline flag, starting with the first entry selected.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import javax.swing.DefaultComboBoxModel;

class PlatformComboBoxModel extends DefaultComboBoxModel {
    private boolean m_ShowOfflines = false;

    public PlatformComboBoxModel(PlatformDescription argElements[], boolean showOfflines) {
        super(argElements);

        m_ShowOfflines = showOfflines;
        if (getSize() > 0)
            setSelectedItem(getElementAt(0));
    }

    //------------------------ ComboBoxModel interface methods ------------------------

    public Object getElementAt(int index) {
        // Because this returns text, the selected item set in the constructor is a String too;
        // getDescriptionAt returns the stored object.
        return (((PlatformDescription) (super.getElementAt(index))).getDescription(m_ShowOfflines));
    }

    public PlatformDescription getDescriptionAt(int index) {
        return (PlatformDescription) (super.getElementAt(index));
    }
}
