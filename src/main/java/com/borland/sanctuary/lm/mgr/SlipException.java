/*
 * Carries a numeric code for license slip failures. Codes 7001 to 7022 are mapped to message text
 * from Res on the first call to getGreenMessage, and getGreenMessage yields null for 7023 to 7027
 * because they are never registered.
 */
package com.borland.sanctuary.lm.mgr;

import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.util.IntValue;

import java.util.HashMap;

public class SlipException extends SanctException {
  /**
   * One lookup key shared by all instances. It is set to the current code and only used inside the
   * lock on greenMessages.
   */
  private static IntValue codeKeys = new IntValue();
  /**
   * Stays empty until the first message request fills it.
   */
  private static HashMap greenMessages = new HashMap();

  /**
   * The codes run without gaps from 7001 to 7027.
   */
  public static final int MISSING_LICENSE_FILE = 7001;
  public static final int CORRUPTED_LICENSE = 7002;
  public static final int CANTVERIFY_LICENSE = 7003;
  public static final int CORRUPTED_LICENSE_FILE = 7004;
  public static final int CORRUPTED_LIC_KEY_FILE = 7005;
  public static final int FOREIGN_FILE = 7006;
  public static final int CANT_SAVE = 7007;
  public static final int CANT_WRITE = 7008;
  public static final int NONIMPORTABLE = 7009;
  public static final int NO_SILENT_IMPORT = 7010;
  public static final int NONIMPORTABLE_TEXT = 7011;
  public static final int NO_SILENT_IMPORT_TEXT = 7012;
  public static final int WRONG_LICENSE = 7013;
  public static final int WRONG_PLATFORM = 7014;
  public static final int WRONG_SESSION = 7015;
  public static final int CANT_STORE_BORROWER = 7016;
  public static final int WRONG_OEM_SLIP_1 = 7017;
  public static final int WRONG_OEM_SLIP_2 = 7018;
  public static final int INVALID_CUSTOM_NODELOCK = 7019;
  public static final int CANT_READ = 7020;
  public static final int CANT_LOCK = 7021;
  public static final int FOREIGN_NODE = 7022;
  public static final int SLIP_IMPORT_FAILED = 7023;
  public static final int NOT_NETWORKED_1 = 7024;
  public static final int NOT_NETWORKED_2 = 7025;
  public static final int NO_LICENSE = 7026;
  public static final int MISSING_SLIP = 7027;

  public SlipException(String serialNumber) {
    super(serialNumber);
  }

  public SlipException(int code){
    super(code);
  }

  public SlipException(int code, Object[] nls) {
    super(code, nls);
  }

  /**
   * The lock covers both the one-time fill and the shared lookup key, so concurrent callers
   * neither fill the map twice nor overwrite each other's key. code is inherited from
   * SanctException.
   */
  public String getGreenMessage(){
    synchronized(greenMessages){
      if (greenMessages.size()==0)
        registerMessages();
      return (String)greenMessages.get(codeKeys.setValue(code));
    }
  }

  /**
   * Runs only while the map is empty and the caller holds the lock.
   */
  private void registerMessages(){
    greenMessages.put(new IntValue(MISSING_LICENSE_FILE), Res.missingFile);
    greenMessages.put(new IntValue(CORRUPTED_LICENSE), Res.corruptedKey);
    greenMessages.put(new IntValue(CANTVERIFY_LICENSE), Res.cantVerifyKey);
    greenMessages.put(new IntValue(CORRUPTED_LICENSE_FILE), Res.corruptedFile);
    greenMessages.put(new IntValue(CORRUPTED_LIC_KEY_FILE), Res.corruptedKeyFile);
    greenMessages.put(new IntValue(FOREIGN_FILE), Res.unknownFormat);
    greenMessages.put(new IntValue(CANT_SAVE), Res.cantSave);
    greenMessages.put(new IntValue(CANT_WRITE), Res.cantWrite);
    greenMessages.put(new IntValue(NONIMPORTABLE), Res.keyNonimportable);
    greenMessages.put(new IntValue(NO_SILENT_IMPORT), Res.keyNoSilentImport);
    greenMessages.put(new IntValue(NONIMPORTABLE_TEXT), Res.keyNonimportableText);
    greenMessages.put(new IntValue(NO_SILENT_IMPORT_TEXT), Res.keyNoSilentImportText);
    greenMessages.put(new IntValue(WRONG_LICENSE), Res.wrongLicense);
    greenMessages.put(new IntValue(WRONG_PLATFORM), Res.wrongPlatform);
    greenMessages.put(new IntValue(WRONG_SESSION), Res.wrongSession);
    greenMessages.put(new IntValue(CANT_STORE_BORROWER), Res.cantStoreBorrower);
    greenMessages.put(new IntValue(WRONG_OEM_SLIP_1), Res.wrongOemSlip1);
    greenMessages.put(new IntValue(WRONG_OEM_SLIP_2), Res.wrongOemSlip2);
    greenMessages.put(new IntValue(INVALID_CUSTOM_NODELOCK), Res.invalidCustomNodelock);
    greenMessages.put(new IntValue(CANT_READ), Res.cantRead);
    greenMessages.put(new IntValue(CANT_LOCK), Res.cantLock);
    greenMessages.put(new IntValue(FOREIGN_NODE), Res.unknownNode);
  }

}
