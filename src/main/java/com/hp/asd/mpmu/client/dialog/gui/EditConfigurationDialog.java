/*
 * Edits one template or configuration XML element through a SmartOptionPaneDialog. The constructor
 * chooses the title from the element's tag and from whether it has a parent yet, and gives the
 * element an idSaved attribute if it lacks one. getDialogControls builds the labels and fields in
 * a fixed array, and verifyInput reads the same slots back by index, so the two must stay in step.
 * verifyInput checks the input and may add or drop the element's Racks child when the template
 * reference is turned on or off. It then writes the attributes back through UpdateManager.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.MarvelUtils;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;
import com.hp.asd.mpmu.client.update.UpdateManager;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EditConfigurationDialog extends SmartOptionPaneDialog {
	/**
	 * Slot layout: 0 and 1 are the description label and field, 2 and 3 the name or address label
	 * and field, 4 the template checkbox and 5 the template combo box; 4 and 5 are filled only for
	 * configurations, and 6 to 8 stay null.
	 */
	private Object[] 	m_DialogControls;
	private boolean 	m_isModificationAllowed;
	private boolean 	m_isTemplate;
	private boolean 	m_isNewConfiguration;
	/**
	 * Whether the element had a templateRef when the controls were built; verifyInput compares the
	 * checkbox against it to detect a change.
	 */
	private boolean 	m_templateRefState;
	private Element 	m_Element;
	private Element 	m_Root;
	JComboBox<Object> 		templateListComboBox;

	public EditConfigurationDialog(Frame parentFrame, Element element, Element Root, boolean isModificationAllowed) {
		super(parentFrame, "");
		m_Element 			= element;
		m_Root				= Root;
		m_isTemplate 		= "MarvelTemplate".equals(m_Element.getTagName());
		m_isModificationAllowed = isModificationAllowed;
		// An element that has not been attached to any parent yet is treated as newly created.
		m_isNewConfiguration	= m_Element.getParentNode() == null;

		String resourceString;
		if (m_isNewConfiguration)
		{
			resourceString 	= (m_isTemplate)?
							"Dialogs.EditConfigurationDialog.CreateTemplate.DialogTitle"
							:
							"Dialogs.EditConfigurationDialog.CreateConfiguration.DialogTitle";
		}
		else
		{
			resourceString 	= (m_isTemplate)?
							"Dialogs.EditConfigurationDialog.TemplateProperties.DialogTitle"
							:
							"Dialogs.EditConfigurationDialog.ConfigurationProperties.DialogTitle";
		}
		setTitle(MPMU_Client.getResourceString(resourceString));
		
		// DOM getAttribute returns an empty string for a missing attribute, so only elements
		// without an idSaved get a generated one.
		if ("".equals(m_Element.getAttribute("idSaved")))
			m_Element.setAttribute("idSaved", generateUniqueID());
	}
	
    // Returns the first prefixed number that no element uses as idSaved yet.
    protected String generateUniqueID() {
    	// Counting starts at 1; for example, if MV-1 and MV-2 are taken, the third query finds
    	// nothing and MV-3 is returned.
    	long n = 0;
    	Element xmlElement = null;
    	String prefix = (m_isTemplate)?"MVT-":"MV-";
    	String ID;
    	while (true) {
    		ID = prefix + ++n;
    		// The leading // makes the XPath search the whole document, not only below m_Element.
    		String xpath = "//*[@idSaved='" + ID + "']";
            xmlElement = (Element)MPMU_Client.selectNodeList(m_Element, xpath).item(0);
            if (xmlElement == null)
            	break;
    	}
    	return ID;
    }
	
	protected void createTemplateList()
	{
        NodeList	templateList;

		templateListComboBox = new JComboBox<Object>();
		String templateRef = m_Element.getAttribute("templateRef");
		// Stays -1 when there is no reference or no id matches, which leaves the combo box with no
		// selection.
		int selected = -1;
		
		// Templates are read from m_Root's parent, which must be an Element for this cast to
		// succeed.
		Element cfg = (Element) m_Root.getParentNode();
		templateList = cfg.getElementsByTagName("MarvelTemplate");
		
		for (int i=0; i < templateList.getLength(); i++)
		{
			Element	template = (Element)templateList.item(i);
			templateListComboBox.addItem(new Description(template.getAttribute("id"), template.getAttribute("idSaved"), template.getAttribute("name")));
			if (templateRef.equals(template.getAttribute("id")))
				selected = i;
		}
		templateListComboBox.setSelectedIndex(selected);
	}
	
	protected String getHelpIDResourceString()
	{
		if (m_isTemplate)
		{
			if (m_isNewConfiguration)
				return "Dialogs.EditConfigurationDialog.TemplateNew.HelpID";
			else
				return "Dialogs.EditConfigurationDialog.Template.HelpID";
		}
		else
		{
			if (m_isNewConfiguration)
				return "Dialogs.EditConfigurationDialog.ConfigurationNew.HelpID";
			else
				return "Dialogs.EditConfigurationDialog.Configuration.HelpID";
		}
	}
	
	/**
	 * Must run before verifyInput, which casts the slots filled here; it also sets
	 * m_templateRefState and builds the combo box.
	 */
	protected Object[] getDialogControls()
	{
		m_DialogControls		= new Object[9];
		
		m_DialogControls[0]		= MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.Description");
		String description		= m_Element.getAttribute("description");
		m_DialogControls[1]		= new JTextField(description);
		((JComponent) m_DialogControls[1]).setEnabled(m_isModificationAllowed);

		if (m_isTemplate)
		{
			m_DialogControls[2]	= MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.Name");
			String name			= m_Element.getAttribute("name");
			m_DialogControls[3]	= new JTextField(name);
			((JComponent) m_DialogControls[3]).setEnabled(m_isModificationAllowed);
		}
		else
		{
			m_DialogControls[2] = MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.Address");
			String address 		= m_Element.getAttribute("pmuAddress");
			m_DialogControls[3] = new JTextField(address);
			((JComponent) m_DialogControls[3]).setEnabled(m_isModificationAllowed);
			
			// The listener enables the combo box whenever the box is ticked, but the checkbox
			// itself is disabled when modification is not allowed, so the user cannot toggle it
			// then.
			final JCheckBox checkbox = new JCheckBox(MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.TemplateRef"));
			m_templateRefState 	= !"".equals(m_Element.getAttribute("templateRef"));
			checkbox.setSelected(m_templateRefState);
			checkbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					templateListComboBox.setEnabled(checkbox.isSelected());
				}
				}
			);
			m_DialogControls[4] = checkbox;
			((JComponent) m_DialogControls[4]).setEnabled(m_isModificationAllowed);
			
			// Assigns templateListComboBox, so it has to run before the next line and before the
			// listener can fire.
			createTemplateList();
			templateListComboBox.setEnabled(checkbox.isSelected() && m_isModificationAllowed);
			m_DialogControls[5]	= templateListComboBox;
		}
		return m_DialogControls;
	}
	
	@SuppressWarnings("deprecation")
	protected boolean verifyInput()
	{
		String 	description = ((JTextField) m_DialogControls[1]).getText();
		if ("".equals(description))
		{
			DialogUtils.showWarning(
				this,
				MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.Error.InvalidDescription"),
				this.getTitle()
				);
			((JTextField) m_DialogControls[1]).requestFocus();
			return false;
		}
		
		String val  = ((JTextField) m_DialogControls[3]).getText();
		if (m_isTemplate)
		{
			if ("".equals(val))
			{
				DialogUtils.showWarning(
						this,
						MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.Error.InvalidName"),
						this.getTitle()
						);
				((JTextField) m_DialogControls[3]).requestFocus();
				return false;
			}
		}
		else
		{
			if (!MarvelUtils.isValidIpAddress(val))
			{
				DialogUtils.showWarning(
					this,
					MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.Error.InvalidIPAddress"),
					this.getTitle()
					);
				((JTextField) m_DialogControls[3]).requestFocus();
				return false;
			}
		}

		String id = "";
		String idSaved = "";
		
		if (!m_isTemplate)
		{
			if (((JCheckBox) m_DialogControls[4]).isSelected())
			{
				Description selectedTemplate = (Description) templateListComboBox.getSelectedItem();
				// The selection is null when nothing matched during createTemplateList and the
				// user picked nothing.
				id = (selectedTemplate == null) ? null : selectedTemplate.getId();
				if (id == null || "".equals(id))
				{
					DialogUtils.showWarning(
							this,
							MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.Error.InvalidTemplateRef"),
							this.getTitle()
							);
					templateListComboBox.requestFocus();
					return false;
				}
			}
		}
		
		int			ans;
		// Runs only for an existing configuration whose checkbox now differs from its initial
		// state.
		if (!m_isTemplate && ((JCheckBox) m_DialogControls[4]).isSelected() != m_templateRefState && !m_isNewConfiguration)
		{
			// Clearing a reference: OK copies the template's Racks into the element, and any other
			// answer appends an empty Racks with a new id, so the element keeps a Racks either
			// way.
			if (m_templateRefState)
			{
				
				ConfirmationDialog	confirmationDialog = new ConfirmationDialog(
						this,
						MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.ClearReference.DialogTitle"),
						MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.ClearReference.DialogMessage"),
						ConfirmationDialog.QUESTION
						);
				confirmationDialog.pack();
				confirmationDialog.setLocationRelativeTo(this);
				confirmationDialog.setVisible(true);
				ans = ((Integer) confirmationDialog.getValue()).intValue();
				if (ans != JOptionPane.OK_OPTION)
				{
					Element node	=	m_Element.getOwnerDocument().createElementNS(m_Element.getNamespaceURI(),  "Racks");
					node.setAttribute("id", MainWindow.getNewID());
					UpdateManager.safeAppendChild(m_Element, node);
				}
				else
				{
					// The old templateRef is still on the element here, because the attributes are
					// rewritten only further down.
					Element template = MPMU_Client.getElementById(m_Element.getAttribute("templateRef"));
					Element rack     = (Element) MPMU_Client.selectSingleNode(template, "./cfg:Racks");
					Element copyNode = (Element) rack.cloneNode(true);
					MainWindow.RemoveElementIDs(copyNode);
					MainWindow.FillElementIDs(copyNode);
					UpdateManager.safeAppendChild(m_Element, copyNode);
				}
			}
			else
			{
				// Setting a reference: declining returns false with nothing changed, and accepting
				// removes the element's own Racks.
				ConfirmationDialog	confirmationDialog = new ConfirmationDialog(
						this,
						MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.SetReference.DialogTitle"),
						MPMU_Client.getResourceString("Dialogs.EditConfigurationDialog.SetReference.DialogMessage"),
						ConfirmationDialog.QUESTION
						);
				confirmationDialog.pack();
				confirmationDialog.setLocationRelativeTo(this);
				confirmationDialog.setVisible(true);
				ans = ((Integer) confirmationDialog.getValue()).intValue();
				if (ans != JOptionPane.OK_OPTION)
				{
					return false;
				}
				UpdateManager.safeRemoveChild(MPMU_Client.selectSingleNode(m_Element, "./cfg:Racks"));
			}
		}

		String attrValue = ((JTextField) m_DialogControls[3]).getText();
		UpdateManager.safeSetAttribute(m_Element, (m_isTemplate)? "name" : "pmuAddress", attrValue);
		
		if (!m_isTemplate)
		{
			// With the box unticked both stay empty, so templateRef and templateRefSaved are
			// removed; when ticked, the selection was already checked above to be non-null.
			id = "";
			idSaved = "";
			if (((JCheckBox) m_DialogControls[4]).isSelected())
			{
				id = ((Description) templateListComboBox.getSelectedItem()).getId();
				idSaved = ((Description) templateListComboBox.getSelectedItem()).getIdSaved();
			}
			if ("".equals(id))
				UpdateManager.safeRemoveAttribute(m_Element, "templateRef");
			else
				UpdateManager.safeSetAttribute(m_Element, "templateRef", id);
			if ("".equals(idSaved))
				UpdateManager.safeRemoveAttribute(m_Element, "templateRefSaved");
			else
				UpdateManager.safeSetAttribute(m_Element, "templateRefSaved", idSaved);
			
		}

		attrValue = ((JTextField) m_DialogControls[1]).getText();
		// The description is written last, after every check and the Racks change have succeeded.
		UpdateManager.safeSetAttribute(m_Element,"description", attrValue, true);

		return true;
	}

}
