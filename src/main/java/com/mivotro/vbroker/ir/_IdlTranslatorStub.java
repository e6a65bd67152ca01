/*
 * Client-side proxy for the IDL translator, built on the same loop as _IRAdminStub: remote calls
 * go through _request and _invoke with a retry on RemarshalException, local calls through
 * _servant_preinvoke with the IdlTranslatorOperations class. get_as_idl reads one string from the
 * reply; merge writes the IDL text and a short policy and reads nothing back.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.CORBA.portable.ObjectImpl;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;

public class _IdlTranslatorStub extends ObjectImpl implements IdlTranslator {
    static Class translatorOperationsClass;
    /**
     * Loaded once at class initialisation and cached, as in _IRAdminStub.
     */
    public static final Class _opsClass = translatorOperationsClass == null ? (translatorOperationsClass = classForName("com.mivotro.vbroker.ir.IdlTranslatorOperations")) : translatorOperationsClass;
    /**
     * The single repository id reported by _ids(), shared by every caller.
     */
    private static String[] __ids = new String[]{"IDL:mivotro.com/ir/IdlTranslator:1.0"};

    public _IdlTranslatorStub() {
    }

    public String[] _ids() {
        return __ids;
    }

    /**
     * Remotely the reply's only content is read as one string; locally the servant's string is
     * returned after normal completion is reported.
     */
    public String get_as_idl() {
        while(true) {
            if (!this._is_local()) {
                Object result = null;
                InputStream reply = null;

                try {
                    reply = this._invoke(this._request("", true));
                    // Read before the finally block releases the reply.
                    return reply.read_string();
                } catch (ApplicationException e) {
                    String id = e.getId();
                    throw new UNKNOWN(new StringBuffer().append("Unexpected User Exception: ").append(id).toString());
                } catch (RemarshalException e) {
                    // retry the request
                } finally {
                    this._releaseReply(reply);
                }
            } else {
                ServantObject servantObject = this._servant_preinvoke("", _opsClass);
                if (servantObject == null) {
                    continue;
                }

                IdlTranslatorOperations servant = (IdlTranslatorOperations)servantObject.servant;

                try {
                    try {
                        String idl = servant.get_as_idl();
                        if (servantObject instanceof ServantObjectExt) {
                            ((ServantObjectExt)servantObject).normalCompletion();
                        }

                        return idl;
                    } catch (RuntimeException e) {
                        if (servantObject instanceof ServantObjectExt) {
                            ((ServantObjectExt)servantObject).exceptionalCompletion(e);
                        }

                        throw e;
                    } catch (Error e) {
                        if (servantObject instanceof ServantObjectExt) {
                            ((ServantObjectExt)servantObject).exceptionalCompletion(e);
                        }

                        throw e;
                    }
                } finally {
                    this._servant_postinvoke(servantObject);
                }
            }
        }
    }

    /**
     * IRbeLoader calls this with the generated IDL text and either its _policy or its _nextPolicy
     * value.
     */
    public void merge(String idl, short policy) {
        while(true) {
            if (!this._is_local()) {
                Object result = null;
                InputStream reply = null;

                try {
                    // Arguments must be written in the order the server reads them, IDL string
                    // first and then the policy short; after a remarshal the next pass builds a
                    // new request and writes both again.
                    OutputStream request = this._request("merge", true);
                    request.write_string(idl);
                    request.write_short(policy);
                    // Nothing is read back; the reply is only released in finally.
                    reply = this._invoke(request);
                    return;
                } catch (ApplicationException e) {
                    String id = e.getId();
                    throw new UNKNOWN(new StringBuffer().append("Unexpected User Exception: ").append(id).toString());
                } catch (RemarshalException e) {
                    // retry the request
                } finally {
                    this._releaseReply(reply);
                }
            } else {
                ServantObject servantObject = this._servant_preinvoke("merge", _opsClass);
                // With no servant to call, the loop restarts and may send the merge remotely
                // instead.
                if (servantObject == null) {
                    continue;
                }

                IdlTranslatorOperations servant = (IdlTranslatorOperations)servantObject.servant;

                try {
                    servant.merge(idl, policy);
                    if (servantObject instanceof ServantObjectExt) {
                        ((ServantObjectExt)servantObject).normalCompletion();
                    }
                    break;
                } catch (RuntimeException e) {
                    // Exceptions from the servant's merge reach the caller unchanged after being
                    // reported to the holder.
                    if (servantObject instanceof ServantObjectExt) {
                        ((ServantObjectExt)servantObject).exceptionalCompletion(e);
                    }

                    throw e;
                } catch (Error e) {
                    if (servantObject instanceof ServantObjectExt) {
                        ((ServantObjectExt)servantObject).exceptionalCompletion(e);
                    }

                    throw e;
                } finally {
                    this._servant_postinvoke(servantObject);
                }
            }
        }

    }

    /**
     * Same wrapping as in _IRAdminStub: a missing class surfaces as NoClassDefFoundError during
     * class initialisation.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
