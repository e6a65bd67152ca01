/*
 * Helpers for the naming service's persistent store. They classify objects passed to bind and
 * rewrite stringified references so their object keys point at this factory's POAs. They also
 * migrate the version 1 tables to version 2. The bind helpers check repository ids and ask the
 * factory's POAs for object ids. convertSchema runs the migration inside one transaction and calls
 * modifyIORString and modifyClusteredObjIORString to rewrite the stored references. Both IOR
 * rewriters build POA names from the static JDBCFactory.fac.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ServiceId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;

public class SchemaUtil
{

	// Util method used by both jdbc & udf.
	//
    //  checkBindContextType():  
    //
    // Determines how a context passed to bind is stored.
    //
    // Parameters:
    //    orb:  orb used to stringify a remote context.
    //    fact: Factory (UDFFactory or JDBCFactory)
    //    obj:  object passed in bind function.
    //    kind[]:  receives 3 for a local context, 1 for a remote one.
    // 
    // @ return: object id of a local context, or the stringified IOR
    //           of a remote one.
    
    public static String checkBindContextType(ORB orb, BaseFactory fact, org.omg.CORBA.Object obj, int[] kind) 
					  throws CannotProceed
    {
		String ref = null;
		
		// If this is a newly registered context
		// (as opposed to a dynamically activated one [in the case
		// of a naming context cluster]), then we use its existing
		// object id (the local table index), not a newly generated
		// one.
		// The kind[0] value will be overwritten with a correct one below
		// if needed. First assume that it is a naming context (in the
		// vast majority of the cases it would be)
		
		kind[0] = 3;
		// reference_to_id succeeds only for references created by this factory's context POA. Any
		// exception is taken to mean the context is remote.
		try {
		    byte[] obj_id = fact.contextPOA().reference_to_id(obj);
		    // The object id bytes are decoded with the platform default charset and returned
		    // unchanged as the stored reference.
		    ref = new String(obj_id);	
		} catch(Exception e) {
				
		    // We have a remote naming context (i.e. not in our local POA). 
		    // We need to convert it to a string and store that string for
		    // future binding in the local database. 
		    kind[0] = 1;	
		    try {
			ref =  orb.object_to_string(obj);
		    } catch (Exception e2) {
			if(LOG._logLevel >= 3) {
			    LOG.err("SchemaUtil.checkBindContextType: caught exception converting remote context reference to IOR");
			}

			// If a reference can be neither resolved locally nor stringified, the bind is aborted
			// with an empty rest-of-name. kind[0] is already 1 at that point.
			throw new CannotProceed(null, new NameComponent[0]);
		    } 
		}
		
		return(ref);
    }

    // Returns -1 for a cluster of the local cluster POA (kind[0] receives its id),
    // -2 for a cluster not served by it, and 0 for anything else.
    public static int checkBindType(BaseFactory fact, org.omg.CORBA.Object obj, int[] kind) 
    {
		int result = 0;
		// kind[0] is cleared first, so callers see 0 unless a local cluster id is parsed below.
		kind[0] = 0;
			
		// The cast requires the reference to be this ORB's object implementation. Any other class
		// throws ClassCastException, which is not caught here.
		String repositoryId = ((com.mivotro.vbroker.CORBA.Object)obj)._repository_id();	
		if (repositoryId.equals("IDL:omg.org/CosNamingExt/Cluster:1.0")) {
		    // It is cluster object.
		    result = -1;	
		    boolean activatorValid = true;
		    try {
			byte[] obj_id = fact.clusterPOA().reference_to_id(obj);
			// The object id must hold a decimal cluster index, so the bytes "42" give kind[0] =
			// 42. A foreign reference or a non-numeric id lands in the catch.
			kind[0] = Integer.parseInt(new String(obj_id));
		    } catch(Exception e) {
			activatorValid = false;
		    }

		    // Only a cluster can get -2. Every other repository id keeps result 0.
		    if (!activatorValid) {
			result = -2;
		    }
		}
		return(result);
    }
	
    public static boolean isCtxOrCluster(org.omg.CORBA.Object obj)
    {
	boolean isValid = false;
	String repositoryId = ((com.mivotro.vbroker.CORBA.Object)obj)._repository_id();
	// Only exact repository-id matches count: a cluster, a NamingContextExt or the extended naming
	// context. Any other interface, including a plain NamingContext, gives false.
	if (repositoryId.equals("IDL:omg.org/CosNamingExt/Cluster:1.0")
	    ||
	    repositoryId.equals("IDL:omg.org/CosNaming/NamingContextExt:1.0")
	    ||
	    repositoryId.equals("IDL:omg.org/CosNamingExt/NamingContextExtExtended:1.0")) {
	    isValid = true;
	}
	return (isValid);
    }

    /**
     * Returns oldIOR re-stringified with each profile's object key replaced by a ServiceId. That
     * ServiceId names this factory's context or cluster POA and keeps the original object id. For
     * clusters the type id is also set to the standard cluster repository id.
     */
    public static String modifyIORString(com.mivotro.vbroker.orb.ORB orb, String oldIOR, boolean isCluster) 
    throws CannotProceed  
    {
	if(LOG._logLevel >= 7) {
	    LOG.debug("SchemaUtil.modifyIORString entered.");
	    if (isCluster) {
		LOG.debug("SchemaUtil.modifyIORString: for cluster");
	    }
	    else {
		LOG.debug("SchemaUtil.modifyIORString: for context");
	    }
	}

	IORValue  ior = null;
	byte[] id = null;
	String ret_str = null;
	String fact = JDBCFactory.fac;
	if(LOG._logLevel >= 7) {
	    LOG.debug("fact is " + fact);
	}

	String activator = null;
	if (isCluster) {
	    // For example, with JDBCFactory.fac set to "A", clusters map to the POA named
	    // "CLUSTER_POAA" and contexts to "CONTEXT_POAA".
	    activator = "CLUSTER_POA" + fact;
	}
	else {
	    activator = "CONTEXT_POA" + fact;
	}

	try {
	    ior = orb.string_to_ior(oldIOR);
	    if (isCluster) {
		ior.type_id = "IDL:omg.org/CosNamingExt/Cluster:1.0";
	    }
	    // The object id is read from the original string, so it reflects the old object key before
	    // any profile is changed.
	    id = orb.string_to_id(oldIOR);

	    for(int i=0; i<ior.profiles.length; i++) {

		// Each profile is cast to an IIOP profile body. A profile of another kind throws, which
		// ends in CannotProceed below.
		ProfileBodyValue profiledata = (ProfileBodyValue)ior.profiles[i];

		// Point the object key at the POA of this factory
		ServiceId oskey = new ServiceId(orb, activator, id);
		// Each profile gets its own ServiceId, all built from the same activator name and object
		// id.
		profiledata.object_key = oskey;
		
	    }

	    ret_str  = orb.ior_to_string(ior);

	} catch(Exception e) {
	    if(LOG._logLevel >= 7) {
		LOG.debug("SchemaUtil.modifyIORString: failed " + e);
	    }

	    // Any parse, cast or stringify failure is logged only at level 7 and surfaces as
	    // CannotProceed with an empty rest-of-name.
	    throw new CannotProceed(null, new NameComponent[0]);
	}

	return (ret_str);

    }
		
    //
    // Rewrites the cluster component inside the IOR of a clustered object
    // so that its cluster reference points at the local cluster POA.
    // Returns null if the IOR cannot be converted.
    //
    public static String modifyClusteredObjIORString(
            com.mivotro.vbroker.orb.ORB orb, String oldIOR) 
    throws CannotProceed {
	if(LOG._logLevel >= 7) {
	    LOG.debug("SchemaUtil.modifyClusteredObjIORString entered.");
	}

	IORValue  ior = null;
	String ret_str = null;
	try {
	    ior = orb.string_to_ior(oldIOR);

	    // Find the standard IIOP profile
	    int i=0;
	    // The loop stops at the first profile with tag 0, the IIOP profile tag. If none exists, i
	    // ends at profiles.length, the indexing below throws and the method returns null.
	    for(; i<ior.profiles.length; i++) {
		if(ior.profiles[i].tag() == 0) {
		    break;
		}
	    }

	    ProfileBodyValue profiledata = (ProfileBodyValue)ior.profiles[i];

	    ComponentValue compBean = null;
	    // Find the cluster component inside the profile
	    for(i=0;i<profiledata.components.length; i++) {
		if (profiledata.components[i].tag()
		    == ComponentImpl.TAG) {
		    compBean = profiledata.components[i];
		    break;
		}	   
	    }
	
	
	    // Without a cluster component, the IOR is re-stringified unchanged.
	    if (compBean != null) {
		TaggedComponent co = compBean.toTaggedComponent();
		String strVal = new String(co.component_data);
		// Component data has the form "<cluster IOR>/<rest>" and is split at the first slash. For
		// example, "IOR:ab/x/y" gives oidStr "IOR:ab" and refStr "x/y". Data without a slash makes
		// substring throw.
		String oidStr = strVal.substring(0, strVal.indexOf("/"));
		String refStr = strVal.substring(strVal.indexOf("/")+1);
		// Only the cluster IOR part is rewritten to point at this factory's cluster POA. The tail
		// after the slash is appended back unchanged.
		String ret = modifyIORString(orb, oidStr, true);
		oidStr = ret+"/"+refStr;
		// Set the new component
		compBean = new ComponentImpl(oidStr);
		profiledata.components[i] = compBean;

	    }

	    ret_str = orb.ior_to_string(ior);
	} catch(Exception e) {
	    // Every failure, including CannotProceed from modifyIORString, is printed and swallowed,
	    // leaving ret_str null. convertSchema skips the update when it gets null.
	    e.printStackTrace();
	}
	return(ret_str);
    }
	
    /**
     * Converts the tables from version 1 to version 2
     */

    public static void convertSchema(com.mivotro.vbroker.orb.ORB orb, Connection conn) 
        throws CannotProceed {

	try {
	    // With autocommit off, the whole migration commits once at the end or is rolled back in
	    // the SQLException handler.
	    conn.setAutoCommit(false);
            // For URLs with this prefix, the isolation is set to its current value, so it stays
            // unchanged. Every other connection runs the migration serializable.
            if(JDBCConnection.getUrl().startsWith("jdbc:interbase")) {
		conn.setTransactionIsolation(
		conn.getTransactionIsolation());
            } else {        
        conn.setTransactionIsolation(
        conn.TRANSACTION_SERIALIZABLE);
            }


	    PreparedStatement select_cluster_stmt = null;
    	PreparedStatement insert_cluster_stmt = null;
    	PreparedStatement update_ctx_stmt = null;
    	PreparedStatement update1_ctx_stmt = null;
		PreparedStatement drop_index_tbl_stmt = null;
		ResultSet rs;

	    // This statement is reused for several scans of vbins_graph_tbl by TYPE, and its parameter
	    // is set before each execution.
	    PreparedStatement select_graph_stmt = conn.prepareStatement("select REFERENCE, PARENT_CTX_INDEX, NAME_ID, NAME_KIND from vbins_graph_tbl where TYPE = ?");
	    Accelerator.preDefineColType(
	        select_graph_stmt,
	        "vbins_graph_tbl",
	        new String[] { 
	            "REFERENCE",
	            "PARENT_CTX_INDEX",
	            "NAME_ID",
	            "NAME_KIND"
	        } 
	    );
	    // update_ctx_stmt targets a single binding by old TYPE, parent context index, name id and
	    // name kind. update1_ctx_stmt retypes every row of a given TYPE at once.
	    update_ctx_stmt = conn.prepareStatement("update vbins_graph_tbl set TYPE = ? , REFERENCE = ? where TYPE = ? and PARENT_CTX_INDEX = ? and NAME_ID = ? and NAME_KIND = ?");
	    update1_ctx_stmt = conn.prepareStatement("update vbins_graph_tbl set TYPE = ? , REFERENCE = ? where TYPE = ?");

	    if ((LOG._logLevel >= 7)) {
	        LOG.debug("SchemaUtil.convertSchema: creating cluster table");
	    }

		//
		// create cluster table to Store Criterion meta data
		//
		PreparedStatement create_cluster_stmt = conn.prepareStatement("create table vbins_cluster_tbl (CLUSTER_INDEX      INTEGER, CRITERION_TYPE     INTEGER)");

	    // This fails if the table already exists. If the error message contains "already", the
	    // SQLException handler rolls back quietly instead of throwing.
	    create_cluster_stmt.executeUpdate();
			     
	    create_cluster_stmt.close();
	    select_cluster_stmt = conn.prepareStatement("select CTX_INDEX, CTX_TYPE from vbins_ctx_tbl where CTX_TYPE = 3");
	    Accelerator.preDefineColType(
	        select_cluster_stmt,
	        "vbins_ctx_tbl",
	        new String[] { 
	            "CTX_INDEX", 
	            "CTX_TYPE"
	        } 
	    );
	    rs = select_cluster_stmt.executeQuery();
	    int ctx_index;
	    // Each context with CTX_TYPE 3 gets a cluster row with CRITERION_TYPE 0. The index comes
	    // from an int column and is concatenated into the SQL.
	    while(rs.next()) {
		ctx_index =  rs.getInt(1);
		insert_cluster_stmt = 
		conn.prepareStatement("insert into vbins_cluster_tbl values ("+ctx_index+",0)");
		insert_cluster_stmt.executeUpdate();
		insert_cluster_stmt.close();
	    }
	    rs.close();
	    if(insert_cluster_stmt != null) insert_cluster_stmt.close();
	    select_cluster_stmt.close();
	    
	    // 
	    // Rename index table and Insert record for schema version
	    //

	    if ((LOG._logLevel >= 7)) {
	        LOG.debug("SchemaUtil.convertSchema: renaming index table and inserting version ...");
	    }

	    create_cluster_stmt = conn.prepareStatement("create table vbins_meta_tbl (TYPE VARCHAR(255),INDEX_VALUE INTEGER)");
	    create_cluster_stmt.executeUpdate();
	    create_cluster_stmt.close();

	    // Records SCHEMA_VERSION 2 in the new meta table.
	    select_cluster_stmt = conn.prepareStatement("insert into vbins_meta_tbl values ('SCHEMA_VERSION', 2)");
	    select_cluster_stmt.executeUpdate();
    	if (select_cluster_stmt != null) {
	        select_cluster_stmt.close();
    	}
            
	    int nextIndexValue=0;
	    select_cluster_stmt = conn.prepareStatement("select INDEX_VALUE from vbins_index_tbl where TYPE = 'CTX_INDEX'");
	    Accelerator.preDefineColType(
	        select_cluster_stmt,
	        "vbins_index_tbl",
	        new String[] { "INDEX_VALUE" }
	    );
	    rs = select_cluster_stmt.executeQuery();
	    // The next context index is carried over. If vbins_index_tbl has no CTX_INDEX row, 0 is
	    // stored.
	    if (rs.next()) {
		nextIndexValue = rs.getInt(1); 
	    }
	    rs.close();
	    select_cluster_stmt.close();

	    select_cluster_stmt = conn.prepareStatement("insert into vbins_meta_tbl values ('CTX_INDEX', "+nextIndexValue+")");
	    select_cluster_stmt.executeUpdate();
	    select_cluster_stmt.close();
	    // The old index table is dropped only after its counter has been copied into
	    // vbins_meta_tbl.
	    drop_index_tbl_stmt = conn.prepareStatement("drop table vbins_index_tbl");
	    drop_index_tbl_stmt.executeUpdate();
	    if(drop_index_tbl_stmt!=null) {
		drop_index_tbl_stmt.close();
	    }

	    //
	    // Update remote context references in graph_tbl
	    //

	    int pidx;
	    String ref, id, kind;

	    // TYPE 1 rows hold stringified remote contexts, as written by checkBindContextType. Each
	    // is rewritten to point at this factory's context POA and written back by its parent, id
	    // and kind.
	    select_graph_stmt.setInt(1, 1);
	    rs = select_graph_stmt.executeQuery();
	    while(rs.next()) {
		ref = rs.getString(1);
		pidx = rs.getInt(2);
		id = rs.getString(3);
		kind = rs.getString(4);
		    
		// If the rewrite fails, CannotProceed reaches the generic catch at the end, and the method
		// throws a new CannotProceed.
		String new_ref = modifyIORString(orb, ref,false);
		if ((LOG._logLevel >= 7)) {
		    LOG.debug("SchemaUtil.convertSchema: updating remote ctx REFERENCE...");
		    LOG.debug("old REFERENCE:" + ref);
		    LOG.debug("new REFERENCE:" + new_ref);
		}
		update_ctx_stmt.setInt(1, 1);
		update_ctx_stmt.setString(2, new_ref);	
		update_ctx_stmt.setInt(3, 1);	
		update_ctx_stmt.setInt(4, pidx);
		update_ctx_stmt.setString(5, id);	
		update_ctx_stmt.setString(6, kind);	
		update_ctx_stmt.executeUpdate();
		update_ctx_stmt.clearParameters();
		select_graph_stmt.clearParameters();
	    }
	    rs.close();

	    //
	    // Convert references bound with TYPE 0: clusters, naming contexts
	    // and objects inside clusters
	    // 

	    select_cluster_stmt = conn.prepareStatement("select REFERENCE,PARENT_CTX_INDEX from vbins_graph_tbl where TYPE = 0");
	    Accelerator.preDefineColType(
	        select_cluster_stmt,
	        "vbins_graph_tbl",
	        new String[] { "REFERENCE", "PARENT_CTX_INDEX" }
	    );
	    // Each TYPE 0 row is classified by its IOR type id. The vendor cluster id marks a cluster
	    // and NamingContextExt marks a context. Anything else, including a string that fails to
	    // parse, is treated as an object reference.
	    rs = select_cluster_stmt.executeQuery();
	    PreparedStatement cluster_stmt=null;
	    PreparedStatement ctx_type_stmt=null;
	    ResultSet cluster_rs=null;
	    ResultSet graph_rs;
	    String graph_ref;
	    while(rs.next()) {
		ref = rs.getString(1);

		boolean notJDBCCluster=false;
		boolean isUDFCtx=false;
		
		try {
		    // Only this exact type id counts as a cluster. A reference that fails to parse is
		    // treated as not a cluster.
		    String cluster = orb.string_to_ior(ref).type_id;
		    if (!cluster.equals("IDL:com.mivotro/CosNamingExt/Cluster:1.0")) {
			notJDBCCluster = true;
		    }
		}
		catch(Exception e) {
		    notJDBCCluster = true;
		}
		
		if (notJDBCCluster) {
		    //
		    // Check if this is naming context with plain IOR string
		    //
		    try {
			if (orb.string_to_ior(ref).type_id.equals("IDL:omg.org/CosNaming/NamingContextExt:1.0")) {
			    isUDFCtx=true;
			}
		    }
		    catch(Exception e) {
			isUDFCtx = false;
		    }
		}
		   	
		if (!notJDBCCluster) {
		    //
		    // This is cluster reference 
		    //
		    String clusterStrOID = new String(orb.string_to_id(ref));
		    int clusterID = Integer.parseInt(clusterStrOID);
		    cluster_stmt = conn.prepareStatement("select CTX_INDEX from vbins_ctx_tbl where CTX_INDEX ="+clusterID);
		    Accelerator.preDefineColType(
		        cluster_stmt,
		        "vbins_ctx_tbl",
		        new String[] { "CTX_INDEX" }
		    );
				
		    cluster_rs = cluster_stmt.executeQuery();
					
		    // If the index exists in vbins_ctx_tbl, the cluster is local and its rows become TYPE
		    // -1 with the index as REFERENCE, so id "7" stores "7". Otherwise they become TYPE -2
		    // with the IOR rewritten for the cluster POA. These are the same values checkBindType
		    // returns.
		    if (cluster_rs.next()) {
			if ((LOG._logLevel >= 7)) {
			    LOG.debug("update vbins_graph_tbl  set TYPE = -1" + 
				      ", REFERENCE = "+clusterStrOID+
				      " where TYPE = 0" +
				      " and REFERENCE = " + ref);
			}
						
			// Matching rescans all TYPE 0 rows and compares REFERENCE in Java. Each match is
			// updated by parent, id and kind, so every binding of the same reference is converted.
			select_graph_stmt.setInt(1, 0);
			graph_rs = select_graph_stmt.executeQuery();
			while (graph_rs.next()) {
			    graph_ref = graph_rs.getString(1);
			    pidx = graph_rs.getInt(2);
			    id = graph_rs.getString(3);
			    kind = graph_rs.getString(4);
			    if (graph_ref.equals(ref)) {
				update_ctx_stmt.setInt(1, -1);
				update_ctx_stmt.setString(2,clusterStrOID);
				update_ctx_stmt.setInt(3, 0);
				update_ctx_stmt.setInt(4, pidx);
				update_ctx_stmt.setString(5, id);
				update_ctx_stmt.setString(6, kind);
				update_ctx_stmt.executeUpdate();
				update_ctx_stmt.clearParameters();
			    }
			}
			graph_rs.close();
		    }
		    else {
			String modifiedClusIOR= modifyIORString(orb, ref,true);
			if ((LOG._logLevel >= 7)) {
			    LOG.debug("update vbins_graph_tbl  set TYPE = -2" + 
				      ", REFERENCE = "+modifiedClusIOR+
				      " where TYPE = 0" +
				      " and REFERENCE = " + ref);
			}
						
			select_graph_stmt.setInt(1, 0);
			graph_rs = select_graph_stmt.executeQuery();
			while (graph_rs.next()) {
			    graph_ref = graph_rs.getString(1);
			    pidx = graph_rs.getInt(2);
			    id = graph_rs.getString(3);
			    kind = graph_rs.getString(4);
			    if (graph_ref.equals(ref)) {
				update_ctx_stmt.setInt(1, -2);
				update_ctx_stmt.setString(2,modifiedClusIOR);
				update_ctx_stmt.setInt(3, 0);
				update_ctx_stmt.setInt(4, pidx);
				update_ctx_stmt.setString(5, id);
				update_ctx_stmt.setString(6, kind);
				update_ctx_stmt.executeUpdate();
				update_ctx_stmt.clearParameters();
			    }
			}
			graph_rs.close();
		    }
		    cluster_rs.close();
		    cluster_stmt.close();
		    select_graph_stmt.clearParameters();
		}

		else if (isUDFCtx) {
		    // A naming context keeps TYPE 0, but its IOR is rewritten to point at the context POA.
		    String modifiedCtxIOR = modifyIORString(orb, ref,false);
		    if ((LOG._logLevel >= 7)) {
			LOG.debug("update vbins_graph_tbl  set TYPE = 0, REFERENCE = "+modifiedCtxIOR+
				  " where TYPE = 0" +
				  " and REFERENCE = " + ref);
		    }
		    select_graph_stmt.setInt(1, 0);
		    graph_rs = select_graph_stmt.executeQuery();
		    while (graph_rs.next()) {
			graph_ref = graph_rs.getString(1);
			pidx = graph_rs.getInt(2);
			id = graph_rs.getString(3);
			kind = graph_rs.getString(4);
			if (graph_ref.equals(ref)) {
			    update_ctx_stmt.setInt(1, 0);
			    update_ctx_stmt.setString(2,modifiedCtxIOR);
			    update_ctx_stmt.setInt(3, 0);
			    update_ctx_stmt.setInt(4, pidx);
			    update_ctx_stmt.setString(5, id);
			    update_ctx_stmt.setString(6, kind);
			    update_ctx_stmt.executeUpdate();
			    update_ctx_stmt.clearParameters();
			}
		    }
		    graph_rs.close();
		    select_graph_stmt.clearParameters();
		}
		
		else {
		    //
		    // This is object reference 
		    //
		    
		    pidx = rs.getInt(2);
		    // Object references are rewritten only when their parent context has CTX_TYPE 3, the
		    // type copied into the cluster table above. A missing parent row leaves ctx_type 0 and
		    // the binding unchanged.
		    int ctx_type = 0;
		
		    ctx_type_stmt = conn.prepareStatement("select CTX_TYPE from vbins_ctx_tbl where CTX_INDEX = "+pidx);
		    Accelerator.preDefineColType(
		        ctx_type_stmt,
		        "vbins_ctx_tbl",
		        new String[] { "CTX_TYPE" }
		    );	
		    cluster_rs = ctx_type_stmt.executeQuery();
		    if (cluster_rs.next()) {
				ctx_type = cluster_rs.getInt(1);
		    }
		    cluster_rs.close();
		    ctx_type_stmt.close();
		    if (ctx_type == 3) {
			String cluster_str_oid = modifyClusteredObjIORString(orb, ref);
			if ((LOG._logLevel >= 7)) {
			    LOG.debug("update vbins_graph_tbl set TYPE = 0, REFERENCE = " + cluster_str_oid +
				      " where TYPE = 0 and REFERENCE = " + ref);
			}
			select_graph_stmt.setInt(1, 0);
			graph_rs = select_graph_stmt.executeQuery();
			while (graph_rs.next()) {
			    graph_ref = graph_rs.getString(1);
			    pidx = graph_rs.getInt(2);
			    id = graph_rs.getString(3);
			    kind = graph_rs.getString(4);
			    // A null result from modifyClusteredObjIORString leaves these rows as they were.
			    if (cluster_str_oid != null && graph_ref.equals(ref)) {
				update_ctx_stmt.setInt(1, 0);
				update_ctx_stmt.setString(2,cluster_str_oid);
				update_ctx_stmt.setInt(3, 0);
				update_ctx_stmt.setInt(4, pidx);
				update_ctx_stmt.setString(5, id);
				update_ctx_stmt.setString(6, kind);
				update_ctx_stmt.executeUpdate();
				update_ctx_stmt.clearParameters();
			    }
			}
			graph_rs.close();
			select_graph_stmt.clearParameters();
		    }
		}
	    }
	    rs.close();
	    select_cluster_stmt.close();
	    drop_index_tbl_stmt.close();
	    if (cluster_stmt != null)
		cluster_stmt.close();
	    if (ctx_type_stmt != null)
		ctx_type_stmt.close();

	    // Convert all reference types above 2 to type 3, keeping the old type as REFERENCE
	    PreparedStatement stmt1 = conn.prepareStatement("select TYPE from vbins_graph_tbl where TYPE > 2");
	    int type;
	    rs = stmt1.executeQuery();
	    while(rs.next()) {
                    type = rs.getInt(1);
                    if ((LOG._logLevel >= 7)) {
                    		LOG.debug("update vbins_graph_tbl  set TYPE = 3" + 
                    		", REFERENCE = "+Integer.toString(type)+
                    		" where TYPE = " + type);
                    }
                    // For example, a row with TYPE 5 becomes TYPE 3 with REFERENCE "5". Because
                    // the update covers every row of that type at once, later rows of the same
                    // type find nothing left to change.
                    update1_ctx_stmt.setInt(1, 3);
                    update1_ctx_stmt.setString(2,Integer.toString(type));
                    update1_ctx_stmt.setInt(3, type);
                    update1_ctx_stmt.executeUpdate();
                    update1_ctx_stmt.clearParameters();
            }
	    rs.close();
	    stmt1.close();
	    // The commit happens before the remaining statements are closed and autocommit is
	    // restored.
	    conn.commit();
	    select_graph_stmt.close();
	    if (update_ctx_stmt != null)
		update_ctx_stmt.close();
	    if (update1_ctx_stmt != null)
		update1_ctx_stmt.close();
	    
	    // Turn autocommit mode back "ON"
	    conn.setAutoCommit(true);	    
	} catch(SQLException e) {
	    String msg = e.getMessage();
	    // An error whose message mentions "serialize" or "already" is rolled back, and the method
	    // then returns normally. Any other SQL error is printed, rolled back and reported as
	    // CannotProceed.
	    if(msg.indexOf("serialize") >= 0  || msg.indexOf("already") >= 0) {
	       
		try {
		    conn.rollback();
		    conn.setAutoCommit(true);
		} catch(SQLException sqlex) {
		    JDBCContext.printSQLException(sqlex);
		}
		
	    } else {
		e.printStackTrace();
			try {
			    conn.rollback();
			    conn.setAutoCommit(true);
			} catch (SQLException sqlex) {}
			throw new CannotProceed(null, new NameComponent[0]);
	    }
	} catch(Exception e) {
	    // Failures other than SQL errors, such as CannotProceed from the IOR helpers, are printed
	    // and rethrown as a new CannotProceed.
	    e.printStackTrace();
	    throw new CannotProceed(null, new NameComponent[0]);
	} 
    } 
    


   public static String getMark(String src) {
	// Strings shorter than 12 characters are returned unchanged, so "abc" gives "abc". Any string
	// of 12 or more characters gives the empty string.
	if(src.length() < 12)
		return src;
		    
	return "";	
}

}
