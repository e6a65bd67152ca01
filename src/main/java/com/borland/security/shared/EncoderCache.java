package com.borland.security.shared;

/**
 * Marks the cached encodings that codecs keep in a subject's private credentials; they are
 * not carried over to run-as identities.
 */
public interface EncoderCache {
}
