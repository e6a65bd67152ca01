package com.borland.sanctuary.lm.sui.help;

public class ResIndex
{
    public static final int _DisableSuiteLabel = 0;              //Disable
    public static final int _LocDisable_EnableLabelDesc = 1;     // Provides the ability to disable/enable temporary products.
    public static final int _DeleteAllLabel = 2;                 //Delete All
    public static final int _DeleteSuiteDesc = 3;                //Provides the ability to remove the selected suite or product.
    public static final int _DefaultHeader = 4;                  //Select any node in the product tree for more help.
    public static final int _EnableSuiteDesc = 5;                // Provides the ability to enable the selected suite or product.
    public static final int _RefreshTimeLimitDesc = 6;           // Provides the ability to refresh the time limit view that displays time remaining with offline license.
    public static final int _CheckoutLabel = 7;                  //Checkout License
    public static final int _RegisterAllLabel = 8;               //Register All
    public static final int _CheckinDesc = 9;                    // Provides the ability to check in the offline license.
    public static final int _HelpHeaderNote = 10;                // The following menu commands are available on the right-click menu:
    public static final int _DisableSuiteDesc = 11;              // Provides the ability to disable the selected suite or product.
    public static final int _LocDisable_EnableLabel = 12;        //Disable/Enable
    public static final int _LocTempInfoHeader = 13;             // The following menu command is available on the right-click menu for unlicensed products:

    public static final int _EnableSuiteLabel = 14;              //Enable
    public static final int _RegisterLabel = 15;                 //Register
    public static final int _HelpFlexHeaderNote = 16;            // FLEXlm is currently in use: No menu commands available on the right-click menu.
    public static final int _DeleteDesc = 17;                    // Provides the ability to remove the selected serial number.
    public static final int _RegisterDesc = 18;                  // Provides the ability to register unregistered serial numbers.
    public static final int _CheckoutLabelDesc = 19;             // Provides the ability to checkout a concurrent license from Belise for offline use.
    public static final int _RegisterAllDesc = 20;               //Provides the ability to register all unregistered serial numbers.
    public static final int _CheckinLabel = 21;                  //Check in License
    public static final int _DeleteSuiteLabel = 22;              //Delete
    public static final int _RefreshTimeLimitLabel = 23;         //Refresh Time Limit
    public static final int _DeleteLabel = 24;                   //Delete
    public static final int _DeleteAllDesc = 25;                 //Provides the ability to remove all unregistered serial numbers.

}
