package com.mivotro.security.passwordbe;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Local Java mapping of the PasswordBackEnd interface defined
 * in the IDL file.
 * <p> This interface does not introduce members in addition to the 
 * PasswordBackEndOperations.
 *
 * @see com.mivotro.security.passwordbe.PasswordBackEndOperations
 * @see com.mivotro.security.passwordbe.PasswordBackEndHelper
 */

public interface PasswordBackEnd extends com.mivotro.vbroker.CORBA.Object, PasswordBackEndOperations, IDLEntity {
}
