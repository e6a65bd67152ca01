/*
 * Opens a DataStore table that holds naming-context rows, using connection settings read from the
 * ORB's property manager. The constructor opens the connection first. It defines two columns only
 * when the named table does not exist yet, then binds the dataset to the store and opens it. Any
 * failure is printed to stderr and raised as CannotProceed. finalize closes the table and the
 * connection, while getTable hands out the open dataset.
 */
package com.mivotro.vbroker.naming;

import com.borland.datastore.DataStoreConnection;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;

public class DxCtxTable
{

    private String login = null;
    private String passwd = null;
    private String dbName = null;
    private DataStoreConnection namingStoreConn = null;
    private TableDataSet ctxTable = null;

    /**
     * The orb must be the package's own ORB subclass, since it is cast to reach the property
     * manager; ctxIndex is used as the store table name.
     */
    DxCtxTable(ORB orb, String ctxIndex) throws CannotProceed
    {

        PropertyManager pm = ((com.mivotro.vbroker.orb.ORB) orb).getPropertyManager();

        login = pm.getString("vbroker.naming.loginName");
        passwd = pm.getString("vbroker.naming.loginPwd");
        dbName = pm.getString("vbroker.naming.url");

        namingStoreConn = new DataStoreConnection();
        ctxTable = new TableDataSet();

        try
        {
            namingStoreConn.setFileName(dbName);
            namingStoreConn.setUserName(login);
            namingStoreConn.setPassword(passwd);
            namingStoreConn.open();
        }
        catch (DataSetException dsE)
        {
            System.err.println("Cannot open connection to datastore "+dbName);
            dsE.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }

        try
        {
            // Columns are defined only for a new table, so an existing table keeps the columns it
            // already has in the store.
            if (!namingStoreConn.tableExists(ctxIndex))
                createColumns(ctxTable);

            // The store and table name must both be set before open, so the dataset knows which
            // table to load.
            ctxTable.setStore(namingStoreConn);
            ctxTable.setStoreName(ctxIndex);
            ctxTable.open();
            namingStoreConn.commit();
        }
        catch (DataSetException dsE)
        {
            System.err.println("Cannot open table "+ctxIndex+" in datastore "+dbName);
            dsE.printStackTrace();
            // The connection is closed before throwing, so a failed table open does not leave it
            // open; a failure while closing is only printed.
            try {
                namingStoreConn.close();
            } catch (DataSetException closeE)
            {
                closeE.printStackTrace();
            }
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /**
     * The table is closed before its connection, and an exception from either is printed rather
     * than rethrown.
     */
    public void finalize()
    {
        try {
            ctxTable.close();
            namingStoreConn.close();
        } catch (DataSetException dsE)
        {
            System.err.println("Cannot close connection to datastore "+dbName);
            dsE.printStackTrace();
        }
    }

    /**
     * Called only before the dataset is bound and opened; a column failure aborts construction
     * with CannotProceed.
     */
    private void createColumns(TableDataSet ctxTable) throws CannotProceed
    {
        try  {
            // 4 is the data type code of both columns
            ctxTable.addColumn("CTX_INDEX", 4);
            ctxTable.addColumn("CTX_TYPE", 4);
        }
        catch (DataSetException dsE)
        {
            System.err.println("Cannot create column in the table");
            dsE.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /**
     * Returns the dataset the constructor opened, so callers share it with this object.
     */
    public TableDataSet getTable()
    {
        return ctxTable;
    }
}
