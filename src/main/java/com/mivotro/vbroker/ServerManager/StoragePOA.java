/*
 * Skeleton of ServerManager::Storage: reads the arguments of each operation _StorageStub sends,
 * calls the servant and writes its result or exception.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertyHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertySequenceHelper;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public abstract class StoragePOA extends org.omg.PortableServer.Servant
 implements StorageOperations, org.omg.CORBA.portable.InvokeHandler
{
  // operation name -> operation index
  private static Hashtable _methods = new Hashtable();
  static
  {
    _methods.put("write_property", Integer.valueOf(0));
    _methods.put("write_properties", Integer.valueOf(1));
    _methods.put("read_property", Integer.valueOf(2));
    _methods.put("read_properties", Integer.valueOf(3));
    _methods.put("close", Integer.valueOf(4));
    _methods.put("open", Integer.valueOf(5));
  }

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
  {
    Integer _index = (Integer)_methods.get(method);
    if (_index == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    OutputStream out;
    try
    {
      switch (_index.intValue())
      {
        case 0:
          this.write_property(PropertyHelper.read(in));
          out = rh.createReply();
          break;
        case 1:
          this.write_properties(PropertySequenceHelper.read(in));
          out = rh.createReply();
          break;
        case 2:
          try
          {
            com.mivotro.vbroker.ServerManager.ContainerPackage.Property _result = this.read_property(in.read_string());
            out = rh.createReply();
            PropertyHelper.write(out, _result);
          }
          catch (NameInvalid _ex)
          {
            out = rh.createExceptionReply();
            NameInvalidHelper.write(out, _ex);
          }
          break;
        case 3:
        {
          com.mivotro.vbroker.ServerManager.ContainerPackage.Property[] _result = this.read_properties();
          out = rh.createReply();
          PropertySequenceHelper.write(out, _result);
          break;
        }
        case 4:
          this.close();
          out = rh.createReply();
          break;
        default:
          this.open();
          out = rh.createReply();
      }
    }
    catch (StorageException _ex)
    {
      out = rh.createExceptionReply();
      StorageExceptionHelper.write(out, _ex);
    }
    return out;
  } // _invoke

  private static String[] __ids = { StorageHelper.id() };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }
} // class StoragePOA
