/*
 * Shows a rack-mountable unit as a fixed-size Swing box built from a DOM element, and lets an
 * editor drag units between racks. Init reads size and position from the element, fixes the pixel
 * size and attaches mouse listeners. In editor mode a left press calls processDragStart, which
 * lifts the unit into the physical view context. Each drag calls processDrag, which follows the
 * cursor and snaps to a rack slot, and release calls processDragEnd, which moves the element's
 * data into the target rack. While a drag runs, m_StartDragPoint is non-null and m_trueParent and
 * m_trueLocation hold the unit's original place; static helpers choose a subclass by element name
 * and find free numbers.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.update.UpdateManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VComponentUnitBased extends BaseViewComponent {
	private static final Color bgColor = MPMU_Client.ColorLightGray;

	/**
	 * Height in rack units; getHeight turns it into pixels at 8 per unit, and belongToRack passes
	 * it to the slot check.
	 */
	protected int m_Size;
	/**
	 * Filled from the element's "position" attribute in Init, and left at 0 when the attribute is
	 * empty.
	 */
	public int m_Position;

	protected static final int PosX1 = 1;
	protected static final int PosX2 = 17;
	protected static final int PosY1 = 1;
	protected static final int PosY2 = 17;

	/**
	 * defaultBorder marks a unit over a valid rack slot, errorBorder marks an invalid drop spot or
	 * a warning, and intrusionBorder marks an active intrusion.
	 */
	public static final LineBorder defaultBorder = new LineBorder(MPMU_Client.ColorDarkGray, 1);
	public static final LineBorder errorBorder = new LineBorder(MPMU_Client.ColorRed, 1);
	public static final LineBorder intrusionBorder = new LineBorder(new Color(0xFFFF00), 1);

	// Pressing a template unit leaves a fresh copy in its place and detaches the pressed unit's data
	private static final MouseAdapter m_carteAdapter = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			// Only left-button presses make a copy.
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
				return;
			}
			try {
				VComponentUnitBased oldUnit = (VComponentUnitBased) e.getComponent();
				// Builds the same subclass through its no-arg constructor, so every subclass needs
				// an accessible one.
				VComponentUnitBased newUnit = (VComponentUnitBased) oldUnit.getClass().newInstance();
				newUnit.Init(oldUnit.m_Window, oldUnit.m_DataComponent);
				// If a drag has already lifted the pressed unit into the view context, the copy
				// still takes the unit's pre-drag parent and spot.
				newUnit.setLocation(oldUnit.getTrueLocation());
				newUnit.setCarteMode(true);
				oldUnit.setCarteMode(false);
				oldUnit.getTrueParent().add(newUnit);
				Document doc = MPMU_Client.getServerSession().getDocument();
				// Copies the attributes but no child nodes into a new element in the root
				// element's namespace.
				Element newData = doc.createElementNS(doc.getDocumentElement().getNamespaceURI(), oldUnit.m_DataComponent.getNodeName());
				NamedNodeMap attrs = oldUnit.m_DataComponent.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Node node = attrs.item(i);
					newData.setAttribute(node.getNodeName(), node.getNodeValue());
				}
				oldUnit.m_DataComponent = newData;
				// A new id keeps the dragged copy apart from the template, and number "-1" makes
				// processDragEnd pick a free number on drop.
				oldUnit.m_DataComponent.setAttribute("id", MainWindow.getNewID());
				oldUnit.m_DataComponent.setAttribute("number", "-1");
			} catch (Exception ex) {
				MPMU_Client.Exception(ex);
			}
		}
	};

	/**
	 * When true, the unit acts as a template, and processDragEnd does not remove its data from the
	 * old parent.
	 */
	private boolean m_CarteMode;

	public void setCarteMode(boolean carteMode) {
		m_CarteMode = carteMode;
		if (m_CarteMode == true) {
			addMouseListener(m_carteAdapter);
		} else {
			removeMouseListener(m_carteAdapter);
		}
	}

	/**
	 * Non-null only during a drag, and holds the press offset inside the unit so the grab point
	 * stays under the cursor.
	 */
	private Point m_StartDragPoint = null;

	private Container m_trueParent;
	private Point m_trueLocation;
	private VComponentRack m_rackLast;

	/**
	 * During a drag the unit's parent is the view context, so the parent remembered at drag start
	 * is returned instead.
	 */
	private Container getTrueParent() {
		if (m_StartDragPoint == null) {
			return getParent();
		} else {
			return m_trueParent;
		}
	}

	private Point getTrueLocation() {
		if (m_StartDragPoint == null) {
			return getLocation();
		} else {
			return m_trueLocation;
		}
	}

	final void processDragStart(MouseEvent e) {
		VComponentUnitBased startVComponent = (VComponentUnitBased) e.getComponent();
		// Racks themselves never start a drag.
		if (startVComponent instanceof VComponentRack) {
			return;
		}

		m_StartDragPoint = e.getPoint();

		m_trueLocation = startVComponent.getLocation();
		m_trueParent = startVComponent.getParent();

		// Turns the location into context coordinates by adding each ancestor's offset; for
		// example, a unit at (3, 40) in a rack at (100, 20) becomes (103, 60). The context must be
		// an ancestor of the unit.
		Container parent = startVComponent.getParent();
		Point location = startVComponent.getLocation();
		while (parent != m_Window.getPhysicalView().getContext()) {
			location.translate(parent.getX(), parent.getY());
			parent = parent.getParent();
		}
		startVComponent.setLocation(location);

		m_rackLast = null;
		m_trueParent.remove(startVComponent);
		// Index 0 paints the lifted unit above the other context children.
		m_Window.getPhysicalView().getContext().add(startVComponent, 0);

		// Runs one drag step right away so the border and snap show before the mouse moves.
		processDrag(e);
	}

	final void processDragEnd(MouseEvent e) {
		if (m_StartDragPoint == null) {
			return;
		}

		Point point = e.getPoint();
		VComponentUnitBased vComponent = (VComponentUnitBased) e.getComponent();
		// During a drag the unit sits directly in the context, so adding its origin gives the
		// cursor in context coordinates.
		point.translate(vComponent.getX(), vComponent.getY());

		VComponentRack rack = belongToRack(vComponent, point);

		if (!m_CarteMode && !(vComponent instanceof VComponentRack)) {
			// Data leaves its old parent unless the unit is a template.
			UpdateManager.safeRemoveChild(vComponent.m_DataComponent, false);
		}

		if (!(vComponent instanceof VComponentRack)) {
			vComponent.getParent().remove(vComponent);
		}

		if (rack != null) {
			rack.add(vComponent, 0);

			// The slot is taken from the unit's bottom edge relative to the rack, and the unit is
			// then placed in rack-local coordinates so its bottom rests on that slot.
			int pos = VComponentRack.getPosByY(vComponent.getY() - rack.getY() + vComponent.getHeight());
			int y = VComponentRack.getYByPos(pos) - vComponent.getHeight();
			vComponent.setLocation(vComponent.getX() - rack.getX(), y);

			vComponent.m_DataComponent.setAttribute("position", "" + pos);

			// A fresh number is assigned when none was given ("-1") or when the current one
			// clashes with an existing child.
			if ("-1".equals(vComponent.m_DataComponent.getAttribute("number")) || isIncorrectNumbering(rack.m_DataComponent, vComponent.m_DataComponent, true)) {
				setAvailableNumber(rack.m_DataComponent, vComponent.m_DataComponent);
			}

			Element newData = vComponent.m_DataComponent;

			// A unit not coming from a rack gets a new element in the rack's namespace, without
			// "name", and without "number" for Shelf elements.
			if (!(m_trueParent instanceof VComponentRack)) {
				Document doc = MPMU_Client.getServerSession().getDocument();
				Element el = doc.createElementNS(rack.m_DataComponent.getNamespaceURI(), vComponent.m_DataComponent.getNodeName());
				NamedNodeMap attrs = vComponent.m_DataComponent.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Node node = attrs.item(i);
					if ("name".equals(node.getNodeName())) {
						continue;
					}
					el.setAttribute(node.getNodeName(), node.getNodeValue());
				}
				if (el.getNodeName().endsWith("Shelf")) {
					el.removeAttribute("number");
				}
				newData = el;
			}

			UpdateManager.safeAppendChild(rack.m_DataComponent, newData);

			m_Window.Highlight(newData);
		} else {
			// Dropped outside any rack: the unit is already removed from the view and its data
			// from the model, so only the info panel is cleared.
			m_Window.getPhysicalView().getInfoPanel().setElement(null);
		}

		// Clearing the drag state makes later drag and release events no-ops until the next drag
		// start.
		m_StartDragPoint = null;
		m_rackLast = null;
		UpdateManager.fireUpdate();
		m_Window.getPhysicalView().getContext().repaint();
	}

	final void processDrag(MouseEvent e) {
		if (m_StartDragPoint == null) {
			return;
		}

		Point point = e.getPoint();
		VComponentUnitBased vComponent = (VComponentUnitBased) e.getComponent();
		point.translate(vComponent.getX(), vComponent.getY());

		// Keeps the grab offset: a press at (10, 5) inside the unit with the cursor at (200, 120)
		// places the unit at (190, 115).
		vComponent.setLocation((int) (point.getX() - m_StartDragPoint.getX()), (int) (point.getY() - m_StartDragPoint.getY()));

		VComponentRack rack = belongToRack(vComponent, point);

		if (!(vComponent instanceof VComponentRack)) {
			vComponent.setBorder(rack != null ? defaultBorder : errorBorder);
		}

		// Revalidates the rack the unit just left so it drops any preview of this unit.
		if (m_rackLast != null && m_rackLast != rack) {
			m_rackLast.validateRack();
		}

		if (rack != null) {
			int pos = VComponentRack.getPosByY(vComponent.getY() - rack.getY() + vComponent.getHeight());
			int y = VComponentRack.getYByPos(pos) - vComponent.getHeight();
			// Snaps to 3 px inside the rack's left edge and to the slot's y, in context
			// coordinates.
			vComponent.setLocation(rack.getX() + 3, rack.getY() + y);

			// The position attribute is updated live, so the info panel shows the slot under the
			// cursor.
			vComponent.m_DataComponent.setAttribute("position", "" + pos);

			m_Window.getPhysicalView().getInfoPanel().setElement(vComponent.getData());

			rack.validateRackSpecial(vComponent);

			m_rackLast = rack;
		}

		m_Window.getPhysicalView().revalidate();
		m_Window.getPhysicalView().getContext().repaint();
	}

	private VComponentRack belongToRack(VComponentUnitBased vComponent, Point point) {
		if (vComponent instanceof VComponentRack) {
			return null;
		}

		Rectangle r = vComponent.getBounds();
		r.setBounds(r.x + 16, r.y, r.width - 32, r.height);

		Component[] cc = m_Window.getPhysicalView().getContext().getComponents();
		for (int i = 0; i < cc.length; i++) {
			if (cc[i] instanceof VComponentRack) {
				VComponentRack vRack = (VComponentRack) cc[i];
				Rectangle rr = vRack.getBounds();
				// The cursor must lie in the rack's bounds and the slot under the unit's bottom
				// edge must be valid for its size; the first rack in child order that matches
				// wins.
				if (rr.contains(point)) {
					int pos = VComponentRack.getPosByY(vComponent.getY() - vRack.getY() + vComponent.getHeight());
					if (VComponentRack.isCorrectPos(pos, vComponent.m_Size)) {
						return vRack;
					}
				}
			}
		}
		return null;
	}

	private boolean m_isEditor = false;

	public boolean isEditor() {
		return m_isEditor;
	}

	public VComponentUnitBased() {
		m_Size = 0;
	}

	/**
	 * Fits when size plus position, with a missing attribute counting as 0, does not exceed
	 * RackSizeReal; a non-numeric value makes parseInt throw NumberFormatException.
	 */
	public boolean CheckToFitInRack(Element rack) {
		int size = 0;
		int position = 0;

		String str = rack.getAttribute("size");
		if (str.length() != 0) {
			size = Integer.parseInt(str);
		}

		str = rack.getAttribute("position");
		if (str.length() != 0) {
			position = Integer.parseInt(str);
		}

		if ((size + position) > VComponentRack.RackSizeReal) {
			return false;
		}
		return true;
	}

	public void Init(MainWindow window, Element componentData) {
		super.Init(window, componentData);

		setLayout(null);

		setBorder(defaultBorder);
		setBackground(bgColor);

		setOpaque(true);

		// The editor flag is read once here, so the drag listeners below follow the view's mode at
		// Init time.
		m_isEditor = m_Window.getPhysicalView().isEditor();

		// The subclass default applies unless the element carries a non-empty "size".
		m_Size = getDefaultSize();

		if (m_DataComponent != null) {
			String str;
			str = m_DataComponent.getAttribute("size");
			if (str.length() != 0) {
				m_Size = Integer.parseInt(str);
			}
			m_Position = 0;
			str = m_DataComponent.getAttribute("position");
			if (str.length() != 0) {
				m_Position = Integer.parseInt(str);
			}
			str = m_DataComponent.getAttribute("number");

			m_Window.getPhysicalView().setUnit(this, m_Id);
		}

		// getWidth and getHeight are overridden, so this fixes the size from m_Size: size 4 gives
		// 72 by 32. It must run after m_Size is set.
		Dimension size = new Dimension(getWidth(), getHeight());
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
		setSize(size);

		updateUI();

		// Any left press highlights the unit's element, in editor mode or not.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
					return;
				}
				BaseViewComponent ms = (BaseViewComponent) e.getComponent();
				m_Window.Highlight(ms.getData());
			}
		});

		// Drag handling is wired only in editor views.
		if (isEditor()) {
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
						return;
					}
					processDragStart(e);
				}

				public void mouseReleased(MouseEvent e) {
					if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
						return;
					}
					processDragEnd(e);
				}
			});

			addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
						return;
					}
					processDrag(e);
				}
			});
		}
	}

	/**
	 * Turns on this unit when it owns the element, or else asks every child unit. All children are
	 * visited even after a match, and true means this unit or some child matched.
	 */
	public boolean NodeFocus(Element el) {
		if (el == m_DataComponent) {
			TurnOn();
			if (isEditor()) {
				m_Window.getPhysicalView().getInfoPanel().setElement(m_DataComponent);
			}
			return true;
		}
		boolean b = false;
		Component[] cc = getComponents();
		for (int i = 0; i < cc.length; i++) {
			Component c = cc[i];
			if (!(c instanceof VComponentUnitBased)) {
				continue;
			}
			if (((VComponentUnitBased) c).NodeFocus(el)) {
				b = true;
			}
		}
		return b;
	}

	public void TurnOff() {
		SetFocus(false);
	}

	public void TurnOn() {
		SetFocus(true);
	}

	/**
	 * 8 pixels per rack unit, independent of the actual bounds.
	 */
	public int getHeight() {
		return 8 * m_Size;
	}

	public int getWidth() {
		return 72;
	}

	public int getDefaultSize() {
		return 0;
	}

	/**
	 * Each LED appears only when its attribute is exactly "true" or "false", and the LEDs sit 13
	 * px apart from (x, y) because the layout is null.
	 */
	protected void createLEDs(Element data, int x, int y) {
		if (data == null) {
			return;
		}

		String greenIconFile = null;
		if ("false".equals(data.getAttribute("green"))) {
			greenIconFile = "ledg0.gif";
		}
		if ("true".equals(data.getAttribute("green"))) {
			greenIconFile = "ledg2.gif";
		}
		if (greenIconFile != null) {
			JLabel green = new JLabel(ImageManager.GetIcon(greenIconFile));
			add(green);
			green.setLocation(x, y);
			green.setSize(green.getPreferredSize());
		}

		String yellowIconFile = null;
		if ("false".equals(data.getAttribute("yellow"))) {
			yellowIconFile = "ledy0.gif";
		}
		if ("true".equals(data.getAttribute("yellow"))) {
			yellowIconFile = "ledy2.gif";
		}
		if (yellowIconFile != null) {
			JLabel yellow = new JLabel(ImageManager.GetIcon(yellowIconFile));
			add(yellow);
			yellow.setLocation(x + 13, y);
			yellow.setSize(yellow.getPreferredSize());
		}

		String blueIconFile = null;
		if ("false".equals(data.getAttribute("blue"))) {
			blueIconFile = "ledb0.gif";
		}
		if ("true".equals(data.getAttribute("blue"))) {
			blueIconFile = "ledb2.gif";
		}
		if (blueIconFile != null) {
			JLabel blue = new JLabel(ImageManager.GetIcon(blueIconFile));
			add(blue);
			blue.setLocation(x + 13 + 13, y);
			blue.setSize(blue.getPreferredSize());
		}

	}

	/**
	 * Adds nothing unless isWarning() holds, and otherwise sets the error border and adds a
	 * clickable icon that opens the element's properties.
	 */
	protected void createWarning(int x, int y) {
		if (!isWarning()) {
			return;
		}

		setBorder(errorBorder);

		JLabel warning = new JLabel(ImageManager.GetIcon("info0.gif"));
		warning.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
					return;
				}
				m_Window.getMenuManager().getProperty().showProperty(m_DataComponent);
			}
		});
		warning.setToolTipText("Click here for details...");
		add(warning);
		warning.setLocation(x, y);
		warning.setSize(warning.getPreferredSize());
	}

	protected void createIntrusion(int x, int y) {
		// Shows the indicator only when some Intrusion child has a status other than 'in0'.
		if (null == MPMU_Client.selectSingleNode(m_DataComponent, "mv:Intrusions/mv:Intrusion[@status!='in0']")) {
			return;
		}

		setBorder(intrusionBorder);

		JLabel warning = new JLabel(ImageManager.GetIcon("info2.gif"));
		warning.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
					return;
				}
				m_Window.getMenuManager().getProperty().showProperty(m_DataComponent, "Drawer Indicators");
			}
		});
		warning.setToolTipText("Click here for details...");
		add(warning);
		warning.setLocation(x, y);
		warning.setSize(warning.getPreferredSize());
	}

	/**
	 * Maps element names to unit subclasses, so "ComboBox" yields VComponent2PSystemBox, and
	 * returns null for any other name.
	 */
	public static VComponentUnitBased createComponent(Element el) {
		String nn = el.getNodeName();
		VComponentUnitBased comp = null;
		if (nn.equals("SystemBox")) {
			comp = new VComponentSystemBox();
		} else if (nn.equals("ComboBox")) {
			comp = new VComponent2PSystemBox();
		} else if (nn.equals("IOBox")) {
			comp = new VComponentIOBox();
		} else if (nn.equals("PowerSupplySubRack")) {
			comp = new VComponentPSSubRack();
		} else if (nn.equals("StorageShelf")) {
			comp = new VComponentStorageShelf();
		} else if (nn.equals("PowerShelf")) {
			comp = new VComponentPowerShelf();
		} else if (nn.equals("HubShelf")) {
			comp = new VComponentHubShelf();
		}
		return comp;
	}

	/**
	 * Returns the smallest value from 0 to 99 not used in attr by a matching child, or -1 if all
	 * are taken; for example, children numbered 0, 1 and 3 give 2.
	 */
	public static int getAvailableNumber(Node rack, String tag, String attr) {
		for (int i = 0; i < 100; i++) {
			String v = "./" + tag + "[@" + attr + "='" + i + "']";
			if (null == MPMU_Client.selectSingleNode(rack, v)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes each candidate into the component and keeps the first one that passes the strict
	 * check, falling back to "-1" after 100 clashes.
	 */
	public static void setAvailableNumber(Element rack, Element component) {
		for (int i = 0; i < 100; i++) {
			component.setAttribute("number", "" + i);
			if (!isIncorrectNumbering(rack, component, true)) {
				return;
			}
		}
		component.setAttribute("number", "-1");
	}

	protected static boolean isIncorrectNumbering(Element rack, Element unit, boolean longAnalyze) {
		String number = unit.getAttribute("number");
		String tagName = "*";
		String rackNumber = rack.getAttribute("number");
		String prefix = "";
		// For a rack numbered "0", the search goes through the parent's cfg:Rack element with
		// number 0.
		if ("0".equals(rackNumber)) {
			prefix = "../cfg:Rack[@number='" + rackNumber + "']/";
		}
		String nodes = "./" + prefix + tagName + "[@number='" + number + "']";
		NodeList nl = MPMU_Client.selectNodeList(rack, nodes);
		if (nl.getLength() == 0) {
			return false;
		} else if (longAnalyze) {
			return true;
		}
		if (nl.getLength() == 1) {
			return false;
		}
		return true;
	}

}
