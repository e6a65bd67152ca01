/*
 * A request Context: named string values, marshalled as a sequence of name, value strings.
 */
package com.mivotro.vbroker.orb;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.portable.OutputStream;

public class ContextImpl extends Context {
    private org.omg.CORBA.ORB _orb;
    private String _name;
    private Context _parent;
    private NVList _values;

    public ContextImpl(org.omg.CORBA.ORB orb, String name, Context parent) {
        _orb = orb;
        _name = name;
        _parent = parent;
        _values = orb.create_list(0);
    }

    public ContextImpl(org.omg.CORBA.ORB orb, CDRInputStream in) {
        this(orb, "", null);
        int count = in.read_long();
        for (int i = 0; i + 1 < count; i += 2) {
            String name = in.read_string();
            Any value = orb.create_any();
            value.insert_string(in.read_string());
            set_one_value(name, value);
        }
    }

    public String context_name() {
        return _name;
    }

    public Context parent() {
        return _parent;
    }

    public Context create_child(String name) {
        return new ContextImpl(_orb, name, this);
    }

    public void set_one_value(String name, Any value) {
        delete_values(name);
        _values.add_value(name, value, 0);
    }

    public void set_values(NVList values) {
        for (int i = 0; i < values.count(); i++) {
            try {
                NamedValue nv = values.item(i);
                set_one_value(nv.name(), nv.value());
            } catch (Bounds e) {
                throw new BAD_PARAM(e.toString());
            }
        }
    }

    public void delete_values(String pattern) {
        for (int i = _values.count() - 1; i >= 0; i--) {
            try {
                if (matches(pattern, _values.item(i).name()))
                    _values.remove(i);
            } catch (Bounds e) {
                throw new BAD_PARAM(e.toString());
            }
        }
    }

    /**
     * The values whose names match pattern (a name, or a prefix ending in '*'), looked up in the
     * parents too.
     */
    public NVList get_values(String scope, int flags, String pattern) {
        NVList result = _orb.create_list(0);
        collect(pattern, result, new Vector());
        return result;
    }

    private void collect(String pattern, NVList result, Vector seen) {
        for (int i = 0; i < _values.count(); i++) {
            try {
                NamedValue nv = _values.item(i);
                if (matches(pattern, nv.name()) && !seen.contains(nv.name())) {
                    seen.addElement(nv.name());
                    result.add_value(nv.name(), nv.value(), 0);
                }
            } catch (Bounds e) {
                throw new BAD_PARAM(e.toString());
            }
        }
        if (_parent instanceof ContextImpl)
            ((ContextImpl) _parent).collect(pattern, result, seen);
    }

    private static boolean matches(String pattern, String name) {
        if (pattern.endsWith("*"))
            return name.startsWith(pattern.substring(0, pattern.length() - 1));
        return pattern.equals(name);
    }

    /**
     * Writes the values the list names (all when list is null) as name, value pairs.
     */
    public void write(OutputStream out, ContextList list) {
        Vector pairs = new Vector();
        if (list == null) {
            collectPairs("*", pairs);
        } else {
            for (int i = 0; i < list.count(); i++) {
                try {
                    collectPairs(list.item(i), pairs);
                } catch (Bounds e) {
                    throw new BAD_PARAM(e.toString());
                }
            }
        }
        out.write_long(pairs.size());
        for (Enumeration e = pairs.elements(); e.hasMoreElements();)
            out.write_string((String) e.nextElement());
    }

    private void collectPairs(String pattern, Vector pairs) {
        NVList values = get_values("", 0, pattern);
        for (int i = 0; i < values.count(); i++) {
            try {
                NamedValue nv = values.item(i);
                pairs.addElement(nv.name());
                pairs.addElement(nv.value().extract_string());
            } catch (Bounds e) {
                throw new BAD_PARAM(e.toString());
            }
        }
    }
}
