package com.zalmerix.ecc.scheme;

import static org.junit.jupiter.api.Assertions.*;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.lictext.PriKey;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.jcae.Zalmerix;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

import org.junit.jupiter.api.Test;

class PriKeyCurveListTest {

    static VendorInfo vendor(final PublicKey key) throws FlexlmException {
        return new VendorInfo() {
            public String getVendorName() { return "test"; }
            public PublicKey getPublicKey(int type) { return key; }
        };
    }

    /** ECDSA verifies on each curve PriKey names, with a key pair the test makes. */
    @Test
    void verifiesOnTheNamedCurvesAndRejectsAChangedMessage() throws Exception {
        String[] curves = {"sect113r1", "sect163k1", "sect239k1"};
        byte[] msg = "FEATURE f v 1.0 permanent 1".getBytes();
        for (int vkey = 2; vkey <= 4; vkey++) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", new Zalmerix());
            g.initialize(new ECGenParameterSpec(curves[vkey - 2]));
            KeyPair kp = g.generateKeyPair();
            Signature s = Signature.getInstance("ECDSA", new Zalmerix());
            s.initSign(kp.getPrivate());
            s.update(msg);
            byte[] sig = s.sign();
            VendorInfo vi = vendor(kp.getPublic());
            assertTrue(PriKey.pubkeyVerify(msg, sig, vi, vkey), curves[vkey - 2]);
            byte[] changed = msg.clone();
            changed[0] ^= 1;
            assertFalse(PriKey.pubkeyVerify(changed, sig, vi, vkey), curves[vkey - 2]);
        }
    }

    @Test
    void badKeysAndStrengthsAreErrors() throws Exception {
        assertEquals(4027, assertThrows(FlexlmException.class,
            () -> PriKey.pubkeyVerify(new byte[1], new byte[1], vendor(null), 5)).getMinor());
        assertEquals(4028, assertThrows(FlexlmException.class,
            () -> PriKey.pubkeyVerify(new byte[1], new byte[1], vendor(null), 2)).getMinor());
        // the tree's vendor info: its keys are blank
        assertEquals(4030, assertThrows(FlexlmException.class,
            () -> PriKey.pubkeyVerify(new byte[1], new byte[1],
                new com.borland.sanctuary.el.flexlm.FlexlmVendorInfo(), 4)).getMinor());
    }

    @Test
    void curvesByNameOidAndSize() {
        assertEquals(163, CurveList.byName("ec163a02").getSize());
        assertEquals(239, CurveList.byName("ec239a03").getSize());
        assertSame(CurveList.byName("sect113r1"), CurveList.byOID("1.3.132.0.4"));
        assertEquals(163, CurveList.byOID("1.3.132.0.1").getSize());
        assertEquals(239, CurveList.bySize(239, CurveList.F2MCURVE).getSize());
        assertFalse(CurveList.bySize(113, CurveList.F2MCURVE) instanceof FpParams);
        assertNull(CurveList.byName("no-such-curve"));
        assertNull(CurveList.bySize(100, CurveList.FPCURVE));
        assertThrows(IllegalArgumentException.class, () -> CurveList.byName("P-256"));
        assertThrows(IllegalArgumentException.class, () -> CurveList.bySize(113, CurveList.FPCURVE));
    }
}
