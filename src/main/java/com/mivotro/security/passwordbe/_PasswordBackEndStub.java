/*
 * Client stub of IDL interface passwordbe::PasswordBackEnd: marshals the five operations as
 * PasswordBackEndPOA unmarshals them.
 */
package com.mivotro.security.passwordbe;

import com.mivotro.security.CORBAsec.IdentityHelper;
import com.mivotro.security.CORBAsec.IdentityHolder;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _PasswordBackEndStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements PasswordBackEnd {
    private static String[] __ids = { "IDL:mivotro.com/passwordbe/PasswordBackEnd:1.0" };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    public boolean authenticate(IdentityHolder generalIdentity) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("authenticate", true);
                IdentityHelper.write(out, generalIdentity.value);
                in = _invoke(out);
                boolean result = in.read_boolean();
                generalIdentity.value = IdentityHelper.read(in);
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

    public boolean isUserInGroup(String username, String gname) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("isUserInGroup", true);
                out.write_string(username);
                out.write_string(gname);
                in = _invoke(out);
                return in.read_boolean();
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

    public String[] getAllUsers() {
        return names("getAllUsers");
    }

    public String[] getAllGroups() {
        return names("getAllGroups");
    }

    /** The two operations without parameters that answer a sequence of names. */
    private String[] names(String operation) {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request(operation, true));
                return SeqOfStringsHelper.read(in);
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

    public String[] getUsers(String gname) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("getUsers", true);
                out.write_string(gname);
                in = _invoke(out);
                return SeqOfStringsHelper.read(in);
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
