package com.zalmerix.ecc.interfaces;

/**
 * Domain parameters of an elliptic curve over a prime field.
 */
public interface FpParams extends ECParams {
}
