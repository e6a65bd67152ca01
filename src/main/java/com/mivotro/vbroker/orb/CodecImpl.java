/*
 * A Codec for the CDR encapsulation: a byte order octet, then the Any (TypeCode and value) or
 * only its value, marshalled with the GIOP version's rules.
 */
package com.mivotro.vbroker.orb;

import org.omg.CORBA.Any;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TypeCode;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.CodecPackage.TypeMismatch;

public class CodecImpl extends org.omg.CORBA.LocalObject implements Codec {
    private ORB _orb;
    private short _version;

    public CodecImpl(ORB orb, short version) {
        _orb = orb;
        _version = version;
    }

    public byte[] encode(Any data) throws InvalidTypeForEncoding {
        CDROutputStream out = start();
        try {
            out.write_any(data);
            return out.toByteArray();
        } catch (SystemException e) {
            throw new InvalidTypeForEncoding(e.toString());
        } finally {
            out.destroy();
        }
    }

    public Any decode(byte[] data) throws FormatMismatch {
        CDRInputStream in = open(data);
        try {
            return in.read_any();
        } catch (SystemException e) {
            throw new FormatMismatch(e.toString());
        } finally {
            in.destroy();
        }
    }

    public byte[] encode_value(Any data) throws InvalidTypeForEncoding {
        CDROutputStream out = start();
        try {
            data.write_value(out);
            return out.toByteArray();
        } catch (SystemException e) {
            throw new InvalidTypeForEncoding(e.toString());
        } finally {
            out.destroy();
        }
    }

    public Any decode_value(byte[] data, TypeCode tc) throws FormatMismatch, TypeMismatch {
        CDRInputStream in = open(data);
        try {
            Any result = _orb.create_any();
            result.read_value(in, tc);
            return result;
        } catch (SystemException e) {
            throw new FormatMismatch(e.toString());
        } finally {
            in.destroy();
        }
    }

    private CDROutputStream start() {
        CDROutputStream out = new CDROutputStream(_orb);
        out.setVersion(_version);
        out.write_boolean(false); // big endian
        return out;
    }

    private CDRInputStream open(byte[] data) throws FormatMismatch {
        if (data == null || data.length == 0)
            throw new FormatMismatch("empty encapsulation");
        CDRInputStream in = (CDRInputStream) _orb.create_cdr_input_stream(data);
        in.setVersion(_version);
        in.byteOrder(in.read_boolean());
        return in;
    }
}
