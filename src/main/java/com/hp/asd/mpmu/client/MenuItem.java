/*
 * A Swing menu item that carries two script strings and an XML element, each handed back unchanged
 * by its getters.
 */
package com.hp.asd.mpmu.client;

import javax.swing.JMenuItem;

import org.w3c.dom.Element;

public class MenuItem extends JMenuItem {
    
    Object topJS;
    String jsCommand;
    String jsEnabled;
    Element m_MuiElement;
    
    /**
     * Only the label and element are set here; both scripts stay null until their setters run.
     */
    public MenuItem(Object js, String name, Element mui) {
        super(name);
        topJS = js;
        m_MuiElement = mui;
    }
    
    public String getJS() {
        return jsCommand;
    }
    
    public void setJS(String js) {
        jsCommand = js;
    }
    
    public String getEnabledJS() {
        return jsEnabled;
    }
    
    public void setEnabledJS(String js) {
        jsEnabled = js;
    }
    
    public Element getMuiElement() {
        return m_MuiElement;
    }
}
