package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.CORBA.ObjectHelper;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptor;
import com.mivotro.vbroker.ProtocolEngine.ServerEngine;
import com.mivotro.vbroker.interceptor.IORInterceptorManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.poa.POAImpl;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.StringFunctions;

import java.lang.reflect.Constructor;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;
import org.omg.CORBA.SystemException;
import org.omg.Firewall.ComponentValue;
import org.omg.Firewall.FirewallPolicyHelper;
import org.omg.Firewall.MechanismValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.InvalidPolicy;

/**
 * FirewallLifeCycleInterceptor is used create and manage firewall related information.
 * During create, it adds the configured firewall paths to the IOR profiles and
 * registers the collected IORCreationInterceptors with the IORInterceptorManager.
 */

class FirewallLifeCycleInterceptor implements POALifeCycleInterceptor
{
   private ORB _orb;
   private PropertyManager _pm;
   private Vector _iorInterceptor;

   /**
    * constructor for the class
    * @param orb ORB 
    */
    
   public FirewallLifeCycleInterceptor(ORB orb) {
      _orb = orb;
      _pm = _orb.getPropertyManager();

      // IOR creation interceptors registered on every create
      _iorInterceptor = new Vector();
   }

   /**
    * Adds the firewall paths to the IOR profiles and registers the IORInterceptors.
    * @param poa POA 
    * @param policies PolicyListHolder
    * @param ior IORValueHolder
    * @param iorIntControl InterceptorManagerControl
    * @exception InvalidPolicy 
    */

   public void create(POA poa,
                      PolicyListHolder policies,
                      IORValueHolder ior,
                      InterceptorManagerControl iorIntControl) 
      throws InvalidPolicy
   {
      short firewall = 1;
      Policy[] p = policies.value;
      for (int i = 0; i < p.length; i++) {
         if (p[i]._is_a(FirewallPolicyHelper.id())) {
             firewall = FirewallPolicyHelper.narrow(p[i]).value();
             break;
         }
      }
      
      boolean alwaysExportPath =  _pm.getBoolean("vbroker.orb.exportFirewallPath", false);
    
      // firewall components are only added under a firewall policy value of 0
      // or if firewall paths are always to be exported
      
      ServerEngine[] sa = ((POAImpl)poa).getServerEngine();      
      for (int i = 0; i < sa.length; i++) {
         if (firewall == 0 || alwaysExportPath) {
            ProfileValue pv = ior.value.profiles[i]; 

            String key = "vbroker.se." + sa[i].getName() + ".firewallPaths";
            String paths = _pm.getString(key, null);            
            if (paths == null || paths.equals("")) {
               continue;
            }
            String[] path = StringFunctions.toStringArray(paths, ",");
            for (int j = 0; j < path.length; j++) {
                MechanismValue[] mechvs = getMechanismValues(_pm.getString("vbroker.firewall-path." + path[j]));
                addToProfile(pv, mechvs);
            }
         }
      }

      // register the collected IOR creation interceptors
      IORInterceptorManager iorIntManager = (IORInterceptorManager)iorIntControl.get_manager("IORCreation");
      int max = _iorInterceptor.size();
      for (int i = 0; i < max; i++) {
         iorIntManager.add((IORCreationInterceptor)_iorInterceptor.elementAt(i));
      }    
   }

   /**
    * Called when the POA is destroyed; does nothing.
    * @param poa POA
    */

   public void destroy(POA poa) {
   }

   /**
    * This function is used to add the IORInterceptor.
    * @param interceptor IORCreationInterceptor
    */

   public void addIORInterceptor(IORCreationInterceptor interceptor) {
      _iorInterceptor.addElement(interceptor);
   }   

   /**
    * Appends a firewall component holding the given mechanisms to the profile.
    * @param profileValue ProfileValue
    * @param mechanismValue MechanismValue[]
    */
    
   void addToProfile(ProfileValue profileValue, MechanismValue[] mechanismValue) {
      ProfileBodyValue pv = (ProfileBodyValue)profileValue;

      ComponentValue firewallComponent = new ComponentImpl(_orb);
      firewallComponent.mechanisms = mechanismValue;

      if(pv.components != null) {
         // grow the ComponentValue sequence
         com.mivotro.vbroker.IOP.ComponentValue[] cv = new com.mivotro.vbroker.IOP.ComponentValue[pv.components.length + 1];
         System.arraycopy(pv.components, 0, cv, 0, pv.components.length);
         cv[pv.components.length] = firewallComponent;
         pv.components = cv;
      } else {
         pv.components = new ComponentValue[1];
         pv.components[0] = firewallComponent;
      }
   }



 // Retrieves the MechanismValue object for each firewall mechanism
    
 //The configurations for each firewall mechanism is stored in
 //	  vbroker.firewall.<mechanismType>

 //<mechanismType> is extracted from property value
 //	  vbroker.firewall-path.<fp>=mechanism,mechanism...
    

 MechanismValue[] getMechanismValues(String path_type) {
     MechanismValue[] mechanismValue;

     if(path_type == null || path_type.equals("null")) { 
         mechanismValue = new MechanismValue[0];
     } else {    
         // multiple mechanisms
         String []mechTypes =  StringFunctions.toStringArray(path_type, ",");
         
         mechanismValue = new MechanismValue[mechTypes.length];
         for (int j = 0; j < mechanismValue.length; j++) {
             String mechKey = "vbroker.firewall." + mechTypes[j];  // e.g. vbroker.firewall.E1
             mechanismValue[j] = getMechanismValue(mechKey);
         }
     }

     return mechanismValue;
 } 


 // Creates one Mechanism (FW_Proxy) object based on the
 // information in a property object.

 // The very first property is the vbroker.firewall.<fp>.type information.
 // Used to determine which type of firewall mechanism is desired. The only
 // supported types are "PROXY" and "TCP".

 MechanismValue getMechanismValue(String prefix) {
     MechanismValue mechanismValue = null;
     String type = _pm.getString(prefix + ".type");
     if ("PROXY".equals(type)) {
         try {
             String ip = _pm.getString(prefix + ".ior");
             // gatekeeper now contains the firewall object reference
             com.mivotro.vbroker.CORBA.Object gatekeeper = ObjectHelper.narrow(_orb.string_to_object(ip));
             ProxyMechanismValueImpl proxyMech = new ProxyMechanismValueImpl(_orb);
             proxyMech.ior = new IORValueImpl(_orb, gatekeeper._ior());
             return proxyMech;
         } 
         catch (SystemException ex) {
             throw new BAD_PARAM("Invalid GIOP Proxy ior: " + ex.toString());
         }
     } else if ("SOCKS".equals(type)) {
         throw new org.omg.CORBA.NO_IMPLEMENT("Server-side SOCKS firewall is not supported.");
     } else if ("TCP".equals(type)) {
         // get the required and optional tcp-mech attributes
         String host = _pm.getString(prefix + ".host");         
         short   iiop_port_number  = (short)_pm.getInt(prefix + ".iiop_port");          
         short   hiop_port_number  = (short)_pm.getInt(prefix + ".hiop_port");
         
         
         short ssl_port_number = 0;
         try {
             ssl_port_number  = (short)_pm.getInt(prefix +
                                                  ".ssl_port");
         } catch (Exception e) {}
         short count = 0;
         short i = 0;
         
         
         if (iiop_port_number == 0) {
             throw new BAD_PARAM("Invalid TCP Proxy IIOP port value: 0");
         }
         TcpMechanismValueImpl tcpmv = new TcpMechanismValueImpl(_orb);
         tcpmv.host = host;
         tcpmv.port = iiop_port_number;
         
         
         if (hiop_port_number != 0) { count++; }
         if (ssl_port_number != 0) { count++; }
         if (count > 0) {
             tcpmv.components = new com.mivotro.vbroker.IOP.ComponentValue[count];
         } else {
             tcpmv.components = new ComponentValue[0];
         }
         

         if (hiop_port_number != 0) {

             com.mivotro.vbroker.HIOP.ComponentImpl cm =
                 new com.mivotro.vbroker.HIOP.ComponentImpl(_orb);
             cm.port = hiop_port_number;
             cm.path = "/";
             cm.reserved = 0;

             tcpmv.components[i++] = cm;
         }


         // The SSL classes are loaded by reflection to avoid a
         // compile-time dependency on them.

         if (ssl_port_number != 0) { 
             try {
                 Class[] classes1 = {short.class,short.class,short.class};
                 Class ssl_class = Class.forName("org.omg.SSLIOP.SSL");
                 Constructor ssl_constructor = ssl_class.getConstructor(classes1);
                 Object[] realargs1 = {new Short((short)94),
                                       new Short((short)0x1a),
                                       new Short(ssl_port_number)};
                 
                 try {
                     Object ssl_object = ssl_constructor.newInstance(realargs1);
                     Object[] args3 = {_orb,ssl_object};
                     try {
                         Class[] sslComponentArgs = {Class.forName("com.mivotro.vbroker.orb.ORB"),Class.forName("org.omg.SSLIOP.SSL")};
                         Constructor sslcompconstructor = Class.forName("com.borland.security.csiv2.SSLComponentImpl").getConstructor(sslComponentArgs);
                         tcpmv.components[i++] = (com.mivotro.vbroker.IOP.ComponentValue)(sslcompconstructor.newInstance(args3));
                     } catch (Exception e) { throw new BAD_PARAM("using ssl_port in tcp firewall"); }
                 } catch (Exception e) { throw new BAD_PARAM("using ssl_port in tcp firewall"); }

             } catch (Exception e) { 
                 throw new BAD_PARAM("using ssl_port in tcp firewall");
             }
         }
         mechanismValue = tcpmv;

         
     } else {
         throw new BAD_PARAM("Unknown firewall type: " + type);
     }
     
     return mechanismValue;
 }

 
}
