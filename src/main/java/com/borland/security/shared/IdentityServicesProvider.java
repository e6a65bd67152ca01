package com.borland.security.shared;

import com.borland.security.Wallet;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.NoDelegatePermissionException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Target;
import com.borland.security.csiv2.ASMechValue;
import com.borland.security.csiv2.SASMechValue;
import com.borland.security.csiv2.TargetMechInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.omg.CSI.AuthorizationElement;
import org.omg.CSI.ContextError;
import org.omg.CSI.GSSTokenHolder;
import org.omg.CSI.IdentityToken;

/**
 * The identity services: logins and logouts, subjects and principals, run-as identities,
 * the vault and the GSS contexts of CSIv2.
 */
public interface IdentityServicesProvider {
    public void login(String target, CallbackHandler handler);
    public void login(Wallet wallet);
    public void logout();
    public void logout(String target);
    public boolean hasIdentity();
    public Subject authenticate(Wallet w);

    public Subject getSubject(String targetName) throws NoCredentialsException;
    public Subject getSubject(Target target) throws NoCredentialsException;
    public Principal getPrincipal(Subject s);
    public Principal getWrappedPrincipal(Subject s);
    public Subject getSubjectFromWrappedPrincipal(Principal p);
    public Subject getAnonymous();
    public Target getDefaultRealm();
    public Subject importIdentity(Wallet wallet);
    public Privileges getPrivileges(Subject subject);
    public Subject getAuthenticatedSubject(Object ctx);

    public void addRunAsIdentity(String alias, Wallet wallet);
    public void addRunAsIdentity(String alias, String target, CallbackHandler handler);
    public void removeRunAsIdentity(String alias);
    public Subject getRunAsIdentity(String alias);
    public List listRunAsIdentities();
    public List listAvailableTargets();
    public List mechanisms();
    public List realms();
    public void loadVault(InputStream stream, byte[] password, boolean transp);
    public void genVault(byte[] password, OutputStream stream) throws IOException;

    public Map get_ASContexts();
    public ArrayList get_SASContexts();
    public ASMechValue get_EmptyASContext();
    public SASMechValue get_EmptySASContext();
    public IdentityToken gss_export_identity(Subject s, TargetMechInfo info);
    public Target gss_import_target(ASMechValue target);
    public AuthorizationElement[] export_authorization_elements(Subject caller, TargetMechInfo target) throws NoDelegatePermissionException;
    public Subject gss_import_identity(IdentityToken x);
    public Object get_usable_authenticator(Target target);
    public Object acquire_authenticator(Map targets, CallbackHandler handler);
    public Target get_target(Object authenticator);
    public byte[] gss_init_context(Object authInfo);
    public Object process_context_error(Object authInfo, ContextError error, CallbackHandler handler);
    public void gss_delete_context(Object authInfo, ContextError error, CallbackHandler handler);
    public void gss_complete_context(Object authInfo, byte[] context_token);
    public Subject gss_accept_context(GSSTokenHolder tokenHolder) throws LoginException, IOException;
    public boolean import_authorization_elements(AuthorizationElement[] element, Subject caller, Subject target) throws NoDelegatePermissionException;
}
