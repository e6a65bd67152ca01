/*
 * Supplies the message texts as a Res.Table subclass that ResourceBundle.getBundle creates through
 * its public no-argument constructor; the constructor hands the messages array to the strings
 * field that Res reads by index.
 */
package com.borland.sanctuary.lm.mgr;

public class ResTable extends Res.Table
{

	/**
	 * Entries follow the ResIndex constants named in the leading comments, so adding, removing or
	 * reordering one shifts every later index and ResIndex must change with it. Placeholders such
	 * as {0} are filled by Table.format through MessageFormat, which treats a single quote as
	 * quoting, so an apostrophe in a new text must be doubled.
	 */
	private static final String[] messages =
	{
		/* wrongOemSlip1 */"Activation information does not match this product.",
		/* invalidSerialNumber */"The serial number and/or key specified are invalid.",
		/* keyNonimportable */"Activation file {0} cannot be loaded.\nPlease obtain a valid activation file.",
		/* wrongOemSlip2 */"Activation information does not match this product.",
		/* registrationSuccessful */"Registration Successful: ",
		/* wrongSession */"Activation information does not apply to current product install or is no longer valid for this product.\nPlease register again.",
		/* corruptedKey */"Activation information is invalid.\nPlease register again.",
		/* invalidCustomNodelock */"An invalid custom node lock has been provided. \nCustom node lock must not be an empty string.",
		/* corruptedKeyFile */"Activation file {0} is invalid or corrupted.\nPlease obtain a valid activation file.",
		/* keyNoSilentImport */"Activation file {0} could not be loaded.\nPlease obtain a valid activation file.",
		/* cantVerifyKey */"Activation information is either corrupted or does not match this product.\nPlease register again.",
		/* corruptedFile */"License storage {0} is corrupted, licensing data cannot be recovered.\nPlease register your Acme product(s) again.",
		/* cantRead */"License storage {0} cannot be read.",
		/* cantStoreBorrower */"Licensing data cannot be stored to {0}.",
		/* wrongLicense */"Activation information does not match this product and has been ignored.",
		/* cantSave */"License storage {0} is marked read-only. Licensing information can not be saved.\nPlease change file access rights.",
		/* wrongPlatform */"Activation information is for a different platform or Operating System.\nPlease register again with an appropriate serial number.",
		/* unknownNode */"License storage {0} does not apply to current node.\nPlease register your Acme product(s).",
		/* missingFile */"Activation file is invalid.\nPlease obtain a valid activation file.",
		/* keyNoSilentImportText */"Activation information could not be loaded.\nPlease obtain a valid activation file.",
		/* cantWrite */"Licensing storage {0} cannot be written.",
		/* unknownFormat */"License storage {0} does not apply to current user.\nPlease register your Acme product(s).",
		/* keyNonimportableText */"Activation information cannot be manually loaded.\nPlease obtain a valid activation file.",
		/* cantLock with storage name */"License storage {0} cannot be locked.\nPlease try again."
	};
	public static final String signature = "";

	/**
	 * strings is given the shared static array itself, so every instance reads the same entries.
	 */
	public ResTable()
	{
		strings = messages;
	}

	public static String getId()
	{
		return "package com.borland.sanctuary.lm.mgr;  res";
	}

	/**
	 * Returns the same value as Res.resourceCrc. Res does not call this static method; its check
	 * reads the inherited CRC32 instance field, which starts out as resourceCrc.
	 */
	public static long getCRC32()
	{
		return 1948393774L;
	}
}
