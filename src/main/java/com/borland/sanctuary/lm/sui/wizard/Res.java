/*
 * Reads localized wizard strings into static fields once, when the class is initialized. The
 * bundle must be a Res.Table subclass whose strings array is indexed by the ResIndex constants.
 * Before reading it, the static block compares the bundle's CRC32 with the expected value. A
 * mismatch throws MissingResourceException, while 0 is accepted. Mnemonic entries pass through
 * mnemonic(). getString reads the table by index, and getStringById reflects on a static field
 * named "_" plus the given id.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res {
    private static final long expectedCrc=3180575046L;
    /**
     * This is initialized before the static block below runs, because static initializers execute
     * in textual order. If the bundle is not a Res.Table, the cast throws ClassCastException
     * during class init.
     */
    static final Table resourceTable=(Table)ResourceBundle.getBundle("com.borland.sanctuary.lm.sui.pt.ResTable");
    static final String yesButtonMnemonic;
    static final String noButton;
    static final String cancelButton;
    static final String validationError;
    static final String noButtonMnemonic;
    static final String nextButtonMnemonic;
    static final String notConfiguredAction;
    static final String okButton;
    static final String finishButton;
    static final String backButton;
    static final String macUpdateTitle;
    static final String sanctuaryWizardWidth;
    static final String nextButton;
    static final String sanctuaryWizardHeight;
    static final String finishButtonMnemonic;
    static final String backButtonMnemonic;
    static final String wizardWidthLinuxExtra;
    static final String wizardHeightLinuxExtra;
    static final String macUpdateMessage;
    static final String yesButton;
    static final String macHelpButton;
    static final String helpButton;

    static Class resClass;

    /**
     * Subclasses fill strings. Key-based ResourceBundle lookups find nothing here, because
     * handleGetObject returns null, so strings are read through the index methods.
     */
    public static class Table extends ResourceBundle {
        public String id="com.borland.sanctuary.lm.sui.pt.Res.Table";
        public String strings[];
        /**
         * Defaults to the expected value, so a subclass that never assigns CRC32 passes the check
         * in Res.
         */
        public long CRC32=expectedCrc;

        public static String getId() {
            return "package com.borland.sanctuary.lm.sui.pt; res";
        }

        public static long getCRC32() {
            return expectedCrc;
        }

        public String getString(int id) {
            try {
                // An out-of-range index or an unset array falls back to the id text with the index
                // appended. For example, index 99 gives
                // "com.borland.sanctuary.lm.sui.pt.Res.Table99".
                return strings[id];
            }
            catch (Exception ex) {
                return this.id+id;
            }
        }

        protected Object handleGetObject(String key) {
            return null;
        }

        public Enumeration getKeys() {
            return null;
        }

        public final String format(int id, Object[] args) {
            // Unlike getString, the format methods have no fallback, so a bad index throws.
            // Patterns use MessageFormat placeholders such as {0}.
            return MessageFormat.format(strings[id],args);
        }

        public final String format(int id, Object a0) {
            return MessageFormat.format(strings[id],a0);
        }

        public final String format(int id, Object a0, Object a1) {
            return MessageFormat.format(strings[id],a0,a1);
        }

        public final String format(int id, Object a0, Object a1, Object a2) {
            return MessageFormat.format(strings[id],a0,a1,a2);
        }
    }

    static {
        long crc;
        try {
            crc=resourceTable.CRC32;
        }
        catch (Exception ex) {
            crc=expectedCrc;
        }
        // A CRC of 0 is treated as unset and accepted, and so is any exception while reading the
        // field, which leaves crc at the expected value.
        if (crc!=0 && crc!=expectedCrc)
            throw new MissingResourceException("Mismatching resources", "com.borland.sanctuary.lm.sui.pt.ResTable",null);

        // Java requires each static final field here to be assigned exactly once in this block, so
        // adding a string means adding both a field and an assignment.
        yesButtonMnemonic=mnemonic(resourceTable.getString(ResIndex._YesButtonMnemonic));
        noButton=resourceTable.getString(ResIndex._NoButton);
        cancelButton=resourceTable.getString(ResIndex._CancelButton);
        validationError=resourceTable.getString(ResIndex._ValidationError);
        noButtonMnemonic=mnemonic(resourceTable.getString(ResIndex._NoButtonMnemonic));
        nextButtonMnemonic=mnemonic(resourceTable.getString(ResIndex._NextButtonMnemonic));
        notConfiguredAction=resourceTable.getString(ResIndex._NotConfiguredAction);
        okButton=resourceTable.getString(ResIndex._OKButton);
        finishButton=resourceTable.getString(ResIndex._FinishButton);
        backButton=resourceTable.getString(ResIndex._BackButton);
        macUpdateTitle=resourceTable.getString(ResIndex._MacUpdateTitle);
        sanctuaryWizardWidth=resourceTable.getString(ResIndex._SanctuaryWizardWidth);
        nextButton=resourceTable.getString(ResIndex._NextButton);
        sanctuaryWizardHeight=resourceTable.getString(ResIndex._SanctuaryWizardHeight);
        finishButtonMnemonic=mnemonic(resourceTable.getString(ResIndex._FinishButtonMnemonic));
        backButtonMnemonic=mnemonic(resourceTable.getString(ResIndex._BackButtonMnemonic));
        wizardWidthLinuxExtra=resourceTable.getString(ResIndex._WizardWidthLinuxExtra);
        wizardHeightLinuxExtra=resourceTable.getString(ResIndex._WizardHeightLinuxExtra);
        macUpdateMessage=resourceTable.getString(ResIndex._MacUpdateMessage);
        yesButton=resourceTable.getString(ResIndex._YesButton);
        macHelpButton=resourceTable.getString(ResIndex._MacHelpButton);
        helpButton=resourceTable.getString(ResIndex._HelpButton);
    }

    public static String getStringById(String aid) {
        try {
            Class cl=(resClass==null) ? resClass=loadClass("com.borland.sanctuary.lm.sui.pt.Res") : resClass;
            // For aid "OKButton" this reads the static field "_OKButton". A field that is absent,
            // inaccessible or non-static returns null through the catch. A missing class surfaces
            // as NoClassDefFoundError, which is not an Exception and so passes through this catch.
            return (String)cl.getDeclaredField("_"+aid).get(null);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static String getString(int id) {
        return resourceTable.getString(id);
    }

    // a blank mnemonic entry stands for no mnemonic ('\0'), so charAt(0) still works
    public static String mnemonic(String s) {
        // Null maps to "\0" as well. Any non-empty value, even one with several characters, is
        // returned unchanged.
        return (s==null || s.length()==0) ? "\0" : s;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
