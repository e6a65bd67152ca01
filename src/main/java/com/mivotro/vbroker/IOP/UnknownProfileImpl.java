/*
 * A profile whose tag the ORB has no factory for: it keeps the profile as it came.
 */
package com.mivotro.vbroker.IOP;

import com.mivotro.vbroker.util.ArrayHelper;

class UnknownProfileImpl implements ProfileValue {
    private static final String[] _truncatable_ids = { "IDL:mivotro.com/IOP/ProfileValue:1.0" };
    private TaggedProfile _profile;

    UnknownProfileImpl(TaggedProfile profile) {
        _profile = profile;
    }

    public int tag() {
        return _profile.tag;
    }

    public TaggedProfile toTaggedProfile() {
        return _profile;
    }

    public boolean matchesTemplate(ProfileValue other) {
        return equals(other);
    }

    public ProfileValue copy() {
        return new UnknownProfileImpl(_profile);
    }

    public ProfileValue copy2(boolean out_line) {
        return copy();
    }

    public String prettyPrint() {
        String nl = System.getProperty("line.separator");
        return "Unknown profile. tag=" + _profile.tag + nl
            + "    data: " + ArrayHelper.toString(_profile.profile_data) + nl;
    }

    public boolean equals(Object o) {
        if (!(o instanceof UnknownProfileImpl))
            return false;
        UnknownProfileImpl other = (UnknownProfileImpl) o;
        return _profile.tag == other._profile.tag
            && ArrayHelper.equals(_profile.profile_data, other._profile.profile_data);
    }

    public int hashCode() {
        return _profile.tag + ArrayHelper.hash(_profile.profile_data);
    }

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }
}
