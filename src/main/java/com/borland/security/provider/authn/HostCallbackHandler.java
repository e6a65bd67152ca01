package com.borland.security.provider.authn;

import com.sun.security.auth.callback.TextCallbackHandler;

import java.io.IOException;
import java.util.ArrayList;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Prompts on the console: names, passwords (not echoed) and messages through the JDK's text
 * handler, and choices (realms, aliases) as a numbered list.
 */
public class HostCallbackHandler implements CallbackHandler {
    private TextCallbackHandler _text = new TextCallbackHandler();

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        ArrayList rest = new ArrayList();
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof ChoiceCallback) {
                choose((ChoiceCallback) callbacks[i]);
            } else {
                rest.add(callbacks[i]);
            }
        }
        if (rest.size() > 0)
            _text.handle((Callback[]) rest.toArray(new Callback[rest.size()]));
    }

    private void choose(ChoiceCallback cb) throws IOException {
        String[] choices = cb.getChoices();
        System.err.println(cb.getPrompt());
        for (int i = 0; i < choices.length; i++)
            System.err.println("  " + (i + 1) + ") " + choices[i]);
        System.err.print("[" + (cb.getDefaultChoice() + 1) + "]: ");
        System.err.flush();
        // read the line byte by byte, so that nothing after it is taken from the text handler
        StringBuffer sb = new StringBuffer();
        int ch;
        while ((ch = System.in.read()) != -1 && ch != '\n')
            sb.append((char) ch);
        String line = sb.toString();
        int choice = cb.getDefaultChoice();
        if (line.trim().length() > 0) {
            try {
                choice = Integer.parseInt(line.trim()) - 1;
            } catch (NumberFormatException e) {
                choice = -1;
            }
        }
        cb.setSelectedIndex(choice);
    }
}
