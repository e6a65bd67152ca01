/*
 * A stream configuration with settable fields; ImmutableStreamConfigImpl gives one with the
 * defaults.
 */
package com.mivotro.vbroker.orb;

import org.omg.SendingContext.RunTime;

public class StreamConfigImpl implements StreamConfig {
    protected boolean _autolocateStubs;
    protected int _enable4796;
    protected boolean _enableNullString;
    protected Capabilities _capabilities;
    protected RunTime _codeBase;
    protected String _peerCodeBaseURL;
    protected int _tcsc;
    protected int _tcsw;
    protected boolean _peerSupportsCapabilities;
    protected boolean _tc3xAlignment;
    protected boolean _typecodeIndirection;

    public boolean autolocateStubs() {
        return _autolocateStubs;
    }

    public int enable4796() {
        return _enable4796;
    }

    public boolean enableNullString() {
        return _enableNullString;
    }

    public Capabilities getCapabilities() {
        return _capabilities;
    }

    public void setCapabilities(Capabilities capabilities) {
        _capabilities = capabilities;
    }

    public RunTime getCodeBase() {
        return _codeBase;
    }

    public String getPeerCodeBaseURL(String repId) {
        return _peerCodeBaseURL;
    }

    public int getTCSC() {
        return _tcsc;
    }

    public int getTCSW() {
        return _tcsw;
    }

    public boolean peerSupportsCapabilities() {
        return _peerSupportsCapabilities;
    }

    public boolean tc3xAlignment() {
        return _tc3xAlignment;
    }

    public boolean typecodeIndirection() {
        return _typecodeIndirection;
    }
}
