/*
 * Options for ORB.bind.
 */
package com.mivotro.vbroker.CORBA;

public class BindOptions {

    public BindOptions() {
    }
}
