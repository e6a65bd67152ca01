/*
 * Holds a certificate chain as an array of byte arrays plus a private key as bytes, with toString
 * and equals that walk every byte. Both methods keep a lazily made per-thread map: on entry the
 * current thread stores an object, and a nested call on that same thread before removal prints
 * "..." or compares by identity instead of walking again. Each entry is removed before returning,
 * in a finally block for equals, so later calls on that thread do the full walk again.
 */
package com.mivotro.security.CORBAsec;

import java.util.Hashtable;

import org.omg.CORBA.portable.IDLEntity;

public final class PKident implements IDLEntity {
    public byte certChain[][];
    public byte privateKey[];

    public PKident() {
    }

    public PKident(byte[][] _certChain, byte[] _privateKey) {
        certChain = _certChain;
        privateKey = _privateKey;
    }

    /**
     * Keyed by thread, holding this object while its toString is running on that thread.
     */
    private transient Hashtable _printMap = null;

    public String toString() {
        final String _class_ = "struct com.mivotro.security.CORBAsec.PKident";
        final StringBuffer _result_ = new StringBuffer(_class_ + " {");

        final Thread _thisThread_ = Thread.currentThread();
        boolean _flag_ = false;

        // Synchronized on this so two threads cannot each install a separate map; _flag_ marks the
        // thread that created it, which needs no lookup.
        synchronized (this) {
            if (_printMap == null) {
                _flag_ = true;
                _printMap = new Hashtable();
            }
        }

        // A thread already inside this toString finds its own entry and falls to the "..." branch.
        if (_flag_ || _printMap.get(_thisThread_) == null) {
            _printMap.put(_thisThread_, this);

            _result_.append("\n");
            _result_.append("byte[][] certChain=");
            _result_.append("{");
            // A null chain appends "null" inside the braces, giving {null}, while an empty chain
            // gives {}.
            if( certChain==null ) {
                _result_.append(certChain);
            } else {
                // Bytes print as signed decimals, so a chain {{1,-1},{3}} renders as {{1,-1},{3}}.
                for (int _i0_ = 0; _i0_ < certChain.length; _i0_++) {
                    _result_.append("{");
                    if( certChain[_i0_]==null ) {
                        _result_.append(certChain[_i0_]);
                    } else {
                        for (int _i1_ = 0; _i1_ < certChain[_i0_].length; _i1_++) {
                            _result_.append(certChain[_i0_][_i1_]);
                            if (_i1_< (certChain[_i0_].length - 1))
                                _result_.append(",");
                        }
                    }
                    _result_.append("}");
                    if (_i0_< (certChain.length - 1))
                        _result_.append(",");
                }
            }
            _result_.append("}");
            _result_.append(",");
            _result_.append("\n");
            _result_.append("byte[] privateKey=");
            _result_.append("{");
            if( privateKey==null ) {
                _result_.append(privateKey);
            } else {
                for (int _i0_ = 0; _i0_ < privateKey.length; _i0_++) {
                    _result_.append(privateKey[_i0_]);
                    if (_i0_< (privateKey.length - 1))
                        _result_.append(",");
                }
            }
            _result_.append("}");
            _result_.append("\n");   // end of private key

            // Dropping the entry lets the next toString on this thread print in full again.
            _printMap.remove(_thisThread_);
        } else
            _result_.append("...");
        _result_.append("}");
        return _result_.toString();
    }

    /**
     * Keyed by thread, holding the object this one is currently being compared with.
     */
    private transient Hashtable _cmpMap = null;

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;

        Thread _thisThread_ = Thread.currentThread();
        boolean _flag_ = false;
        synchronized (this) {
            if (_cmpMap == null) {
                _flag_ = true;
                _cmpMap = new Hashtable();
            }
        }
        boolean _result_ = false;
        // The full comparison runs only when the thread is not already comparing this object;
        // otherwise the identity test at the else branch decides.
        if (_flag_ || (_cmpMap.get(_thisThread_) == null)) {
            if (o instanceof PKident) {
                _cmpMap.put(_thisThread_, o);
                try {
                PKident _item_ = (PKident) o;
                // Both chains null counts as equal, exactly one null as unequal, otherwise the
                // outer lengths must match first.
                if (this.certChain == null || _item_.certChain == null)
                    _result_ = this.certChain == _item_.certChain;
                else
                    _result_ = this.certChain.length == _item_.certChain.length;
                if( _result_ && certChain != null ) {
                    // Each loop carries _result_ in its condition, so it stops at the first
                    // differing length or byte.
                    for (int i0=0; _result_ && (i0 < certChain.length); i0++) {
                        _result_ = certChain[i0].length ==
                                   _item_.certChain[i0].length;
                        if( _result_ ) {
                            for( int i1=0; _result_ && (i1<certChain[i0].length); i1++) {
                                _result_  =
                                    this.certChain[i0][i1]==_item_.certChain[i0][i1];
                            }
                        }
                    }
                }
                if(_result_) {
                    if (this.privateKey == null || _item_.privateKey == null)
                        _result_ = this.privateKey == _item_.privateKey;
                    else
                        _result_ = this.privateKey.length == _item_.privateKey.length;
                }
                // Key bytes are compared only when the chains matched and both keys passed the
                // null and length test.
                if(_result_ && privateKey != null)
                    for(int i0=0; _result_ && (i0<privateKey.length); i0++) {
                        _result_ = this.privateKey[i0]==_item_.privateKey[i0];
                    }
                } finally {
                    // The finally block clears this thread's entry even when a comparison throws,
                    // so later calls are not wrongly short-circuited.
                    _cmpMap.remove(_thisThread_);
                }
            } else {
                _result_ = false;
            }
        } else {
            _result_ = (o == _cmpMap.get(_thisThread_));
        }
        return _result_;
    }

}
