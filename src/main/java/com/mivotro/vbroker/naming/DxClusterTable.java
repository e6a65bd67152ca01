/*
 * Opens a JDataStore connection with the naming-service login, password and store file read from
 * the ORB's property manager, then opens the named table in that store. If the table does not
 * exist yet, two integer columns are added before it is opened. Any setup failure is printed to
 * stderr and rethrown as CannotProceed. The open table is handed out by getTable, and finalize
 * closes the table and then the connection.
 */
package com.mivotro.vbroker.naming;

import com.borland.datastore.DataStoreConnection;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;

public class DxClusterTable {

  private String login = null;
  private String  passwd = null;
  private String  dbName = null;

  private DataStoreConnection namingStoreConn = null;
  private TableDataSet clusterTable = null;

  DxClusterTable(ORB orb, String tname) throws CannotProceed 
  {
    // The ORB passed in must be the vendor ORB subclass, or this cast throws ClassCastException.
    PropertyManager pm = ((com.mivotro.vbroker.orb.ORB) orb).getPropertyManager();

    login = pm.getString("vbroker.naming.loginName");
    passwd = pm.getString("vbroker.naming.loginPwd");
    dbName = pm.getString("vbroker.naming.url");
    namingStoreConn = new DataStoreConnection();
    clusterTable = new TableDataSet();

    try {
      namingStoreConn.setFileName(dbName);
      namingStoreConn.setUserName(login);
      namingStoreConn.setPassword(passwd);
      namingStoreConn.open();
     }
    catch (DataSetException e)
      {
        System.err.println("Cannot open connection to datastore " + dbName);
        e.printStackTrace();
        throw new CannotProceed( null, new NameComponent[0] );
      }
    try {
        // Columns are defined before the store and name are attached and the table is opened, so a
        // new table opens with them.
        if (!namingStoreConn.tableExists(tname)) {
          createColumns(clusterTable);
        } 
        clusterTable.setStore(namingStoreConn);
        clusterTable.setStoreName(tname);
        clusterTable.open();
        namingStoreConn.commit();
     }
    catch (DataSetException e)
      {
        System.err.println("Cannot open table " + tname + "in datastore " + dbName);
        e.printStackTrace();
        try {
            // Closes the connection already opened above, so a failed table open does not leave it
            // open.
            namingStoreConn.close();
        }
        catch (DataSetException ce) {
            ce.printStackTrace();
        }
        throw new CannotProceed( null, new NameComponent[0] );
      }
  }

  public void finalize() 
  {
    try
      {
        clusterTable.close();
        namingStoreConn.close();
      }
    catch (DataSetException e)
      {
        System.err.println("Cannot close connection to datastore " + dbName);
        e.printStackTrace();
      }
  }

  private void createColumns(TableDataSet tds) throws CannotProceed
  {
    try {
        // column data type 4 (integer)
        tds.addColumn("CLUSTER_INDEX",4);
        tds.addColumn("CRITERION_TYPE",4);
    }
    catch (DataSetException e)
      {
        System.err.println("Cannot create column in the cluster table");
        e.printStackTrace();
        throw new CannotProceed( null, new NameComponent[0] );
      }
  }

  /**
   * Callers share this one open table, which finalize later closes.
   */
  public TableDataSet getTable() {
    return clusterTable;
  }

}
