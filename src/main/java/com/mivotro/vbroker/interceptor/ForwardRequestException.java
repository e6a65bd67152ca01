/*
 * Thrown by a server request interceptor to send the client on to another reference.
 */
package com.mivotro.vbroker.interceptor;

public class ForwardRequestException extends Exception {
    public boolean is_permanent;
    public org.omg.CORBA.Object forward_reference;

    public ForwardRequestException(boolean is_permanent, org.omg.CORBA.Object forward_reference) {
        this.is_permanent = is_permanent;
        this.forward_reference = forward_reference;
    }
}
