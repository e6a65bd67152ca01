/*
 * Client stub for AccessPolicyManager that sends each call either to a remote object or to a
 * servant in the same process. For a remote target it marshals the arguments, sends the request
 * with _invoke and unmarshals the reply. For a local target, _servant_preinvoke supplies the
 * servant. A servant that implements AccessPolicyManager is called directly, and any other servant
 * is called through its InvokeHandler using in-memory streams. Each method loops so that a
 * remarshal or a null servant object restarts dispatch, and every local call ends with
 * _servant_postinvoke.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.orb.VBResponseHandler;

import org.omg.CORBA.OctetSequenceHelper;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ServantObjectExt;
import org.omg.PortableServer.ObjectIdHelper;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantHelper;

public class _AccessPolicyManagerStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements AccessPolicyManager {
    /**
     * The servant type expected by _servant_preinvoke; it is loaded once into
     * accessPolicyManagerClass while the class is initialized.
     */
    public static final Class _opsClass = (_AccessPolicyManagerStub.accessPolicyManagerClass==null?_AccessPolicyManagerStub.accessPolicyManagerClass = loadClass("com.borland.security.csiv2.AccessPolicyManager"):_AccessPolicyManagerStub.accessPolicyManagerClass);
    /**
     * Repository ids reported by _ids(); this stub claims exactly one interface.
     */
    private static String[] __ids = { "IDL:borland.com/csiv2/AccessPolicyManager:1.0" };
    public String[] _ids() { return __ids; }

    /**
     * Arguments are marshaled in declaration order: the servant, the object id as an ObjectId
     * octet sequence, then the derivative id as a plain octet sequence. The reply carries one
     * ObjectAccessPolicy.
     */
    public com.borland.security.csiv2.ObjectAccessPolicy getAccessPolicy(final Servant servant_id, final byte[] object_id, final byte[] derivative_id) {
        // Loops until a path returns or throws; a RemarshalException or a null ServantObject leads
        // to another pass.
        while(true) {
            if(!this._is_local()) {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    // Passing true requests a reply, so _invoke waits for the returned stream.
                    final OutputStream $out = _request("getAccessPolicy", true);
                    ServantHelper.write($out, servant_id);
                    ObjectIdHelper.write($out, object_id);
                    OctetSequenceHelper.write($out, derivative_id);
                    $in = _invoke($out);
                    return ObjectAccessPolicyHelper.read($in);
                } catch(final org.omg.CORBA.portable.ApplicationException $ex) {
                    final String _id = $ex.getId();
                    throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: " + _id);
                } catch(final org.omg.CORBA.NO_RESPONSE ex) {
                    // Only this one NO_RESPONSE minor code becomes a null result; NO_RESPONSE with
                    // any other minor code is rethrown.
                    if (ex.minor == 1330446435) return null;
                    throw ex;
                } catch(final org.omg.CORBA.portable.RemarshalException $ex) {
                } finally {
                    // The reply stream is released on every exit, including the silent retry after
                    // a remarshal.
                    this._releaseReply($in);
                }
            } else {
                // A null ServantObject means the servant cannot be used now; the loop checks
                // _is_local again and retries.
                final org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke("getAccessPolicy", _opsClass);
                if($so == null) {
                    continue;
                }
                com.borland.security.csiv2.AccessPolicyManager $dynservant = null;
                try {
                    // If the servant does not implement AccessPolicyManager, this cast throws
                    // ClassCastException, which selects the invoke-handler path below.
                    $dynservant = (com.borland.security.csiv2.AccessPolicyManager)$so.servant;
                } catch (ClassCastException ex) {
                    // servant is not a typed implementation: dispatch through its invoke handler
                    org.omg.CORBA.portable.InputStream $dyn_in = null;
                    try {
                        try {
                            // The arguments are written to a fresh output stream and read back
                            // through create_input_stream, so the servant sees the same encoding
                            // that a remote request would carry.
                            final org.omg.CORBA.portable.OutputStream $dyn_out = _orb().create_output_stream();
                            final VBResponseHandler $dyn_handler = VBResponseHandler.getResponseHandler(_orb().create_output_stream(),_orb().create_output_stream());
                            ServantHelper.write($dyn_out, servant_id);
                            ObjectIdHelper.write($dyn_out, object_id);
                            OctetSequenceHelper.write($dyn_out, derivative_id);
                            // The stream returned by the servant's _invoke holds the reply, which
                            // is read back as an input stream and unmarshaled like a remote reply.
                            $dyn_in = ((org.omg.CORBA.portable.InvokeHandler)$so.servant)._invoke("getAccessPolicy", $dyn_out.create_input_stream(), $dyn_handler).create_input_stream();
                            final com.borland.security.csiv2.ObjectAccessPolicy $result = ObjectAccessPolicyHelper.read($dyn_in);
                            // Completion is reported only when the servant object is a
                            // ServantObjectExt, after the result is read and before it is
                            // returned.
                            if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).normalCompletion();
                            return $result;
                        } catch (RuntimeException e) {
                            // A failure is reported as exceptional completion and then rethrown
                            // unchanged.
                            if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).exceptionalCompletion(e);
                            throw e;
                        } catch (Error e) {
                            if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).exceptionalCompletion(e);
                            throw e;
                        }
                    } finally {
                        // postinvoke runs on every exit, whether the call succeeds or fails, and
                        // releases the servant claimed by preinvoke.
                        _servant_postinvoke($so);
                        this._releaseReply($dyn_in);
                    }
                }
                try {
                    try {
                        // A typed servant is called directly with the caller's arguments, without
                        // any marshaling.
                        final com.borland.security.csiv2.ObjectAccessPolicy $result = $dynservant.getAccessPolicy(servant_id, object_id, derivative_id);
                        if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).normalCompletion();
                        return $result;
                    } catch (RuntimeException e) {
                        if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).exceptionalCompletion(e);
                        throw e;
                    } catch (Error e) {
                        if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).exceptionalCompletion(e);
                        throw e;
                    }
                } finally {
                    // Runs after both the normal return and a rethrow, matching the preinvoke
                    // above.
                    _servant_postinvoke($so);
                }
            }
        }
    }

    /**
     * Reads the domain attribute. The operation name _get_domain follows the IDL attribute-getter
     * convention, and no arguments are sent.
     */
    public java.lang.String domain() {
        while(true) {
            if(!this._is_local()) {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    final OutputStream $out = _request("_get_domain", true);
                    $in = _invoke($out);
                    return $in.read_string();
                } catch(final org.omg.CORBA.portable.ApplicationException $ex) {
                    final String _id = $ex.getId();
                    throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: " + _id);
                } catch(final org.omg.CORBA.NO_RESPONSE ex) {
                    // Same minor-code case as in getAccessPolicy: this NO_RESPONSE yields a null
                    // domain.
                    if (ex.minor == 1330446435) return null;
                    throw ex;
                } catch(final org.omg.CORBA.portable.RemarshalException $ex) {
                } finally {
                    this._releaseReply($in);
                }
            } else {
                // Same local dispatch as getAccessPolicy, keyed by the getter's operation name.
                final org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke("_get_domain", _opsClass);
                if($so == null) {
                    continue;
                }
                com.borland.security.csiv2.AccessPolicyManager $dynservant = null;
                try {
                    $dynservant = (com.borland.security.csiv2.AccessPolicyManager)$so.servant;
                } catch (ClassCastException ex) {
                    // servant is not a typed implementation: dispatch through its invoke handler
                    org.omg.CORBA.portable.InputStream $dyn_in = null;
                    try {
                        try {
                            final org.omg.CORBA.portable.OutputStream $dyn_out = _orb().create_output_stream();
                            final VBResponseHandler $dyn_handler = VBResponseHandler.getResponseHandler(_orb().create_output_stream(),_orb().create_output_stream());
                            // The request stream stays empty because the getter takes no
                            // arguments; the reply holds a single string.
                            $dyn_in = ((org.omg.CORBA.portable.InvokeHandler)$so.servant)._invoke("_get_domain", $dyn_out.create_input_stream(), $dyn_handler).create_input_stream();
                            final java.lang.String $result = $dyn_in.read_string();
                            if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).normalCompletion();
                            return $result;
                        } catch (RuntimeException e) {
                            if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).exceptionalCompletion(e);
                            throw e;
                        } catch (Error e) {
                            if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).exceptionalCompletion(e);
                            throw e;
                        }
                    } finally {
                        _servant_postinvoke($so);
                        this._releaseReply($dyn_in);
                    }
                }
                try {
                    try {
                        // A typed servant answers through a plain Java call to its domain method.
                        final java.lang.String $result = $dynservant.domain();
                        if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).normalCompletion();
                        return $result;
                    } catch (RuntimeException e) {
                        if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).exceptionalCompletion(e);
                        throw e;
                    } catch (Error e) {
                        if ($so instanceof ServantObjectExt ) ((ServantObjectExt)$so).exceptionalCompletion(e);
                        throw e;
                    }
                } finally {
                    // Releases the servant on every exit from the direct call.
                    _servant_postinvoke($so);
                }
            }
        }
    }
    /**
     * Filled by the _opsClass initializer on first use and shared by any later lookups.
     */
    static Class accessPolicyManagerClass;
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so that the static field initializer
     * can call this method without a try block.
     */
    static Class loadClass(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
