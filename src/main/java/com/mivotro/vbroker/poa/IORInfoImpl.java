/*
 * What an IORInterceptor's establish_components sees of a new POA: its effective policies, and
 * the IOR template whose profiles the components it adds go into (each made into a ComponentValue
 * by the ORB's EntityRegistry).
 */
package com.mivotro.vbroker.poa;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.Policy;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ObjectReferenceFactory;
import org.omg.PortableInterceptor.ObjectReferenceTemplate;

class IORInfoImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.IORInfo {
    private ORB _orb;
    private POAImpl _poa;
    private IORValue _template;

    IORInfoImpl(ORB orb, POAImpl poa, IORValue template) {
        _orb = orb;
        _poa = poa;
        _template = template;
    }

    public Policy get_effective_policy(int type) {
        Policy policy = _poa.effectivePolicy(type);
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
        for (int i = 0; i < _template.profiles.length; i++) {
            if (!(_template.profiles[i] instanceof ProfileBodyValue) || (tag != -1 && _template.profiles[i].tag() != tag))
                continue;
            ProfileBodyValue profile = (ProfileBodyValue) _template.profiles[i];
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
