/*
 * IDL enum PortableServerExt::BindSupportPolicyValue, the value of the bind support policy (type
 * 1447645953) a POA is created with: BY_INSTANCE.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class BindSupportPolicyValue implements org.omg.CORBA.portable.IDLEntity {
    private int __value;

    public static final int _BY_INSTANCE = 0;
    public static final BindSupportPolicyValue BY_INSTANCE = new BindSupportPolicyValue(_BY_INSTANCE);

    public int value() {
        return __value;
    }

    protected BindSupportPolicyValue(int value) {
        __value = value;
    }
}
