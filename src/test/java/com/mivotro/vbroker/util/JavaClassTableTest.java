package com.mivotro.vbroker.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.TCKind;

class JavaClassTableTest {

    @Test
    void nullTypeCodeIsTkNull() {
        assertEquals(TCKind.tk_null, JavaClassTable._nullTc.kind());
        assertEquals(TCKind.tk_value_box, JavaClassTable._stringTc.kind());
    }
}
