package com.borland.security.csiv2;

import com.borland.security.spi.Target;
import com.borland.security.util.ObjectIdentifier;

import java.util.Arrays;
import java.util.List;

import org.omg.CSIIOP.ServiceConfiguration;

/**
 * What a client knows of one mechanism of a target: the target, its compound mechanism,
 * the authentication context chosen for it and the bids over it.
 */
public class TargetMechInfo {
     private Target _target;
     private CompoundSecMechValue _mech;
     private Object _authContext;
     private List _bids;

     public TargetMechInfo(Target target, CompoundSecMechValue mech, Object authContext) {
          _target = target;
          _mech = mech;
          _authContext = authContext;
     }

     public Object getAuthContext() {
          return _authContext;
     }

     public void setAuthContext(Object authContext) {
          _authContext = authContext;
     }

     public List getBids() {
          return _bids;
     }

     public void setBids(List bids) {
          _bids = bids;
     }

     /**
      * 0 when other authenticates to the same target with the same authentication context (so a
      * connection made for one may carry the requests of the other), else -1.
      */
     public int compareTo(TargetMechInfo other) {
          if (other == null || _authContext != other._authContext)
               return -1;
          return _target == null ? (other._target == null ? 0 : -1) : (_target.equals(other._target) ? 0 : -1);
     }

     /** the authentication mechanism OID, the key of the mechanism tables */
     public Object getMechOID() {
          return ((ASMechImpl) _mech.as_mech()).getMechOID();
     }

     /** the authentication mechanism OID in dotted form */
     public String getMechanismOID() {
          ObjectIdentifier oid = (ObjectIdentifier) getMechOID();
          return oid == null ? null : oid.toString();
     }

     /** whether the target takes identity tokens of this type (a CSI::IdentityTokenType) */
     public boolean supportsIdentityType(int type) {
          SASMechValue sas = _mech.sas_mech();
          return sas != null && (sas.supported_identity_types() & type) != 0;
     }

     /** whether the target takes names of the mechanism with this DER OID */
     public boolean supportsNamingMech(byte[] oid) {
          SASMechValue sas = _mech.sas_mech();
          byte[][] names = sas == null ? null : sas.supported_naming_mechanisms();
          for (int i = 0; names != null && i < names.length; i++)
               if (Arrays.equals(names[i], oid))
                    return true;
          return false;
     }

     public ServiceConfiguration[] getServiceConfiguration() {
          SASMechValue sas = _mech.sas_mech();
          return sas == null ? null : sas.privilege_authorities();
     }
}
