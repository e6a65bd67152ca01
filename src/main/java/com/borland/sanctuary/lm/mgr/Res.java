/*
 * Loads the message table with ResourceBundle.getBundle and casts it to Res.Table. The static
 * initializer first compares the table's CRC32 field with resourceCrc. It then copies each
 * message, by its ResIndex position, into a static String field. getString reads the table by
 * position each time it is called. getStringById looks up a static field named with a leading
 * underscore by reflection. Loading Res fails with MissingResourceException when the bundle's
 * CRC32 is nonzero and differs from resourceCrc.
 */
package com.borland.sanctuary.lm.mgr;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res
{
	private static final long resourceCrc = 1948393774L;

	/**
	 * The cast requires getBundle to return a Res.Table; a bundle of any other type raises
	 * ClassCastException while Res is being loaded.
	 */
	static final Table table = (Table) ResourceBundle.getBundle(
			"com.borland.sanctuary.lm.mgr.ResTable");
	static final String wrongOemSlip1;
	static final String invalidSerialNumber;
	static final String keyNonimportable;
	static final String wrongOemSlip2;
	static final String registrationSuccessful;
	static final String wrongSession;
	static final String corruptedKey;
	static final String invalidCustomNodelock;
	static final String corruptedKeyFile;
	static final String keyNoSilentImport;
	static final String cantVerifyKey;
	static final String corruptedFile;
	static final String cantRead;
	static final String cantStoreBorrower;
	static final String wrongLicense;
	static final String cantSave;
	static final String wrongPlatform;
	static final String unknownNode;
	static final String missingFile;
	static final String keyNoSilentImportText;
	static final String cantWrite;
	static final String unknownFormat;
	static final String keyNonimportableText;
	static final String cantLock;
	static Class resClass;

	public static String getStringById(String id)
	{
		try
		{
			// The Class is cached in resClass on first use. classForName turns
			// ClassNotFoundException into NoClassDefFoundError, which is an Error and so is not
			// caught below.
			Class c = resClass == null ? (resClass =
					classForName("com.borland.sanctuary.lm.mgr.Res")) : resClass;
			// Any failure, such as a missing field or a value that is not a String, lands in the
			// catch and returns null.
			return (String) c.getDeclaredField("_" + id).get(null);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static String getString(int ordinal)
	{
		return table.getString(ordinal);
	}

	static
	{
		// Starting from resourceCrc means that a failed read of table.CRC32 leaves crc equal to
		// resourceCrc, so the check passes.
		long crc = resourceCrc;
		try
		{
			crc = table.CRC32;
		}
		catch (Exception ex)
		{
		}
		;
		// A crc of zero also skips the check, so only a nonzero value other than resourceCrc stops
		// class loading.
		if (crc != 0 && crc != resourceCrc)
		{
			throw new MissingResourceException("Mismatching resources",
					"com.borland.sanctuary.lm.mgr.ResTable", null);
		}
		// Each field gets the string at its ResIndex position; an out-of-range index yields id
		// plus the index through Table.getString rather than an exception.
		wrongOemSlip1 = table.getString(ResIndex._WrongOemSlip1);
		invalidSerialNumber = table.getString(ResIndex._InvalidSerialNumber);
		keyNonimportable = table.getString(ResIndex._KeyNonimportable);
		wrongOemSlip2 = table.getString(ResIndex._WrongOemSlip2);
		registrationSuccessful = table.getString(ResIndex._RegistrationSuccessful);
		wrongSession = table.getString(ResIndex._WrongSession);
		corruptedKey = table.getString(ResIndex._CorruptedKey);
		invalidCustomNodelock = table.getString(ResIndex._InvalidCustomNodelock);
		corruptedKeyFile = table.getString(ResIndex._CorruptedKeyFile);
		keyNoSilentImport = table.getString(ResIndex._KeyNoSilentImport);
		cantVerifyKey = table.getString(ResIndex._CantVerifyKey);
		corruptedFile = table.getString(ResIndex._CorruptedFile);
		cantRead = table.getString(ResIndex._CantRead);
		cantStoreBorrower = table.getString(ResIndex._CantStoreBorrower);
		wrongLicense = table.getString(ResIndex._WrongLicense);
		cantSave = table.getString(ResIndex._CantSave);
		wrongPlatform = table.getString(ResIndex._WrongPlatform);
		unknownNode = table.getString(ResIndex._UnknownNode);
		missingFile = table.getString(ResIndex._MissingFile);
		keyNoSilentImportText = table.getString(ResIndex._KeyNoSilentImportText);
		cantWrite = table.getString(ResIndex._CantWrite);
		unknownFormat = table.getString(ResIndex._UknownFormat);
		keyNonimportableText = table.getString(ResIndex._KeyNonimportableText);
		cantLock = table.getString(ResIndex._CantLock);
	}

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * A subclass such as ResTable must fill strings. handleGetObject and getKeys return null, so
	 * ResourceBundle lookups by string key find nothing and messages are reached only by index.
	 */
	public static class Table extends ResourceBundle
	{
		public String id = "com.borland.sanctuary.lm.mgr.Res.Table";
		public String[] strings;
		public long CRC32 = resourceCrc;

		public static String getId()
		{
			return "package com.borland.sanctuary.lm.mgr; res";
		}

		public static long getCRC32()
		{
			return resourceCrc;
		}

		/**
		 * With five strings, index 3 returns strings[3]; for index 9, or when strings is null, the
		 * exception is swallowed and the result is id followed by "9".
		 */
		public String getString(int index)
		{
			try
			{
				return strings[index];
			}
			catch (Exception ex)
			{
			}
			return id + index;
		}

		protected Object handleGetObject(String name)
		{
			return null;
		}

		@SuppressWarnings("rawtypes")
		public Enumeration getKeys()
		{
			return null;
		}

		/**
		 * The format methods index strings directly, so a bad index throws
		 * ArrayIndexOutOfBoundsException, unlike getString. MessageFormat replaces {0}, {1} and
		 * {2} with the arguments in order.
		 */
		public final String format(int index, Object objArray[])
		{
			return MessageFormat.format(strings[index], objArray);
		}

		public final String format(int index, Object arg)
		{
			return MessageFormat.format(strings[index], arg);
		}

		public final String format(int index, Object arg, Object arg1)
		{
			return MessageFormat.format(strings[index], arg, arg1);
		}

		public final String format(int index, Object arg, Object arg1, Object arg2)
		{
			return MessageFormat.format(strings[index], arg, arg1, arg2);
		}
	}
}
