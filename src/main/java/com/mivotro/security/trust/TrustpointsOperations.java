/*
 * Operations to reload trustpoints, list root or all certificates, and add encoded certificates or
 * CRLs.
 */
package com.mivotro.security.trust;

import com.mivotro.security.CORBAsec.X509Cert;

public interface TrustpointsOperations
{

    public abstract void refresh();

    public abstract X509Cert[] listRoots();

    public abstract X509Cert[] list();

    public abstract void addLocalCRL(byte crls[][]);

    public abstract void addLocalTrustpoints(byte trustpoints[][]);
}
