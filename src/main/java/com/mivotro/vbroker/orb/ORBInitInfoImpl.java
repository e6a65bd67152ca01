/*
 * What the ORB's ORBInitializers see while it starts: its arguments, initial references, the
 * Codec factory, and where interceptors, slots and policy factories are registered.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;

import org.omg.IOP.CodecFactory;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

public class ORBInitInfoImpl extends org.omg.CORBA.LocalObject implements ORBInitInfoExt {
    private ORB _orb;
    private String[] _args;

    ORBInitInfoImpl(ORB orb, String[] args) {
        _orb = orb;
        _args = args == null ? new String[0] : args;
    }

    public org.omg.CORBA.ORB orb() {
        return _orb;
    }

    public String[] arguments() {
        return _args;
    }

    public String orb_id() {
        return _orb.getPropertyManager().getString("org.omg.CORBA.ORBId", "");
    }

    public CodecFactory codec_factory() {
        try {
            return (CodecFactory) _orb.resolve_initial_references("CodecFactory");
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new org.omg.CORBA.INTERNAL(e.toString());
        }
    }

    public void register_initial_reference(String id, org.omg.CORBA.Object obj) throws InvalidName {
        try {
            _orb.register_initial_reference(id, obj);
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new InvalidName(e.getMessage());
        }
    }

    public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
        try {
            return _orb.resolve_initial_references(id);
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new InvalidName(e.getMessage());
        }
    }

    public void add_client_request_interceptor(ClientRequestInterceptor interceptor) throws DuplicateName {
        _orb.addInterceptor(_orb._clientInterceptors, interceptor);
    }

    public void add_server_request_interceptor(ServerRequestInterceptor interceptor) throws DuplicateName {
        _orb.addInterceptor(_orb._serverInterceptors, interceptor);
    }

    public void add_ior_interceptor(IORInterceptor interceptor) throws DuplicateName {
        _orb.addIORInterceptor(interceptor);
    }

    public int allocate_slot_id() {
        return _orb._slots++;
    }

    public void register_policy_factory(int type, PolicyFactory factory) {
        _orb.registerPolicyFactory(type, factory);
    }
}
