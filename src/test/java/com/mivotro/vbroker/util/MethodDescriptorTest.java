package com.mivotro.vbroker.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Serializable;

import org.junit.jupiter.api.Test;

class MethodDescriptorTest {

    static class Node implements Serializable {
        Node next;
    }

    public void op(int i, long l, String s, Object o, int[][] grid, Node n) {
    }

    @Test
    void mangledNamesFollowTheParameterTypes() throws Exception {
        // names only: a runtime descriptor would make TypeCodes through JavaClassTable
        MethodDescriptor md = new MethodDescriptor("op", false);
        md._method = getClass().getMethod("op", int.class, long.class, String.class, Object.class,
            int[][].class, Node.class);
        md.mangle();

        String node = "__com_mivotro_vbroker_util_MethodDescriptorTest__Node";
        assertEquals("op__long__long_long__CORBA_WStringValue__java_lang_Object__org_omg_boxedRMI_seq2_long"
            + node, md._name);
        // in IDL, java.lang.Object is written _Object (Object is a keyword)
        assertEquals("op__long__long_long__CORBA_WStringValue__java_lang__Object__org_omg_boxedRMI_seq2_long"
            + node, md._realName);
    }
}
