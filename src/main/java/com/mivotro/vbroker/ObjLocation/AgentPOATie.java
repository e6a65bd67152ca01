/*
 * Tie servant that forwards each agent operation unchanged to a separate AgentOperations delegate,
 * passing results and Fail exceptions straight back, so the implementation need not extend the
 * skeleton. It can carry its own POA for _default_POA.
 */
package com.mivotro.vbroker.ObjLocation;

import org.omg.PortableServer.POA;

public class AgentPOATie extends AgentPOA
{
  private AgentOperations _delegate;

  private POA _poa;
  /**
   * Without a POA argument, _poa stays null and _default_POA falls back to the servant base class.
   */
  public AgentPOATie(AgentOperations delegate)
  {
    _delegate = delegate;
  }
  public AgentPOATie(AgentOperations delegate, POA poa)
  {
    _delegate = delegate;
    _poa = poa;
  }
  public AgentOperations _delegate()
  {
    return _delegate;
  }
  /**
   * Replaces the target; later requests go to the new delegate.
   */
  public void _delegate(AgentOperations delegate)
  {
    _delegate = delegate;
  }
  /**
   * Returns the POA given at construction when there is one, otherwise the inherited default.
   */
  public POA _default_POA()
  {
    if(_poa != null)
      return _poa;
    else
      return super._default_POA();
  }
  /**
   * Both overloads back the attribute's get and set operations dispatched by the skeleton.
   */
  public boolean willRefreshOADs()
  {
    return _delegate.willRefreshOADs();
  }
  public void willRefreshOADs(boolean newVal)
  {
    _delegate.willRefreshOADs(newVal);
  }
  public void unreg_trigger(TriggerDesc desc, TriggerHandler handler)
    throws Fail
  {
    _delegate.unreg_trigger(desc, handler);
  }
  public void reg_trigger(TriggerDesc desc, TriggerHandler handler)
    throws Fail
  {
    _delegate.reg_trigger(desc, handler);
  }
  public String[] all_repository_ids()
    throws Fail
  {
    return _delegate.all_repository_ids();
  }
  public Desc[] all_replica_descs(String repository_id, String location)
    throws Fail
  {
    return _delegate.all_replica_descs(repository_id, location);
  }
  public org.omg.CORBA.Object[] all_replica(String repository_id, String location)
    throws Fail
  {
    return _delegate.all_replica(repository_id, location);
  }
  public Desc[] all_instances_descs(String repository_id)
    throws Fail
  {
    return _delegate.all_instances_descs(repository_id);
  }
  public org.omg.CORBA.Object[] all_instances(String repository_id)
    throws Fail
  {
    return _delegate.all_instances(repository_id);
  }
  public Desc[][] all_available_descs()
    throws Fail
  {
    return _delegate.all_available_descs();
  }
  public org.omg.CORBA.Object[][] all_available()
    throws Fail
  {
    return _delegate.all_available();
  }
  public String[] all_agent_locations()
    throws Fail
  {
    return _delegate.all_agent_locations();
  }
}
