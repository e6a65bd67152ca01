/*
 * Client-side proxy for Storage: each of its six StorageOperations methods either marshals the
 * call to a remote object or, when _is_local() reports true, calls a servant obtained from
 * _servant_preinvoke directly. Remote calls write arguments with the Property helpers, send them
 * with _invoke, read any result back, and turn a returned user exception into StorageException or
 * NameInvalid by matching its repository id. Local calls report the outcome to a ServantObjectExt
 * and release each obtained servant with _servant_postinvoke. The static _opsClass, loaded once,
 * is passed to every _servant_preinvoke call.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertyHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertySequenceHelper;

import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;

/**
 * The stub declares no instance fields, so all per-call state lives in the locals of each method.
 */
public class _StorageStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements Storage
{
  /**
   * Hands back the shared static array itself rather than a copy.
   */
  public String[] _ids() { return __ids; }

  /**
   * Holds exactly one repository id, the only type this stub reports through _ids().
   */
  private static String[] __ids = {
      "IDL:mivotro.com/ServerManager/Storage:1.0"};

  public void write_property(Property property) throws StorageException
  {
    // retried on remarshal or when no local servant is available
    while(true) {
    // Each pass through the remote branch builds the request from scratch, so the argument is
    // marshalled afresh after every retry.
    if (!_is_local()) {
      // Starts null so that, if the request fails before a reply stream exists, the finally block
      // passes null to _releaseReply.
      org.omg.CORBA.portable.InputStream $in = null;
      try {
        org.omg.CORBA.portable.OutputStream $out = _request("write_property",true);
        // A null property is rejected with BAD_PARAM after the request stream is opened but before
        // anything is written to it; the finally block still runs with $in null.
        if (property == null)
          throw new org.omg.CORBA.BAD_PARAM("Invalid array length");
        PropertyHelper.write($out,property);
        $in = _invoke($out);
        return;
      } catch(org.omg.CORBA.portable.ApplicationException $ex) {
        // The repository id decides the mapping: StorageException's id is unmarshalled into that
        // type and thrown, and any other id becomes UNKNOWN carrying the id in its message, as no
        // other user exception is declared.
        String _id = $ex.getId();
        if (_id.equals(StorageExceptionHelper.id())){
          throw StorageExceptionHelper.read($ex.getInputStream());
        }
        else
          throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: "+_id);
      } catch(org.omg.CORBA.portable.RemarshalException _rm) {
        continue;
      } finally {
        _releaseReply($in);
      }
    } else {
      // _opsClass names the operations interface the servant is cast to below; a null result sends
      // the loop back to re-check _is_local(), so the next pass may go remote.
      ServantObject _so = _servant_preinvoke("write_property",_opsClass);
      // This test sits outside the try, so _servant_postinvoke runs only for a servant object
      // actually obtained.
      if (_so == null) {
          continue;
      }
      StorageOperations _localServant = (StorageOperations)_so.servant;
      try {
        _localServant.write_property(property);
        // Only ServantObjectExt instances get completion callbacks; a plain ServantObject is just
        // released in the finally block.
        if (_so instanceof ServantObjectExt) {
           ((ServantObjectExt)_so).normalCompletion();
        }
        return;
      } catch (StorageException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (RuntimeException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (Error ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } finally {
        // Runs after success and after each rethrow, pairing every obtained servant object with
        // exactly one _servant_postinvoke.
        _servant_postinvoke(_so);
      }
    }
    }
  }

  /**
   * Same loop shape as write_property; the whole array is marshalled as one sequence, so all
   * properties go out in a single _invoke.
   */
  public void write_properties(Property properties[]) throws StorageException
  {
    while(true) {
    if (!_is_local()) {
      org.omg.CORBA.portable.InputStream $in = null;
      try {
          org.omg.CORBA.portable.OutputStream $out = _request("write_properties",true);
          PropertySequenceHelper.write($out,properties);
          $in = _invoke($out);
          return;
      } catch(org.omg.CORBA.portable.ApplicationException $ex) {
        String _id = $ex.getId();
        if (_id.equals(StorageExceptionHelper.id())){
          throw StorageExceptionHelper.read($ex.getInputStream());
        }
        else
          throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: "+_id);
      } catch(org.omg.CORBA.portable.RemarshalException _rm) {
        continue;
      } finally {
        _releaseReply($in);
      }
    } else {
        ServantObject _so = _servant_preinvoke("write_properties",_opsClass);
      if (_so == null) {
          continue;
      }
      StorageOperations _localServant = (StorageOperations)_so.servant;
      try {
        _localServant.write_properties(properties);
        if (_so instanceof ServantObjectExt) {
           ((ServantObjectExt)_so).normalCompletion();
        }
        return;
      } catch (StorageException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (RuntimeException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (Error ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } finally {
        _servant_postinvoke(_so);
      }
    }
    }
  }

  /**
   * Unlike the void methods, this retries by calling itself instead of looping, so each remarshal
   * or missing servant adds a stack frame; the Property comes from PropertyHelper.read on the
   * reply or straight from the servant.
   */
  public Property read_property(String name) throws StorageException, NameInvalid
  {
    if (!_is_local()) {
      org.omg.CORBA.portable.InputStream $in = null;
      try {
          org.omg.CORBA.portable.OutputStream $out = _request("read_property",true);
          // The name is the only argument and is written as a plain string.
          $out.write_string(name);
          $in = _invoke($out);
          return PropertyHelper.read($in);
      } catch(org.omg.CORBA.portable.ApplicationException $ex) {
        // Two user exceptions are recognised, StorageException tested first and then NameInvalid;
        // each is unmarshalled from the exception's stream, and any other id becomes UNKNOWN.
        String _id = $ex.getId();
        if (_id.equals(StorageExceptionHelper.id())){
          throw StorageExceptionHelper.read($ex.getInputStream());
        }
        else
        if (_id.equals(NameInvalidHelper.id())){
          throw NameInvalidHelper.read($ex.getInputStream());
        }
        else
          throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: "+_id);
      } catch(org.omg.CORBA.portable.RemarshalException _rm) {
          // The recursive call runs inside the catch, so this frame's finally releases $in only
          // after the retried call has returned or thrown.
          return read_property(name);
      } finally {
          _releaseReply($in);
      }
    } else {
        ServantObject _so = _servant_preinvoke("read_property",_opsClass);
      if (_so == null) {
          // A missing servant also retries by recursion; no postinvoke is owed because nothing was
          // obtained.
          return read_property(name);
      }
      StorageOperations _localServant = (StorageOperations)_so.servant;
      try {
          Property $result = _localServant.read_property(name);
          if (_so instanceof ServantObjectExt) {
             ((ServantObjectExt)_so).normalCompletion();
          }
          return $result;
      } catch (StorageException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (NameInvalid ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (RuntimeException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (Error ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } finally {
        _servant_postinvoke(_so);
      }
    }
  }

  /**
   * Takes no arguments, so the fresh request goes straight to _invoke with nothing written, and
   * the reply is read back as a Property sequence; retries recurse as in read_property.
   */
  public Property[] read_properties() throws StorageException
  {
    if (!_is_local()) {
      org.omg.CORBA.portable.InputStream $in = null;
      try {
          $in = _invoke(_request("read_properties",true));
          return PropertySequenceHelper.read($in);
      } catch(org.omg.CORBA.portable.ApplicationException $ex) {
        String _id = $ex.getId();
        if (_id.equals(StorageExceptionHelper.id())){
          throw StorageExceptionHelper.read($ex.getInputStream());
        }
        else
          throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: "+_id);
      } catch(org.omg.CORBA.portable.RemarshalException _rm) {
        // A run of remarshal exceptions grows the stack by one frame each, and each frame releases
        // its reply as it unwinds.
        return read_properties();
      } finally {
        _releaseReply($in);
      }
    } else {
        ServantObject _so = _servant_preinvoke("read_properties",_opsClass);
      if (_so == null) {
        return read_properties();
      }
      StorageOperations _localServant = (StorageOperations)_so.servant;
      try {
        Property[] $result = _localServant.read_properties();
        if (_so instanceof ServantObjectExt) {
           ((ServantObjectExt)_so).normalCompletion();
        }
        return $result;
      } catch (StorageException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (RuntimeException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (Error ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } finally {
        _servant_postinvoke(_so);
      }
    }
  }

  /**
   * Sends an argument-free request and returns nothing; the retry loop matches write_property, and
   * StorageException is the only user exception mapped.
   */
  public void close() throws StorageException
  {
    while(true) {
    if (!_is_local()) {
      org.omg.CORBA.portable.InputStream $in = null;
      try {
          $in = _invoke(_request("close",true));
          return;
      } catch(org.omg.CORBA.portable.ApplicationException $ex) {
        String _id = $ex.getId();
        if (_id.equals(StorageExceptionHelper.id())){
          throw StorageExceptionHelper.read($ex.getInputStream());
        }
        else
          throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: "+_id);
      } catch(org.omg.CORBA.portable.RemarshalException _rm) {
        continue;
      } finally {
        _releaseReply($in);
      }
    } else {
        ServantObject _so = _servant_preinvoke("close",_opsClass);
      if (_so == null) {
          continue;
      }
      StorageOperations _localServant = (StorageOperations)_so.servant;
      try {
        _localServant.close();
        if (_so instanceof ServantObjectExt) {
           ((ServantObjectExt)_so).normalCompletion();
        }
        return;
      } catch (StorageException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (RuntimeException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (Error ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } finally {
        _servant_postinvoke(_so);
      }
    }
    }
  }

  /**
   * Built exactly like close apart from the operation name; the stub keeps no state, so it imposes
   * no order between open, close and the read or write calls.
   */
  public void open() throws StorageException
  {
    while(true) {
    if (!_is_local()) {
      org.omg.CORBA.portable.InputStream $in = null;
      try {
      $in = _invoke(_request("open",true));
          return;
      } catch(org.omg.CORBA.portable.ApplicationException $ex) {
        String _id = $ex.getId();
        if (_id.equals(StorageExceptionHelper.id())){
          throw StorageExceptionHelper.read($ex.getInputStream());
        }
        else
          throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: "+_id);
      } catch(org.omg.CORBA.portable.RemarshalException _rm) {
        continue;
      } finally {
        _releaseReply($in);
      }
    } else {
        ServantObject _so = _servant_preinvoke("open",_opsClass);
      if (_so == null) {
          continue;
      }
      StorageOperations _localServant = (StorageOperations)_so.servant;
      try {
        _localServant.open();
        if (_so instanceof ServantObjectExt) {
           ((ServantObjectExt)_so).normalCompletion();
        }
        return;
      } catch (StorageException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (RuntimeException ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } catch (Error ex) {
        if (_so instanceof ServantObjectExt) {
          ((ServantObjectExt)_so).exceptionalCompletion(ex);
        }
        throw ex;
      } finally {
        _servant_postinvoke(_so);
      }
    }
    }
  }


  /**
   * Runs once during class initialisation while storageOperationsClass is still null, so
   * StorageOperations is loaded by name, stored in storageOperationsClass and also kept here.
   */
  public static final Class _opsClass = _StorageStub.storageOperationsClass == null? (_StorageStub.storageOperationsClass = classForName("com.mivotro.vbroker.ServerManager.StorageOperations")): _StorageStub.storageOperationsClass;

  /**
   * Must keep no initializer: it is declared after _opsClass, so an initializer here would run
   * later and overwrite the value cached above.
   */
  static Class storageOperationsClass;
  static Class classForName(String className) {
    try {
      // Class.forName(String) resolves through the class loader that defined _StorageStub and
      // initialises the loaded interface.
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Turns ClassNotFoundException into NoClassDefFoundError with the same message; being an
      // Error, it leaves the static initializer unwrapped, so loading _StorageStub itself fails
      // when StorageOperations cannot be found.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
