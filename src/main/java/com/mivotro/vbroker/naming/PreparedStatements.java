/*
 * Builds and keeps one set of thirteen prepared SQL statements per JDBC connection for the
 * database-backed naming store. prepare must run first: it picks the row-locking syntax from the
 * JDBC URL prefix and compiles each graph, context, cluster and meta table query for every
 * connection in the given array. Callers take a statement by connection position and one of the
 * index constants, and closePreparedStatements closes them all with the same connection array.
 */
package com.mivotro.vbroker.naming;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class PreparedStatements {

  /**
   * First index is the connection's position in the array passed to prepare; second is one of the
   * constants below.
   */
  static PreparedStatement psArray[][];

  /**
   * Each constant is a column of psArray, so values must stay distinct and below 13.
   */
  final static int SEL_FOR_UPD      = 0;
  final static int SEL_GPH_TBL      = 1;
  final static int INS_GPH_TBL      = 2;
  final static int TYP_GPH_TBL      = 3;
  final static int DEL_GPH_TBL      = 4;
  final static int REF_GPH_TBL      = 5;
  final static int SELUPD_GPH_TBL   = 6;
  final static int SEL_CLS_TBL      = 7;
  final static int SEL_META_TBL     = 8;  
  final static int UPD_META_TBL	    = 9; 
  final static int INS_CTX_TBL	    = 10; 
  final static int SEL_FOR_NOTHING  = 11; 
  final static int SEL2_GPH_TBL     = 12;

  protected static void prepare(Connection jconns[]) throws SQLException
  {
	  // Calling prepare again replaces the whole shared array; statements are made for every
	  // connection in the same pass.
	  psArray = new PreparedStatement [jconns.length][13];
	  
	  // The URL prefix selects the locking dialect: the weblogic, sqlserver and jtds sqlserver
	  // prefixes get the "with (UPDLOCK ROWLOCK)" table hint, sybase gets "holdlock", and any
	  // other URL gets a trailing "for update".
	  String url = JDBCConnection.getUrl();

       for (int i=0; i < jconns.length; i++)
       { 
	// select for update ...
	  if (url.startsWith("jdbc:weblogic") ||
			  url.startsWith("jdbc:sqlserver") ||
			  url.startsWith("jdbc:jtds:sqlserver"))  //mssql
	       psArray[i][SEL_FOR_UPD]=jconns[i].prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+ " with (UPDLOCK ROWLOCK)"+	 " where CTX_INDEX= ? ");
	  else if(url.startsWith("jdbc:sybase"))
	       psArray[i][SEL_FOR_UPD]=jconns[i].prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+ " holdlock where CTX_INDEX= ? ");
	  else
	       psArray[i][SEL_FOR_UPD]=jconns[i].prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+ " where CTX_INDEX= ? for update");

	  String CTX_INDEX[] = {"CTX_INDEX"};
	  // Given the table and the result column names; statements that return no rows (insert,
	  // update, delete) get no such call.
	  Accelerator.preDefineColType(psArray[i][SEL_FOR_UPD], Schema.TABLE_CTX_NAME, CTX_INDEX);

	// resolve/ resolveDefaultContext /resolveContext
	  psArray[i][SEL_GPH_TBL]=jconns[i].prepareStatement("select PARENT_CTX_INDEX from "+Schema.TABLE_GRAPH_NAME+	" where "+
									  "PARENT_CTX_INDEX =? and NAME_ID=? and NAME_KIND=? ");

	  String label[] = {"PARENT_CTX_INDEX"};
	  Accelerator.preDefineColType(psArray[i][SEL_GPH_TBL], Schema.TABLE_GRAPH_NAME, label);

	// bindCtx , bindNewCtx
	  psArray[i][INS_GPH_TBL]=jconns[i].prepareStatement("insert into "+Schema.TABLE_GRAPH_NAME+
							 "(PARENT_CTX_INDEX, NAME_ID, NAME_KIND, C_TYPE, REFERENCE) "+"values ( ? , ? , ? , ? , ?)");

       // bind bind_context_ext
	  psArray[i][TYP_GPH_TBL]=jconns[i].prepareStatement("select C_TYPE from "+Schema.TABLE_GRAPH_NAME+
								" where PARENT_CTX_INDEX=? and "+"NAME_ID=? and NAME_KIND=? ");

	  String C_TYPE[] = {"C_TYPE"};
	  Accelerator.preDefineColType(psArray[i][TYP_GPH_TBL],Schema.TABLE_GRAPH_NAME,C_TYPE);

       // unbindCtx
	  psArray[i][DEL_GPH_TBL]=jconns[i].prepareStatement("delete from "+Schema.TABLE_GRAPH_NAME+ 
							     " where PARENT_CTX_INDEX=? and "+"NAME_ID=? and NAME_KIND=? ");

       // resolveCtx
	  psArray[i][REF_GPH_TBL]=jconns[i].prepareStatement("select C_TYPE,REFERENCE from "+Schema.TABLE_GRAPH_NAME+
	                              " where "+"PARENT_CTX_INDEX=? and NAME_ID=? and NAME_KIND=? ");

	  String CTYP_REFERENCE[] = {"C_TYPE","REFERENCE"};
	  Accelerator.preDefineColType(psArray[i][REF_GPH_TBL],Schema.TABLE_GRAPH_NAME,CTYP_REFERENCE);

       // list
	   if(url.startsWith("jdbc:weblogic") ||
		  url.startsWith("jdbc:sqlserver") ||
		  url.startsWith("jdbc:jtds:sqlserver"))  //mssql
	   	 psArray[i][SELUPD_GPH_TBL]=jconns[i].prepareStatement("select C_TYPE, NAME_ID, NAME_KIND from "+
														Schema.TABLE_GRAPH_NAME+ " with (UPDLOCK ROWLOCK)"+
	                              									" where PARENT_CTX_INDEX = ? ");
	   else if(url.startsWith("jdbc:sybase"))
		  psArray[i][SELUPD_GPH_TBL]=jconns[i].prepareStatement("select C_TYPE, NAME_ID, NAME_KIND from "+
													Schema.TABLE_GRAPH_NAME+ " holdlock where PARENT_CTX_INDEX = ? ");         
       else
		  psArray[i][SELUPD_GPH_TBL]=jconns[i].prepareStatement("select C_TYPE, NAME_ID, NAME_KIND from "+
														Schema.TABLE_GRAPH_NAME+" where PARENT_CTX_INDEX = ? for update ");
	  // Same three columns as SEL2_GPH_TBL below, which reads them without a lock.
	  String CTXT_NAME_KIND[] = {"C_TYPE","NAME_ID","NAME_KIND"};

	  Accelerator.preDefineColType(psArray[i][SELUPD_GPH_TBL],Schema.TABLE_GRAPH_NAME,CTXT_NAME_KIND);

	   // resolveCtx
	  psArray[i][SEL_CLS_TBL]=jconns[i].prepareStatement("select CRITERION_TYPE from "+Schema.TABLE_CLUSTER_NAME+
	                                      " where CLUSTER_INDEX = ? ");

	  String CRITERION_TYPE[] = {"CRITERION_TYPE"};
	  Accelerator.preDefineColType(psArray[i][SEL_CLS_TBL], Schema.TABLE_CLUSTER_NAME, CRITERION_TYPE);

	  // Statements for getting a new context index
	  if(url.startsWith("jdbc:weblogic") ||
		  url.startsWith("jdbc:sqlserver") ||
		  url.startsWith("jdbc:jtds:sqlserver"))  //mssql
	   psArray[i][SEL_META_TBL]=jconns[i].prepareStatement("select INDEX_VALUE from "+Schema.TABLE_META_NAME+ " with (UPDLOCK ROWLOCK)"+
	                                      " where C_TYPE = 'CTX_INDEX' ");
	  else if(url.startsWith("jdbc:sybase"))
	   psArray[i][SEL_META_TBL]=jconns[i].prepareStatement("select INDEX_VALUE from "+Schema.TABLE_META_NAME+ " holdlock where "+
	                                        "C_TYPE = 'CTX_INDEX' ");
	  else
	   psArray[i][SEL_META_TBL]=jconns[i].prepareStatement("select INDEX_VALUE from "+Schema.TABLE_META_NAME+" where "+
	                                      "C_TYPE = 'CTX_INDEX' for update");
	  // The locked read of the single CTX_INDEX counter row pairs with UPD_META_TBL below, so the
	  // read-then-write of the next index runs while that row is held.
	  String index_value[] = {"INDEX_VALUE"};
	  Accelerator.preDefineColType(psArray[i][SEL_META_TBL], Schema.TABLE_META_NAME, index_value);

	  psArray[i][UPD_META_TBL] = jconns[i].prepareStatement("update "+Schema.TABLE_META_NAME+" set INDEX_VALUE= ? "+" "+
							"where C_TYPE = 'CTX_INDEX'");

			
	  // The arguments are the new index and its context type.
	  psArray[i][INS_CTX_TBL] = jconns[i].prepareStatement("insert into "+Schema.TABLE_CTX_NAME+"(CTX_INDEX, CTX_TYPE) "+
	                            "values ( ? , ? )");

	  // Same query as SEL_FOR_UPD, but with no locking clause for any database.
	  psArray[i][SEL_FOR_NOTHING]=jconns[i].prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME+ " where CTX_INDEX= ?");

	  String CTX_INDEX2[] = {"CTX_INDEX"};
	  Accelerator.preDefineColType(psArray[i][SEL_FOR_NOTHING], Schema.TABLE_CTX_NAME, CTX_INDEX2);

	  // Statement used by list
	  psArray[i][SEL2_GPH_TBL]=jconns[i].prepareStatement("select C_TYPE, NAME_ID, NAME_KIND from "+
														Schema.TABLE_GRAPH_NAME+" where PARENT_CTX_INDEX = ?");
	  String CTXT_NAME_KIND2[] = {"C_TYPE","NAME_ID","NAME_KIND"};

	  Accelerator.preDefineColType(psArray[i][SEL2_GPH_TBL],Schema.TABLE_GRAPH_NAME,CTXT_NAME_KIND2);
       }
  }

  /**
   * Assumes the same connections array, or at least one no longer than the one passed to prepare,
   * because rows of psArray are reached by its indices.
   */
  public static void closePreparedStatements(Connection jconns[])
  {
       for (int i=0; i < jconns.length; i++)
       { 
	  for (int j=0; j < psArray[i].length; j++)
	      closeStatement(psArray[i][j]);
	
      }
  }

  /**
   * Null slots are skipped; a failure to close one statement is printed and does not stop the
   * remaining closes.
   */
  private static void closeStatement(PreparedStatement ps)
  {
      if (ps == null)
	  return;
      try {
	  ps.close();
      }  catch (SQLException e) {
	  e.printStackTrace();
      }
  }
}
