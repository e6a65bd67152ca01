/*
 * Client stub of IDL interface CosNamingExt::Cluster.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameComponentHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.AlreadyBoundHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotEmptyHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundHelper;

public class _ClusterStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements Cluster {
    private static String[] __ids = { "IDL:omg.org/CosNamingExt/Cluster:1.0" };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    public void markSuspect(NameComponent objcomponent) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("markSuspect", true);
                NameComponentHelper.write(out, objcomponent);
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

    public void list(int limit, org.omg.CosNaming.BindingListHolder bl, org.omg.CosNaming.BindingIteratorHolder bi) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("list", true);
                out.write_ulong(limit);
                in = _invoke(out);
                bl.value = org.omg.CosNaming.BindingListHelper.read(in);
                bi.value = org.omg.CosNaming.BindingIteratorHelper.read(in);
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

    public void destroy() throws NotEmpty {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request("destroy", true));
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                if (NotEmptyHelper.id().equals(e.getId()))
                    throw NotEmptyHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + e.getId());
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void unbind(NameComponent n) throws NotFound, CannotProceed, InvalidName {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("unbind", true);
                NameComponentHelper.write(out, n);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (NotFoundHelper.id().equals(id))
                    throw NotFoundHelper.read(in);
                if (CannotProceedHelper.id().equals(id))
                    throw CannotProceedHelper.read(in);
                if (InvalidNameHelper.id().equals(id))
                    throw InvalidNameHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + id);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public org.omg.CORBA.Object resolve(NameComponent objcomponent) throws NotFound, CannotProceed, InvalidName {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("resolve", true);
                NameComponentHelper.write(out, objcomponent);
                in = _invoke(out);
                return in.read_Object();
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (NotFoundHelper.id().equals(id))
                    throw NotFoundHelper.read(in);
                if (CannotProceedHelper.id().equals(id))
                    throw CannotProceedHelper.read(in);
                if (InvalidNameHelper.id().equals(id))
                    throw InvalidNameHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + id);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void rebind(NameComponent n, org.omg.CORBA.Object obj) throws CannotProceed, InvalidName {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("rebind", true);
                NameComponentHelper.write(out, n);
                out.write_Object(obj);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (CannotProceedHelper.id().equals(id))
                    throw CannotProceedHelper.read(in);
                if (InvalidNameHelper.id().equals(id))
                    throw InvalidNameHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + id);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void bind(NameComponent n, org.omg.CORBA.Object obj) throws CannotProceed, InvalidName, AlreadyBound {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("bind", true);
                NameComponentHelper.write(out, n);
                out.write_Object(obj);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (CannotProceedHelper.id().equals(id))
                    throw CannotProceedHelper.read(in);
                if (InvalidNameHelper.id().equals(id))
                    throw InvalidNameHelper.read(in);
                if (AlreadyBoundHelper.id().equals(id))
                    throw AlreadyBoundHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + id);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public org.omg.CORBA.Object select() throws Empty {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request("select", true));
                return in.read_Object();
            } catch (ApplicationException e) {
                in = e.getInputStream();
                if (EmptyHelper.id().equals(e.getId()))
                    throw EmptyHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + e.getId());
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }
}
