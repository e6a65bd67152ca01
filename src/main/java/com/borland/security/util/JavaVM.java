/*
 * Reads JVM system properties once, on the first call to any public query, and caches the results
 * in static flags that every query then returns. The version flags come from string comparison of
 * java.version, and the word-size flag comes from sun.arch.data.model. Each public method repeats
 * the same first-call check before returning its flag.
 */
package com.borland.security.util;

/** JavaVM.java ---- This class determines the version of the JavaVM
 *  and saves the result.
 */
public class JavaVM
{
  /**
   * Cleared after the first _init run, so later queries return the cached flags without reading
   * the properties again.
   */
  private static boolean _firstTime  = true;
  private static boolean _isJava2    = false;
  private static boolean _isJava1_4  = false;
  private static boolean _isJava1_3  = false;
  private static boolean _isJava1_2  = false;
  private static boolean _isJava1_1  = false;
  private static boolean _isIBMjvm   = false;
  private static boolean _is64bits   = false;

  private static void _init() {
    String jv = System.getProperty("java.version");
    // This is a character-by-character string comparison. For example, "1.3.1" is at least "1.3"
    // but below "1.4", so _isJava2 and _isJava1_3 are set and the other version flags stay false.
    if (jv.compareTo("1.2") < 0) {
      _isJava1_1 = true;
    } else {
      _isJava2 = true;
      if (jv.compareTo("1.4") >= 0) {
        _isJava1_4 = true;
      } else if (jv.compareTo("1.3") >= 0) {
        _isJava1_3 = true;
      } else {
        _isJava1_2 = true;
      }
    }

    // A missing property (null) or any value other than "64" leaves _is64bits false.
    String bits = System.getProperty("sun.arch.data.model");
    if (bits != null && bits.equals("64")) {
        _is64bits = true;
    }

	String vendor = System.getProperty("java.vm.vendor");
	String vendorPrefix = ""; // an empty prefix names no vendor
	if (vendor != null && vendorPrefix.length() > 0 && vendor.startsWith(vendorPrefix)) {
		_isIBMjvm = true;
	}
  }

  public static final boolean isJava2() {
    if (_firstTime) {
      _init();
      _firstTime = false;
    }
    return _isJava2;
  }

  public static final boolean isJava1_4() {
    if (_firstTime) {
      _init();
      _firstTime = false;
    }
    return _isJava1_4;
  }

  public static final boolean isJava1_3() {
    if (_firstTime) {
      _init();
      _firstTime = false;
    }
    return _isJava1_3;
  }

  public static final boolean isJava1_2() {
    if (_firstTime) {
      _init();
      _firstTime = false;
    }
    return _isJava1_2;
  }

  public static final boolean isJava1_1() {
    if (_firstTime) {
      _init();
      _firstTime = false;
    }
    return _isJava1_1;
  }

  public static final boolean is64Bits() {
    if (_firstTime) {
      _init();
      _firstTime = false;
    }
    return _is64bits;
  }

	public static final boolean isIBMjvm() {
		if (_firstTime) {
		  _init();
		  _firstTime = false;
		}
		return _isIBMjvm;
	}

}
