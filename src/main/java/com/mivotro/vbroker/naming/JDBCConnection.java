/*
 * The naming service's JDBC connections: a small pool opened from vbroker.naming.url,
 * .jdbcDriver, .loginName and .loginPwd. initDB converts tables of the old layout (SchemaUtil),
 * creates the four tables when they are absent, enters the counter and schema-version rows and
 * prepares the statements of each connection.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.properties.PropertyManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;

class JDBCConnection {
  private static final int POOL_SIZE = 4;
  private static String _url;
  private Connection[] _pool;
  private int _next;

  JDBCConnection(ORB orb, JDBCFactory factory) throws CannotProceed {
    PropertyManager pm = ((com.mivotro.vbroker.orb.ORB) orb).getPropertyManager();
    _url = pm.getString("vbroker.naming.url");
    String user = pm.getString("vbroker.naming.loginName");
    String pwd = pm.getString("vbroker.naming.loginPwd");
    _pool = new Connection[POOL_SIZE];
    try {
      for (int i = 0; i < _pool.length; i++)
        _pool[i] = DriverManager.getConnection(_url, user, pwd);
    } catch (SQLException e) {
      if (LOG._logLevel >= 3)
        LOG.err("JDBCConnection: cannot connect to " + _url + ": " + e.getMessage());
      throw new CannotProceed(null, new NameComponent[0]);
    }
  }

  static String getUrl() {
    return _url;
  }

  // The index of the pooled connection to use next.
  synchronized int getIdx() throws CannotProceed {
    if (_pool == null)
      throw new CannotProceed(null, new NameComponent[0]);
    _next = (_next + 1) % _pool.length;
    return _next;
  }

  Connection[] getConnectionPool() {
    return _pool;
  }

  Connection getConn() throws CannotProceed {
    return _pool[getIdx()];
  }

  boolean isBroken(int idx, SQLException e) {
    return isBroken(_pool[idx], e);
  }

  // Whether the connection is gone (rather than the statement failing).
  boolean isBroken(Connection conn, SQLException e) {
    try {
      return !conn.isValid(5);
    } catch (SQLException e2) {
      return true;
    }
  }

  // The table-name modifier of a factory: none for the default factory, else "_" and its id.
  String getModifier(String fac) {
    return fac == null || fac.length() == 0 ? "" : "_" + fac;
  }

  int getMaxTableNameLen() {
    try {
      return _pool[0].getMetaData().getMaxTableNameLength();
    } catch (SQLException e) {
      return 0;
    }
  }

  void initDB(ORB orb) throws CannotProceed {
    Connection conn = _pool[0];
    try {
      if (tableExists(conn, "vbins_index_tbl")) {
        // the old layout: convert it, then give two columns the names the statements use
        SchemaUtil.convertSchema((com.mivotro.vbroker.orb.ORB) orb, conn);
        execute(conn, "alter table vbins_graph_tbl rename column TYPE to C_TYPE");
        execute(conn, "alter table vbins_meta_tbl rename column TYPE to C_TYPE");
      }
      if (!tableExists(conn, Schema.TABLE_CTX_NAME))
        execute(conn, "create table " + Schema.TABLE_CTX_NAME + " (CTX_INDEX INTEGER, CTX_TYPE INTEGER)");
      if (!tableExists(conn, Schema.TABLE_GRAPH_NAME))
        execute(conn, "create table " + Schema.TABLE_GRAPH_NAME + " (PARENT_CTX_INDEX INTEGER, NAME_ID VARCHAR(255),"
                + " NAME_KIND VARCHAR(255), C_TYPE INTEGER, REFERENCE TEXT)");
      if (!tableExists(conn, Schema.TABLE_CLUSTER_NAME))
        execute(conn, "create table " + Schema.TABLE_CLUSTER_NAME + " (CLUSTER_INDEX INTEGER, CRITERION_TYPE INTEGER)");
      if (!tableExists(conn, Schema.TABLE_META_NAME))
        execute(conn, "create table " + Schema.TABLE_META_NAME + " (C_TYPE VARCHAR(255), INDEX_VALUE INTEGER)");
      insertMeta(conn, "CTX_INDEX", 0);
      insertMeta(conn, "SCHEMA_VERSION", 2);
      PreparedStatements.prepare(_pool);
    } catch (SQLException e) {
      JDBCContext.printSQLException(e);
      throw new CannotProceed(null, new NameComponent[0]);
    }
  }

  private static boolean tableExists(Connection conn, String table) throws SQLException {
    String[] names = { table, table.toLowerCase(), table.toUpperCase() };
    for (int i = 0; i < names.length; i++) {
      ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, names[i], null);
      boolean found = rs.next();
      rs.close();
      if (found)
        return true;
    }
    return false;
  }

  private static void execute(Connection conn, String sql) throws SQLException {
    Statement st = conn.createStatement();
    st.executeUpdate(sql);
    st.close();
  }

  private static void insertMeta(Connection conn, String type, int value) throws SQLException {
    PreparedStatement ps = conn.prepareStatement("select INDEX_VALUE from " + Schema.TABLE_META_NAME + " where C_TYPE = ?");
    ps.setString(1, type);
    ResultSet rs = ps.executeQuery();
    boolean found = rs.next();
    rs.close();
    ps.close();
    if (found)
      return;
    ps = conn.prepareStatement("insert into " + Schema.TABLE_META_NAME + " (C_TYPE, INDEX_VALUE) values (?, ?)");
    ps.setString(1, type);
    ps.setInt(2, value);
    ps.executeUpdate();
    ps.close();
  }

  public void finalize() {
    if (_pool == null)
      return;
    PreparedStatements.closePreparedStatements(_pool);
    for (int i = 0; i < _pool.length; i++) {
      try {
        _pool[i].close();
      } catch (SQLException e) {
      }
    }
    _pool = null;
  }
}
