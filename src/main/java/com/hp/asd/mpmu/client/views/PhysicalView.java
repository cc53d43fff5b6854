/*
 * Builds the physical view: racks are laid out on a null-layout panel inside a scroll pane, and
 * I/O and power cables are painted over them, all built from DOM elements under the data
 * component. Init finds the IOCables and Racks elements, either directly or later through a
 * mediator that reports additions and removals. For each one it records the id, attaches a
 * detector that rebuilds on subtree changes, and builds the components. A two-bit counter tracks
 * which of the two elements is present, and listener-driven builds run only when both are present.
 * Highlighting starts at a DOM node and climbs its parents until a unit-based child component
 * takes focus.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.components.VComponentIOCable;
import com.hp.asd.mpmu.client.components.VComponentPowerCable;
import com.hp.asd.mpmu.client.components.VComponentRack;
import com.hp.asd.mpmu.client.components.VComponentUnitBased;
import com.hp.asd.mpmu.client.components.VElementCarte;
import com.hp.asd.mpmu.client.components.VElementFlexible;
import com.hp.asd.mpmu.client.components.VElementInfo;
import com.hp.asd.mpmu.client.update.AccumulatedMutationDetector;
import com.hp.asd.mpmu.client.update.AccumulatedMutationListener;
import com.hp.asd.mpmu.client.update.AccumulatedMutationThreadGate;
import com.hp.asd.mpmu.client.update.IdentityMutationListener;
import com.hp.asd.mpmu.client.update.IdentityMutationMediator;

import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PhysicalView extends BaseView
{
	/**
	 * super.paint draws the racks and other child components first, so the cables painted
	 * afterwards appear on top of them. Cables are never added as Swing children; this override is
	 * the only place the shown code draws them.
	 */
	private JPanel physical = new JPanel() {
		public void paint(Graphics g)
		{
			super.paint(g);

			VComponentIOCable cables[] = (VComponentIOCable []) Cables.toArray(new VComponentIOCable[0]);
			for (int i=0; i<cables.length; i++)
				cables[i].paint(g);

			VComponentPowerCable powerCables[] = (VComponentPowerCable []) PowerCables.values().toArray(new VComponentPowerCable[0]);
			for (int i=0; i<powerCables.length; i++)
				powerCables[i].paint(g);
		}
	};
	private JScrollPane physicalView = new JScrollPane(physical);

	/**
	 * These id-keyed lookups are filled through the public setters. clearCables empties the CPU
	 * and IO riser maps together with Cables, and clearRacks empties Units and PowerCables.
	 */
	private final HashMap CPUtoCable = new HashMap(256);
	private final HashMap IORisertoCable = new HashMap(256);
	final Vector Cables = new Vector(256);
	private final HashMap Units = new HashMap(256);
	final HashMap PowerCables = new HashMap(256);

	private Element m_RacksElement = null;
	private String m_RacksId;

	private String m_CablesId;

	/**
	 * Bitmask: value 1 means IOCables is present, value 2 means Racks is present, so 3 means both.
	 */
	private int m_EventCounter;
	private IdentityMutationMediator m_DataElementMediator;
	private IdentityMutationListener m_DataElementListener;
	private AccumulatedMutationDetector  RacksDetector;
	private AccumulatedMutationDetector  CablesDetector;

	private VElementInfo     m_InfoPanel;
	private VElementCarte    m_Carte;
	private VElementFlexible m_legend;

	/**
	 * Decides whether the carte and info panel exist. Init must run before CreateRacks, because
	 * CreateRacks adds those two panels whenever this is true.
	 */
	private boolean m_isEditor = true;
	/**
	 * Extent of the laid-out racks, reset to -1 at the start of each CreateRacks. maxWidth places
	 * the legend.
	 */
	private int maxWidth = -1, maxHeight = -1;

	public VComponentIOCable getCableByCPU(String Id)
		{ return (VComponentIOCable) CPUtoCable.get(Id); }

	public void setCableByCPU(VComponentIOCable vc, String Id)
		{ CPUtoCable.put(Id, vc); }

	public VComponentIOCable getCableByIORiser(String Id)
		{ return (VComponentIOCable) IORisertoCable.get(Id); }

	public void setCableByIORiser(VComponentIOCable vc, String Id)
		{ IORisertoCable.put(Id, vc); }

	public VComponentUnitBased getUnit(String Id)
		{ return (VComponentUnitBased) Units.get(Id); }

	public void setUnit(VComponentUnitBased vc, String Id)
		{ Units.put(Id, vc); }

	public VComponentPowerCable getPowerCable(String Id)
		{ return (VComponentPowerCable) PowerCables.get(Id); }

	public void setPowerCable(VComponentPowerCable vcpc, String Id)
		{ PowerCables.put(Id, vcpc); }
	
	public Element getRacksElement() {
		return m_RacksElement;
	}

	public String getRacksId()
	{
		return m_RacksId;
	}

	/**
	 * While the id is null, CreateRacks warns and returns without rebuilding.
	 */
	public void clearRacksId()
	{
		m_RacksId=null;
	}

	public VElementInfo getInfoPanel()
	{
		return m_InfoPanel;
	}
	
	public boolean isEditor()
	{
		return m_isEditor;
	}
	
	/**
	 * A null layout means every child needs an explicit size and location, which CreateRacks sets
	 * for each rack.
	 */
	public PhysicalView(MainWindow mainWindow) {
		super(mainWindow);

		m_view = physicalView;
		m_context = physical;

		m_context.setBackground(MPMU_Client.ColorBG);
		m_context.setLayout(null);
	}

	public void Init(Element config)
	{
		try {
			super.Init(config);

			if (config == null) {
				MPMU_Client.Warning("PhysicalView.Init: Node is null!");
				return;
			}

			m_isEditor = m_Window.isEditorMode();
			// if element was never saved, updates are not automatically received
			// so fake editor mode
			if (!m_Window.isChanged(config))
				m_isEditor = false;

			// Both panels are created once per Init but are re-added on every rack rebuild,
			// because clearRacks removes all children. The info panel's x is 10 + carte width +
			// 10.
			if (isEditor()) {
				m_Carte = new VElementCarte(m_Window);
				m_Carte.setLocation(10, 10);
				m_InfoPanel = new VElementInfo(m_Window);
				m_InfoPanel.setLocation(10+m_Carte.getWidth()+10,380);
			}

			JLabel legend = new JLabel(ImageManager.GetIcon("legend_p.gif"));
			legend.setSize(legend.getPreferredSize());
			legend.setLocation(0, 10);
			m_legend = new VElementFlexible(false, false);
			m_legend.add(legend);
			m_legend.setCaption("Hardware Legend");

			m_EventCounter = 0;
			// Each addition sets its bit, stores the id and reattaches its detector. For example,
			// if Racks arrives first the counter becomes 2 and nothing is built; when IOCables
			// then arrives it becomes 3, and cables followed by racks are created.
			m_DataElementListener = new IdentityMutationListener() {

				@Override
				public void onElementJustAdded(Element added, Element parent) {
					if (added.getNodeName().equals("IOCables")) {
						m_EventCounter |=1;
						m_CablesId = added.getAttribute("id");
						setCablesDetector(added);
						if (m_EventCounter == 3) {
							CreateCables();
							CreateRacks(); // sending Highlight inside
						}
					}
					if (added.getNodeName().equals("Racks")) {
						m_EventCounter |=2;
						m_RacksId = added.getAttribute("id");
						// Only the first Racks element seen while the window's first-init flag is
						// set gets highlighted, and only when nothing is highlighted already.
						// Clearing the flag stops this from repeating.
						if(m_Window.isFirstInit)
						{
							m_Window.isFirstInit=false;
							if(m_Window.getHighlightId()==null)
								m_Window.Highlight(added);
						}
						setRacksDetector(added);
						if (m_EventCounter == 3) {
							CreateCables();
							CreateRacks(); // sending Highlight inside
						}
					}
				}

				@Override
				public void onElementBeingRemoved(Element removed, Element parent) {
					// Clearing the bit means a later re-addition builds only once both elements
					// are present again.
					if (removed.getNodeName().equals("IOCables")) {
						clearCablesDetector();
						m_EventCounter &= ~1;
					}
					if (removed.getNodeName().equals("Racks")) {
						clearRacksDetector();
						m_context.repaint();

						m_EventCounter &= ~2;
					}
				}

				@Override
				public void onAttributesUpdated(Element target, Element original) {
				}

				@Override
				public void onElementUpdated(Element parent, Element original,
						Element updated) {
				}};
			m_DataElementMediator = new IdentityMutationMediator(m_DataComponent, m_DataElementListener, false);

			// Elements already present at Init set the same bits as the listener does, so a later
			// addition of the other element completes the pair.
			Element CablesElement = (Element)MPMU_Client.selectSingleNode(m_DataComponent, "./mv:IOCables");
			if (CablesElement != null) {
				m_EventCounter |= 1;
				m_CablesId = CablesElement.getAttribute("id");
				setCablesDetector(CablesElement);
				CreateCables();
			}

			Element RacksElement = (Element)MPMU_Client.selectSingleNode(m_DataComponent, "./mv:Racks");
			// in editor mode fall back to a tag-name search when the XPath lookup finds nothing
			if(m_Window.isEditorMode() && RacksElement==null)
			{
				NodeList list = m_DataComponent.getElementsByTagName("Racks");
				if(list.getLength()>0)
					RacksElement=(Element) list.item(0);
			}
			if (RacksElement != null) {
				m_EventCounter |= 2;
				m_RacksId = RacksElement.getAttribute("id");
				setRacksDetector(RacksElement);
				CreateRacks(); // sending Highlight inside
				// In editor mode the highlight goes to the configuration node that MainWindow maps
				// from the racks element, not to the racks element itself.
				if(m_Window.isFirstInit)
				{	m_Window.isFirstInit=false;
				if(m_Window.getHighlightId()==null)
				{
					if(m_Window.isEditorMode())
						RacksElement= MainWindow.getConfigurationNode(RacksElement);
					m_Window.Highlight(RacksElement);
				}
				}
			}
		}
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}
	}

	private void clearCables() {
		Cables.removeAllElements();
		CPUtoCable.clear();
		IORisertoCable.clear();
	}

	/**
	 * Disposes the detector after clearing the cable data, so no further rebuilds come from the
	 * old element.
	 */
	private void clearCablesDetector() {
		clearCables();
		if (this.CablesDetector != null) {
			this.CablesDetector.dispose();
			this.CablesDetector = null;
		}
	}

	private void setCablesDetector(Element CablesElement) {
		// Disposing any previous detector first keeps at most one cables detector alive. Any
		// change in the cables subtree rebuilds both the cables and the racks.
		clearCablesDetector();
		AccumulatedMutationListener cablesListener = new AccumulatedMutationListener() {
			@Override
			public void onSubtreeUpdated() {
				CreateCables();
				CreateRacks(); // sending Highlight inside
			}};
		this.CablesDetector = new AccumulatedMutationDetector(CablesElement, new AccumulatedMutationThreadGate(cablesListener));
	}

	/**
	 * removeAll also drops the carte, info panel and legend; CreateRacks re-adds them as needed.
	 */
	private void clearRacks() {
		m_RacksElement = null;
		m_context.removeAll();
		Units.clear();
		PowerCables.clear();
	}

	private void clearRacksDetector() {
		clearRacks();
		if (this.RacksDetector != null) {
			this.RacksDetector.dispose();
			this.RacksDetector = null;
		}
	}

	private void setRacksDetector(Element RacksElement) {
		// Same pattern as the cables detector, but a racks change rebuilds only the racks.
		clearRacksDetector();
		AccumulatedMutationListener racksListener = new AccumulatedMutationListener() {
			@Override
			public void onSubtreeUpdated() {
				CreateRacks(); // sending Highlight inside
			}};
		this.RacksDetector = new AccumulatedMutationDetector(RacksElement, new AccumulatedMutationThreadGate(racksListener));
	}

	@Override public void onDestroy()
	{
		// The guard comes from BaseView. Disposing both detectors and stopping the mediator ends
		// all rebuild callbacks before the base teardown.
		if(!needDestroy)
			return;
		clearRacksDetector();
		clearCablesDetector();
		this.m_DataElementListener = null;
		if (this.m_DataElementMediator != null) {
			this.m_DataElementMediator.stopListeningForMutation();
			this.m_DataElementMediator = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Looks up the element by its stored id and creates one cable object per IOCable child
	 * element, skipping text and other non-element nodes. If the id is empty, the method warns and
	 * returns before clearCables, so existing cables stay in place.
	 */
	public void CreateCables()
	{
		NodeList nl;
		Element node;
		VElementFlexible cables = null;
		VComponentIOCable cable;
		try {
			if (m_CablesId==null || m_CablesId.length()==0) {
				MPMU_Client.Warning("PhysicalView.CreateCables: Empty Cables id!");
				return;
			}
			clearCables();

			cables = null;
			node = MPMU_Client.getElementById(m_CablesId, false);
			if (node != null) {
				nl = node.getChildNodes();
				for (int i=0; i<nl.getLength(); i++) {
					if (nl.item(i).getNodeType() != Node.ELEMENT_NODE)
						continue;
					node = (Element) nl.item(i);
					if (node.getNodeName().equals("IOCable")) {
						cable = new VComponentIOCable();
						cable.Init(m_Window, node);
						Cables.add(cable);
					}
				}
			}
		}
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}
	}

	public void CreateRacks()
	{
		this.maxWidth=-1;
		this.maxHeight=-1;
		
		NodeList nl;
		Element node;
		VElementFlexible racks = null;
		VComponentRack   rack;
		int i;
		try {
			if (m_RacksId==null || m_RacksId.length()==0) {
				MPMU_Client.Warning("PhysicalView.CreateRacks: Empty Racks id!");
				return;
			}
			clearRacks();
			if(isEditor())
			{
				m_context.add(m_Carte);
				m_context.add(m_InfoPanel);
				this.maxWidth=10+m_Carte.getWidth();
			}
			// offset is 10 + carte width in editor mode, and -1 otherwise. Example, non-editor,
			// for a rack 100 wide and 300 tall at Position 2, Row 1: x = -1+10+120*2 = 249, y =
			// 10+320*1 = 330, widthEdge = -1+120*3 = 359, heightEdge = 320*2 = 640.
			int offset=maxWidth;

			racks = null;
			node = MPMU_Client.getElementById(m_RacksId, false);
			if (node != null) {
				m_RacksElement = node;

				nl = node.getChildNodes();
				for (i=0; i<nl.getLength(); i++) {
					if (nl.item(i).getNodeType() != Node.ELEMENT_NODE)
						continue;
					node = (Element) nl.item(i);	// Rack
					if (node.getNodeName().equals("Rack")) {
						rack = new VComponentRack();
						rack.Init(m_Window, node);
						rack.setSize(rack.getPreferredSize());
						rack.setLocation(offset+10+(rack.getWidth()+20)*rack.m_Position,
										 10+(rack.getHeight()+20)*rack.m_Row);
						m_context.add(rack);
						int widthEdge=offset+((rack.getWidth()+20)*(rack.m_Position+1));
						if(this.maxWidth<widthEdge)
							this.maxWidth=widthEdge;
						int heightEdge=((rack.getHeight()+20)*(rack.m_Row+1));
						if(this.maxHeight<heightEdge)
							this.maxHeight=heightEdge;
						// mark racks whose number or position is not unique
						NodeList sameRacks = MPMU_Client.selectNodeList((Element)node.getParentNode(),"./cfg:Rack[@number='"+node.getAttribute("number")+"']");
						// Number clashes are flagged unless exactly two racks share number "0".
						// For example, two racks numbered "0" pass, three numbered "0" are
						// flagged, and two numbered "5" are flagged.
						if(sameRacks.getLength()>1 && (!"0".equals(node.getAttribute("number")) || sameRacks.getLength()!=2))
						{
							rack.setBorder(VComponentRack.errorBorder);
						}
						// Any position shared by more than one rack is flagged. The attribute
						// value is placed directly inside the XPath string.
						sameRacks = MPMU_Client.selectNodeList((Element)node.getParentNode(),"./cfg:Rack[@position='"+node.getAttribute("position")+"']");
						if(sameRacks.getLength()>1)
						{
							rack.setBorder(VComponentRack.errorBorder);
						}
					}
				}
			}

			if(m_Window.isShowLegend())
			{
				// Places the legend 10 pixels to the right of the widest rack edge, or of the
				// carte in editor mode.
				m_legend.setLocation(maxWidth + 10,10);
				m_context.add(m_legend,null);
			}
			revalidate();
			m_context.repaint();
		}
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}
		// Outside the try block, this runs after a normal build or a caught exception. The
		// empty-id return skips it.
		m_Window.RestoreHighlight();
	}

	/**
	 * Only direct children of the panel that are unit-based components are visited, here and in
	 * TurnOff.
	 */
	public void ClearFocus()
	{
		Component c[] = m_context.getComponents();
		for (int i=0; i<c.length; i++)
			if (c[i] instanceof VComponentUnitBased)
				((VComponentUnitBased)c[i]).ClearFocus();
	}

	public void TurnOff()
	{
		Component c[] = m_context.getComponents();
		for (int i=0; i<c.length; i++)
			if (c[i] instanceof VComponentUnitBased)
				((VComponentUnitBased)c[i]).TurnOff();
	}

	/**
	 * Returns true for null or the data component; for the data component it only clears focus.
	 * Otherwise it turns off every unit and asks each one to take focus for the node. If none
	 * accepts, it recurses to the parent, which calls TurnOff again, and stops at the document
	 * node. A node with no parent returns true after a warning.
	 */
	public boolean HighlightComponents(Element node)
	{
		if (node == null) return true;

		if (node == m_DataComponent) {
			ClearFocus();
			return true;
		}

		TurnOff();
		boolean set = false;
		Component c[] = m_context.getComponents();
		for (int i=0; i<c.length; i++) {
			if (c[i] instanceof VComponentUnitBased)
				if (((VComponentUnitBased)c[i]).NodeFocus(node))
					set = true;
		}
		if (!set) {
			Node parent = node.getParentNode();
			if (parent == null) {
				MPMU_Client.Warning("PhysicalView.HighlightComponents: Null parent at " + node.getNodeName() + " -> " + node.getAttribute("id"));
				return true;
			}
			if (parent.getNodeType() != Node.DOCUMENT_NODE)
				set = HighlightComponents((Element)parent);
		}
		return set;
	}

	/**
	 * Always returns true, whatever HighlightComponents found; the repaint redraws the focus
	 * changes.
	 */
	public boolean Highlight(Element node)
	{
		if (node==null) return true;

		HighlightComponents(node);

		m_context.repaint();
		
		return true;
	}

}
