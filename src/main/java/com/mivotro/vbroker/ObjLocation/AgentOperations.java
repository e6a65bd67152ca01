/*
 * Operations of the object location agent: queries for repository ids, instances, replicas and
 * available objects as references or Desc records, trigger registration, and a willRefreshOADs
 * flag. Every operation except the flag's getter and setter may throw Fail.
 */
package com.mivotro.vbroker.ObjLocation;

public interface AgentOperations {
  boolean willRefreshOADs();
  void willRefreshOADs(
    boolean newVal
  );
  void unreg_trigger(
    TriggerDesc desc,
    TriggerHandler handler
  )
    throws Fail;
  void reg_trigger(
    TriggerDesc desc,
    TriggerHandler handler
  )
    throws Fail;
  String[] all_repository_ids()
    throws Fail;
  Desc[] all_replica_descs(
    String repository_id,
    String location
  )
    throws Fail;
  org.omg.CORBA.Object[] all_replica(
    String repository_id,
    String location
  )
    throws Fail;
  Desc[] all_instances_descs(
    String repository_id
  )
    throws Fail;
  org.omg.CORBA.Object[] all_instances(
    String repository_id
  )
    throws Fail;
  Desc[][] all_available_descs()
    throws Fail;
  org.omg.CORBA.Object[][] all_available()
    throws Fail;
  String[] all_agent_locations()
    throws Fail;
}
