/*
 * Client stub of IDL interface CosNamingExt::NamingContextExtExtended: the NamingContextExt
 * operations as the OMG stub sends them, and the two of its own.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundHelper;

public class _NamingContextExtExtendedStub extends org.omg.CosNaming._NamingContextExtStub implements NamingContextExtExtended {
    private static String[] __ids = { "IDL:omg.org/CosNamingExt/NamingContextExtExtended:1.0",
        "IDL:omg.org/CosNaming/NamingContextExt:1.0", "IDL:omg.org/CosNaming/NamingContext:1.0" };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    public boolean is_ncluster_type(NameComponent[] n, org.omg.CORBA.ObjectHolder obj) throws NotFound, CannotProceed, InvalidName {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("is_ncluster_type", true);
                org.omg.CosNaming.NameHelper.write(out, n);
                in = _invoke(out);
                boolean _result = in.read_boolean();
                obj.value = in.read_Object();
                return _result;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                throw exception(e.getId(), in);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void unbind_from_cluster(NameComponent[] n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("unbind_from_cluster", true);
                org.omg.CosNaming.NameHelper.write(out, n);
                out.write_Object(obj);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                throw exception(e.getId(), in);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    /** Reads the user exception of the id, which the caller throws. */
    private static NotFound exception(String id, InputStream in) throws CannotProceed, InvalidName {
        if (NotFoundHelper.id().equals(id))
            return NotFoundHelper.read(in);
        if (CannotProceedHelper.id().equals(id))
            throw CannotProceedHelper.read(in);
        if (InvalidNameHelper.id().equals(id))
            throw InvalidNameHelper.read(in);
        throw new UNKNOWN("Unexpected User Exception: " + id);
    }
}
