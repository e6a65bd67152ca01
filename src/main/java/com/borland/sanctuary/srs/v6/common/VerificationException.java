/*
 * Checked exception without a message, thrown by verifyEnvelope when a required signature is
 * missing or the protocol forbids the first signature.
 */
package com.borland.sanctuary.srs.v6.common;

public class VerificationException extends Exception {}
