package com.mivotro.vbroker.CosNamingExt;

public   
class ClusterPOATie  extends ClusterPOA
{
    private ClusterOperations _delegate;
    private org.omg.PortableServer.POA	  _poa;

    /** Constructs a tie with an operations delegate.
      * @param delegate is an instance of the object which implements
      *   the operations delegate.
      */
    public ClusterPOATie(ClusterOperations delegate)
    {
 	_delegate = delegate;
    }
      
    /** Constructs a tie with an operations delegate and POA.
      */    
    public ClusterPOATie(ClusterOperations delegate, org.omg.PortableServer.POA poa)
    {
 	_delegate = delegate;
 	_poa = poa;
    }
 
    /** Returns the operations delegate object.
      */
    public ClusterOperations _delegate()
    {
        return _delegate;
    }
      
    /** Sets the operations delegate object.
      */
    public void _delegate(ClusterOperations delegate)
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
      * IDL operation definition for markSuspect() 
      */
    public void markSuspect(org.omg.CosNaming.NameComponent objcomponent)
    {
        _delegate.markSuspect(objcomponent);
    } // markSuspect

    /**
      * IDL operation definition for list() 
      */
    public void list(int limit, org.omg.CosNaming.BindingListHolder bl, org.omg.CosNaming.BindingIteratorHolder bi)
    {
        _delegate.list(limit, bl, bi);
    } // list

    /**
      * IDL operation definition for destroy() 
      */
    public void destroy()
        throws org.omg.CosNaming.NamingContextPackage.NotEmpty
    {
        _delegate.destroy();
    } // destroy

    /**
      * IDL operation definition for unbind() 
      */
    public void unbind(org.omg.CosNaming.NameComponent n)
        throws org.omg.CosNaming.NamingContextPackage.NotFound,
               org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName
    {
        _delegate.unbind(n);
    } // unbind

    /**
      * IDL operation definition for resolve() 
      */
    public org.omg.CORBA.Object resolve(org.omg.CosNaming.NameComponent objcomponent)
        throws org.omg.CosNaming.NamingContextPackage.NotFound,
               org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName
    {
        return _delegate.resolve(objcomponent);
    } // resolve

    /**
      * IDL operation definition for rebind() 
      */
    public void rebind(org.omg.CosNaming.NameComponent n, org.omg.CORBA.Object obj)
        throws org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName
    {
        _delegate.rebind(n, obj);
    } // rebind

    /**
      * IDL operation definition for bind() 
      */
    public void bind(org.omg.CosNaming.NameComponent n, org.omg.CORBA.Object obj)
        throws org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName,
               org.omg.CosNaming.NamingContextPackage.AlreadyBound
    {
        _delegate.bind(n, obj);
    } // bind

    /**
      * IDL operation definition for select() 
      */
    public org.omg.CORBA.Object select()
        throws Empty
    {
        return _delegate.select();
    } // select

} // class ClusterPOATie
