/*
 * Shows the license wizard or info editor as graphical dialogs owned by an off-screen frame. Both
 * launch methods build a fresh frame with getFrame and fill the shared static class reference on
 * first use. They pass the frame, the class, an image name and the system look-and-feel name to
 * SanctLicenseManager, then dispose of the frame. The info editor path then ends the JVM.
 */
package com.borland.enterprise.license.tools;

import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.c4.SanctLicenseManager;

import java.awt.Frame;

import javax.swing.UIManager;

public class GUIToolLauncher implements ILMToolLauncher
{  String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
   /**
    * Shared by all instances and set on first use by either launch method through loadClass.
    */
   static Class guiToolLauncherClass;
   public static void main(String[] args)
   {
    new GUIToolLauncher();
   }

   public void launchWizard(SanctLicenseManager slipManager, int productId)
   {
      Frame frame = getFrame();
     boolean save = false;
     if (guiToolLauncherClass == null) {
        guiToolLauncherClass = loadClass("com.borland.enterprise.license.tools.GUIToolLauncher");
      }
      save = slipManager.launchWizard(productId, -1, frame, guiToolLauncherClass, "replaceme.gif", lookAndFeel);
      // A true result means the wizard's changes are written with synch. The finally block still
      // disposes of the frame when a failed synch takes the early return, so the frame is released
      // on every path.
      if (save)
      {   try
          {   slipManager.synch();
          }
   catch(SanctException e)
          {
             e.printStackTrace();
               return;
          }
          finally
          {
              frame.dispose();
          }

      }
      else
      {
          frame.dispose();
      }
  }

   public void launchInfoEditor(SanctLicenseManager slipManager, int productId)
   {
      Frame frame = getFrame();
     if (guiToolLauncherClass == null) {
        guiToolLauncherClass = loadClass("com.borland.enterprise.license.tools.GUIToolLauncher");
      }
     slipManager.launchInfoEditor(productId, -1, frame, guiToolLauncherClass, "replaceme.gif", lookAndFeel, 7);
     frame.dispose();
     // Ends the whole JVM, so callers never regain control after the editor closes.
     System.exit(0);
   }

   private static Frame getFrame()
   {
    Frame frame = new Frame();
    frame.setTitle("Borland Product Licensing");
    // A zero-size frame at -4000,-4000 stays out of sight while still being visible, so it can
    // serve as the owner of the manager's dialogs.
    frame.setBounds(-4000, -4000, 0, 0);
    frame.setVisible(true);
    return frame;
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // Turns the checked exception into an unchecked error, so callers need no throws clause.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
