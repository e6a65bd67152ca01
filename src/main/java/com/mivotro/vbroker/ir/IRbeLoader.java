/*
 * Acts as a compiler back end that loads parsed IDL into a running interface repository. The
 * constructor does all the work: it renders the node tree back to IDL text with IdlBackend, binds
 * to the repository named in the options, and asks that repository's admin interface for its IDL
 * translator to merge the text under a merge policy. The options object belongs to the shared
 * repository, so the policy choice made by one load carries over to later loaders using the same
 * repository.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.CORBA.ORB;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.idl.IdlBackend;
import com.mivotro.vbroker.compiler.backends.idl.IdlDependencySpec;
import com.mivotro.vbroker.compiler.backends.idl.ast.IdlBeOptions;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.StringBufferWriter;
import com.mivotro.vbroker.ir.ast.IRbeLoaderNodeFactory;
import com.mivotro.vbroker.ir.ast.IRbeLoaderOptions;

import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;

public class IRbeLoader extends GenericBackend {
    /**
     * Same object as the repository's options, cast to the loader's option type; writes to it are
     * seen by everything else holding those options.
     */
    IRbeLoaderOptions _options;

    /**
     * Builds an IRbeLoaderNodeFactory that reports through the given ErrorReporter.
     */
    public static NodeFactory makeNodeFactory(ErrorReporter reporter) {
        return new IRbeLoaderNodeFactory(reporter);
    }

    public IRbeLoader(ContainerNode node, BufferWriter writer, String fileName, Vector includes) {
        super(node._repository, new IdlDependencySpec(), fileName, writer);
        // generate the IDL text with the IDL backend, using its own options temporarily
        StringBufferWriter idlWriter = new StringBufferWriter(this._ER);
        // The repository's options are replaced by fresh IdlBeOptions only while IdlBackend runs
        // and put back right after; the cast to IRbeLoaderOptions must come after the restore,
        // since it reads the same field.
        CommonOptions savedOptions = this._repository._options;
        this._repository._options = new IdlBeOptions(this._ER);
        new IdlBackend(node, idlWriter, fileName, includes);
        this._repository._options = savedOptions;
        String idl = idlWriter.toString();
        this._options = (IRbeLoaderOptions)this._repository._options;
        // The policy named here is the same one the merge call below selects from _useNextPolicy.
        if (this._ER._verbose) {
            System.out.println(new StringBuffer().append(this._ER.getToolName()).append(": loading file ").append(fileName).append(" with policy ").append(this._options._useNextPolicy ? "_nextPolicy" : "_policy").toString());
        }

        // A default ORB with no arguments or properties, cast to the vendor ORB type for its bind
        // operation.
        ORB orb = (ORB)org.omg.CORBA.ORB.init(new String[0], null);

        try {
            // Binds to the object registered under the standard Repository id and the name in
            // _irep, narrows it to this package's Repository, then walks admin interface, IDL
            // translator, merge; the first load uses _policy.
            RepositoryHelper.narrow(orb.bind(org.omg.CORBA.RepositoryHelper.id(), this._options._irep, null, null)).get_admin_interface().get_idl_translator().merge(idl, this._options._useNextPolicy ? this._options._nextPolicy : this._options._policy);
            // Set only after merge returns, so a failed load leaves the flag alone and later loads
            // sharing these options pick _nextPolicy.
            this._options._useNextPolicy = true;
        } catch (BAD_PARAM e) {
            // BAD_PARAM, raised for example by a narrow that rejects the bound object, is caught
            // before the general SystemException handler so it gets its own message key.
            this._ER.fatal("Comp.Tools.IR.notVisiBrokerIR");
        } catch (NO_IMPLEMENT | OBJECT_NOT_EXIST e) {
            this._ER.fatal("Comp.Tools.IR.noImplementExc");
        } catch (SystemException e) {
            // Any other system exception is reported with the same message key as NO_IMPLEMENT and
            // OBJECT_NOT_EXIST.
            this._ER.fatal("Comp.Tools.IR.noImplementExc");
        }

    }
}
