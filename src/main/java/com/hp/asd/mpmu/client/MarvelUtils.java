/*
 * Static helpers for the client: render a DOM element as indented XML text, show text in one
 * reusable scrolling dialog, strip a page file name from a document base URL, and check a dotted
 * IPv4 address.
 */
package com.hp.asd.mpmu.client;

import java.io.IOException;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

/**
 * Some useful utils methods used in the project
 */

public class MarvelUtils {
    
    /**
     * Shared by every showDialog call; created on first use and kept afterwards.
     */
    private static JDialog dialog = null;
    
    static public String printXml(Element ele) {
        StringWriter writer = new StringWriter();
        try {
            OutputFormat format = new OutputFormat();
            
            format.setIndent(4);
            // A line width of 0 turns off line wrapping, so only the indentation shapes the
            // output.
            format.setLineWidth(0);
            new XMLSerializer(writer, format).serialize(ele);
        } catch (IOException e) {
            
        }
        // An IOException is swallowed, and whatever was written so far is returned.
        return writer.toString();
    }
    
    static public void showDialog(String s) {
        if (dialog == null) {
            dialog = new JDialog();
            dialog.setSize(600, 500);
            dialog.setLocation(100, 100);
        }
        
        // Old content is removed so each call shows only the new text; size and position are set
        // only when the dialog is first created.
        dialog.getContentPane().removeAll();
        final JTextArea textArea = new JTextArea(s);
        JScrollPane scrollPane = new JScrollPane(textArea);
        dialog.getContentPane().add(scrollPane);
        dialog.show();
    }
    
    static public String convertDocumentBase(String documentBase) {
        String newDocumentBase = null;
        // remove the file name (valid ex = http://localhost:8080/index.html -> http://localhost:8080
        if (documentBase.lastIndexOf("/") == documentBase.length() - 1) {
            newDocumentBase = documentBase;
        } else {
            if ((documentBase.indexOf(".html") != -1) || (documentBase.indexOf(".htm") != -1)) {
                newDocumentBase = documentBase.substring(0, documentBase.lastIndexOf("/"));
            } else {
                newDocumentBase = documentBase;
            }
        }
        return newDocumentBase;
    }
    
    static public String convertDocumentBase(JApplet parent) {
        String newDocumentBase = null;
        // Returns null when reading or converting the base throws.
        try {
            newDocumentBase = convertDocumentBase(parent.getDocumentBase().toString());
            
        } catch (Exception ex) {
            MPMU_Client.Exception(ex);
        }
        
        return newDocumentBase;
    }
    
    static public boolean isValidIpAddress(String ipAddress) {
        final int IP_V4_NB_FIELDS = 4;
        final int IP_V4_FIELD_MAX_VALUE = 255;
        boolean isValidIpAddress = false;
        // Check for 4 composants , .
        // Each one contains a value in [ 0 , 255]
        int i = 0;
        // the tokenizer skips empty fields
        if (ipAddress.startsWith(".") || ipAddress.endsWith(".") || ipAddress.indexOf("..") != -1) {
            return false;
        }
        // The check above matters because StringTokenizer skips empty fields: 1..2.3.4 would
        // otherwise give four tokens and pass.
        StringTokenizer tokenizer = new StringTokenizer(ipAddress, ".");
        while (tokenizer.hasMoreTokens()) {
            i++;
            String intAsAString = tokenizer.nextToken();
            try {
                int intValue = Integer.parseInt(intAsAString);
                if ((intValue < 0) || (intValue > IP_V4_FIELD_MAX_VALUE)) {
                    return false;
                }
            } catch (java.lang.NumberFormatException nfe) {
                return false; // not a number
            }
        }
        if (IP_V4_NB_FIELDS == i) {
            isValidIpAddress = true;
        }
        return isValidIpAddress;
    }
}
