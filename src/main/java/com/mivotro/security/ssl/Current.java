/*
 * Local CORBA current object exposing the SSL operations below.
 */
package com.mivotro.security.ssl;

import org.omg.CORBA.LocalInterface;
import org.omg.CORBA.portable.IDLEntity;

public interface Current
    extends LocalInterface, CurrentOperations, org.omg.CORBA.Current, IDLEntity
{
}
