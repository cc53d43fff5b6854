/*
 * Holds the DOM description of the user interface and answers lookups into it by name. The
 * document comes either from setDocument or from getMUIFromServer, which copies the server's
 * schema element into a fresh document. Each public getter first calls its Init method. On first
 * use, that method scans one fixed path of the document and caches the matching elements in a map
 * keyed by an attribute. A map is filled only while it is empty, so clear() is what makes entries
 * from a replaced document visible. Every Init method requires a non-null document.
 */
package com.hp.asd.mpmu.client;

import com.hp.asd.mpmu.client.update.ServerSession;
import com.hp.asd.mpmu.util.error.Precondition;

import java.awt.Color;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JApplet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Marvel User Interface-> description in an XML file MUI file. It can be
 * received from the server through SOAP or loaded from m-ui.xml.
 */

public class MarvelUI {
    
    /**
     * Null until setDocument or getMUIFromServer runs; getRoot and every lookup need it set.
     */
    private Document document = null;
    
    /**
     * Caches filled lazily: Menus and Forms are keyed by the Name attribute, Knots and TreeKnots
     * by the Node attribute, and Colors map a partition number to a Color. When two elements share
     * a key, the later one in document order wins.
     */
    private final HashMap Menus = new HashMap(50);
    private final HashMap Knots = new HashMap(50);
    private final HashMap Forms = new HashMap(50);
    private final HashMap Colors = new HashMap(50);
    private final HashMap TreeKnots = new HashMap(50);
    
    private static final String MUI_Name = "m-ui.xml";
    
    ServerSession m_ServerSession;
    
    /**
     * Only stores the session used by getMUIFromServer; no document is loaded here.
     */
    public MarvelUI(JApplet applet, ServerSession serverSession) {
        long lt = System.currentTimeMillis();
        
        m_ServerSession = serverSession;
    }
    
    /**
     * Drops the document and every cache, so after a new document is set the next lookup rebuilds
     * its map from it.
     */
    public void clear() {
        document = null;
        Menus.clear();
        Knots.clear();
        Forms.clear();
        Colors.clear();
        TreeKnots.clear();
    }
    
    /**
     * Parses m-ui.xml resolved against the applet's document base URL; on any URL or parse failure
     * the error is reported and null is returned.
     */
    private Document LoadUI(JApplet applet) {
        Document doc = null;
        try {
            DOMParser parser = new DOMParser();
            parser.parse(new URL(applet.getDocumentBase(), MUI_Name).toString());
            doc = parser.getDocument();
        } catch (Exception e) {
            MPMU_Client.Exception(e);
        }
        return doc;
    }
    
    public Document getDocument() {
        return document;
    }
    
    public void setDocument(Document mui) {
        document = mui;
    }
    
    public Element getRoot() {
        return document.getDocumentElement();
    }
    
    private void InitKnot() {
        Precondition.check(null != document, "Not null document");
        // Knots initialized ?
        if (!Knots.isEmpty()) {
            return;
        }
        
        Element ele = null;
        
        // Get all the Knots
        NodeList pads = MPMU_Client.selectNodeList(document.getDocumentElement(), "/MarvelUI/Knots/Knot");
        // When the query yields no list, or no matching elements, the map stays empty, so the next
        // lookup runs the query again.
        if (pads == null) {
            return;
        }
        
        for (int i = 0; i < pads.getLength(); i++) {
            ele = (Element) pads.item(i);
            
            // Get the Node name
            String nodeName = ele.getAttribute("Node");
            Knots.put(nodeName, ele);
        }
    }
    
    private void InitMenu() {
        Precondition.check(null != document, "Not null document");
        // Menu initialized ?
        if (!Menus.isEmpty()) {
            return;
        }
        
        Element ele = null;
        
        // Get all the Menus
        NodeList pads = MPMU_Client.selectNodeList(document.getDocumentElement(), "/MarvelUI/Menus/Menu");
        if (pads == null) {
            return;
        }
        
        for (int i = 0; i < pads.getLength(); i++) {
            ele = (Element) pads.item(i);
            
            // Get the Menu name
            String menuName = ele.getAttribute("Name");
            Menus.put(menuName, ele);
        }
    }
    
    private void InitTreeKnot() {
        Precondition.check(null != document, "Not null document");
        // Knots initialized ?
        if (!TreeKnots.isEmpty()) {
            return;
        }
        
        Element ele = null;
        
        // Get all the TreeKnots
        NodeList pads = MPMU_Client.selectNodeList(document.getDocumentElement(), "/MarvelUI/TreeView/TreeKnot");
        if (pads == null) {
            return;
        }
        
        for (int i = 0; i < pads.getLength(); i++) {
            ele = (Element) pads.item(i);
            
            // Get the Node name
            String nodeName = ele.getAttribute("Node");
            TreeKnots.put(nodeName, ele);
        }
    }
    
    private void InitColor() {
        Precondition.check(null != document, "Not null document");
        // Colors initialized ?
        if (!Colors.isEmpty()) {
            return;
        }
        
        Element ele = null;
        
        // Get all the HardPartitions
        NodeList pads = MPMU_Client.selectNodeList(document.getDocumentElement(), "/MarvelUI/LogicalView/HardPartition");
        if (pads == null) {
            return;
        }
        
        for (int i = 0; i < pads.getLength(); i++) {
            ele = (Element) pads.item(i);
            
            // Get the partition number; the color is given in hexadecimal
            String col = ele.getAttribute("Number");
            // Number is read as decimal and Color as hexadecimal RGB, so Number 3 with Color
            // FF0000 maps 3 to pure red; a value that does not parse throws NumberFormatException
            // out of the loop.
            Colors.put(new Integer(Integer.parseInt(col)), new Color(Integer.parseInt(ele.getAttribute("Color"), 16)));
        }
    }
    
    private void InitForm() {
        Precondition.check(null != document, "Not null document");
        
        // Form initialized ?
        if (!Forms.isEmpty()) {
            return;
        }
        
        Element ele = null;
        
        // Get all the Forms
        NodeList pads = MPMU_Client.selectNodeList(document.getDocumentElement(), "/MarvelUI/Forms/Form");
        if (pads == null) {
            return;
        }
        
        for (int i = 0; i < pads.getLength(); i++) {
            ele = (Element) pads.item(i);
            
            // Get the Form name
            String node = ele.getAttribute("Name");
            Forms.put(node, ele);
        }
    }
    
    public Element getKnot(String node) {
        InitKnot();
        return (Element) Knots.get(node);
    }
    
    public Element getMenu(String node) {
        InitMenu();
        return (Element) Menus.get(node);
    }
    
    public Element getTreeKnot(String node) {
        InitTreeKnot();
        return (Element) TreeKnots.get(node);
    }
    
    public Color getColor(int color) {
        InitColor();
        // -1 is answered with white before any map lookup.
        if (color == -1) {
            return MPMU_Client.ColorWhite;
        }
        // map the partition onto the colors numbered from 1 to 32
        color = (color % 32) + 1;
        // Partition numbers are folded onto keys 1 to 32: 0 gives 1, 31 gives 32, and 32 gives 1
        // again. A key with no HardPartition of that number yields null.
        return (Color) Colors.get(new Integer(color));
    }
    
    public Element getForm(String node) {
        InitForm();
        return (Element) Forms.get(node);
    }
    
    /**
     * Returns the live cache, which stays empty until getMenu has run at least once since the last
     * clear.
     */
    public HashMap getMenuMap() {
        return Menus;
    }
    
    public boolean getMUIFromServer(String object) {
        MPMU_Client.Info("Trying to get MUI through SOAP... ");
        
        try {
            // The field is replaced before the server call, so if the call fails the object keeps
            // an empty document rather than the previous one.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // importNode makes a deep copy owned by the new document, which DOM requires before
            // appendChild can attach it as the root.
            Element mui = (Element) document.importNode(m_ServerSession.getAvailableServerApi().GetUiSchema(object), true);
            document.appendChild(mui);
            return true;
        } catch (Exception e) {
            MPMU_Client.Exception(e);
        }
        
        // Any failure is reported and turns into false; the caches are left untouched either way.
        return false;
    }
    
}
