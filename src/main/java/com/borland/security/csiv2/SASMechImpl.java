package com.borland.security.csiv2;

import org.omg.CSIIOP.SAS_ContextSec;
import org.omg.CSIIOP.ServiceConfiguration;

public class SASMechImpl implements SASMechValue, Cloneable {
     private SAS_ContextSec _ctx;

     public SASMechImpl(SAS_ContextSec ctx) {
          _ctx = ctx;
     }

     public short target_supports() {
          return _ctx.target_supports;
     }

     public short target_requires() {
          return _ctx.target_requires;
     }

     public void target_supports(short value) {
          _ctx.target_supports = value;
     }

     /** the IDL struct this value stands for */
     public SAS_ContextSec toContext() {
          return _ctx;
     }

     public ServiceConfiguration[] privilege_authorities() {
          return _ctx.privilege_authorities;
     }

     public byte[][] supported_naming_mechanisms() {
          return _ctx.supported_naming_mechanisms;
     }

     public int supported_identity_types() {
          return _ctx.supported_identity_types;
     }

     public Object clone() {
          return new SASMechImpl(new SAS_ContextSec(_ctx.target_supports, _ctx.target_requires,
               _ctx.privilege_authorities, _ctx.supported_naming_mechanisms, _ctx.supported_identity_types));
     }
}
