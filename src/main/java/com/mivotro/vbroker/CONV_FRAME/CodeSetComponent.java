/*
 * IDL struct CONV_FRAME::CodeSetComponent: the native code set and the conversion code sets of one
 * kind of character data.
 */
package com.mivotro.vbroker.CONV_FRAME;

public final class CodeSetComponent implements org.omg.CORBA.portable.IDLEntity {
    public int native_code_set;
    public int[] conversion_code_sets;

    public CodeSetComponent() {
    }

    public CodeSetComponent(int native_code_set, int[] conversion_code_sets) {
        this.native_code_set = native_code_set;
        this.conversion_code_sets = conversion_code_sets;
    }

    public boolean equals(Object o) {
        return o instanceof CodeSetComponent
            && ((CodeSetComponent) o).native_code_set == native_code_set
            && java.util.Arrays.equals(((CodeSetComponent) o).conversion_code_sets, conversion_code_sets);
    }

    public int hashCode() {
        return native_code_set ^ java.util.Arrays.hashCode(conversion_code_sets);
    }
}
