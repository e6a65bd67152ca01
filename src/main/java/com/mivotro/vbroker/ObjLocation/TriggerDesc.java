/*
 * IDL struct ObjLocation::TriggerDesc: which objects a trigger watches, by repository id, instance
 * name and host.
 */
package com.mivotro.vbroker.ObjLocation;

public final class TriggerDesc implements org.omg.CORBA.portable.IDLEntity {
    public String repository_id;
    public String instance_name;
    public String host_name;

    public TriggerDesc() {
    }

    public TriggerDesc(String repository_id, String instance_name, String host_name) {
        this.repository_id = repository_id;
        this.instance_name = instance_name;
        this.host_name = host_name;
    }
}
