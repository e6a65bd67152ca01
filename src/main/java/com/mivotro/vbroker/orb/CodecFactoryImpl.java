/*
 * The "CodecFactory" initial reference: Codecs for the CDR encapsulation of GIOP 1.0 to 1.2.
 */
package com.mivotro.vbroker.orb;

import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;

public class CodecFactoryImpl extends org.omg.CORBA.LocalObject implements CodecFactory {
    private ORB _orb;

    public CodecFactoryImpl(ORB orb) {
        _orb = orb;
    }

    public Codec create_codec(Encoding enc) throws UnknownEncoding {
        if (enc.format != ENCODING_CDR_ENCAPS.value || enc.major_version != 1 || enc.minor_version > 2)
            throw new UnknownEncoding();
        return new CodecImpl(_orb, (short) ((enc.major_version << 8) | enc.minor_version));
    }
}
