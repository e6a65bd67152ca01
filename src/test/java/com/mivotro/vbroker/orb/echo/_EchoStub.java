package com.mivotro.vbroker.orb.echo;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _EchoStub extends org.omg.CORBA.portable.ObjectImpl implements Echo {
    private static String[] __ids = { "IDL:echo/Echo:1.0" };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    public int add(int a, org.omg.CORBA.IntHolder b, org.omg.CORBA.StringHolder text) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("add", true);
                out.write_long(a);
                out.write_long(b.value);
                in = _invoke(out);
                int result = in.read_long();
                b.value = in.read_long();
                text.value = in.read_string();
                return result;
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

    public byte[] reverse(byte[] data) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("reverse", true);
                BytesHelper.write(out, data);
                in = _invoke(out);
                return BytesHelper.read(in);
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

    public void note(String text) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("note", false);
                out.write_string(text);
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

    public void fail(String reason) throws Oops {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("fail", true);
                out.write_string(reason);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (OopsHelper.id().equals(id))
                    throw OopsHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + id);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void crash() {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request("crash", true));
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
