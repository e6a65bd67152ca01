/*
 * Server-side skeleton for the agent: a request's operation name is looked up in a static table,
 * which gives a group and an index, and the static _invoke then unmarshals the arguments from the
 * input stream, calls an AgentOperations target, and marshals either the result or a Fail
 * exception into a reply from the ResponseHandler. The servant reports its interface list from a
 * static id array, and _this narrows the activated object to Agent through AgentHelper.
 * Subclasses, such as the tie, provide the operations.
 */
package com.mivotro.vbroker.ObjLocation;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.ObjectSeqHelper;
import org.omg.CORBA.StringSequenceHelper;
import org.omg.CORBA.portable.OutputStream;

public abstract class AgentPOA extends org.omg.PortableServer.Servant
 implements com.mivotro.vbroker.ObjLocation.AgentOperations, org.omg.CORBA.portable.InvokeHandler
{

  static {
	  // The declaration of _ids further down has no initializer, so this assignment made earlier
	  // in class initialization is the value that stays.
	  _ids = new String[] {
		  "IDL:visigenic.com/ObjLocation/Agent:1.0"
	  };
  }
    
  /**
   * Gets this servant's reference through the servant base class and narrows it to Agent; the
   * second form names the ORB to use.
   */
  public Agent _this() {
     return AgentHelper.narrow(super._this_object());
  }

  public Agent _this(org.omg.CORBA.ORB orb) {
     return AgentHelper.narrow(super._this_object(orb));
  }

  public String[] _ids()
  {
    return _ids;
  }

  /**
   * Returns the same single-id array whatever POA or object id is passed.
   */
  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return _ids;
  }

  private static String[] _ids;
  // operation name -> {dispatch group, operation index}
  private static Dictionary _methods = new Hashtable();
  static
  {
    _methods.put("all_agent_locations",new int[]{0,0});
    _methods.put("all_available",new int[]{0,1});
    _methods.put("all_available_descs",new int[]{0,2});
    _methods.put("all_instances",new int[]{0,3});
    _methods.put("all_instances_descs",new int[]{0,4});
    _methods.put("all_replica",new int[]{0,5});
    _methods.put("all_replica_descs",new int[]{0,6});
    _methods.put("all_repository_ids",new int[]{0,7});
    _methods.put("reg_trigger",new int[]{0,8});
    _methods.put("unreg_trigger",new int[]{0,9});
    // Attribute accessors use the _get_ and _set_ operation names, mapped to the two
    // willRefreshOADs overloads.
    _methods.put("_get_willRefreshOADs",new int[]{0,10});
    _methods.put("_set_willRefreshOADs",new int[]{0,11});

  }
  /**
   * Unknown names and any group other than 0 both end in BAD_OPERATION. For example,
   * "all_instances" yields {0,3}, so group 0 passes index 3 to the static _invoke, which reads one
   * string and replies with an object sequence.
   */
  public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
  {
	org.omg.CORBA.portable.OutputStream _result = null;

    int[] methodInfo = (int[])_methods.get(method);
    if(methodInfo == null)
      throw new org.omg.CORBA.BAD_OPERATION();
    switch(methodInfo[0])
    {




      case 0:
        _result = _invoke(this, methodInfo[1], _input, handler);
        break;
      default:
        throw new org.omg.CORBA.BAD_OPERATION();
    }
    return _result;
  }

  /**
   * Static so it can dispatch to any AgentOperations, not only this servant. Each case reads
   * arguments in the order the caller marshalled them, calls the target, and only then creates the
   * reply, so a Fail thrown by the target leads to an exception reply instead; exceptions other
   * than Fail are not caught here.
   */
  public static org.omg.CORBA.portable.OutputStream _invoke(AgentOperations target, int method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
  {
  OutputStream _result = null;

  switch(method)
  {
    case 10: // _get_willRefreshOADs
    {
		// The initial true is always overwritten by the target's answer.
		boolean _result_bool = true;
	
		_result_bool = target.willRefreshOADs();
      	_result = handler.createReply();
	
    	_result.write_boolean(_result_bool);
      break;
    }
    case 11: // _set_willRefreshOADs
    {
      	boolean newVal;
      	newVal = (boolean)_input.read_boolean();
		     target.willRefreshOADs(newVal);
      	// The setter's reply carries no body.
      	_result = handler.createReply();
	
      break;
    }
    case 9: // unreg_trigger
    {
    	try {
      TriggerDesc desc;
      // The descriptor is read before the handler; this order must match the request encoding.
      desc = (TriggerDesc)TriggerDescHelper.read(_input);
      TriggerHandler handler0;
      handler0 = (TriggerHandler)TriggerHandlerHelper.read(_input);
		target.unreg_trigger(desc, handler0);
			
      _result = handler.createReply();
	
			} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				// Fail is marshalled through FailHelper after createExceptionReply, so the client
				// receives a user exception rather than a normal reply.
				FailHelper.write(_result,ex);	
			}	
      break;
    }
    case 8: // reg_trigger
    {
    	try {
      TriggerDesc desc;
      desc = (TriggerDesc)TriggerDescHelper.read(_input);
      TriggerHandler handler0;
      handler0 = (TriggerHandler)TriggerHandlerHelper.read(_input);
		target.reg_trigger(desc, handler0);
			
      _result = handler.createReply();
	
			} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				FailHelper.write(_result,ex);	
			}	
      break;
    }
    case 7: // all_repository_ids
    {
    	try {
		String[] _result_String_arr = null;
	
		_result_String_arr = target.all_repository_ids();
      	_result = handler.createReply();
	
    	StringSequenceHelper.write(_result,_result_String_arr);
      		} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				FailHelper.write(_result,ex);	
			}	
      break;
    }
    case 6: // all_replica_descs
    {
    	try {
      String repository_id;
      // repository_id comes before location on the wire, matching the operation's parameter order.
      repository_id = (String)_input.read_string();
      String location;
      location = (String)_input.read_string();
		Desc[] _result_Desc_arr = null;
	
		_result_Desc_arr = target.all_replica_descs(repository_id, location);
      	_result = handler.createReply();
	
    	DescSeqHelper.write(_result,_result_Desc_arr);
      		} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				FailHelper.write(_result,ex);	
			}	
      break;
    }
    case 5: // all_replica
    {
    	try {
      String repository_id;
      repository_id = (String)_input.read_string();
      String location;
      location = (String)_input.read_string();

		org.omg.CORBA.Object[] _result_Object_arr = null;
	
		_result_Object_arr = target.all_replica(repository_id, location);
      	_result = handler.createReply();
	
    	ObjectSeqHelper.write(_result,_result_Object_arr);
			} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				FailHelper.write(_result,ex);	
			}
      break;
    }
    case 4: // all_instances_descs
    {
    	try {
      String repository_id;
      repository_id = (String)_input.read_string();
		Desc[] _result_Desc_arr = null;
	
		_result_Desc_arr = target.all_instances_descs(repository_id);
      	_result = handler.createReply();
	
    	DescSeqHelper.write(_result,_result_Desc_arr);
      		} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				FailHelper.write(_result,ex);	
			}	
      break;
    }
    case 3: // all_instances
    {
    	try {
      String repository_id;
      repository_id = (String)_input.read_string();
		org.omg.CORBA.Object[] _result_Object_arr = null;
	
		_result_Object_arr = target.all_instances(repository_id);
      	_result = handler.createReply();
	
    	ObjectSeqHelper.write(_result,_result_Object_arr);
			} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				FailHelper.write(_result,ex);	
			}
      break;
    }
    case 2: // all_available_descs
    {
    	try {
		Desc[][] _result_Desc_arr_arr = null;
	
		_result_Desc_arr_arr = target.all_available_descs();
      	_result = handler.createReply();
	
    	DescSeqSeqHelper.write(_result,_result_Desc_arr_arr);
      		} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				FailHelper.write(_result,ex);	
			}	
      break;
    }
    case 1: // all_available
    {
    	try {
		org.omg.CORBA.Object[][] _result_Object_arr_arr = null;
	
		_result_Object_arr_arr = target.all_available();
      	_result = handler.createReply();
	
    	ObjSeqSeqHelper.write(_result,_result_Object_arr_arr);
			} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				FailHelper.write(_result,ex);	
			}
      break;
    }
    case 0: // all_agent_locations
    {
    	try {
		String[] _result_String_arr = null;
	
		_result_String_arr = target.all_agent_locations();
      	_result = handler.createReply();
	
    	StringSequenceHelper.write(_result,_result_String_arr);
			} catch ( Fail ex ) {
				_result = handler.createExceptionReply();
				
				FailHelper.write(_result,ex);	
			}
      break;
    }
    default:
      // An index not in the table, for instance 12, raises BAD_OPERATION, just as a name missing
      // from _methods does in the instance _invoke.
      throw new org.omg.CORBA.BAD_OPERATION();
  }
	return _result;
  }
}
