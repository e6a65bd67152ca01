package com.mivotro.vbroker.gatekeeper.orb;

import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.gatekeeper.support.oad.Manager;
import com.mivotro.vbroker.orb.ConnectionPool;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.UnGuardedHashtable;
import com.mivotro.vbroker.util.UnGuardedHashtable.HashtableEntry;
import com.mivotro.vbroker.util.UnGuardedVector;

import java.util.Enumeration;

public class ConnectionManager extends ConnectionPool
{
    int _size = 37;
    private static final class ConnectionList
    {
	UnGuardedVector _connections;
	Enumeration _ptr;
	// should only be false when 
	// a connection is added by the 
	// server 
	boolean _canOpenConnection = true;

	ConnectionList(int size, boolean canOpenConnection)
	{
	    _connections = new UnGuardedVector(size);
	    _ptr = _connections.elements();
	    _canOpenConnection = canOpenConnection;
	}

	synchronized int count()
	{
	    return _connections.size();
	}

	synchronized void insert(ProtocolConnection conn)
	{
	    _connections.addElement(conn);
	    _ptr = _connections.elements();
	}
	
	synchronized boolean remove(ProtocolConnection conn)
	{
	    boolean found = _connections.removeElement(conn);
	    if(found)
		_ptr = _connections.elements();
	    return found;
	}

	synchronized void removeAll()
	{
	    _connections.removeAllElements();
	    _ptr = _connections.elements();
	}

	synchronized boolean contains(ProtocolConnection conn)
	{
	    return _connections.contains(conn);
	}
	
	synchronized ProtocolConnection next()
	{
	    // we use 2 passes 
	    // to see if we can
	    // find an available
	    // connection
	    boolean moreAttempt = false; 
	    do{
		if(_ptr.hasMoreElements())
		    return (ProtocolConnection)_ptr.nextElement();
		else
		    _ptr = _connections.elements();
		moreAttempt = !moreAttempt;
	    }while(moreAttempt);
	    throw new org.omg.CORBA.INTERNAL("No connections available");
	}

	synchronized Enumeration elements()
	{
	    // a copy: collect removes connections while it walks them
	    return ((java.util.Vector)_connections.clone()).elements();
	}
	
	synchronized boolean canOpenConnection()
	{
	    return _canOpenConnection;
	}
    }
    

    Manager _oad_support_manager;
    
    public ConnectionManager(ORB orb, String connectionType, Manager oad_mgr)
    {
	super(orb, connectionType);
	_oad_support_manager = oad_mgr;
	// watch for size change
	if(_oad_support_manager == null)
	    _orb.getPropertyManager().registerObserver(this, connectionType +"connectionSize");
    }

    public int getConnectionSize()
    {
	return _size;
    }
    

    public void setConnectionSize(int size)
    {
	_size = size;
    }

    
    /**
     * method to find and reuse connections.  If connectingBid has no
     * current connections, this method will get the last cached set of
     * connections that were open to connectingBid.  If there are any
     * cached connections, they will be reused.  If there are none
     * (e.g. this is the first time these ip:port's have been
     * contacted), this method will open a connection.
     */
    protected ProtocolConnection connect(ManagedClientEngineBid connectingBid, ProtocolConnection conn, long connectTimeout)
    {
	ProtocolConnection ret = null;
	ConnectionList connList = null;
	// Check to see if there is a current connections to use
	synchronized(this)
	{
	    /* Looks for a connection in _connections.  This
	     * reuses a current connection.
	     */
	    connList = (ConnectionList) _connections.get(connectingBid); 
	    if(connList == null)
	    {
		/* Look in the cache for connections this client had
		 * used previously.
		 */
		connList = (ConnectionList) _cachedConnections.get(connectingBid);
		if(connList != null)
		{
		    if(_orb.debug) 
			_orb.println("ConnectionManager:Found cached connection list, bid="+connectingBid);	
		    _cachedConnections.remove(connectingBid);
		    _connections.put(connectingBid, connList);
		}
	    }
	    // a connection is taken from an active list (or a cached one just made active) only when
	    // neither a given connection nor another new one is used instead
	    if(connList != null && conn == null && _oad_support_manager == null
	       && !(connList.count() < _size && connList.canOpenConnection()))
	    {
		if(_orb.debug) 
		    _orb.println("ConnectionManager:Found active connection list, bid="+connectingBid);	
		ret =  connList.next();
		ret.setState("SEND", null);
		ret.duplicate();
	    }
	}	
	
	if(connList == null)
	{
	    if((_connectionMax != 0) && (total() >= _connectionMax ))
		closeOldestConnection();
	    // we have no current connections to use
	    ret =  conn == null ? connectingBid.connect("", connectTimeout) : conn;
	    if(_orb.debug)
		_orb.println("ConnectionManager:Adding to active connections: "+ret);
	    connList = new ConnectionList(_size, conn == null);
	    connList.insert(ret);
	    ret.setState("SEND", null);
	    synchronized(this)
	    {
		ConnectionList existing = (ConnectionList) _connections.get(connectingBid);
		if(existing != null)
		    existing.insert(ret);
		else
		    _connections.put(connectingBid, connList);
	    }
	    if(_oad_support_manager != null)
		_oad_support_manager.registerForDisconnection(ret);
	}
	else
	{	
	    if(conn != null)
	    { 
		/* We have been given a specific connection to use.
		 * It is added to the list if not already present.
		 */
		if(_orb.debug)
		    _orb.println("ConnectionManager:Looking for specified connection: "+conn);
		if(!connList.contains(conn))
		{
		    connList.insert(conn);
		    if(_oad_support_manager != null)
			_oad_support_manager.registerForDisconnection(conn);
		    if(_orb.debug)
			_orb.println("ConnectionManager:Added specified connection: "+conn);
		}
		ret =  conn;
	    }
	    else
	    {	
		// open another connection if the list allows it
		if(ret == null)
		{
		    ret = connectingBid.connect("", connectTimeout);
		    connList.insert(ret);
		    if(_oad_support_manager != null)
			_oad_support_manager.registerForDisconnection(ret);
		}
	    }
	}
	return ret;
    }
    
    
    public synchronized void collect(long now)
    {
	// if the idle period has been set to zero
	// then don't check for connections
	// too idle.
	if(_connectionMaxIdle == 0)
	    return;
	ConnectionList connList;	
	HashtableEntry entry;	
	Enumeration e1;
	ProtocolConnection nextConnection;
	// check the active connection list first
	for(Enumeration e = _connections.entries(); e.hasMoreElements();)
	{
	    entry = (HashtableEntry)e.nextElement();
	    connList = (ConnectionList)entry.value();
	    for(e1 = connList.elements(); e1.hasMoreElements();)
	    {
		nextConnection = (ProtocolConnection)e1.nextElement();
		if((now - nextConnection.lastUsed() > _connectionMaxIdle) && !nextConnection.inUse())
		{
		    connList.remove(nextConnection);
		    if(_orb.debug)
			_orb.println("ConnectionManager: Closing idle connection = " + nextConnection.toString());
		    nextConnection.close();
		}
	    }
	    if(connList.count() == 0)
		_connections.remove(entry.key());
	}
	
	// Now check the cached idle connections
	for(Enumeration e = _cachedConnections.entries(); e.hasMoreElements();)
	{
	    entry = (HashtableEntry)e.nextElement();
	    connList = (ConnectionList)entry.value();
	    for(e1 = connList.elements(); e1.hasMoreElements();)
	    {
		nextConnection = (ProtocolConnection)e1.nextElement();
		if((now - nextConnection.lastUsed() > _connectionMaxIdle))
		{
		    connList.remove(nextConnection);
		    nextConnection.close();
		}
	    }
	    if(connList.count() == 0)
		_cachedConnections.remove(entry.key());
	}
    }
    
    
    private void closeOldestConnection()
    {
	// pick the 'oldest averaged'
	// ConnectionList 
	// first check to see if we have any idle connections.
	UnGuardedHashtable connections = _cachedConnections.size() > 0 ?  _cachedConnections :  _connections; 
	long now = System.currentTimeMillis();
	UnGuardedVector removeList = new UnGuardedVector();
	Enumeration el = connections.entries();
	long total_last_used;
	scan:
	while(el.hasMoreElements())
	{
	    total_last_used = 0;
	    HashtableEntry nextEntry = (HashtableEntry)el.nextElement();
	    ConnectionList connList = (ConnectionList)nextEntry.value();
	    Enumeration e = connList.elements();
	    while(e.hasMoreElements())
	    {
		ProtocolConnection nextConnection = (ProtocolConnection)e.nextElement();
		if(nextConnection.inUse())
		    // don't close any list with a connection in use 
		    continue scan;
		total_last_used += nextConnection.lastUsed();
	    }
		// is this the oldest average?
		// or is it just old?
		total_last_used = total_last_used / connList.count();
		if(total_last_used <= now)
		{
		    if(total_last_used < now)
		    {
			now = total_last_used;
			removeList.removeAllElements();
		    }
		    removeList.addElement(nextEntry.key());
		}
	}
	
	if(removeList.size() == 0)
	{
	    throw new org.omg.CORBA.NO_RESOURCES("Too many connections in use");
	}
	int count = removeList.size();
	for(int i = 0; i < count; i++)
	{
	    ConnectionList nextList = (ConnectionList)connections.remove(removeList.elementAt(i));
	    Enumeration en = nextList.elements();
	    while(en.hasMoreElements())
	    {
		ProtocolConnection pconn = ((ProtocolConnection)en.nextElement());
		pconn.close();
	    }
	}
    }

    public void deactivate(ProtocolConnection conn)
    {
	/**
	 * We do nothing here because we already 
	 * know when the connection went from 
	 * active to idle.  We call the 
	 * connection list's next() method
	 * and then set the state to SEND.
	 */
	return;
    }
    
    /*
     * Moves connection lists that contain conn and have
     * no connection in use after it into the cache.
     */

    public void release(ProtocolConnection conn)
    {
	synchronized(this)
	{
	    UnGuardedHashtable hidleconn = new UnGuardedHashtable();
	    // lists containing conn with no in-use connection
	    // after it are moved into the idle list
	    for(Enumeration enm = _connections.entries(); enm.hasMoreElements();)
	    {

		HashtableEntry hEntry = (HashtableEntry)enm.nextElement();
		ConnectionList list = (ConnectionList)hEntry.value();
		boolean moveToIdle = false;
		for(Enumeration ecl = list.elements();ecl.hasMoreElements();)
		{
		    ProtocolConnection tmpconn = (ProtocolConnection)ecl.nextElement(); 
		    if(tmpconn == conn)
		    {
			moveToIdle = true;
			continue;
		    }
		    if(moveToIdle && tmpconn.inUse())
			/* More connections follow after 'conn'. This means
			 * that we shouldn't "idle" the connections since those
			 * are still in use. We do this, because we know that the
			 * order in the vector reflects the insertion order.
			 */
			moveToIdle = false;
		}
		if(moveToIdle)
		{
		    hidleconn.put(hEntry.key(), list);
		    _connections.remove(hEntry.key());
		}
	    }

	    try
	    {
		if((_connectionMax != 0) && (total() >= _connectionMax ))
		    closeOldestConnection();
	    }
	    finally
	    {
		if(_orb.debug)
		    _orb.println("Caching connection: "+conn);	
		for (Enumeration e = hidleconn.entries(); e.hasMoreElements(); )
		{
		    HashtableEntry entry = (HashtableEntry) e.nextElement();
		    _cachedConnections.put(entry.key(), entry.value());
		}
	    }
	}
    }
    
    /**
     * removes a connection from the active and cached lists
     */
    public synchronized void destroy(ProtocolConnection conn)
    {
	HashtableEntry entry;
	ConnectionList connList;
	// check to see if it's in the current set
	for(Enumeration e = _connections.entries(); e.hasMoreElements();)
	{
	    entry = (HashtableEntry)e.nextElement();
	    connList = (ConnectionList)entry.value();
	    if(connList.remove(conn) && connList.count() == 0)
		    _connections.remove(entry.key());
	}
	for(Enumeration e = _cachedConnections.entries(); e.hasMoreElements();)
	{
	    entry = (HashtableEntry)e.nextElement();
	    connList = (ConnectionList)entry.value();
	    if(connList.remove(conn) && connList.count() == 0)
		_cachedConnections.remove(entry.key());
	}
    }

    /*
     * Nothing to do on shutdown.
     */
    public void shutdown()
    {}

    private int total()
    {
	return _connections.size() + _cachedConnections.size();
    }

}/* connection manager */
