package com.borland.sanctuary.c4;

import java.awt.Frame;
import java.io.File;

/**
 * The licence store as the tools and the licence handlers see it;
 * <code>com.borland.sanctuary.lm.mgr.SlipManager</code> implements it.
 */
public interface SanctLicenseManager {

	public void useStrongFileLocking(boolean strong);
	public void init(File dirData, File dirRoot, File dirDefault, int iType);
	public void load() throws SanctException;
	public void synch() throws SanctException;
	public int getSessionId();
	public File getRootDir();

	public Product[] getProductInfoSet();
	public Product[] getProductInfoSet(String serialKey);
	public Product[] getProductInfoSet(int prodId, boolean getTemps);
	public Product getProductInfo(int productId, int skuId);
	public Product[] getTempProductInfoSet(int prodId, int skuId);
	public Product[] getTempProductInfoSet(int prodId, int skuId, boolean checkSku, boolean checkHost);

	public SerialNumber putSerial(String key, String value);
	public SerialNumber[] getUnregisteredSerialSet();
	public boolean removeSerial(String serialKey);
	public boolean isRegistered(SerialNumber s);
	public boolean isActive(Product p);

	public void importSlip(File serialFile, boolean ignoreWarnings) throws SanctException;
	public void importSlip(String serialText, boolean ignoreWarnings) throws SanctException;
	public void importSlip(LicensePackage serialPacket) throws SanctException;

	public void setUserInfo(Registrant info);
	public Registrant getUserInfo();
	public Span getSpanHelper();
	public NetworkedLicense createLicense(Product p, EventHandler iListener, boolean signedOut);

	public boolean launchWizard(int messageType, int help, Frame owner, Class stockIconClass, String stockIconName, String panelName);
	public void launchInfoEditor(int messageType, int help, Frame frame, Class stockIconClass, String stockIconName, String panelName, int permissions);
	public void launchTextWizard(int messageType, int modeBits);
	public String getTextWizardInstructions(int width);

	public String registerRemote(String serialNumber, String serialKey, String userName, String organization, String comment,
			String proxyHost, String proxyPort, String proxyUser, String proxyPassword, int sessionLock);
}
