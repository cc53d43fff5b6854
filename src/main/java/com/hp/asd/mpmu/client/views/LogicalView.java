/*
 * Shows the logical CPUs of a DOM data component as a grid of components that wraps around when
 * scrolled, with decor images, row and column rulers, scroll and rewind buttons and an optional
 * legend, and keeps a CPU selection limited to one hard/sub partition. Init attaches detectors to
 * the LogicalCPUs, Partitions and Racks children and a mediator that watches those children appear
 * and disappear. CreateCPUs rebuilds every child of the panel, and onScrollCPUs only moves them
 * using getPosX/getPosY. Selection is stored as CPU ids in Selected, and m_CurHard/m_CurSub decide
 * which CPUs may join it, where -2 places no limit.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.components.BaseViewComponent;
import com.hp.asd.mpmu.client.components.LogicalCPUComponent;
import com.hp.asd.mpmu.client.components.VElementFlexible;
import com.hp.asd.mpmu.client.update.AccumulatedMutationDetector;
import com.hp.asd.mpmu.client.update.AccumulatedMutationListener;
import com.hp.asd.mpmu.client.update.AccumulatedMutationThreadGate;
import com.hp.asd.mpmu.client.update.IdentityMutationListener;
import com.hp.asd.mpmu.client.update.IdentityMutationMediator;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LogicalView extends BaseView
{
// members
private JPanel logical      = new JPanel();
private JScrollPane logicalView = new JScrollPane(logical);

/**
 * CPU components keyed by getId(); CreateCPUs clears and refills this map, and getArray takes a
 * snapshot of its values.
 */
private final HashMap CPUs   = new HashMap(256);
/**
 * Maps each decor label to its packed cell x + y*255; onScrollCPUs unpacks it with %255 and /255,
 * so cell (3,2) becomes 513, which gives 513%255=3 and 513/255=2.
 */
private final HashMap Decors = new HashMap(256);
/**
 * Holds CPU id strings rather than components, so a selection outlives the rebuild in CreateCPUs
 * and RestoreSelection can mark the new components again.
 */
private final HashSet Selected = new HashSet(32);

/**
 * Partition numbers that currently have focus, set only by MakeHighlight; -2 matches every CPU and
 * any other value matches only CPUs that report that number.
 */
private int m_CurHard = -2;
private int m_CurSub  = -2;

private String m_PartitionsId;
private String m_LogicalCPUsId;
/**
 * Column and row drawn first, at the top left; the scroll methods keep them in 0..m_MaxX and
 * 0..m_MaxY by wrapping.
 */
int XShift = 0;
int YShift = 0;
/**
 * Highest column and row index laid out; rulers, decor loops and the wrap arithmetic all use
 * m_Max+1 cells.
 */
private int m_MaxX = 0;
private int m_MaxY = 0;
/**
 * True for the plain mesh layout, which has no decor images and no extra gaps between cells.
 */
private boolean m_isSimpleLogical = false;
private boolean m_is2PMode        = false;
private boolean m_isMeshMode      = false;

/**
 * Bit mask of children present: 1 is LogicalCPUs, 2 is Partitions, 4 is Racks; the listener builds
 * CPUs only once both bits 1 and 2 are set.
 */
private int                   m_EventCounter = 0;
private IdentityMutationMediator    m_DataElementMediator = null;
private IdentityMutationListener    m_DataElementListener = null;
private AccumulatedMutationDetector LogicalCPUsDetector   = null;
private AccumulatedMutationDetector PartitionsDetector    = null;
private AccumulatedMutationDetector RacksDetector         = null;

private boolean firstTime;

/**
 * Pixel pitch of one grid cell; HRULER and VRULER are the pixel offsets where the grid starts,
 * which leaves room for the ruler labels.
 */
private static final int CPU_SIZE = 27;
private static final int HRULER   = 43;
private static final int VRULER   = 43;

/**
 * Decor image names indexed as [y%4][x%8], so the pattern repeats every 8 columns and 4 rows.
 */
private static final String[][] Decor =
{
	{ "decor11.gif", "decor10.gif", "decor10.gif", "decor12.gif", "decor13.gif", "decor10.gif", "decor10.gif", "decor14.gif" },
	{ "decor21.gif", "decor20.gif", "decor20.gif", "decor22.gif", "decor23.gif", "decor20.gif", "decor20.gif", "decor24.gif" },
	{ "decor31.gif", "decor30.gif", "decor30.gif", "decor32.gif", "decor33.gif", "decor30.gif", "decor30.gif", "decor34.gif" },
	{ "decor41.gif", "decor40.gif", "decor40.gif", "decor42.gif", "decor43.gif", "decor40.gif", "decor40.gif", "decor44.gif" }
};

/**
 * Decor for the single-column 2P layout, indexed by row; the last row always uses entry 15.
 */
private static final String[] Decor2P =
{
	"decor19.gif", "decor29.gif", "decor39.gif",
	"decor29.gif", "decor39.gif",
	"decor29.gif", "decor39.gif",
	"decor29.gif", "decor39.gif",
	"decor29.gif", "decor39.gif",
	"decor29.gif", "decor39.gif",
	"decor29.gif", "decor39.gif", "decor49.gif"
};

/**
 * Extra pixels inserted before each column in the decorated layout, indexed by column number;
 * getPosX adds them up from the first visible column.
 */
private static final int PosXShift[] =
{
	20, 0, 0, 0,
	10, 0, 0, 0,
	20, 0, 0, 0,
	10, 0, 0, 0
};

/**
 * Points at PosYShift8P or PosYShift2P; CreateCPUs picks one on each rebuild.
 */
private int PosYShift[];
private static final int PosYShift8P[] =
{
	20, 0,
	10, 0,
	20, 0,
	10, 0,
	20, 0,
	10, 0,
	20, 0,
	10, 0
};

private static final int PosYShift2P[] =
{
	20, 0, 10,
	0, 10,
	0, 10,
	0, 10,
	0, 10,
	0, 10,
	0, 10, 0
};

/**
 * Text of the ruler label for each column or row index.
 */
private static final String[] RULER =
{
	"0",
	"1",
	"2",
	"3",
	"4",
	"5",
	"6",
	"7",
	"8",
	"9",
	"A",
	"B",
	"C",
	"D",
	"E",
	"F",
};

/**
 * Ruler labels indexed by column (RulerH) or row (RulerV); CreateRulers refills them and
 * onScrollCPUs reads m_MaxX+1 and m_MaxY+1 entries.
 */
private Vector RulerH = new Vector(16);
private Vector RulerV = new Vector(16);
/**
 * Index of the lit ruler column and row, or -1 when none is lit.
 */
private int PosH = -1;
private int PosV = -1;

private VElementFlexible m_legend;
/**
 * Drag start in the same coordinates as CPU bounds; null when no drag is in progress.
 */
private Point m_StartDragPoint = null;

// Auto-repeat timers for the scroll arrow buttons
Timer TimerUp = new Timer(100, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			scrollUp();
		}
	});
Timer TimerDown = new Timer(100, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			scrollDown();
		}
	});
Timer TimerRight = new Timer(100, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			scrollRight();
		}
	});
Timer TimerLeft = new Timer(100, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			scrollLeft();
		}
	});

private static final LineBorder RulerBorder = new LineBorder(MPMU_Client.ColorDarkGray, 1);
private static final Dimension RulerDimention = new Dimension(25, 25);


public String getPartitionsId()
{
	// Set from the id attribute of the Partitions child, either in Init or when the listener sees
	// that child added.
	return m_PartitionsId;
}
// constructor
public LogicalView(MainWindow Window)
{
	super(Window);
	// A null layout means every child is placed by explicit setSize/setLocation calls, which
	// CreateCPUs and onScrollCPUs make.
	m_view               = logicalView;
	m_context            = logical;
	m_context.setMinimumSize(new Dimension(100, 100));
	m_context.setMaximumSize(new Dimension(1000, 1000));
	m_context.setPreferredSize(new Dimension(500, 500));
	m_context.setBackground(MPMU_Client.ColorBG);
	m_context.setLayout(null);

	// Mouse events on the scroll pane itself, not on its children, go to
	// ClearSelectionMouseListener.
	m_view.addMouseListener(new ClearSelectionMouseListener(this));

	TimerUp.setInitialDelay(500);
	TimerDown.setInitialDelay(500);
	TimerRight.setInitialDelay(500);
	TimerLeft.setInitialDelay(500);
}
//  Process start drag.
public void processDragStart(MouseEvent e)
{
	// The event point is relative to the pressed CPU, so it is shifted by that CPU's position to
	// match the coordinates of getBounds() on the other CPUs.
	m_StartDragPoint = e.getPoint();
	BaseViewComponent component = (BaseViewComponent)(e.getComponent());
	m_StartDragPoint.translate(component.getXPos(), component.getYPos());
	// Runs one drag pass at once so the pressed CPU is selected even if the mouse never moves.
	processDrag(e);
}
//  Process end drag.
public void processDragEnd(MouseEvent e)
{
	m_StartDragPoint = null;
}
//  Process drag.
public void processDrag(MouseEvent e)
{
	Point EndDragPoint = e.getPoint();

	// The event source must be a LogicalCPUComponent; the current point is translated the same way
	// as the start point.
	LogicalCPUComponent component = (LogicalCPUComponent)(e.getComponent());
	EndDragPoint.translate(component.getXPos(), component.getYPos());

	// Normalises the rectangle for any drag direction: start (10,40) to end (4,20) gives x=4,
	// y=20, width 6, height 20.
	int WidthDrag = Math.abs(EndDragPoint.x - m_StartDragPoint.x);
	int HeightDrag = Math.abs(EndDragPoint.y - m_StartDragPoint.y);

	int xDrag = Math.min(EndDragPoint.x, m_StartDragPoint.x);
	int yDrag = Math.min(EndDragPoint.y, m_StartDragPoint.y);

	Rectangle DragRectangle = new Rectangle(xDrag, yDrag, WidthDrag, HeightDrag);

	LogicalCPUComponent[] componentArray = getArray();

	//Clear
	Selected.clear();
	// The selection is rebuilt from scratch on every drag event, so shrinking the rectangle drops
	// CPUs it no longer covers.
	for (int i = 0; i < componentArray.length; i++)
	{
		LogicalCPUComponent CPU = componentArray[i];
		CPU.setSelected(false);
	}

	// Moves focus to the pressed CPU's partition before the AddToSelection calls, so only CPUs
	// with that same hard and sub number pass its filter.
	MakeHighlight(component.get_Hard(), component.get_Sub());

	//Add starting component
	AddToSelection(component);

	//Add others under the rectangle
	for (int i = 0; i < componentArray.length; i++)
	{
		LogicalCPUComponent CPU = componentArray[i];

		// Only CPUs that pass the focus check in AddToSelection are added, so CPUs of other
		// partitions under the rectangle are skipped.
		if (DragRectangle.intersects(CPU.getBounds()))
		{
			AddToSelection(CPU);
		}
	}
	m_Window.Highlight(MPMU_Client.getElementById(component.getPartitionRef()));
	m_context.repaint();
}
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public void Init(Element DataComponent)
{
	try
	{
		super.Init(DataComponent);

		// Makes the next CreateCPUs default to the mesh view when mesh mode is available; later
		// rebuilds keep the user's choice.
		firstTime = true;
		m_EventCounter = 0;
		// Defaults used before any CPUs are built; CreateCPUs replaces them.
		m_MaxY = 15;
		m_MaxX = 15;
		YShift = 0;
		XShift = 0;

		JLabel legend = new JLabel(ImageManager.GetIcon("legend_l.gif"));
		legend.setSize(legend.getPreferredSize());
		legend.setLocation(0, 10);
		m_legend = new VElementFlexible(false, false);
		m_legend.add(legend);
		m_legend.setCaption("Partitions Legend");

		// Keeps the view in step with LogicalCPUs, Partitions and Racks children added to or
		// removed from the data component after Init.
		m_DataElementListener = new IdentityMutationListener(){
			public void onElementJustAdded(Element addedChild, Element parent)
			{
				if (addedChild.getNodeName().equals("Racks"))
				{
					// Rack changes only refresh CPU status through SetStatus; the grid is not
					// rebuilt.
					m_EventCounter |= 4;
					setRacksDetector(addedChild);
					updateRacksForCPUs();
				}

				if (addedChild.getNodeName().equals("LogicalCPUs"))
				{
					m_EventCounter |= 1;
					m_LogicalCPUsId = addedChild.getAttribute("id");

					setLogicalCPUsDetector(addedChild);

					// CreateCPUs runs only when both LogicalCPUs and Partitions are present,
					// whichever arrives second.
					if ((m_EventCounter & 3) == 3)
					{
						CreateCPUs();
					}
				}

				if (addedChild.getNodeName().equals("Partitions"))
				{
					m_EventCounter |= 2;
					m_PartitionsId = addedChild.getAttribute("id");

					setPartitionsDetector(addedChild);

					if ((m_EventCounter & 3) == 3)
					{
						CreateCPUs();
					}
				}
			}

			public void onElementUpdated(Element added, Element removed, Element parent){}

			public void onElementBeingRemoved(Element removingChild, Element parent)
			{
				if (removingChild.getNodeName().equals("Racks"))
				{
					clearRacksDetector();
					m_EventCounter &= ~4;
				}

				if (removingChild.getNodeName().equals("LogicalCPUs"))
				{
					// Clear our lists
					clearLogicalCPUsDetector();
					// Removes every CPU, decor, ruler and button; Selected is kept, so the ids can
					// be marked again after a rebuild.
					CPUs.clear();
					Decors.clear();
					m_context.removeAll();
					m_context.repaint();

					m_EventCounter &= ~1;
				}

				if (removingChild.getNodeName().equals("Partitions"))
				{
					clearPartitionsDetector();
					m_EventCounter &= ~2;
				}
			}

			public void onAttributesUpdated(Element oldAttributes, Element newAttributes) {}
		};
		// Starts forwarding child mutations of m_DataComponent to the listener above.
		m_DataElementMediator = new IdentityMutationMediator(m_DataComponent, m_DataElementListener, false);

        // Build LogicalCPUs and Decors
        int cpusFound = 0;
		// Handles children already present when Init runs, which the listener never reports.
		Element logicalCPUs = (Element)MPMU_Client.selectSingleNode(m_DataComponent, "./mv:LogicalCPUs");
		if (logicalCPUs != null)
		{
			m_EventCounter |= 1;
			m_LogicalCPUsId = logicalCPUs.getAttribute("id");
			setLogicalCPUsDetector(logicalCPUs);
			cpusFound = 1;
		}
		Element partitions = (Element)MPMU_Client.selectSingleNode(m_DataComponent, "./mv:Partitions");
		if (partitions != null)
		{
			m_EventCounter |= 2;
			m_PartitionsId = partitions.getAttribute("id");
			setPartitionsDetector(partitions);
			cpusFound = 1;
		}
		Element racks = (Element)MPMU_Client.selectSingleNode(m_DataComponent, "./mv:Racks");
		if (racks != null)
		{
			setRacksDetector(racks);
		}
		// CreateCPUs runs if either child was found; it returns early with a warning when there is
		// no LogicalCPUs id.
		if(cpusFound != 0)
		{
			CreateCPUs();
		}
	}
	catch(Exception e)
	{
		// Any failure during Init is passed to MPMU_Client.Exception and not rethrown.
		MPMU_Client.Exception(e);
	}
}

/**
 * Disposes the detector and nulls it, so calling this twice does no harm.
 */
private void clearRacksDetector()
{
	if(RacksDetector != null)
	{
		RacksDetector.dispose();
		RacksDetector = null;
	}
}
private void setRacksDetector(Element racks)
{
	// Clearing first keeps at most one detector per subtree when the Racks element is replaced.
	clearRacksDetector();
	RacksDetector = new AccumulatedMutationDetector(racks, new AccumulatedMutationThreadGate(new AccumulatedMutationListener(){
		// Rack subtree changes refresh only CPU status.
		public void onSubtreeUpdated()
		{
			updateRacksForCPUs();
		}
	}));
}
private void clearPartitionsDetector()
{
	if(PartitionsDetector != null)
	{
		PartitionsDetector.dispose();
		PartitionsDetector = null;
	}
}
private void setPartitionsDetector(Element partitions)
{
	clearPartitionsDetector();
	PartitionsDetector = new AccumulatedMutationDetector(partitions, new AccumulatedMutationThreadGate(new AccumulatedMutationListener(){
		// Partition subtree changes refresh only the partition of each CPU.
		public void onSubtreeUpdated()
		{
			updatePartitionsForCPUs();
		}
	}));
}
private void clearLogicalCPUsDetector()
{
	if(LogicalCPUsDetector != null)
	{
		LogicalCPUsDetector.dispose();
		LogicalCPUsDetector = null;
	}
}
private void setLogicalCPUsDetector(Element logicalCPUs)
{
	clearLogicalCPUsDetector();
	LogicalCPUsDetector = new AccumulatedMutationDetector(logicalCPUs, new AccumulatedMutationThreadGate(new AccumulatedMutationListener(){
		// Any change in the LogicalCPUs subtree rebuilds the whole grid.
		public void onSubtreeUpdated()
		{
			CreateCPUs();
		}
	}));
}
public void onDestroy()
{
	// If destroying is not under consideration, simply quit.
	if(!needDestroy)
	{
		return;
	}

	// Clear our lists
	Selected.clear();
	// Ruler vectors and the panel children are emptied as well, so nothing keeps references to the
	// old labels.
	CPUs.clear();
	Decors.clear();
	RulerH.clear();
	RulerV.clear();
	m_context.removeAll();

	// Disposes all three detectors and stops the mediator so no callback reaches this view after
	// destruction.
	clearLogicalCPUsDetector();
	clearPartitionsDetector();
	clearRacksDetector();
	m_DataElementListener = null;
	if(m_DataElementMediator != null)
	{
		m_DataElementMediator.stopListeningForMutation();
		m_DataElementMediator = null;
	}

	super.onDestroy();
}
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
private void updatePartitionsForCPUs()
{
	LogicalCPUComponent[] componentArray = getArray();
	for (int i = 0; i < componentArray.length; i++)
	{
		// Each CPU re-reads its partition from its own data element; no components are added or
		// removed.
		componentArray[i].SetPartition(componentArray[i].getData());
	}
	m_context.repaint();
}
private void updateRacksForCPUs()
{
	LogicalCPUComponent[] componentArray = getArray();
	for (int i = 0; i < componentArray.length; i++)
	{
		componentArray[i].SetStatus(componentArray[i].getData());
	}
	m_context.repaint();
}

/**
 * Rebuilds the whole panel from the LogicalCPUs element: CPU components, extents, rulers,
 * positions, buttons, decors and legend, in that order because each step uses values set by the
 * steps before it.
 */
public void CreateCPUs()
{
	JLabel decor = null;

	try
	{
		// Returns before touching the panel, so the previous layout stays on screen.
		if (m_LogicalCPUsId == null || m_LogicalCPUsId.length() == 0)
		{
			MPMU_Client.Warning("LogicalView.CreateCPUs: Empty LogicalCPUs id!");
			return;
		}
		// Get LogicalCPUs and its collection of LogicalCPU
		Element LogicalCPUs = MPMU_Client.getElementById(m_LogicalCPUsId, false);
		
		// An id that no longer resolves also returns silently, and RestoreHighlight at the end is
		// skipped.
		if (LogicalCPUs == null)
        {
            return;
        }
		
		NodeList LogicalCPUList = LogicalCPUs.getChildNodes();

		// Mesh mode is available only when meshType is exactly "toroid"; otherwise the decorated
		// view is forced.
		m_isMeshMode = "toroid".equals(LogicalCPUs.getAttribute("meshType"));
		if(!isMeshModeAvailable())
		{
			m_isSimpleLogical = false;
		}
		if(firstTime && isMeshModeAvailable())
		{
			m_isSimpleLogical = true;
		}
		firstTime = false;
		// Resets to the 8P row gaps; the single-column case below swaps in the 2P table.
		PosYShift = PosYShift8P;

		// Clear our lists
		CPUs.clear();
		// panel.removeAll() also drops rulers, buttons and the legend, which are all created again
		// below.
		Decors.clear();
		m_context.removeAll();

		// ==============================================================================
		int MaxX = -1;
		// Stays -1 when the list holds no LogicalCPU elements; non-element nodes and other tags
		// are skipped.
		int MaxY = -1;
		for (int i = 0; i < LogicalCPUList.getLength(); i++)
		{
			if(LogicalCPUList.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
			Element Data = (Element)LogicalCPUList.item(i);

			if (Data.getNodeName().equals("LogicalCPU") == false)    continue;

			LogicalCPUComponent component = new LogicalCPUComponent();
			component.Init(m_Window, Data);
			CPUs.put(component.getId(), component);
			component.setSize(component.getPreferredSize());
			m_context.add(component);
			if (component.get_X() > MaxX) MaxX = component.get_X();
			if (component.get_Y() > MaxY) MaxY = component.get_Y();
		}
		// The mesh view uses the exact extents; the decorated view rounds up to whole 8-column and
		// 4-row blocks, so MaxX=10 and MaxY=2 give rc=1, rd=0 and m_MaxX=15, m_MaxY=3.
		if(isMeshView())
		{
			m_MaxX = MaxX;
			m_MaxY = MaxY;
		}
		else
		{
			int rc = MaxX/8;
			int rd = MaxY/4;
			m_MaxX = rc*8+7;
			m_MaxY = rd*4+3;
		}

		m_is2PMode = false;

		// Every CPU in column 0 selects the 2P layout: one column, with the row count rounded up
		// to odd, so MaxY=4 gives m_MaxY=5.
		if(MaxX==0)
		{
			m_is2PMode = true;
			PosYShift = PosYShift2P;
			m_MaxX = 0;
			m_MaxY = ((MaxY/2)*2)+1;
		}
		//This rulers based on MaxX m_MaxY which created in previous step
		CreateRulers();

		//onScrollCPUs() should be before createControls because getEnd*(*getLast*())*
		// doesn't work correctly without correct PosX/Y
		onScrollCPUs();

		// Create Rewind and Arrow buttons
		int endX = getEndX(getLastX()) + 4;
		// endX and endY are the pixel edges just past the last visible column and row, plus 4 px;
		// the arrow buttons and legend are placed from them.
		int endY = getEndY(getLastY()) + 4;
		createControls(endX,endY);

		// Create all decorations for corresponding logical partition picture
		if (!m_isSimpleLogical)
		{
			// A decor is made for every cell up to m_MaxX and m_MaxY, including cells with no CPU.
			for (int x = 0; x <= m_MaxX; x++)
			{
				for(int y = 0; y <= m_MaxY ; y++)
				{
					if(m_is2PMode)
					{
						// In 2P mode the image depends only on the row, and the last row always
						// takes the closing entry.
						decor = new JLabel(ImageManager.GetIcon(y==m_MaxY?Decor2P[15]:Decor2P[y]));
					}
					else
					{
						int dcol = x % 8;
						int drow = y % 4;
						decor = new JLabel(ImageManager.GetIcon(Decor[drow][dcol]));
					}
					decor.setSize(decor.getPreferredSize());
					// Packs the cell as x + y*255 for onScrollCPUs to unpack.
					Decors.put(decor, new Integer(x + y*255));
					// Shifting left and up by half the gap before the cell centres the decor over
					// the space between cells.
					decor.setLocation(getPosX(x)-PosXShift[x]/2,
							getPosY(y)-PosYShift[y]/2);
					m_context.add(decor);
				}
			}
		}

		// Create Legend
		if(m_Window.isShowLegend() == true)
		{
			// The legend sits 26 px to the right of the up/down arrow column.
			m_legend.setLocation(endX + 10 + 16, 7);
			m_context.add(m_legend);
		}
		// Ids still in Selected are marked on the new components; ids with no matching CPU are
		// skipped but stay in the set.
		RestoreSelection();
		revalidate();
		m_context.repaint();
	}
	catch(Exception e)
	{
		MPMU_Client.Exception(e);
	}

	// Outside the try, so it runs after a caught exception, but the early returns above skip it.
	m_Window.RestoreHighlight();
}

/**
 * Returns to column 0 and row 0, flips between the mesh and decorated layouts, and rebuilds;
 * nothing happens when mesh mode is unavailable.
 */
public void switchMeshView()
{
	if(!isMeshModeAvailable())
	{
		return;
	}
	YShift = 0;
	XShift = 0;
	m_isSimpleLogical = !m_isSimpleLogical;
	CreateCPUs();
}

public boolean isMeshModeAvailable()
{
	return m_isMeshMode;
}
public boolean isMeshView()
{
	return m_isSimpleLogical;
}

/**
 * Moves one row up and wraps: with m_MaxY=3, YShift 0 becomes 3.
 */
final void scrollUp()
{
	YShift--;
	if(YShift < 0)
	{
		YShift = m_MaxY;
	}
	onScrollCPUs();
}

/**
 * Moves one row down and wraps past m_MaxY back to 0.
 */
final void scrollDown()
{
	YShift++;
	if(YShift > m_MaxY)
	{
		YShift = 0;
	}
	onScrollCPUs();
}

/**
 * Moves one column right and wraps past m_MaxX back to 0.
 */
final void scrollRight()
{
	XShift++;
	if(XShift > m_MaxX)
	{
		XShift = 0;
	}
	onScrollCPUs();
}

/**
 * Moves one column left and wraps below 0 to m_MaxX.
 */
final void scrollLeft()
{
	XShift--;
	if(XShift < 0)
	{
		XShift = m_MaxX;
	}
	onScrollCPUs();
}

/**
 * Places the left/right arrows along endY and the up/down arrows along endX; the 2P layout has one
 * column, so it gets no left/right arrows.
 */
private void createControls(int endX, int endY)
{
	if(!m_is2PMode)
	{
		//Left Arrow
		JButton leftButton = new JButton(ImageManager.GetIcon("arrow_l.gif"));
		leftButton.setMargin(new Insets(0, 0, 0, 0));
		leftButton.setFocusPainted(false);
		leftButton.setSize(leftButton.getPreferredSize());
		leftButton.setLocation(HRULER, endY);
		leftButton.addMouseListener(new ScrollLeftMouseListener(this));

		m_context.add(leftButton);

		//Right Arrow
		JButton rightButton = new JButton(ImageManager.GetIcon("arrow_r.gif"));
		rightButton.setMargin(new Insets(0, 0, 0, 0));
		rightButton.setFocusPainted(false);
		rightButton.setSize(rightButton.getPreferredSize());
		// Right-aligns the button with the right edge of the last visible column.
		rightButton.setLocation(getEndX(getLastX())-rightButton.getWidth(), endY);
		rightButton.addMouseListener(new ScrollRightMouseListener(this));
		m_context.add(rightButton);
	}
	//Up Arrow
	JButton upButton = new JButton(ImageManager.GetIcon("arrow_u.gif"));
	upButton.setMargin(new Insets(0, 0, 0, 0));
	upButton.setFocusPainted(false);
	upButton.setSize(upButton.getPreferredSize());
	upButton.setLocation(endX, VRULER);
	upButton.addMouseListener(new ScrollUpMouseListener(this));
	m_context.add(upButton);

	//Down Arrow
	JButton downButton = new JButton(ImageManager.GetIcon("arrow_d.gif"));
	downButton.setMargin(new Insets(0, 0, 0, 0));
	downButton.setFocusPainted(false);
	downButton.setSize(downButton.getPreferredSize());
	downButton.setLocation(endX, getEndY(getLastY())-downButton.getHeight());
	downButton.addMouseListener(new ScrollDownMouseListener(this));
	m_context.add(downButton);

	//Rewind Button
	JButton rewindButton = new JButton(ImageManager.GetIcon("rewind.gif"));
	rewindButton.setMargin(new Insets(0, 0, 0, 0));
	rewindButton.setFocusPainted(false);
	rewindButton.setSize(rewindButton.getPreferredSize());
	rewindButton.setLocation(12, 12);
	rewindButton.addMouseListener(new RewindMouseListener(this));
	m_context.add(rewindButton);
}

/**
 * The base position counts cells from XShift with wrap: with m_MaxX=7, XShift=2, x=1, (1+8-2)%8=7
 * gives 43+7*27=232. The decorated layout then adds half the gap of the first column
 * (PosXShift[2]/2=0) and the gaps of the wrapped columns 3..7 (10) and 0..1 (20), for 262.
 */
private int getPosX(int x)
{
	int pos = HRULER + (CPU_SIZE * ((x + m_MaxX + 1 - XShift) % (m_MaxX+1)) );
	if(!m_isSimpleLogical)
	{
		pos += PosXShift[XShift]/2;
		if(x != XShift)
		{
			if(x > XShift)
			{
				for(int i=XShift+1; i<=x; i++)
				{
					pos += PosXShift[i];
				}
			}
			else
			{
				for(int i=XShift+1; i<=m_MaxX; i++)
				{
					pos += PosXShift[i];
				}
				for(int i=0; i<=x; i++)
				{
					pos += PosXShift[i];
				}
			}
		}
	}
	return pos;
}

/**
 * Same wrap and gap sums as getPosX, but for rows, using whichever PosYShift table CreateCPUs
 * picked.
 */
private int getPosY(int y)
{
	int pos = VRULER + (CPU_SIZE * ((y + m_MaxY + 1 - YShift) % (m_MaxY+1)) );
	if(!m_isSimpleLogical)
	{
		pos += PosYShift[YShift]/2;
		if(y != YShift)
		{
			if(y > YShift)
			{
				for(int i=YShift+1; i<=y; i++)
				{
					pos += PosYShift[i];
				}
			}
			else
			{
				for(int i=YShift+1; i<=m_MaxY; i++)
				{
					pos += PosYShift[i];
				}
				for(int i=0; i<=y; i++)
				{
					pos += PosYShift[i];
				}
			}
		}
	}
	return pos;
}

/**
 * Wraps one step outside the range back in, so -1 becomes m_MaxX and m_MaxX+1 becomes 0; larger
 * offsets are not handled.
 */
private int getCycledX(int X)
{
	return (m_MaxX+1+X)%(m_MaxX+1);
}
private int getCycledY(int Y)
{
	return (m_MaxY+1+Y)%(m_MaxY+1);
}
/**
 * The column drawn last, at the far right, is the one just before XShift in wrap order.
 */
private int getLastX()
{
	return getCycledX(XShift-1);
}
private int getLastY()
{
	return getCycledY(YShift-1);
}

/**
 * Right pixel edge of a column; the decorated layout adds half of the next column's gap so
 * controls clear that gap.
 */
private int getEndX(int lastX)
{
	int endX = getPosX(lastX)+CPU_SIZE;
	if(!m_isSimpleLogical)
	{
		endX += PosXShift[getCycledX(lastX+1)]/2;
	}
	return endX;
}

private int getEndY(int lastY)
{
	int endY = getPosY(lastY)+CPU_SIZE;
	if(!m_isSimpleLogical)
	{
		endY += PosYShift[getCycledY(lastY+1)]/2;
	}
	return endY;
}

/**
 * Moves every CPU, decor and ruler label to its position for the current XShift/YShift; it creates
 * nothing, so CreateRulers must have filled RulerH and RulerV first.
 */
final void onScrollCPUs()
{
	LogicalCPUComponent[] componentArray = getArray();
	for (int i = 0; i < componentArray.length; i++)
	{
		LogicalCPUComponent CPU = componentArray[i];
		CPU.setLocation(getPosX(CPU.get_X()), getPosY(CPU.get_Y()));
	}

	JLabel[] decorArray = (JLabel[])(Decors.keySet().toArray(new JLabel[0]));
	for (int i = 0; i < decorArray.length; i++)
	{
		JLabel decor = decorArray[i];
		Integer xy  = (Integer)Decors.get(decor);
		if (xy == null) continue;
		// Unpacks the key written by CreateCPUs back into column and row.
		int x  = (xy.intValue()%255);
		int y  = (xy.intValue()/255);
		decor.setLocation(getPosX(x)-PosXShift[x]/2,getPosY(y)-PosYShift[y]/2);
	}

	for(int r=0;r<=m_MaxX;r++)
	{
		JLabel label = (JLabel)RulerH.get(r);
		// Ruler labels sit 32 px above the grid origin, and 1 px inside their column.
		label.setLocation(getPosX(r)+1,HRULER-32);
	}
	for(int c=0;c<=m_MaxY;c++)
	{
		JLabel label = (JLabel)RulerV.get(c);
		label.setLocation(HRULER-32,getPosY(c)+1);
	}
	m_context.repaint();
}

/**
 * Creates one label per column and per row, with text from RULER, plus a gray strip behind each
 * ruler sized from getEndX/getEndY for the current scroll.
 */
private void CreateRulers()
{
	int edgeSize = 25;

	RulerH.clear();
	for(int hr=0;hr<=m_MaxX;hr++)
	{
		JLabel label = new JLabel();
		label.setBorder(RulerBorder);
		label.setSize(RulerDimention);
		label.setOpaque(true);
		label.setBackground(MPMU_Client.ColorBG);
		label.setForeground(MPMU_Client.ColorBlack);
		label.setFont(MPMU_Client.DefaultFontBold);
		label.setText(RULER[hr]);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		m_context.add(label);
		RulerH.add(hr,label);
	}
	JLabel arrow = new JLabel();
	arrow.setBorder(RulerBorder);
	// The strip is added after the labels, so in Swing's z-order it lies beneath them.
	arrow.setSize(new Dimension(getEndX(getLastX())+4-HRULER,edgeSize+8));
	arrow.setLocation(HRULER-2,7);
	arrow.setOpaque(true);
	arrow.setBackground(MPMU_Client.ColorLightGray);
	m_context.add(arrow);

	RulerV.clear();
	for(int vr=0;vr<=m_MaxY;vr++)
	{
		JLabel label = new JLabel();
		label.setBorder(RulerBorder);
		label.setSize(RulerDimention);
		label.setOpaque(true);
		label.setBackground(MPMU_Client.ColorBG);
		label.setForeground(MPMU_Client.ColorBlack);
		label.setFont(MPMU_Client.DefaultFontBold);
		label.setText(RULER[vr]);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		m_context.add(label);
		RulerV.add(vr,label);
	}
	arrow = new JLabel();
	arrow.setBorder(RulerBorder);
	arrow.setSize(new Dimension(edgeSize+8,getEndY(getLastY())+4-VRULER));
	arrow.setLocation(7,VRULER-2);
	arrow.setOpaque(true);
	arrow.setBackground(MPMU_Client.ColorLightGray);
	m_context.add(arrow);
}

/**
 * Turns off the previous highlight first, so at most one column and one row label are lit at a
 * time.
 */
public void TurnOnRuler(int h,int v)
{
	TurnRuler(PosH,PosV,false);
	TurnRuler(h,v,true);
}

public void TurnOffRuler()
{
	TurnRuler(PosH,PosV,false);
}

/**
 * An index of -1 is skipped; turning on records the index, and turning off resets it to -1.
 */
private void TurnRuler(int h,int v,boolean on)
{
	if(h!=-1)
	{
		JLabel rh = (JLabel)RulerH.get(h);
		if(on)
		{
			rh.setBackground(MPMU_Client.ColorWhite);
			PosH = h;
		}
		else
		{
			rh.setBackground(MPMU_Client.ColorBG);
			PosH = -1;
		}
	}
	if(v!=-1)
	{
		JLabel rv = (JLabel)RulerV.get(v);
		if(on)
		{
			rv.setBackground(MPMU_Client.ColorWhite);
			PosV = v;
		}
		else
		{
			rv.setBackground(MPMU_Client.ColorBG);
			PosV = -1;
		}
	}
}
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Selection Manipulation
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
private LogicalCPUComponent GetCPU(Element Data)
{
	if (Data == null) return null;
	// Looks the component up by the element's id attribute; returns null for an unknown id.
	return (LogicalCPUComponent)(CPUs.get(Data.getAttribute("id")));
}
// return true if any selection is made
public boolean IsSelection()
{
	return !Selected.isEmpty();
}

public void RestoreSelection()
{
	// Copies the set to an array before walking it.
	String[] idArray = (String[])Selected.toArray(new String[0]);
	for (int s = 0; s < idArray.length; s++)
	{
		LogicalCPUComponent component =(LogicalCPUComponent)CPUs.get(idArray[s]);
		if(component!=null)
		{
		    component.setSelected(true);
		}
	}
}

public String[] getSelectionList()
{
	return (String[])Selected.toArray(new String[0]);
}
// return the Id of selection owner (Partitions or Hard or Sub)
public String getSelectionOwnerId()
{
	// With no selection there is no owner. A hard value of -1 gives the window's id; a partition
	// that cannot be found gives an empty string.
	if (!IsSelection()) return null;

	String partitionsId = m_Window.getMarvelId();
	Element partitions = MPMU_Client.getElementById(partitionsId);

	if (m_CurHard == -1) return partitionsId;

	// Finds the focused hard partition by its number attribute under the window's root element.
	Attr hardId = (Attr)MPMU_Client.selectSingleNode(partitions, "mv:Partitions/mv:HardPartition[@number=" + m_CurHard +"]/@id");

	if (hardId == null) return "";
	String hardPartId = hardId.getValue();

	if (m_CurSub == -1) return hardPartId;

	Element hardPart = MPMU_Client.getElementById(hardPartId);
	Attr subId = (Attr)MPMU_Client.selectSingleNode(hardPart, "mv:SubPartition[@number=" + m_CurSub +"]/@id");

	if (subId == null) return "";
	return subId.getValue();
}

// Select one CPU by mouse click. One-by-one random selection can be done.
public void MakeSelection(LogicalCPUComponent component)
{
	// Toggles the CPU only if it lies in the focused partition or no limit is set, and then always
	// moves focus to the CPU's own partition.
	if (!IsFocusAllowed(component) ) return;

	if((m_CurHard == component.get_Hard() || m_CurHard == -2) &&
	   (m_CurSub  == component.get_Sub()  || m_CurSub  == -2))
	{
    	if (component.isSelected())
    	{
    		component.setSelected(false);
    		Selected.remove(component.getId());
    	}
    	else
    	{
    		component.setSelected(true);
    		Selected.add(component.getId());
    	}
	}
	MakeHighlight(component.get_Hard(), component.get_Sub());
	m_Window.Highlight(MPMU_Client.getElementById(component.getPartitionRef()));
}

// Select one CPU. This method needed for mouse drag.
public void AddToSelection(LogicalCPUComponent component)
{
	// Unlike MakeSelection, this only adds and never deselects, so repeated drag passes give the
	// same result.
	if (!IsFocusAllowed(component) ) return;

	if((m_CurHard == component.get_Hard() || m_CurHard == -2) &&
	   (m_CurSub  == component.get_Sub()  || m_CurSub  == -2))
	{
		component.setSelected(true);
		Selected.add(component.getId());
	}
}

// Return true if prev selection (if any) belongs the same Hard to top-level Sub
public boolean IsFocusAllowed(LogicalCPUComponent component)
{
	return IsFocusAllowed(component.get_Hard(), component.get_Sub());
}

// Return true if prev selection (if any) belongs the same Hard to top-level Sub
public boolean IsFocusAllowed(Element LogicalCPU)
{
	LogicalCPUComponent component = GetCPU(LogicalCPU);
	if (component == null) return false;
	return IsFocusAllowed(component.get_Hard(), component.get_Sub());
}

// Return true if prev selection (if any) belongs the same Hard to top-level Sub
public boolean IsFocusAllowed(int Hard, int Sub)
{
	// With nothing selected any partition may take focus; otherwise both numbers must match the
	// current focus unless that focus is -2.
	if (!IsSelection()) return true;

	if ((m_CurHard != Hard && m_CurHard != -2) || (m_CurSub  != Sub  && m_CurSub  != -2)) return false;

	return true;
}

// Select all CPUs on the same Hard and top-level Sub
public void SelectAll(Element LogicalCPU)
{
	SelectAll(GetCPU(LogicalCPU));
}

// Select all CPUs on the same Hard and top-level Sub
public void SelectAll(LogicalCPUComponent component)
{
	// Selects only CPUs whose hard and sub numbers both equal the given CPU's, and then focuses
	// that partition.
	if (component == null) return;
	if (!IsFocusAllowed(component)) return;

	LogicalCPUComponent[] componentArray = getArray();
	for (int i = 0; i < componentArray.length; i++)
	{
		LogicalCPUComponent CPU = componentArray[i];

		if (CPU.get_Hard() == component.get_Hard() && CPU.get_Sub() == component.get_Sub())
		{
			CPU.setSelected(true);
			Selected.add(CPU.getId());
		}
	}

	MakeHighlight(component.get_Hard(), component.get_Sub());
	m_Window.Highlight(MPMU_Client.getElementById(component.getPartitionRef()));
}

// Clear selection and restore the LogicalView
public void ClearAll()
{
	// m_CurHard and m_CurSub are kept, but IsFocusAllowed accepts any partition once Selected is
	// empty.
	Selected.clear();
	LogicalCPUComponent[] componentArray = getArray();
	for (int i = 0; i < componentArray.length; i++)
	{
		if (componentArray[i].isSelected()) componentArray[i].setSelected(false);
	}
	m_context.repaint();
}

// Check if source selection (if any) allows the move to target
public boolean IsMoveAllowed(Element Data)
{
	// A move needs a selection; a CPU target first stands for its sub partition, then its hard
	// partition, then the root.
	if (!IsSelection()) return false;

	Element root = MPMU_Client.getElementById(m_Window.getMarvelId());
	Element target = Data;
	String tag = target.getTagName();

	if (tag.equals("LogicalCPU"))
	{
		// A CPU stands for the partition it belongs to
		if (target.hasAttribute("subPartitionRef"))
		{
			target = MPMU_Client.getElementById(target.getAttribute("subPartitionRef"));
		}
		else if (Data.hasAttribute("hardPartitionRef"))
		{
			target = MPMU_Client.getElementById(target.getAttribute("hardPartitionRef"));
		}
		else
		{
			target = root;
		}

		tag = target.getTagName();
	}

	// A move to the root or Partitions is refused when the source hard value is -1, and otherwise
	// depends on whether the source hard partition's state equals "ht0".
	if ((target == root) || tag.equals("Partitions"))
	{
		if (m_CurHard ==  -1) return false;

        return ((Attr)MPMU_Client.selectSingleNode(root,
                "mv:Partitions/mv:HardPartition[@number=" + m_CurHard + "]/@state")).getValue().equals("ht0");
	}
	else if (tag.equals("HardPartition"))
	{
		// A hard target with state "ht1" is refused; otherwise a source with hard -1 is accepted,
		// one with sub -1 is refused, and any other source must share the hard partition's number.
		if (target.getAttribute("state").equals("ht1"))  return false;
		if (m_CurHard ==  -1) return true;
		if (m_CurSub  ==  -1) return false;

		return Integer.parseInt(target.getAttribute("number")) == m_CurHard;
	}
	else if (tag.equals("SubPartition"))
	{
		// Only a source with sub -1 may move into a sub partition, and only when the parent state
		// is not "ht1" and its number matches the source hard partition or the source hard value
		// is -1.
		if (m_CurSub != -1) return false;

		Attr attr = ((Attr)MPMU_Client.selectSingleNode(target, "../@state"));
		if (attr.getValue().equals("ht1")) return false;

		if (m_CurHard  ==  -1) return true;

		attr = ((Attr)MPMU_Client.selectSingleNode(target, "../@number"));

		return Integer.parseInt(attr.getValue()) == m_CurHard;
	}
	else
	{
		MPMU_Client.Warning("LogicalView.IsMoveAllowed: Unknown target" + tag);
	}

	return false;
}
// Highlight the CPUs of the given Hard or Sub partition
public boolean Highlight(Element Data)
{
	// A SubPartition supplies the sub number and then its parent supplies the hard number; other
	// elements leave both at -2.
	Element elemnt = Data;
	String name = elemnt.getNodeName();

	int Sub  = -2;
	int Hard = -2;

	if (name.equals("SubPartition"))
	{
		String number = elemnt.getAttribute("number");
		if (number.length() != 0) Sub  = Integer.parseInt(number);
		elemnt = (Element)(elemnt.getParentNode());
		name = elemnt.getNodeName();
	}

	if (name.equals("HardPartition"))
	{
		String number = elemnt.getAttribute("number");
		if (number.length() != 0) Hard = Integer.parseInt(number);
	}

	// Additional control
	if (IsSelection())
	{
		// While a selection exists, -2 becomes -1, so highlighting a wider element such as a
		// HardPartition (Hard=3, Sub=-1) must pass IsFocusAllowed against the current focus.
		if (Hard == -2) Hard = -1;
		if (Sub  == -2) Sub  = -1;
	}

	// Check if focus change is allowed
	if (!IsFocusAllowed(Hard, Sub)) return false;

	return  MakeHighlight(Hard, Sub);
}

/**
 * Stores the new focus and sets focus on each CPU that matches it; -2 matches every CPU. The
 * return value is always true.
 */
private boolean MakeHighlight(int Hard, int Sub)
{
	LogicalCPUComponent[] componentArray = getArray();

	m_CurHard = Hard;
	m_CurSub  = Sub;

	for (int i = 0; i < componentArray.length; i++)
	{
		LogicalCPUComponent CPU = componentArray[i];
		CPU.SetFocus((m_CurHard == -2 || m_CurHard == CPU.get_Hard()) && (m_CurSub == -2 || m_CurSub  == CPU.get_Sub()));
	}

	m_context.repaint();
	return true;
}
/////////////////////////////////////////////////////////////////////////////////////////////////
// SystemBox manipulation
/////////////////////////////////////////////////////////////////////////////////////////////////
private Element GetSystemBox(Element LogicalCPU)
{
	Element referenced, box;
	String ref;

	// References are tried in order: physicalCPURef's grandparent, then dualCPUModuleFillerRef's
	// parent, then systemBoxRef itself; the first one named SystemBox wins.
	ref = LogicalCPU.getAttribute("physicalCPURef");
	if(ref.length() != 0)
	{
		referenced = MPMU_Client.getElementById(ref);
		if (referenced != null)
		{
			box = (Element)(referenced.getParentNode().getParentNode());
			if ("SystemBox".equals(box.getNodeName())) return box;
		}
	}

	ref = LogicalCPU.getAttribute("dualCPUModuleFillerRef");
	if(ref.length() != 0)
	{
		referenced = MPMU_Client.getElementById(ref);
		if (referenced != null)
		{
			box = (Element)referenced.getParentNode();
			if ("SystemBox".equals(box.getNodeName())) return box;
		}
	}

	ref = LogicalCPU.getAttribute("systemBoxRef");
	if(ref.length() != 0)
	{
		referenced = MPMU_Client.getElementById(ref);
		if (referenced != null && "SystemBox".equals(referenced.getNodeName())) return referenced;
	}

	return null;
}

// Return true if the CPU belongs to a SystemBox
public boolean IsSystemBoxPresent(Element LogicalCPU)
{
	return GetSystemBox(LogicalCPU) != null;
}
// Zoom the main window into the SystemBox of the given CPU
public void ZoomToSystemBox(Element LogicalCPU)
{
	Element Data = GetSystemBox(LogicalCPU);
	if (Data == null) return;
	m_Window.ZoomInSystemBox(Data);
}

/**
 * Snapshot of all CPU components in HashMap order, which is unspecified; changing the array does
 * not change CPUs.
 */
private LogicalCPUComponent[] getArray()
{
	return (LogicalCPUComponent[])CPUs.values().toArray(new LogicalCPUComponent[0]);
}
}
