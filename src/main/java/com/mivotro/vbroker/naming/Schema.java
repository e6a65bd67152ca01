/*
 * Names of the naming service's four tables (contexts, name graph, cluster criteria, counters),
 * the isolation level of its writes and the criterion names by their stored number.
 */
package com.mivotro.vbroker.naming;

class Schema {
  static String TABLE_CTX_NAME;
  static String TABLE_GRAPH_NAME;
  static String TABLE_CLUSTER_NAME;
  static String TABLE_META_NAME;
  static final int ISOLATIONLEVEL = java.sql.Connection.TRANSACTION_READ_COMMITTED;
  static final String[] CRITERION_NAME_MAP = { "RoundRobin", "Random" };

  // The modifier (of the factory) goes between the base name and "_tbl", cut so that the name
  // stays within maxLen (0: no limit).
  static void setTableNames(String modifier, int maxLen) {
    TABLE_CTX_NAME = name("vbins_ctx", modifier, maxLen);
    TABLE_GRAPH_NAME = name("vbins_graph", modifier, maxLen);
    TABLE_CLUSTER_NAME = name("vbins_cluster", modifier, maxLen);
    TABLE_META_NAME = name("vbins_meta", modifier, maxLen);
  }

  private static String name(String base, String modifier, int maxLen) {
    if (maxLen > 0 && base.length() + modifier.length() + 4 > maxLen)
      modifier = modifier.substring(0, Math.max(0, maxLen - base.length() - 4));
    return base + modifier + "_tbl";
  }
}
