/*
 * Collects a file name, an OS name and a marketing model for saving; the two names default to
 * passed parameters or else to resource strings. getDialogControls builds the fields. verifyInput
 * checks the file name's characters and that a model was chosen. getReturnParameters then reports
 * the three values keyed by name, giving the model as its define id.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.MarvelDefines;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;
import com.hp.asd.mpmu.util.error.Precondition;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class SaveCDLDialog extends SmartOptionPaneDialog {
    /**
     * Used both as the delimiter set for the tokenizer in verifyInput and, word for word, in the
     * warning text.
     */
    private static final String m_InvalidCharacters = "\\/:;*?\"<>|";

    private JTextField m_FileName;
    private JTextField m_OSName;
    private JComboBox m_MarketingModel;

    public SaveCDLDialog(Frame i_Owner, String i_Title) {
        super(i_Owner, i_Title);

        getOptionPane().setIcon(ImageManager.GetIcon("logical32.gif"));
    }

    public SaveCDLDialog(Dialog i_Owner, String i_Title) {
        super(i_Owner, i_Title);

        getOptionPane().setIcon(ImageManager.GetIcon("logical32.gif"));
    }

    protected String getHelpIDResourceString() {
        return ("Dialogs.SaveCDL.HelpID");
    }

    protected Object[] getDialogControls() {
        // The File name text field
        String fileNameDefaultValue = null;

        // Fill in default value from parameters.
        if (true == hasParameter("fileName"))
            fileNameDefaultValue = getParameterAsString("fileName");
        else
            fileNameDefaultValue = MPMU_Client.getResourceString("Dialogs.SaveCDL.FileName.Default");

        m_FileName = new JTextField(fileNameDefaultValue);

        // The OS Name field
        String osNameDefaultValue = null;

        // Fill in default value from parameters.
        if (true == hasParameter("osName"))
            osNameDefaultValue = getParameterAsString("osName");
        else
            osNameDefaultValue = MPMU_Client.getResourceString("Dialogs.SaveCDL.OSName.Default");

        m_OSName = new JTextField(osNameDefaultValue);

        // The Systems Model combo box field
        m_MarketingModel = new JComboBox();

        // The choices come from the defines of data type SystemMarketingModel; each is wrapped so
        // the combo shows its text but keeps its id.
        Iterator modelsIterator = MainWindow.getMDefines().getDataType("SystemMarketingModel").getAllDefines();
        while (modelsIterator.hasNext() == true) {
            ModelComboBoxItem modelItem = new ModelComboBoxItem((MarvelDefines.Define) (modelsIterator.next()));
            m_MarketingModel.addItem(modelItem);
        }

        // No default value for systems model
        m_MarketingModel.setSelectedIndex(-1);

        // DISPLAY
        return new Object[] { MPMU_Client.getResourceString("Dialogs.SaveCDL.FileName"),
                m_FileName, MPMU_Client.getResourceString("Dialogs.SaveCDL.OSName"),
                m_OSName, MPMU_Client.getResourceString("Dialogs.SaveCDL.Model"),
                m_MarketingModel };
    }

    public HashMap getReturnParameters() {
        HashMap returnParameters = new HashMap();

        returnParameters.put("fileName", m_FileName.getText());

        returnParameters.put("osName", m_OSName.getText());

        // The selected item is cast and dereferenced, so a model must be selected; verifyInput
        // does not pass with none selected.
        returnParameters.put("marketingModel",
                ((ModelComboBoxItem) (m_MarketingModel.getSelectedItem())).getId());

        return returnParameters;
    }

    protected boolean verifyInput() {
        // The file name must not contain any invalid character.
        final boolean verificationSucceeded = true;
        final boolean verificationFailed = false;

        // With the invalid characters as delimiters, a clean name yields exactly one token equal
        // to the whole text. For example, "a/b" gives two tokens, "/ab" gives one token "ab" that
        // differs from the text, and an empty name gives zero tokens, so all three fail.
        StringTokenizer fileNameInvalidCharacterTokenizer = new StringTokenizer(
                m_FileName.getText(), m_InvalidCharacters);
        if (1 != fileNameInvalidCharacterTokenizer.countTokens()
                || !m_FileName.getText().equals(fileNameInvalidCharacterTokenizer.nextToken())) {
            StringBuffer invalidCharactersStringBuffer = new StringBuffer();
            invalidCharactersStringBuffer.append(
                    MPMU_Client.getResourceString("Dialogs.SaveCDL.Error.InvalidFileName"));
            invalidCharactersStringBuffer.append(" ");
            invalidCharactersStringBuffer.append(m_InvalidCharacters);

            DialogUtils.showWarning(this, invalidCharactersStringBuffer.toString(),
                    getTitle());

            // Focus goes back to the offending field before the failure is reported.
            m_FileName.requestFocus();
            return verificationFailed;
        }

        // The combo starts at index -1, so this catches a user who never picked a model.
        if (null == m_MarketingModel.getSelectedItem()) {
            DialogUtils.showWarning(this,
                    MPMU_Client.getResourceString("Dialogs.SaveCDL.Error.InvalidModel"),
                    getTitle());

            m_MarketingModel.requestFocus();
            return verificationFailed;
        }

        return verificationSucceeded;
    }

    /**
     * Wraps a model define so the combo displays its text through toString while its id can still
     * be returned; a null define fails the precondition check.
     */
    private class ModelComboBoxItem {
        MarvelDefines.Define m_ModelDefine;

        public ModelComboBoxItem(MarvelDefines.Define i_ModelDefine) {
            Precondition.check(null != i_ModelDefine, "Valid model define");
            m_ModelDefine = i_ModelDefine;
        }

        public String toString() {
            return m_ModelDefine.getText();
        }

        public String getId() {
            return m_ModelDefine.getId();
        }
    }
}
