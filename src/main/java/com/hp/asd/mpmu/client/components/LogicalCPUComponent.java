/*
 * Logical-view tile for one processor element, drawn as a fixed 27-by-27 square. Init reads the
 * grid, mesh and processor-ID attributes, then calls SetPartition and SetStatus. Those two can be
 * called again later to refresh the colour, partition label, status icon and I/O port child from
 * the element and the elements it references by id. Mouse events go to the window's logical view
 * for dragging and the coordinate ruler. Selection shows as a red border plus a dark overlay.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Color;
import java.awt.Graphics;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import org.w3c.dom.Element;

public class LogicalCPUComponent extends BaseViewComponent
{
/**
 * Darker than the base overlay; painted over the tile while it is selected.
 */
private static final Color effectColor = new Color(91,91,91,150);

  private int m_X;
  private int m_Y;
  private int m_meshX;
  private int m_meshY;
  private int m_PID;
  private int m_Hard;
  private int m_Sub;

  private String m_State;
  private String m_CPURef;
  private String m_FillerRef;
  private String m_SystemBoxRef;
  private String m_HardRef;
  private String m_SubRef;

  private boolean m_Primary;
  private boolean Selected;

// counted up on the event thread, down on the finalizer thread
private static final AtomicInteger log_count=new AtomicInteger();

/**
 * Runs before the base finalize, so one finalization lowers both log_count and the base count that
 * the base constructor raised.
 */
protected void finalize() throws Throwable
{
	log_count.decrementAndGet();
	super.finalize();
}

	public static int getCount()
	{
		return log_count.get(); 
	}
  public static final int FREE = -1;
  public static final int UNDEFINED = -2;
  private JLabel label = null;
  private JLabel stateLabel = null;

  private VComponentIOPortLogical pport = null;

  public LogicalCPUComponent()
  {
  	log_count.incrementAndGet();
  }

  /**
   * In mesh view the mesh coordinate wins unless it is unset (-1); otherwise the grid coordinate
   * is used, which is also -1 when its attribute was missing.
   */
  public int get_X()
  { return (m_Window.getLogicalView().isMeshView() && m_meshX!=-1)?m_meshX:m_X; }

  public int get_Y()
  { return (m_Window.getLogicalView().isMeshView() && m_meshY!=-1)?m_meshY:m_Y; }

  public int get_Hard()
  { return m_Hard; }

  public int get_Sub()
  { return m_Sub; }

  public String get_CPURef()
  { return m_CPURef; }

  public boolean isSelected()
  { return Selected; }

  /**
   * Takes the most specific reference first: the sub-partition, then the hard partition, then the
   * logical view's partitions id as a fallback.
   */
  public String getPartitionRef()
  {
    if (m_SubRef != null) return m_SubRef;
    if (m_HardRef != null) return m_HardRef;
    return m_Window.getLogicalView().getPartitionsId();
  }
  
  /**
   * A border of width 1 is set in both states, so toggling selection leaves the insets unchanged.
   */
  public void setSelected(boolean selected)
  {
    Selected = selected;
    if (Selected)
      setBorder(new LineBorder(MPMU_Client.ColorRed, 1));
    else
      setBorder(new LineBorder(MPMU_Client.ColorBG, 1));
  }

  /**
   * super.Init runs first so that m_Window, m_DataComponent and the pinned size are in place. A
   * null layout lets the labels be placed by hand, and opaque true makes the base paint fill the
   * background. A non-numeric attribute makes parseInt throw; the catch reports it, and
   * SetPartition and SetStatus are skipped.
   */
  public void Init(MainWindow window, Element dataComponent)
  {
    super.Init(window, dataComponent);
    try
    {
      setSelected(false);

      setLayout(null);
      setOpaque(true);
      addMouseListener(new java.awt.event.MouseAdapter()
      {
        public void mousePressed(java.awt.event.MouseEvent e)
        {
          // Only a left-button press starts a drag; releases and motion are forwarded whatever the
          // button.
          if ((e.getModifiers() & java.awt.event.InputEvent.BUTTON1_MASK) != java.awt.event.InputEvent.BUTTON1_MASK)
            return;
          
          m_Window.getLogicalView().processDragStart(e);
        }
        public void mouseReleased(java.awt.event.MouseEvent e)
        {
          m_Window.getLogicalView().processDragEnd(e);
        }
        public void mouseEntered(java.awt.event.MouseEvent e)
        {
          LogicalCPUComponent cpuC = (LogicalCPUComponent)e.getComponent();
          m_Window.getLogicalView().TurnOnRuler(cpuC.get_X(), cpuC.get_Y());
        }
        public void mouseExited(java.awt.event.MouseEvent e)
        {
          m_Window.getLogicalView().TurnOffRuler();
        }
      });

      addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
      {
          public void mouseDragged(java.awt.event.MouseEvent me)
          {
        	  
            m_Window.getLogicalView().processDrag(me);
          }
      });

      String tmp;
      // Each numeric attribute defaults to -1 when it is absent.
      m_X = -1;
      tmp = dataComponent.getAttribute("x");
      if (tmp.length() != 0)
        m_X = Integer.parseInt(tmp);

      m_Y = -1;
      tmp = dataComponent.getAttribute("y");
      if (tmp.length() != 0)
        m_Y = Integer.parseInt(tmp);

      m_meshX = -1;
      tmp = dataComponent.getAttribute("meshX");
      if (tmp.length() != 0)
        m_meshX = Integer.parseInt(tmp);

      m_meshY = -1;
      tmp = dataComponent.getAttribute("meshY");
      if (tmp.length() != 0)
        m_meshY = Integer.parseInt(tmp);
      
      m_PID = -1;
      tmp = dataComponent.getAttribute("processorID");
      if (tmp.length() != 0)
        m_PID = Integer.parseInt(tmp);

      SetPartition(dataComponent);

      SetStatus(dataComponent);

    }
    catch (Exception e)
    {
      MPMU_Client.Exception(e);
    }
  }

  /**
   * Resolves the sub-partition reference and reads its number, taking the hard number from its
   * parent only when that parent is a HardPartition. With only a hard reference, it reads that
   * element's number. Numbers stay -1 when an element or attribute is missing.
   */
  public void SetPartition(Element dataComponent)
  {
    try
    {
      m_Hard = -1;
      m_Sub = -1;
      m_HardRef = null;
      String tmp = dataComponent.getAttribute("hardPartitionRef");
      if (tmp.length() != 0)
        m_HardRef = tmp;

      m_SubRef = null;
      tmp = dataComponent.getAttribute("subPartitionRef");
      if (tmp.length() != 0)
        m_SubRef = tmp;

      m_Primary = false;
      tmp = dataComponent.getAttribute("primary");
      if ((tmp.length() != 0) && (tmp.equals("true")))
        m_Primary = true;

      if (m_SubRef != null)
      {
        Element subPartitionElement = MPMU_Client.getElementById(m_SubRef, false);
        if (subPartitionElement != null)
        {
          tmp = subPartitionElement.getAttribute("number");
          if (tmp.length() != 0)
            m_Sub = Integer.parseInt(tmp);
          Element hardPartitionElement = (Element)subPartitionElement.getParentNode();
          if (hardPartitionElement.getNodeName().equals("HardPartition"))
          {
            tmp = hardPartitionElement.getAttribute("number");
            if (tmp.length() != 0)
              m_Hard = Integer.parseInt(tmp);
          }
        }
      }
      else if (m_HardRef != null)
      {
        Element hardPartitionElement = MPMU_Client.getElementById(m_HardRef, false);
        if (hardPartitionElement != null)
        {
          tmp = hardPartitionElement.getAttribute("number");
          if (tmp.length() != 0)
            m_Hard = Integer.parseInt(tmp);
        }
      }
      
      // The hard-partition number, possibly -1, picks the tile colour from the MUI.
      setBackground(m_Window.getMUI().getColor(m_Hard));

      if (label != null)
      {
        remove(label);
        label = null;
      }
      // A label appears only when both numbers resolved. A primary CPU gets a trailing asterisk in
      // bold, e.g. " 3* ".
      if ((m_Hard >= 0) && (m_Sub >= 0))
      {
        label  = new JLabel();
        label.setForeground(MPMU_Client.ColorBlack);
        if (m_Primary)
        {
          label.setText(" " + m_Sub + "* ");
          label.setFont(MPMU_Client.DefaultFontBold);
        }
        else
        {
          label.setText(" " + m_Sub + " ");
          label.setFont(MPMU_Client.DefaultFont);
        }
        label.setBackground(MPMU_Client.ColorWhite);
        label.setOpaque(true);
        label.setSize(label.getPreferredSize());
        // Centres the label in a 25-by-22 area: a label 15 wide and 16 high lands at x (25-15+1)/2
        // = 5 and y (22-16)/2 = 3. Index 0 places it above the other children.
        label.setLocation((25 - label.getWidth() + 1) / 2, (22 - label.getHeight()) / 2);
        add(label, 0);
      }
    }
    catch (Exception e)
    {
      MPMU_Client.Exception(e);
    }
  }
  
  /**
   * Picks the state in order of precedence: the referenced CPU's status attribute, else Filler
   * when the filler element exists, else Fatal when only a system box is referenced, else
   * NotExist. It stays debug when a CPU or filler reference resolves to nothing.
   */
  public void SetStatus(Element dataComponent)
  {
    try
    {
      m_CPURef = null;
      String tmp = dataComponent.getAttribute("physicalCPURef");
      if (tmp.length() != 0)
        m_CPURef = tmp;

      m_FillerRef = null;
      tmp = dataComponent.getAttribute("dualCPUModuleFillerRef");
      if (tmp.length() != 0)
        m_FillerRef = tmp;

      m_SystemBoxRef = null;
      tmp = dataComponent.getAttribute("systemBoxRef");
      if (tmp.length() != 0)
        m_SystemBoxRef = tmp;

      m_State = "debug";
      if (m_CPURef != null) {
        Element e = MPMU_Client.getElementById(m_CPURef, false);                
        if (e != null)
          m_State = e.getAttribute("status");
      }
      else if (m_FillerRef != null)
      {
        if (MPMU_Client.getElementById(m_FillerRef, false) != null)
          m_State = "Filler";
      }
      else
        if(m_SystemBoxRef != null)
        {
           m_State = "Fatal";
        }
        else         
          m_State = "NotExist";

      // Any status not listed here, including an empty one, leaves tmp empty and the tile with no
      // state icon.
      tmp = "";
      if (m_State.equals("Filler"))
        tmp = "absent.gif";
      else if (m_State.equals("NotExist"))
        tmp = "notexist.gif";
      else if(m_State.equals("Fatal"))
        tmp = "fatal.gif";
      else if (m_State.equals("ev0"))
        tmp = "off_new.gif";
      else if ((m_State.equals("ev-1")) || (m_State.equals("ev-2"))|| (m_State.equals("ev-3")))
        tmp = "failed.gif";
      else if (m_State.equals("debug"))
        tmp = "unknown.gif";

      if (stateLabel != null)
      {
        this.remove(stateLabel);
        stateLabel = null;
      }
      if (tmp.length() != 0)
      {
        stateLabel = new JLabel(ImageManager.GetIcon(tmp));
        stateLabel.setSize(stateLabel.getPreferredSize());
        stateLabel.setLocation(1, 1);
        add(stateLabel);
      }

      // The port child is rebuilt only for a present CPU with a non-empty connectedIORiserRef, and
      // is placed at y 21.
      if (pport != null)
      {
        remove(pport);
        pport=null;
      }
      if(!(m_State.equals("NotExist")) && !(m_State.equals("Filler")) && !(m_State.equals("Fatal")) &&
         !(("").equals(m_DataComponent.getAttribute("connectedIORiserRef"))))
          {
              pport = new VComponentIOPortLogical();
              pport.Init(m_Window,m_DataComponent);
              add(pport);
              pport.setLocation((25 - pport.getWidth() + 1) / 2, 21);
              pport.setSize(pport.getPreferredSize());
          }

      // Must come last: after this, m_State holds the display string from the defines, and the
      // comparisons above would no longer match.
      m_State =  m_Window.getMDefines().getDefineString(m_State);      
    }
    catch (Exception e)
    {
      MPMU_Client.Exception(e);
    }
  }

  /**
   * The base paint has already drawn the background, the children and the focus overlay, so the
   * selection overlay goes on top.
   */
  public void paint(Graphics g) {
    super.paint(g);
    if(Selected){
      g.setColor(effectColor);
      g.fillRect(0,0,getWidth(),getHeight());
    }
  }

/**
 * 8*3+3 = 27; the base Init reads this value to pin the component's size.
 */
public int getHeight()
{ return Unit*3+3;}

public int getWidth()
{ return Unit*3+3; }

  
}
