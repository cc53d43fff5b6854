/*
 * Gives scripts a bridge to the client's GUI: an instance bound to the main window builds named
 * dialogs on the window's topmost frame, and static helpers show a yes/no confirmation or an error
 * message. Each helper wraps its JOptionPane call in a GuiRunnableTask, runs it through an
 * EventDispatchThreadExecutor and waits on the task, so the calling thread continues only after
 * the job has run.
 */
package com.hp.asd.mpmu.client.scripting;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;
import com.hp.asd.mpmu.client.dialog.gui.AssignMemoryDialog;
import com.hp.asd.mpmu.client.dialog.gui.CreateHardPartitionDialog;
import com.hp.asd.mpmu.client.dialog.gui.CreateSubPartitionDialog;
import com.hp.asd.mpmu.client.dialog.gui.DateInputDialog;
import com.hp.asd.mpmu.client.dialog.gui.FirmwareDialog;
import com.hp.asd.mpmu.client.dialog.gui.SaveCDLDialog;
import com.hp.asd.mpmu.client.dialog.gui.SetOCPDisplayDialog;
import com.hp.asd.mpmu.client.dialog.gui.TurnOnAllCableIndicatorsDialog;
import com.hp.asd.mpmu.client.execution.executor.EventDispatchThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.GuiRunnableTask;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

public class JSTop
{
    /**
     * The window is only stored here; its topmost frame, applet and activity view are read on each
     * createDialog call.
     */
    public JSTop(MainWindow mainWindow)
    {
        m_MainWindow        = mainWindow;        
    }
        
    /**
     * Matches dialogType case-sensitively against a fixed set of names, each mapping to a dialog
     * class and a localized title. LoadTestFirmware and UpgradeFirmware both yield a
     * FirmwareDialog and differ only in title. A null dialogType throws NullPointerException at
     * the first equals.
     */
    public SmartOptionPaneDialog createDialog(String dialogType)
    {
        SmartOptionPaneDialog dialog = null;
        Frame topWindow = m_MainWindow.getTopmostFrame();
        
        if (dialogType.equals("SetOCPDisplay"))
        {
            dialog = new SetOCPDisplayDialog(topWindow, MPMU_Client.getResourceString("Dialogs.OCPDisplay.Title"));
        }
        else if (dialogType.equals("CreateHardPartition"))
        {
            dialog = new CreateHardPartitionDialog(topWindow, MPMU_Client.getResourceString("Dialogs.CreateHardPartition.Title"));
        }
        else if (dialogType.equals("CreateSubPartition"))
        {
            dialog = new CreateSubPartitionDialog(topWindow, MPMU_Client.getResourceString("Dialogs.CreateSubPartition.Title"));
        }
        else if (dialogType.equals("TurnOnAllCableIndicators"))
        {
            dialog = new TurnOnAllCableIndicatorsDialog(topWindow, MPMU_Client.getResourceString("Dialogs.CableIndicators.Title"));
        }
        else if (dialogType.equals("AssignMemory"))
        {
            dialog = new AssignMemoryDialog(topWindow, MPMU_Client.getResourceString("Dialogs.AssignMemory.Title"));
        }
        else if (dialogType.equals("LoadTestFirmware"))
        {
            dialog = new FirmwareDialog(topWindow, MPMU_Client.getResourceString("Dialogs.Firmware.LoadTitle"));
        }
        else if (dialogType.equals("UpgradeFirmware"))
        {
            dialog = new FirmwareDialog(topWindow, MPMU_Client.getResourceString("Dialogs.Firmware.UpgradeTitle"));
        }
        else if (dialogType.equals("InputDate"))
        {
            dialog = new DateInputDialog(topWindow, MPMU_Client.getResourceString("Dialogs.DateInput.Title"));
        }
        else if (dialogType.equals("SaveCDL"))
        {
            dialog = new SaveCDLDialog(topWindow, MPMU_Client.getResourceString("Dialogs.SaveCDL.Title"));
        }

        // An unknown name, e.g. "setocpdisplay" in lower case, reaches here with dialog still
        // null. A failure message goes to the activity view and null is returned, so callers must
        // check the result.
        if (null == dialog)
        {
            m_MainWindow.getActivityView().setMessage("Cannot find dialog with name \'" + dialogType + "\'", 
                                                      null, "fail2.gif");
        }
        else
        {
            dialog.setParentApplet(m_MainWindow.getApplet());
        }
        
        return dialog;        
    }        
    
    private static boolean internalAskConfirmation(Component parentComponent, 
                                                   String message,
                                                   String title)
    {
        // Only Yes gives YES_OPTION, so choosing No or closing the window both count as a refusal.
        int response =JOptionPane.showConfirmDialog (null, message, title,
                                                     JOptionPane.YES_NO_OPTION);
        return response == JOptionPane.YES_OPTION;
    }        
        
    public static boolean askConfirmation(final Component parentComponent, 
                                          final String message, 
                                          final String title)
    {
        // The job only ever clears the task's m_IsOk flag, and only on a refusal; the method then
        // reports that flag through isOk.
        GuiRunnableTask task = new GuiRunnableTask ()
        {
            public void doTheJob()
            {
                if (false == internalAskConfirmation (parentComponent, message, title))
                    m_IsOk = false;
            }
        };
        
        EventDispatchThreadExecutor executor = new EventDispatchThreadExecutor ();
        executor.execute (task);
        // Blocks until the job has run, so isOk below reads the flag after the user has answered.
        task.waitForCompletion ();
        
        return task.isOk();
    }
    
    public static void showErrorMessage(Component parentComponent, final String message, final String title)
    {
        GuiRunnableTask task = new GuiRunnableTask ()
        {
            public void doTheJob()
            {
                JOptionPane.showMessageDialog (null, message, title, JOptionPane.ERROR_MESSAGE);
            }
        };
        
        EventDispatchThreadExecutor executor = new EventDispatchThreadExecutor ();
        executor.execute (task);
        // Waits on the task as askConfirmation does.
        task.waitForCompletion ();
    }
    
    private MainWindow m_MainWindow;    
}
