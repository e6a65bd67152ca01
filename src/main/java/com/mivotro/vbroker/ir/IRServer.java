/*
 * An interface repository: it serves the repository's enums through one EnumDefImpl (the default
 * servant of a POA whose object ids are repository ids), and answers the operations the repository
 * loader calls: get_admin_interface on the repository, get_idl_translator on its admin object, and
 * merge on its translator. The translator keeps the IDL merged into it, in order, and gives that
 * back as the repository's IDL (get_as_idl, called in process); its policy is not looked at. main
 * prints the repository's reference.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.ir.ast.IRRepositoryNode;
import com.mivotro.vbroker.ir.ast.IRbeLoaderNodeFactory;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;

public class IRServer {

    public static void main(String[] args) throws Exception {
        ORB orb = ORB.init(args, null);
        IRRepositoryNode repository = (IRRepositoryNode) new IRbeLoaderNodeFactory(new ErrorReporter("irep")).repository();
        System.out.println(orb.object_to_string(start(orb, repository)));
        orb.run();
    }

    /**
     * Serves repository on orb and answers its reference.
     */
    public static org.omg.CORBA.Object start(ORB orb, IRRepositoryNode repository) throws Exception {
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        POA poa = root.create_POA("IRDefinitions", root.the_POAManager(), new Policy[] {
            root.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
            root.create_id_uniqueness_policy(IdUniquenessPolicyValue.MULTIPLE_ID),
            root.create_request_processing_policy(RequestProcessingPolicyValue.USE_DEFAULT_SERVANT) });
        poa.set_servant(new EnumDefImpl(repository));
        repository._poa = poa;
        org.omg.CORBA.Object translator = root.servant_to_reference(new Translator());
        org.omg.CORBA.Object admin = root.servant_to_reference(new Answer(new String[] { IRAdminHelper.id() }, "get_idl_translator", translator));
        repository._ref = root.servant_to_reference(new Answer(new String[] { RepositoryHelper.id(), org.omg.CORBA.RepositoryHelper.id() }, "get_admin_interface", admin));
        root.the_POAManager().activate();
        return repository._ref;
    }

    /**
     * An object of the interfaces ids that answers one operation, without arguments, with a reference.
     */
    static class Answer extends Servant implements InvokeHandler {
        private String[] _ids;
        private String _operation;
        private org.omg.CORBA.Object _result;

        Answer(String[] ids, String operation, org.omg.CORBA.Object result) {
            _ids = ids;
            _operation = operation;
            _result = result;
        }

        public String[] _all_interfaces(POA poa, byte[] objectId) {
            return _ids;
        }

        public OutputStream _invoke(String method, InputStream input, ResponseHandler handler) {
            if (!method.equals(_operation))
                throw new NO_IMPLEMENT(method);
            OutputStream out = handler.createReply();
            out.write_Object(_result);
            return out;
        }
    }

    static class Translator extends Servant implements InvokeHandler, IdlTranslatorOperations {
        private StringBuffer _idl = new StringBuffer();

        public String[] _all_interfaces(POA poa, byte[] objectId) {
            return new String[] { IdlTranslatorHelper.id() };
        }

        public synchronized String get_as_idl() {
            return _idl.toString();
        }

        public synchronized void merge(String idl, short policy) {
            _idl.append(idl);
        }

        public OutputStream _invoke(String method, InputStream input, ResponseHandler handler) {
            if (method.equals("merge")) {
                merge(input.read_string(), input.read_short());
                return handler.createReply();
            }
            throw new BAD_OPERATION(method);
        }
    }
}
