package com.borland.sanctuary.lm.sui.help;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res
{
    private static final long resourceCrc = 1171477788L;

    static final Table table = (Table) ResourceBundle.getBundle("com.borland.sanctuary.lm.sui.help.ResTable");

    static final 	java.lang.String disableSuiteLabel;//Disable
    static final 	java.lang.String locDisableEnableLabelDesc;//Provides the ability to disable/enable temporary products.
    static final 	java.lang.String deleteAllLabel;//Delete All
    static final 	java.lang.String deleteSuiteDesc;//Provides the ability to remove the selected suite or product.
    static final 	java.lang.String defaultHeader;//Select any node in the product tree for more help.
    static final 	java.lang.String enableSuiteDesc;//Provides the ability to enable the selected suite or product.
    static final 	java.lang.String refreshTimeLimitDesc;//Provides the ability to refresh the time limit view that displays time remaining with offline license.
    static final 	java.lang.String checkoutLabel;//Checkout License
    static final 	java.lang.String registerAllLabel;//Register All
    static final 	java.lang.String checkinDesc;//Provides the ability to check in the offline license.
    static final 	java.lang.String helpHeaderNote;//The following menu commands are available on the right-click menu:
    static final 	java.lang.String disableSuiteDesc;//Provides the ability to disable the selected suite or product.
    static final 	java.lang.String locDisableEnableLabel;//Disable/Enable
    static final 	java.lang.String locTempInfoHeader;//The following menu command is available on the right-click menu for unlicensed products:
    static final 	java.lang.String enableSuiteLabel;//Enable
    static final 	java.lang.String registerLabel;//Register
    static final 	java.lang.String helpFlexHeaderNote;//FLEXlm is currently in use: No menu commands available on the right-click menu.
    static final 	java.lang.String deleteDesc;//Provides the ability to remove the selected serial number.
    static final 	java.lang.String registerDesc;//Provides the ability to register unregistered serial numbers.
    static final 	java.lang.String checkoutLabelDesc;//Provides the ability to checkout a concurrent license from Belise for offline use.
    static final 	java.lang.String registerAllDesc;//Provides the ability to register all unregistered serial numbers.
    static final 	java.lang.String checkinLabel;//Check in License
    static final 	java.lang.String deleteSuiteLabel;//Delete
    static final 	java.lang.String refreshTimeLimitLabel;//Refresh Time Limit
    static final 	java.lang.String deleteLabel;//Delete
    static final 	java.lang.String deleteAllDesc;//Provides the ability to remove all unregistered serial numbers.

    static
    {
        long resourceCrcCom = 1171477788L;
        try
        {
            resourceCrcCom = table.CRC32;
        }
        catch (Exception e)
        {
        }
         if (resourceCrcCom != 0L && resourceCrcCom != 1171477788L)
        {
          	 throw new MissingResourceException("Mismatching resources",  "com.borland.sanctuary.lm.sui.help.ResTable",  null);
        }



        disableSuiteLabel = table.getString(ResIndex._DisableSuiteLabel);
        locDisableEnableLabelDesc = table.getString(ResIndex._LocDisable_EnableLabelDesc);
        deleteAllLabel = table.getString(ResIndex._DeleteAllLabel);
        deleteSuiteDesc = table.getString(ResIndex._DeleteSuiteDesc);
        defaultHeader = table.getString(ResIndex._DefaultHeader);
        enableSuiteDesc = table.getString(ResIndex._EnableSuiteDesc);
        refreshTimeLimitDesc = table.getString(ResIndex._RefreshTimeLimitDesc);
        checkoutLabel = table.getString(ResIndex._CheckoutLabel);
        registerAllLabel = table.getString(ResIndex._RegisterAllLabel);
        checkinDesc = table.getString(ResIndex._CheckinDesc);
        helpHeaderNote = table.getString(ResIndex._HelpHeaderNote);
        disableSuiteDesc = table.getString(ResIndex._DisableSuiteDesc);
        locDisableEnableLabel = table.getString(ResIndex._LocDisable_EnableLabel);
        locTempInfoHeader = table.getString(ResIndex._LocTempInfoHeader);
        enableSuiteLabel = table.getString(ResIndex._EnableSuiteLabel);
        registerLabel = table.getString(ResIndex._RegisterLabel);
        helpFlexHeaderNote = table.getString(ResIndex._HelpFlexHeaderNote);
        deleteDesc = table.getString(ResIndex._DeleteDesc);
        registerDesc = table.getString(ResIndex._RegisterDesc);
        checkoutLabelDesc = table.getString(ResIndex._CheckoutLabelDesc);
        registerAllDesc = table.getString(ResIndex._RegisterAllDesc);
        checkinLabel = table.getString(ResIndex._CheckinLabel);
        deleteSuiteLabel = table.getString(ResIndex._DeleteSuiteLabel);
        refreshTimeLimitLabel = table.getString(ResIndex._RefreshTimeLimitLabel);
        deleteLabel = table.getString(ResIndex._DeleteLabel);
        deleteAllDesc = table.getString(ResIndex._DeleteAllDesc);


    }

    public static String getStringById(String id)
    {
        try
        {
            java.lang.reflect.Field f = ResIndex.class.getDeclaredField("_" + id);
            return getString(f.getInt(null));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getString(int id)
    {
        return table.getString(id);
    }

    public static class Table  extends  ResourceBundle 
    {
        public String id = "com.borland.sanctuary.lm.sui.help.Res.Table";

        public String[] strings;
        public long CRC32 = 1171477788L;

        public static String getId()
        {
            return "package com.borland.sanctuary.lm.sui.help; res";
        }
        public static long getCRC32()
        {
            return 1171477788L;
        }
        public String getString(int id)
        {
            try
            {
                return strings[id];
            }
            catch (Exception e)
            {
                return this.id + id;
            }
        }
        protected Object handleGetObject(String key) 
        {
            return null;
        }

        public Enumeration getKeys() 
        {
            return null;
        }

        public final java.lang.String format(int id,java.lang.Object[] args) 
        {
            return MessageFormat.format(strings[id], args);
        }

        public final java.lang.String format(int id,java.lang.Object arg1) 
        {
            return MessageFormat.format(strings[id], new Object[] {arg1});
        }

        public final java.lang.String format(int id,java.lang.Object arg1, java.lang.Object arg2) 
        {
            return MessageFormat.format(strings[id], new Object[] {arg1, arg2});
        }

        public final java.lang.String format(int id,java.lang.Object arg1,java.lang.Object arg2,java.lang.Object arg3) 
        {
            return MessageFormat.format(strings[id], new Object[] {arg1, arg2, arg3});
        }



    }
}
