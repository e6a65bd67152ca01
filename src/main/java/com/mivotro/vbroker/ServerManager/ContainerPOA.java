/*
 * Skeleton of ServerManager::Container: reads the arguments of each operation _ContainerStub
 * sends, calls the servant and writes its result or exception.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameAlreadyPresent;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameAlreadyPresentHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainerHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailed;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailedHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertyHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettable;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettableHelper;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public abstract class ContainerPOA extends org.omg.PortableServer.Servant
 implements ContainerOperations, org.omg.CORBA.portable.InvokeHandler
{
  // operation name -> operation index
  private static Hashtable _methods = new Hashtable();
  static
  {
    _methods.put("get_property", Integer.valueOf(0));
    _methods.put("set_property", Integer.valueOf(1));
    _methods.put("do_operation", Integer.valueOf(2));
    _methods.put("get_operation", Integer.valueOf(3));
    _methods.put("get_container", Integer.valueOf(4));
    _methods.put("add_container", Integer.valueOf(5));
    _methods.put("set_storage", Integer.valueOf(6));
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
        {
          com.mivotro.vbroker.ServerManager.ContainerPackage.Property _result = this.get_property(in.read_string());
          out = rh.createReply();
          PropertyHelper.write(out, _result);
          break;
        }
        case 1:
          this.set_property(in.read_string(), in.read_any());
          out = rh.createReply();
          break;
        case 2:
        {
          org.omg.CORBA.Any _result = this.do_operation(OperationHelper.read(in));
          out = rh.createReply();
          out.write_any(_result);
          break;
        }
        case 3:
        {
          com.mivotro.vbroker.ServerManager.ContainerPackage.Operation _result = this.get_operation(in.read_string());
          out = rh.createReply();
          OperationHelper.write(out, _result);
          break;
        }
        case 4:
        {
          com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainer _result = this.get_container(in.read_string());
          out = rh.createReply();
          NamedContainerHelper.write(out, _result);
          break;
        }
        case 5:
          this.add_container(NamedContainerHelper.read(in));
          out = rh.createReply();
          break;
        default:
          this.set_storage(StorageHelper.read(in), in.read_boolean());
          out = rh.createReply();
      }
    }
    catch (NameInvalid _ex)
    {
      out = rh.createExceptionReply();
      NameInvalidHelper.write(out, _ex);
    }
    catch (NameAlreadyPresent _ex)
    {
      out = rh.createExceptionReply();
      NameAlreadyPresentHelper.write(out, _ex);
    }
    catch (ValueInvalid _ex)
    {
      out = rh.createExceptionReply();
      ValueInvalidHelper.write(out, _ex);
    }
    catch (ValueNotSettable _ex)
    {
      out = rh.createExceptionReply();
      ValueNotSettableHelper.write(out, _ex);
    }
    catch (OperationFailed _ex)
    {
      out = rh.createExceptionReply();
      OperationFailedHelper.write(out, _ex);
    }
    return out;
  } // _invoke

  private static String[] __ids = { ContainerHelper.id() };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }
} // class ContainerPOA
