package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.IOP.IORValue;

import org.omg.CORBA.portable.IDLEntity;

public interface URLInterceptor extends IDLEntity
{
    /**
     * @return String[] each element of array should be the supported protocol.
     * Example. If the URLInterceptor supports "foo://" and "coo://" resolution,
     * it should return {"foo", "coo"}.
     */
    String[] supportedProtocols();
    
    IORValue resolve(String name);
}
