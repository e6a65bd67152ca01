package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.ServantActivatorHelper;

class JDBCFactory implements NamingContextFactoryDelegate, UDFFactory {
  private String _name;
  private BaseFactory _baseFactory = null;
  ORB _orb;
  JDBCConnection _conn = null;
  private int retry = 0;
  private boolean _resolveAutoCommit = true;
  public static String fac = null;

  // Constructor called if class is instantiated
  JDBCFactory(String name, ORB orb) throws CannotProceed {
    // Name service is JDBC
    _name = name;
    com.mivotro.vbroker.naming.Accelerator.init(((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager().getString("vbroker.naming.jdbcDriver"));
    // Read some JDBC related properties
    try {
    boolean resolveAutoCommit =
      ((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager().getBoolean("vbroker.naming.resolveAutoCommit");
	if(!resolveAutoCommit)
		setResolveAutoCommit(false);
    }
    catch(Exception e) {
    }
    // Get a valid connection
    // -- a failure here is passed on to the caller
    try {
      _conn = new JDBCConnection(orb, this);
      fac = ExtFactoryWrapper.getFactOID(name, ((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager());
      Schema.setTableNames(_conn.getModifier(fac), _conn.getMaxTableNameLen());
      _conn.initDB(orb);
    }
    catch (CannotProceed e) {
      if (LOG._logLevel >= 3) {
        LOG.err("JDBCFactory.JDBCFactory: FATAL Error - Failed to setup connection");
        LOG.err("JDBCFactory.JDBCFactory: Shutting down Naming Service");
      }
      throw e; // pass the exception on
    }
    _orb = orb;
  }

  //method to return a boolean indicating if resolve operations run with auto-commit
  public boolean getResolveAutoCommit() {
    return _resolveAutoCommit;
  }

  public void setResolveAutoCommit(boolean set) {
    _resolveAutoCommit = set;
  }

  public void shutdown() {
    // Need to free resources acquired by constructor
    _conn.finalize();
  }

  public void finalize() {
    // Need to free resources acquired by constructor
    _conn.finalize();
  }

  // Method: getIndex
  // Purpose: reads the context counter for a new value to use for a new Context
  //          updates the counter after getting this new value
  // Params:  int idx : The connection pool index whose prepared statements are used
  // Return:  Integer String : The new context value to use
  private String getIndex(int idx) throws SQLException {
    int idx_num = 0;
    try {
      ResultSet rs = PreparedStatements.psArray[idx][PreparedStatements.SEL_META_TBL].executeQuery();
      rs.next();
      // save the next available idx for new contexts
      idx_num = rs.getInt(1)+1;
      rs.close();
      // if the counter was just created, return 3 so as to reserve 2 for the root context
      if (idx_num == 1) {
        idx_num = 3;
      }
      // update the Counter with our new upper limit
      PreparedStatements.psArray[idx][PreparedStatements.UPD_META_TBL].setInt(1, idx_num);
      PreparedStatements.psArray[idx][PreparedStatements.UPD_META_TBL].executeUpdate();
    }
    catch (SQLException e) {
      // Failed to update the value in the counter table
      if (LOG._logLevel >= 3) {
        LOG.err("JDBCFactory.getIndex: Error - Failed to get new ctx index");
      }
      throw e;
    } // catch (SQLException e)
    return Integer.toString(idx_num);
  } // getIndex

  public String getIndexForType(int ctx_type) throws CannotProceed {
    int idx=0;
    int index = 0;
    idx=_conn.getIdx();
    Connection[] conn_pool = _conn.getConnectionPool();
    synchronized (conn_pool[idx]) {
      // synchronize with any other threads doing getIndex
      // also if there is a transaction going on, it can deadlock
      // if we don't synchronize
      try {
        conn_pool[idx].setAutoCommit (false);
        conn_pool[idx].setTransactionIsolation
          (Schema.ISOLATIONLEVEL);
        index = Integer.parseInt(getIndex(idx));
        storeContext(idx, index, ctx_type);
        conn_pool[idx].commit();
        conn_pool[idx].setAutoCommit (true);
      } catch (SQLException e) {
        // Roll back only if the connection is not broken.
        if(!_conn.isBroken(conn_pool[idx], e)) {
          try {
            JDBCContext.printSQLException(e);
            conn_pool[idx].rollback();
            conn_pool[idx].setAutoCommit (true);
          }
          catch (SQLException ex) {
            ex.printStackTrace();
          }
        }
        throw new CannotProceed(null,new NameComponent[0]);
      } // catch (SQLException e)
    }
    return new String(String.valueOf(index));
  } // getIndexForType

  public String getIndexForCluster() throws CannotProceed {
    return getIndexForType(3);
  } // getIndexForCluster

  public String getIndexForContext() throws CannotProceed {
    return getIndexForType(1);
  } // getIndexForContext

  /**
   * Called by the application to create the root context.
   */
  public NamingContextDelegate createNSRootContext() {
    NamingContextDelegate ctx = null;
    int index = 0;
    int idx = 0;
    Connection[] conn_pool = _conn.getConnectionPool();
    try{
      idx=_conn.getIdx();
      conn_pool = _conn.getConnectionPool();
    }
    catch(CannotProceed e) {
      return ctx;
    }
    synchronized (conn_pool[idx]) {
      try{
        conn_pool[idx].setAutoCommit (false);
        conn_pool[idx].setTransactionIsolation
          (Schema.ISOLATIONLEVEL);
        // because we know only one RootName Context ever exists, we automatically
        // use the value of '2' for the CTX_INDEX
        index = 2;
        storeContext(idx, index, 2);
        conn_pool[idx].commit();
        conn_pool[idx].setAutoCommit (true);
        ctx = new JDBCContext(index, this);

      } catch (SQLException e) {
        // Roll back only if the connection is not broken.
        if(!_conn.isBroken(idx, e)) {
          try{
            conn_pool[idx].rollback();
            conn_pool[idx].setAutoCommit (true);
          }
          catch (SQLException ex) {
            ex.printStackTrace();
          }
        }
        ctx = null;
      } catch (CannotProceed e) {
        ctx = null;
      } // catch (SQLException)
    }
    return ctx;
  } // createNSRootContext

  public NamingContextDelegate getNSRootContext() {
    return new JDBCContext(2, this);
  }


  // Method: getEntry
  // Purpose: gets the delegate of a Naming Context (JDBC Delegate) that we
  //          have previously stored
  // Params: ref_array : The context index to look for, as bytes
  // Return: NamingContextDelegate; NotFound is thrown if the Context could not be
  //         found
  public NamingContextDelegate getEntry(byte[] ref_array) throws
    NotFound,
    CannotProceed {
    NamingContextDelegate ctx;
    int index;
    // turn the reference find out the index
    String s = new String(ref_array);
    index = Integer.parseInt(s);
    int idx = 0;
    idx=_conn.getIdx();
    // synchronize with any other threads
    Connection[] conn_pool = _conn.getConnectionPool();
    synchronized (conn_pool[idx]) {
      try {
        conn_pool[idx].setAutoCommit (false);
        // Trying to set the system dependent isolation level
        if (JDBCConnection.getUrl().startsWith("jdbc:interbase")
          && index == 2) {
          // the root context on InterBase keeps the default isolation level
        }
        else {
          conn_pool[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);
        }
        // Try to find the entry with the given index
        PreparedStatements.psArray[idx][PreparedStatements.SEL_FOR_NOTHING].setInt(1, index);
        ResultSet rs = PreparedStatements.psArray[idx][PreparedStatements.SEL_FOR_NOTHING].executeQuery();
        // If we got no result the Context could not be found
        if(!rs.next()) {
          rs.close();
          conn_pool[idx].commit();
          conn_pool[idx].setAutoCommit (true);
          throw new NotFound(NotFoundReason.missing_node,new NameComponent[0]);
        }
        rs.close();
        conn_pool[idx].commit();
        conn_pool[idx].setAutoCommit (true);
        // Must be an ordinary context;
        ctx = new JDBCContext(index, this);
      } catch (SQLException e) {
        // Roll back only if the connection is not broken.
        if(!_conn.isBroken(idx, e)) {
          try{
            conn_pool[idx].rollback();
            conn_pool[idx].setAutoCommit (true);
          }
          catch (SQLException ex) {
            ex.printStackTrace();
          }
          throw new NotFound(NotFoundReason.missing_node,new NameComponent[0]);
        }
        throw new CannotProceed(null,new NameComponent[0]);
      } // catch (SQLException e)
    } // synchronized
    return ctx;
  } // getEntry

  // Method: remove_stale_contexts
  // Purpose: removes cluster edges from the graph table whose referenced
  //          context no longer exists in the context table
  // Params:  none
  // Return:  Vector : Vector of the parent context indexes of the cluster edges examined
  public synchronized Vector remove_stale_contexts() {
    PreparedStatement stmt3 = null;
    PreparedStatement stmt4 = null;
    PreparedStatement refStmt = null;
    Vector vector = new Vector();
    Connection conn;
    try {
      conn = _conn.getConn();
    }
    catch (CannotProceed e) {
      return vector;
    }
    ResultSet rs, rs2;
    PreparedStatement stmt1, stmt2;
    stmt1 = stmt2 = stmt3 = stmt4 = null;
    synchronized (conn) {
      try {
        conn.setAutoCommit (false);
        // Trying to set the system dependent isolation level
        if (JDBCConnection.getUrl().startsWith("jdbc:interbase")) {
          conn.setTransactionIsolation(conn.getTransactionIsolation());
        }
        else {
          conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        }
        // Lock the contexts with CTX_TYPE = 1
        stmt1 = conn.prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+" where CTX_TYPE="+1+" for update");
        String[] tmp1 = {"CTX_INDEX"};
        Accelerator.preDefineColType(stmt1, Schema.TABLE_CTX_NAME, tmp1);
        rs = stmt1.executeQuery();

        // grab all the cluster references in the Graph Table along with their parent context indexes
        stmt2 = conn.prepareStatement("select REFERENCE, PARENT_CTX_INDEX from "+Schema.TABLE_GRAPH_NAME+" "+
                                      "where C_TYPE = "+3);

        String[] tmp2 = {"REFERENCE", "PARENT_CTX_INDEX"};
        Accelerator.preDefineColType(stmt2, Schema.TABLE_GRAPH_NAME, tmp2);
        rs2 = stmt2.executeQuery();

        String rf0;
        int p_ctx_idx;
        String[] tmp3 = {"CTX_INDEX"};
        String[] tmp5 = {"REFERENCE", "PARENT_CTX_INDEX", "NAME_ID", "NAME_KIND"};
        // go through all cluster rows in the Graph Table
        while (rs2.next()) {
          rf0 = rs2.getString(1); // nodes reference
          p_ctx_idx = rs2.getInt(2); // parent edge ctx index
          // look up the referenced context in the context table
          refStmt = conn.prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+" "+" where CTX_INDEX = "+java.lang.Integer.parseInt(rf0));
                                 Accelerator.preDefineColType(refStmt, Schema.TABLE_CTX_NAME, tmp3);
          ResultSet refRs = refStmt.executeQuery();
          // referenced context missing: delete the edges pointing to it
          if (!refRs.next()) {
            // get the reference, name id and name kind
            String rf;
            int par_idx;
            String nid, nk;
            stmt3 = conn.prepareStatement("select REFERENCE, PARENT_CTX_INDEX, NAME_ID, NAME_KIND from "+Schema.TABLE_GRAPH_NAME+" "+
                                          "where C_TYPE = "+3);
            Accelerator.preDefineColType(stmt3, Schema.TABLE_GRAPH_NAME, tmp5);
            ResultSet rs3 = stmt3.executeQuery();

            while (rs3.next()) {
              rf = rs3.getString(1);
              par_idx = rs3.getInt(2);
              nid = rs3.getString(3);
              nk = rs3.getString(4);
              // if this edge references the stale context then delete it
              if(rf.equals(rf0)) {
                // delete the entry
                stmt4 = conn.prepareStatement("delete from "+Schema.TABLE_GRAPH_NAME+
                                              " where PARENT_CTX_INDEX = "+par_idx+
                                              " and NAME_ID = ?"+
                                              " and NAME_KIND = ?"+
                                              " and C_TYPE = "+3);
                stmt4.setString(1, nid);
                stmt4.setString(2, nk);
                stmt4.executeUpdate();
                stmt4.close();
              }
            } //end of! while rs3
            rs3.close();
            stmt3.close();
          }
          // record the parent context index
            vector.addElement(new Integer(p_ctx_idx));
          refRs.close();
          refStmt.close();
        }
        if (stmt3 != null) stmt3.close();
        if (stmt4 != null) stmt4.close();

        rs2.close();
        stmt2.close();

        if (refStmt != null) refStmt.close();

        rs.close();
        stmt1.close();

        conn.commit();
        conn.setAutoCommit (true);
      } catch (SQLException e) {
        // Roll back only if the connection is not broken.
        if(!_conn.isBroken(conn, e)) {
          try{
            conn.rollback();
            conn.setAutoCommit (true);
          }
          catch (SQLException ex) {
            ex.printStackTrace();
          }
        }
      } catch (Exception ee) {
        ee.printStackTrace();
      }
    }
    return vector;
  }

  public void _mark(int idx, Connection conn) throws SQLException{
    PreparedStatement stmt2, stmt3, stmt4;
    stmt2 = stmt3 = stmt4 = null;
    Vector vector = new Vector();
    ResultSet rs;

      // Get all the entries which have this as the parent index
      // and the c_type set to cluster
      stmt4 = conn.prepareStatement("select REFERENCE from "+Schema.TABLE_GRAPH_NAME+" "+
                                     "where PARENT_CTX_INDEX = "+idx+" "+
                                     "and C_TYPE =  "+3);
      String[] tmp6 = {"REFERENCE"};
      Accelerator.preDefineColType(stmt4, Schema.TABLE_GRAPH_NAME, tmp6);
      rs = stmt4.executeQuery();

      // each referenced context that still has CTX_TYPE 1 in the CTX_TABLE
      // gets its CTX_TYPE changed to 0
      String[] tmp7 = {"CTX_INDEX"};
      while (rs.next()) {
        int tmp = rs.getInt(1);
        stmt3 = conn.prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+""+
                                           " where CTX_INDEX = "+tmp+
                                           " and CTX_TYPE = "+1);
        Accelerator.preDefineColType(stmt3, Schema.TABLE_CTX_NAME, tmp7);
        ResultSet rs3 = stmt3.executeQuery();
        while (rs3.next()) {
          // type is still context here
          stmt2 = conn.prepareStatement("update "+Schema.TABLE_CTX_NAME+""+
                                        " set CTX_TYPE = "+0+
                                        " where CTX_INDEX = "+rs3.getInt(1));
          stmt2.executeUpdate();
          stmt2.close();
          vector.addElement(new Integer(rs3.getInt(1)));
        }
        rs3.close();
        stmt3.close();
      }
      rs.close();

      if (stmt3 != null) stmt3.close();
      if (stmt2 != null) stmt2.close();
      if (stmt4 != null) stmt4.close();
      // take all contexts changed above and mark their children
      // recursively
      Enumeration elements = vector.elements();
      while (elements.hasMoreElements())
        _mark(((Integer)elements.nextElement()).intValue(), conn);
  } // _mark


  public String[] list_all_roots () {
    String[] roots = null;
    Vector vector = new Vector();
    ResultSet rs, rs2;
    Connection conn;
    try {
      conn = _conn.getConn();
    }
    catch (CannotProceed e) {
      return roots;
    }
    PreparedStatement stmt1, stmt2, stmt3;
    stmt1 = stmt2 = stmt3 = null;
    synchronized (conn) {
      try {
        conn.setAutoCommit (false);
        // Trying to set the system dependent isolation level
        if (JDBCConnection.getUrl().startsWith("jdbc:interbase")) {
          conn.setTransactionIsolation(conn.getTransactionIsolation());
        }
        else {
          conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        }
        //
        // mark everything reachable from the root context (index 2)
        //
        // NOTE we need to somehow set an exclusive lock
        // serializable should do it!
        //
        _mark(2,conn);
        int index = 2;
        vector.addElement(Integer.toString(index));
        stmt2 = conn.prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+" "+
                                      "where CTX_TYPE = "+1);
        String[] tmp2 = {"CTX_INDEX"};
        Accelerator.preDefineColType(stmt2, Schema.TABLE_CTX_NAME, tmp2);
        rs = stmt2.executeQuery();
        int ok = 0;
        String key;
        String[] tmp3 = {"REFERENCE"};
        while (rs.next()) {
          ok = 0;
          index = rs.getInt(1);
          if(index==2) {
            key = "2";
          }
          else {
            key = Integer.toString(index);
          }
          stmt3 = conn.prepareStatement("select REFERENCE from "+Schema.TABLE_GRAPH_NAME+""+
                                        " where C_TYPE = "+3);
          Accelerator.preDefineColType(stmt3, Schema.TABLE_GRAPH_NAME, tmp3);
          rs2 = stmt3.executeQuery();
          while (rs2.next()) {
            if(rs2.getString(1).equals(key)) {
              ok++;
              break;
            }
          }
          rs2.close();
          stmt3.close();
          if(ok==0) {
            // no cluster edge references this context, so it is a root
            _mark(index, conn);
            vector.addElement(Integer.toString(index));

            stmt1 = conn.prepareStatement("update "+Schema.TABLE_CTX_NAME+""+
                                          " set CTX_TYPE = "+0+
                                          " where CTX_INDEX = "+index);
            stmt1.executeUpdate();
            stmt1.close();
          }
        }
        rs.close();
        stmt2.close();

        stmt2 = conn.prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+" "+
                                      "where CTX_TYPE = "+1);
        Accelerator.preDefineColType(stmt2, Schema.TABLE_CTX_NAME, tmp2);
        rs = stmt2.executeQuery();
        while (rs.next()) {
          index = rs.getInt(1);
	  stmt3 = conn.prepareStatement("select CTX_TYPE from "+Schema.TABLE_CTX_NAME+" "+
                                         "where CTX_INDEX = "+index);
	  Accelerator.preDefineColType(stmt3, Schema.TABLE_CTX_NAME, tmp2);
          rs2 = stmt3.executeQuery();
         if (rs2.next()) {
            if (rs2.getInt(1) == 1) {
              _mark(index, conn);
              vector.addElement(Integer.toString(index));
            }
          }
          rs2.close();
          stmt3.close();
        }
      rs.close();
      stmt2.close();
      conn.rollback();
      conn.setAutoCommit (true);
      Enumeration elements = vector.elements();
      int sz = vector.size();
      roots = new String[sz];
      for (int i = 0 ; i < sz ; i++) {
        roots[i] = (String)elements.nextElement();
      }
      } catch (SQLException e) {
        // Roll back only if the connection is not broken.
        if(!_conn.isBroken(conn, e)) {
          try{
            conn.rollback();
            conn.setAutoCommit (true);
          }
          catch (SQLException ex) {
            ex.printStackTrace();
          }
        }
      }
    }
    return roots;
  }


  public Cluster[] getClusters(POA poa) {
    PreparedStatement stmt2 = null;
    ResultSet rs;
    Connection conn;
    try {
      conn = _conn.getConn();
    }
    catch (CannotProceed e) {
      return null;
    }

    synchronized (conn) {
      try {
        conn.setAutoCommit (false);
        // Trying to set the system dependent isolation level
        conn.setTransactionIsolation(Schema.ISOLATIONLEVEL);

        stmt2 = conn.prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+" "+
                                      "where CTX_TYPE = "+3);

        String[] tmp1 = {"CTX_INDEX"};
        Accelerator.preDefineColType(stmt2, Schema.TABLE_CTX_NAME, tmp1);
        rs = stmt2.executeQuery();

        String str;
        Vector vec = new Vector();
        while (rs.next()) {
          str = Integer.toString(rs.getInt(1));
          try {
            vec.addElement(poa.create_reference_with_id(str.getBytes(), "IDL:omg.org/CosNamingExt/Cluster:1.0"));
          }
          catch (Exception e) {
            e.printStackTrace();
 	  }
        }
        rs.close();

        org.omg.CORBA.Object obj;
        Enumeration elements = vec.elements();
        com.mivotro.vbroker.CosNamingExt.Cluster[] clusters;
        clusters = new com.mivotro.vbroker.CosNamingExt.Cluster[vec.size()];
        int i = 0;
        while(elements.hasMoreElements()) {
          obj = (org.omg.CORBA.Object)elements.nextElement();
          clusters[i++] = com.mivotro.vbroker.CosNamingExt.ClusterHelper.narrow(obj);
        }

        if (stmt2 != null) stmt2.close();
        conn.commit();
        conn.setAutoCommit (true);
        return clusters;
      }
      catch (SQLException e) {
        try {
          if (stmt2 != null) stmt2.close();
        }
        catch (SQLException ex) {
          ex.printStackTrace();
        }
        // Roll back only if the connection is not broken.
        if(!_conn.isBroken(conn, e)) {
          try{
            conn.rollback();
            conn.setAutoCommit (true);
          }
          catch (SQLException ex) {
            ex.printStackTrace();
          }
        }
      }
      return null;
    }
  }


  public void registerActivator(POA poa, BaseFactory _base) {
    try {
      JDBCActivator ma = new JDBCActivator(this, _base);
      poa.
        set_servant_manager(ServantActivatorHelper.
                            narrow(_base.rootPOA().
                                   servant_to_reference(ma)));
    }
    catch (Exception e) {
      if (LOG._logLevel >= 3) {
        LOG.err("JDBCFactory.registerActivator: Error - Unable to install memory activator ");
        e.printStackTrace();
      }
    }
  } // registerActivator


  public void registerActivatorForCluster(POA poa, BaseFactory _base) {
    try {
      UDFClusterActivator ma = new UDFClusterActivator(this, _base);
      poa.
        set_servant_manager(ServantActivatorHelper.
                            narrow(_base.rootPOA().
                                   servant_to_reference(ma)));
    }
    catch (Exception e) {
      if (LOG._logLevel >= 3) {
        LOG.err("JDBCFactory.registerActivatorForCluster: Error - unable to install JDBC cluster activator ");
        e.printStackTrace();
      }
    }
  } // registerActivatorForCluster


  // Method: storeContext
  // Purpose: to store this newly created entry in the database
  // Parameters: idx          : The connection pool index
  //             index        : The value to be used as CTX_INDEX
  //             context_type : The CTX_TYPE of the new entry
  private void storeContext(int idx, int index, int context_type) throws SQLException, CannotProceed {
    try {
      //
      // Check wether the entry already exists
      //
      ResultSet rs = null;
      PreparedStatements.psArray[idx][PreparedStatements.SEL_FOR_UPD].setInt(1, index);
      rs = PreparedStatements.psArray[idx][PreparedStatements.SEL_FOR_UPD].executeQuery();
      //
      // If not then create it
      //
      if(!rs.next()) {
        // insert the entry
        PreparedStatements.psArray[idx][PreparedStatements.INS_CTX_TBL].setInt(1, index);
        PreparedStatements.psArray[idx][PreparedStatements.INS_CTX_TBL].setInt(2,context_type);
        PreparedStatements.psArray[idx][PreparedStatements.INS_CTX_TBL].executeUpdate();
      }
      rs.close();
    }
    catch (SQLException e) {
      throw(e);
    }
  } // storeContext

  public void setBaseFactory(BaseFactory base) {
    _baseFactory = base;
  }

  public BaseFactory getBaseFactory() {
    return _baseFactory;
  }

  public void storeCriterion(String name, int ctx) throws CannotProceed {
    int index = Integer.parseInt(name);

    Connection conn = _conn.getConn();
    ResultSet rs;
    PreparedStatement stmt = null;
    synchronized (conn) {
      try {
        conn.setAutoCommit (false);
        conn.setTransactionIsolation
          (Schema.ISOLATIONLEVEL);

        if (JDBCConnection.getUrl().startsWith("jdbc:weblogic")) {
          stmt = conn.prepareStatement("select CLUSTER_INDEX from "+Schema.TABLE_CLUSTER_NAME+" "+
                                       "with (UPDLOCK ROWLOCK) "+
                                       "where CLUSTER_INDEX = "+index);
        }
        else if (JDBCConnection.getUrl().startsWith("jdbc:sybase")) {
          stmt = conn.prepareStatement("select CLUSTER_INDEX from "+Schema.TABLE_CLUSTER_NAME+" "+
                                       "holdlock where CLUSTER_INDEX = "+index);
        }
        else {
          stmt = conn.prepareStatement("select CLUSTER_INDEX from "+Schema.TABLE_CLUSTER_NAME+" "+
                                       "where CLUSTER_INDEX = "+index+" for update");
        }
        String[] tmp1 = {"CLUSTER_INDEX"};
        Accelerator.preDefineColType(stmt, Schema.TABLE_CLUSTER_NAME, tmp1);
        rs = stmt.executeQuery();
        if (!rs.next()) {
          stmt.close();
          stmt = conn.prepareStatement("insert into "+Schema.TABLE_CLUSTER_NAME+" "+
                                       "values ("+index+","+ctx+")");
          stmt.executeUpdate();
        }
        else {
          if(LOG._logLevel >= 7) {
                        LOG.debug("JDBCFactory.storeCriterion: cluster/criterion already in table");
                }
        }
        rs.close();
        if (stmt != null) stmt.close();
        conn.commit();
        conn.setAutoCommit (true);
      } catch (SQLException e) {
        // Roll back only if the connection is not broken.
        if(!_conn.isBroken(conn, e)) {
          try{
            conn.rollback();
            conn.setAutoCommit (true);
          }
          catch (SQLException ex) {
            ex.printStackTrace();
          }
        }
        throw new CannotProceed(null,new NameComponent[0]);
      }
    }
  }


}
