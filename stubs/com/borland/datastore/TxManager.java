/*
 * Stand-in for com.borland.datastore.TxManager, the transaction manager of the vendor's embedded
 * database (no registry serves it). The stand-in store keeps no transaction log, so it holds nothing.
 */
package com.borland.datastore;

public class TxManager {
}
