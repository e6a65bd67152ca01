/*
 * The ORB that the no-argument org.omg.CORBA.ORB.init() gives (named by
 * -Dorg.omg.CORBA.ORBSingletonClass): IDL helpers use it for TypeCodes and Anys. It is the ORB
 * without arguments or properties.
 */
package com.mivotro.vbroker.orb;

public class ORBSingleton extends ORB {
}
