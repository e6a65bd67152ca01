/*
 * The ORB's extension of IORInfo: the full name of the POA whose references are being built, and
 * server request interceptors that run on that POA's requests alone.
 */
package com.mivotro.vbroker.PortableInterceptor;

import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public interface IORInfoExt extends IORInfo
{
	public String full_poa_name();

	public void add_server_request_interceptor(ServerRequestInterceptor interceptor);
}
