/*
 * Server-side skeleton that dispatches incoming requests for the extended naming context by
 * operation name. Each name maps to a level and an index. Level 0 covers the two extended
 * operations, which are unmarshalled here. Levels 1 and 2 are passed to the static _invoke of the
 * standard NamingContextExt and NamingContext skeletons, with the index as their method number.
 * The static _invoke reads the arguments, calls the servant, and writes either a normal reply or a
 * user-exception reply.
 */
package com.mivotro.vbroker.CosNamingExt;

public abstract class NamingContextExtExtendedPOA
     extends org.omg.PortableServer.Servant
     implements org.omg.CORBA.portable.InvokeHandler, NamingContextExtExtendedOperations
{
     public NamingContextExtExtended _this()
     {
         return NamingContextExtExtendedHelper.narrow(super._this_object());
     }

     public NamingContextExtExtended _this(org.omg.CORBA.ORB orb)
     {
         return NamingContextExtExtendedHelper.narrow(super._this_object(orb));
     }

     public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
     {
         // The same id list is returned whatever POA or object id is passed.
         return __ids;
     }

     /**
      * Repository ids, most-derived first, followed by the two inherited naming interfaces.
      */
     private static String[] __ids =
     { "IDL:omg.org/CosNamingExt/NamingContextExtExtended:1.0",
         "IDL:omg.org/CosNaming/NamingContextExt:1.0",
         "IDL:omg.org/CosNaming/NamingContext:1.0"};

     /**
      * Maps each operation name to {level, index}; for example, resolve_str maps to {1, 3}, which
      * _invoke forwards to NamingContextExtPOA._invoke with method 3.
      */
     private static java.util.Dictionary _methods = new java.util.Hashtable();
     static {
         _methods.put("unbind_from_cluster", new int[]{0, 0});
         _methods.put("is_ncluster_type", new int[]{0, 1});
         _methods.put("to_string", new int[]{1, 0});
         _methods.put("to_name", new int[]{1, 1});
         _methods.put("to_url", new int[]{1, 2});
         _methods.put("resolve_str", new int[]{1, 3});
         _methods.put("bind", new int[]{2, 0});
         _methods.put("rebind", new int[]{2, 1});
         _methods.put("bind_context", new int[]{2, 2});
         _methods.put("rebind_context", new int[]{2, 3});
         _methods.put("resolve", new int[]{2, 4});
         _methods.put("unbind", new int[]{2, 5});
         _methods.put("new_context", new int[]{2, 6});
         _methods.put("bind_new_context", new int[]{2, 7});
         _methods.put("destroy", new int[]{2, 8});
         _methods.put("list", new int[]{2, 9});
     }

     public org.omg.CORBA.portable.OutputStream _invoke(java.lang.String operation, org.omg.CORBA.portable.InputStream input, org.omg.CORBA.portable.ResponseHandler handler)
     {
         // An operation name that is not in the table is answered with BAD_OPERATION.
         int[] method = (int[])_methods.get(operation);
         if(method == null)
         {
             throw new org.omg.CORBA.BAD_OPERATION();
         }
         else
         {
             switch(method[0])
             {
                 case 0: //NamingContextExtExtended
                     // Level 0 passes this servant to the static overload below, which handles
                     // only indexes 0 and 1.
                     return this._invoke(this, method[1], input, handler);
                 case 1: //NamingContextExt
                     return org.omg.CosNaming.NamingContextExtPOA._invoke(this, method[1], input, handler);
                 case 2: //NamingContext
                     return org.omg.CosNaming.NamingContextPOA._invoke(this, method[1], input, handler);
                 default:
                     throw new org.omg.CORBA.BAD_OPERATION();
             }
         }
     }

     public static org.omg.CORBA.portable.OutputStream _invoke(NamingContextExtExtendedOperations servant, int method, org.omg.CORBA.portable.InputStream input, org.omg.CORBA.portable.ResponseHandler rh)
     {
         org.omg.CORBA.portable.OutputStream out = null;
         switch(method)
         {
             case 0: //unbind_from_cluster
                 try
                 {
                     // Arguments are read in IDL order: the name sequence, then the object
                     // reference.
                     org.omg.CosNaming.NameComponent[] nArg = org.omg.CosNaming.NameHelper.read(input);
                     org.omg.CORBA.Object ncluster_obj_ref = input.read_Object();
                     servant.unbind_from_cluster(nArg, ncluster_obj_ref);
                     out = rh.createReply();
                 }
                 catch(org.omg.CosNaming.NamingContextPackage.NotFound __ex)
                 {
                     // NotFound becomes an exception reply; before writing, a null rest_of_name is
                     // replaced by an empty sequence and a null why by from_int(0), so the helper
                     // has every field to marshal.
                     out = rh.createExceptionReply();
                     if(__ex.rest_of_name == null)
                         __ex.rest_of_name = new org.omg.CosNaming.NameComponent[0];
                     if(__ex.why == null)
                         __ex.why = org.omg.CosNaming.NamingContextPackage.NotFoundReason.from_int(0);
                     org.omg.CosNaming.NamingContextPackage.NotFoundHelper.write(out, __ex);
                 }
                 catch(org.omg.CosNaming.NamingContextPackage.CannotProceed __ex)
                 {
                     // CannotProceed gets the same empty-sequence default for rest_of_name before
                     // it is written.
                     out = rh.createExceptionReply();
                     if(__ex.rest_of_name == null)
                         __ex.rest_of_name = new org.omg.CosNaming.NameComponent[0];
                     org.omg.CosNaming.NamingContextPackage.CannotProceedHelper.write(out, __ex);
                 }
                 catch(org.omg.CosNaming.NamingContextPackage.InvalidName __ex)
                 {
                     out = rh.createExceptionReply();
                     org.omg.CosNaming.NamingContextPackage.InvalidNameHelper.write(out, __ex);
                 }
                 break;
             case 1: //is_ncluster_type
                 try
                 {
                     org.omg.CosNaming.NameComponent[] nArg = org.omg.CosNaming.NameHelper.read(input);
                     // The holder collects the out parameter that the servant sets.
                     org.omg.CORBA.ObjectHolder obj_ref_arg = new org.omg.CORBA.ObjectHolder();
                     boolean __result = servant.is_ncluster_type(nArg, obj_ref_arg);
                     out = rh.createReply();
                     // The boolean result is written before the out object, the order in which the
                     // caller reads the reply.
                     out.write_boolean(__result);
                     out.write_Object(obj_ref_arg.value);
                 }
                 catch(org.omg.CosNaming.NamingContextPackage.NotFound __ex)
                 {
                     out = rh.createExceptionReply();
                     if(__ex.rest_of_name == null)
                         __ex.rest_of_name = new org.omg.CosNaming.NameComponent[0];
                     if(__ex.why == null)
                         __ex.why = org.omg.CosNaming.NamingContextPackage.NotFoundReason.from_int(0);
                     org.omg.CosNaming.NamingContextPackage.NotFoundHelper.write(out, __ex);
                 }
                 catch(org.omg.CosNaming.NamingContextPackage.CannotProceed __ex)
                 {
                     out = rh.createExceptionReply();
                     if(__ex.rest_of_name == null)
                         __ex.rest_of_name = new org.omg.CosNaming.NameComponent[0];
                     org.omg.CosNaming.NamingContextPackage.CannotProceedHelper.write(out, __ex);
                 }
                 catch(org.omg.CosNaming.NamingContextPackage.InvalidName __ex)
                 {
                     out = rh.createExceptionReply();
                     org.omg.CosNaming.NamingContextPackage.InvalidNameHelper.write(out, __ex);
                 }
                 break;
             default:
                 // Any other index raises BAD_OPERATION; exceptions other than the three caught
                 // ones propagate out of _invoke.
                 throw new org.omg.CORBA.BAD_OPERATION();
         }
         // Holds either an ordinary reply or an exception reply from the ResponseHandler; each
         // path that does not throw assigns it.
         return out;
     }

}
