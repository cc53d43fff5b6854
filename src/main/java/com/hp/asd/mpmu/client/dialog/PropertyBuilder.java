/*
 * Lays out the fields of one property page in an UpdatablePanel, one addFieldFromMui call per
 * field, choosing the layout from the prototype's Type attribute or, for tables, its element name.
 * A row counter gives each newly placed element its gridy. Two flags remember whether the previous
 * field was static-style or a button, so consecutive Static, checkbox, Node and DatePeeker fields
 * share one two-column pane and consecutive buttons share one row. Callers add fields in display
 * order, then take the filled panel from getResult.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.execution.ScriptingContext;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;

import javax.swing.JPanel;

import org.w3c.dom.Element;

/**
 * This class builds the Property Table Panel within the Windows.
 *
 */
public class PropertyBuilder {

    private final ScriptingContext m_scriptingContext;
    private MainWindow m_mainWindow;
    private final UpdatablePanel m_updatablePanel;
    /**
     * Next gridy to use; a field advances it by one, and a text area or a named table advances it
     * by two.
     */
    private int m_currentYPosition;
    /**
     * True when the previous field was Static, checkbox or Node, so the static-style add methods
     * append to the open panes instead of starting a group.
     */
    private boolean m_staticConstructing;
    private boolean m_buttonConstructing;
    /**
     * Panes of the open group; each new group replaces them, and addButton also reuses
     * m_EnclosingPane.
     */
    private JPanel m_LeftStaticPane;
    private JPanel m_RightStaticPane;
    private JPanel m_EnclosingPane;


    public PropertyBuilder(ScriptingContext scriptingContext,
                           Element root,
                           MainWindow mainWindow,
                           Element propertyPage) {
        m_scriptingContext = scriptingContext;
        m_mainWindow = mainWindow;
        // Created once and filled by every add method; getResult returns this same instance.
        m_updatablePanel = new UpdatablePanel(root, propertyPage);
    }

    public UpdatablePanel getResult() {
        return m_updatablePanel;
    }

    public void addFieldFromMui(Element elem,
                                Element prototype,
                                boolean isSingleColumn) {

        // A Type matching no branch adds nothing, but still clears both flags below, which closes
        // any open group.
        String fieldType = prototype.getAttribute("Type");
        if (fieldType.equals("Static") || fieldType.equalsIgnoreCase("checkbox")) {
            addStatic(elem, prototype, isSingleColumn);
        } else if (fieldType.equals("TextArea")) {
            addTextArea(elem, prototype);
        } else if (fieldType.equals("DatePeeker")) {
            addDatePeeker(elem, prototype, isSingleColumn);
        } else if (prototype.getNodeName().equals("Table")) {
            addTable(elem, prototype);
        } else if (fieldType.equals("Button")) {
            addButton(elem, prototype);
        } else if (fieldType.equals("Node")) {
            addNode(elem, prototype, isSingleColumn);
        }

        // The flags are set after the add call, so each add method sees the previous field's kind.
        // For example, Static, Node, Button, Button gives one name/value pane for the first two
        // fields and one button row for the last two.
        m_staticConstructing = false;
        if (fieldType.equals("Static") || fieldType.equalsIgnoreCase("checkbox") || fieldType.equals("Node")) {
            m_staticConstructing = true;
        }

        m_buttonConstructing = false;
        if (fieldType.equals("Button")) {
            m_buttonConstructing = true;
        }


    }

    private void addStatic(Element elem, Element prototype, boolean multiColumn) {

        NameComponent nameField = new NameComponent(prototype);
        StaticValueComponent valueField = new StaticValueComponent(elem, prototype, m_scriptingContext);

        GridBagConstraints c = DialogConstraints.getDefaultLabelConstraints();
        c.gridy = m_currentYPosition;
        // Single-column layouts get weighty = 1; the constraints only take effect for a group's
        // first row, where the enclosing pane is added.
        if (!multiColumn) {
            c.weighty = 1;
        }

        if (!m_staticConstructing) {
            //If this is the first static component of this set, create both the panels
            //for the name components and the value components and another holding them.
            m_LeftStaticPane = new JPanel(new GridLayout(0, 1));
            // GridLayout(0, 1) stacks any number of rows in one column, and the enclosing
            // GridLayout(1, 0) sets the two stacks side by side, so the n-th name lines up with
            // the n-th value.
            m_RightStaticPane = new JPanel(new GridLayout(0, 1));
            m_EnclosingPane = new JPanel(new GridLayout(1, 0));

            m_EnclosingPane.add(m_LeftStaticPane);
            m_EnclosingPane.add(m_RightStaticPane);

            m_updatablePanel.add(m_EnclosingPane, c);

        }
        m_LeftStaticPane.add(nameField);
        m_RightStaticPane.add(valueField);

        // Only the value component goes to detectUpdates; the name label does not.
        m_updatablePanel.detectUpdates(valueField, prototype);

        // Advanced even when the field joined an existing group and added nothing to the outer
        // panel, so gridy values rise but need not be consecutive.
        m_currentYPosition++;
    }

    /**
     * Groups exactly like addStatic, but the value side is a NodeValueComponent that also gets the
     * main window.
     */
    private void addNode(Element elem, Element prototype, boolean multiColumn) {
        NameComponent nameField = new NameComponent(prototype);
        NodeValueComponent valueField = new NodeValueComponent(elem, prototype, m_scriptingContext, m_mainWindow);

        GridBagConstraints c = DialogConstraints.getDefaultLabelConstraints();
        c.gridy = m_currentYPosition;
        if (!multiColumn) {
            c.weighty = 1;
        }

        if (!m_staticConstructing) {
            //If this is the first static component of this set, create both the panels
            //for the name components and the value components and another holding them.
            m_LeftStaticPane = new JPanel(new GridLayout(0, 1));
            m_RightStaticPane = new JPanel(new GridLayout(0, 1));
            m_EnclosingPane = new JPanel(new GridLayout(1, 0));

            m_EnclosingPane.add(m_LeftStaticPane);
            m_EnclosingPane.add(m_RightStaticPane);

            m_updatablePanel.add(m_EnclosingPane, c);

        }
        m_LeftStaticPane.add(nameField);
        m_RightStaticPane.add(valueField);

        m_updatablePanel.detectUpdates(valueField, prototype);

        m_currentYPosition++;
    }

    /**
     * Takes two rows of its own, a header and then the text area, and never joins a group; the
     * text area is not passed to detectUpdates.
     */
    private void addTextArea(Element elem, Element prototype) {
        HeaderComponent headerField = new HeaderComponent(prototype);
        GridBagConstraints headerConstraints = DialogConstraints
            .getDefaultTextAreaHeaderConstraints();
        headerConstraints.gridy = m_currentYPosition;
        m_updatablePanel.add(headerField, headerConstraints);
        ++m_currentYPosition;

        TextAreaComponent textAreaField = new TextAreaComponent(elem, prototype);
        GridBagConstraints textAreaConstraints = DialogConstraints
            .getDefaultTextAreaConstraints();
        textAreaConstraints.gridy = m_currentYPosition;
        m_updatablePanel.add(textAreaField, textAreaConstraints);
        ++m_currentYPosition;
    }

    private void addTable(Element elem, Element prototype) {

        // layout the physical components

        GridBagConstraints headerConstraints = DialogConstraints
            .getDefaultTableHeaderConstraints();
        headerConstraints.gridy = m_currentYPosition;
        // The header is added only when Name is non-blank after trimming, so an unnamed table
        // takes one row instead of two.
        if (!prototype.getAttribute("Name").trim().equals("")) {
            HeaderComponent headerField = new HeaderComponent(prototype);
            m_updatablePanel.add(headerField, headerConstraints);
            ++m_currentYPosition;
        }

        TableComponent tableField =
            new TableComponent(elem, prototype, m_scriptingContext, m_mainWindow);
        GridBagConstraints tableConstraints = DialogConstraints.getDefaultTableConstraints();
        m_updatablePanel.add(tableField, tableConstraints);

        m_updatablePanel.detectUpdates(tableField, prototype);

        ++m_currentYPosition;
    }

    /**
     * Puts a StaticValueComponent in the left column and a DatePeekerValueComponent in the right,
     * with no name label and no detectUpdates. addFieldFromMui does not set the static flag for
     * this type, so the next static-style field starts a new group.
     */
    private void addDatePeeker(Element elem, Element prototype, boolean multiColumn) {
        StaticValueComponent valueField = new StaticValueComponent(elem, prototype, m_scriptingContext);
        DatePeekerValueComponent dateField = new DatePeekerValueComponent();

        GridBagConstraints c = DialogConstraints.getDefaultLabelConstraints();
        c.gridy = m_currentYPosition;
        if (!multiColumn) {
            c.weighty = 1;
        }

        if (!m_staticConstructing) {
            //If this is the first static component of this set, create both the panels
            //for the name components and the value components and another holding them.
            m_LeftStaticPane = new JPanel(new GridLayout(0, 1));
            m_RightStaticPane = new JPanel(new GridLayout(0, 1));
            m_EnclosingPane = new JPanel(new GridLayout(1, 0));

            m_EnclosingPane.add(m_LeftStaticPane);
            m_EnclosingPane.add(m_RightStaticPane);

            m_updatablePanel.add(m_EnclosingPane, c);
        }

        m_LeftStaticPane.add(valueField);
        m_RightStaticPane.add(dateField);

        m_currentYPosition++;
    }

    private void addButton(Element elem, Element prototype) {
        ButtonComponent buttonField = new ButtonComponent(elem, prototype, m_scriptingContext);

        GridBagConstraints c = DialogConstraints.getDefaultButtonConstraints();
        c.gridy = m_currentYPosition;

        // Consecutive buttons share one GridLayout(1, 0) row, and each button adds a column to it.
        if (!m_buttonConstructing) {
            //If this is the first button of this set, create a container for them
            //to be listed in a single line.
            m_EnclosingPane = new JPanel(new GridLayout(1, 0));
            m_updatablePanel.add(m_EnclosingPane, c);
        }
        m_EnclosingPane.add(buttonField);
        m_updatablePanel.detectUpdates(buttonField, prototype);

        m_currentYPosition++;
    }

    /**
     * Process a template text element, which means to resolve any XPath expressions
     * into strings and return the (substituted) result.
     *
     * @param elem      the template text element whose Value attribute is resolved
     * @param prototype the ui schema element passed on to the XPath preprocessing
     * @return the string result
     */
    public static String parseTextTemplate(Element elem, Element prototype) {
        String tmpl = elem.getAttribute("Value");
        return MPMU_Client.PreprocessXPath(elem, prototype, tmpl);
    }
}
