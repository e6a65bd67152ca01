/*
 * Rewrites the object references of the naming service's own POAs so that each reference lists the
 * addresses of every naming server, not just this one. The constructor reads the master/slave or
 * cluster settings from the property manager once. The ORB then calls create for each new POA. In
 * master/slave mode, create doubles the reference's profiles and points them at the master and
 * slave (or their proxies). In cluster mode, create copies the profiles once per configured
 * server, puts this server's address first and fills the rest in list order.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptor;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.PolicyListHolder;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.InvalidPolicy;

/**
 * Holds the configuration read at construction, plus _thisServerName, which is read lazily on the
 * first qualifying create and reused for every later POA.
 */
class NamingServiceLifeCycleInterceptor implements POALifeCycleInterceptor 
{
    private PropertyManager _pm;
    private ORB _orb;
    private IORValue _backup;
    private String _masterName;
    private String _slaveName;
    private String _masterHost;
    private String _slaveHost;
    private int _masterPort;
    private int _slavePort;
    // cluster mode vars

    private boolean _clusterMode;
    private String[] _serverHosts;
    private String[] _serverNames;
    private int[] _serverPorts;
    private String _thisServerName;
    private int _thisServerIndex;
    /**
     * Maps server name to NSUtil.Address; rebuilt from the properties on each cluster-mode create.
     */
    private Hashtable _nameAddresses;
    private Hashtable _proxyNameAddress;
    private boolean proxyEnable;
    private String _masterProxyHost;
    private String _slaveProxyHost;
    private int _masterProxyPort;
    private int _slaveProxyPort;
	
    /**
     * Fails early, through the NSUtil validators, when a master/slave host or port is not usable,
     * so bad settings surface when the interceptor is built rather than when a POA is created.
     */
    public NamingServiceLifeCycleInterceptor(ORB orb) 
    {
        if(orb.debug)orb.logger().debug("NamingServiceLifeCycleInterceptor.NamingServiceLifeCycleInterceptor: Entering ");

        orb.getPropertyManager();
        _orb = orb;
        _pm = _orb.getPropertyManager();
		
		// Only the value 1 enables proxy addresses; a missing property defaults to 0, so proxies
		// are off.
		proxyEnable = _pm.getInt("vbroker.naming.proxyEnable",0) == 1?true:false;
                    
        // In cluster mode none of the master/slave fields are read, so they stay null or 0 and
        // only the cluster branch of create may use them.
        if (("cluster").equals(_pm.getString("vbroker.naming.slaveMode"))) 
		{
            _clusterMode = true;
        }
        else 
		{
            _masterName = _pm.getString("vbroker.naming.masterServer");
            _slaveName = _pm.getString("vbroker.naming.slaveServer");
			
            _masterHost = _pm.getString("vbroker.naming.masterHost");
            _slaveHost = _pm.getString("vbroker.naming.slaveHost");
			
            _masterPort = _pm.getInt("vbroker.naming.masterPort");
            _slavePort = _pm.getInt("vbroker.naming.slavePort");
						
			NSUtil.validateName(_masterHost, "vbroker.naming.masterHost");
			NSUtil.validateName(_slaveHost, "vbroker.naming.slaveHost");
			NSUtil.validatePort(_masterPort, "vbroker.naming.masterPort");
			NSUtil.validatePort(_slavePort, "vbroker.naming.slavePort");
			
			// Proxy host and port are read and validated only when proxies are enabled; otherwise
			// they stay null or 0 and create never reads them.
			if(proxyEnable) {
				_masterProxyHost = _pm.getString("vbroker.naming.masterProxyHost");
				_masterProxyPort = _pm.getInt("vbroker.naming.masterProxyPort");
	            
				_slaveProxyHost = _pm.getString("vbroker.naming.slaveProxyHost");
				_slaveProxyPort = _pm.getInt("vbroker.naming.slaveProxyPort");
						
				NSUtil.validateName(_masterProxyHost, "vbroker.naming.masterProxyHost");
				NSUtil.validateName(_slaveProxyHost, "vbroker.naming.slaveProxyHost");
				NSUtil.validatePort(_masterProxyPort, "vbroker.naming.masterProxyPort");
				NSUtil.validatePort(_slaveProxyPort, "vbroker.naming.slaveProxyPort");
			}
        }
    }
    private void parseServerAddresses(String serverAddressList,String[] serverNames,int[] serverPorts)
    {
        int start=0,end=0;
        int index=0;
        String oneAddress = null;
        while (end  != -1)
        {
            end = serverAddressList.indexOf(';',start);
            if (end == -1) oneAddress = serverAddressList.substring(start);
            else oneAddress = serverAddressList.substring(start,end);

            serverNames[index] = oneAddress.substring(0,oneAddress.indexOf(':'));
            serverPorts[index++]= Integer.parseInt(oneAddress.substring(oneAddress.indexOf(':')+1));
            start = end+1;
        }

    }

    private String[] parseServerNames(String serverNameList)
    {
       int numNames = 0,index = 0;
       int start = 0,end=0;
       //check name
        if (_thisServerName == null)
                _thisServerName = _pm.getString("vbroker.naming.extFactoryName");

        end = serverNameList.indexOf(':',0);
        while (end < serverNameList.length() && end > 0)
       {
            numNames++;
            end++;
       }

       start = 0;
       end = 0;
       String[] serverNames = new String[numNames];

       while (end != -1)
       {
            end = serverNameList.indexOf(":");
            if (end == -1)
                serverNames[index] = serverNameList.substring(start);
            else serverNames[index] = serverNameList.substring(start,end);
            //localize this Naming Server's index
            if (serverNames[index].equals(_thisServerName))
                _thisServerIndex = index;

            index++;
            start = end+1;
       }

       return serverNames;
    }

    /**
     * Changes pior.value in place; POAs whose names lack the naming prefixes pass through
     * untouched.
     */
    public void create(POA poa, PolicyListHolder policies, IORValueHolder pior, 
			   InterceptorManagerControl imc) throws InvalidPolicy
    {

        if (_orb.debug) 
		{
            _orb.logger().debug("NamingServiceLifeCycleInterceptor.create: Entering ");
            _orb.logger().debug("NamingServiceLifeCycleInterceptor.create: poa name  = "+poa.the_name());
        }

        if (poa.the_name().startsWith("CONTEXT_POA") || 
			poa.the_name().startsWith("CLUSTER_POA") ||
			poa.the_name().startsWith("EXT_FACTORY_POA") ||
			poa.the_name().startsWith("FACTORY_POA") ) 
		{
            //if thisServerName isn't set, then do it
            if (_thisServerName == null)
                _thisServerName = _pm.getString("vbroker.naming.extFactoryName");

            // Master/slave mode ends at the return below, so the cluster code after this block
            // runs only when _clusterMode is set.
            if (!_clusterMode) 
			{
                ProfileValue[] primary = pior.value.profiles;
                // Both arrays come from the same profile list, so the concatenation yields every
                // profile twice: with one original profile, all[0] becomes the master entry and
                // all[1] the slave entry.
                ProfileValue[] backup = pior.value.profiles;

                ProfileValue[] all = _concatProfiles(primary, backup);

                pior.value.profiles = all;				
				
                // A server whose configured name is neither the master nor the slave is rejected
                // with BAD_PARAM instead of publishing addresses for a pair it is not part of.
                if (!_masterName.equals(_thisServerName) && 
					!_slaveName.equals(_thisServerName)) 
				{
                    LOG.err("Name service name "+_thisServerName+" does not match configuration!");
                    throw new BAD_PARAM("Name service name does not match configuration!");
                }

				if (proxyEnable) {
                	// Replace addresses with masterhost,masterport,slavehost ...
					((ProfileBodyValue)all[0]).host = _masterProxyHost; 
					((ProfileBodyValue)all[0]).port = _masterProxyPort;
					((ProfileBodyValue)all[1]).host = _slaveProxyHost; 
					((ProfileBodyValue)all[1]).port = _slaveProxyPort;	
				}
				else {
                	// Replace addresses with masterhost,masterport,slavehost ...
					((ProfileBodyValue)all[0]).host = _masterHost; 
					((ProfileBodyValue)all[0]).port = _masterPort;
					((ProfileBodyValue)all[1]).host = _slaveHost; 
					((ProfileBodyValue)all[1]).port = _slavePort;	
				}

				return;
            }

            // load naming server list;
            NSUtil.ServerNamesHolder nameHolder = new NSUtil.ServerNamesHolder();
            // The holder receives the server names in configuration order, which fixes the order
            // of profiles 1..n-1 in the published reference.
            _nameAddresses = NSUtil.parseServerNamesAndAddresses(_pm,nameHolder);
            Vector orderedNames = nameHolder.serverNames;

            // With one original profile and three configured servers, this yields three
            // independent copies to overwrite.
            ProfileValue[] all = _concatProfiles(pior.value.profiles,
                    _nameAddresses.size());
            pior.value.profiles = all;

            // Checked before the loop so that slot 0 is always filled with this server's own
            // address.
            if (!_nameAddresses.containsKey(_thisServerName)) {
                LOG.err("Name service name "+_thisServerName+" does not match configuration!");
                throw new BAD_PARAM(
                        "Name service name does not match configuration!");
            }

            // Slot 0 is reserved for this server, so the other servers fill slots from 1 upward,
            // in list order; with servers A, B, C and this server B, the result is B at 0, A at 1,
            // C at 2.
            int i=1;
            for (int j=0;j<orderedNames.size();j++) 
			{
                String currentName = (String) orderedNames.elementAt(j);

                NSUtil.Address thisAddress = (NSUtil.Address) _nameAddresses.get(currentName);

                if (currentName.equals(_thisServerName)) 
				{

                    ((ProfileBodyValue) all[0]).host = thisAddress.host;
                    ((ProfileBodyValue) all[0]).port = thisAddress.port;
					
					if (proxyEnable) {
	                    ((ProfileBodyValue) all[0]).host = thisAddress.proxyHost;
        	            ((ProfileBodyValue) all[0]).port = thisAddress.proxyPort;
                	}
					else {	                    
    	                ((ProfileBodyValue) all[0]).host = thisAddress.host;
        	            ((ProfileBodyValue) all[0]).port = thisAddress.port;
					}
                } else 
				
                {	
			        // The i++ in the port line moves to the next slot only after both host and
			        // port of the current slot are written.
			        if (proxyEnable) {
                		((ProfileBodyValue) all[i]).host = thisAddress.proxyHost;
                    	((ProfileBodyValue) all[i++]).port = thisAddress.proxyPort;
					}
					else {
                		((ProfileBodyValue) all[i]).host = thisAddress.host;
                    	((ProfileBodyValue) all[i++]).port = thisAddress.port;
					}
                }
            }
            if (_orb.debug)
                _orb.logger().debug("NamingServiceLifeCycleInterceptor.create: [combined ior value] "+pior.value);
            if (_orb.debug)
                _orb.logger().debug("NamingServiceLifeCycleInterceptor.create: Leaving ");

        }
    }

    /**
     * Nothing is undone when a POA goes away; the call is only logged.
     */
    public void destroy(POA poa) 
	{
        if (_orb.debug)  _orb.logger().debug("NamingServiceLifeCycleInterceptor.destroy: "+poa.the_name());
    }

    // for clustered naming service, replicate the profiles once for each
    // server in the list.
    private ProfileValue[] _concatProfiles(ProfileValue[] primary, int n) 
    {
		if(_orb.debug)_orb.logger().debug("_concatProfiles: Entering ");
		
        // Builds n back-to-back blocks of the profile list: two profiles with n = 3 give
        // p0,p1,p0,p1,p0,p1, each a fresh copy() so that create can set each slot's host and port
        // separately.
        if (primary.length == 0)  return null;
      
        // otherwise replicate the proifile array (specific to cluster mode).
        ProfileValue[] all = new ProfileValue[primary.length * n];
        int c=0;
        for (int i=0;i<n;i++) 
        {
            for (int j=0;j<primary.length;j++) 
            {
                all[c++] = primary[j].copy();
            }

        }
		
		if(_orb.debug)_orb.logger().debug("_concatProfiles: Leaving ");
		
        return all;
    }


    /**
     * Concatenates primary then backup; when either is empty, the other array itself is returned
     * rather than a copy.
     */
    private ProfileValue[] _concatProfiles(ProfileValue[] primary, ProfileValue[] backup) {
		if(_orb.debug)_orb.logger().debug("_concatProfiles: Entering ");
		
        if (primary.length == 0) return backup;

        if (backup.length == 0) return primary;

        // For the non-empty case each element is copied, so later host/port edits on the result do
        // not touch the caller's profiles; one primary and one backup profile give a length-2
        // array.
        ProfileValue all[] = new ProfileValue[primary.length + backup.length];

        for (int i = 0; i < primary.length; i++) {
            all[i] = primary[i].copy();
        }

        for (int i = 0; i < backup.length; i++) {
            all[i + primary.length] = backup[i].copy();
        }

		if(_orb.debug)_orb.logger().debug("_concatProfiles: Leaving ");
        return all;
    }
}
