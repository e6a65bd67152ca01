/*
 * What an interceptor keeps from one call of a request or bind to the next.
 */
package com.mivotro.vbroker.interceptor;

public class Closure {
    public java.lang.Object object;
}
