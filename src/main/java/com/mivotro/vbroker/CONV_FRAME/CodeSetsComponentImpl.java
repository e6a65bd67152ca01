/*
 * Holds the IOP code sets tagged component in one of two forms: decoded as a CodeSetComponentInfo,
 * or CDR-encoded as a TaggedComponent. It converts between the two. A component built from a
 * TaggedComponent keeps the raw bytes until value() first runs. That call decodes them once under
 * the object's lock, caches the result and drops the bytes. toTaggedComponent returns the raw
 * bytes while they are still held, and otherwise encodes the cached value afresh. prettyPrint,
 * toString and equals all go through value(), so each of them forces decoding.
 */
package com.mivotro.vbroker.CONV_FRAME;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;
import org.omg.IOP.TAG_CODE_SETS;

public final 
class CodeSetsComponentImpl  
	implements ComponentValue,
               java.lang.Cloneable
{
    /**
     * Used only to create the CDR input and output streams that decode and encode the component
     * data.
     */
    private final ORB _orb;
    /**
     * Decoded form; it is set by the first constructor or by the first value() call, and stays
     * null until then for a component built from a TaggedComponent.
     */
    private CodeSetComponentInfo _value;
    /**
     * Encoded form; it is non-null only between the second constructor and the first value() call.
     */
    private TaggedComponent  _component;

    public CodeSetsComponentImpl(ORB orb, CodeSetComponentInfo value)
    {
        _orb = orb;
        _value = value;
    }

    public CodeSetsComponentImpl(ORB orb, EntityRegistry registry,
                                 TaggedComponent tagged_component)
    {
        _orb = orb;
        // A null component, or one whose tag differs from TAG_CODE_SETS, is rejected with
        // BAD_PARAM, so every stored component carries the code sets tag.
        if ((tagged_component != null) &&
            (tagged_component.tag == this.tag()))
        {
            _component = tagged_component;
        }
        else
        {
            throw new BAD_PARAM(
            "Invalid tagged component: " + tagged_component);
        }
        
    }

    /**
     * returns the component tag
     */
    public int  tag()
    {
        return TAG_CODE_SETS.value;
    }

    /**
     * return the CodeSetComponentInfo
     */

    public CodeSetComponentInfo value()
    {
        if (_component != null)
        {
            // The null test is repeated inside the lock so that two threads racing here decode the
            // bytes only once.
            synchronized(this)
            {
                if (_component != null)
                {
                    InputStream _sis = 
                      _orb.create_cdr_input_stream(_component.component_data);
                    
                    // The first boolean of the encapsulation is its byte-order flag; it must be
                    // read and applied before any field, or multi-byte values would be read with
                    // the wrong endianness.
                    _sis.byteOrder(_sis.read_boolean());

                    _value = CodeSetComponentInfoHelper.read(_sis);
                    _sis.destroy();
                    // Clearing the bytes marks the value as decoded, so later calls skip straight
                    // to the return and toTaggedComponent re-encodes from then on.
                    _component = null;
                }   
            }
        }
        
        return _value;   
    }

    /**
     * See if this is this is the TemplateType of this component
     */
    public boolean matchesTemplate(ComponentValue template)
    { return true; }

    /**
     * Return a TaggedComponent representing the complete IOP::TaggedComponent
     * struct describing the component.  This is used in IOP exchanges.
     */
    public TaggedComponent toTaggedComponent() 
    { 
        TaggedComponent ret = _component;

        if (ret == null)
        {
            
            OutputStream _sos = (OutputStream)_orb.create_cdr_output_stream();
            // Writes the byte-order flag that value() reads first; false selects big-endian for
            // the rest of the stream.
            _sos.write_boolean(false); // big endian

            CodeSetComponentInfoHelper.write(_sos, _value);

            ret = new TaggedComponent(tag(), _sos.toByteArray());
            _sos.destroy();
        }
        
        return ret; 
    }

    /**
     * Return a human processable string representing this component. 
     */
    public String prettyPrint()
    {

        StringBuffer sb = 
            new StringBuffer("Code Sets Component: native char codeset:");

        CodeSetComponent char_cs = value().ForCharData;
        
        sb.append(CodeSetMapping.idToString(char_cs.native_code_set));
        sb.append(" conversion_code_sets:");
        
        for (int i = 0; i < char_cs.conversion_code_sets.length; i++)
        {
            sb.append(" ");
            sb.append(CodeSetMapping.
                      idToString(char_cs.conversion_code_sets[i]));
        }

        sb.append(", native wchar codeset:");
        CodeSetComponent wchar_cs = value().ForWcharData;
        sb.append(CodeSetMapping.idToString(wchar_cs.native_code_set));
        sb.append(" conversion_code_sets:");
        
        for (int i = 0; i < wchar_cs.conversion_code_sets.length; i++)
        {
            sb.append(" ");
            sb.append(CodeSetMapping.
                      idToString(wchar_cs.conversion_code_sets[i]));
        }
        
        
        return sb.toString();
    }

    /**
     * Return a human readable string representing this component.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer("CodeSetComponent{");

        buf.append("ForCharData: native codeset=");
        buf.append
        (CodeSetMapping.idToString
            (value().ForCharData.native_code_set)
                );

        // Each code set is preceded by a comma, so sets {A, B} print as "conversion
        // codesets=,A,B", while an empty array prints "Null" instead.
        int[] code = value().ForCharData.conversion_code_sets;

        buf.append(" conversion codesets=");
        
        if (code.length > 0)
        {
            for (int i = 0; i < code.length; i++)
            {
                buf.append(",");
                buf.append
                (CodeSetMapping.
                    idToString(code[i]));
            }
        }
        else
        {
            buf.append("Null");   
        }

        buf.append(" ForWcharData: native codeset=");
        buf.append
        (CodeSetMapping.
            idToString(value().ForWcharData.native_code_set));

        code = value().ForWcharData.conversion_code_sets;
        buf.append(" conversion codesets=");

        if (code.length > 0)
        {
            for (int i = 0; i < code.length; i++)
            {
                buf.append(",");
                buf.append
                (CodeSetMapping.
                    idToString(code[i]));
            }
        }
        else
        {
            buf.append("Null");   
        }

        buf.append("}");
        return buf.toString();
    }
    
    /**
     * Return a duplicate of this ComponentValue. 
     */
    public ComponentValue
    copy()
    {
        try
        {
            // Object.clone makes a shallow copy, so the copy shares the same _value and _component
            // objects; the class is Cloneable, so the catch is not expected to run.
            return (ComponentValue) clone();
        }
        catch (java.lang.CloneNotSupportedException e)
        {
            throw new INTERNAL(e.toString());
        }
    }

    /**
       Compare two <code>ComponentValue</code>s for semantic equality.

       @param comp_val <code>ComponentValue</code> to compare against.
       @return <code>true</code> if <code>comp_val</code> is the same instance
        or if it is a <code>CodeSetsComponentImpl</code> with an equal
        <code>value()</code>; <code>false</code> otherwise.
     */
    public boolean
    equals(Object comp_val)
    {
        if (this == comp_val)
        {
            return true;
        }
        
        if (comp_val instanceof CodeSetsComponentImpl)
        {
            CodeSetsComponentImpl cval = (CodeSetsComponentImpl) comp_val;
            // Both sides are decoded first, and equality is that of their CodeSetComponentInfo
            // values.
            return value().equals(cval.value());
        }

        return false;
    }

    public String[] _truncatable_ids()
    {
        // A fresh empty array is returned on each call.
        return new String[0];
    }
}
