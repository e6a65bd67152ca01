/*
 * IDL struct extension::CreationImplDef: an implementation as it is registered with the
 * activation daemon: the interface it serves, its object name and id, the program that starts it
 * with its arguments and environment, and its activation policy.
 */
package com.mivotro.vbroker.extension;

public final class CreationImplDef implements org.omg.CORBA.portable.IDLEntity {
    public String repository_id;
    public String object_name;
    public byte[] id;
    public String path_name;
    public int activation_policy;
    public String[] args;
    public String[] env;

    public CreationImplDef() {
    }

    public CreationImplDef(String repository_id, String object_name, byte[] id, String path_name, int activation_policy, String[] args, String[] env) {
        this.repository_id = repository_id;
        this.object_name = object_name;
        this.id = id;
        this.path_name = path_name;
        this.activation_policy = activation_policy;
        this.args = args;
        this.env = env;
    }
}
