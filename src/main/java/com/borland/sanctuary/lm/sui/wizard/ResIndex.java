/*
 * Positions of each wizard string in a Res.Table strings array. Res reads every entry through
 * these constants, so they must follow the order of entries in tables such as ResTable. There are
 * 22 positions, from 0 to 21; for example, _CancelButton=2 selects "Cancel" in ResTable.
 */
package com.borland.sanctuary.lm.sui.wizard;

public class ResIndex {
    public static final int _YesButtonMnemonic=0;
    public static final int _NoButton=1;
    public static final int _CancelButton=2;
    public static final int _ValidationError=3;
    public static final int _NoButtonMnemonic=4;
    public static final int _NextButtonMnemonic=5;
    public static final int _NotConfiguredAction=6;
    public static final int _OKButton=7;
    public static final int _FinishButton=8;
    public static final int _BackButton=9;
    public static final int _MacUpdateTitle=10;
    public static final int _SanctuaryWizardWidth=11;
    public static final int _NextButton=12;
    public static final int _SanctuaryWizardHeight=13;
    public static final int _FinishButtonMnemonic=14;
    public static final int _BackButtonMnemonic=15;
    public static final int _WizardWidthLinuxExtra=16;
    public static final int _WizardHeightLinuxExtra=17;
    public static final int _MacUpdateMessage=18;
    public static final int _YesButton=19;
    public static final int _MacHelpButton=20;
    public static final int _HelpButton=21;
}
