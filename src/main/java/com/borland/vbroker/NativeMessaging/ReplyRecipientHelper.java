/*
 * Reads, writes and narrows references to NativeMessaging::ReplyRecipient.
 */
package com.borland.vbroker.NativeMessaging;

import org.omg.CORBA.portable.ObjectImpl;

public final class ReplyRecipientHelper {

    public static String id() {
        return "IDL:borland.com/NativeMessaging/ReplyRecipient:1.0";
    }

    public static ReplyRecipient read(org.omg.CORBA.portable.InputStream _input) {
        return narrow(_input.read_Object(_ReplyRecipientStub.class), true);
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, ReplyRecipient _value) {
        _output.write_Object(_value);
    }

    public static ReplyRecipient narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    private static ReplyRecipient narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        if (obj instanceof ReplyRecipient)
            return (ReplyRecipient) obj;
        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _ReplyRecipientStub stub = new _ReplyRecipientStub();
        stub._set_delegate(((ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
