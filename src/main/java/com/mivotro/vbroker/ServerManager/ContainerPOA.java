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
import com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainerSequenceHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailed;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailedHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationSequenceHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertyHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertySequenceHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettable;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettableHelper;

import java.util.Hashtable;

import org.omg.CORBA.StringSeqHelper;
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
    _methods.put("get_storage", Integer.valueOf(7));
    _methods.put("set_container", Integer.valueOf(8));
    _methods.put("get_all_containers", Integer.valueOf(9));
    _methods.put("list_all_containers", Integer.valueOf(10));
    _methods.put("get_all_operations", Integer.valueOf(11));
    _methods.put("list_all_operations", Integer.valueOf(12));
    _methods.put("restore_properties", Integer.valueOf(13));
    _methods.put("persist_properties", Integer.valueOf(14));
    _methods.put("set_properties", Integer.valueOf(15));
    _methods.put("add_property", Integer.valueOf(16));
    _methods.put("get_all_properties", Integer.valueOf(17));
    _methods.put("list_all_properties", Integer.valueOf(18));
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
        case 6:
          this.set_storage(StorageHelper.read(in), in.read_boolean());
          out = rh.createReply();
          break;
        case 7:
        {
          Storage _result = this.get_storage();
          out = rh.createReply();
          StorageHelper.write(out, _result);
          break;
        }
        case 8:
          this.set_container(in.read_string(), ContainerHelper.read(in));
          out = rh.createReply();
          break;
        case 9:
        {
          com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainer[] _result = this.get_all_containers();
          out = rh.createReply();
          NamedContainerSequenceHelper.write(out, _result);
          break;
        }
        case 10:
        {
          String[] _result = this.list_all_containers();
          out = rh.createReply();
          StringSeqHelper.write(out, _result);
          break;
        }
        case 11:
        {
          com.mivotro.vbroker.ServerManager.ContainerPackage.Operation[] _result = this.get_all_operations();
          out = rh.createReply();
          OperationSequenceHelper.write(out, _result);
          break;
        }
        case 12:
        {
          String[] _result = this.list_all_operations();
          out = rh.createReply();
          StringSeqHelper.write(out, _result);
          break;
        }
        case 13:
          this.restore_properties(in.read_boolean());
          out = rh.createReply();
          break;
        case 14:
          this.persist_properties(in.read_boolean());
          out = rh.createReply();
          break;
        case 15:
          this.set_properties(PropertySequenceHelper.read(in));
          out = rh.createReply();
          break;
        case 16:
          this.add_property(PropertyHelper.read(in));
          out = rh.createReply();
          break;
        case 17:
        {
          com.mivotro.vbroker.ServerManager.ContainerPackage.Property[] _result = this.get_all_properties();
          out = rh.createReply();
          PropertySequenceHelper.write(out, _result);
          break;
        }
        default:
        {
          String[] _result = this.list_all_properties();
          out = rh.createReply();
          StringSeqHelper.write(out, _result);
        }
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
    catch (StorageException _ex)
    {
      out = rh.createExceptionReply();
      StorageExceptionHelper.write(out, _ex);
    }
    return out;
  } // _invoke

  private static String[] __ids = { ContainerHelper.id() };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }
} // class ContainerPOA
