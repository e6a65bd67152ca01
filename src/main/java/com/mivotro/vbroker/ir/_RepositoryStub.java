/*
 * Client stub of ir::Repository: sends get_admin_interface.
 */
package com.mivotro.vbroker.ir;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _RepositoryStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements Repository {
    private static String[] __ids = { RepositoryHelper.id(), org.omg.CORBA.RepositoryHelper.id() };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    public IRAdmin get_admin_interface() {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request("get_admin_interface", true));
                return IRAdminHelper.read(in);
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
