/*
 * IDL struct describing the subject a publish/subscribe adapter publishes or subscribes to.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class SubjectScheme implements org.omg.CORBA.portable.IDLEntity {
}
