/*
 * Exception NativeMessaging::RequestAgentEx::InvalidProperty: a property given to
 * create_request_proxy is not one the agent takes.
 */
package com.borland.vbroker.NativeMessaging.RequestAgentExPackage;

public final class InvalidProperty extends org.omg.CORBA.UserException {
    public InvalidProperty() {
        super("IDL:borland.com/NativeMessaging/RequestAgentEx/InvalidProperty:1.0");
    }
}
