package com.borland.security.csiv2;

import com.borland.security.util.DerInputStream;
import com.borland.security.util.ObjectIdentifier;

import java.io.IOException;

import org.omg.CSIIOP.AS_ContextSec;

public class ASMechImpl implements ASMechValue, Cloneable {
     private AS_ContextSec _ctx;

     public ASMechImpl(AS_ContextSec ctx) {
          _ctx = ctx;
     }

     public short target_supports() {
          return _ctx.target_supports;
     }

     public short target_requires() {
          return _ctx.target_requires;
     }

     public void target_requires(short value) {
          _ctx.target_requires = value;
     }

     /** the IDL struct this value stands for */
     public AS_ContextSec toContext() {
          return _ctx;
     }

     /** the authentication mechanism, or null when there is none */
     public ObjectIdentifier getMechOID() {
          try {
               return _ctx.client_authentication_mech.length == 0 ? null
                    : new DerInputStream(_ctx.client_authentication_mech).getOID();
          } catch (IOException e) {
               return null;
          }
     }

     /** the target name as a GSS exported name, or null when there is none */
     public Object target_name() {
          try {
               return _ctx.target_name.length == 0 ? null : new GSSNTExportedNameImpl(_ctx.target_name);
          } catch (IOException e) {
               return null;
          }
     }

     public Object clone() {
          return new ASMechImpl(new AS_ContextSec(_ctx.target_supports, _ctx.target_requires,
               _ctx.client_authentication_mech, _ctx.target_name));
     }
}
