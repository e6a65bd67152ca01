/*
 * Client-side proxy that turns each AliasManager call into a dynamic CORBA Request on the remote
 * object, building on the Firewall GIOPProxy stub. Every operation follows the same sequence:
 * create the request by operation name, declare the return typecode, append arguments in the
 * remote signature's order, invoke, rethrow any exception stored in the request environment, copy
 * results into the return value or holders, and release the reply in a finally block. The static
 * block sets the repository ids reported by _ids, and the operations class is resolved once during
 * class initialisation.
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.IOP.TaggedProfileHelper;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactory;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactoryHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.OctetSequenceHelper;
import org.omg.CORBA.Request;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.Firewall.ProxyMode;
import org.omg.Firewall.ProxyModeHelper;
import org.omg.Firewall._GIOPProxyStub;

public class _AliasManagerStub extends _GIOPProxyStub implements AliasManager {
    /**
     * Static initialisers run in textual order and this is the first, so opsClassCache is still
     * null here and loadClass runs; its result is stored in both fields.
     */
    public static final Class _opsClass = _AliasManagerStub.opsClassCache == null ? (_AliasManagerStub.opsClassCache = loadClass("com.mivotro.vbroker.gatekeeper.AliasManagerOperations")) : _AliasManagerStub.opsClassCache;
    /**
     * Repository ids returned by _ids and filled in by the static block, listing this interface
     * first and its GIOPProxy base second.
     */
    private static String[] __ids;
    static Class opsClassCache;

    /**
     * Returns the shared static array itself, so a caller writing into it changes the ids seen by
     * every instance.
     */
    public String[] _ids() {
        return _AliasManagerStub.__ids;
    }

    /**
     * Sends serverRef and the proxy mode as in arguments and sessionId as an inout long; the
     * holder is read before the call and overwritten with the server's value afterwards, so it
     * must not be null.
     */
    public org.omg.CORBA.Object new_target2(final org.omg.CORBA.Object serverRef, final ProxyMode type, final IntHolder sessionId) {
        try {
            final Request $req = this._request("new_target2");
            $req.set_return_type(this._orb().get_primitive_tc(TCKind.tk_objref));
            $req.add_in_arg().insert_Object(serverRef);
            ProxyModeHelper.insert($req.add_in_arg(), type);
            // Keeping this Any lets the slot that carried the outgoing session id be read back
            // once the reply arrives.
            final Any inoutArg = $req.add_inout_arg();
            inoutArg.insert_long(sessionId.value);
            $req.invoke();
            // Remote failures are stored in the request environment rather than thrown by invoke,
            // so every method checks it before reading any result.
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
            final org.omg.CORBA.Object $result = $req.return_value().extract_Object();
            // Results are extracted before the finally block releases the reply.
            sessionId.value = inoutArg.extract_long();
            return $result;
        }
        finally {
            // Runs on success and on failure, so each call releases its reply.
            this._releaseReply(null);
        }
    }

    public void registerPassThruChannel(final PassThruChannelFactory factory) {
        try {
            final Request $req = this._request("registerPassThruChannel");
            $req.set_return_type(this._orb().get_primitive_tc(TCKind.tk_void));
            PassThruChannelFactoryHelper.insert($req.add_in_arg(), factory);
            $req.invoke();
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
        }
        finally {
            this._releaseReply(null);
        }
    }

    /**
     * Takes no arguments; the return typecode comes from TaggedProfileHelper so the reply decodes
     * as a TaggedProfile struct rather than a primitive.
     */
    public TaggedProfile getCallbackEndpoint() {
        try {
            final Request $req = this._request("getCallbackEndpoint");
            $req.set_return_type(TaggedProfileHelper.type());
            $req.invoke();
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
            return TaggedProfileHelper.extract($req.return_value());
        }
        finally {
            this._releaseReply(null);
        }
    }

    /**
     * Both values come back as out arguments, so the holders' incoming values are ignored.
     */
    public void getEndpoint(final StringHolder host, final IntHolder port) {
        try {
            final Request $req = this._request("getEndpoint");
            $req.set_return_type(this._orb().get_primitive_tc(TCKind.tk_void));
            final Any hostArg = $req.add_out_arg();
            // Out arguments carry nothing on the way in, so their typecode must be set before
            // invoke for the reply to be unmarshalled into them.
            hostArg.type(this._orb().get_primitive_tc(TCKind.tk_string));
            final Any portArg = $req.add_out_arg();
            portArg.type(this._orb().get_primitive_tc(TCKind.tk_long));
            $req.invoke();
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
            // Holders change only after a reply without an exception; on failure they keep their
            // previous contents.
            host.value = hostArg.extract_string();
            port.value = portArg.extract_long();
        }
        finally {
            this._releaseReply(null);
        }
    }

    /**
     * Three string out arguments; the reply fills them by position, so their order here must match
     * the remote signature.
     */
    public void getEnv(final StringHolder envName, final StringHolder envValue, final StringHolder objectType) {
        try {
            final Request $req = this._request("getEnv");
            $req.set_return_type(this._orb().get_primitive_tc(TCKind.tk_void));
            final Any envNameArg = $req.add_out_arg();
            envNameArg.type(this._orb().get_primitive_tc(TCKind.tk_string));
            final Any envValueArg = $req.add_out_arg();
            envValueArg.type(this._orb().get_primitive_tc(TCKind.tk_string));
            final Any objectTypeArg = $req.add_out_arg();
            objectTypeArg.type(this._orb().get_primitive_tc(TCKind.tk_string));
            $req.invoke();
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
            envName.value = envNameArg.extract_string();
            envValue.value = envValueArg.extract_string();
            objectType.value = objectTypeArg.extract_string();
        }
        finally {
            this._releaseReply(null);
        }
    }

    public void deactivateWebServer(final org.omg.CORBA.Object server) {
        try {
            final Request $req = this._request("deactivateWebServer");
            $req.set_return_type(this._orb().get_primitive_tc(TCKind.tk_void));
            $req.add_in_arg().insert_Object(server);
            $req.invoke();
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
        }
        finally {
            this._releaseReply(null);
        }
    }

    /**
     * Sends the server reference, the path segments as a string sequence via StringsHelper, and
     * gateKeeperRef as a long, returning the reference the remote side produces.
     */
    public org.omg.CORBA.Object exportWebServerAs(final org.omg.CORBA.Object server, final String[] httppath, final int gateKeeperRef) {
        try {
            final Request $req = this._request("exportWebServerAs");
            $req.set_return_type(this._orb().get_primitive_tc(TCKind.tk_objref));
            $req.add_in_arg().insert_Object(server);
            StringsHelper.insert($req.add_in_arg(), httppath);
            $req.add_in_arg().insert_long(gateKeeperRef);
            $req.invoke();
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
            return $req.return_value().extract_Object();
        }
        finally {
            this._releaseReply(null);
        }
    }

    public org.omg.CORBA.Object importOrbProxyAs(final org.omg.CORBA.Object proxy, final String[] names, final boolean amwebonly) {
        try {
            final Request $req = this._request("importOrbProxyAs");
            $req.set_return_type(this._orb().get_primitive_tc(TCKind.tk_objref));
            $req.add_in_arg().insert_Object(proxy);
            StringsHelper.insert($req.add_in_arg(), names);
            $req.add_in_arg().insert_boolean(amwebonly);
            $req.invoke();
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
            return $req.return_value().extract_Object();
        }
        finally {
            this._releaseReply(null);
        }
    }

    /**
     * interfaceName travels as an octet sequence rather than a string and tableChooser as a short,
     * in the order the server reads them.
     */
    public org.omg.CORBA.Object find(final String key, final byte[] interfaceName, final String domain, final short tableChooser) {
        try {
            final Request $req = this._request("find");
            $req.set_return_type(this._orb().get_primitive_tc(TCKind.tk_objref));
            $req.add_in_arg().insert_string(key);
            OctetSequenceHelper.insert($req.add_in_arg(), interfaceName);
            $req.add_in_arg().insert_string(domain);
            $req.add_in_arg().insert_short(tableChooser);
            $req.invoke();
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
            return $req.return_value().extract_Object();
        }
        finally {
            this._releaseReply(null);
        }
    }

    public org.omg.CORBA.Object locate(final String name, final String space, final String stringified, final boolean allnic) {
        try {
            final Request $req = this._request("locate");
            $req.set_return_type(this._orb().get_primitive_tc(TCKind.tk_objref));
            $req.add_in_arg().insert_string(name);
            $req.add_in_arg().insert_string(space);
            $req.add_in_arg().insert_string(stringified);
            $req.add_in_arg().insert_boolean(allnic);
            $req.invoke();
            final java.lang.Exception $ex = $req.env().exception();
            if ($ex != null) {
                throw (SystemException)$ex;
            }
            return $req.return_value().extract_Object();
        }
        finally {
            this._releaseReply(null);
        }
    }

    /**
     * Wraps the checked ClassNotFoundException in an Error so it can escape a static field
     * initialiser.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        __ids = new String[] { "IDL:mivotro.com/gatekeeper/AliasManager:1.0", "IDL:org.omg/Firewall/GIOPProxy:1.0" };
    }
}
