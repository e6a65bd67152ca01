package com.mivotro.vbroker.CosNamingExt;

public   
class ExtendedNamingContextFactoryPOATie  extends ExtendedNamingContextFactoryPOA
{
    private ExtendedNamingContextFactoryOperations _delegate;
    private org.omg.PortableServer.POA	  _poa;

    /** Constructs a tie with an operations delegate.
      * @param delegate is an instance of the object which implements
      *   the operations delegate.
      */
    public ExtendedNamingContextFactoryPOATie(ExtendedNamingContextFactoryOperations delegate)
    {
 	_delegate = delegate;
    }
      
    /** Constructs a tie with an operations delegate and POA.
      */    
    public ExtendedNamingContextFactoryPOATie(ExtendedNamingContextFactoryOperations delegate, org.omg.PortableServer.POA poa)
    {
 	_delegate = delegate;
 	_poa = poa;
    }
 
    /** Returns the operations delegate object.
      */
    public ExtendedNamingContextFactoryOperations _delegate()
    {
        return _delegate;
    }
      
    /** Sets the operations delegate object.
      */
    public void _delegate(ExtendedNamingContextFactoryOperations delegate)
    {
        _delegate = delegate;
    }

    /** Returns the POA.
      */
    public org.omg.PortableServer.POA _default_POA()
    {
        if(_poa != null)
            return _poa;
        else
        return super._default_POA();
    }

    /**
      * IDL operation definition for root_context() 
      */
    public org.omg.CosNaming.NamingContextExt root_context()
    {
        return _delegate.root_context();
    } // root_context

    /**
      * IDL operation definition for list_all_roots() 
      */
    public org.omg.CosNaming.NamingContext[] list_all_roots(java.lang.String root_context_name)
    {
        return _delegate.list_all_roots(root_context_name);
    } // list_all_roots

    /**
      * IDL operation definition for remove_stale_contexts() 
      */
    public void remove_stale_contexts(java.lang.String uri)
    {
        _delegate.remove_stale_contexts(uri);
    } // remove_stale_contexts

    /**
      * IDL operation definition for get_cluster_manager() 
      */
    public ClusterManager get_cluster_manager()
    {
        return _delegate.get_cluster_manager();
    } // get_cluster_manager


    /**
     * IDL operation definition for shutdown()
     */
    public void shutdown()
    { 
       _delegate.shutdown();
    }

 /**
  * IDL operation definition for create_context() 
  */
    public org.omg.CosNaming.NamingContextExt create_context()
    {
        return _delegate.create_context();
    } // create_context

} // class ExtendedNamingContextFactoryPOATie
