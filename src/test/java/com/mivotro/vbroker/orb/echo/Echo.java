/*
 * Hand-compiled from this IDL, in the standard IDL-to-Java shape, for the GIOP/IIOP request path tests:
 *
 * module echo {
 *   exception Oops { string reason; long code; };
 *   typedef sequence<octet> Bytes;
 *   interface Echo {
 *     long add(in long a, inout long b, out string text);   // test servant: b += a; text = "sum " + (a+b_old); returns a+b_old
 *     Bytes reverse(in Bytes data);
 *     oneway void note(in string text);
 *     void fail(in string reason) raises (Oops);
 *     void crash();                                          // servant throws a system exception
 *   };
 * };
 */
package com.mivotro.vbroker.orb.echo;

public interface Echo extends EchoOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface Echo
