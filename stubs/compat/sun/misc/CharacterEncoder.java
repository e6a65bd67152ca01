// Stand-in for sun.misc.CharacterEncoder, gone from the JDK since 9. Its package
// sun.misc still belongs to module jdk.unsupported, so no class-path class can live
// there: the shims sit in compat.sun.misc and the srs files import them from here.
package compat.sun.misc;

public abstract class CharacterEncoder {
  public abstract String encode(byte[] data);
}
