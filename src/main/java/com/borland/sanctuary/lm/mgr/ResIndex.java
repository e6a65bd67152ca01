/*
 * Fixes the position of each message in the ResTable messages array; Res reads table.getString
 * with these constants, so each value must match the order of the array entries.
 */
package com.borland.sanctuary.lm.mgr;

public class ResIndex
{
	public static final int _WrongOemSlip1 = 0;
	public static final int _InvalidSerialNumber = 1;
	public static final int _KeyNonimportable = 2;
	public static final int _WrongOemSlip2 = 3;
	public static final int _RegistrationSuccessful = 4;
	public static final int _WrongSession = 5;
	public static final int _CorruptedKey = 6;
	public static final int _InvalidCustomNodelock = 7;
	public static final int _CorruptedKeyFile = 8;
	public static final int _KeyNoSilentImport = 9;
	public static final int _CantVerifyKey = 10;
	public static final int _CorruptedFile = 11;
	public static final int _CantRead = 12;
	public static final int _CantStoreBorrower = 13;
	public static final int _WrongLicense = 14;
	public static final int _CantSave = 15;
	public static final int _WrongPlatform = 16;
	public static final int _UnknownNode = 17;
	public static final int _MissingFile = 18;
	public static final int _KeyNoSilentImportText = 19;
	public static final int _CantWrite = 20;
	/**
	 * The constant is spelled _UknownFormat, and Res uses that spelling to fill unknownFormat.
	 */
	public static final int _UknownFormat = 21;
	public static final int _KeyNonimportableText = 22;
	public static final int _CantLock = 23;
}
