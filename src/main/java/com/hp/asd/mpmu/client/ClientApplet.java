package com.hp.asd.mpmu.client;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ClientApplet extends JApplet {
	/**
	 * One configuration editor is shared by every instance. OpenEditor reuses it, and CloseClient
	 * clears it when that instance closes.
	 */
	private static ClientApplet m_Editor=null;

	private MPMU_Client Client=null;
	private String ServerParam="";

	private JFrame frame=null;
	//Application functionality
	private boolean m_isApplicaton=false;

	private URL m_Base=null;
	/**
	 * In application mode this is the only parameter source, and getParameter returns null for
	 * keys not given.
	 */
	private HashMap Parameters=new HashMap(10);

	private boolean m_Closing=false;

	/**
	 *  Gets whether the client is an application
	 *@return    The applicaton value
	 */
	public boolean isApplicaton() {
		return m_isApplicaton;
	}

	/**
	 *  Initialization of the applet.
	 */
	public void init() {
		try {
			this.paint(this.getGraphics());
			try {
				ServerParam = this.getParameter("Server");
			} catch (Exception e) {
			}
			// The client is built later on the event thread. frame is non-null only in application
			// mode, so the window is shown here only then.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Client = null;
					Client = new MPMU_Client(ClientApplet.this, ServerParam);
					validate();
					if (frame != null)
						frame.setVisible(true);
				}
			});
		} catch (Exception e) {
			System.err.println(e.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 *  Destroys the client.
	 */
	public void destroy() {
		if (Client != null) {
			Client.OnDestroy();
		}
		Client = null;
	}


	/**
	 *  Gets the parameter attribute of the ClientApplet object.
	 *@return    The parameter value
	 */
	public String getParameter(String param) {
		if (m_isApplicaton)
			return (String) Parameters.get(param);
		else
			return super.getParameter(param);
	}


	/**
	 *  Gets the codeBase attribute of the ClientApplet object.
	 *@return    The codeBase value
	 */
	public URL getCodeBase() {
		if (m_isApplicaton)
			return m_Base;
		else
			return super.getCodeBase();
	}


	/**
	 *  Gets the documentBase attribute of the ClientApplet object.
	 *@return    The documentBase value
	 */
	public URL getDocumentBase() {
		if (m_isApplicaton)
			return m_Base;
		else
			return super.getDocumentBase();
	}


	/**
	 *  Constructor for the ClientApplet object.
	 */
	public ClientApplet() {
	}



	/**
	 *  Constructor for the ClientApplet running as an application.
	 *@param  args  The command line arguments
	 */
	public ClientApplet(String[] args) {
		frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		m_isApplicaton = true;
		try {
			String DirName;
			// The base URL is the folder holding the jar or the classes folder. Both
			// "file:/dir/client.jar!/..." and "/dir/classes/com/hp/..." give "file:/dir/". Any
			// failure leaves m_Base null.
			DirName = this.getClass().getResource("ClientApplet.class").getPath();
			// a jar gives "file:/dir/client.jar!/...", a class folder "/dir/classes/com/..."
			if (DirName.indexOf('!') != -1)
				DirName = DirName.substring(0, DirName.indexOf('!'));
			else
				DirName = "file:" + DirName.substring(0, DirName.lastIndexOf("/com/hp/"));
			DirName = DirName.substring(0, DirName.lastIndexOf("/") + 1);
			m_Base = new URL(DirName);
		} catch (Exception e) {
		}

		String temp;
		for (int i = 0; i < args.length; i++) {
			temp = args[i];
			// The split is at the first '=', so values may contain '='. Null arguments and
			// arguments without '=' are skipped, and a repeated key keeps its last value.
			if (temp != null && temp.indexOf('=') != -1)
				Parameters.put(temp.substring(0, temp.indexOf('=')), temp.substring(temp.indexOf('=') + 1, temp.length()));
		}
		frame.getContentPane().add(this);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				CloseClient(true);
			}
		});
	}
	
	
	/**
	 *  Closes the client, optionally asking the user for confirmation.
	 */
	public void CloseClient(boolean ConfirmClosing) {
		// m_Closing is set before WINDOW_CLOSING is dispatched below, so the listener's nested
		// call returns here instead of asking again.
		if (m_Closing) return;
		// Only YES (0) proceeds; answering No or dismissing the dialog cancels.
		if (ConfirmClosing)
			if (0 != JOptionPane.showConfirmDialog(frame, 
			MPMU_Client.getResourceString("Dialogs.ClientApplet.ExitConfirmation.Message"), 
			MPMU_Client.getResourceString("Dialogs.ClientApplet.ExitConfirmation.Title"), 
            JOptionPane.YES_NO_OPTION)) return;
		m_Closing=true;
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		frame.setVisible(false);
		this.destroy();
		if (this.equals(m_Editor))
			m_Editor = null;
		frame.dispose();
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSED));
	}
	
	
	/**
	 *  Creates a client in its own centered frame.
	 *@param  args  The client parameters
	 *@param  mWidth  The frame width
	 *@param  mHeight The frame height
	 */
	public static ClientApplet CreateClient(String[] args, int mWidth, int mHeight) {
		ClientApplet ME = new ClientApplet(args);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// This centers the frame on screen; for example, a 1920x1080 screen with an 800x600 frame
		// gives (560, 240).
		int x = (int) (toolkit.getScreenSize().getWidth() - mWidth) / 2;
		int y = (int) (toolkit.getScreenSize().getHeight() - mHeight) / 2;
		ME.frame.setSize(mWidth, mHeight);
		ME.frame.setLocation(x, y);
		ME.frame.setVisible(true);
		ME.init();
		return ME;
	}
	

	/**
	 *  Opens the configuration editor, or brings it to front if already open.
	 */
	public void OpenEditor() {
		if (m_Editor == null) {
			// At most six entries are filled, and the constructor skips the remaining null
			// entries.
			String[] args = new String[9];
			args[0] = "configurationEditor=true";
			int argIndex = 1;
			String key = "soapHostname";
			String value = getParameter(key);
			if(value != null)
				args[argIndex++] = key + "=" + value;
			key = "soapPort";
			value = getParameter(key);
			if(value!=null)
				args[argIndex++] = key + "=" + value;
			key = "soapRpcRouterPath";
			value = getParameter(key);
			if(value!=null)
				args[argIndex++] = key + "=" + value;
			key = "platformID";
			value = getParameter(key);
			if(value!=null)
				args[argIndex++] = key + "=" + value;
			key = "sessionID";
			value = getParameter(key);
			if(value!=null)
				args[argIndex++] = key + "=" + value;
			m_Editor = CreateClient(args, 800, 600);
		}
		m_Editor.frame.toFront();
		if (m_Editor.frame.getState() == java.awt.Frame.ICONIFIED)
			m_Editor.frame.setState(java.awt.Frame.NORMAL);
	}
	

	/**
	 *  Main processing method for the ClientApplet object
	 *@param  args  The command line arguments
	 */
	public static void main(String[] args) {
		CreateClient(args, 800, 600);
	}

	/**
	 * @param str
	 */
	public void SetTitle(String str) {
		if(m_isApplicaton)
			frame.setTitle(str);
	}

	public JFrame GetFrame() {
		return frame;
	}

}
