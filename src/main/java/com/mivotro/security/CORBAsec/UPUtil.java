/*
 * Converts between a UPident struct and an Identity whose data holds a leading byte-order boolean
 * followed by the marshalled struct. Both directions share one ORB created when the class loads.
 */
package com.mivotro.security.CORBAsec;

import com.mivotro.vbroker.CORBA.ORB;
import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;

public class UPUtil
{
    private static ORB _orb;

    static
    {
        // The no-argument ORB.init returns a process-wide ORB, which is cast to reach the broker's
        // stream factory methods.
        _orb = (ORB)org.omg.CORBA.ORB.init();
    }

    //-------------------------------------------------------------------------

    public static UPident convert(Identity in)
    {
        //sanity
        if (in.type != IdentityType.VB_UserPass)
            return null;

        //destream
        InputStream inStream =
                _orb.create_input_stream(in.identityData);
        // The leading boolean sets the stream's byte order and must be read before the struct.
        inStream.byteOrder(inStream.read_boolean());
        return UPidentHelper.read(inStream);
    }

    //-------------------------------------------------------------------------

    public static Identity convert(UPident in, Identity out)
    {
        OutputStream outStream =
                (OutputStream)_orb.create_output_stream();
        // Writes false as the byte-order flag, which convert(Identity) reads back first.
        outStream.write_boolean(false);
        UPidentHelper.write(outStream, in);
        byte[] bytes = outStream.toByteArray();
        // Fills and returns a given Identity so callers can reuse it; otherwise a new one is
        // built.
        if (out != null)
        {
            out.type = IdentityType.VB_UserPass;
            out.identityData = bytes;
            return out;
        }
        else
        {
            return new Identity(IdentityType.VB_UserPass, bytes);
        }
    }

    //-------------------------------------------------------------------------
}
