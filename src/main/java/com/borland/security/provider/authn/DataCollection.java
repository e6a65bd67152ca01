package com.borland.security.provider.authn;

import com.borland.security.provider.KeyStoreCredential;
import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.TargetBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

public class DataCollection
{
    private static ResourceBundle _resources =
            ResourceBundle.getBundle("com.borland.security.provider.CallbackMessages");
    private static MessageFormat _acquireCredsPrompt
        =  new MessageFormat(_resources.getString("callbacks.acquireCredsPrompt"));
    private static MessageFormat _authenticationFailedPrompt
        =  new MessageFormat(_resources.getString("callbacks.authenticationFailedPrompt"));
    private static String  _userNamePrompt
        = _resources.getString("callbacks.userNamePrompt");
    private static String _passwordPrompt
        = _resources.getString("callbacks.passwordPrompt");
    private static MessageFormat _aliasPasswordPrompt
        = new MessageFormat(_resources.getString("callbacks.aliasPasswordPrompt"));
    private static String _realmChoicePrompt
        = _resources.getString("callbacks.realmChoicePrompt");
    private static String _keystorePrompt
        = _resources.getString("callbacks.keystorePrompt");
    private static String _keystorePasswordPrompt
        = _resources.getString("callbacks.keystorePasswordPrompt");
    private static String _selectAliasPrompt
        = _resources.getString("callbacks.selectAliasPrompt");

    /**
     * Extract a PasswordCredential from a user.
     * @param target for which the Credentials are being obtained.
     * @param handler To handle the callbacks.
     * @param callbacks used to acquire the credentials.
     */
    public static PasswordCredential getCredentials(TargetBase target,
                                                    CallbackHandler handler,
                                                    Callback[] callbacks)
        throws LoginException
    {
        //@@ Setup the callbacks for the CallbackHandler.

        boolean gotName = false;
        boolean gotPassword = false;

        //@@ Setup a complete set of callbacks
        ArrayList callbackList = new ArrayList();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] instanceof NameCallback) {
                    if (gotName) {
                        throw new IllegalArgumentException("Too many NameCallbacks");
                    }
                    gotName = true;
                }
                if (callbacks[i] instanceof PasswordCallback) {
                    if (gotPassword) {
                        throw new IllegalArgumentException("Too many PasswordCallbacks");
                    }
                    gotPassword = true;
                }
                callbackList.add(callbacks[i]);
            }
        } else {
            //@@ No Callbacks specified. Create a prompt callback.
            Callback promptCallback
                = new TextOutputCallback(TextOutputCallback.INFORMATION,
                                         _acquireCredsPrompt.format(new Object[] { target.getName() }));
            callbackList.add(promptCallback);
        }
        if (!gotName) {
            callbackList.add(new NameCallback(_userNamePrompt));
        }
        if (!gotPassword) {
            callbackList.add(new PasswordCallback(_passwordPrompt, false));
        }

        callbacks = (Callback[]) callbackList.toArray(new Callback[callbackList.size()]);

        //@@ Extract the data from the callbacks using the callback handler.
        String name = null;
        char[] password = null;
        try {
            handler.handle(callbacks);
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] instanceof NameCallback) {
                    name = ((NameCallback) callbacks[i]).getName();
                } else if (callbacks[i] instanceof PasswordCallback) {
                    password = ((PasswordCallback) callbacks[i]).getPassword();
                }
            }
        } catch (UnsupportedCallbackException e) {
            throw new LoginException("Callback Handler does not support callback " + e.getCallback());
        } catch (IOException e) {
            throw new LoginException("Callback Handler raised IOException: " + e.toString());
        }

        PasswordCredential cred = new PasswordCredential(name, password, target);

        if (password != null) {
            Arrays.fill(password, '\0');
        }
        return cred;
    }

    /**
     * Prompt the user to choose a realm.
     */
    public static Principal selectRealm(Set realms, CallbackHandler handler)
        throws UnsupportedCallbackException,
               LoginException,
               IOException
    {
        if (handler == null || realms == null || realms.size() == 0) {
            return null;
        }
        if (realms.size() == 1) {
            return (Principal) realms.iterator().next();
        }

        //@@ Create an array of realm names
        ArrayList realmNames = new ArrayList();
        ArrayList realmList = new ArrayList();
        for (Iterator it = realms.iterator(); it.hasNext(); ) {
            Principal realm = (Principal) it.next();
            realmList.add(realm);
            realmNames.add(realm.getName());
        }

        int choice = selectChoice(handler, _realmChoicePrompt,
                                  (String[]) realmNames.toArray(new String[0]));
        if (choice < 0) {
            throw new LoginException(choice == -1
                                     ? "Invalid realm selection"
                                     : "No realms were selected");
        }
        return (Principal) realmList.get(choice);
    }

    /**
     * Prompt the user to make a choice.
     * @return the selected index, -1 if the selection is out of range,
     * or -2 if nothing was selected.
     */
    public static int selectChoice(CallbackHandler handler,
                                   String prompt, String[] choices)
        throws IOException, UnsupportedCallbackException
    {
        //@@ Prompt the user to select one of the choices
        ChoiceCallback choiceCallback =
            new ChoiceCallback(prompt,
                               choices,
                               0,
                               false);
        handler.handle(new Callback[] { choiceCallback });
        int[] selected = choiceCallback.getSelectedIndexes();
        if (selected == null || selected.length == 0) {
            return -2;
        }
        if (selected[0] < 0 || selected[0] >= choices.length) {
            return -1;
        }

        return selected[0];
    }

    /**
     * Retrieve the ResourceBundle<br>
     * Useful for retrieving possible error messages from the provider.
     * @return The ResourceBundle that contains the callback messages.
     */
    public static ResourceBundle getResources()
    {
        return _resources;
    }

    /**
     * Validate the specified KeyStoreCredential. The JDK KeyStore provides
     * an entity for remembering a list of certificates (e.g., certificates
     * returned from a CA). Signatures created by a User may be verified using
     * one of these trusted certificates. The KeyStore may also be used to store the
     * private keys of a certificate that may be used to sign data. Abstractly, the KeyStore
     * may be thought of as an <em>alias</em> table. That is, there is a password
     * that protects the KeyStore that is used by an individual to access the data within.
     * An <em>alias</em> is assigned to each certificate and Private key contained
     * within. Access to the certificate (including private key) will require the
     * <em>password</em> of the KeyStore as well as the <em>alias</em> password.
     *
     * @param cred The KeyStoreCredential to validate
     * @return A KeyStore Object containing the private key and certificate
     * referenced by the KeyStoreCredential. (Note: If the password to access
     * the KeyStore is invalid, an exception will be thrown.)
     * @throws LoginException if the credential is invalid.
     */
    public static KeyStore validateKeyStoreCredential(KeyStoreCredential cred)
        throws LoginException
    {
        try {
            KeyStore keyStore = getKeyStore(cred.getKeyStorePath(),
                                            cred.getKeyStorePassword());
            Key key = keyStore.getKey(cred.getAlias(),
                                      cred.getKeyPassword());
            if (key != null) {
                return keyStore;
            } else {
                throw new LoginException("Invalid KeyStoreCredential " + cred);
            }
        } catch (LoginException e) {
            throw e;
        } catch (Exception e) {
            throw new LoginException("Invalid KeyStoreCredential " + cred);
        }
    }

    private static KeyStore getKeyStore(String keyStorePath, char[] password)
        throws KeyStoreException,
               CertificateException,
               NoSuchAlgorithmException,
               IOException,
               LoginException
    {
        //@ Load a keystore
        String type = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(type);
        if (keyStorePath == null || keyStorePath.equals("")) {
            throw new LoginException("No keystore specified");
        }
        FileInputStream in = new FileInputStream(keyStorePath);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        return keyStore;
    }

    /**
     * Prompt the user for keystore information.
     * @param handler CallbackHandler for prompting the user for the information
     * @param keyStores Used to return the KeyStore Object to the caller.
     */
    public static KeyStoreCredential getKeyStoreInfo(CallbackHandler handler,
                                                     KeyStore[] keyStores)
        throws IOException,
               UnsupportedCallbackException,
               NoSuchAlgorithmException,
               KeyStoreException,
               CertificateException,
               LoginException
    {
        KeyStoreCredential cred = null;
        Callback[] callbacks = new Callback[1];

        //@@ Get a path to the key store
        callbacks[0] = new NameCallback(_keystorePrompt);
        handler.handle(callbacks);
        String keyStorePath = ((NameCallback) callbacks[0]).getName();

        //@@ Get the keystore password thru the callback.
        char[] keystorePassword;
        keystorePassword = getPassword(_keystorePasswordPrompt, handler, false);
        char[] aliasPassword = null;
        KeyStore keyStore = getKeyStore(keyStorePath, keystorePassword);

        //@@ Get a list of ALL aliases available.
        Enumeration aliases = keyStore.aliases();
        ArrayList aliasList = new ArrayList();
        while (aliases.hasMoreElements()) {
            aliasList.add((String) aliases.nextElement());
        }

        int choice = selectChoice(handler, _selectAliasPrompt,
                                  (String[]) aliasList.toArray(new String[0]));
        if (choice < 0) {
            throw new LoginException(choice == -1
                                     ? "Invalid alias"
                                     : "No alias was selected");
        }

        String alias = (String) aliasList.get(choice);

        //@@ Try using the keystore password to obtain a Key
        //@@ Some KeyStore implementations make the alias password
        //@@ and keystore password the same.
        try {
            Key key = keyStore.getKey(alias, keystorePassword);
            if (key != null) {
                aliasPassword = keystorePassword;
                keyStores[0] = keyStore;
                return new KeyStoreCredential(keyStorePath,
                                              keystorePassword,
                                              alias,
                                              keystorePassword);
            }
        } catch (Exception ignore) {
            //@@ The keystore's password is not the same as the
            //@@ alias password. Prompt the user for the alias
            //@@ password.
            aliasPassword = getPassword(_aliasPasswordPrompt.format(new Object[] { alias }),
                                        handler,
                                        false);
        }

        //@@ Try to get the alias with the aliasPassword
        Key key = null;
        try {
            key = keyStore.getKey(alias, aliasPassword);
        } catch (Exception e) {
            throw new LoginException("Invalid alias password " + e.getMessage());
        }
        if (key == null) {
            throw new LoginException("No key available for alias " + alias);
        }
        keyStores[0] = keyStore;
        return new KeyStoreCredential(keyStorePath,
                                      keystorePassword,
                                      alias,
                                      aliasPassword);
    }

    /**
     * Prompt the user for a password. If no password is available and
     * newLineIfNull is set, then a newline password is returned.
     * @param prompt Password prompt
     * @param newLineIfNull if true, then a newline password will be returned
     * if no password is available.
     */
    public static char[] getPassword(String prompt,
                                     CallbackHandler handler,
                                     boolean newLineIfNull)
        throws LoginException
    {
        char[] passwd = null;

        try {
            Callback[] callbacks = new Callback[1];
            PasswordCallback callback = new PasswordCallback(prompt, false);
            callbacks[0] = callback;
            handler.handle(callbacks);
            passwd = callback.getPassword();
            if (newLineIfNull && passwd == null) {
                passwd = new char[2];
                passwd[0] = '\n';
                passwd[1] = 0;
            }
            callback.clearPassword();
        } catch (Exception e) {
            throw new LoginException(e.getMessage());
        }
        return passwd;
    }

    public static void displayError(String msgKey, CallbackHandler handler)
        throws IOException, UnsupportedCallbackException
    {
        if (handler != null) {
            TextOutputCallback errorCallback = null;
            Callback[] callbacks = new Callback[1];
            String msg;
            try {
                msg = _resources.getString(msgKey);
            } catch (MissingResourceException e) {
                msg = msgKey;
            }
            if (msg == null) {
                msg = msgKey;
            }
            errorCallback = new TextOutputCallback(TextOutputCallback.ERROR,
                                                   "\n\n" + msg + "\n\n");
            callbacks[0] = errorCallback;
            handler.handle(callbacks);
        }
    }
}
