/*
 * Wraps one system entry read from an XML element, copying its description, id and type attributes
 * once at construction and reducing the type to one of three fixed strings.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import org.w3c.dom.Element;

/**
 * Description of a system from the list of systems.
 */
class PlatformDescription {
    public static final String LIVE = "live";
    public static final String OFFLINE = "offline";
    public static final String UNKNOWN = "unknown";

    private String m_Description;
    private String m_Id;
    private String m_Type;

    public PlatformDescription(Element element) {
        m_Description = element.getAttribute("description");
        m_Id = element.getAttribute("id");
        String typeName = element.getAttribute("type");

        // The comparison is case-sensitive, so any other value, such as "Live", maps to UNKNOWN,
        // and m_Type is always one of the three constants.
        if (typeName.equals(PlatformDescription.LIVE))
            m_Type = PlatformDescription.LIVE;
        else if (typeName.equals(PlatformDescription.OFFLINE))
            m_Type = PlatformDescription.OFFLINE;
        else
            m_Type = PlatformDescription.UNKNOWN;
    }

    /**
     * With showType, type live and description "Node A" give "[live] Node A".
     */
    public String getDescription(boolean showType) {
        if (showType)
            return "[" + m_Type + "] " + m_Description;
        else
            return m_Description;
    }

    public String getId() {
        return m_Id;
    }

    public String getType() {
        return m_Type;
    }

}
