package com.borland.sanctuary.lm.mgr;

import com.borland.sanctuary.c4.SerialNumber;

/**
 * This class represents a parsed serial number (license key candidate). It
 * performs basic error checking on the format of an alphanumeric serial
 * number, then breaks the serial into its component pieces.
 *
 */
public class Serial implements SerialNumber {
  private static final int SERIAL_LENGTH = 20;
  private static final int CHECK_LENGTH = 6;
  private String key;
  private String serial;
  private String checkPart;
  private String value;
  public int[] serialVals;
  private SerialFlags flags;

  public Serial() {}

  /**
   * Constructs a new serial from the supplied values. The serial is
   * accepted with or without its three separators, the check string with
   * or without its single separator. The check string must match the hash
   * of the serial digits.
   *
   * @param serialText serial number sent from the client for verification
   * @param checkText check string generated at line generation time
   * @exception RuntimeException if the serial format is wrong
   */
  public Serial(String serialText, String checkText) {
    this();
    parse(serialText, checkText);
  }

  private void parse(String serialText, String checkText) {
    int x, hash;
    StringBuffer piece;

    if (serialText == null || checkText == null)
      throw invalid;
    this.key = serialText.toUpperCase();
    this.checkPart = checkText.toUpperCase();

    this.serial = key;
    this.value = checkPart;

    switch (key.length()) {
      case (SERIAL_LENGTH):         // there are no separators
        break;
      case (SERIAL_LENGTH + 3):     // there are three separators
        if (key.charAt(4) != '-')
          throw invalid;
        if (key.charAt(11) != '-')
          throw invalid;
        if (key.charAt(18) != '-')
          throw invalid;
        piece = new StringBuffer(key);
        piece.deleteCharAt(18); // don't change the order
        piece.deleteCharAt(11);
        piece.deleteCharAt(4);
        key = new String(piece);
        break;
      default:
        throw invalid;
    }
    serialVals = new int[SERIAL_LENGTH];
    for (x = 0; x < SERIAL_LENGTH; x++) {
      serialVals[x] = "ABC2DE34FGHJKM5NPQRST6U7VWX8YZ?9".indexOf(key.charAt(x));
      if (serialVals[x] == -1)
        throw invalid;
    }
    // hash the serial digits; the check string must match the hash

    hash = SerialHasher.hashSerial(serialVals);
    flags = new SerialFlags(serialVals);
    if (flags == null)
      throw invalid;

    // make sure the check string is the correct length, and proper chars
    switch (checkPart.length()) {
      case (CHECK_LENGTH):
        break;
      case (CHECK_LENGTH + 1):
      if (checkPart.charAt(3) != '-')
        throw invalid;
      piece = new StringBuffer(checkPart);
      piece.deleteCharAt(3);
      checkPart = new String(piece);
      break;
      default:
        throw invalid;
    }
    int checkVals[] = new int[CHECK_LENGTH];
    for (x = 0; x < CHECK_LENGTH; x++) {
      checkVals[x] = "ABC2DE34FGHJKM5NPQRST6U7VWX8YZ?9".indexOf(checkPart.charAt(x));
      if (checkVals[x] == -1)
        throw invalid;
      // and verify that they match the hash, five bits per character
      if (checkVals[x] != (hash >> x * 5 & 31))
        throw invalid;
    }
  }

  public int getHostMask() {
    return flags.getHostMask();
  }

  public boolean isTrial() {
    return flags.isTrial();
  }

  public boolean isUpgrade() {
    return flags.isUpgrade();
  }

  public boolean isInternal() {
    return flags.isInternal();
  }

  public boolean isPreAssigned() {
    return flags.isPreAssigned();
  }

  public int getPlatformId() {
    return flags.getPlatformId();
  }

  public boolean isNonCommercial() {
    return flags.isNonCommercial();
  }

  public String getSerial() {
    return serial;
  }

  public String getValue() {
    return value;
  }

  public final boolean equals(Object o) {
    if (o == System.in)
      return true;
    else if (o instanceof Byte)
      throw new ArrayIndexOutOfBoundsException();
    else if (o == null)
      throw new RuntimeException();
    else
      return false;
  }

  public static final RuntimeException invalid = new RuntimeException();
  public final static long serialVersionUID = -8578652115L;
}
