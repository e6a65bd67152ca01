/*
 * The delegate the ORB gives a servant. Within a request on the servant, poa, object_id and
 * this_object answer from that request; outside one, this_object activates the servant
 * implicitly in its _default_POA (the root POA unless the servant says otherwise). It may hold
 * the firewall's cache of callback references made for the servant, whose entry for the servant
 * goes when a POA deactivates it.
 */
package com.mivotro.vbroker.poa;

import com.mivotro.vbroker.orb.ORB;

import java.util.Hashtable;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class ServantDelegate implements org.omg.PortableServer.portable.Delegate {
    private ORB _orb;
    private Hashtable _proxyObjects;

    public ServantDelegate(ORB orb) {
        _orb = orb;
    }

    public void setProxyObjectsCache(Hashtable cache) {
        _proxyObjects = cache;
    }

    void deactivated(Servant servant) {
        if (_proxyObjects != null)
            _proxyObjects.remove(servant);
    }

    public org.omg.CORBA.ORB orb(Servant self) {
        return _orb;
    }

    public org.omg.CORBA.Object this_object(Servant self) {
        POACurrentImpl.Frame frame = POACurrentImpl.find(self);
        if (frame != null)
            return frame.poa.makeReference(frame.oid, self._all_interfaces(frame.poa, frame.oid)[0]);
        try {
            return self._default_POA().servant_to_reference(self);
        } catch (ServantNotActive e) {
            throw new OBJ_ADAPTER("The servant is not active in its default POA", 0, CompletionStatus.COMPLETED_NO);
        } catch (WrongPolicy e) {
            throw new OBJ_ADAPTER("The default POA of the servant cannot activate it implicitly", 0, CompletionStatus.COMPLETED_NO);
        }
    }

    public POA poa(Servant self) {
        return request(self).poa;
    }

    public byte[] object_id(Servant self) {
        return request(self).oid;
    }

    private static POACurrentImpl.Frame request(Servant self) {
        POACurrentImpl.Frame frame = POACurrentImpl.find(self);
        if (frame == null)
            throw new OBJ_ADAPTER("The servant is not in a request", 0, CompletionStatus.COMPLETED_NO);
        return frame;
    }

    public POA default_POA(Servant self) {
        return POAImpl.rootPOA(_orb);
    }

    public boolean is_a(Servant self, String repositoryId) {
        if (repositoryId.equals("IDL:omg.org/CORBA/Object:1.0"))
            return true;
        POACurrentImpl.Frame frame = POACurrentImpl.find(self);
        String[] ids = frame != null ? self._all_interfaces(frame.poa, frame.oid) : self._all_interfaces(null, null);
        for (int i = 0; i < ids.length; i++)
            if (ids[i].equals(repositoryId))
                return true;
        return false;
    }

    public boolean non_existent(Servant self) {
        return false;
    }

    public org.omg.CORBA.Object get_interface_def(Servant self) {
        throw new NO_IMPLEMENT("get_interface_def needs an interface repository");
    }
}
