package com.mivotro.vbroker.Activation;

import com.mivotro.vbroker.extension.CreationImplDef;

public interface OADOperations
{
    /**
      * Reports the environment variables of an implementation.
      * @param impl is an implementation definition for which one wishes to know the associated environment.
      * @returns the environment variables of the implementation in the form:
      *   "name1=value1, name2=value2, ...".
      */
    String generated_environment(CreationImplDef impl);

    /**
      * Reports the command used to start an implementation.
      * @param impl is the implementation definition for which one wishes
      *   to know the associated command.
      * @returns the command line definition of the implementation's execution
      *   command that will be used when activating it.
      */
    String generated_command(CreationImplDef impl);

    /**
      * Deactivates a per-method implementation object that was previously
      * activated.
      * @param  obj   the object to be deactivated.
      * @param interface_name to which the object is associated.
      */
    void boa_deactivate_obj(org.omg.CORBA.Object obj,
                            String interface_name,
                            int flags)
      throws NotRegistered;
    
    /**
      * Invokes the per-method object activation operation on an implementation.
      * @returns the <CODE>ImplementationDef</CODE> which contains the object reference.
      */
    CreationImplDef boa_activate_obj(org.omg.CORBA.Object obj, 
				     String interface_name, 
				     int flags)  
      throws NotRegistered;
      
    /**
      * Returns an activated object, given the interface name of the object and the implementation name that activates it.
      *   If the implementation is not currently active, one of the following scenarios occurs:
      *   1. If there is not an implementation registered that supports the interface repository id and implementation name
      *     <CODE>NotRegistered</CODE> is thrown.
      *   2. If there is an implementation registered but the implementation could not be successfully activated,
      *     <CODE>FailedToExecute</CODE> is thrown.
      *   3. If there is an implementation registered and is successfully activated, the
      *     <CODE>impl_is_ready</CODE> method has been called, but it was never followed by an invocation of
      *     <CODE>impl_is_shutdown</CODE>, <CODE>NotResponding</CODE> is thrown.
      *   4. If there is an implementation registered, is successfully activated and makes calls to
      *     <CODE>impl_is_ready</CODE> and <CODE>impl_is_shutdown</CODE> but the <CODE>boolean</CODE> flag isShutdown_param
      *    == false, then <CODE>Busy</CODE> is thrown.
      *  @param interface_name is the repository id of the interface that the implementation supports.
      *  @param impl_name supplied when the implementation was registered and identifies a unique implementation
      *    that supports the given interface repository id.
      *  @param repeat_status  If false,  activation will be attempted only if the implementation is not currently active.
      *   If you do not wish to have a new process invoked for the activation of your implementation,
      *   <CODE>repeat_status</CODE> must be set to false.
      */
    org.omg.CORBA.Object lookup_implementation(String interface_name,
				 String impl_name,
				 int repeat_status)
      throws NotRegistered,
	     FailedToExecute,
	     NotResponding,
	     com.mivotro.vbroker.Activation.Busy;


    /**
      * Provides actual activated objects, identified by their interface repository id.
      *   There are four possibilities for the returned <CODE>Object</CODE>:
      *   1. If there is an implementation registered and the implementation is currently
      *     active, its object value is returned.
      *   2. If there is an implementation registered but it is currently not active and was not
      *     successfully activated, then the system-exception <CODE>FailedToExecute</CODE> is thrown.
      *   3. If there is an implementation registered and was successfully activated, the implementation
      *     becomes active. However, when it has executed beyond the <CODE>impl_is_ready</CODE> call without having
      *     called <CODE>impl_is_shutdown</CODE>, the system-exception <CODE>NotResponding</CODE> is thrown.
      *   4. If there is an implementation registered but the <CODE>boolean</CODE> flag, <CODE>isShutdown_param</CODE> == false,
      *     then <CODE>Busy</CODE> is thrown.
      * If the implementation is multi-server, it resolves to the first implementation started.
      * @param interface_name is the repository id of the interface for which you want the
      *   Object reference of implementation that supports it.
      * @param repeat_status If false,  activation will be attempted only if the implementation is not currently active.
      * @throws com.mivotro.vbroker.Activation.NotRegistered when
      * the implementation for its repository id cannot be found in the OAD.
      * @throws com.mivotro.vbroker.Activation.FailedToExecute when
      * the implementation does not have access to the necessary environment by which to persistently run the implementation.
      * @throws com.mivotro.vbroker.Activation.NotResponding when
      * the implementation has been invoked but is unresponsive and cannot be called.
      */
    org.omg.CORBA.Object lookup_interface(String interface_name, 
			    int repeat_status) 
      throws NotRegistered, 
	     FailedToExecute,
	     NotResponding,
	     com.mivotro.vbroker.Activation.Busy;

    /**
      * This method is used by an implementation repository client or
      * administration GUI to receive status information on the
      * implementations registered in a repository.
      * <p>
      * Server status is recorded internally for all the servers registered
      * in the repository.  The servers status is:
      * <p>
      * <UL>
      * <LI>Active: The server started and is responding to client
      *		requests.</LI>
      * <LI>Inactive: The server is not running.</LI>
      * <LI>Failed to Execute: The server failed to activate.</LI>
      * <LI>Unresponsive: The server is running, but not
      *		responding to client requests.</LI>
      * <LI>Busy: The server is active and has not indicated that
      *		it is unable to satisfy additional service requests
      *		in multiple call threads.</LI>
      * <LI>Waiting: The server has been activated but has not indicated
      *		that it is ready to process requests.  Any
      *		client request will be halted until the server indicates that
      *		it is ready.</LI>
      * </UL>
      * <p>
      * Server status of Active,  Failed to Execute and Waiting is indicated 
      * for a server other than multicall server.
      * <p>
      * Server status of Active,  Busy and Failed to Execute is indicated for
      * a multicall server.
      *
      * @return you get a list of ImplementationStatus objects. Each
      * ImplementationStatus object includes the interface name, the implementation
      * name, and the status of the implementation.
      */
    ImplementationStatus[] get_status_all();
    
    /**
      * This method is used by an implementation repository client or 
      * administration GUI to receive status information on the
      * implementation supporting one particular interface.
      * <p>
      * Repository status is recorded internally for all the servers supporting
      * an interface.  The servers status is:
      * <p>
      * <UL>
      * <LI>Active: The server started and is responding to client
      *		requests.</LI>
      * <LI>Inactive: The server is not running.</LI>
      * <LI>Failed to Execute: The server failed to activate.</LI>
      * <LI>Unresponsive: The server is running, but not
      *		responding to client requests.</LI>
      * <LI>Multi-year: The server can service multiple concurrent client
      *		requests.</LI>
      * <LI>Waiting: The server has been activated but has not indicated
      *		that it is ready to process requests.  Any
      *		client request will be halted until the server indicates that
      *		it is ready.</LI>
      * </UL>
      * <p>
      * Server status of Active,  Failed to Execute and Waiting is indicated 
      * for a server other than multicall server.
      * <p>
      * Server status of Active,  Busy and Failed to Execute is indicated for
      * a multicall server.
      
      * @exception Throws NotRegistered when the requested interface cannot
      * 	be found.
      */
    ImplementationStatus[] get_status_interface(String interface_name)
      throws NotRegistered;
    
    
    /**
      * This method is used by an implementation repository client or
      * administration GUI to receive status information on a specific
      * implementation.
      * <p>
      * Repository status is recorded internally for all the servers in
      * the repository.  The servers status is:
      * <p>
      * <UL>
      * <LI>Active: The server started and is responding to client
      *		requests.</LI>
      * <LI>Inactive: The server is not running.</LI>
      * <LI>Failed to Execute: The server failed to activate.</LI>
      * <LI>Unresponsive: The server was running, but timed out
      *		waiting for the server to respond to a request.</LI>
      * <LI>Multi-year: The server can service multiple concurrent client
      *		requests.</LI>
      * <LI>Waiting: The server has been activated but has not indicated
      *		that it is ready to process requests.  Any
      *		client request will be halted until the server indicates that
      *		it is ready.</LI>
      * </UL>
      * <p>
      * Server status of Active,  Failed to Execute and Waiting is indicated 
      * for a server other than multicall server.
      * <p>
      * Server status of Active,  Busy and Failed to Execute is indicated for
      * a multicall server.
      
      * @exception Throws NotRegistered when the requested implementation cannot
      * be found.
      */
    ImplementationStatus get_status(String interface_name,
                                    String impl_name)
      throws NotRegistered;
    
    
    /**
      * Destroys all of the implementations registered in this OAD.
      * After this method is called the OAD object is invalid.
      */
    void unregister_all();

    /**
      * Destroys all of the implementations registered in this OAD that
      * are associated with the specified interface.
      * The state of the OAD is not defined once this method is called.
      * 
      * @param interface_name is the interface for which the implementations are to be unregistered.
      * @exception NotRegistered is thrown when the requested interface cannot
      * be found.
      */
    void unreg_interface(String interface_name)
      throws NotRegistered;
      
    /**
      * Destroys an implementation that has been registered in this OAD.
      * The state of the OAD is not defined once this method is called.
      * @param interface_name is the interface in the implementation to be unregistered.
      * @param impl_name is the implementation to be unregistered.
      * @exception NotRegistered is thrown when the requested interface cannot
      * be found.
      */
    void unreg_implementation(String interface_name, 
			      String impl_name)
      throws NotRegistered;
      
    /**
      * Can be used to control detailed destruction behavior of the unregister_* methods.
      * When this attribute is true, the implementation is unregistered both within the OAD 
      * and within the CORBA organization. When set to false, the implementation is unregistered 
      * within the OAD, but it is not removed from the CORBA organization. 
      * This results in a remnant name which can be resolved only for implementations that are not assigned with an impl_name. 
      * The default value for this attribute is true.
      */
    boolean destroy_on_unregister();
      
    /**
      * The destory_on_unregister attribute can be used to control 
      * detailed destruction behavior of the unregister_* methods. 
      * When this attribute is true, the implementation is unregistered both 
      * within the OAD and within the CORBA organization. 
      * When set to false, the implementation is unregistered within the OAD,
      * but it is not removed from the CORBA organization. This results in a 
      * remnant name which can be resolved only for implementations that are not 
      * assigned with an impl_name. The default value for this attribute is true.
      * @param destroy_on_unregister is true to irrevocably unregister the name
      * false to just unregister within the OAD
      */
    void destroy_on_unregister(boolean destroy_on_unregister);
      
    /**
      * Reassign an Implementation in the OAD to look like a new Implementation
      * @param old_impl The old implementation to look up
      * @param new_impl The new implementation to overwrite the old implementation
      * @exception NotRegistered The old implementation is not registered
      * @exception InvalidPath The new implementation does not have a valid path
      * @exception IsActive The old implementation was active and could not be changed
      */
    void change_implementation(CreationImplDef old_impl, CreationImplDef new_impl)
      throws NotRegistered, InvalidPath, IsActive;
         
    /**
      * Returns the implementation registered in the OAD for an interface and implementation name.
      * @param interface_name The interface of the implementation to look up.
      * @param impl_name The name of the implementation to look up.
      * @exception NotRegistered The implementation is not registered.
      */
    CreationImplDef get_implementation(String interface_name, String impl_name)
      throws NotRegistered;
    
    /**
      * Registers an implementation in the OAD
      * @param impl is the implementation definition to register.
      */
    org.omg.CORBA.Object reg_implementation(CreationImplDef impl) 
      throws DuplicateEntry, com.mivotro.vbroker.Activation.InvalidPath;
    
    /**
      * Create a <CODE>CreationImplDef</CODE> object initialized with default values.
      * @return <CODE>CreationImplDef</CODE>
      */
    CreationImplDef create_CreationImplDef();
}
