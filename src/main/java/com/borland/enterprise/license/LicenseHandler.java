package com.borland.enterprise.license;

public interface LicenseHandler extends LicenseConstants
{
   public boolean isFeatureLicensed(int feature, Object param)
      throws LicenseException;
   public boolean isProductLicensed()
      throws LicenseException;
   public long getMetaInfo(int type, Object param)
                                      throws LicenseException;
   public String getMetaDescription(int type)
                                      throws LicenseException;
   public LicenseInfo getLicenseInfo()
                                      throws LicenseException;
   public void init() throws LicenseException;
   public void shutdown();
   public void register(LicenseListener listener, Object param);
   public void unregister(LicenseListener listener);
}
