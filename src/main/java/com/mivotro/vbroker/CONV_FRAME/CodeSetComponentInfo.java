/*
 * IDL struct CONV_FRAME::CodeSetComponentInfo: the code sets for char and for wchar data.
 */
package com.mivotro.vbroker.CONV_FRAME;

public final class CodeSetComponentInfo implements org.omg.CORBA.portable.IDLEntity {
    public CodeSetComponent ForCharData;
    public CodeSetComponent ForWcharData;

    public CodeSetComponentInfo() {
    }

    public CodeSetComponentInfo(CodeSetComponent ForCharData, CodeSetComponent ForWcharData) {
        this.ForCharData = ForCharData;
        this.ForWcharData = ForWcharData;
    }

    public boolean equals(Object o) {
        return o instanceof CodeSetComponentInfo
            && ForCharData.equals(((CodeSetComponentInfo) o).ForCharData)
            && ForWcharData.equals(((CodeSetComponentInfo) o).ForWcharData);
    }

    public int hashCode() {
        return ForCharData.hashCode() * 31 + ForWcharData.hashCode();
    }
}
