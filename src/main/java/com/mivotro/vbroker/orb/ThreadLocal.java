/*
 * The state a dispatcher thread carries from reading a message to dispatching it.
 */
package com.mivotro.vbroker.orb;

public class ThreadLocal {
}
