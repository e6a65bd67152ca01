/*
 * Mixes a serial's digit values into a 32-bit hash with shift-and-xor steps, and also alters the
 * digits in place.
 */
package com.borland.sanctuary.lm.mgr;

public class SerialHasher {
  // scrambles the digits in place and returns their hash
  static int hashSerial(int digits[]) {
    int value = -1187331284;
    for (int x = 0; x < digits.length; x++) {
      int digit = digits[x];
      // The digit is saved before the xor, so the hash uses the unaltered value. Only five bits
      // are xored in, so a digit in 0..31 stays in 0..31.
      digits[x] ^= ((value >> 27) & 0x1f);
      value = xorshift(value ^ digit);
    }
    return value;
  }

  private static int xorshift(int y) {
    y = y ^ (y << 5);
    y = y ^ (y << 10);
    y = y ^ (y << 15);
    y = y ^ (y << 20);
    y = y ^ (y << 25);
    y = y ^ (y << 30);
    return y;
  }
}
