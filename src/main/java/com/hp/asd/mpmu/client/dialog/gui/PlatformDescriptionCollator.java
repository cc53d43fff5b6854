/*
 * Lets a Collator sort PlatformDescription objects by their plain descriptions, passing all string
 * comparison, collation keys and strength to the default-locale Collator held in m_TrueCollator.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import java.text.CollationKey;
import java.text.Collator;

class PlatformDescriptionCollator extends Collator {
    Collator m_TrueCollator = null;

    public static Collator getInstance() {
        return (new PlatformDescriptionCollator());
    }

    protected PlatformDescriptionCollator() {
        m_TrueCollator = Collator.getInstance();
    }

    /**
     * Both arguments must be PlatformDescription instances, or the casts throw ClassCastException;
     * type is ignored, so "[offline] A" still sorts before "[live] B".
     */
    public int compare(Object implementedSource, Object implementedTarget) {
        PlatformDescription source = (PlatformDescription) implementedSource;
        PlatformDescription target = (PlatformDescription) implementedTarget;

        // Compare the plain descriptions, without the type prefix.
        return (compare(source.getDescription(/* showType */false), target.getDescription(/* showType */false)));
    }

    public int compare(String source, String target) {
        return (m_TrueCollator.compare(source, target));
    }

    public CollationKey getCollationKey(String sourceString) {
        return (m_TrueCollator.getCollationKey(sourceString));
    }

    public int hashCode() {
        return (m_TrueCollator.hashCode());
    }

    /**
     * Strength changes go to the wrapped collator, so they affect compare and getCollationKey.
     */
    public void setStrength(int newStrength) {
        m_TrueCollator.setStrength(newStrength);
    }

    public int getStrength() {
        return (m_TrueCollator.getStrength());
    }

}
