/*
 * Retries a failed bind against another member of a server cluster. bind_failed looks in the first
 * IIOP profile of the failed IOR for a cluster component. It marks that member suspect in its
 * cluster and returns the IOR of a member chosen by the cluster, and that IOR is used for the
 * retry. When the clusterRetry property is set, bind stores a retry counter in the Closure and
 * bind_failed reads and raises it, so bind must run first for the same closure. bind_succeeded and
 * exception_occurred only log.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.interceptor.BindInterceptor;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Environment;
import org.omg.IOP.TAG_INTERNET_IOP;

/**
 * This is a BindInterceptor class to handle cluster failover.
 * While binding is in progress, if an exception is encountered, by this interceptor
 * then this interceptor will replace the ior with one obtained by marking the
 * previous ior suspect (this triggers cluster failover)
 */
public class NamingBindInterceptor implements BindInterceptor {

    // tag of the IOR component that carries the cluster reference and object name
    private static final int TAG_CLUSTER = 1447645953;

    /**
     * Supplies the debug flag, the logger, the property manager and the conversions between
     * strings, objects and IORs.
     */
    ORB _orb;

    /**
     * A value of -1 means failover is never limited; any other value caps the counter kept in the
     * closure.
     */
    private int clusterRetryVal;

  /**
     * Constructor for NamingBindInterceptor
     */
    public NamingBindInterceptor(ORB orb){

        if (orb.debug)
            System.out.println("NamingBindInterceptor.NamingBindInterceptor: Entering ");

        _orb = orb;

        if (_orb.debug)
            System.out.println("NamingBindInterceptor.NamingBindInterceptor: Leaving");

        // Read once at construction and defaults to -1 when the property is absent, so later
        // changes to the property are not seen.
        clusterRetryVal = _orb.getPropertyManager().getInt("vbroker.naming.clusterRetry", -1);
    }


    /**
     * Called right before each bind invocation to the server.
     * @param valueTypeIOR the ior of the target object to that this invocation is being invoked on.
     * @param closure a temp storage shared between the various callbacks of this interceptor;
     * holds the retry count when cluster retries are limited.
     * @return a possibly modified ior.
     */
    public IORValue bind(IORValue valueTypeIOR, org.omg.CORBA.Object ref, boolean can_retry, Closure closure) {

        if (_orb.debug)
            _orb.logger().debug("NamingBindInterceptor.bind: Entering and Leaving w/ ior = " + valueTypeIOR.toString());

        // The counter is kept only when retries are limited; otherwise closure.object is neither
        // written nor read.
        if (clusterRetryVal != -1) {
            // Reset on every bind, so the count covers the failovers of one bind, not the life of
            // the interceptor.
            closure.object = new Integer(0);
        }
        return valueTypeIOR;
    }

    /**
     * Called if the current bind invocation to the server fails.
     * If this interceptor returns a non-null IOR, then the current bind will be retried with the returned IOR.
     * @param ior the ior of the target interface that the invocation failed on.
     * @param closure a temp storage shared between the various callbacks of this interceptor;
     * holds the retry count when cluster retries are limited.
     * @return a IOR for the retry operation.
     */
    public IORValue bind_failed(IORValue ior, org.omg.CORBA.Object ref, Closure closure) {
        if (_orb.debug)
            _orb.logger().debug("NamingBindInterceptor.bind_failed: Entering w/ ior = " + ior.toString());

        // Stays null, meaning no retry, when there is no IIOP profile, no cluster component, the
        // cap is reached, the cluster offers no spare or anything throws.
        IORValue retry_ior = null;

        boolean clusterProfileFound = false;
        // Declared outside the loop so that after the break it still indexes the IIOP profile that
        // was found.
        int i = 0;

        // find the first IIOP profile
        for (; i < ior.profiles.length; i++) {
            if (ior.profiles[i].tag() == TAG_INTERNET_IOP.value) {
                clusterProfileFound = true;
                break;
            } // if
        } // for i

        if (_orb.debug)
            System.out.println("NamingBindInterceptor.bind_failed: ior.profiles.length = " + ior.profiles.length);

        if ( clusterProfileFound ) {
            try {
                // A cast failure here is caught below and ends in a null return.
                ProfileBodyValue pfbv = (ProfileBodyValue) ior.profiles[i];
                ComponentValue cv = null;

                boolean clusterFound = false;
                // The first component with the cluster tag wins, and cv holds it after the loop
                // only when clusterFound is set.
                for (int j = 0; j < pfbv.components.length; j++) {
                    cv = pfbv.components[j];
                    if (cv.tag() == TAG_CLUSTER) {
                        clusterFound = true;
                        break;
                    }
                }

                if (clusterFound) {

                    int retryCount = 0;

                    if (clusterRetryVal != -1) {
                        // Relies on bind having stored an Integer in this closure; if it has not,
                        // the exception is caught below and no retry happens.
                        retryCount = ((Integer)closure.object).intValue();
                    }


                    // The test uses >, so a cap of N allows N failovers. For example, with a
                    // cap of 1, count 0 passes and becomes 1, then the next failure sees 1 > 1
                    // fail and stops.
                    if (clusterRetryVal == -1 || clusterRetryVal > retryCount) {
                            
                        if (_orb.debug)
                            System.out.println("bind_failed: profile contains cluster");
                        
                        // The component text is expected as a cluster reference string, a slash,
                        // then the object name.
                        String ukey = ((ComponentImpl)cv).ior();
                        
                        // Split at the first slash. Without a slash, indexOf gives -1 and
                        // substring throws, which the catch turns into no retry.
                        String clusterStr = ukey.substring(0, ukey.indexOf("/"));
                        String objNameStr = ukey.substring(ukey.indexOf("/") + 1);
                        
                        Cluster cg = ClusterHelper.narrow(_orb.string_to_object(clusterStr));
                        
                        if (_orb.debug)
                            System.out.println("bind_failed: Got Cluster " + cg);
                        if (_orb.debug)
                            System.out.println("bind_failed for objName = " + objNameStr);
                        // Only the first component of the parsed name is marked suspect.
                        cg.markSuspect(NamingUtil.to_name(objNameStr)[0]);
                        
                        if (_orb.debug)
                            System.out.println("bind_failed: marked suspect for " + objNameStr);
                        
                        // Use this opportunity to get a new unsuspect object reference if one is available
                        // so that we can extract the ior and return it.
                        org.omg.CORBA.Object spareObj = cg.select();
                        
                        // A null from select leaves retry_ior null, so the bind is not retried.
                        if (spareObj != null) {
                            retry_ior = _orb.objectToIor(spareObj);
                        }
                        
                        // Counted once per mark-and-select pass, even when no spare was returned.
                        if (clusterRetryVal != -1) {
                            closure.object = new Integer(++retryCount);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are swallowed and reported only in debug mode, so the caller sees
                // just the null return.
                if (_orb.debug) {
                    e.printStackTrace();
                    System.out.println("NamingBindInterceptor.bind_failed: Exception occurred!");
                }
            }
        }

        if (_orb.debug)
            System.out.println("NamingBindInterceptor.bind_failed: Leaving with " + _orb.ior_to_string(retry_ior));

        // Returning null tells the bind machinery not to retry, and a non-null IOR replaces the
        // one that failed.
        return retry_ior;
    }


    /**
     * Called when the current bind invocation to the server is successful.
     * @param valueTypeIOR the ior of the target interface that the invocation succeeded on.
     * @param type ignore - used by other interceptors.
     * @param imc ignore - used by other interceptors.
     * @param closure a temp storage shared between the various callbacks of this interceptor
     * - not used here.
     */
    public void bind_succeeded(IORValue valueTypeIOR, org.omg.CORBA.Object ref, int type, InterceptorManagerControl imc, Closure closure) {

        // nothing to do here.
        if (_orb.debug)
            System.out.println("NamingBindInterceptor.bind_succeeded: Entering and Leaving");
    }


    /**
     * Called when the current bind invocation fails with an exception.
     * @param valueTypeIOR the ior of the target interface that the invocation failed on.
     * @param env ignore - used by other interceptors.
     * @param closure a temp storage shared between the various callbacks of this interceptor
     * - not used here.
     */
    public void exception_occurred(IORValue valueTypeIOR, org.omg.CORBA.Object ref, Environment env, Closure closure) {

        // nothing to do
        if (_orb.debug)
            System.out.println("NamingBindInterceptor.exception_occurred: Entering and Leaving");
    }

}
