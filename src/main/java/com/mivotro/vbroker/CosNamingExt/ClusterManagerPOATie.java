package com.mivotro.vbroker.CosNamingExt;

public   
class ClusterManagerPOATie  extends ClusterManagerPOA
{
    private ClusterManagerOperations _delegate;
    private org.omg.PortableServer.POA	  _poa;

    /** Constructs a tie with an operations delegate.
      * @param delegate is an instance of the object which implements
      *   the operations delegate.
      */
    public ClusterManagerPOATie(ClusterManagerOperations delegate)
    {
 	_delegate = delegate;
    }
      
    /** Constructs a tie with an operations delegate and POA.
      */    
    public ClusterManagerPOATie(ClusterManagerOperations delegate, org.omg.PortableServer.POA poa)
    {
 	_delegate = delegate;
 	_poa = poa;
    }
 
    /** Returns the operations delegate object.
      */
    public ClusterManagerOperations _delegate()
    {
        return _delegate;
    }
      
    /** Sets the operations delegate object.
      */
    public void _delegate(ClusterManagerOperations delegate)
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
      * IDL operation definition for clusters() 
      */
    public Cluster[] clusters()
    {
        return _delegate.clusters();
    } // clusters

    /**
      * IDL operation definition for find_cluster_str() 
      */
    public Cluster find_cluster_str(org.omg.CosNaming.NamingContext naming_context, java.lang.String name)
        throws ClusterNotFound,
               org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName
    {
        return _delegate.find_cluster_str(naming_context, name);
    } // find_cluster_str

    /**
      * IDL operation definition for find_cluster() 
      */
    public Cluster find_cluster(org.omg.CosNaming.NamingContext naming_context, org.omg.CosNaming.NameComponent[] name)
        throws ClusterNotFound,
               org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName
    {
        return _delegate.find_cluster(naming_context, name);
    } // find_cluster

    /**
      * IDL operation definition for create_cluster() 
      */
    public Cluster create_cluster(java.lang.String cluster_name)
    {
        return _delegate.create_cluster(cluster_name);
    } // create_cluster

} // class ClusterManagerPOATie
