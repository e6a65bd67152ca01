/*
 * Stand-in for com.borland.dx.dataset.TableDataSet, a table of the vendor's embedded store.
 * addColumn names a column and its java.sql.Types code; open creates the table (with the quoted
 * store name) in the store's JDBC database when it is not there yet.
 */
package com.borland.dx.dataset;

import com.borland.datastore.DataStoreConnection;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class TableDataSet {
    private Vector _columns = new Vector();
    private DataStoreConnection _store;
    private String _storeName;

    public void addColumn(String name, int sqlType) throws DataSetException {
        _columns.addElement(name + " " + JDBCType.valueOf(sqlType).getName());
    }

    public void setStore(DataStoreConnection store) {
        _store = store;
    }

    public void setStoreName(String storeName) {
        _storeName = storeName;
    }

    public void open() throws DataSetException {
        if (_store.tableExists(_storeName))
            return;
        try {
            Connection c = _store.getConnection();
            String quote = c.getMetaData().getIdentifierQuoteString();
            StringBuffer sql = new StringBuffer("create table " + quote + _storeName + quote + " (");
            for (int i = 0; i < _columns.size(); i++)
                sql.append(i > 0 ? ", " : "").append(_columns.elementAt(i));
            Statement st = c.createStatement();
            st.executeUpdate(sql.append(")").toString());
            st.close();
        } catch (SQLException e) {
            throw new DataSetException(e);
        }
    }

    public void close() throws DataSetException {
    }
}
