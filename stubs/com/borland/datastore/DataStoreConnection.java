/*
 * Stand-in for com.borland.datastore.DataStoreConnection, a connection to the vendor's embedded
 * database (no registry serves it). The "file name" is handed on as a JDBC URL of a served
 * database (PostgreSQL, MariaDB), opened with the user name and password; tables are tables there.
 */
package com.borland.datastore;

import com.borland.dx.dataset.DataSetException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DataStoreConnection {
    private String _fileName;
    private String _userName;
    private String _password;
    private Connection _connection;

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public void open() throws DataSetException {
        try {
            _connection = DriverManager.getConnection(_fileName, _userName, _password);
        } catch (SQLException e) {
            throw new DataSetException(e);
        }
    }

    public boolean tableExists(String name) throws DataSetException {
        try {
            ResultSet rs = getConnection().getMetaData().getTables(_connection.getCatalog(), null, name, null);
            boolean found = rs.next();
            rs.close();
            return found;
        } catch (SQLException e) {
            throw new DataSetException(e);
        }
    }

    public void commit() throws DataSetException {
        try {
            if (!getConnection().getAutoCommit())
                _connection.commit();
        } catch (SQLException e) {
            throw new DataSetException(e);
        }
    }

    public void close() throws DataSetException {
        try {
            if (_connection != null)
                _connection.close();
        } catch (SQLException e) {
            throw new DataSetException(e);
        }
    }

    /** The JDBC connection of the open store, for TableDataSet. */
    public Connection getConnection() throws DataSetException {
        if (_connection == null)
            throw new DataSetException(new SQLException("The store " + _fileName + " is not open"));
        return _connection;
    }
}
