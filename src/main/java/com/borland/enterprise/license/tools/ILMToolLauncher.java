/*
 * Lets callers start the license wizard or the info editor through either a graphical or a text
 * front end.
 */
package com.borland.enterprise.license.tools;

import com.borland.sanctuary.c4.SanctLicenseManager;

public interface ILMToolLauncher
{

  public void launchWizard(SanctLicenseManager slipManager, int productId);

  public void launchInfoEditor(SanctLicenseManager slipManager, int productId);

}
