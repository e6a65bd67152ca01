/*
 * Unpacks license attributes from the digit values of a parsed serial by copying single bits into
 * a host mask, a platform id and several one-bit flags. All the work happens in the constructor,
 * and the getters only read the results, turning each flag into a boolean.
 */
package com.borland.sanctuary.lm.mgr;

public class SerialFlags {
  private int hostMask = 0;
  private int trialFlag = 0;
  private int upgradeFlag = 0;
  private int internalFlag = 0;
  private int preAssignedFlag = 0;
  private int platformId = 0;
  private int nonCommercialFlag = 0;

  /**
   * Scratch word of four bits that is split into the trial, upgrade, internal and pre-assigned
   * flags once it has been filled.
   */
  private int flagBits = 0;

  /**
   * Each step takes one bit of one digit and sets one bit of a field. For example, (vals[1] & 2)
   * >> 1 << 6 copies bit 1 of digit 1 into bit 6 of hostMask. Index 18 is read, so vals needs at
   * least 19 entries. The host mask gets bits 0 to 9, giving a range of 0..1023, and the platform
   * id gets bits 0 to 4, giving 0..31.
   */
  public SerialFlags(int vals[]) {
    hostMask |= (vals[1] & 1) >> 0 << 8;
    hostMask |= (vals[1] & 2) >> 1 << 6;
    hostMask |= (vals[2] & 2) >> 1 << 5;
    hostMask |= (vals[4] & 8) >> 3 << 7;
    hostMask |= (vals[7] & 4) >> 2 << 0;
    hostMask |= (vals[8] & 1) >> 0 << 1;
    hostMask |= (vals[9] & 16) >> 4 << 2;
    hostMask |= (vals[15] & 4) >> 2 << 4;
    hostMask |= (vals[18] & 4) >> 2 << 3;
    hostMask |= (vals[18] & 8) >> 3 << 9;

    flagBits |= (vals[2] & 1) >> 0 << 2;
    flagBits |= (vals[5] & 8) >> 3 << 3;
    flagBits |= (vals[6] & 2) >> 1 << 0;
    flagBits |= (vals[16] & 16) >> 4 << 1;

    this.platformId |= (vals[0] & 2) >> 1 << 0;
    this.platformId |= (vals[2] & 4) >> 2 << 3;
    this.platformId |= (vals[3] & 16) >> 4 << 2;
    this.platformId |= (vals[7] & 2) >> 1 << 4;
    this.platformId |= (vals[16] & 1) >> 0 << 1;

    nonCommercialFlag |= (vals[15] & 8) >> 3 << 0;

    // Bit 0 is trial, bit 1 upgrade, bit 2 internal and bit 3 pre-assigned, matching the shifts
    // used above.
    trialFlag = flagBits & 1;
    upgradeFlag = (flagBits >> 1) & 1;
    internalFlag = (flagBits >> 2) & 1;
    preAssignedFlag = (flagBits >> 3) & 1;
  }

  public int getHostMask() {
    return hostMask;
  }

  public int getPlatformId() {
    return platformId;
  }

  public boolean isNonCommercial() {
    return (nonCommercialFlag != 0);
  }

  public boolean isTrial() {
    return (trialFlag != 0);
  }

  public boolean isUpgrade() {
    return (upgradeFlag != 0);
  }

  public boolean isInternal() {
    return (internalFlag != 0);
  }

  public boolean isPreAssigned() {
    return (preAssignedFlag != 0);
  }
}
