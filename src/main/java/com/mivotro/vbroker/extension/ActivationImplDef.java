/*
 * Declares an abstract CORBA value type that extends ImplementationDef with accessors for an octet
 * id, a service name and an Activator. It takes its type code from ActivationImplDefHelper and
 * reports a single truncatable repository id.
 */
package com.mivotro.vbroker.extension;

public abstract class ActivationImplDef extends com.mivotro.vbroker.extension.ImplementationDef implements org.omg.CORBA.portable.StreamableValue
{
  public abstract byte[] id() ;
  public abstract void id(byte[] val) ;
  public abstract java.lang.String service_name() ;
  public abstract void service_name(java.lang.String val) ;
  public abstract com.mivotro.vbroker.extension.Activator activator_obj() ;
  public abstract void activator_obj(com.mivotro.vbroker.extension.Activator val) ;
  
  public String toString() {
    StringBuffer s = new StringBuffer("valuetype com.mivotro.vbroker.extension.ActivationImplDef {");
    s.append("}");
    return s.toString();
  }
  public org.omg.CORBA.TypeCode _type() {
    return com.mivotro.vbroker.extension.ActivationImplDefHelper.type();
  }

  /**
   * _read and _write only delegate to the superclass, so the three abstract properties are never
   * read from or written to the stream here.
   */
  public void _read(org.omg.CORBA.portable.InputStream input) {
    super._read(input);
  }

  public void _write(org.omg.CORBA.portable.OutputStream output) {
    super._write(output);
  }

  private static String[] _truncatable_ids = {
    "IDL:mivotro.com/extension/ActivationImplDef:1.0"
  };

  public String[] _truncatable_ids() { return _truncatable_ids; }
}
