/*
 * The decoded form of an IOR: the type id and a value for each profile, made by the profile
 * factory the ORB's EntityRegistry has for its tag.
 */
package com.mivotro.vbroker.IOP;

import com.mivotro.vbroker.orb.ORB;

public class IORValueImpl extends IORValue {
    private ORB _orb;

    public IORValueImpl(ORB orb, IOR ior) {
        _orb = orb;
        type_id = ior.type_id;
        profiles = new ProfileValue[ior.profiles.length];
        EntityRegistry registry = orb.getEntityRegistry();
        for (int i = 0; i < profiles.length; i++)
            profiles[i] = registry.getProfileFactory(ior.profiles[i].tag).create(ior.profiles[i]);
    }

    public IORValueImpl(String type_id, ProfileValue[] profiles) {
        this.type_id = type_id;
        this.profiles = profiles;
    }

    /**
     * True when ref has no type id or the same one, and each of its profiles matches one of
     * ours.
     */
    public boolean matchesTemplate(IORValue ref) {
        if (ref.type_id != null && ref.type_id.length() > 0 && !ref.type_id.equals(type_id))
            return false;
        for (int i = 0; i < ref.profiles.length; i++) {
            boolean found = false;
            for (int j = 0; j < profiles.length && !found; j++)
                found = profiles[j].matchesTemplate(ref.profiles[i]);
            if (!found)
                return false;
        }
        return true;
    }

    public IORValue copy() {
        return copy2(false);
    }

    public IORValue copy2(boolean out_line) {
        ProfileValue[] copies = new ProfileValue[profiles.length];
        for (int i = 0; i < profiles.length; i++)
            copies[i] = profiles[i].copy2(out_line);
        IORValueImpl result = new IORValueImpl(type_id, copies);
        result._orb = _orb;
        return result;
    }

    public String prettyPrint() {
        String nl = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer();
        buffer.append("Interoperable Object Reference:").append(nl);
        buffer.append("  Type ID: ").append(type_id).append(nl);
        buffer.append("  Contains ").append(profiles.length)
            .append(profiles.length == 1 ? " profile." : " profiles.").append(nl);
        for (int i = 0; i < profiles.length; i++)
            buffer.append("  Profile ").append(i).append(": ").append(profiles[i].prettyPrint());
        return buffer.toString();
    }

    public org.omg.CORBA.Object toObject() {
        ORB orb = _orb != null ? _orb : (ORB) org.omg.CORBA.ORB.init();
        return orb.iorToObject(this);
    }

    public IOR toIOR() {
        TaggedProfile[] tagged = new TaggedProfile[profiles.length];
        for (int i = 0; i < profiles.length; i++)
            tagged[i] = profiles[i].toTaggedProfile();
        return new IOR(type_id, tagged);
    }

    public int hashCode() {
        int hash = type_id == null ? 0 : type_id.hashCode();
        for (int i = 0; profiles != null && i < profiles.length; i++)
            hash = hash * 31 + profiles[i].hashCode();
        return hash;
    }
}
