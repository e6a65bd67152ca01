/*
 * Policy object holding a peer authentication level as a short, taken from an Any when
 * constructed. The constructor reads the Any as a short first and, if that throws, as a string
 * name; anything it cannot match, including an Any holding neither type, becomes REQUIRE_AND_TRUST
 * (4). toString maps the stored level back to its name.
 */
package com.mivotro.security.CORBAsec;

import com.mivotro.vbroker.poa.PolicyImpl;

import org.omg.CORBA.Any;

class PeerAuthenticationPolicyImpl extends PolicyImpl
    implements com.mivotro.security.CORBAsec.PeerAuthenticationPolicy {


    /**
     * Starts at NONE (0) until extraction from the Any overwrites it.
     */
    private short _value = com.mivotro.security.CORBAsec.NONE.value;

    PeerAuthenticationPolicyImpl(Any any, int i) {
        // Passes the repository id and the caller's policy type number to PolicyImpl.
        super(new String[] {
              "IDL:mivotro.com/CORBAsec/PeerAuthenticationPolicy:1.0"},
              i);
        tryExtractShort(any);
    }


    public short value() {
        return this._value;
    }


    private void tryExtractShort(Any any) {
        // try to extract as short first - if that fails,
        // then we must be getting a string value such as request_and_trust...

        try {
            // Known levels are copied as they are, e.g. a short 2 stores REQUEST_AND_TRUST; a
            // short such as 7 stores 4.
            switch (any.extract_short()) {
                case com.mivotro.security.CORBAsec.NONE.value:
                    this._value = com.mivotro.security.CORBAsec.NONE.value;
                    break;
                case com.mivotro.security.CORBAsec.REQUEST.value:
                    this._value = com.mivotro.security.CORBAsec.REQUEST.value;
                    break;
                case com.mivotro.security.CORBAsec.REQUEST_AND_TRUST.value:
                    this._value = com.mivotro.security.CORBAsec.REQUEST_AND_TRUST.value;
                    break;
                case com.mivotro.security.CORBAsec.REQUIRE.value:
                    this._value = com.mivotro.security.CORBAsec.REQUIRE.value;
                    break;
                case com.mivotro.security.CORBAsec.REQUIRE_AND_TRUST.value:
                    this._value = com.mivotro.security.CORBAsec.REQUIRE_AND_TRUST.value;
                    break;
                default:
                    // unknown values fall back to the strictest policy
                    this._value = com.mivotro.security.CORBAsec.REQUIRE_AND_TRUST.value;
            }
        } catch (Exception exc) {
            // Any exception, such as when the Any holds a string rather than a short, leads to
            // parsing the value as a name.
            tryExtractString(any);
        }
    }


    private void tryExtractString(Any any) {
        String actualVal = null;

        try {
            actualVal = any.extract_string();
        } catch (Exception exc) {
            // The Any holds neither a short nor a string, so the strictest level is stored.
            this._value = com.mivotro.security.CORBAsec.REQUIRE_AND_TRUST.value;
            return;
        }

        // Names are trimmed and compared ignoring case, so " Request " stores REQUEST (1).
        if (actualVal.trim().equalsIgnoreCase("none")) {
            this._value = com.mivotro.security.CORBAsec.NONE.value;
        } else if (actualVal.trim().equalsIgnoreCase("request")) {
            this._value = com.mivotro.security.CORBAsec.REQUEST.value;
        } else if (actualVal.trim().equalsIgnoreCase("request_and_trust")) {
            this._value = com.mivotro.security.CORBAsec.REQUEST_AND_TRUST.value;
        } else if (actualVal.trim().equalsIgnoreCase("require")) {
            this._value = com.mivotro.security.CORBAsec.REQUIRE.value;
        } else if (actualVal.trim().equalsIgnoreCase("require_and_trust")) {
            this._value = com.mivotro.security.CORBAsec.REQUIRE_AND_TRUST.value;
        } else {
            // unknown names fall back to the strictest policy
            this._value = com.mivotro.security.CORBAsec.REQUIRE_AND_TRUST.value;
        }
    }


    public String toString() {
        switch (_value) {
            case com.mivotro.security.CORBAsec.NONE.value:
                return "NONE";
            case com.mivotro.security.CORBAsec.REQUEST.value:
                return "REQUEST";
            case com.mivotro.security.CORBAsec.REQUEST_AND_TRUST.value:
                return "REQUEST_AND_TRUST";
            case com.mivotro.security.CORBAsec.REQUIRE.value:
                return "REQUIRE";
            case com.mivotro.security.CORBAsec.REQUIRE_AND_TRUST.value:
                return "REQUIRE_AND_TRUST";
            default:
                // Any level outside 0 to 4 prints as REQUIRE_AND_TRUST, matching the fallback used
                // during extraction.
                return "REQUIRE_AND_TRUST";
        }
    }


} // class PeerAuthenticationPolicyImpl
