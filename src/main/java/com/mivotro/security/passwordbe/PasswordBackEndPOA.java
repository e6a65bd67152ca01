/*
 * Server-side skeleton that turns incoming CORBA requests into calls on PasswordBackEndOperations.
 * The instance _invoke maps the operation name through the static _methods table to a pair of
 * dispatch group and method id. It then hands the request to the static _invoke, which reads the
 * arguments from the stream, calls the target and writes the result into a reply from the
 * ResponseHandler.
 */
package com.mivotro.security.passwordbe;

/**
 * PortableServer skeleton for PasswordBackEnd.
 */

public abstract class PasswordBackEndPOA extends org.omg.PortableServer.Servant implements org.omg.CORBA.portable.InvokeHandler, com.mivotro.security.passwordbe.PasswordBackEndOperations {

    public com.mivotro.security.passwordbe.PasswordBackEnd _this() {
        return com.mivotro.security.passwordbe.PasswordBackEndHelper.narrow(super._this_object());
    }

    public com.mivotro.security.passwordbe.PasswordBackEnd _this(org.omg.CORBA.ORB orb) {
        return com.mivotro.security.passwordbe.PasswordBackEndHelper.narrow(super._this_object(orb));
    }

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        return __ids;
    }

    /**
     * Must stay equal to PasswordBackEndHelper.id(), because _this() narrows through the Helper,
     * which checks that id.
     */
    private static String[] __ids = {"IDL:mivotro.com/passwordbe/PasswordBackEnd:1.0"};

    /**
     * Each entry holds {dispatch group, method id}. Only group 0 exists, and the method id picks
     * the case in the static _invoke; for example "getUsers" maps to {0, 4}.
     */
    private static java.util.Dictionary _methods = new java.util.Hashtable();
    static {
        _methods.put("authenticate", new int[] {0, 0});
        _methods.put("isUserInGroup", new int[] {0, 1});
        _methods.put("getAllUsers", new int[] {0, 2});
        _methods.put("getAllGroups", new int[] {0, 3});
        _methods.put("getUsers", new int[] {0, 4});
    }

    public org.omg.CORBA.portable.OutputStream _invoke(String opName,
                                        org.omg.CORBA.portable.InputStream in,
                                        org.omg.CORBA.portable.ResponseHandler handler) {

        // An operation name that is not in the table gives BAD_OPERATION before any arguments are
        // read.
        int methodType[] = (int[]) _methods.get(opName);
        if (methodType == null)
            throw new org.omg.CORBA.BAD_OPERATION();
        switch (methodType[0]) {
        case 0:
            return _invoke(this, methodType[1], in, handler);
        default:
            throw new org.omg.CORBA.BAD_OPERATION();
        }

    }

   
    /**
     * Static so that the same unmarshalling can be used for any PasswordBackEndOperations target,
     * not only this servant.
     */
    public static org.omg.CORBA.portable.OutputStream _invoke(com.mivotro.security.passwordbe.PasswordBackEndOperations target,
                                               int methodId,
                                               org.omg.CORBA.portable.InputStream in,
                                               org.omg.CORBA.portable.ResponseHandler handler) {

        switch (methodId) {
        case 0: {
            com.mivotro.security.CORBAsec.IdentityHolder generalIdentity = new com.mivotro.security.CORBAsec.IdentityHolder();
            generalIdentity.value = com.mivotro.security.CORBAsec.IdentityHelper.read(in);

            // authenticate may replace the identity in the holder, so the reply carries the
            // boolean first and then the identity as it stands after the call.
            boolean auth = target.authenticate(generalIdentity);
            org.omg.CORBA.portable.OutputStream out = handler.createReply();
            out.write_boolean(auth);

            // The identity must still be non-null after the call, or BAD_PARAM is thrown.
            if (generalIdentity.value == null) throw new  org.omg.CORBA.BAD_PARAM("Invalid array length");
            com.mivotro.security.CORBAsec.IdentityHelper.write(out, generalIdentity.value);
            return out;
        }
        case 1: {
            // Java evaluates arguments left to right, so the first string read is the user name
            // and the second is the group name.
            boolean authentic = target.isUserInGroup(in.read_string(), in.read_string());
            org.omg.CORBA.portable.OutputStream out = handler.createReply();
            out.write_boolean(authentic);
            return out;
        }
        case 2: {
            String[] user = target.getAllUsers();
            org.omg.CORBA.portable.OutputStream out = handler.createReply();
            
	    com.mivotro.security.passwordbe.SeqOfStringsHelper.write(out, user);
	    
            return out;
        }
        case 3: {
            String[] group = target.getAllGroups();
            org.omg.CORBA.portable.OutputStream out = handler.createReply();
            com.mivotro.security.passwordbe.SeqOfStringsHelper.write(out, group);
            return out;
        }
        case 4: {
            String[] user = target.getUsers(in.read_string());
            org.omg.CORBA.portable.OutputStream out = handler.createReply();
            com.mivotro.security.passwordbe.SeqOfStringsHelper.write(out, user);
            return out;
        }
        default:
            throw new org.omg.CORBA.BAD_OPERATION();
        }
        }

   

}
