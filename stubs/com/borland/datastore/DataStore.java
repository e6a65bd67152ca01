/*
 * Stand-in for com.borland.datastore.DataStore, the vendor's embedded file database (no registry
 * serves it). Only what MigrateFiledbRDB calls for a dslocal URL: create() makes the store file,
 * addUser() enters a user (with the SHA-1 of the password and the rights), close() writes the file.
 * The store is a properties file; nothing here opens it through JDBC.
 */
package com.borland.datastore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.Properties;

public class DataStore {
    private String _fileName;
    private String _userName;
    private String _password;
    private TxManager _txManager;
    private Properties _users;

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public String getFileName() {
        return _fileName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public void setTxManager(TxManager txManager) {
        _txManager = txManager;
    }

    public void create() throws IOException {
        if (!new File(_fileName).createNewFile())
            throw new IOException("Store " + _fileName + " already exists");
        _users = new Properties();
    }

    /** con may be null: the user goes into the store this object has open */
    public void addUser(Connection con, String user, String password, int rights) throws Exception {
        if (_users == null)
            throw new IOException("Store " + _fileName + " is not open");
        byte[] sha = MessageDigest.getInstance("SHA").digest(password.getBytes("UTF-8"));
        _users.setProperty(user, new BigInteger(1, sha).toString(16) + " " + rights);
    }

    public void close() throws IOException {
        if (_users == null)
            return;
        FileOutputStream out = new FileOutputStream(_fileName);
        try {
            _users.store(out, "users of " + _fileName);
        } finally {
            out.close();
        }
        _users = null;
    }
}
