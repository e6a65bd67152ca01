/*
 * What a CDR stream is set up with: the transmission code sets, capabilities, the sending
 * context's code base and how TypeCodes and strings are marshalled.
 */
package com.mivotro.vbroker.orb;

import org.omg.SendingContext.RunTime;

public interface StreamConfig {
    boolean autolocateStubs();

    int enable4796();

    boolean enableNullString();

    Capabilities getCapabilities();

    RunTime getCodeBase();

    String getPeerCodeBaseURL(String repId);

    int getTCSC();

    int getTCSW();

    boolean peerSupportsCapabilities();

    boolean tc3xAlignment();

    boolean typecodeIndirection();
}
