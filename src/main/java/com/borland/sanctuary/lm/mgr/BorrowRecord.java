package com.borland.sanctuary.lm.mgr;

import com.borland.sanctuary.util.NumberParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The record of a licence borrowed from a licence server: one file per
 * licence server type, session, product, sku and flag in the data dir,
 * holding the borrowed span, the start time, the time seed, the user, the
 * licence id and the borrowing type, checksummed and encrypted as the
 * license file is.
 */
public class BorrowRecord {
	private static final String PREFIX = "borrow";
	private static final String SUFFIX = ".rec";

	private String lockId;
	private long span;
	private long startTime;
	private long seed;
	private String userName = "";
	private long licenseIdentifier;
	private int maxInstalls;

	public BorrowRecord(int lserverType, int sessionId, int productId, int skuId, String customFlag)
	{
		lockId = lserverType + "_" + Integer.toHexString(sessionId) + "_" + productId + "_" + skuId
				+ "_" + (customFlag == null ? "" : customFlag);
	}

	public String getLockId()
	{
		return lockId;
	}

	private File getFile(File dir)
	{
		return new File(dir, PREFIX + lockId + SUFFIX);
	}

	/**
	 * Reads the record from the data dir; a missing record, or one that fails
	 * its checksum, is an error only when it must exist.
	 */
	public void load(File dir, boolean mustExist) throws IOException
	{
		File f = getFile(dir);
		Properties p = f.exists() ? read(f) : null;
		if (p == null)
		{
			if (mustExist)
				throw new IOException(f.getPath());
			return;
		}
		span = NumberParser.parseLongOr(p.getProperty("span"), 0L);
		startTime = NumberParser.parseLongOr(p.getProperty("start"), 0L);
		seed = NumberParser.parseLongOr(p.getProperty("seed"), 0L);
		userName = p.getProperty("user", "");
		licenseIdentifier = NumberParser.parseLongOr(p.getProperty("lid"), 0L);
		maxInstalls = NumberParser.parseIntOr(p.getProperty("btype"), 0);
	}

	public void save(File dir) throws IOException
	{
		Properties p = new Properties();
		p.setProperty("span", Long.toString(span));
		p.setProperty("start", Long.toString(startTime));
		p.setProperty("seed", Long.toString(seed));
		p.setProperty("user", userName == null ? "" : userName);
		p.setProperty("lid", Long.toString(licenseIdentifier));
		p.setProperty("btype", Integer.toString(maxInstalls));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		p.store(bos, lockId);
		byte[] bytes = bos.toByteArray();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(getFile(dir)));
		try
		{
			out.writeInt(SlipManager.checksumAndEncrypt(bytes));
			out.writeInt(bytes.length);
			out.write(bytes);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Reads the properties of a record file, checksummed and encrypted as the
	 * license file is; null if the file fails the check.
	 */
	private static Properties read(File f) throws IOException
	{
		byte[] bytes = new byte[(int) Math.max(0L, f.length() - 8L)];
		int checksum;
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try
		{
			checksum = in.readInt();
			if (in.readInt() != bytes.length)
				return null;
			in.readFully(bytes);
		}
		catch (EOFException e)
		{
			return null;
		}
		finally
		{
			in.close();
		}
		if (SlipManager.checksumAndDecrypt(bytes) != checksum)
			return null;
		Properties p = new Properties();
		p.load(new ByteArrayInputStream(bytes));
		return p;
	}

	/**
	 * Brings the stored record up to date: a record with no span left is
	 * removed; otherwise it is written when it exists or when started.
	 */
	public void update(File dir, boolean started) throws IOException
	{
		File f = getFile(dir);
		if (span == 0L)
		{
			if (f.exists() && !f.delete())
				throw new IOException(f.getPath());
		}
		else if (started || f.exists())
		{
			save(dir);
		}
	}

	public long getSpan() { return span; }
	public void setSpan(long span) { this.span = span; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getSeed() { return seed; }
	public void setSeed(long seed) { this.seed = seed; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public long getLicenseIdentifier() { return licenseIdentifier; }
	public void setLicenseIdentifier(long id) { licenseIdentifier = id; }
	public int getMaxInstalls() { return maxInstalls; }
	public void setMaxInstalls(int maxInstalls) { this.maxInstalls = maxInstalls; }
}
