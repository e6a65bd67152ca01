package com.mivotro.vbroker.firewall;

/**
 * This is an interface that ProxyBid implements.
 * This is a marker interface which declares no methods
 */
    
public interface ProxyBidMarker { }
