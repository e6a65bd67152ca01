package com.mivotro.security.passwordbe;

import java.util.Properties;

import org.omg.CORBA.ORB;

public interface IPasswordBackEnd
{
	/**
	* Perform any initialization needed by the plugin
	*/
	void init(ORB orb, Properties properties) throws InitializationException;
	
	/**
	* Perform any cleanup needed
 	*/
	void destroy();
}
