/*
 * IDL struct ObjLocation::Desc: one object the agent knows, with its repository id, instance name
 * and the host it runs on.
 */
package com.mivotro.vbroker.ObjLocation;

public final class Desc implements org.omg.CORBA.portable.IDLEntity {
    public org.omg.CORBA.Object ref;
    public String repository_id;
    public String instance_name;
    public String host_name;

    public Desc() {
    }

    public Desc(org.omg.CORBA.Object ref, String repository_id, String instance_name, String host_name) {
        this.ref = ref;
        this.repository_id = repository_id;
        this.instance_name = instance_name;
        this.host_name = host_name;
    }
}
