/*
 * Decides, for one authorization domain, whether the caller on the current thread may reach a
 * resource. It can also push a run-as identity for the rest of the call. The constructor reads and
 * strips the domain options, resolves the role-map path and picks a provider. `post_init` must
 * then run, because it initializes that provider and supplies the identity services that
 * `isCallerInRole(Principal, ...)` and non-caller run-as lookups need. `establishPrivileges`
 * pushes an assertion-stack mark onto a per-thread stack. It then checks identity, trust,
 * privileges and required roles, and may assert a run-as subject. `revokePrivileges` pops that
 * mark to undo those assertions, so the two calls are paired per request on the same thread.
 */
package com.borland.security.provider.authz;

import com.borland.security.core.AuthenticationContext;
import com.borland.security.provider.authn.VisiPrincipal;
import com.borland.security.shared.AccessControlContext;
import com.borland.security.shared.AuthorizationDomain;
import com.borland.security.shared.Current;
import com.borland.security.shared.EncoderCache;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.AuthorizationServiceProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Resource;
import com.borland.security.spi.RolePermission;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.io.File;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.security.auth.Subject;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_PERMISSION;

public class AuthorizationDomainImpl
	implements AuthorizationDomain
{
	private String _domain = null;
	private int _logLevel = 1;
	private AuthorizationServiceProvider _authz_provider = null;
	private Map    _options;
	private SimpleLogger _logger;
	/**
	 * True when `defaultAccessRule` is absent or "grant", false for "deny". Any other value also
	 * leaves the field's initial false, so an unrecognized rule denies.
	 */
	private boolean _grant; // default grant or deny access
	private IdentityServicesProvider _idProvider = null;

	/**
	 * Per-thread LIFO of assertion-stack marks, so nested requests on one thread unwind in the
	 * reverse order they were established.
	 */
	private ThreadLocal _tl = new ThreadLocal() {
		public Object initialValue() {
			return new LinkedList();
		}
	};

	private AuthorizationDomainImpl() {}

	public AuthorizationDomainImpl(String domain,
								   Map options,
								   SimpleLogger logger,
								   int logLevel,
								   SecurityServiceProvider sProvider)
	{
		_logger = logger;
		_logLevel = logLevel;
		_domain = domain;
		_options = options;

		if (_options == null)
			_options = new HashMap();

		// Options read with `remove` are consumed here and are not passed on to the provider's
		// `initialize` in `post_init`.
		String def = (String)_options.remove("defaultAccessRule");

		if ((def == null) || (def.equals("grant")))
			_grant = true;
		else if (def.equals("deny"))
			_grant = false;

		// The configured `logLevel` option can only raise the level given by the caller. For
		// example, a caller level of 3 stays 3 if the option maps lower.
		String sLevel = (String)_options.get("logLevel");
		if (sLevel != null) {
			int level = LogUtil.StringToNumber(sLevel);
			if (level > _logLevel) {
				_logLevel = level;
			}
		}

		String configRoot = (String)_options.remove("config_root");
		String mapFile = (String)_options.remove("rolemap_path");
		// With no explicit path, the role map is named after the domain. For example, config_root
		// "/cfg" and domain "Sales" give "/cfg/Sales.rolemap" with a "/" separator.
		if ( mapFile == null )
			mapFile = configRoot + File.separator + _domain + ".rolemap";
		else {
			mapFile = mapFile.trim();
			File f = new File(mapFile);
			// A relative `rolemap_path` is resolved against config_root, while an absolute one is
			// kept as given after trimming.
			if ( !(f.isAbsolute())  ) {
				mapFile = configRoot + File.separator + mapFile;
			}
		}
		// The resolved path goes back into the options so the provider receives it during
		// `post_init`.
		_options.put("rolemap_path", mapFile);

		String provider = (String) _options.remove("provider");
		// The provider class is built through its no-argument constructor. Any failure, including
		// a class that is not an `AuthorizationServiceProvider`, is caught and falls back to the
		// default provider.
		if (provider != null) {
			try {
				_authz_provider = (AuthorizationServiceProvider)
					Class.forName(provider).newInstance();
			}
			catch (Throwable e) {
				if (_logLevel >= 1) {
					alert("Role provider " + provider +
									" could not be loaded." +
									"Will use default");
				}
			}
		}


		if (_authz_provider == null)
				_authz_provider = getDefaultAuthorizationProvider();
	}

	public AuthorizationServiceProvider
		getDefaultAuthorizationProvider()
	{
		return (AuthorizationServiceProvider) new RoleMapAuthorizationProvider();
	}

	public void post_init(SecurityServiceProvider sProvider) {

		// `_idProvider` doubles as the initialized flag, so a repeated `post_init` call is a
		// no-op.
		if (_idProvider != null) return; // we were already initialized!

		_idProvider = sProvider.getIdentityServicesProvider();
		try {
			_authz_provider.initialize("AuthzService_" + _domain,
											 _options);
		}
		catch (InitializationException e) {
				// If the failing provider is already the default one, there is no fallback, so
				// initialization fails with an `IllegalArgumentException`.
				if (_authz_provider instanceof RoleMapAuthorizationProvider) {
					// the default provider itself failed; nothing to fall back to
					throw new IllegalArgumentException(
						"Could not initialize default Authz provider :" + e);
				}
				if (_logLevel >= 1) {
					alert("Role provider " + _authz_provider +
									" failed initialization." +
									"Will use default");
				}

				// The fallback default provider is initialized under a fixed service name rather
				// than the domain-derived one, with the same options.
				_authz_provider = getDefaultAuthorizationProvider();
				try {
					_authz_provider.initialize(
						"AuthzService_Borland",
						_options);
				}
				catch (InitializationException ee) {
					throw new IllegalArgumentException(
						"Could not initialize default Authz provider :" + ee);
				}
		}

		if (_logLevel >= 5 ) {
			_logger.notice(null,
						   "Authorization Service provider " +
						   _authz_provider.getName() +
						   " initialized");
		}

	}


	/**
	 * Callers build `reasons` with `addFirst`, so the list runs from the final verdict back to the
	 * evidence behind it. A null list prints just the header and footer, emitted as a single info
	 * entry.
	 */
	private void printReasons(
		LinkedList reasons,
		Subject subject,
		String resourceName,
		boolean accessGranted)
	{
		if (reasons == null)
			reasons = new LinkedList();

		if (resourceName == null)
			resourceName = "null";

		StringBuffer message = new StringBuffer(
			"\n\n:::::::::::::::::::::::::: ACCESS CONTROL DECISION :::::::::::::::::::::::::::::\n\n" +
			"RESOURCE  : " +  "["+resourceName+"]\n" +
			"\nSUBJECT   : " + "["+((subject == null)?"null":subject.toString())+"]\n" +
			"\nDECISION : " + (accessGranted?"GRANTED":"DENIED") + "\n\n");

		Iterator iterator= reasons.iterator();
		while (iterator.hasNext())
		{
			// reasons are in reverse order
			message.append((String)(iterator.next()) + "\n\n");
		}

		message.append(
			"\nEnd of Access Control Decission\n"+
			"::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::\n");

		_logger.info(null, message.toString());
	}

	/**
	 * Returns true when the caller holds any one of the required roles, or when no roles are
	 * required and the default rule grants. In both cases `pushRunAsPrincipal` decides the final
	 * result. An unknown or untrusted caller gets `NO_PERMISSION`, while a role mismatch returns
	 * false.
	 */
	public boolean establishPrivileges(Current current,
									   AccessControlContext context)
	{
		if ((context == null) || (current == null))
			throw new BAD_PARAM("Context or current is null");

		if (_domain == null )
			alert("Domain unspecified, using only user role attribute " +
				  "for authorization decisions");

		// The mark is pushed before any check, so every outcome after the null test, including
		// thrown `NO_PERMISSION`, leaves exactly one entry for `revokePrivileges` to pop.
		pushHandle (current.markAssertionStack());

		Subject subject = current.getCallerSubject();
		String resourceName = context.getResourceName();

		// Reasons are gathered only when logging is on. A null list tells `hasPermission` to skip
		// building explanation text.
		LinkedList reasons = ((_logLevel >= 1)?new LinkedList():null);

		if (subject == null) {	// is it an unknown user
			String msg = "Access denied to unknown user (NO identity found) for " +
				resourceName;

			if (_logLevel >= 1) {
				alert(msg);
				if (reasons != null) {
					reasons.addFirst("*** Subject has no identity");
					reasons.addFirst("*** ACCESS DENIED because..");
					printReasons(reasons, subject, resourceName, false);
				}
			}

			throw new NO_PERMISSION("Access attempted by an Unknown User (NO identity found)",
									1447175427,
									CompletionStatus.COMPLETED_NO);
		}

		// A subject counts as authenticated only if it carries an `AuthenticationContext`. Without
		// one, the call is rejected with a distinct minor code.
		AuthenticationContext actx = AuthenticationContext.get(subject);
		if (actx == null) {	// is it an untrusted Subject ?
			if (_logLevel >= 1) {
				alert("Untrusted Identity [" + subject.toString() +
					"]! Access Denied for " + resourceName);

				if (reasons != null) {
					reasons.addFirst("*** [" + subject.toString() + "] is not trusted");
					reasons.addFirst("*** ACCESS DENIED because..");
					printReasons(reasons, subject, resourceName, false);
				}
			}

			throw new NO_PERMISSION("Access attemptted by an Unauthenticated User",
									1447175428,
									CompletionStatus.COMPLETED_NO);
		}

		// Get the privileges associated with the Subject
		Privileges privs = actx.getAdapter().getPrivileges(subject);

		// When the adapter has no privileges for the subject, they are synthesized from the first
		// principal in the subject's set, with its DN attributes when it is a `VisiPrincipal`. A
		// subject with no principals gets an empty name.
		if ( privs == null ) {
			if (_logLevel >= 1) {
				alert("Subject [" + subject.toString() +
					"] without valid privileges found!");
			}

			Iterator iter = subject.getPrincipals().iterator();

			if (iter.hasNext()) {
				Principal principal = (Principal) iter.next();

				privs = new Privileges(principal.getName(), subject);

				if (principal instanceof VisiPrincipal) {
					privs.setDNAttributes(
						((VisiPrincipal)principal).getAsMap());
				}
			}
			else
				privs = new Privileges("", subject);

		}

		if (_logLevel >= 6) {
			_logger.info(null,
						"Caller [" + privs.getSubject() +
						 "] trying to access " +
						 resourceName);
		}

		String[] requiredRoles = context.getRequiredRoles();

		// A null or empty role list skips the role checks entirely, and the domain's default rule
		// decides.
		if (requiredRoles == null || requiredRoles.length==0) {
			if (reasons != null) {
				reasons.addFirst(
					"*** Roles required for accessing resource [" +
					resourceName +
					"] are not specified");
			}

			if (!_grant) {
				if (_logLevel >= 1) {
					alert("Access denied to user [" +
							privs.getSubject() +
							"] (resource [" +
							resourceName +
							"] has only default access policy " +
							_grant +")");

					if (reasons != null) {
						reasons.addFirst(
							"*** Authorization domain [" +
							((_domain == null)?"null":_domain) +
							"] has default access policy \"DENNY\" and..");

						reasons.addFirst("*** ACCESS DENIED because..");
						printReasons(reasons, subject, resourceName, false);
					}
				}

				return false;
			}
			else {	// default access - grant
				// Granted decisions are printed only at level 6 or higher, while denials print
				// from level 1.
				if (_logLevel >= 6 && reasons != null) {
					reasons.addFirst(
						"*** Authorization domain [" +
						((_domain == null)?"null":_domain) +
						"] has default access policy \"GRANT\" and..");
					reasons.addFirst("*** ACCESS GRANTED because..");
					printReasons(reasons, subject, resourceName, true);
				}

				return pushRunAsPrincipal(current, context);
			}
		}

		//log required roles
		if (_logLevel >= 6) {
			StringBuffer roles = new StringBuffer(
				"Resource " + resourceName +
				" requires caller to be in role(s) ["
				);
			for (int i=0; i < requiredRoles.length; i++) {
					roles.append(requiredRoles[i]);
					roles.append(' ');
			}
			roles.append(']');
			_logger.info(null, roles.toString());

			if (reasons != null) {
				StringBuffer reason = new StringBuffer(
					"*** Roles required for accessing resource [" +
					resourceName +
					"] are: ");
				for (int i=0; i < requiredRoles.length; i++) {
					reason.append("[" + requiredRoles[i] + "] ");
				}
				reasons.addFirst(reason.toString());
			}
		}

		/********************************************************************
		 * Check the required roles
		 *******************************************************************/
		Resource resource = context.getResource();
		// Roles are tried in array order and the first match wins. Roles after the first match are
		// not evaluated, so the explanation names only that role.
		for (int i = 0; i < requiredRoles.length; i++ ) {
			if (hasPermission(privs,
							  new RolePermission(requiredRoles[i]),
							  resource, reasons))
			{
				if (_logLevel >= 6 && reasons != null) {
					reasons.addFirst(
						"*** [" +
						subject.toString() + "] belongs to role [" +
						requiredRoles[i] + "] because..");
					reasons.addFirst("*** ACCESS GRANTED because..");
					printReasons(reasons, subject, resourceName, true);
				}

				return pushRunAsPrincipal(current, context);
			}
		}

		//Failure
		if (_logLevel >= 1) {
			alert("Access denied to caller [" + subject +
					"] for " + resourceName +
					"! Caller does not belong to any of the required" +
					" roles in domain " +  _domain + "!");

			if (reasons != null) {
				reasons.addFirst(
					"*** [" +
					subject.toString() +
					"] does not belong to any of the required roles");

				reasons.addFirst("*** ACCESS DENIED because..");
				printReasons(reasons, subject, resourceName, false);
			}
		}

		return false;
	}

	public String toString() {
		return "[Domain :" +  _domain + "]";
	}

	/**
	 * Undoes whatever was asserted since the matching `establishPrivileges` mark, including any
	 * run-as subject. An empty per-thread stack yields a null handle and nothing is cleared.
	 */
	public void revokePrivileges(Current current,
								 AccessControlContext context)
	{
		if (current == null)
			return;

		Object handle = popHandle ();

		if (handle != null) {
			current.clearAssertionsToMark (handle);
		}
	}

	public boolean isCallerInRole(Principal principal, String role)
	{
		// Relies on `_idProvider`, which is set only by `post_init`.
		return isCallerInRole(_idProvider.getSubjectFromWrappedPrincipal(principal),
							  role);
	}

	/**
	 * Uses the same trust check and privilege fallback as `establishPrivileges`, but evaluates one
	 * role with no resource and no explanation. An untrusted subject returns false instead of
	 * throwing.
	 */
	public boolean isCallerInRole(Subject subject, String role)
	{
		AuthenticationContext actx = AuthenticationContext.get(subject);
		if (actx == null) {	// is it an untrusted Subject ?
			if (_logLevel >= 1) {
				alert("Untrusted Identity [" + subject.toString() + "]");
			}
			return false;
		}

		Privileges privs =
			actx.getAdapter().getPrivileges(subject);
		if ( privs == null ) {
			if (_logLevel >= 1)
				alert("Subject [" + subject.toString() + "] without valid " +
											"privileges found!");
			Iterator iter = subject.getPrincipals().iterator();

			if (iter.hasNext()) {
				Principal principal = (Principal) iter.next();

				privs = new Privileges(principal.getName(), subject);

				if (principal instanceof VisiPrincipal) {
					privs.setDNAttributes(
						((VisiPrincipal)principal).getAsMap());
				}
			}
			else
				privs = new Privileges("", subject);
		}

		return hasPermission(privs, new RolePermission(role), null, null);
	}

	/**
	 * Checks in two stages. First, a `RolePermission` credential equal to the required role grants
	 * immediately; this is how a run-as subject built by `pushRunAsPrincipal` passes. Otherwise,
	 * the provider's permissions for the resource and privileges must imply the role. Any
	 * exception from the provider is treated as a denial.
	 */
	private boolean hasPermission(Privileges privs,
								  RolePermission roleToCheck,
								  Resource resource,
								  LinkedList reasons)
	{
		final Subject caller = privs.getSubject();

		// if subject contains a matching role Permission, clearly grant access
		Set privSet = (Set) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				// The `RolePermission` class object is looked up once and cached in the static
				// field for later calls.
				return caller.getPublicCredentials(
                    (rolePermissionClass == null)? rolePermissionClass = classForName("com.borland.security.spi.RolePermission"):rolePermissionClass);
			}
		});
		Iterator iter = privSet.iterator();
		RolePermission rPerm = null;

		while (iter.hasNext()) {
			rPerm = (RolePermission)iter.next();
			if (roleToCheck.equals(rPerm)) {
				if (reasons != null) {
					reasons.addFirst("*** [" + caller.toString() +"] has explicit permission: " + rPerm.toString());
				}
				return true;
			}
		}

		String name = privs.getSubjectName();
		boolean allowed = true;

		try
		{
			allowed = _authz_provider.getPermissions(resource, privs)
							.implies(roleToCheck);

			if (reasons != null) {
				reasons.addFirst("*** [" + privs.toString() + "] comprise a set of permissions, which " + (allowed?"IMPLIES":"DOES NOT IMPLY") + " the required permission: " + roleToCheck.toString());
			}

			return allowed;
		}
		catch (Throwable e)
		{
			if (_logLevel >= 1) {
				alert("Exception " +  e.getMessage() + "raised while checking for "
					+ "authorization permission " + roleToCheck + "for Caller " + name
					+ ". Access Denied");
			}

			if (reasons != null) {
				reasons.addFirst("*** Going for failsafe assumption: [IT DOES NOT IMPLY]");
				reasons.addFirst("*** Internal failure in checking whether [" + privs.toString() + "] comprises a set of permissions, which implies the required permission: " + roleToCheck.toString());
			}
		}

		return false;
	}

	/**
	 * With no run-as role, the caller keeps its own identity and true is returned. Otherwise the
	 * alias drives the choice: a missing alias throws, "use-caller-identity" clones the caller,
	 * and any other alias is resolved by the identity provider. The chosen subject must carry an
	 * `AuthenticationContext` to be asserted.
	 */
	private boolean pushRunAsPrincipal(Current current, AccessControlContext context)
	{
		String runAsRole = context.getRunAsRole();

		if (runAsRole == null)
			return true;

		String resourceName = context.getResourceName();

		Subject caller =  current.getCallerSubject();

		String name_list =
			_authz_provider.getRunAsAlias (runAsRole);

		Subject runas = null;

		// roles need to be runAs mapped; Check for null dnList
		if (name_list == null) {			// bad settings
			alert("run-as role " + runAsRole
					+ " has no configured alias");

			throw new NO_PERMISSION("RunAs role has no configured alias",
									1447175426,
									CompletionStatus.COMPLETED_NO);

		}

		// Check for use_caller_identity
		if (name_list.equalsIgnoreCase ("use-caller-identity") ||
			name_list.equalsIgnoreCase ("use_caller_identity"))
		{
			try
			{
				runas  = new Subject();
				List bks = new ArrayList();
				Iterator iter = null;
				Object o = null;
				AuthenticationContext ctx = null;
				Object newc = null;

				// Live `AuthenticationContext` credentials are re-created bound to the new
				// subject, and destroyed ones are dropped. `EncoderCache` entries are not carried
				// over, and every other private credential is shared by reference.
				privCredLoop:
				for (iter = caller.getPrivateCredentials().iterator();
					 iter.hasNext(); )
				{
					o = iter.next();

					if (o instanceof AuthenticationContext) {
						ctx = (AuthenticationContext) o;
						if (!(ctx.isDestroyed())) {
							newc = new AuthenticationContext(runas);
							((AuthenticationContext)newc).cloning(ctx);
							bks.add(newc);
						}
						continue privCredLoop;
					}

					if (o instanceof EncoderCache)
						continue privCredLoop;

					runas.getPrivateCredentials().add(o);
				}

				// The cloned contexts are collected and added only after the caller's credentials
				// have all been visited.
				runas.getPrivateCredentials().addAll(bks);
				bks.clear();

				Object newpub = null;

				pubCredLoop:
				for (iter = caller.getPublicCredentials().iterator();
						iter.hasNext();)
				{
					o = iter.next();
					newpub = o;

					// Each live `Privileges` is rebuilt around the run-as subject, copying its
					// subject name, DN attributes and attributes, so `getSubject` on the copy
					// returns the new subject. Destroyed privileges are omitted.
					if (o instanceof Privileges) {
						Privileges privs = (Privileges) o;

						if (!privs.isDestroyed()) {
							newpub = new Privileges(privs.getSubjectName(),
													runas);
							((Privileges)newpub).setDNAttributes(
								privs.getDNAttributes());

							((Privileges)newpub).getAttributes().putAll(
								privs.getAttributes());

							bks.add(newpub);
						}
						continue pubCredLoop;
					}

					runas.getPublicCredentials().add(newpub);
				}

				runas.getPublicCredentials().addAll(bks);

				// NOW STITCH IN RUN AS
				runas.getPrincipals().addAll(caller.getPrincipals());
				// Adding the run-as role as an explicit `RolePermission` lets `hasPermission`
				// grant that role to this subject without consulting the provider.
				runas.getPublicCredentials().add(
					new RolePermission(runAsRole));
			}
			catch (Throwable t)
			{
				if (_logLevel >= 1) {
					alert("Exception while trying to runAs "
							+ runAsRole + ":" +  t.getMessage());
				}
			}
		}
		else {
			runas = _idProvider.getRunAsIdentity (name_list);
			if (runas == null)
			{
				alert("run-as role " + runAsRole
						+ " has no configured principal");
				return false;
			}
		}

		// Both run-as paths must yield an authenticated subject. For the caller-identity path,
		// this means at least one live authentication context was cloned.
		AuthenticationContext actx = AuthenticationContext.get(runas);
		if (actx == null) {	// is it an untrusted Subject ?
			if (_logLevel >= 1) {
				alert("Untrusted runAs Identity [" + runas.toString() +
					"]! Access Denied for " + resourceName);
			}

			return false;
		}

		// push this identity as the RunAsIdentity
		current.assert__2(runas);
		return true;
	}


	/**
	 * All alerts are logged at level 1, whatever the configured `_logLevel`.
	 */
	private void alert(String alrtMsg)
	{
		_logger.log(1, null, alrtMsg, null, null);
	}

	private void pushHandle(Object handle)
	{
		((LinkedList) _tl.get()).addLast(handle);
	}

	/**
	 * An empty stack returns null instead of throwing, which `revokePrivileges` treats as nothing
	 * to clear.
	 */
	private Object popHandle()
	{
		try {
			return ((LinkedList) _tl.get()).removeLast();
		}
		catch (NoSuchElementException e) {
			return null;
		}
	}

	static Class rolePermissionClass;
	/**
	 * A missing class becomes `NoClassDefFoundError`, so the `PrivilegedAction` in `hasPermission`
	 * needs no checked-exception handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
