/*
 * Supplies a parsed key-value map of an envelope plus two serialized byte forms of it, a current
 * one and a legacy one, that signature checks read.
 */
package com.borland.sanctuary.srs.v6.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

public interface EnvelopeSource {
   public TreeMap getEnvelope();

   public InputStream toStream() throws IOException;

   public InputStream toLegacyStream() throws IOException;
}
