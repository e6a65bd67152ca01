package com.borland.security.csiv2;

import com.mivotro.vbroker.GIOP.ProtocolConnectionCookie;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.auth.Subject;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CSI.MessageInContext;

 /** 
  *  Connection cookie that stores the Subject authenticated at the transport
  *  level and the Subjects asserted through EstablishContext messages on the
  *  same connection, keyed by client context id.
  *  <p>
  *  When a TTL is given, a timer periodically clears the connection principal
  *  (and with it the asserted principals). When a sweep period is given, a
  *  timer periodically marks the asserted principals; an entry that is not
  *  looked up for more than the threshold number of sweeps is removed.
  */
public class ServerConnectionContext implements ProtocolConnectionCookie {
        
    
    private Subject _connectionPrincipal = null;
    
    /* Map of client context ids to asserted Subjects. */
    private HashMap _assertedPrincipals = null;
    private static Timer timer = null;
    private int _current = 0;
    private long _sweepPeriod, _TTL;
    private final int _threshold;
    private TimerTask _assertionsCleanerTask, _connectionCleanerTask;
    
    private class Value {
        private Subject _princ;
        private byte[] _digest;
        public Value(Subject principal, byte[] digest) {
            _princ = principal;
            _digest = digest;
        }
        public byte[] digest() {return _digest;}
        public Subject principal() { return _princ;}
    }
    
    private static class Key {
        private Long _id;
        private int _sweepCount;
        public Key(long id) {_id = new Long(id); }
        public int hashCode() { return _id.hashCode(); }
        public boolean equals(Object k) {
            boolean retval;
            if( k == this) retval = true;
            else if ( k == null) retval = false;
            else if(!(k instanceof Key)) retval = false;
            else {
                retval =  ((Key)k)._id.equals(_id);
            }
            if( retval) { 
                /* if the contents are equal then reset the iteration count */
                    
                _sweepCount = 0;
                ((Key)k)._sweepCount = 0; 
            }
            return retval;
        }
        public boolean mark(int threshold) { 
            if(_sweepCount++ == threshold) return true;
            return false;
        }
    }
    
    public ServerConnectionContext(long ttl, int threshold, long sweepPeriod) {
        this._TTL = ttl;
        this._threshold = threshold;
        this._sweepPeriod = sweepPeriod;
        
        if(_TTL < 1000 && _sweepPeriod < 1000) return;
        
        if(timer == null)
            timer = new Timer(true);
        resetCache();
    }
    
    private void initTimerTasks() {
        _connectionCleanerTask =  new TimerTask() {
                public void run() {
                    setConnectionPrincipal(null);
                }
            };
        _assertionsCleanerTask = new TimerTask() {
                public void run() {
                    mark();
                }
            };
    }
    
    public void dismiss() {
        if(_connectionCleanerTask != null) {
            _connectionCleanerTask.cancel();
            _connectionCleanerTask = null;
        }
        
        if(_assertionsCleanerTask != null) {
            _assertionsCleanerTask.cancel();
            _assertionsCleanerTask = null;
        }
    }

    final synchronized void mark() {
        if(_assertedPrincipals == null || _assertedPrincipals.size() == 0) return;
            
        /* Remove the entries that reached the sweep threshold. */
        Iterator _keyIter = _assertedPrincipals.keySet().iterator();
        for(; _keyIter.hasNext();) {
            if(((Key)_keyIter.next()).mark(_threshold)) _keyIter.remove();
        }
    }
    
    private synchronized void resetCache() {
        /* cancel any outstanding pending tasks */
        dismiss();
        initTimerTasks();
        if(_TTL >= 1000)
            timer.scheduleAtFixedRate(_connectionCleanerTask, _TTL, _TTL);
        
        if(_sweepPeriod >= 1000)
            timer.scheduleAtFixedRate(_assertionsCleanerTask, _sweepPeriod, _sweepPeriod);
    }
        
    public void addAssertedPrincipal(long cid, Subject principal, byte[] digest) {
        Key key = new Key(cid);
            
        synchronized (this) {
            if(cid != 0) {
                if(_assertedPrincipals.containsKey(key)) {
                    throw new org.omg.CORBA.NO_PERMISSION("Conflicting evidence cid = " +
                        cid, 1447174916, 
                        CompletionStatus.COMPLETED_NO);
                }
            } else
                _assertedPrincipals = new HashMap();
            
            _assertedPrincipals.put(key, new Value(principal, digest));
        }
    }
    
    /** 
     * Store the subject (principal) in the connection cookie. 
     * This method can also be used to clear the connection Subject. Whenever
     * the subject changes, all asserted Principals(subjects) are also
     * flushed and the cleanup timers are restarted.
     */
    public void setConnectionPrincipal(Subject subject) {
        synchronized (this) {
            if( _connectionPrincipal != null && _connectionPrincipal.equals(subject))
                return;

            _connectionPrincipal = subject;
            _assertedPrincipals = new HashMap();
        }
        
        resetCache();
    }

    /** 
     * Accept the given client context id (cid and its associated digest). If the cid
     * is already established, then the digest is tested. If it does not match,
     * then an exception is raised otherwise, the Subject stored for the context
     * is returned.
     */
    public synchronized Subject acceptEstablishContextId(long cid, byte[] digest) {
        Key key = new Key(cid);
        if( _assertedPrincipals != null && _assertedPrincipals.containsKey(key)) {
            Value val = (Value)_assertedPrincipals.get(key);
            if(java.util.Arrays.equals(val.digest(), digest))
                return val.principal();
            else {
                throw new org.omg.CORBA.NO_PERMISSION(
                "Conflicting evidence cid = " + cid, 
                1447174916, CompletionStatus.COMPLETED_NO);
            }
        } else {
            throw new org.omg.CORBA.NO_PERMISSION("No Context", 1447174915,
                    CompletionStatus.COMPLETED_NO);
        }
    }
      
    /**
     * Return Subject (Principal) for connectionCookie. An exception is raised
     * if there is none for the connection when this method is called.
     */
    public Subject getConnectionPrincipal() {
        if( _connectionPrincipal == null)
        throw new org.omg.CORBA.NO_PERMISSION("No Context", 1447174915,
            CompletionStatus.COMPLETED_NO);
        return _connectionPrincipal;
    }

    /** 
     * Accept the given MessageInContext.
     * A Subject is returned only if there is an associated principal to a prior cid. 
     * If there is no association between the mic and the previous cid, an exception 
     * is thrown. The entry is dropped when the message asks to discard the context.
     */
    public synchronized Subject acceptMessageInContext(MessageInContext mic) {
        Key key = new Key(mic.client_context_id);
        if(_assertedPrincipals == null || !_assertedPrincipals.containsKey(key))
            throw new org.omg.CORBA.NO_PERMISSION("No Context", 
            1447174915, CompletionStatus.COMPLETED_NO);
        Value val = (Value)_assertedPrincipals.get(key);
        if( mic.discard_context)
            _assertedPrincipals.remove(key);
        return val.principal();
    }
}
