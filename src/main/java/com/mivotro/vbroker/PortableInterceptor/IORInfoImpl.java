/*
 * What an IORInterceptor's establish_components sees of a new POA: its effective policies, and
 * the IOR template whose profiles the components it adds go into (each made into a ComponentValue
 * by the ORB's EntityRegistry). The template is at ior_holder.value, where interceptors of the ORB
 * may change its profiles in place. A POA without a server engine policy (type 1447645954) is
 * served by the engines vbroker.se.default names.
 */
package com.mivotro.vbroker.PortableInterceptor;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.PortableServerExt.ServerEnginePolicyImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.poa.POAImpl;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.Policy;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableInterceptor.ObjectReferenceFactory;
import org.omg.PortableInterceptor.ObjectReferenceTemplate;

public class IORInfoImpl extends org.omg.CORBA.LocalObject implements IORInfoExt {
    private ORB _orb;
    private POAImpl _poa;
    public IORValueHolder ior_holder;

    public IORInfoImpl(ORB orb, POAImpl poa, IORValueHolder template) {
        _orb = orb;
        _poa = poa;
        ior_holder = template;
    }

    public Policy get_effective_policy(int type) {
        Policy policy = _poa.effectivePolicy(type);
        if (policy == null && type == 1447645954)
            policy = new ServerEnginePolicyImpl(_orb.getPropertyManager().getString("vbroker.se.default", "iiop_tp").split(","));
        if (policy == null)
            throw new INV_POLICY("No policy of type " + type + " on the POA", 2, CompletionStatus.COMPLETED_NO);
        return policy;
    }

    public void add_ior_component(TaggedComponent component) {
        add(component, -1);
    }

    public void add_ior_component_to_profile(TaggedComponent component, int profile_id) {
        if (!add(component, profile_id))
            throw new BAD_PARAM("No profile with tag " + profile_id + " in the IOR template", 29, CompletionStatus.COMPLETED_NO);
    }

    /**
     * Appends the component to the components of each profile of the template with the tag, or
     * of every profile when tag is -1. False when no profile took it.
     */
    private boolean add(TaggedComponent component, int tag) {
        boolean added = false;
        for (int i = 0; i < ior_holder.value.profiles.length; i++) {
            if (!(ior_holder.value.profiles[i] instanceof ProfileBodyValue) || (tag != -1 && ior_holder.value.profiles[i].tag() != tag))
                continue;
            ProfileBodyValue profile = (ProfileBodyValue) ior_holder.value.profiles[i];
            ComponentValue value = _orb.getEntityRegistry().getComponentFactory(component.tag)
                .create(new com.mivotro.vbroker.IOP.TaggedComponent(component.tag, component.component_data));
            ComponentValue[] old = profile.components != null ? profile.components : new ComponentValue[0];
            ComponentValue[] components = new ComponentValue[old.length + 1];
            System.arraycopy(old, 0, components, 0, old.length);
            components[components.length - 1] = value;
            profile.components = components;
            added = true;
        }
        return added;
    }

    /** the names of the POA and its ancestors below the root, each after a "/" */
    public String full_poa_name() {
        String name = "";
        for (org.omg.PortableServer.POA poa = _poa; poa.the_parent() != null; poa = poa.the_parent())
            name = "/" + poa.the_name() + name;
        return name;
    }

    /** a server request interceptor that runs only on the requests of this POA */
    public void add_server_request_interceptor(ServerRequestInterceptor interceptor) {
        _poa.addServerRequestInterceptor(interceptor);
    }

    public int manager_id() {
        return System.identityHashCode(_poa.the_POAManager());
    }

    public short state() {
        return (short) _poa.the_POAManager().get_state().value();
    }

    public ObjectReferenceTemplate adapter_template() {
        throw new NO_IMPLEMENT("Object reference templates are not supported");
    }

    public ObjectReferenceFactory current_factory() {
        throw new NO_IMPLEMENT("Object reference factories are not supported");
    }

    public void current_factory(ObjectReferenceFactory factory) {
        throw new NO_IMPLEMENT("Object reference factories are not supported");
    }
}
