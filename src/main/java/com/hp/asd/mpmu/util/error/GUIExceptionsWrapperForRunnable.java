package com.hp.asd.mpmu.util.error;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * <PRE>
 *  public void run () 
 *  {
 *      .
 *      .
 *      .  invoking source code that can throw checked or runtime
 *      .  exceptions within the branch or method (anonymous or defined)
 *      .
 *  }
 * 
 * have to be replaced with a call:
 * 
 *  new GUIExceptionsWrapperForRunnable (
 *      new Runnable () 
 *      {
 *          public void run ()
 *          {
 *              .
 *              .
 *              .  now source code throw checked or unchecked exceptions
 *              .  from within the branch or method (anonymous or defined)
 *              .
 *          }
 *      }
 *  ).run ();
 * </PRE>
 * 
 */
public class GUIExceptionsWrapperForRunnable
	extends ExceptionsWrapperForRunnable
{
    protected void handle (Throwable throwed)
    {
        JLabel errorPanel = new JLabel ();
        JScrollPane scrollPane = new JScrollPane (errorPanel);
        
        ByteArrayOutputStream os = new ByteArrayOutputStream ();
        PrintStream ps = new PrintStream (os, true);
        throwed.printStackTrace (ps);
        // JLabel renders text that starts with <HTML> as HTML, so a frame such as
        // "Foo.<init>(Foo.java:10)" would otherwise lose "<init>" as an unknown tag. Ampersands
        // are escaped first so the "&lt;" made afterwards does not become "&amp;lt;". trim drops
        // the trailing line break.
        String errorText = "<HTML><PRE>" + os.toString ().trim ().replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;") + "</PRE></HTML>";
        int tab;
        // Each pass swaps the first remaining tab for eight spaces, so "\tat X" becomes "
        // at X". The loop ends once no tab is left.
        while (true) 
        {
            tab = errorText.indexOf ('\t');
            if (tab >= 0)
            {
                errorText = errorText.substring (0, tab) +
                    "        " + errorText.substring (tab+1);
                
            }
            else
                break;
        }
            
        errorPanel.setText (errorText);
        // A null parent makes JOptionPane use its default frame.
        JOptionPane.showMessageDialog (
            m_MessageBoxParent,
            scrollPane,
            "Exception",
            JOptionPane.ERROR_MESSAGE
        );
    }
    
    private Component m_MessageBoxParent;
    
    public GUIExceptionsWrapperForRunnable (Runnable wrappedRunnable, Component messageBoxParent) 
    {
        super (wrappedRunnable);
        
        m_MessageBoxParent = messageBoxParent;
    }
    
    /**
     * Shows the dialog by running a body whose precondition always fails.
     */
    public static void main (String [] args)
    {
        new GUIExceptionsWrapperForRunnable (
            new Runnable ()
            {
                public void run ()
                {
                    Precondition.check (false, "Never allow running");
                }
            },
            null
        ).run ();
    }
}
