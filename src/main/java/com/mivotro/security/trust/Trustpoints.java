/*
 * Local CORBA object type combining the trustpoints operations below.
 */
package com.mivotro.security.trust;

import org.omg.CORBA.LocalInterface;
import org.omg.CORBA.portable.IDLEntity;

public interface Trustpoints
    extends LocalInterface, TrustpointsOperations, IDLEntity
{
}
