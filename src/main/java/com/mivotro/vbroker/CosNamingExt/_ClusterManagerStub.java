/*
 * Client stub of IDL interface CosNamingExt::ClusterManager.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;

public class _ClusterManagerStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements ClusterManager {
    private static String[] __ids = { "IDL:omg.org/CosNamingExt/ClusterManager:1.0" };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    public Cluster[] clusters() {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request("clusters", true));
                return ClusterSeqHelper.read(in);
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

    public Cluster find_cluster_str(org.omg.CosNaming.NamingContext naming_context, String name)
        throws ClusterNotFound, CannotProceed, InvalidName {
        return find("find_cluster_str", naming_context, name, null);
    }

    public Cluster find_cluster(org.omg.CosNaming.NamingContext naming_context, org.omg.CosNaming.NameComponent[] name)
        throws ClusterNotFound, CannotProceed, InvalidName {
        return find("find_cluster", naming_context, null, name);
    }

    private Cluster find(String operation, org.omg.CosNaming.NamingContext naming_context, String text,
                         org.omg.CosNaming.NameComponent[] name) throws ClusterNotFound, CannotProceed, InvalidName {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request(operation, true);
                org.omg.CosNaming.NamingContextHelper.write(out, naming_context);
                if (name == null)
                    out.write_string(text);
                else
                    org.omg.CosNaming.NameHelper.write(out, name);
                in = _invoke(out);
                return ClusterHelper.read(in);
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (ClusterNotFoundHelper.id().equals(id))
                    throw ClusterNotFoundHelper.read(in);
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

    public Cluster create_cluster(String cluster_name) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("create_cluster", true);
                out.write_string(cluster_name);
                in = _invoke(out);
                return ClusterHelper.read(in);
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
