/*
 * A server engine: its connection managers (vbroker.se.<name>.scms), each with the listener its
 * properties name, and the profile its listeners publish, which the POAs copy into the
 * references they make. The POAs keep their objects themselves.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.StringFunctions;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.PortableServer.POA;

public class ServerEngineImpl implements ServerEngine {
    private ORB _orb;
    private String _name;
    private ServerConnectionManager[] _scms;
    private ProfileValue _profile;

    public ServerEngineImpl(ORB orb, ManagerImpl manager, String name) {
        _orb = orb;
        _name = name;
        String prefix = "vbroker.se." + name + ".";
        String[] names = StringFunctions.toStringArray(orb.getPropertyManager().getString(prefix + "scms", name), ", ");
        _scms = new ServerConnectionManager[names.length];
        for (int i = 0; i < names.length; i++)
            _scms[i] = new GenericSCM(orb, manager, this, names[i], prefix + "scm." + names[i] + ".");
    }

    public ServerConnectionManager[] scms() {
        return _scms;
    }

    /*
     * An engine keeps no POAs or activations: the POAs keep their own.
     */
    public POA defaultPOA() {
        return null;
    }

    public void defaultPOA(POA poa) {
        throw new NO_IMPLEMENT();
    }

    public POA getPOA(String name) {
        return null;
    }

    public void removePOA(String name) {
    }

    public void addPOA(String name, POA poa) {
        throw new NO_IMPLEMENT();
    }

    public void removeActivation(byte[] id) {
    }

    public ARMarker getActivation(byte[] id) {
        return null;
    }

    public void addActivation(ARMarker marker) {
        throw new NO_IMPLEMENT();
    }

    public ProfileValue profile() {
        return _profile;
    }

    public void profile(ProfileValue profile) {
        _profile = profile;
    }

    public String getProxyHostName() {
        return _orb.getPropertyManager().getString("vbroker.se." + _name + ".proxyHost");
    }

    public String getHostName() {
        return _orb.getPropertyManager().getString("vbroker.se." + _name + ".host", _orb.getLocalHost());
    }

    public int threadsAllocated() {
        int total = 0;
        for (int i = 0; i < _scms.length; i++)
            total += _scms[i].threadsAllocated();
        return total;
    }

    public int connectionTotal() {
        int total = 0;
        for (int i = 0; i < _scms.length; i++)
            total += _scms[i].connectionTotal();
        return total;
    }

    public int connectionCount() {
        int total = 0;
        for (int i = 0; i < _scms.length; i++)
            total += _scms[i].connectionCount();
        return total;
    }

    public String getName() {
        return _name;
    }

    public void shutdown() {
        for (int i = 0; i < _scms.length; i++)
            _scms[i].shutdown();
    }
}
