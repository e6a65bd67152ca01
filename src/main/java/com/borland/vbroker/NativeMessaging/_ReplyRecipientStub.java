/*
 * Client stub of NativeMessaging::ReplyRecipient: sends reply_available as ReplyRecipientPOA reads
 * it (the poller's reference, the operation name, the cookie as an octet sequence).
 */
package com.borland.vbroker.NativeMessaging;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _ReplyRecipientStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements ReplyRecipient {
    private static String[] __ids = { ReplyRecipientHelper.id() };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    public void reply_available(org.omg.CORBA.Object reply_poller, String operation_name, byte[] cookie) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("reply_available", true);
                out.write_Object(reply_poller);
                out.write_string(operation_name);
                org.omg.CORBA.OctetSequenceHelper.write(out, cookie);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                throw new UNKNOWN("Unexpected User Exception: " + e.getId());
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }
}
