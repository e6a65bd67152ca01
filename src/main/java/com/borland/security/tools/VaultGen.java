/*
 * Builds and updates a vault file that holds login identities and run-as aliases for a security
 * context, either from the command line or through public static methods. All state is static.
 * First the JAAS config path and vault path are set, by parseArgs or by setConfig and
 * setVaultFile. init() then creates an ORB, resolves the shared security context and loads any
 * existing vault. Commands such as login, logout, runAs and removeAlias change that context and
 * set _dirty, and genVault() writes the context back to the vault path only when something
 * changed.
 */
package com.borland.security.tools;

import com.borland.security.Wallet;
import com.borland.security.provider.authn.HostCallbackHandler;
import com.borland.security.shared.Context;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.Target;
import com.mivotro.vbroker.util.DriverUsage;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * Utility to generate a vault file.  This class has two roles:
 * It can be used as a command line utility, or it can be embedded within a
 * developer application.
 * <p>
 * Usage:
 * <pre><code>
 * vaultgen -interactive -config mysecurity.conf -vault vaultfile
 *
 * vaultgen -config mysecurity.conf -vault vaultfile runas myalias myWinRealm
 * </code></pre>
 *
 */
public class VaultGen {


    /**
     * Blank string as wide as the padded command labels below, used to indent continuation lines
     * in commandUsage so the descriptions line up. The labels also serve as the "Expected" text
     * that numargs prints when the argument count is wrong.
     */
    private static final String SPACE = "                                ";
    private static final String LOGIN        = "login <realm|formattedTarget>   ";
    private static final String LOGOUT       = "logout <realm|formattedTarget>  ";
    private static final String RUNAS        = "runas <alias> <realm>           ";
    private static final String RMRUNAS      = "removealias <alias>             ";
    private static final String REALMS       = "realms                          ";
    private static final String MECHS        = "mechanisms                      ";
    private static final String ALIASES      = "aliases                         ";
    private static final String IDENTITIES   = "identities                      ";

    private VaultGen() {}

    /**
     * Option help goes to standard error, while commandUsage writes the command list to standard
     * output. driver is true only for -driverusage, which adds the driver option listing.
     */
    private static void usage(boolean driver)
    {
        System.err.println("Usage: VaultGen <driver options> [<VaultGen options>] [command]");
        System.err.println("where <VaultGen options> are:");
        System.err.println("  -?, -h, -help, -usage   Prints usage information");
        System.err.println("  -driverusage            Prints usage information, including driver options");
        System.err.println("  -config < file>          Name of JAAS configuration file");
        System.err.println("  -vault < file>           Name of the vault file to generate into");
        System.err.println("  -interactive            Interactive shell\n");
        commandUsage();
        if (driver)
            DriverUsage.printUsage("DriverUsage.rawOptions");
    }

    private static void commandUsage()
    {
        // Autoflush is on, so every println reaches standard output at once. The writer is left
        // open because closing it would also close System.out.
        PrintWriter pw = new PrintWriter(System.out, true);
        pw.println("Command is one of the following:");
        pw.println("User commands:");
        pw.println(LOGIN + " Establish an identity in a given realm. This identity will");
        pw.println(SPACE + " be established when this vault is used for login during system startup");
        pw.println(LOGOUT + " Logout of a given realm");
        pw.println(RUNAS + " Configure a run-as alias with an identity in the given realm");
        pw.println(RMRUNAS + " Remove a configured run-as alias");
        pw.println(REALMS + " List the available realms for this configuration");
        pw.println(MECHS  + " List the available mechanisms");
        pw.println(ALIASES + " List configured aliases");
        pw.println(IDENTITIES + " List configured identities");
        pw.println("where formattedTarget represents either a");
        pw.println("a target name of the form [mechanism name]#[mechanism specific target name]");
        pw.println("See mechanism documentation for syntax of mechanism specific target name.");
    }

    private static void error(String msg)
    {
        System.err.println(_toolName + ": " + msg);
    }


    /**
     * Always returns true, so a listing never counts as a failed command; a null list and an empty
     * list print the same message. Each alias is resolved through getAliasIdentity.
     */
    private static boolean doListAliases()
    {
        List l = listAliases();
        if (l == null || l.size() == 0)
            System.out.println("There are no aliases configured.");
        else
        {
            System.out.println("The following run-as aliases are configured:");
            // The list is cast unchecked, and each element is taken to be a String alias.
            for (String alias : (List<String>) l)
                System.out.println("- " + alias + " is mapped to " + getAliasIdentity(alias));
        }
        return true;
    }

    /**
     * List configured aliases
     *
     * @return a list of aliases as Java Strings
     */
    public static List listAliases()
    {
        // Throws BAD_INV_ORDER when init() has not created the context yet.
        inited();
        return _context.listRunAsIdentities();
    }

    /**
     * Get identity corresponding to given alias
     *
     * @param alias the alias
     * @return identity corresponding to the alias as a String
     */
    public static String getAliasIdentity(String alias)
    {
        inited();
        // The alias maps to a Subject held by the context. The identity services provider then
        // picks that Subject's Principal, and its name is returned.
        Subject runAs = _context.getRunAsIdentity(alias);
        return _context.getProvider().getIdentityServicesProvider().getPrincipal(runAs).getName();
    }

    /**
     * Stops listing and returns false at the first target whose credentials cannot be read, which
     * processCommand then reports as a failed command. A null principal is printed as
     * unauthenticated rather than treated as an error.
     */
    private static boolean doListIdentities()
    {
        List targets = listIdentities();
        if (targets == null || targets.size() == 0)
            System.out.println("There are no identities configured");
        else
        {
            System.out.println("There following identities are configured:");
            for (Target target : (List<Target>) targets)
            {
                try
                {
                    Principal p = getPrincipal(target);
                    if (p == null)
                        System.out.println("- Unauthenticated credentials for target realm " +
                                           target.getName());
                    else
                        System.out.println("-[" + target + "] " + p.getName());
                }
                catch (NoCredentialsException e)
                {
                    if (_debug)
                        e.printStackTrace();
                    error("Internal error : " + e.getMessage());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Get principal corresponding to given target
     *
     * @param t the target
     * @return Principal for the given target.
     * @exception NoCredentialsException if no credentials available for given target
     */
    public static Principal getPrincipal(Target t)
        throws NoCredentialsException
    {
        // Does not call inited(), so init() must already have set _context. Within this class it
        // is only reached after listIdentities has checked that.
        Subject s = _context.getProvider().getIdentityServicesProvider().getSubject(t);
        return _context.getProvider().getIdentityServicesProvider().getPrincipal(s);
    }

    /**
     * List configured identities
     *
     * @return list configured identities as List of targets
     */
    public static List listIdentities()
    {
        inited();
        return _context.getProvider().getIdentityServicesProvider().listAvailableTargets();
    }

    /**
     * A NO_PERMISSION from the login gets its own message. Any other exception is caught as well,
     * so this method never throws; a failure shows only as false, which processCommand reports as
     * "Error processing command".
     */
    private static boolean doLogin(String target)
    {
        try
        {
            login(target);
            System.out.println("Logged into realm " + target);
            return true;
        }
        catch (org.omg.CORBA.NO_PERMISSION e)
        {
            error("Login failed with NO_PERMISSION: " + e.getMessage());
        }
        catch (Exception e)
        {
            error("Login failed with unknown exception " + e);
        }
        return false;
    }

    /**
     * Login to given target. Will throw an exception if authentication fails.
     *
     * @param target the target. Can be a realm, or a target specified in
     * the form [mech]#[mech specific value]
     */
    public static void login(String target)
    {
        inited();
        _context.login(target);
        // Set only after _context.login returns normally. A login that throws leaves _dirty
        // unchanged, so a failed login alone does not make genVault rewrite the vault.
        _dirty = true;
    }

    /**
     * Nothing is caught here, so an exception from logout reaches processCommand's catch and
     * becomes ERROR.
     */
    private static boolean doLogout(String target)
    {
        logout(target);
        System.out.println("Logged out of realm " + target);
        return true;
    }

    /**
     * Logout of given target.
     *
     * @param r the target to logout of.
     */
    public static void logout(String r)
    {
        inited();
        _context.logout(r);
        _dirty = true;
    }

    private static boolean doRunAs(String alias, String realm)
    {
        try
        {
            // With no realms configured, the alias is not added and _dirty stays unchanged. True
            // is still returned, so the command counts as processed.
            if (listRealms().size() == 0)
            {
                System.out.println("Cannot add run-as alias, as there are no configured realms");
                return true;
            }
            runAs(alias, realm);
            System.out.println("Added runas alias " + alias);
            return true;
        }
        catch (NO_PERMISSION f)
        {
            // Only NO_PERMISSION is turned into false here; other exceptions from runAs go on to
            // processCommand's catch.
            error("Authentication failed for alias " + alias + " with NO_PERMISSION :" + f.getMessage());
        }
        return false;
    }

    /**
     * Add an association with a set of target credentials that
     * may be used for run-as processing.
     *
     * @param alias the name associated with the target credentials.
     * @param realm the target this run-as alias is to be associated with.
     */
    public static void runAs(String alias, String realm)
    {
        // Does not call inited(), so init() must have run first. The context's current callback
        // handler is passed so the provider can obtain the credentials for the alias's identity in
        // the given realm.
        _context.getProvider().getIdentityServicesProvider().
            addRunAsIdentity(alias, realm, _context.getCallbackHandler());
        _dirty = true;
    }

    /**
     * Add an association between a run-as alias and a set of credentials in the given wallet.
     *
     * @param alias the name associated with the target credentials.
     * @param w the wallet with the target credentials
     */
    public static void runAs(String alias, Wallet w)
    {
        // Takes the credentials from an existing wallet instead of a callback handler. No command
        // in processCommand reaches this overload, so only embedding code uses it, and it also
        // needs init() first.
        _context.getProvider().getIdentityServicesProvider().addRunAsIdentity(alias, w);
        _dirty = true;
    }

    private static boolean doRmAlias(String alias)
    {
        removeAlias(alias);
        System.out.println("Removed runas alias " + alias);
        return true;
    }


    /**
     * Remove previously configured run-as mapping
     *
     * @param alias the runas alias.
     */
    public static void removeAlias(String alias)
    {
        // Needs init() first, since inited() is not called here. _dirty is set unconditionally, so
        // genVault rewrites the vault after any removealias.
        _context.removeRunAsIdentity(alias);
        _dirty = true;
    }

    private static boolean doListRealms()
    {
        List r = listRealms();
        if (r == null || r.size() == 0)
            System.out.println("There are no realms available");
        else
        {
            System.out.println("The following realms are available:");
            for (Iterator i = r.iterator(); i.hasNext();)
                System.out.println("- " + i.next());
        }
        return true;
    }

    /**
     * List available realms
     *
     * @return Realms as a List
     */
    public static List listRealms()
    {
        return _context.getProvider().getIdentityServicesProvider().realms();
    }

    private static boolean doListMechanisms()
    {
        // Unlike the other listings there is no empty-list message; the header is printed even
        // when no mechanisms come back.
        System.out.println("The following mechanisms are available:");
        for(Iterator i = listMechanisms().iterator(); i.hasNext();)
            System.out.println("- " + i.next());
        return true;
    }

    /**
     * List authentication mechanisms.
     *
     * @return mechanisms as a List.
     */
    public static List listMechanisms()
    {
        return _context.getProvider().getIdentityServicesProvider().mechanisms();
    }

    /**
     * ret here is the argument list with the command name already removed, so "Found:" shows only
     * the arguments. For "runas bob" it prints "Found: bob " and then the RUNAS usage line.
     */
    private static void invalidCommand(ArrayList ret, String usage)
    {
        error("Invalid command: Found: " + join(ret));
        error("Expected " + usage);
    }

    /**
     * Returns true only on an exact count, so too many arguments fail just like too few. The
     * failure message is printed here, before the caller adds its own.
     */
    private static boolean numargs(ArrayList ret, int cnt, String usage)
    {
        if (ret.size() != cnt)
        {
            invalidCommand(ret, usage);
            return false;
        }
        return true;
    }

    private static int processCommand(ArrayList ret)
    {
        // The copy lets the command name be removed from a while ret stays whole, so every message
        // built with join(ret) shows the full command as typed.
        ArrayList a = (ArrayList) ret.clone();
        String cmd = null;

        // Stays false unless a handler method runs and returns true. Every invalid or unmatched
        // command leaves it false, which leads to the "Error processing command" report and ERROR.
        boolean processed = false;
        try
        {
            // An empty list makes remove throw, and an empty command string makes charAt below
            // throw. Both end in the catch and return ERROR.
            cmd = (String) a.remove(0);

            // The first letter narrows the choice, and the full name is then matched ignoring
            // case, so "RUNAS" works while "run" is rejected. A default label placed first still
            // matches only the letters with no case of their own.
            switch (Character.toLowerCase(cmd.charAt(0)))
            {
            default:
                error("Invalid command " + join(ret));
                break;
            case 'a':
                // The name is compared before numargs, so numargs runs only for an exact
                // "aliases". For "aliases x", its two lines are followed by this error and then
                // the final report.
                if (!cmd.equalsIgnoreCase("aliases") ||
                    !numargs(a, 0, ALIASES))
                    error("Invalid command " + join(ret));
                else
                    processed = doListAliases();
                break;
            case 'h':
                // Unlike the other cases, a wrong word starting with h prints nothing here. It is
                // reported only because processed stays false.
                if (cmd.equalsIgnoreCase("h") ||
                    cmd.equalsIgnoreCase("help"))
                {
                    commandUsage();
                    processed = true;
                }
                break;
            case 'i':
                if (!cmd.equalsIgnoreCase("identities") ||
                    !numargs(a, 0, IDENTITIES))
                    error("Invalid command " + join(ret));
                else
                    processed = doListIdentities();
                break;
            case 'l':
                // The && means numargs runs only when the name matched. So "login a b" prints the
                // two numargs lines, then this case's own error, then the final "Error processing
                // command".
                if (cmd.equalsIgnoreCase("login") && numargs(a, 1, LOGIN))
                    processed = doLogin((String) a.get(0));
                else if (cmd.equalsIgnoreCase("logout") && numargs(a, 1, LOGOUT))
                    processed = doLogout((String) a.get(0));
                else
                    error("Invalid command " + join(ret));
                break;
            case 'm':
                if (!cmd.equalsIgnoreCase("mechanisms") ||
                    !numargs(a, 0, MECHS))
                    error("Invalid command " + join(ret));
                else
                    processed = doListMechanisms();
                break;
            case 'r':
                // Same pattern as the l case: the name is tested before numargs, so only the
                // matching command's expected usage is printed.
                if (cmd.equalsIgnoreCase("runas") && numargs(a, 2, RUNAS))
                    processed = doRunAs((String) a.get(0), (String) a.get(1));
                else if (cmd.equalsIgnoreCase("removealias") && numargs(a, 1, RMRUNAS))
                    processed = doRmAlias((String) a.get(0));
                else if (cmd.equalsIgnoreCase("realms") && numargs(a, 0, REALMS))
                    processed = doListRealms();
                else
                    error("Invalid command " + join(ret));
                break;
            }

        }
        catch(Exception e)
        {
            // Stack traces appear only when the debug system property is set; otherwise just the
            // message is shown.
            if (_debug)
                e.printStackTrace();
            error("Command " + join(ret) + "failed: " + e.getMessage());
            return ERROR;
        }

        if (!processed)
        {
            error("Error processing command " + join(ret));
            return ERROR;
        }

        return OK;
    }

    /**
     * Reads standard input a line at a time until end of input or a line that is "quit" in any
     * case, ignoring surrounding spaces. Results of single commands are ignored, so the session
     * returns OK unless reading itself throws. main then calls genVault for whatever changes
     * succeeded.
     */
    private static int interactive()
    {
        try
        {
            ArrayList ret = new ArrayList();
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

            String line;
            System.out.println("Enter \"quit\" to quit.");
            System.out.print("> ");
            while ((line = reader.readLine()) != null)
            {
                if (line.trim().equalsIgnoreCase("quit"))
                    break;
                StringFunctions.split(ret, line, " ");
                if (ret.size() > 0)
                    processCommand(ret);
                // Clearing is required because the same list is reused; without it, words from
                // earlier lines would come before the next command.
                ret.clear();

                System.out.print("> ");
            }
        }
        catch (Exception e)
        {
            if (_debug)
                e.printStackTrace();
            error("Error reading command " );
            return ERROR;
        }
        return OK;
    }

    /**
     * Every element is followed by a space, so ["login", "r"] gives "login r " and an empty list
     * gives an empty string.
     */
    private static String join(ArrayList a)
    {
        StringBuffer sb = new StringBuffer();

        for (Object o : a)
        {
            sb.append(o);
            sb.append(' ');
        }
        return sb.toString();
    }

    private static int badOption(String opt)
    {
        System.err.println("Unrecognized option: " + opt);
        usage(false);
        return ERROR;
    }

    /**
     * val is null when the option was the last argument. Otherwise it is the next argument, which
     * began with '-' instead of being a file name.
     */
    private static int missingValue(String val, String msg)
    {
        System.err.print("  " + msg);
        if (val == null)
            System.err.println(", found no more arguments");
        else
            System.err.println(", found : " + val);
        usage(false);
        return ERROR;
    }

    /**
     * Returns 0 when help was printed and nothing else should run, ERROR on a bad or incomplete
     * option line, and INTERACTIVE or ONECOMMAND otherwise. Leading arguments beginning with '-'
     * are options, and everything from the first other argument on is the command. For "-config
     * s.conf -vault v runas al r" the loop stops at index 4, a becomes [runas, al, r] and the
     * result is ONECOMMAND.
     */
    private static int parseArgs(String[] args, ArrayList a)
    {
        if (args == null || args.length == 0)
        {
            usage(false);
            return ERROR;
        }

        int mode = 0;
        int i = 0;
        for (i = 0; i < args.length; ++i)
        {
            if (args[i].charAt(0) != '-')
            	// No more flags
                break;
            else
            {
                // Only the second character picks the case; the full option is then compared
                // ignoring case, so "-CONFIG" is accepted and "-cfg" is rejected.
                switch(args[i].charAt(1))
                {
                // An unknown letter falls into the '?' case, where the "-?" test fails and
                // badOption reports the option.
                default:
                case '?':
                    if (args[i].equalsIgnoreCase("-?"))
                    {
                        usage(false);
                        return 0;
                    }
                    return badOption(args[i]);

                case 'c':  // -config
                    if (!args[i].equalsIgnoreCase("-config"))
                        return badOption(args[i]);
                    // The value must exist and must not start with '-'. The pre-increment consumes
                    // it, so the loop's own increment moves past the file name.
                    if (i == args.length-1)
                        return missingValue(null, "Expecting config file name");
                    if (args[++i].charAt(0) == '-')
                        return missingValue(args[i], "Expecting config file name");
                    setConfig(args[i]);
                    break;

                case 'd':
                    if (!args[i].equalsIgnoreCase("-driverusage"))
                        return badOption(args[i]);
                    usage(true);
                    return 0;
                case 'h': // -help or -h
                    if (!args[i].equalsIgnoreCase("-help") &&
                        !args[i].equalsIgnoreCase("-h"))
                        return badOption(args[i]);
                    usage(false);
                    return 0;
                case 'i': // -interactive
                    if (args[i].equalsIgnoreCase("-interactive"))
                        mode = 2;
                    else
                        return badOption(args[i]);
                    break;

                case 'u':  // -usage
                    if (args[i].equalsIgnoreCase("-usage"))
                    {
                        usage(false);
                        return 0;
                    }
                    return badOption(args[i]);

                case 'v':  // -vault
                    if (!args[i].equalsIgnoreCase("-vault"))
                        return badOption(args[i]);
                    if (i == args.length-1)
                        return missingValue(null, "Expecting vault file name");
                    if (args[++i].charAt(0) == '-')
                        return missingValue(args[i], "Expecting vault file name");
                    setVaultFile(args[i]);
                    break;
                }
            }
        }

        // i stops short of the end only when the loop broke at a non-option argument.
        if (i < args.length)
        {
            // We have a command
            for (int j = i; j < args.length; ++j)
                a.add(args[j]);
            // A command overrides -interactive when both are given.
            mode = 3;
        }
        // Because of the else, only the first missing path is reported. Either one missing gives
        // ERROR, even when a command was given.
        if (_config == null)
        {
            error("Missing required option -config");
            mode = 1;
        }
        else if (_vault == null)
        {
            error("Missing required option -vault");
            mode = 1;
        }
        if (mode == 0)
        {
            error("No command ");
            mode = 1;
        }
        return mode;
    }


    /**
     * Set name of JAAS configuration file
     * @param config the name of the config file
     */
    public static void setConfig(String config)
    {
        // Setting the same path again keeps the current context. A different path drops _context,
        // so the next init() builds a new one from the new file; embedding code must call init()
        // again before more commands.
        if (_config == null)
            _config = config;
        else if (!_config.equals(config))
        {
            _config = config;
            _context = null;
        }
    }

    /**
     * Set callbackhandler that will be used to obtain passwords or other identity values.
     * @param h the callback handler
     */
    public static void setCallbackHandler(CallbackHandler h)
    {
        // The handler is kept so init() can pass it to a context created later, and it is also
        // handed to a live context right away.
        _handler = h;
        if (_context != null)
            _context.setCallbackHandler(h);
    }

    /**
     * Set name of vault file.
     * @param vault name of vault file
     */
    public static void setVaultFile(String vault)
    {
        // Same rule as setConfig: a different vault path drops the context, so init() reloads from
        // the new file.
        if (_vault == null)
            _vault = vault;
        else if (!_vault.equals(vault))
        {
            _vault = vault;
            _context = null;
        }
    }

    /**
     * Initialize environment
     */
    public static void init() throws java.io.IOException
    {
        int numargs = 0;

        // Repeat calls return at once while a context exists, so the vault is loaded once per
        // context.
        if (_context != null)
            return;

        if (_config == null || _vault == null)
            throw new IllegalStateException(
                "Init called before vault or config file paths have been set");

        String[] args = new String[numargs];
        Properties props = new Properties();
        // The ORB takes its setup from these properties rather than from arguments. The security
        // service is not disabled, login is set to false, and the authentication config points at
        // the JAAS file.
        props.put("vbroker.security.disable", "false");
        props.put("vbroker.security.login", "false");
        props.put("vbroker.security.authentication.config", _config);
        ORB orb = ORB.init(args, props);
        // Initialize the security context in the "shared space".
        try
        {
            // The security context is resolved by name from the ORB rather than built here; an
            // unknown name raises InvalidName.
            _context = (Context)
                orb.resolve_initial_references("VBSharedSecurityContext");
            // _handler is null if setCallbackHandler was never called; main sets a
            // HostCallbackHandler before init.
            _context.setCallbackHandler(_handler);
        }
        catch (InvalidName e)
        {
            if (_debug)
                e.printStackTrace();
            // The checked InvalidName is wrapped, so init declares only IOException.
            throw new RuntimeException("Error initializing " + e);
        }

        // Runs after _context is set, because readVault loads through the context's provider.
        readVault();
    }

    private static void readVault()
        throws FileNotFoundException, java.io.IOException
    {
        try
        {
            // FileInputStream throws FileNotFoundException when the path is missing, names a
            // directory or cannot be opened. The catch below treats all of these as an empty
            // vault.
            FileInputStream vin = new FileInputStream(_vault);
            try
            {
                _context.getProvider().getIdentityServicesProvider().
                    loadVault(vin, null, true);
            }
            finally
            {
                // Closed in finally so the file is released even if loadVault throws; that
                // exception still propagates out of init.
                vin.close();
            }
        }
        catch (FileNotFoundException ex)
        {
            // A missing vault file is fine; it is created by genVault
        }
    }

    /**
     * Generate and write the vault file
     */
    public static void genVault() throws java.io.IOException
    {
        // Nothing is written when no changing command ran, so sessions that only list leave the
        // vault file untouched. _dirty is not cleared afterwards.
        if (_dirty)
        {
            System.out.println("Generating Vault to " + _vault);
            // Opening the stream truncates any existing vault file before the new content is
            // generated.
            FileOutputStream vout = new FileOutputStream(_vault);
            boolean written = false;
            try
            {
                _context.generateVault(vout, null);
                written = true;
            }
            finally
            {
                try
                {
                    vout.close();
                }
                finally
                {
                    // If generateVault threw, the truncated file is deleted after closing, so no
                    // partly written vault remains. The previous vault is gone in that case as
                    // well, and the exception still propagates.
                    if (!written)
                        new File(_vault).delete();
                }
            }
        }
    }

    private static void inited()
    {
        // BAD_INV_ORDER is an unchecked CORBA exception, so callers of the public methods need no
        // throws clause for it.
        if (_context == null)
            throw new BAD_INV_ORDER(
                "Attempt to invoke commands on vaultgen before initialization");
    }


    /**
     * Command line usage invocation. Can be used instead of calling
     * {@link #init()} and {@link #processCommand(ArrayList)}
     */
    public static void main(String[] args)
    {
        // Any Throwable, including failures in init or genVault, prints its stack trace and ends
        // the process with exit code 1.
        try
        {
            // Boolean.getBoolean reads the system property named "debug", so running with
            // -Ddebug=true turns on stack traces.
            _debug = Boolean.getBoolean("debug");

            setCallbackHandler(new HostCallbackHandler());
            ArrayList a = new ArrayList();
            int ret = parseArgs(args, a);

            // Only the two run modes reach init. Help (0) and errors (1) go to the default branch
            // and exit with that value.
            switch(ret)
            {
            case ONECOMMAND:
            case INTERACTIVE:
                init();
                if (ret == ONECOMMAND)
                    ret = processCommand(a);
                else
                    ret = interactive();

                // The vault is written only when the command or session returned OK. On ERROR the
                // process exits with 1 and the in-memory changes are dropped.
                if (ret == 0)
                    genVault();
                else
                    System.exit(ret);
                break;
            default:
                System.exit(ret);
            }
        }
        catch(Throwable t)
        {
            System.err.println("Internal error : " + t.getMessage());
            t.printStackTrace();
            System.exit(1);
        }
    }

    private static String _config = null;
    /**
     * Set by login, logout, runAs and removeAlias; genVault writes only when it is true.
     */
    private static boolean _dirty = false;
    private static String _vault = null;
    private static CallbackHandler _handler;
    private static String _batchFile;
    private static String _toolName = "vaultgen";
    /**
     * Null means not initialized. inited() checks it, and setConfig or setVaultFile reset it when
     * a path changes.
     */
    private static Context _context;
    private static boolean _debug;



    /**
     * OK and ERROR double as process exit codes. INTERACTIVE and ONECOMMAND are the run modes
     * parseArgs returns, and its 0 for finished help has the same value as OK.
     */
    private static final int OK = 0;
    private static final int ERROR = 1;
    private static final int INTERACTIVE = 2;
    private static final int ONECOMMAND = 3;

}
