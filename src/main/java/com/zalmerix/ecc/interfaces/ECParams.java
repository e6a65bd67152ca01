package com.zalmerix.ecc.interfaces;

/**
 * Domain parameters of an elliptic curve.
 */
public interface ECParams {

    /**
     * @return the size of the underlying field in bits
     */
    public int getSize();
}
