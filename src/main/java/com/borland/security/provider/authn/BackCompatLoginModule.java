/*
 * Authenticates a username and password through a password back-end object, as a login module
 * built on RootLoginModule. initialize takes the back-end from the subject's private credentials,
 * and setPBE can replace it. moduleLogin hands both strings to the back-end. On success it returns
 * a user principal and records the identity's primary groups. On failure it returns null.
 */
package com.borland.security.provider.authn;

import com.borland.security.provider.PasswordCredential;
import com.mivotro.security.CORBAsec.IdentityHolder;
import com.mivotro.security.CORBAsec.UPUtil;
import com.mivotro.security.CORBAsec.UPident;
import com.mivotro.security.passwordbe.PasswordBackEndOperations;

import java.security.Principal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.BAD_PARAM;

//
// This is the com.mivotro password back-end API compatibility layer.
//
public class BackCompatLoginModule extends RootLoginModule {
    /**
     * moduleLogin calls this unguarded, so it must be non-null by then: set by initialize or by
     * setPBE.
     */
    private PasswordBackEndOperations _pbe = null;

    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map sharedState, Map options) {
        super.initialize(subject, callbackHandler, sharedState, options);

        //
        // pull PasswordBackEnd out of subject
        //
        Iterator i = _subject.getPrivateCredentials(passwordBackEndOperationsClass == null
                                                    ? (passwordBackEndOperationsClass =
                                                       classForName("com.mivotro.security.passwordbe.PasswordBackEndOperations"))
                                                    : passwordBackEndOperationsClass).iterator();

        // Only the first credential of the back-end type is tried; if its cast raises BAD_PARAM,
        // _pbe stays null and the check below rejects initialization.
        if(i.hasNext()) {
            try {
                _pbe = (PasswordBackEndOperations)i.next();
            } catch(BAD_PARAM eu) {} // skip CORBA objects
        } // end if(i.hasNext

        // Reached when the subject has no such credential or the first one was skipped above.
        if(_pbe == null)
            throw new IllegalArgumentException("Missing PasswordBackEnd");
    }

    /** Set the password backend from a source other than the subject. */
    public void setPBE(PasswordBackEndOperations pbe) {
        _pbe = pbe;
    }

    /** Authenticate the user. */
    public Principal moduleLogin(PasswordCredential creds)
        throws LoginException {
        Principal principal = null;
        IdentityHolder idh = new IdentityHolder();

        // The holder is in/out: authenticate receives the converted identity, and its value is
        // converted back afterwards to read the groups it may have filled in.
        idh.value = UPUtil.convert(new UPident(creds.username().toCharArray(),
                                               creds.toCharArray(), null), null);
        if(_pbe.authenticate(idh)) {
            //
            // create user principal
            //
            principal = createUserPrincipal(creds);

            //
            // pick up groups, if any
            //
            UPident ident = UPUtil.convert(idh.value);
            // Groups go into a set, so duplicate names collapse; with no primaryGroups, setGroups
            // is not called at all.
            if(ident.primaryGroups != null) {
                HashSet groups = new HashSet();

                for(int i = 0; i < ident.primaryGroups.length; i++)
                    groups.add(ident.primaryGroups[i]);
                setGroups(groups);
            } // end if(ident.primaryGroups

        } // end if(authenticated

        return principal; // null iff not authenticated
    }

    /** No-op. */
    public void populateAttributes(Principal principal) {
    }

    //
    // Lazily resolved class of the password back-end type.
    //
    static Class passwordBackEndOperationsClass;
    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lazy lookup inside initialize needs no try block.
     */
    static Class classForName(String typeName) {
        try {
            return Class.forName(typeName);
        } catch(ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        } // end try..catch
    } // end classForName
}
