/*
 * Records a successful authentication as an object stored in the Subject's own private
 * credentials: subject, mechanism, identity adapter, their encoded OIDs, target, optional login
 * context and a mechanism-specific state map. The static add methods build a context and insert it
 * into that credential set, the get methods look contexts up by class and optionally by target,
 * and remove drops one matched to a target. Each access to the credential set runs inside a
 * privileged action. Contexts built from an adapter alone carry no mechanism or target, so target
 * lookups pass over them.
 */
package com.borland.security.core;

import com.borland.security.spi.AuthenticationMechanism;
import com.borland.security.spi.IdentityAdapter;
import com.borland.security.spi.MechanismAdapter;
import com.borland.security.spi.Target;
import com.borland.security.util.ObjectIdentifier;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Destroyable;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/*
 * An AuthenticationContext is placed in the Subject's private credentials
 * set when an authentication mech has succesfully authenticated the subject.
 * It contains references to the mech, adapter, a map of mech-specific state,
 * the target, and the login context.  The presence of a context in the subject
 * indicates that the mechanism specified in the context has already succesfully
 * authenticated the subject for the target specified in the context.  In this
 * way, all authentication contexts for a succesfully authenticated subject
 * form it's "authentication store".
 */
public class AuthenticationContext implements Destroyable {

  /**
   * Also the destroyed flag: isDestroyed reports true once this is null.
   */
  private Subject _subject;
  // Set when the context is created from an existing login context.
  private LoginContext _lc;
  private AuthenticationMechanism _mech;
  private IdentityAdapter _adapter;
  /**
   * Encoded mechanism OID, set only by the constructors that take a mechanism.
   */
  private byte[] _mechoid;
  /**
   * Encoded adapter OID, set only when the adapter is a MechanismAdapter, otherwise null.
   */
  private byte[] _adapteroid;
  private boolean _vaultable = false;
  /**
   * Null for contexts made from an adapter alone, which the target lookup skips.
   */
  private Target _target;
  // Cache the principal.
  private Principal _principal;
  /**
   * Plain HashMap handed out live by getStates and emptied by destroy.
   */
  private Map _state = new HashMap();
  /**
   * Filter class for the credential lookups, loaded by name on first use and then reused.
   */
  static Class classAuthenticationContext;

  /**
   * Leaves mechanism, adapter and OIDs null; cloning can fill them from another context.
   */
  public AuthenticationContext(Subject subject) {
    _subject = subject;
  }

  /**
   * This is used to wrap an exisiting credential (Principal, Subject...) in an
   * authentication context, such as when the caller is imported over IIOP.
   * @param subject Subject on behalf of whom to create the context.
   * @param adapter Adapter to manage the given Subject.
   */
  public AuthenticationContext(Subject subject, IdentityAdapter adapter) {
    _subject = subject;
    if (adapter == null) {
      throw new IllegalArgumentException("Invalid Mechanism Adapter (null)");
    }
    try {
      _adapter = adapter;
      // instanceof is false for adapters without an OID, leaving _adapteroid null.
      if(_adapter instanceof MechanismAdapter)
        _adapteroid = ObjectIdentifier.oidtobytes(((MechanismAdapter)_adapter).getOid());
    } catch(IOException e) {
      // Only the message of the encoding failure is kept in the rethrown exception.
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  /**
   * Fields are assigned before the null check, but a null mechanism aborts construction, so no
   * half-built context escapes.
   */
  public AuthenticationContext(Subject subject, IdentityAdapter adapter, AuthenticationMechanism mech, Target target, boolean vaultable) {
    _mech = mech;
    _subject = subject;
    _target = target;
    _vaultable = vaultable;
    if (_mech == null) {
      throw new IllegalArgumentException("Invalid Authentication Mechanism (null)");
    }
    try {
      // A null adapter is accepted here; instanceof on null is false, so _adapteroid stays null.
      _adapter = adapter;
      if(_adapter instanceof MechanismAdapter)
        _adapteroid = ObjectIdentifier.oidtobytes(((MechanismAdapter)_adapter).getOid());
      _mechoid = ObjectIdentifier.oidtobytes(mech.getOid());
    } catch(IOException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public AuthenticationContext(LoginContext lc, IdentityAdapter adapter, AuthenticationMechanism mech, Target target, boolean vaultable) {
    _mech = mech;
    _lc = lc;
    // The subject comes from the login context, so a null lc fails here with a
    // NullPointerException.
    _subject = lc.getSubject();
    _target = target;
    _vaultable = vaultable;
    if (_mech == null) {
      throw new IllegalArgumentException("Invalid Authentication Mechanism (null)");
    }
    try {
      _adapter = adapter;
      if(_adapter instanceof MechanismAdapter)
        _adapteroid = ObjectIdentifier.oidtobytes(((MechanismAdapter)_adapter).getOid());
      _mechoid = ObjectIdentifier.oidtobytes(mech.getOid());
    } catch(IOException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public IdentityAdapter getAdapter() {
    return _adapter;
  }

  public byte[] getAdapterOid() {
    return _adapteroid;
  }

  public byte[] getMechOid() {
    return _mechoid;
  }

  public Subject getSubject() {
    return _subject;
  }

  void setSubject(Subject subject) {
    _subject = subject;
  }

  public Target getTarget() {
    return _target;
  }

  public LoginContext getLoginContext() {
    return _lc;
  }

  public AuthenticationMechanism getAuthenticationMechanism() {
    return _mech;
  }

  public Object getState(Object key) {
    return _state.get(key);
  }

  public void putState(Object key, Object value) {
    _state.put(key, value);
  }

  /**
   * Returns the live map, so caller changes alter this context's state directly.
   */
  public Map getStates() {
    return _state;
  }

  public boolean canVault() {
    return _vaultable;
  }

  /**
   * The credential set returned is backed by the Subject, so adding here stores the context in the
   * Subject; a read-only Subject rejects the add with an IllegalStateException.
   */
  static public AuthenticationContext add(final Subject subject, IdentityAdapter adapter, AuthenticationMechanism mech, Target target, boolean vaultable) {
    AuthenticationContext result = new AuthenticationContext(subject, adapter, mech, target, vaultable);

    Set privateCreds = getPrivateCreds(subject);
    privateCreds.add(result);
    privateCreds = null;
    return result;
  }

  static public AuthenticationContext add(LoginContext lc, IdentityAdapter adapter, AuthenticationMechanism mech, Target target, boolean vaultable) {
    AuthenticationContext result = new AuthenticationContext(lc, adapter, mech, target, vaultable);

    Set privateCreds = getPrivateCreds(lc.getSubject());
    privateCreds.add(result);
    privateCreds = null;
    return result;
  }

  static public AuthenticationContext add(final Subject subject, IdentityAdapter adapter) {
    AuthenticationContext result = new AuthenticationContext(subject, adapter);

    Set privateCreds = getPrivateCreds(subject);
    privateCreds.add(result);
    privateCreds = null;
    return result;
  }

  /**
   * Only the first context matching the target is removed; any others for the same target stay.
   */
  static public void remove(final Subject subject, Target target) {
    AuthenticationContext ctx = get(subject, target);
    if(ctx != null) {
      Set privateCreds = getPrivateCreds(subject);
      privateCreds.remove(ctx);
      privateCreds = null;
    }
  }

  /**
   * Fetches the Subject-backed private credential set inside a privileged action.
   */
  static private Set getPrivateCreds(final Subject subject) {
    return (Set)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
      public Object run() {
        return subject.getPrivateCredentials();
      }
    });
  }

  static private Set getPrivateCreds(final Subject subject, final Class c) {
    return (Set)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
      public Object run() {
        return subject.getPrivateCredentials(c);
      }
    });
  }

  static public AuthenticationContext get(final Subject subject) {
    return (AuthenticationContext)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
      public Object run() {
        // The class-filtered lookup returns only AuthenticationContext entries, so the later cast
        // in the target lookup holds.
        for (Iterator it = subject.getPrivateCredentials(classAuthenticationContext == null ? (classAuthenticationContext = loadClass("com.borland.security.core.AuthenticationContext")) : classAuthenticationContext).iterator();
          it.hasNext();) {
          // Returns whichever context the iterator yields first, or null when the subject holds
          // none.
          return it.next();
        }
        return null;
      }
    });
  }

  static public AuthenticationContext get(final Subject subject, final Target target) {
    return (AuthenticationContext)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
      public Object run() {
        AuthenticationContext c = null;
        for (Iterator it = subject.getPrivateCredentials(classAuthenticationContext == null ? (classAuthenticationContext = loadClass("com.borland.security.core.AuthenticationContext")) : classAuthenticationContext).iterator();
          it.hasNext(); ) {
          c = (AuthenticationContext) it.next();
          // imported contexts carry no target
          if (c.getTarget() != null && c.getTarget().equals(target)) {
            return c;
          }
        }
        return null;
      }
    });
  }

  /**
   * Builds mechanism:adapter:target:principal; a mechanism named X, no adapter, target T and
   * principal p gives X:none:T:p.
   */
  public String toString() {
    StringBuffer out = new StringBuffer();
    // Any context without a mechanism, whether destroyed or adapter-only, takes this short form.
    if(_mech == null) {
      out.append("Destroyed authentication context for " + _target);
      return out.toString();
    }

    out.append(_mech.getName());
    out.append(":" + (_adapter == null ? "none" : _adapter.getName()) + ":");
    out.append((_target != null ? _target.getName() : "<imported>"));
    // The principal is resolved once and cached, preferring the adapter over the mechanism; a null
    // result is looked up again on the next call.
    if(_principal == null) {
      if(_adapter != null)
        _principal = _adapter.getPrincipal(_subject);
      else
        _principal = _mech.getPrincipal(_subject);
    }
    out.append(":" + (_principal != null ? _principal.getName() : "<unknown>"));
    return out.toString();
  }

  public boolean isDestroyed() {
    // A context constructed with a null subject also reports destroyed.
    return _subject == null;
  }

  /**
   * Keeps the login context, target, principal and vault flag, and leaves the context in the
   * Subject's credential set.
   */
  public void destroy() {
    _subject = null;
    _mech = null;
    _adapter = null;
    _adapteroid = null;
    _mechoid = null;
    _state.clear();
  }

  /**
   * Copies another context into this one, keeping an existing subject; OID arrays are copied,
   * while mechanism, adapter, login context and target references are shared.
   */
  public void cloning(AuthenticationContext ctx) {

    if (_subject == null)
      _subject = ctx._subject;

    _mech = ctx._mech;
    _lc = ctx._lc;
    _adapter = ctx._adapter;
    _target = ctx._target;

    // When the source has no OID, this context keeps whatever OID it already had.
    if (ctx._mechoid != null) {
      _mechoid = new byte[ctx._mechoid.length];
      System.arraycopy(ctx._mechoid, 0, _mechoid, 0, ctx._mechoid.length);
    }

    if (ctx._adapteroid != null) {
      _adapteroid = new byte[ctx._adapteroid.length];
      System.arraycopy(ctx._adapteroid, 0, _adapteroid, 0, ctx._adapteroid.length);
    }

    _vaultable = ctx._vaultable;
    _principal = ctx._principal;
    // Merges rather than replaces: keys present in both maps take the source's values, and keys
    // only here stay.
    _state.putAll(ctx._state);
  }
  
/**
     * Looks up and links the specified <code>Class</code>.
     *
     * @param name of the <code>Class</code>
     * @return the <code>Class</code> class
     * @throws NoClassDefFoundError if the class could not be found
     */
    static Class loadClass(String name) {
        try {
          // Class.forName resolves through the class loader that loaded this class.
          return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
