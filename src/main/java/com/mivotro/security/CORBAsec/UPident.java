package com.mivotro.security.CORBAsec;

public final
class UPident
    implements org.omg.CORBA.portable.IDLEntity
{

    public
    UPident()
    {
       super();
    }

    public char[] username;
    public char[] password;
    public String[] primaryGroups;
    public 
    UPident(char[] username, char[] password, String[] primaryGroups)
    {
        super();
        this.username = username;
        this.password = password;
        this.primaryGroups = primaryGroups;
    }
    //toString()
    private transient java.util.Hashtable _printMap = null;

    public String toString()
    {
        StringBuffer buf = new StringBuffer("struct com.mivotro.security.CORBAsec.UPident {");
        java.lang.Thread currentThread = Thread.currentThread();
        boolean outermost = false;

        // Ensure we are thread-safe and re-entrant during this call....
        if (_printMap == null) {
            synchronized (this) {
                if (_printMap == null) {
                    _printMap = new java.util.Hashtable();
                    outermost = true;
                }
            }
        }
        if (outermost == false) {
            Object currentThreadkey = _printMap.get(currentThread);
            if (currentThreadkey != null) {
                buf.append("...}");
                return buf.toString();
            }
        }

        // We are the first into this method for this thread;
        // must be so because otherwise recursive invocations would get
        // the "..." result.
        _printMap.put(currentThread, this);

        // Print the members:
        buf.append("\n");
        buf.append("char[] username=");
        buf.append("{");
        if (username == null)
            buf.append(username);
        else
        {
            for (int i = 0; i < username.length; i++)
            {
                buf.append('\'').append(username[i]).append('\'');
                if (i < username.length - 1)
                    buf.append(",");
            }
        }
        buf.append("}");
        buf.append(",\n");
        buf.append("char[] password=");
        buf.append(password == null ? null : "***");
        buf.append(",\n");
        buf.append("java.lang.String[] primaryGroups=");
        buf.append(primaryGroups);
        buf.append("\n");

        // Finished printing contents, save state and return....
        _printMap.remove(currentThread);
        buf.append("}");
        return buf.toString();
    }

    //equals()
    private transient java.util.Hashtable _cmpMap = null;

    public boolean equals(Object o)
    {
        // Optimization for simple case on exactly same instance:
        if (this == o)
            return true;
        else if (o == null)
            return false;

        // Otherwise different instances; must look inside....

        // Ensure we are thread-safe and re-entrant during this single call....
        java.lang.Thread currentThread = Thread.currentThread();
        Object oStack = null;

        if (_cmpMap == null)
        {
            synchronized (this)
            {
                if (_cmpMap == null)
                    _cmpMap = new java.util.Hashtable();
                else
                    oStack = _cmpMap.get(currentThread);
            }
        }
        else
            oStack = _cmpMap.get(currentThread);

        // If this is a recursive call, then we assume the caller
        // of this method is already doing un-wind....
        // Note that this works only because == fails at the top of the loop
        // for the natural re-entrant call for object identity check
        if (oStack != null)
            return (o == oStack);

        // Is not a recursive call, record class type in table and compare:
        if (o instanceof com.mivotro.security.CORBAsec.UPident)
        {
            _cmpMap.put(currentThread, o);
            UPident cc = (UPident)o;
            boolean result = true;
            result = (username == cc.username);
            if (result != true && (result = (username != null && cc.username != null)) == true)
            {
                result = (username.length == cc.username.length);
                if (result == true)
                    for (int i = 0; result == true && i < username.length; i++)
                        result = (username[i] == cc.username[i]);
            }
            if (result == true)
            {
                result = (password == cc.password);
                if (result != true && (result = (password != null && cc.password != null)) == true)
                {
                    result = (password.length == cc.password.length);
                    if (result == true)
                        for (int i = 0; result == true && i < password.length; i++)
                            result = (password[i] == cc.password[i]);
                }
            }
            if (result == true)
            {
                result = (primaryGroups == cc.primaryGroups);
                if (result != true && (result = (primaryGroups != null && cc.primaryGroups != null)) == true)
                {
                    result = (primaryGroups.length == cc.primaryGroups.length);
                    if (result == true)
                        for (int i = 0; result == true && i < primaryGroups.length; i++)
                            result = (primaryGroups[i] == cc.primaryGroups[i] ||
                                         (primaryGroups[i] != null && cc.primaryGroups[i] != null &&
                                             primaryGroups[i].equals(cc.primaryGroups[i])));
                }
            }
            _cmpMap.remove(currentThread);
            return result;
        }
        else
            return false;
    }

}
