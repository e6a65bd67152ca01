/*
 * Keeps the bindings of one CORBA naming context in database tables and serves the naming
 * operations on them through JDBC. Each public operation takes a pooled connection slot from the
 * factory and holds that connection's monitor while it works. It switches off auto-commit and, for
 * changes, first locks this context's row through lockEntry. It then reads or changes graph-table
 * rows through the private raw helpers at the bottom and commits. Any SQLException goes to
 * processSQLException, which rolls back and restores auto-commit before a CORBA naming exception
 * is raised; rebind, unbind and flush drop SoftCache entries, while resolveWithIndex is the only
 * method that reads and fills SoftCache.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.Empty;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;

/**
 * Naming context whose bindings are rows keyed by _ctxIndex; all database access goes through the
 * connection pool and prepared statements held by _factory, and stored entries carry an int type
 * code (-2, -1, 0, 1, 3) that decides how a reference is rebuilt.
 */
class JDBCContext extends NamingContextDelegate {
  private JDBCFactory _factory = null;
  /**
   * Key of this context: the CTX_INDEX of its own row and the PARENT_CTX_INDEX of every binding
   * stored under it.
   */
  private int _ctxIndex = 0;
  private int retry = 0;
  /**
   * Sentinel from getEntryType meaning no row matched; it lies outside the type codes the code
   * tests for, so callers can tell "not bound" from any stored type.
   */
  private static final int UNCERTAIN = 1000;

  JDBCContext(int context_index, JDBCFactory factory) {
    _factory = factory;
    _ctxIndex = context_index;
  }

  public String getOID() {
    // Decimal text of the context index, e.g. 12 gives "12", the same digit form in which type 3
    // references are stored and later parsed with Integer.parseInt in resolveWithIndex.
    return new String(_ctxIndex + "");
  }

  public static void printSQLException(SQLException e) {
    System.err.println("\n---SQLException caught---\n");
    // Walks the getNextException chain so that every chained error is printed, not just the first.
    while (e != null) {
      System.err.println("Message:   " + e.getMessage());
      System.err.println("SQLState:  " + e.getSQLState());
      System.err.println("ErrorCode: " + e.getErrorCode());
      e = e.getNextException();
      System.err.println("");
    }
  }

  public void bind(NameComponent n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName, AlreadyBound {
    String kind = n.kind;
    // An empty kind is stored under the marker VisiNamingNULL; list and getObjectNames turn the
    // marker back into an empty kind.
    if (kind.length() == 0) {
      kind = "VisiNamingNULL";
    }

    // getIdx picks a pool slot; the connection and its prepared statements in
    // PreparedStatements.psArray[idx] are shared between threads, so all JDBC work below happens
    // while holding that connection's monitor.
    int idx = _factory._conn.getIdx(); // for connection pooling
    Connection[] pooledConnection = _factory._conn.getConnectionPool();

    synchronized(pooledConnection[idx]) {
      ResultSet rs = null;
      try {
        // Auto-commit is off so the lock, the isBound check and the insert form one transaction;
        // every exit path ends with commit or rollback and auto-commit back on, leaving the pooled
        // connection as other methods expect it.
        pooledConnection[idx].setAutoCommit(false);
        pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);

        // lockEntry queries this context's row with the SEL_FOR_UPD statement and keeps the row
        // set open until the finally block; if the row is gone it commits and throws NotFound, so
        // binding into a removed context fails.
        rs = lockEntry(idx, _ctxIndex);
        // if element with ID id, kind is already bound to this context
        if (isBound(idx, _ctxIndex, n.id, kind)){
          // Nothing has been written yet, so the transaction is simply committed before
          // AlreadyBound is raised.
          pooledConnection[idx].commit();
          pooledConnection[idx].setAutoCommit(true);
          throw new AlreadyBound();
        } else {
          int[] type = new int[1];
          // checkBindType classifies obj; when it returns -1 the stored reference is the number
          // written into type[0] rather than the stringified object reference, and refType itself
          // goes into the type column.
          int refType = SchemaUtil.checkBindType(_factory.getBaseFactory(), obj, type);
          String objRef = null;
          if (refType == -1) {
            objRef = Integer.toString(type[0]);
          } else {
            objRef = _factory._orb.object_to_string(obj);
          }
          insertEntry(idx, _ctxIndex, n.id, kind, refType, objRef);

          pooledConnection[idx].commit();
          pooledConnection[idx].setAutoCommit(true);
        }
      } catch (SQLException sqle) {
        // processSQLException rolls back and restores auto-commit unless the connection is broken;
        // the caller only sees CannotProceed with an empty rest of name.
        processSQLException("JDBCContext.bind: error occured!", sqle, null, idx);
        throw new CannotProceed(null, new NameComponent[] {});

      } finally {
        if (rs != null) {
          try {
            rs.close();
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
      } //finally
    } //synchronized
  } //bind

  public void rebind(NameComponent n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName {
    String kind = n.kind;
    if (kind.length() == 0) {
      kind = "VisiNamingNULL";
    }

    //!! remove outdated obj from SoftCache
    SoftCache.removeResultFromCache(_ctxIndex, n.id, n.kind);

    int idx = _factory._conn.getIdx(); // for connection pooling
    Connection[] pooledConnection = _factory._conn.getConnectionPool();

    synchronized(pooledConnection[idx]) {
      ResultSet rs = null;
      try {
        pooledConnection[idx].setAutoCommit(false);

        // For an interbase URL and context index 2 the isolation level is left as it is; every
        // other case gets Schema.ISOLATIONLEVEL.
        if ((JDBCConnection.getUrl().startsWith("jdbc:interbase")) && (_ctxIndex == 2)) {
        } // interbase context 2 keeps the current isolation level

        else {
          pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);
        } //if

        rs = lockEntry(idx, _ctxIndex);
        // although rebind can be used even if the name does not
        // refer to anything, we restrict it for atomic object assignments

        int type = getEntryType(idx, _ctxIndex, n.id, kind);
        // UNCERTAIN means nothing is bound, so rebind just inserts; stored types 0, -2 and -1 are
        // replaced, while any other type, such as the context types 1 and 3, is refused with
        // not_object after a commit.
        if (type != UNCERTAIN) {
          if ((type == 0) || (type == -2) || (type == -1)) {
            // Delete and insert run in the same transaction, so the commit below makes the removal
            // and the new row visible together.
            deleteEntry(idx, _ctxIndex, n.id, kind);
          } else {
            // entry is not bound to an object
            pooledConnection[idx].commit();
            pooledConnection[idx].setAutoCommit(true);
            NameComponent[] nc = {n};
            throw new NotFound(NotFoundReason.not_object, nc);
          } //if
        } //if

        int[] t = new int[1];
        // Same classification as in bind: -1 stores the number from t[0] instead of a stringified
        // reference.
        int refType = SchemaUtil.checkBindType(_factory.getBaseFactory(), obj, t);
        String objRef = null;
        if (refType == -1) {
          objRef = Integer.toString(t[0]);
        } else {
          objRef = _factory._orb.object_to_string(obj);
        } //if

        insertEntry(idx, _ctxIndex, n.id, kind, refType, objRef);

        pooledConnection[idx].commit();
        pooledConnection[idx].setAutoCommit(true);
      } catch (SQLException sqle) {
        processSQLException("JDBCContext.rebind: error occured!", sqle, null, idx);
        throw new CannotProceed(null, new NameComponent[] {});

      } finally {
        if (rs != null) {
          try {
            rs.close();
          } catch (SQLException e) {}
        } //if
      } //finally
    } //synchronized
  } //rebind

  public void bind_context(NameComponent n, NamingContext nc, int context_index) throws NotFound, CannotProceed, InvalidName, AlreadyBound {
    String kind = n.kind;
    if (kind.length() == 0) {
      kind = "VisiNamingNULL";
    }

    int[] type = new int[1];
    // The context is classified before a connection is taken, so checkBindContextType runs without
    // holding the connection's monitor; type[0] becomes the stored entry type and ctxRef the
    // stored reference.
    String ctxRef = SchemaUtil.checkBindContextType(_factory._orb, _factory.getBaseFactory(), nc, type);

    int idx = _factory._conn.getIdx(); // for connection pooling
    Connection[] pooledConnection = _factory._conn.getConnectionPool();

    synchronized(pooledConnection[idx]) {
      ResultSet rs = null;
      try {
        pooledConnection[idx].setAutoCommit(false);
        pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);

        rs = lockEntry(idx, _ctxIndex);

        // if element with ID id, kind is already bound to this context
        if (isBound(idx, _ctxIndex, n.id, kind)){
          // Unlike bind, the transaction is rolled back before AlreadyBound; nothing has been
          // written, so both leave the tables unchanged.
          pooledConnection[idx].rollback();
          pooledConnection[idx].setAutoCommit(true);
          throw new AlreadyBound();
        } else {
          insertEntry(idx, _ctxIndex, n.id, kind, type[0], ctxRef);
          pooledConnection[idx].commit();
          pooledConnection[idx].setAutoCommit(true);
        }
      } catch (SQLException sqle) {
        processSQLException("JDBCContext.bind_context: error occured!", sqle, null, idx);
        throw new CannotProceed(null, new NameComponent[] {});
      }
      finally {
        if (rs != null) {
          try {
            rs.close();
          } catch (SQLException e) {}
        }
      }
    } //synchronized
  } //bind_context

  public void rebind_context(NameComponent n, NamingContext nc, int context_index) throws NotFound, CannotProceed, InvalidName {
    String kind = n.kind;
    if (kind.length() == 0) {
      kind = "VisiNamingNULL";
    }

    //!! remove outdated resolvan from SoftCache
    SoftCache.removeResultFromCache(_ctxIndex, n.id, n.kind);

    int idx = _factory._conn.getIdx(); // for connection pooling
    Connection[] pooledConnection = _factory._conn.getConnectionPool();

    synchronized(pooledConnection[idx]) {
      ResultSet rs = null;
      try {
        pooledConnection[idx].setAutoCommit(false);
        pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);

        rs = lockEntry(idx, _ctxIndex);

        int type = getEntryType(idx, _ctxIndex, n.id, kind);
        // Only entries of type 3 or 1 may be replaced by a context; UNCERTAIN skips straight to
        // the insert, and any other type is rolled back and reported as not_context.
        if (type != UNCERTAIN) {
          if ((type == 3) ||(type == 1)) {
            deleteEntry(idx, _ctxIndex, n.id, kind);
          } else {
            // entry is not bound to a context
            pooledConnection[idx].rollback();
            pooledConnection[idx].setAutoCommit(true);
            NameComponent[] ncs = {n};
            throw new NotFound(NotFoundReason.not_context, ncs);
          } //if
        } //if

        int[] t = new int[1];
        // Here the new context is classified inside the transaction, after the old row has been
        // deleted.
        String ctxRef = SchemaUtil.checkBindContextType(_factory._orb, _factory.getBaseFactory(), nc, t);

        insertEntry(idx, _ctxIndex, n.id, kind, t[0], ctxRef);
        pooledConnection[idx].commit();
        pooledConnection[idx].setAutoCommit(true);
      } catch (SQLException sqle) {
        processSQLException("JDBCContext.rebind_context: error occured!", sqle, null, idx);
        throw new CannotProceed(null, new NameComponent[] {} );
      }
      finally {
        if (rs != null) {
          try {
            rs.close();
          } catch (SQLException e) {}
        } //if
      } //finally
    } //synchronized
  } //rebind_context

  public org.omg.CORBA.Object resolve(NameComponent n, int[] type, int[] context_index) throws NotFound, CannotProceed, InvalidName {
    // Delegates with this context's own index; resolveWithIndex can also be called with another
    // context's index.
    return resolveWithIndex(_ctxIndex, n, type, context_index);
  } //resolve


  /**
   * Looks up one name under ctxIndex and turns the stored type and reference into an object: first
   * SoftCache, then the database row, then a switch on the type, and finally placement into
   * SoftCache. type[0] receives the stored type and, for type 3, context_index[0] receives the
   * child context index.
   */
  public org.omg.CORBA.Object resolveWithIndex(int ctxIndex, NameComponent n, int[] type, int[] context_index) throws NotFound, CannotProceed, InvalidName {
    String objRef = null;
    boolean cacheHit = false;
    org.omg.CORBA.Object obj = null;
    org.omg.CORBA.Object objBuffer = null;

    String kind = n.kind;
    if (kind.length() == 0) {
      kind = "VisiNamingNULL";
    }

    //!access SoftCache only here!!
    obj = SoftCache.getFromCache(ctxIndex, n, type, context_index);

    // A cache hit of any type other than -1 is returned at once; a -1 hit skips the database read
    // but keeps the cached cluster reference in objBuffer so that select still runs and picks a
    // member on every resolve.
    if (obj != null) {
      //check if cache hit is cluster
      if (type[0] != -1) {
        return obj; //do not enter code below for performance
      }
      //cluster (not calling select())
      cacheHit = true;
      objBuffer = obj;
      obj = null;
    } //if

    Connection[] pooledConnection = _factory._conn.getConnectionPool();
    if (!cacheHit) {
      // retrieve entry
      int idx = _factory._conn.getIdx(); // for connection pooling
      ResultSet rs = null;
      synchronized ( pooledConnection[idx] ) {
        try {
          DatabaseMetaData metadata = pooledConnection[idx].getMetaData();
          // shorten transaction scope in resolve if possible
          if (_factory.getResolveAutoCommit()) {
            boolean readCommitted = metadata.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED);
            // set autocommit to true to shortend transaction scope
            pooledConnection[idx].setAutoCommit(true);
            if (readCommitted) {
              pooledConnection[idx].setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            } else {
              // read back the current isolation level and apply it again
              int isoLevel = pooledConnection[idx].getTransactionIsolation();
              pooledConnection[idx].setTransactionIsolation(isoLevel);
            }
          } else {
            pooledConnection[idx].setAutoCommit(false);
            pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);
          } //else

          rs = getEntry(idx, ctxIndex, n.id, kind);
          // if no entry for this name exists we have to raise a NotFound exception
          if (!rs.next()) {
            rs.close();
            NameComponent[] nc = {n};
            throw new NotFound(NotFoundReason.missing_node, nc);
          } else {
            type[0] = rs.getInt(1);
            // Informix delivers the reference as a binary stream
            if(JDBCConnection.getUrl().startsWith("jdbc:informix")) {
              java.io.InputStream is1 = rs.getBinaryStream(2);
              if (is1 != null) {
                StringBuffer s = new StringBuffer();
                byte[] b = new byte[4096];
                int n0;
                try {
                  while((n0=is1.read(b))>0) {
                    s.append(new String(b,0,n0));
                  }
                  objRef = s.toString();
                } catch(java.io.IOException ioe) {
                  //!if object ref is corrupted
                  if (LOG._logLevel >= 7)
                    LOG.debug("Corrupted reference from Informix");
                  throw new CannotProceed(null, new NameComponent[] { });
                } //catch
              } //if
            } else {
              objRef = rs.getString(2);
            } //else

            rs.close();
            rs = null;
            // Only the explicit-transaction mode has anything to commit; auto-commit is then
            // switched back on.
            if (!_factory.getResolveAutoCommit()) {
              // commit/ endTransaction if autoCommit wasn't set to "true" before
              pooledConnection[idx].commit();
              pooledConnection[idx].setAutoCommit(true);
            } // end resolve autoCommit
          } //else
        } //try
        catch (SQLException sqle) {
          // A database error during resolve is reported as NotFound missing_node rather than
          // CannotProceed, after processSQLException has rolled back.
          processSQLException("JDBCContext.resolveWithIndex: error occured!", sqle, rs, idx);

          NameComponent[] nc = {n};
          throw new NotFound(NotFoundReason.missing_node, nc);
        } //catch
      } //synchronized
    } //if


    switch (type[0]) {
    // Type 3 is a context of this server: objRef holds its index in digits, and the reference is
    // created in contextPOA with those digit bytes as object id, without any database access; any
    // failure leaves obj null.
    case 3:
      try {
        if (LOG._logLevel >= 7)
          LOG.debug("JDBCContext.ResolveWithIndex: creating obj ref "+" for local context with idx = " + objRef);
        if (context_index != null) {
          context_index[0] = Integer.parseInt(objRef);
        } //if
        org.omg.PortableServer.POA poa = _factory.getBaseFactory().contextPOA();
        obj  = poa.create_reference_with_id(objRef.getBytes(), "IDL:omg.org/CosNaming/NamingContextExt:1.0" );

        if (LOG._logLevel >= 7)
          LOG.debug("JDBCContext.ResolveWithIndex: obj is " + obj);
      } catch (Exception e) {
        // failures leave obj as it is
      } //catch
      break;
    // Type -2 is a remote cluster: resolving an empty name activates it, with InvalidName as the
    // expected reply, and select checks that it has a member, Empty becoming NotFound; the cluster
    // reference itself is returned, not the selected member.
    case -2:// cluster idx
      try {
        Cluster cextRef = ClusterHelper.narrow(_factory._orb.string_to_object(objRef));
        try {
          cextRef.resolve(new NameComponent("",""));
        }
        catch (InvalidName ieg) {
          if (LOG._logLevel >= 7)
            LOG.debug("JDBCContext.resolveWithIndex: cluster activated.");
        } //catch
        cextRef.select();
      } catch (Empty e) {
        NameComponent[] nc = {n};
        throw new NotFound(NotFoundReason.missing_node, nc);
      } catch (Exception e) {
        throw new CannotProceed(null, new NameComponent[] { });
      } //catch
      // the remote cluster reference itself is returned
      obj = _factory._orb.string_to_object(objRef);
      break;
    // Types 0 and 1 hold stringified references that are turned straight back into objects.
    case 0:
    case 1:
      obj = _factory._orb.string_to_object(objRef);
      break;
    // Type -1 is a cluster of this server kept in the POA named CLUSTER_POA plus factOID; its
    // object id is the stored index, and the call returns the member chosen by nce.select().
    case -1:
      try {
        String factOID = _factory.getBaseFactory().factOID;
        if (LOG._logLevel >= 7)
          LOG.debug("JDBCContext.resolveWithIndex: actual_cluster_name is " + factOID);
        org.omg.PortableServer.POA _poa = _factory.getBaseFactory().rootPOA().find_POA("CLUSTER_POA" + factOID, true);
        org.omg.PortableServer.Servant servant = null;

        // retrieve ref outside synchronized block(!)
        if (!cacheHit) {
          // On a cache hit objBuffer already holds the cached cluster reference, so a new one is
          // only created after a database read.
          objBuffer = _poa.create_reference_with_id(objRef.getBytes(), "IDL:omg.org/CosNamingExt/Cluster:1.0" );
        } //if
        Cluster nce = ClusterHelper.narrow(objBuffer);
        objBuffer = nce;
        // find corresponding servant
        try {
          // The empty-name resolve activates the cluster servant so that reference_to_servant
          // below can find it in the POA.
          nce.resolve(new NameComponent("",""));
        }
        catch (InvalidName ieg) {
          if (LOG._logLevel >= 7)
            LOG.debug("JDBCContext.resolveWithIndex: cluster activated.");
        } //catch
        servant = _poa.reference_to_servant(nce);

        // activate criterionSupport of ClusterServant (if needed)
        if ( ((ClusterImpl) servant).getCriterion() == null ) {
          // fetch Criterion type from database
          int idx = _factory._conn.getIdx(); // for connection pooling

          // The servant's criterion is set once: getCriterionType reads the criterion index for
          // the cluster (0 if no row), it indexes CRITERION_NAME_MAP, and the named criterion
          // factory creates a criterion for nce that later resolves reuse.
          synchronized(pooledConnection[idx]) {
            try {
              DatabaseMetaData metadata = pooledConnection[idx].getMetaData();
              boolean readCommitted = metadata.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED);

              // set autocommit to true to shortend transaction scope
              pooledConnection[idx].setAutoCommit(true);
              if (readCommitted) {
                pooledConnection[idx].setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
              } else {
                // read back the current isolation level and apply it again
                int isoLevel = pooledConnection[idx].getTransactionIsolation();
                pooledConnection[idx].setTransactionIsolation(isoLevel);
              }

              int ct = getCriterionType(idx, Integer.parseInt(objRef), 0);
              String crName = Schema.CRITERION_NAME_MAP[ct];
              Criterion crit = _factory.getBaseFactory().criterionManager().get_criterion(crName).create(nce);
              ((ClusterImpl) servant).setCriterion(crit);
            }
            catch (SQLException sqle) {
              // The connection is in auto-commit here, so the error is only printed before
              // NotFound is raised with an empty name.
              sqle.printStackTrace();
              printSQLException(sqle);
              throw new NotFound(NotFoundReason.missing_node, new NameComponent[] {});
            } //catch
          } //synchronized

        } //if


        if (nce != null) {
          try {
            obj = nce.select();
          } catch (Empty e) {
            NameComponent[] nc = {n};
            throw new NotFound(NotFoundReason.missing_node, nc);
          } //catch
          //for other exceptions its ok just to throw them
        } //if
      } //try
      catch (Exception e) {
        // NotFound from select or the criterion fetch passes through; any other exception,
        // including CORBA system exceptions, becomes CannotProceed.
        if(e instanceof NotFound)
          throw (NotFound) e;
        throw new CannotProceed(null, new NameComponent[] { });
      } //catch
      break;
    } //switch

    //place resolve-result kind of heuristically into SoftCache
    String buf = null;
    org.omg.CORBA.Object tmpRef = null; //obj ref: execute if not null
    // Type -1 caches the stored index with the cluster reference, not the member, so a later hit
    // still runs select; types 0 and 1 store the placeholder "X"; type 3 stores its index; type -2
    // is never cached. On a -1 cache hit objRef is null, so the entry is not placed again.
    switch (type[0]) {
      case -1: //cluster itself
        buf = objRef;
        tmpRef = objBuffer;
        break;
      case 1: //local obj refs
      case 0:
        buf = "X"; //we don't need obj ref for remote objects in SoftCache
        tmpRef = obj;
        break;
      case 3: //local naming context refs
        buf = objRef;
        tmpRef = obj;
        break;
    } //switch
    // Nothing is cached when no reference came out, for example after a failed type 3 creation.
    if ((buf != null) && (tmpRef != null)) {
      SoftCache.placeResultIntoCache(
        ctxIndex,
        n.id,
        n.kind,
        type[0],
        buf,
        tmpRef
      );
    } //if

    return obj;
  } //resolveWithIndex

  /**
   * Returns the cluster object itself, never a selected member, for entries of type -2 or -1, and
   * sets up the criterion of a local cluster's servant if it lacks one. Any other stored type
   * gives ClusterNotFound not_cluster_context; SoftCache is not used here.
   */
  public org.omg.CORBA.Object resolveCluster(NameComponent n) throws ClusterNotFound, CannotProceed, InvalidName {
    String kind = n.kind;
    if (kind.length() == 0)
      kind = "VisiNamingNULL";

    org.omg.CORBA.Object cluster_obj = null;
    // retrieve entry
    int idx = _factory._conn.getIdx(); // for connection pooling
    Connection[] pooledConnection = _factory._conn.getConnectionPool();
    synchronized(pooledConnection[idx]) {
      try {
        pooledConnection[idx].setAutoCommit(false);
        pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);

        ResultSet rs = getEntry(idx, _ctxIndex, n.id, kind);

        int idxType = 0;
        String objRef = null;
        boolean notClusterCtx = false;
        if (!rs.next()) {
          rs.close();
          // The read-only transaction is committed before ClusterNotFound missing_node is raised.
          pooledConnection[idx].commit();
          pooledConnection[idx].setAutoCommit(true);
          NameComponent[] nc = {n};
          throw new ClusterNotFound(ClusterNotFoundReason.missing_node, nc);
        } else {
          idxType = rs.getInt(1);
          // Informix delivers the reference as a binary stream
          if(JDBCConnection.getUrl().startsWith("jdbc:informix")) {
            java.io.InputStream is1 = rs.getBinaryStream(2);
            if (is1 != null) {
              StringBuffer s = new StringBuffer();
              byte[] b = new byte[4096];
              int n0;
              while((n0=is1.read(b))>0) {
                s.append(new String(b,0,n0));
              }
              objRef = s.toString();
            }
          } else {
            objRef = rs.getString(2);
          } //else
          rs.close();
          // The transaction ends here, so the criterion lookup for a local cluster below runs with
          // auto-commit on.
          pooledConnection[idx].commit();
          pooledConnection[idx].setAutoCommit(true);
          if (idxType == -2) {
            cluster_obj = _factory._orb.string_to_object(objRef);
          } else if(idxType == -1) {
              org.omg.PortableServer.POA poa = _factory.getBaseFactory().clusterPOA();
              cluster_obj = poa.create_reference_with_id(objRef.getBytes(), "IDL:omg.org/CosNamingExt/Cluster:1.0" );

            Cluster nc = ClusterHelper.narrow(cluster_obj);
            try {
              nc.resolve(new NameComponent("",""));
            } catch (OBJECT_NOT_EXIST e) {
              // Only an OBJECT_NOT_EXIST whose message is exactly "ClusterNotFound" becomes
              // ClusterNotFound; any other one is rethrown and then turned into CannotProceed by
              // the catch-all below.
              if (e.getMessage().equals("ClusterNotFound")) {
                throw new ClusterNotFound(ClusterNotFoundReason.missing_node, new NameComponent[] { });
              } else {
                throw e;
              }
            } catch (InvalidName ieg) {
              if (LOG._logLevel >= 7)
                LOG.debug("JDBCContext.resolveWithIndex: cluster activated.");
            }
            org.omg.PortableServer.Servant servant = poa.reference_to_servant(nc);
            
            if ( ((ClusterImpl) servant).getCriterion() == null ) {
              // fetch Criterion type from database
              int ct = getCriterionType(idx, Integer.parseInt(objRef), 0);
              String crName = Schema.CRITERION_NAME_MAP[ct];
              Criterion crit = _factory.getBaseFactory().criterionManager().get_criterion(crName).create(nc);
              ((ClusterImpl) servant).setCriterion(crit);
            }
          } else {
            notClusterCtx = true;
          }
          if (notClusterCtx) {
            NameComponent[] nc = {n};
            throw new ClusterNotFound(ClusterNotFoundReason.not_cluster_context, nc);
          }
      } //else
    } //try
    catch (SQLException sqle) {
      // Rolled back by processSQLException, then reported as CannotProceed.
      processSQLException("JDBCContext.resolveCluster: error occured", sqle, null, idx);
      //cannotproceed (according to CORBA)
      throw new CannotProceed(null, new NameComponent[]{ });
    } //catch
    catch (Exception e) {
      // ClusterNotFound and CannotProceed, including those from getEntry and getCriterionType,
      // pass through unchanged; anything else, such as an IOException from the Informix stream, is
      // printed and becomes CannotProceed.
      if (e instanceof ClusterNotFound) {
        throw (ClusterNotFound) e;
      } else if (e instanceof CannotProceed) {
        throw (CannotProceed) e;
      } else {
        e.printStackTrace();
        throw new CannotProceed(null, new NameComponent[] {} );
      }
    }
    } //synchronized
    return cluster_obj;
  }

  /**
   * Removes every binding stored directly under this context in one delete, after dropping the
   * cache entries keyed by the cluster marker; a broken connection or a missing context row ends
   * the call quietly, and database errors are only reported.
   */
  public void flush() {
    // kill all entries in cache with surrogat of cluster
    SoftCache.removeResultFromCache(_ctxIndex, "VISI_CLUSTER_DES_MARKER", "");
    int idx = 0;
    try {
      idx = _factory._conn.getIdx(); // for connection pooling
    } catch(CannotProceed e) {
      // jdbc connection is broken
      return;
    } //catch
    PreparedStatement st = null;
    ResultSet rs = null;
    Connection[] pooledConnection = _factory._conn.getConnectionPool();
    synchronized ( pooledConnection[idx] ) {
    try {
      pooledConnection[idx].setAutoCommit(false);
      pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);

      PreparedStatements.psArray[idx][PreparedStatements.SEL_FOR_UPD].setInt(1, _ctxIndex);
      rs = PreparedStatements.psArray[idx][PreparedStatements.SEL_FOR_UPD].executeQuery();

      // No row for this context means there is nothing to delete; the empty transaction is
      // committed and the call returns.
      if ( ! rs.next() ) {
        pooledConnection[idx].commit();
        pooledConnection[idx].setAutoCommit(true);
        return;
      }

      // The index is an int, so building the statement text by concatenation yields plain SQL such
      // as "where PARENT_CTX_INDEX = 7".
      String stringstm = "delete from "+ Schema.TABLE_GRAPH_NAME+ " "+
                    "where PARENT_CTX_INDEX = " +_ctxIndex;
      st =   pooledConnection[idx].prepareStatement(stringstm);
      st.executeUpdate();

      pooledConnection[idx].commit();
      pooledConnection[idx].setAutoCommit(true);
    } //try
    catch (SQLException sqle) {
      processSQLException("JDBCContext.flush: error occured!", sqle, null, idx);
    } //catch
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (st != null) {
          st.close();
        }
      } //try
      catch (SQLException sqle) {}
      } //finally
    } //synchronized
  }


  public void unbind(NameComponent n) throws NotFound, CannotProceed, InvalidName {
    String kind = n.kind;
    if (kind.length() == 0) {
      kind = "VisiNamingNULL";
    }

    //!! remove outdated resolvan from SoftCache
    SoftCache.removeResultFromCache(_ctxIndex, n.id, n.kind);

    int idx = _factory._conn.getIdx(); // for connection pooling
    Connection[] pooledConnection = _factory._conn.getConnectionPool();
    synchronized(pooledConnection[idx]) {
      ResultSet rs = null;
      try {
        pooledConnection[idx].setAutoCommit(false);
        pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);

        // lock the entry of this context
        rs = lockEntry(idx, _ctxIndex);

        int type = getEntryType(idx, _ctxIndex, n.id, kind);
        if (type == UNCERTAIN) {
          pooledConnection[idx].commit();
          pooledConnection[idx].setAutoCommit(true);
          NameComponent[] nc = {n};
          throw new NotFound(NotFoundReason.missing_node, nc);
        } //if
        deleteEntry(idx, _ctxIndex, n.id, kind);
        pooledConnection[idx].commit();
        pooledConnection[idx].setAutoCommit(true);
      } catch (SQLException sqle) {
        processSQLException("JDBCContext.unbind: error occured!", sqle, null, idx);
        NameComponent[] nc = {n};
        throw new NotFound(NotFoundReason.missing_node, nc);
      }
      finally {
        if (rs != null) {
          try {
            rs.close();
          } catch (SQLException e) {
          } //catch
        } //if
      } //finally
    } //synchronized
  } //unbind

  /**
   * Removes this context's row and the cluster row with the same index, but only when no binding
   * has this context as parent. NotEmpty is the only checked exception it can raise, so it also
   * stands for database failures.
   */
  public void destroy() throws NotEmpty {
    int idx = 0;
    try {
      idx = _factory._conn.getIdx(); // for connection pooling
    } catch(CannotProceed e) {
      // jdbc connection is broken
      return;
    } //try
    Connection[] pooledConnection =_factory._conn.getConnectionPool();
    PreparedStatement py0 = null;
    PreparedStatement py1 = null;
    PreparedStatement py2 = null;

    synchronized(pooledConnection[idx]) {
      ResultSet rs = null;
      ResultSet rs0 = null;
      try {
        pooledConnection[idx].setAutoCommit(false);
        pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);

        rs0 = lockEntry(idx, _ctxIndex);

        // Counts the bindings under this context; a count above zero commits and raises NotEmpty,
        // and an empty result is treated as zero.
        String command = "select count(PARENT_CTX_INDEX) from "+Schema.TABLE_GRAPH_NAME+" where PARENT_CTX_INDEX = "+_ctxIndex;
        py0 = pooledConnection[idx].prepareStatement(command);
        Accelerator.preDefineColType(py0, new int[] {java.sql.Types.INTEGER});
        rs = py0.executeQuery();
        if (!rs.next()) {
          //ok to continue
        } else {
          if (rs.getInt(1) != 0) {
            rs.close();
            pooledConnection[idx].commit();
            pooledConnection[idx].setAutoCommit(true);
            throw new NotEmpty();
          }
        } //if

        // Both deletes use the same index and run in one transaction, so the context row and any
        // cluster row go away together.
        String stringstm = "DELETE FROM " +Schema.TABLE_CTX_NAME + " WHERE CTX_INDEX = "+_ctxIndex;
        py1 = pooledConnection[idx].prepareStatement(stringstm);
        py1.executeUpdate();

        stringstm = "DELETE FROM " +Schema.TABLE_CLUSTER_NAME + " "+"WHERE CLUSTER_INDEX = " +_ctxIndex ;
        py2 = pooledConnection[idx].prepareStatement(stringstm);
        py2.executeUpdate();

        pooledConnection[idx].commit();
        pooledConnection[idx].setAutoCommit(true);
      } catch (SQLException sqle) {
        // processSQLException rolls back, then the failure is reported as NotEmpty.
        processSQLException("JDBCContext.destory: error occured!", sqle, rs, idx);
        throw new NotEmpty();
      }
        catch (Exception e) {
          // NotEmpty passes through; a NotFound from lockEntry, meaning the context row is already
          // gone, ends the call without an exception; any other exception, such as CannotProceed,
          // becomes NotEmpty.
          if (e instanceof NotEmpty)
            throw (NotEmpty) e;
          if (!(e instanceof NotFound))
            throw new NotEmpty();
        } //catch
      finally {
        try {
          if (rs != null) {
            rs.close();
          }
          if (py2 != null) {
            py2.close();
          }
          if (py1 != null) {
            py1.close();
          }
          if (py0 != null) {
            py0.close();
          }
          if (rs0 != null) {
            rs0.close();
          }
        } //try
        catch (SQLException sqle) {}
      } //finally
    } //synchronized
  } // destroy

  /**
   * Reads every binding under this context, putting the first how_many into b1 and the rest into
   * b2; a broken connection or any error leaves b1 empty or partly set and raises nothing.
   */
  public void list (int how_many, BindingListHolder b1, BindingListHolder b2) {
    int idx = 0;
    try {
      idx = _factory._conn.getIdx(); // for connection pooling
    } catch(CannotProceed e) {
      // jdbc connection is broken
      return;
    } //catch
    Connection[] pooledConnection = _factory._conn.getConnectionPool();
    synchronized(pooledConnection[idx]) {
      ResultSet rs = null;
      // b1 starts as an empty array so it is never left unset; b2 is only assigned when some
      // binding overflows how_many.
      b1.value = new Binding[]{};
      try {
        pooledConnection[idx].setAutoCommit(false);
        pooledConnection[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);

        ArrayList bindings1 = new ArrayList();
        ArrayList bindings2 = new ArrayList();
        PreparedStatements.psArray[idx][PreparedStatements.SEL2_GPH_TBL].setInt(1, _ctxIndex);
        rs = PreparedStatements.psArray[idx][PreparedStatements.SEL2_GPH_TBL].executeQuery();
        while(true) {
          try {
            if (!rs.next()) {
              break;
            } //if
          } //try
          catch (SQLException sqle0) {
            sqle0.printStackTrace();
            printSQLException(sqle0);
            throw sqle0;
          } //catch

          String id = rs.getString(2);
          String kind = rs.getString(3);
          // The stored marker is turned back into the empty kind the client bound with.
          if (kind.equals("VisiNamingNULL")) {
            kind = new String("");
          } //if

          NameComponent[] resn = {new NameComponent(id, kind)};
          BindingType bt = BindingType.nobject;
          int type = rs.getInt(1);
          // Types 3 and 1 are reported as contexts; every other type, including both cluster
          // types, is reported as an object.
          if ((type == 3) || (type == 1)) { //entry is context idx
            bt = BindingType.ncontext;
          } //if

          // Example: with how_many 2 and five rows, b1 gets the first two bindings and b2 the
          // other three; with how_many 0 every binding goes to b2.
          if (bindings1.size() < how_many) {
            bindings1.add(new Binding(resn, bt));
          } else {
            bindings2.add(new Binding(resn, bt));
          } //if
        } //while

        int sz1 = bindings1.size();
        if (sz1 > 0) {
          b1.value = new Binding[sz1];
          bindings1.toArray(b1.value);
        } //if

        int sz2 = bindings2.size();
        if (sz2 > 0) {
          b2.value = new Binding[sz2];
          bindings2.toArray(b2.value);
        } //if

        rs.close();
        rs = null;
        pooledConnection[idx].commit();
        pooledConnection[idx].setAutoCommit(true);
      } catch (SQLException sqle0) {
        processSQLException("JDBCContext.list: error occured!", sqle0, rs, idx);
      }
        catch (Exception e) {
      } //catch
    } //synchronized
  } //list

  /**
   * Finds every name in this context bound to a reference equivalent to obj, by turning each
   * stored reference back into an object and testing _is_equivalent. Names come back as id, or
   * id.kind when the kind is not the empty marker; no match gives NotFound.
   */
  public String[] getObjectNames(org.omg.CORBA.Object obj) throws org.omg.CosNaming.NamingContextPackage.NotFound,
                                                                  org.omg.CosNaming.NamingContextPackage.CannotProceed {
    java.util.ArrayList s = new java.util.ArrayList();
    StringBuffer sb = new StringBuffer(40);
    int idx = _factory._conn.getIdx(); // for connection pooling
    Connection[] pooledConnection = _factory._conn.getConnectionPool();
    ResultSet rs = null;
    java.sql.Statement st = null;
    synchronized ( pooledConnection[idx] ) {
      try {
       st = pooledConnection[idx].createStatement();

       String stmst = "SELECT REFERENCE, NAME_ID, NAME_KIND FROM " + Schema.TABLE_GRAPH_NAME +
                      " WHERE PARENT_CTX_INDEX = " +_ctxIndex;
       rs = st.executeQuery(stmst);

       while (rs.next()) {
          String rIOR =  rs.getString(1);
          org.omg.CORBA.Object ref = _factory._orb.string_to_object(rIOR);
          if ( ! ref._is_equivalent(obj) ) {
            continue;
          }

          // Clears the reused buffer; StringBuffer.delete caps the end at the current length, so
          // passing the capacity empties it.
          sb.delete(0,sb.capacity());

          sb.append(rs.getString(2));

          String kind = rs.getString(3);
          // Example: id "printer" with kind "svc" gives "printer.svc", while a kind stored as
          // VisiNamingNULL gives just "printer".
          if ( ! kind.equals("VisiNamingNULL") ) {
            sb.append(".");
            sb.append(kind);
          }
          s.add(sb.toString());
       } //while
      } //try
      catch (SQLException sqle) {
        processSQLException("getObjectNames: error occured!", sqle, null, idx);
        throw new CannotProceed(null, new NameComponent[] { });
      } //catch
      catch (Exception e) {
        // Any non-SQL failure, such as a reference that cannot be turned into an object, aborts
        // the scan with CannotProceed.
        throw new CannotProceed(null, new NameComponent[] { });
      } //catch
      finally {
        try {
          if (rs != null) {
            rs.close();
          }
          if (st != null) {
            st.close();
          }
        } //try
        catch (Exception rse) {
        } //catch
      } //finally
    } //synchronized
    int sz = s.size();
    // Raised after the monitor is released, with an empty name, when no binding matched.
    if ( sz == 0 ) {
      throw new org.omg.CosNaming.NamingContextPackage.NotFound(NotFoundReason.missing_node, new NameComponent[] { });
    } //if

    String[] rs2 = new String[ sz ];
    s.toArray(rs2);
    return rs2;
  } //getObjectNames

  /**
   * Common error path: unless the pool reports the connection broken, prints the exception chain,
   * closes rs if given, rolls back and switches auto-commit back on; failures during this repair
   * are ignored.
   */
  private void processSQLException (String message, SQLException sqle, ResultSet rs, int idx) {
    // On a broken connection printing and rollback are skipped, since the connection cannot carry
    // them out.
    if (_factory._conn.isBroken(idx, sqle)) {
      // jdbc connection is broken
      // printSQLException & rollback not possible on this connection
      return;
    }
    Connection[] pConn = _factory._conn.getConnectionPool();
    printSQLException(sqle);

    try
    {
      if (rs != null)
        rs.close();
      pConn[idx].rollback();
      pConn[idx].setAutoCommit(true);
    }
    catch (Exception e2) {// dont care, just repair as much as possible
    }
  }

  // ---------------------------------------------------
  //  'raw'-methods on database

  private ResultSet lockEntry(int idx, int context_index) throws NotFound, CannotProceed {
    // Runs SEL_FOR_UPD for the given context index and returns the open row set, which the caller
    // closes in its finally block; a missing context row commits, restores auto-commit and raises
    // NotFound with an empty name.
    Connection[] pooledConnection = _factory._conn.getConnectionPool();
    ResultSet rs = null;
    PreparedStatement pstm = PreparedStatements.psArray[idx][PreparedStatements.SEL_FOR_UPD];
    try {
       pstm.setInt(1, context_index);
       rs = pstm.executeQuery();

      if (!rs.next()){ //if CTX_INDEX does not exist
        rs.close();
        pooledConnection[idx].commit();
        pooledConnection[idx].setAutoCommit(true);
        throw new NotFound(NotFoundReason.missing_node, new NameComponent[] { });
      } else {
        return rs;
      }
    } catch(SQLException sqle) {
      processSQLException("lockEntry: error occured!", sqle, rs, idx);
      throw new CannotProceed(null, new NameComponent[] { });
    }
  }

  /**
   * True when at least one row matches context index, id and kind; the row set is always closed in
   * finally.
   */
  private boolean isBound(int idx, int context_index, String id, String kind) throws CannotProceed {
    ResultSet rs = null;
    PreparedStatement pstm = PreparedStatements.psArray[idx][PreparedStatements.SEL_GPH_TBL];
    try {
       pstm.setInt(1, context_index);
       pstm.setString(2, id);
       pstm.setString(3,kind);
       rs = pstm.executeQuery();
       if (rs.next()){
         return true;
       } else {
         return false;
       }
    } catch(SQLException sqle) {
      processSQLException("isBound: error occured!", sqle, rs, idx);
      throw new CannotProceed(null, new NameComponent[] { });
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException e) { }
    } //finally
  }

  /**
   * Writes one binding with parameters in the order context index, id, kind, type, reference;
   * errors are rolled back and reported as CannotProceed.
   */
  private void insertEntry(int idx, int context_index, String id, String kind, int type, String ref) throws CannotProceed {
     PreparedStatement pstm = PreparedStatements.psArray[idx][PreparedStatements.INS_GPH_TBL];
     try {
       pstm.setInt(1, context_index);
       pstm.setString(2, id);
       pstm.setString(3, kind);
       // check, if UseLongWorkaround should be applied:
       boolean UseLongWorkaround = false;
       // An Oracle reference longer than 1024 characters, and every Informix reference, is sent as
       // an ASCII stream whose length is the byte count in the default charset; all others go
       // through setString.
       if((ref.length() > 1024)&&(JDBCConnection.getUrl().startsWith("jdbc:oracle") ))
       {
	   UseLongWorkaround = true;
       }

       if(JDBCConnection.getUrl().startsWith("jdbc:informix") || UseLongWorkaround )
       {
	     pstm.setInt(4,type);
	     byte[] b = ref.getBytes();
	     pstm.setAsciiStream(5, new java.io.ByteArrayInputStream(b), b.length);
       }
       else
       {
	     pstm.setInt(4,type);
	     pstm.setString(5, ref);
       }
	   pstm.executeUpdate();
     } catch(SQLException sqle) {
       processSQLException("insertEntry: error occured!", sqle, null, idx);
       throw new CannotProceed(null, new NameComponent[] { });
     }
  }

  /**
   * Returns the type column of the first matching row, or UNCERTAIN when no row matches.
   */
  private int getEntryType(int idx, int context_index, String id, String kind) throws CannotProceed {
     ResultSet rs = null;
     PreparedStatement  pstm = PreparedStatements.psArray[idx][PreparedStatements.TYP_GPH_TBL];

     int type = UNCERTAIN;
     try {
       pstm.setInt(1, context_index);
       pstm.setString(2, id);
       pstm.setString(3,kind);
       rs = pstm.executeQuery();

       if(!rs.next()) {
         return UNCERTAIN;
       } else {
         type = rs.getInt(1);
         rs.close();

         return type;
       }
     } catch(SQLException sqle) {
       processSQLException("getEntryType: error occured!", sqle, rs, idx);
       throw new CannotProceed(null, new NameComponent[] { });
     }
  }

  /**
   * Deletes the binding matching context index, id and kind; deleting a row that does not exist is
   * not detected here.
   */
  private void deleteEntry(int idx, int context_index, String id, String kind) throws CannotProceed {
      PreparedStatement pstm = PreparedStatements.psArray[idx][PreparedStatements.DEL_GPH_TBL];
      try {
        pstm.setInt(1, context_index);
        pstm.setString(2, id);
        pstm.setString(3, kind);

        pstm.executeUpdate();
      } catch(SQLException sqle) {
        processSQLException("deleteEntry: error occured!", sqle, null, idx);
        throw new CannotProceed(null, new NameComponent[] { });
      }
  }

  /**
   * Returns the open row set, with the type in column 1 and the reference in column 2, for the
   * caller to read and close.
   */
  private ResultSet getEntry(int idx, int context_index, String id, String kind) throws CannotProceed {
    ResultSet rs = null;
    PreparedStatement pstm = PreparedStatements.psArray[idx][PreparedStatements.REF_GPH_TBL];
    try {
      pstm.setInt(1, context_index);
      pstm.setString(2, id);
      pstm.setString(3, kind);
      rs = pstm.executeQuery();

      return rs;
    } catch (SQLException sqle) {
      processSQLException("getEntry: error occured!", sqle, rs, idx);
      throw new CannotProceed(null, new NameComponent[] { });
    } //catch
  }

  /**
   * Returns the criterion index stored for the given cluster index, or defaultValue when no row
   * exists; callers pass 0 and use the result to index Schema.CRITERION_NAME_MAP.
   */
  private int getCriterionType(int idx, int cluster_idx, int defaultValue) throws CannotProceed {
    ResultSet rs = null;
    PreparedStatement pstm = PreparedStatements.psArray[idx][PreparedStatements.SEL_CLS_TBL];
    try {
      pstm.setInt(1, cluster_idx);
      rs = pstm.executeQuery();

      if (!rs.next()) {
        return defaultValue;
      } else {
        int defValue = rs.getInt(1);
        rs.close();
        return defValue;
      }
    } catch (SQLException sqle) {
      processSQLException("getCriterionType: error occured!", sqle, rs, idx);
      throw new CannotProceed(null, new NameComponent[] { });
    }
  }
}
