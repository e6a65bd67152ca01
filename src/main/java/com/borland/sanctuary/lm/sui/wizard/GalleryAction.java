/*
 * An abstract DescribedAction that keeps gallery metadata in the action's key/value table: a large
 * icon under "LargeIcon", a gallery-wizard flag under galleryWizardKey and a category string under
 * categoryKey. The longer constructors hand the description fields to the superclass and then put
 * these extra values. The setters and getters use the same keys, so a value set through a
 * constructor or a setter is read back the same way. Subclasses supply the Wizard through
 * createWizard.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public abstract class GalleryAction extends DescribedAction {
    /**
     * Key for the gallery-wizard flag, stored as a Boolean; isGalleryWizard reads it back.
     */
    public static final String galleryWizardKey = "GalleryWizard";
    public static final String categoryKey = "Category";

    public GalleryAction() {
    }

    public GalleryAction(String shortDescription) {
        super(shortDescription);
    }

    public GalleryAction(String shortDescription, char mnemonic) {
        super(shortDescription, mnemonic);
    }

    public GalleryAction(String shortDescription, char mnemonic, String longDescription) {
        super(shortDescription, mnemonic, longDescription);
    }

    public GalleryAction(String shortDescription, char mnemonic, String longDescription, Icon smallIcon) {
        super(shortDescription, mnemonic, longDescription, smallIcon);
    }

    public GalleryAction(String shortDescription, char mnemonic, String longDescription, Icon smallIcon, Icon largeIcon) {
        super(shortDescription, mnemonic, longDescription, smallIcon);
        // The large icon goes only into the value table, since the superclass receives just the
        // small icon.
        putValue("LargeIcon", largeIcon);
    }

    public GalleryAction(String shortDescription, char mnemonic, String longDescription, Icon smallIcon, Icon largeIcon, boolean isGalleryWizard) {
        super(shortDescription, mnemonic, longDescription, smallIcon);
        putValue("LargeIcon", largeIcon);
        putValue(galleryWizardKey, new Boolean(isGalleryWizard));
    }

    public GalleryAction(String shortDescription, char mnemonic, String longDescription, Icon smallIcon, Icon largeIcon, boolean isGalleryWizard, String category) {
        super(shortDescription, mnemonic, longDescription, smallIcon);
        putValue("LargeIcon", largeIcon);
        putValue(galleryWizardKey, new Boolean(isGalleryWizard));
        putValue(categoryKey, category);
    }

    public void setGalleryWizard(boolean isGalleryWizard) {
        putValue(galleryWizardKey, new Boolean(isGalleryWizard));
    }

    public boolean isGalleryWizard() {
        Object value = getValue(galleryWizardKey);
        // An unset key or a non-Boolean value reads as false, so actions built with the shorter
        // constructors report false here.
        return (value instanceof Boolean) && ((Boolean) value).booleanValue();
    }

    public void setCategory(String category) {
        putValue(categoryKey, category);
    }

    public String getCategory() {
        Object value = getValue(categoryKey);
        // Returns null when no category was ever put; any other stored object is turned into text
        // with toString.
        return (value != null) ? value.toString() : null;
    }

    protected abstract Wizard createWizard();

    public final void actionPerformed(ActionEvent evt) {
    }
}
