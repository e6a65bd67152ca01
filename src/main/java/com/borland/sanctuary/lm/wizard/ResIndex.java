/*
 * Gives each of 325 named keys its own int code, covering 0 through 324 with no gaps and no
 * repeats. The class holds only public static final constants and has no methods or instance
 * state, so other code reads the values directly as ResIndex._Name. Each field is a constant
 * variable, so Java copies its value into every class that reads it when that class is compiled;
 * renumbering a field therefore needs every user recompiled too. Codes follow neither name order
 * nor any grouping, so keys with related names often sit far apart.
 */
package com.borland.sanctuary.lm.wizard;

/**
 * A new key should take 325, the next unused code. Reusing a taken number would make two different
 * names compare equal, and nothing here would catch it, because the compiler accepts any duplicate
 * int values.
 */
public class ResIndex {
    /**
     * The sequence starts at 0 with this key, so zero is a real key here. Code that stores these
     * values cannot use 0 to mean that no key was chosen.
     */
    public static final int _ExistingSerial = 0;
    /**
     * A key and its Mnemonic partner have no fixed offset between them. This key is 1 while
     * _buttonNotMember is 105, so neither can be computed from the other by arithmetic.
     */
    public static final int _buttonNotMemberMnemonic = 1;
    /**
     * The field and plain variants of a name are unrelated numbers as well. _SerialNumberField is
     * 2 while _SerialNumber is 75 and _labelSerial is 324.
     */
    public static final int _SerialNumberField = 2;
    public static final int _NetSuiteLabel = 3;
    public static final int _CheckinError = 4;
    /**
     * Singular and plural forms are spread out too. _pluralHours is 5 and _singleHours is 157, so
     * a choice between them must name both constants rather than add 1 to one of them.
     */
    public static final int _pluralHours = 5;
    public static final int _MenuSaveAsMnemonic = 6;
    /**
     * _MenuAddMnemonic is 7 and _MenuAdd is 209, a gap of 202. The other menu pairs use different
     * gaps: _MenuOpen is 67 with mnemonic 129, and _MenuExit is 64 with mnemonic 162.
     */
    public static final int _MenuAddMnemonic = 7;
    public static final int _ProductCommercial = 8;
    public static final int _CheckInLicenseMnemonic = 9;
    public static final int _MenuSerial = 10;
    public static final int _ConnectServer = 11;
    public static final int _ImportMismatchTitle = 12;
    public static final int _LicenseHeader = 13;
    public static final int _SerialPageInstruction = 14;
    public static final int _MenuAbout = 15;
    public static final int _EnterSerialNumber = 16;
    public static final int _CannotConnectError = 17;
    public static final int _ErrorNotification = 18;
    public static final int _MemberRegistrationTitle = 19;
    public static final int _MissingSerial = 20;
    public static final int _RequiredValue = 21;
    public static final int _EnterProxyPort = 22;
    public static final int _CopyButton = 23;
    public static final int _EnterProxyHost = 24;
    public static final int _ErrorNoLastNameTitle = 25;
    public static final int _ImportFailed = 26;
    public static final int _EnterLoginOrEmail = 27;
    public static final int _buttonEmailMnemonic = 28;
    public static final int _UserPageInstruction = 29;
    public static final int _UsesAuthentication = 30;
    public static final int _expiredLicense = 31;
    public static final int _NewAccountInstructions = 32;
    public static final int _SanctuaryReminder = 33;
    public static final int _ContactPrefsInstructions = 34;
    public static final int _ProductSuite = 35;
    public static final int _ConcurrentLicense = 36;
    public static final int _ImportLicenseFile = 37;
    public static final int _ProxyPortField = 38;
    public static final int _RemoveSerialTitle = 39;
    public static final int _UnableToFindLicense = 40;
    public static final int _EnterJobTitle = 41;
    public static final int _EnterRegion = 42;
    /**
     * _OFFREG is 43, and its numbered variants are 296, 299, 300, 301 and 304. Counting up by 1
     * from _OFFREG1 would reach 297 (_DirectRegistrationFailedTitle) and 298 (_SaveChangesPrompt).
     * Any code that walks this series must list each constant by name.
     */
    public static final int _OFFREG = 43;
    public static final int _labelEmail = 44;
    public static final int _RegisterLater = 45;
    public static final int _SummaryPage = 46;
    public static final int _labelPath = 47;
    public static final int _RemoveInfoTitle = 48;
    public static final int _LicenseTermsPage = 49;
    public static final int _MenuRefreshTimeLimit = 50;
    public static final int _MenuImport = 51;
    public static final int _GotBDNAccount = 52;
    public static final int _InvalidSerialMessage = 53;
    public static final int _MenuAboutMnemonic = 54;
    public static final int _DoYouUseProxy = 55;
    public static final int _ErrorPasswordTooShort = 56;
    public static final int _HoursPrompt = 57;
    public static final int _DeleteAllOfflineNote = 58;
    public static final int _titlePostalMnemonic = 59;
    public static final int _RegistrationCompletedState = 60;
    public static final int _ErrorDetails = 61;
    public static final int _RegisteringProductState = 62;
    public static final int _TelephoneRegistrationTitle = 63;
    public static final int _MenuExit = 64;
    public static final int _PleaseSelect = 65;
    public static final int _ReenterProxy = 66;
    public static final int _MenuOpen = 67;
    public static final int _disabledLicense = 68;
    public static final int _CustomerIdentityInstructions3 = 69;
    public static final int _EmailPageTitle = 70;
    public static final int _buttonHaveLicense = 71;
    public static final int _ProxyAuthentification = 72;
    public static final int _FLEXlmNetworkedLicense = 73;
    public static final int _SerialMismatchSingle = 74;
    public static final int _SerialNumber = 75;
    public static final int _ProductSKU = 76;
    public static final int _ContactPrefsTitle = 77;
    public static final int _labelPhone = 78;
    public static final int _PleaseWaitInstructions = 79;
    public static final int _OSField = 80;
    public static final int _buttonHaveSerialMnemonic = 81;
    public static final int _RegistrationFailedTitle = 82;
    public static final int _ImportFailedMessageTitle = 83;
    public static final int _RefreshTimeLimitMnemonic = 84;
    public static final int _ExistingAccount = 85;
    public static final int _Trial = 86;
    /**
     * _MenuSaveAs is 87 and _MenuSave is 308. Their mnemonics are 6 and 283, so even the two save
     * commands share no numbering pattern.
     */
    public static final int _MenuSaveAs = 87;
    public static final int _MemberCheckTitle = 88;
    public static final int _SubMenuConcMnemonic = 89;
    public static final int _titlePhoneMnemonic = 90;
    public static final int _DeleteAllNote = 91;
    public static final int _FailedElectronicRegistrationMessage = 92;
    public static final int _EnterEmail = 93;
    public static final int _SelectRegMethodTitle = 94;
    public static final int _buttonWeb = 95;
    public static final int _buttonDirect = 96;
    public static final int _CheckoutFailedMessage = 97;
    public static final int _EnterProxyPassword = 98;
    public static final int _InternalErrorTitle = 99;
    public static final int _InvalidLogin = 100;
    public static final int _CheckedOut = 101;
    public static final int _MenuFileMnemonic = 102;
    public static final int _ProxyHostField = 103;
    /**
     * _EmailInstr1 is 104 and _EmailInstr2 is 106, and _buttonNotMember takes 105 between them.
     * Two keys from one numbered series are not always adjacent.
     */
    public static final int _EmailInstr1 = 104;
    public static final int _buttonNotMember = 105;
    public static final int _EmailInstr2 = 106;
    public static final int _MenuDeleteAllMnemonic = 107;
    public static final int _ProxySettingsTitle = 108;
    public static final int _RegisterLaterTitle = 109;
    public static final int _ContactingOpt = 110;
    public static final int _PhoneRegistrationInstructions = 111;
    public static final int _SubMenuConc = 112;
    public static final int _SlipFileTypes = 113;
    public static final int _EnterPhone = 114;
    public static final int _ContinueDeletionQuestion = 115;
    public static final int _ConnectingPageTitle = 116;
    public static final int _InvalidEntryTitle = 117;
    public static final int _buttonHaveSerial = 118;
    public static final int _UserNameLabel = 119;
    public static final int _PhoneListNotAvailable = 120;
    public static final int _ErrorNoFirstNameTitle = 121;
    public static final int _EnterCompany = 122;
    public static final int _UseProxyCheckBox = 123;
    public static final int _PrivacyDialogTitle = 124;
    public static final int _PhoneNotification = 125;
    public static final int _NetworkLabel = 126;
    public static final int _labelLater = 127;
    public static final int _PopupCheckoutLicense = 128;
    public static final int _MenuOpenMnemonic = 129;
    public static final int _DisableLabel = 130;
    public static final int _NetProductLabel = 131;
    public static final int _TryRegisteringByPhone = 132;
    public static final int _buttonRegLaterMnemonic = 133;
    public static final int _ExpiredKey = 134;
    public static final int _BDNEmailNotification = 135;
    public static final int _RegisterSingle = 136;
    public static final int _EnterAddress = 137;
    public static final int _ErrorPasswordsDoNotMatchTitle = 138;
    public static final int _UnlicensedProducts = 139;
    public static final int _PopupCheckinLicense = 140;
    public static final int _MenuDeleteMnemonic = 141;
    public static final int _LicenseCheckoutTitle = 142;
    public static final int _MenuRegister = 143;
    public static final int _MenuCheckInLicense = 144;
    public static final int _RegistrationCompleteMessage = 145;
    public static final int _MenuSuite = 146;
    public static final int _ChooseUserID = 147;
    public static final int _InvalidHoursLT0Message = 148;
    public static final int _labelKey = 149;
    public static final int _FailedContactServer = 150;
    public static final int _CheckoutLicenseDialogTitle = 151;
    public static final int _InternalError = 152;
    public static final int _SanctuaryWizardTitle = 153;
    public static final int _EnterCity = 154;
    public static final int _EnterFax = 155;
    public static final int _CopyShortcut = 156;
    public static final int _singleHours = 157;
    public static final int _buttonTryAgain = 158;
    public static final int _ErrorInvalidEmailTitle = 159;
    public static final int _PhonePageInstruction = 160;
    public static final int _EnterLastName = 161;
    public static final int _MenuExitMnemonic = 162;
    public static final int _CorruptedLicenseMessage = 163;
    public static final int _EnterState = 164;
    public static final int _buttonWebMnemonic = 165;
    public static final int _Registering = 166;
    public static final int _InvalidSerialNumber = 167;
    public static final int _EnableInfoTitle = 168;
    public static final int _PopupRefreshTimeLeft = 169;
    public static final int _EnterNameMessage = 170;
    public static final int _RegistrationSuccessful = 171;
    public static final int _NotAcceptLicenseTerms = 172;
    public static final int _InvalidCheckinTitle = 173;
    public static final int _BeliseNetworkedLicense = 174;
    public static final int _EnterProxyUserName = 175;
    public static final int _buttonTryAgainMnemonic = 176;
    public static final int _MenuSuiteMnemonic = 177;
    public static final int _DeleteAllSN = 178;
    public static final int _EnableLabel = 179;
    public static final int _EnterBDNPassword = 180;
    /**
     * The _ChoiceText series runs 181, 183, 185, 186, with _OK at 182 and _InvalidSerial at 184 in
     * the gaps. Its steps are 2, 2, 1, so no single stride covers all four.
     */
    public static final int _ChoiceText1 = 181;
    public static final int _OK = 182;
    public static final int _ChoiceText2 = 183;
    public static final int _InvalidSerial = 184;
    public static final int _ChoiceText3 = 185;
    public static final int _ChoiceText4 = 186;
    public static final int _SerialPage = 187;
    /**
     * _ErrorText1 is 188 and _ErrorText2 is 190, and _InvalidEntry holds 189 between them.
     */
    public static final int _ErrorText1 = 188;
    public static final int _InvalidEntry = 189;
    public static final int _ErrorText2 = 190;
    public static final int _ImportFailedCorruptedLicenseKey = 191;
    public static final int _WebPage = 192;
    public static final int _buttonLaterMnemonic = 193;
    public static final int _SummaryText = 194;
    public static final int _ImportActivationData = 195;
    public static final int _PostalNotification = 196;
    public static final int _ContinueDeletionAllQuestion = 197;
    public static final int _EmailNotification = 198;
    public static final int _ImportPageTitle = 199;
    public static final int _NewAccountTitle = 200;
    public static final int _buttonEmail = 201;
    public static final int _EnterCountry = 202;
    public static final int _TryRegisterAgain = 203;
    public static final int _ConfirmDeletionTitle = 204;
    public static final int _titleCommunityNews2Mnemonic = 205;
    public static final int _labelDirect = 206;
    public static final int _PartialRegComplete = 207;
    public static final int _UserNameField = 208;
    public static final int _MenuAdd = 209;
    public static final int _MenuDeleteAll = 210;
    public static final int _ProductLabel = 211;
    public static final int _LocaleField = 212;
    public static final int _LicenseDialogTitle = 213;
    public static final int _LicenseTerm = 214;
    public static final int _ProxyRequiresAuthenticationCheckbox = 215;
    public static final int _ProductDaysLeft = 216;
    public static final int _ErrorPasswordTooShortTitle = 217;
    public static final int _InvalidSerialTitle = 218;
    public static final int _MenuHelpMnemonic = 219;
    public static final int _SuiteLabel = 220;
    public static final int _MenuRemove = 221;
    public static final int _CopyMessage = 222;
    public static final int _PrivacyPolicyButton = 223;
    public static final int _EnterFirstName = 224;
    public static final int _OptionalInfoTitle = 225;
    public static final int _Optional = 226;
    public static final int _buttonPhone = 227;
    public static final int _SerialMismatchMulti = 228;
    public static final int _registerAllSN = 229;
    public static final int _ProductTitle = 230;
    public static final int _ProductPlatform = 231;
    public static final int _CheckoutSuccessMessage = 232;
    public static final int _MenuRegisterMnemonic = 233;
    public static final int _EnterKey = 234;
    /**
     * _labelHaveLicense is 235, _buttonHaveLicense is 71 and _buttonHaveLicenseMnemonic is 285.
     * The label, button and mnemonic keys for one name can be spread across the whole range.
     */
    public static final int _labelHaveLicense = 235;
    public static final int _SettingUpConnection = 236;
    public static final int _NoPrivacyMessage = 237;
    public static final int _labelWeb = 238;
    public static final int _CheckOutLicenseMnemonic = 239;
    public static final int _SelectLocation = 240;
    public static final int _buttonDirectMnemonic = 241;
    public static final int _AcceptLicenseTerms = 242;
    public static final int _CheckoutAccountLabel = 243;
    public static final int _MenuLicEnable = 244;
    public static final int _MenuImportMnemonic = 245;
    public static final int _buttonRegLater = 246;
    public static final int _ImportFailedWrongFile = 247;
    public static final int _ImportMismatchMessage = 248;
    public static final int _FinishPageTitle = 249;
    public static final int _labelHaveSerial = 250;
    public static final int _InvalidLicenseMessage = 251;
    public static final int _WrongLicenseError = 252;
    public static final int _UnregisteredSerialNumbers = 253;
    public static final int _ProxyPasswordField = 254;
    public static final int _OptionalInfoInstructions = 255;
    public static final int _AddSerialTitle = 256;
    public static final int _UnregisteredSN = 257;
    public static final int _titleMailMnemonic = 258;
    public static final int _ErrorInvalidEmail = 259;
    public static final int _ProceedMulti = 260;
    public static final int _ProductHoursLeft = 261;
    public static final int _ImportLicenseDialogOK = 262;
    public static final int _Contacters = 263;
    public static final int _NamedUserLicense = 264;
    public static final int _ContinueCheckInQuestion = 265;
    public static final int _EnterLastNameMessage = 266;
    public static final int _LicensingTitle = 267;
    public static final int _MenuFile = 268;
    public static final int _LicenseLabel = 269;
    public static final int _SerialPrompt = 270;
    /**
     * _WebPageInstructions1, 2 and 3 are 271, 273 and 275. They share a stride of 2, but the codes
     * between them belong to _ImportLicenseDialogTitle and _MenuHelp, so the pattern holds only by
     * chance.
     */
    public static final int _WebPageInstructions1 = 271;
    public static final int _ImportLicenseDialogTitle = 272;
    public static final int _WebPageInstructions2 = 273;
    public static final int _MenuHelp = 274;
    public static final int _WebPageInstructions3 = 275;
    public static final int _UnregisteredSerial = 276;
    public static final int _RegistrationKey = 277;
    public static final int _EnterPostalCode = 278;
    public static final int _PasswordPrompt = 279;
    /**
     * _ErrorNotification is 18, while _ErrorNotification1 and _ErrorNotification2 are 280 and 282.
     * The unsuffixed key is nowhere near its numbered siblings.
     */
    public static final int _ErrorNotification1 = 280;
    public static final int _InvalidCheckoutTitle = 281;
    public static final int _ErrorNotification2 = 282;
    public static final int _MenuSaveMnemonic = 283;
    public static final int _MenuRemoveMnemonic = 284;
    public static final int _buttonHaveLicenseMnemonic = 285;
    public static final int _ErrorPasswordsDoNotMatchMessage = 286;
    public static final int _CheckCommunityMemberInstructions2 = 287;
    public static final int _InvalidUserNameMessage = 288;
    public static final int _ThisProduct = 289;
    public static final int _dash = 290;
    public static final int _RegistrationFailed = 291;
    public static final int _ProxyUserNameField = 292;
    public static final int _ImportFailedCantRead = 293;
    public static final int _FaxNotification = 294;
    public static final int _buttonLater = 295;
    public static final int _OFFREG1 = 296;
    public static final int _DirectRegistrationFailedTitle = 297;
    public static final int _SaveChangesPrompt = 298;
    public static final int _OFFREG2 = 299;
    public static final int _OFFREG3 = 300;
    public static final int _OFFREG4 = 301;
    public static final int _buttonMember = 302;
    public static final int _DataImportFailedMessageTitle = 303;
    public static final int _OFFREG5 = 304;
    public static final int _DeleteSuite = 305;
    public static final int _InvalidHoursMessage = 306;
    public static final int _MenuCheckOutLicense = 307;
    public static final int _MenuSave = 308;
    public static final int _SerialExistsMessage = 309;
    public static final int _buttonPhoneMnemonic = 310;
    public static final int _MenuLicEnableMnemonic = 311;
    public static final int _ChoosePassword = 312;
    public static final int _MemberMnemonic = 313;
    public static final int _ProxySettingsInstructions = 314;
    public static final int _MenuDelete = 315;
    public static final int _DeleteSN = 316;
    public static final int _RegistrationSuccessfulMessage = 317;
    public static final int _titleFaxMnemonic = 318;
    public static final int _PasswordVerifyField = 319;
    public static final int _ConfirmCheckinTitle = 320;
    public static final int _MenuSerialMnemonic = 321;
    public static final int _ConnectServerWithProxy = 322;
    public static final int _UserInfoPage = 323;
    /**
     * This last key takes 324, the highest code in the class. The keys therefore span 325 values,
     * and anything sized from the largest code must allow 325 entries, not 324.
     */
    public static final int _labelSerial = 324;
}
