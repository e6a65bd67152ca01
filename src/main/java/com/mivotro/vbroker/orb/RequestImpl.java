package com.mivotro.vbroker.orb;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Implementation of the org.omg.CORBA.Request interface
 */

public class RequestImpl extends org.omg.CORBA.Request
{
    private org.omg.CORBA.ORB _orb;
    private org.omg.CORBA.portable.ObjectImpl _target;
    private Context _ctx;
    private String _operation;
    private NVList _arguments;
    private NamedValue _result;
    private ExceptionList _exceptions;
    private ContextList _contexts;
    private Environment _env;
    private Thread _thread;

    RequestImpl (org.omg.CORBA.portable.ObjectImpl target,
                 Context ctx,
                 String operation,
                 NVList arg_list,
                 NamedValue result,
                 ExceptionList exceptions,
                 ContextList contexts)
    {
        if (target == null || operation == null)
            throw new org.omg.CORBA.BAD_PARAM();

        _orb = target._orb();
        _target = target;
        _ctx = ctx;
        _operation = operation;

        _arguments = arg_list;
        if (_arguments == null)
            _arguments = this._orb.create_list( 0 );
        _result = result;
        if (_result == null)
            _result = this._orb.create_named_value( null, this._orb.create_any(), 0 );

        _exceptions = exceptions;
        _contexts = contexts;
        _env = _orb.create_environment ();
    }

    /**
     * Get the target object associated with the request.
     * @return The Object on which the request is invoked
     */
    public org.omg.CORBA.Object target ()
    {
        return _target;
    }

    /**
     * Get the method name associated with the request.
     * @return The name of the method being invoked
     */
    public String operation ()
    {
        return _operation;
    }

    /**
     * Get the NVList associated with the request.
     * @return The list of arguments for the operation
     */
    public NVList arguments ()
    {
        return _arguments;
    }

    /**
     * Get the NamedValue associated with the request.
     * @return the result of the invocation
     */
    public NamedValue result ()
    {
        return _result;
    }

    /**
     * Get the Environment associated with the request.
     * @return Environment for exceptions raised by invocations
     */
    public Environment env ()
    {
        return _env;
    }

    /**
     * Get the ExceptionList associated with the request.
     * @return list of declared user exceptions that may be raised by the operation
     */
    public ExceptionList exceptions ()
    {
        if (_exceptions == null)
            _exceptions = this._orb.create_exception_list();

        return _exceptions;
    }

    /**
     * Get the ContextList associated with the request.
     * @return list of context strings that may need to be resolved and sent
     *         with the request
     */
    public ContextList contexts ()
    {
        if (_contexts == null)
            _contexts = this._orb.create_context_list();
        return _contexts;
    }

    /**
     * Set the Context associated with the request.
     * @param ctx the Context to be used in the request
     */
    public void ctx ( Context ctx )
    {
        _ctx = ctx;
    }

    /**
     * Get the Context associated with the request.
     * @return Context to be used in the request
     */
    public Context ctx ()
    {
        return _ctx;
    }

    /**
     * Add a named, in argument
     * @param name parameter name
     * @return in Any argument value
     */
    public Any add_named_in_arg ( String name )
    {
        return _arguments.add_item( name, org.omg.CORBA.ARG_IN.value ).value();
    }

    /**
     * Add an in argument
     * @return in Any argument value
     */
    public Any add_in_arg ()
    {
        return add_named_in_arg( null );
    }

    /**
     * Add a named, inout argument
     * @param name parameter name
     * @return inout Any argument value
     */
    public Any add_named_inout_arg ( String name )
    {
        return _arguments.add_item( name, org.omg.CORBA.ARG_INOUT.value ).value();
    }

    /**
     * Add an inout argument
     * @return inout Any argument value
     */
    public Any add_inout_arg ()
    {
        return add_named_inout_arg ( null );
    }

    /**
     * Add a named, out argument
     * @param name parameter name
     * @return out Any argument value
     */
    public Any add_named_out_arg ( String name )
    {
        return _arguments.add_item( name, org.omg.CORBA.ARG_OUT.value ).value();
    }

    /**
     * Add an out argument
     * @return out Any argument value
     */
    public Any add_out_arg ()
    {
        return add_named_out_arg( null );
    }

    /**
     * Set the return type of the operation
     */
    public void set_return_type ( TypeCode tc )
    {
        _result.value().type( tc );
    }

    /**
     * Get return result of the operation
     * @return Any that contains result
     */
    public Any return_value ()
    {
        return _result.value();
    }

    /**
     * Invoke the request. Blocks until return
     */
    public void invoke ()
    {
        changeState();
        _invoke(true);
    }

    void invoke_internal ()
    {
        _invoke(true);
    }

    /**
     * Send the request without return information
     */
    public void send_oneway ()
    {
        changeState();
        _invoke( false );

    }

    /**
     * Send the request, store return information for later retrieval
     */
    public void send_deferred ()
    {
        changeState();
        this._thread = new RequestThread (this);
        this._thread.start ();
    }

    private final void checkThread(String method)
    {
        if (this._thread == null)
        {
            throw new org.omg.CORBA.BAD_OPERATION("Must call send_deferred before calling " + method);
        }
    }

    private final void changeState()
    {
        if (this._state != this.INITIAL)
        {
          throw new org.omg.CORBA.BAD_INV_ORDER(1330446346, CompletionStatus.COMPLETED_MAYBE);
        }
        this._state = this.INVOKED;
    }

    /**
     * Block until response returns and thread terminates
     */
    public void get_response ()
    {
        checkThread ("get_response");
        try {
           this._thread.join ();
           this._thread = null;
        }
        catch (InterruptedException ex) {
            // do nothing
        }
    }

    /**
     * Ask if response has returned
     */
    public boolean poll_response ()
    {
        if (this._state == this.INITIAL)
            throw new org.omg.CORBA.BAD_INV_ORDER(1330446347, CompletionStatus.COMPLETED_MAYBE);
       checkThread ("poll_response");
       return (this._thread.isAlive() == false);
    }

    private final void _invoke (boolean responseExpected)
    {

    ClientThreadInfo.instance((ORB) _orb).setAttribute ("", this);
    InputStream inputStream = null;
    OutputStream ostr;
    try
    {

      do
      {
        try
        {
          // create the stream
          ostr = _target._request( _operation, responseExpected );

          // set the out flag;
          outArgs = false;

	     // stream in the args
          int argc = this._arguments.count ();
          for (int arg=0; arg<argc; arg++)
          {
            NamedValue namedVal = this._arguments.item (arg);
            int flags = namedVal.flags ();
            if ((flags & org.omg.CORBA.ARG_OUT.value) != 0)
            {
              if (responseExpected == false)
                throw new org.omg.CORBA.BAD_PARAM ();
              outArgs = true;
            }
            if ((flags & org.omg.CORBA.ARG_IN.value) != 0)
              namedVal.value().write_value ( ostr );
          }
          if (_ctx != null)
            ((ContextImpl) _ctx).write( ostr, this.contexts() );

          // invoke the method
          inputStream = _target._invoke( ostr );
          break;
        }
        catch (org.omg.CORBA.portable.RemarshalException ex)
        {
          // continue looping
        }
        catch (org.omg.CORBA.portable.ApplicationException ex)
        {
	  try {
	      int userExceptionC = this.exceptions().count ();
	      for( int excountr = 0; excountr < userExceptionC; excountr++ )
	      {
		  TypeCode tc = this.exceptions().item( excountr );
		  String id = tc.id();

		  if (id.equals( ex.getId() ))
		  {
		      Any exType = this._orb.create_any();
		      exType.read_value( ex.getInputStream(), tc );
		      _env.exception( new org.omg.CORBA.UnknownUserException( exType ) );
		      break;
		  }
	      }
          }
          catch (org.omg.CORBA.UserException e) {
              throw new org.omg.CORBA.INTERNAL(e.toString());
          }

          if (_env.exception() == null)
	      _env.exception( new org.omg.CORBA.UNKNOWN("User exception not in exception list: " + ex.getId()) );
          return;
        }
      }
      while (true);

      // results already read by unmarshal_arguments are not read again
      if (responseExpected && !already_unmarshalled)
      {
        TypeCode resultTC = this._result.value().type();
        if (resultTC.kind().value() != TCKind._tk_null)
        {
          this._result.value().read_value ( inputStream, resultTC );
        }

        if (outArgs)
        {
          int argc = this._arguments.count ();
          for (int arg=0; arg<argc; arg++)
          {
            NamedValue namedVal = this._arguments.item (arg);
            if ((namedVal.flags() & org.omg.CORBA.ARG_OUT.value) != 0)
              namedVal.value().read_value ( inputStream, namedVal.value().type());
          }
        }
      }
    }
    catch (org.omg.CORBA.Bounds e)
    {
      // since we built this from the argument lists, this cannot happen
      throw new org.omg.CORBA.INTERNAL(e.toString());
    }
  }

  public String toString ()
  {
    return "org.omg.CORBA.Request[target="+this._target+",operation="+this._operation+"]";
   }


 //------- Hooks from Dynamic Stubs
    public NVList unmarshal_arguments( com.mivotro.vbroker.CORBA.portable.InputStream is, boolean out_reply_expected)
    {
      if (!out_reply_expected || is == null) {
        return this._arguments;
      }

      InputStream inputStream = copy_stream(is);

      TypeCode resultTC = this._result.value().type();
      if (resultTC.kind().value() != TCKind._tk_null)
      {
        _result.value().read_value( inputStream, resultTC );
      }

      try
      {
        if (outArgs)
        {
          int argc = this._arguments.count ();
          for (int arg=0; arg<argc; arg++)
          {
            NamedValue namedVal = this._arguments.item (arg);
            if ((namedVal.flags() & org.omg.CORBA.ARG_OUT.value) != 0)
              namedVal.value().read_value ( inputStream, namedVal.value().type());
          }
        }
      }
      catch (org.omg.CORBA.Bounds e)
      {
        // since we built this from the argument lists, this cannot happen
        throw new org.omg.CORBA.INTERNAL(e.toString());
      }

      already_unmarshalled = true;

      return this._arguments;
    }


    public Any unmarshal_result ( com.mivotro.vbroker.CORBA.portable.InputStream is, boolean out_reply_expected)
    {
      if (!out_reply_expected || is == null) {
        return this._result.value();
      }

      InputStream inputStream = copy_stream(is);

      TypeCode resultTC = this._result.value().type();
      if (resultTC.kind().value() != TCKind._tk_null)
      {
        _result.value().read_value( inputStream, resultTC );
      }
      return this._result.value();
    }

    private com.mivotro.vbroker.CORBA.portable.InputStream
      copy_stream(com.mivotro.vbroker.CORBA.portable.InputStream is)
    {
      // save the dataOffset
      int dataOffset = is.dataOffset();
      // Actual_offset - account for the header in the count
      byte buffer[] = new byte[is.offset()];

      com.mivotro.vbroker.CORBA.portable.OutputStream os = 
	  (com.mivotro.vbroker.CORBA.portable.OutputStream) _orb.create_output_stream();
      is.offset(0);
      is.read_octet_array(buffer, 0, buffer.length);
      os.write_octet_array(buffer, 0, buffer.length);
      os.offset();
      com.mivotro.vbroker.CORBA.portable.InputStream copyOfIS = (com.mivotro.vbroker.CORBA.portable.InputStream) os.create_input_stream();
      copyOfIS.dataOffset(dataOffset);
      copyOfIS.offset(dataOffset);
      return copyOfIS;
    }

    private boolean already_unmarshalled = false;

    private short _state = INITIAL;
    private static short INITIAL = 0;
    private static short INVOKED = 1;

    private boolean outArgs;
}
