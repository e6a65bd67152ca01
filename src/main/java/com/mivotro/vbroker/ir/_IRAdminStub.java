/*
 * Client-side proxy for the repository admin object: each of its four operations either sends a
 * request through the ORB or, when the object is served in the same process, calls the servant
 * directly. Every method runs the same retry loop: the remote branch builds the request, invokes
 * it and unmarshals any result, restarting on RemarshalException; the local branch gets the
 * servant with _servant_preinvoke, restarting if none is returned, reports normal or exceptional
 * completion to ServantObjectExt holders, and always ends with _servant_postinvoke. _opsClass
 * tells preinvoke which operations interface the servant must implement.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.CORBA.portable.ObjectImpl;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;

public class _IRAdminStub extends ObjectImpl implements IRAdmin {
    /**
     * Still null when _opsClass is initialised, since static fields start null, so classForName
     * runs once at class initialisation and the result is cached here.
     */
    static Class adminOperationsClass;
    public static final Class _opsClass = adminOperationsClass == null ? (adminOperationsClass = classForName("com.mivotro.vbroker.ir.IRAdminOperations")) : adminOperationsClass;
    /**
     * Handed out directly by _ids(), so every caller shares this one array.
     */
    private static String[] __ids = new String[]{""};

    public _IRAdminStub() {
    }

    public String[] _ids() {
        return __ids;
    }

    /**
     * Loops until the call completes or throws; each pass re-checks _is_local, so a retry after
     * remarshalling or a missing servant may switch between the remote and local paths.
     */
    public void clear() {
        while(true) {
            if (!this._is_local()) {
                Object result = null;
                InputStream reply = null;

                try {
                    // The true flag asks for a reply; a void operation has nothing to read, so the
                    // method returns as soon as _invoke does.
                    reply = this._invoke(this._request("clear", true));
                    return;
                } catch (ApplicationException e) {
                    // The operation declares no user exceptions, so any ApplicationException
                    // becomes CORBA UNKNOWN carrying the exception's repository id.
                    String id = e.getId();
                    throw new UNKNOWN(new StringBuffer().append("Unexpected User Exception: ").append(id).toString());
                } catch (RemarshalException e) {
                    // retry the request
                } finally {
                    // Runs on every path, including before a retry, with reply still null when
                    // _invoke threw.
                    this._releaseReply(reply);
                }
            } else {
                ServantObject servantObject = this._servant_preinvoke("clear", _opsClass);
                // With no servant to call, continue restarts the loop, which re-checks _is_local
                // and may take the remote path.
                if (servantObject == null) {
                    continue;
                }

                IRAdminOperations servant = (IRAdminOperations)servantObject.servant;

                try {
                    servant.clear();
                    // Only ServantObjectExt holders are told about completion; a plain
                    // ServantObject is just released in finally.
                    if (servantObject instanceof ServantObjectExt) {
                        ((ServantObjectExt)servantObject).normalCompletion();
                    }
                    // break leaves the loop, but finally calls _servant_postinvoke first.
                    break;
                } catch (RuntimeException e) {
                    // Runtime exceptions and errors are reported to the holder and rethrown
                    // unchanged, so the caller sees the servant's own exception rather than a
                    // CORBA wrapper.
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
     * Same remote and local structure as clear, sending the operation name shutdown and returning
     * nothing.
     */
    public void shutdown() {
        while(true) {
            if (!this._is_local()) {
                Object result = null;
                InputStream reply = null;

                try {
                    reply = this._invoke(this._request("shutdown", true));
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
                ServantObject servantObject = this._servant_preinvoke("shutdown", _opsClass);
                if (servantObject == null) {
                    continue;
                }

                IRAdminOperations servant = (IRAdminOperations)servantObject.servant;

                try {
                    servant.shutdown();
                    if (servantObject instanceof ServantObjectExt) {
                        ((ServantObjectExt)servantObject).normalCompletion();
                    }
                    break;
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
                } finally {
                    this._servant_postinvoke(servantObject);
                }
            }
        }

    }

    /**
     * Remotely the reference is unmarshalled from the reply with TransactionServiceHelper; locally
     * it is taken straight from the servant.
     */
    public TransactionService get_transaction_service() {
        while(true) {
            if (!this._is_local()) {
                Object result = null;
                InputStream reply = null;

                try {
                    reply = this._invoke(this._request("get_transaction_service", true));
                    // read runs inside try, so the finally release happens only after the
                    // reference has been read from the reply.
                    return TransactionServiceHelper.read(reply);
                } catch (ApplicationException e) {
                    String id = e.getId();
                    throw new UNKNOWN(new StringBuffer().append("Unexpected User Exception: ").append(id).toString());
                } catch (RemarshalException e) {
                    // retry the request
                } finally {
                    this._releaseReply(reply);
                }
            } else {
                ServantObject servantObject = this._servant_preinvoke("get_transaction_service", _opsClass);
                if (servantObject == null) {
                    continue;
                }

                IRAdminOperations servant = (IRAdminOperations)servantObject.servant;

                try {
                    // The nested try lets the inner handlers report completion while the outer
                    // finally still calls _servant_postinvoke after either return or throw.
                    try {
                        TransactionService service = servant.get_transaction_service();
                        if (servantObject instanceof ServantObjectExt) {
                            ((ServantObjectExt)servantObject).normalCompletion();
                        }

                        return service;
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
     * Returns the IdlTranslator reference the same way, using IdlTranslatorHelper to unmarshal it;
     * IRbeLoader calls this on the admin interface before merging.
     */
    public IdlTranslator get_idl_translator() {
        while(true) {
            if (!this._is_local()) {
                Object result = null;
                InputStream reply = null;

                try {
                    reply = this._invoke(this._request("get_idl_translator", true));
                    // Unmarshalled before the finally block releases the reply.
                    return IdlTranslatorHelper.read(reply);
                } catch (ApplicationException e) {
                    String id = e.getId();
                    throw new UNKNOWN(new StringBuffer().append("Unexpected User Exception: ").append(id).toString());
                } catch (RemarshalException e) {
                    // retry the request
                } finally {
                    this._releaseReply(reply);
                }
            } else {
                ServantObject servantObject = this._servant_preinvoke("get_idl_translator", _opsClass);
                if (servantObject == null) {
                    continue;
                }

                IRAdminOperations servant = (IRAdminOperations)servantObject.servant;

                try {
                    try {
                        IdlTranslator translator = servant.get_idl_translator();
                        if (servantObject instanceof ServantObjectExt) {
                            ((ServantObjectExt)servantObject).normalCompletion();
                        }

                        return translator;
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
     * Turns a missing class into NoClassDefFoundError, an Error, so the failure surfaces while
     * _opsClass is being initialised.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
