/*
 * IDL struct EventQueue::ConnInfo: the connection a ConnEventListener is told about. Nothing in this
 * build reads its members.
 */
package com.mivotro.vbroker.EventQueue;

public final class ConnInfo implements org.omg.CORBA.portable.IDLEntity {
}
