/*
 * Narrows references to NativeMessaging::ReplyRecipient.
 */
package com.borland.vbroker.NativeMessaging;

import org.omg.CORBA.portable.ObjectImpl;

public final class ReplyRecipientHelper {

    public static String id() {
        return "IDL:borland.com/NativeMessaging/ReplyRecipient:1.0";
    }

    public static ReplyRecipient narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof ReplyRecipient)
            return (ReplyRecipient) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _ReplyRecipientStub stub = new _ReplyRecipientStub();
        stub._set_delegate(((ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
