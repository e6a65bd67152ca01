/*
 * Client-side CORBA stub for the ObjectAccessPolicy interface, answering two role queries that
 * each take one name string. Each operation first tries a remote call through the ORB
 * request/invoke cycle. When the reference is local, it switches to a collocated path that calls
 * the servant directly, or marshals through the servant's InvokeHandler when the servant does not
 * implement the interface. The static initializer must run before any call, since both paths rely
 * on the cached interface class and the repository id array.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.CORBA.portable.ObjectImpl;
import com.mivotro.vbroker.orb.VBResponseHandler;

import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.StringSequenceHelper;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;

/**
 * Generated-style stub: all behaviour comes from the ObjectImpl delegate, and this class only adds
 * marshalling per operation.
 */
public class _ObjectAccessPolicyStub extends ObjectImpl implements ObjectAccessPolicy {
    /**
     * Interface class passed to _servant_preinvoke so the ORB can check that a collocated servant
     * matches the expected operations type.
     */
    public static final Class _opsClass;
    /**
     * Repository ids reported by _ids(); set once in the static initializer.
     */
    private static String[] __ids;
    /**
     * Cache slot for the resolved interface class, filled the first time the static initializer
     * runs.
     */
    static Class objectAccessPolicyClass;

    public _ObjectAccessPolicyStub() {
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the ids for
     * every stub instance.
     */
    public String[] _ids() {
        return __ids;
    }

    /**
     * Returns the run-as role for the given name. A remote reply string comes back as is; a
     * NO_RESPONSE with one specific minor code returns null instead of throwing.
     */
    public String getRunAsRole(String name) {
        ServantObject var_ob = null;

        // The loop re-checks locality on every pass, so a RemarshalException retry can drop
        // through to the local path if the reference has become collocated meanwhile.
        while (!this._is_local()) {
            InputStream var_in = null;

            try {
                OutputStream var_out = this._request("getRunAsRole", true);
                var_out.write_string(name);
                // Blocks for the reply; the reply stream is released in the finally even when
                // reading it throws.
                var_in = this._invoke(var_out);
                String var_result = var_in.read_string();
                return var_result;
            } catch (ApplicationException var_ex) {
                // The operation declares no user exceptions, so any application exception is
                // turned into a system UNKNOWN carrying its repository id.
                String var_id = var_ex.getId();
                throw new UNKNOWN("Unexpected User Exception: " + var_id);
            } catch (NO_RESPONSE var_exception) {
                // Only this one minor code is treated as a normal empty answer; every other
                // NO_RESPONSE propagates to the caller.
                if (var_exception.minor == 1330446435) {
                    return null;
                }
                throw var_exception;
            } catch (RemarshalException var_rm) {
                // The ORB asked for the request to be rebuilt, for example after a forward, so the
                // whole marshal and invoke step repeats.
                continue;
            } finally {
                this._releaseReply(var_in);
            }
        }

        // Asks the ORB for the collocated servant; each non-null result must be paired with
        // _servant_postinvoke, which the finally blocks below guarantee.
        var_ob = this._servant_preinvoke("getRunAsRole", _opsClass);

        if (var_ob == null) {
            // A null servant object means the local call cannot go ahead, so the method restarts,
            // which re-evaluates _is_local and may go remote.
            return this.getRunAsRole(name);
        } else {
            ObjectAccessPolicy var_local;
            try {
                var_local = (ObjectAccessPolicy) var_ob.servant;
            } catch (ClassCastException var_ccex) {
                InputStream var_in = null;

                try {
                    OutputStream var_out = this._orb().create_output_stream();
                    // Fresh output streams back the response handler that the servant writes its
                    // reply into.
                    VBResponseHandler var_rh = VBResponseHandler.getResponseHandler(this._orb().create_output_stream(), this._orb().create_output_stream());
                    var_out.write_string(name);
                    var_in = ((InvokeHandler) var_ob.servant)._invoke("getRunAsRole", var_out.create_input_stream(), var_rh).create_input_stream();
                    String var_result = var_in.read_string();
                    // ServantObjectExt holders are told how the call ended, on success here and on
                    // failure in the catch blocks.
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).normalCompletion();
                    }

                    return var_result;
                } catch (RuntimeException var_rtex) {
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).exceptionalCompletion(var_rtex);
                    }

                    throw var_rtex;
                } catch (Error var_error) {
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).exceptionalCompletion(var_error);
                    }

                    throw var_error;
                } finally {
                    // Runs on both success and failure, so the servant is always released and the
                    // in-memory reply stream is returned.
                    this._servant_postinvoke(var_ob);
                    this._releaseReply(var_in);
                }
            }

            try {
                try {
                    // Direct Java call on the collocated servant with no marshalling, so the
                    // caller receives exactly the object the servant returns.
                    String var_result = var_local.getRunAsRole(name);
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).normalCompletion();
                    }

                    return var_result;
                } catch (RuntimeException var_rtex) {
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).exceptionalCompletion(var_rtex);
                    }

                    throw var_rtex;
                } catch (Error var_error) {
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).exceptionalCompletion(var_error);
                    }

                    throw var_error;
                }
            } finally {
                this._servant_postinvoke(var_ob);
            }
        }
    }

    /**
     * Same remote, retry and collocated flow as getRunAsRole, but the reply is a string sequence
     * read with StringSequenceHelper.
     */
    public String[] getRequiredRoles(String name) {
        ServantObject var_ob = null;

        while (!this._is_local()) {
            InputStream var_in = null;

            try {
                OutputStream var_out = this._request("getRequiredRoles", true);
                var_out.write_string(name);
                var_in = this._invoke(var_out);
                String[] var_result = StringSequenceHelper.read(var_in);
                return var_result;
            } catch (ApplicationException var_ex) {
                String var_id = var_ex.getId();
                throw new UNKNOWN("Unexpected User Exception: " + var_id);
            } catch (NO_RESPONSE var_exception) {
                if (var_exception.minor == 1330446435) {
                    // As in getRunAsRole, this one minor code gives null rather than an empty
                    // array.
                    return null;
                }
                throw var_exception;
            } catch (RemarshalException var_rm) {
                continue;
            } finally {
                this._releaseReply(var_in);
            }
        }

        var_ob = this._servant_preinvoke("getRequiredRoles", _opsClass);

        if (var_ob == null) {
            return this.getRequiredRoles(name);
        } else {
            ObjectAccessPolicy var_local;
            try {
                var_local = (ObjectAccessPolicy) var_ob.servant;
            } catch (ClassCastException var_ccex) {
                InputStream var_in = null;

                try {
                    OutputStream var_out = this._orb().create_output_stream();
                    VBResponseHandler var_rh = VBResponseHandler.getResponseHandler(this._orb().create_output_stream(), this._orb().create_output_stream());
                    var_out.write_string(name);
                    var_in = ((InvokeHandler) var_ob.servant)._invoke("getRequiredRoles", var_out.create_input_stream(), var_rh).create_input_stream();
                    String[] var_result = StringSequenceHelper.read(var_in);
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).normalCompletion();
                    }

                    return var_result;
                } catch (RuntimeException var_rtex) {
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).exceptionalCompletion(var_rtex);
                    }

                    throw var_rtex;
                } catch (Error var_error) {
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).exceptionalCompletion(var_error);
                    }

                    throw var_error;
                } finally {
                    this._servant_postinvoke(var_ob);
                    this._releaseReply(var_in);
                }
            }

            try {
                try {
                    String[] var_result = var_local.getRequiredRoles(name);
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).normalCompletion();
                    }

                    return var_result;
                } catch (RuntimeException var_rtex) {
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).exceptionalCompletion(var_rtex);
                    }

                    throw var_rtex;
                } catch (Error var_error) {
                    if (var_ob instanceof ServantObjectExt) {
                        ((ServantObjectExt) var_ob).exceptionalCompletion(var_error);
                    }

                    throw var_error;
                }
            } finally {
                this._servant_postinvoke(var_ob);
            }
        }
    }

    /**
     * Turns a checked ClassNotFoundException into an Error, which lets it be called from the
     * static initializer without a throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Resolves the interface class only when the cache slot is still null and stores it there.
        _opsClass = _ObjectAccessPolicyStub.objectAccessPolicyClass == null ? (_ObjectAccessPolicyStub.objectAccessPolicyClass = classForName("com.borland.security.csiv2.ObjectAccessPolicy")) : _ObjectAccessPolicyStub.objectAccessPolicyClass;
        __ids = new String[]{"IDL:borland.com/csiv2/ObjectAccessPolicy:1.0"};
    }
}
