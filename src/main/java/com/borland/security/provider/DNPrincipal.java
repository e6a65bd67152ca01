package com.borland.security.provider;

import com.borland.security.spi.Target;
import com.borland.security.util.DerInputStream;
import com.borland.security.util.DerOutputStream;
import com.borland.security.util.X500Name;

import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  An x.509 DN Principal.
 *  <p>
 *  You can pass in a dn like the following: <BR>
 *  "CN=Alex Sample, OU=Unit One, O=sample.example, C=US" <BR>
 *
 */

public class DNPrincipal implements Principal {

    private java.security.Principal _name;
    private Map _map;
    private Target _target;

    /**
     * Construct the DNPrincipal with the specified DN.
     *
     * You can pass in a dn like the following: <BR>
     * "CN=Alex Sample, OU=Unit One, O=sample.example, C=US"<BR>
     */
    public DNPrincipal(String name, TargetBase target) {
        this(name);
        _target = target;
    }

    /**
     * Construct a new DNPrincipal based on the specified name.
     *
     * @see DNPrincipal(String, TargetBase)
     */
    public DNPrincipal(String name) {
        this(parseDN(name));
    }

    /**
     * Construct a new DNPrincipal.
     *
     * @see Map
     */
    public DNPrincipal(Map dn, TargetBase target) {
        this(dn);
        _target = target;
    }

    /**
     * Construct a new DNPrincipal.
     *
     */
    public DNPrincipal(Map dn) {
        _map = dn;
        // Build the upper case map
        HashMap map = new HashMap();
        for (Iterator i = _map.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            map.put(((String) e.getKey()).toUpperCase(), e.getValue());
        }
        try {
            _name = new X500Name(map);
        }
        catch (java.io.IOException ex) {
            throw new IllegalArgumentException("Error parsing DN [" +
                    ex.getMessage() + "]");
        }

    }

    /**
     * Constructs a DNPrincipal based on DER encoded bytes.
     *
     * @see getEncoded
     */
    public DNPrincipal(byte[] encodedName) {
        DerInputStream in = new DerInputStream(encodedName);
        try {
            setName(new X500Name(in));
        }
        catch (java.io.IOException ex) {
            throw new IllegalArgumentException("Error parsing DN [" +
                    ex.getMessage() + "]");
        }
    }

    protected DNPrincipal() {
    }

    protected void setName(java.security.Principal name) {
        _name = name;
        Map m = parseDN(_name.getName());
        _map = new HashMap();
        for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            String key = (String) e.getKey();
            _map.put(key.toLowerCase(), e.getValue());
        }
    }

    /**
     * Get the name from the Principal.
     *
     */
    public String getName() {
        return _name.getName();
    }


    /**
     * DER encode the Principal. If the Principal is not
     * based on an X500Name return null;
     *
     * @see DerOutputStream
     */
    public byte[] getEncoded() {
        if (_name instanceof X500Name) {
            DerOutputStream out = new DerOutputStream();
            try {
                ((X500Name) _name).emit(out);
            }
            catch (java.io.IOException ex) {
            }
            return out.toByteArray();
        }
        return null;
    }

    /**
     * Returns the accessor for the underlying name.
     *
     */
    public Map getAsMap() {
        return _map;
    }

    /**
     * Normal equals() method.
     *
     */
    public boolean equals(Object o) {
        if (o instanceof DNPrincipal)
            return _name.equals(((DNPrincipal) o)._name);
        if (o instanceof Principal)
            return getName().equals(((Principal) o).getName());
        return false;
    }

    /**
     * Normal hashCode() method.
     *
     */
    public int hashCode() {

        return getName().hashCode();
    }

    /**
     * Normal toString() method.
     */
    public String toString() {
        return getName();
    }

    /**
     * Get the target (if any) associated with the Principal.
     */
    public Target getTarget() {
        return _target;
    }

    /**
     * Parse the specified DN into a map.
     */
    public static HashMap parseDN(String dn) {
        try {
            StreamTokenizer st = new StreamTokenizer(new StringReader(dn));
            st.resetSyntax();
            st.quoteChar('"');
            st.quoteChar('\'');
            st.ordinaryChar('=');
            st.ordinaryChar(',');
            st.whitespaceChars(0, 32);
            st.wordChars('!', '!');
            st.wordChars('#', '&');
            st.wordChars('(', '+');
            st.wordChars('-', '<');
            st.wordChars('>', 'Z');
            st.wordChars('[', '[');
            st.wordChars(']', 'z');
            st.wordChars('{', '~');
            int sym = 0;
            HashMap map = new HashMap();
            boolean key = true;
            String name = null;
            while ((sym = st.nextToken()) != StreamTokenizer.TT_EOF &&
                    st.ttype != StreamTokenizer.TT_EOL) {
                switch (sym) {
                case StreamTokenizer.TT_WORD:
                    if (!key) { // Get value
                        map.put(name, st.sval);
                        name = null;
                        continue;
                    }
                    if (name != null)
                        throw new IllegalArgumentException("Invalid DN: Missing value for key " + name);
                    name = st.sval;
                    continue;
                case '\'':
                case '"':
                    if (name == null)
                        throw new IllegalArgumentException("Invalid DN: value " + st.sval + " starts before key");
                    map.put(name, st.sval);
                    name = null;
                    continue;
                case ',':
                    st.whitespaceChars(' ', ' ');
                    st.ordinaryChar('=');
                    key = true;
                    continue;
                case '=':
                    st.wordChars(' ', ' ');
                    st.wordChars('\t', '\t');
                    key = false;
                    continue;
                default:
                    throw new IllegalArgumentException("Error parsing DN " + dn);
                }
            }
            return map;
        }
        catch (java.io.IOException e) {
            throw new IllegalArgumentException("Error parsing DN " + dn);
        }
    }

}
