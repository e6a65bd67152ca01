/*
 * Client stub of IDL interface CosNamingExt::ExtendedNamingContextFactory.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _ExtendedNamingContextFactoryStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements ExtendedNamingContextFactory {
    private static String[] __ids = { "IDL:omg.org/CosNamingExt/ExtendedNamingContextFactory:1.0" };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    /** Sends the operation with its one string argument (or none) and gives the reply's stream. */
    private InputStream call(String operation, String arg) throws RemarshalException {
        OutputStream out = _request(operation, true);
        if (arg != null)
            out.write_string(arg);
        try {
            return _invoke(out);
        } catch (ApplicationException e) {
            _releaseReply(e.getInputStream());
            throw new UNKNOWN("Unexpected User Exception: " + e.getId());
        }
    }

    public org.omg.CosNaming.NamingContextExt root_context() {
        while (true) {
            InputStream in = null;
            try {
                in = call("root_context", null);
                return org.omg.CosNaming.NamingContextExtHelper.read(in);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public org.omg.CosNaming.NamingContext[] list_all_roots(String root_context_name) {
        while (true) {
            InputStream in = null;
            try {
                in = call("list_all_roots", root_context_name);
                org.omg.CosNaming.NamingContext[] _result = new org.omg.CosNaming.NamingContext[in.read_ulong()];
                for (int i = 0; i < _result.length; i++)
                    _result[i] = org.omg.CosNaming.NamingContextHelper.read(in);
                return _result;
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void remove_stale_contexts(String uri) {
        while (true) {
            InputStream in = null;
            try {
                in = call("remove_stale_contexts", uri);
                return;
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public ClusterManager get_cluster_manager() {
        while (true) {
            InputStream in = null;
            try {
                in = call("get_cluster_manager", null);
                return ClusterManagerHelper.read(in);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void shutdown() {
        while (true) {
            InputStream in = null;
            try {
                in = call("shutdown", null);
                return;
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public org.omg.CosNaming.NamingContextExt create_context() {
        while (true) {
            InputStream in = null;
            try {
                in = call("create_context", null);
                return org.omg.CosNaming.NamingContextExtHelper.read(in);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }
}
