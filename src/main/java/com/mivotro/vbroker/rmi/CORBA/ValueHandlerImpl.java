/*
 * The ORB's RMI value handler type, which CDRInputStream asks to read values for this ORB and to
 * skip a value it cannot read.
 */
package com.mivotro.vbroker.rmi.CORBA;

import javax.rmi.CORBA.ValueHandler;

import org.omg.SendingContext.RunTime;

public abstract class ValueHandlerImpl implements ValueHandler {

    public abstract void visiORB(boolean value);

    public abstract void skipValueUseFVD(org.omg.CORBA.portable.InputStream in, int offset, Class valueClass,
                                         String repId, RunTime codeBase);
}
