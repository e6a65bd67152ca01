/*
 * Holds a CSIv2 mechanism list, tagged component 33, in two forms: a decoded array of
 * CompoundSecMechValue with a stateful flag, and the CDR-encoded TaggedComponent. Each constructor
 * supplies one form. init() decodes raw bytes into mechanisms when the array is missing, then
 * rebuilds the encoded body from that array. Every accessor, copy, comparison and printing method
 * calls init() first, so both forms exist before use. Equality compares the encoded bytes.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ORB;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CSIIOP.CompoundSecMech;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.CompoundSecMechListHelper;

/**
 * Container for a CSIv2 mechanism list.
 */

public class  CSIV2ComponentValue
    implements CSISecMechListValue {

    private ORB                       _orb;
    private TaggedComponent           _body = null; // 'raw' wire image
    private CompoundSecMechValue[]    _mechs;
    private boolean                   _stateful;

    public CSIV2ComponentValue(ORB orb, boolean stateful, ArrayList mechList) {
        _orb = orb;
        _stateful = stateful;
        try {
            // toArray into a typed array throws ArrayStoreException if any list element is not a
            // CompoundSecMechValue, and that is reported to callers as BAD_PARAM.
            _mechs = (CompoundSecMechValue[]) mechList.toArray(
                                     new CompoundSecMechValue[mechList.size()]);
        } catch (ArrayStoreException ex) {
            throw new BAD_PARAM("Mechanisms not CompoundSecMechValue");
        }
    }

    public CSIV2ComponentValue(ORB orb, boolean stateful, CompoundSecMechValue mechs[]) {
        _orb = orb;
        _mechs = mechs;
        _stateful = stateful;
    }

    /**
     * Keeps only the raw component and defers decoding to init(). Any tag other than 33 is
     * rejected at construction.
     */
    public CSIV2ComponentValue(ORB orb, EntityRegistry registry, TaggedComponent body) {
        _orb = orb;
        if (body.tag != 33)
            throw new BAD_PARAM("Component not a CSI Sec Mech List");
        _body = body;
    }

    /**
     * Two steps: decode _body into _mechs only if _mechs is null, then encode _mechs into _body
     * whenever _body is null. Later calls find both set and do nothing.
     */
    private void init() {
        if (_mechs == null) {
            InputStream in = _orb.create_cdr_input_stream(_body.component_data);
            // The first byte of the encapsulation is the byte-order flag, and it must be applied
            // before the list is read.
            in.byteOrder(in.read_boolean());

            CompoundSecMechList mechs = CompoundSecMechListHelper.read(in);
            in.destroy();

            RuntimeException ex = null;
            _stateful = mechs.stateful;
            _mechs = new CompoundSecMechValue[mechs.mechanism_list.length];
            for (int i=0; i<mechs.mechanism_list.length; i++)
                _mechs[i] = new CompoundSecMechImpl(_orb, mechs.mechanism_list[i]);
            // Clearing _body makes the next block re-encode it from the decoded mechanisms. From
            // then on the bytes come from each mechanism's toContext() output, not from the
            // received bytes.
            _body = null;
        }
        if (_body == null) {
            CompoundSecMechList mechs = new CompoundSecMechList();
            mechs.stateful = _stateful;
            mechs.mechanism_list = new CompoundSecMech[_mechs.length];
            for (int i=0; i<_mechs.length; i++)
                mechs.mechanism_list[i] = _mechs[i].toContext();
            OutputStream out = (OutputStream) _orb.create_cdr_output_stream();
            // false marks a big-endian encapsulation, which is the flag the decoder in init()
            // reads back.
            out.write_boolean(false); // write byte order
            CompoundSecMechListHelper.write(out, mechs);
            _body = new TaggedComponent(33, out.toByteArray());
            out.destroy();
        }
    }

    public boolean stateful() {
        init();
        return _stateful;
    }

    public CompoundSecMechValue[] getMechs() {
        init();
        return _mechs;
    }

/**
 * Return a copy - need to be able to select alternatives when resolving
 * addressing information
 */

    public ComponentValue copy() {
        init();
        // A new array holding the same mechanism objects. The copy has no body, so it encodes its
        // own body on first use, and changing its array leaves this one unchanged.
        CompoundSecMechValue mechs[] = new CompoundSecMechValue[_mechs.length];
        System.arraycopy(_mechs, 0, mechs, 0, mechs.length);
        return new CSIV2ComponentValue(_orb, _stateful, mechs);
    }

    /**
     * Returns true if the <code>ComponentValue</code> is a
     * <code>CSIV2ComponentValue</code> whose encoded component data equals
     * this object's.
     */

    public boolean matchesTemplate(ComponentValue taggedComponent) {
        if ((taggedComponent == null) ||
            !(taggedComponent instanceof CSIV2ComponentValue))
            return false;
        if (taggedComponent == this)
            return true;

	init();

        TaggedComponent tc2 =
               ((CSIV2ComponentValue) taggedComponent).toTaggedComponent();
 
        // Compares encoded bytes, so lists with the same mechanisms in a different order or with a
        // different stateful flag do not match.
        return Arrays.equals(_body.component_data, tc2.component_data);
    }


  public boolean equals(Object o) {
      if (this == o)
          return true;

      if (o == null)
          return false;

      if (!(o instanceof CSIV2ComponentValue)) 
          return false;

      // Delegates to matchesTemplate, so equality rests on identical encoded component data.
      return matchesTemplate((CSIV2ComponentValue) o);
  }

  /**
   * Pretty-prints the contents of the mechanism list
   */
  public String prettyPrint() {
      init();

      StringWriter w = new StringWriter();
      PrintWriter writer = new PrintWriter(w);

      writer.println("CompoundSecMechList {");

      writer.println("Stateful = " + _stateful + "\n");
      for (int i=0; i<_mechs.length; i++)
          writer.print(_mechs[i].prettyPrint());
      writer.println("}");
      return w.toString();

  }


  public String toString() {
      return prettyPrint();
  }

    /**
     * Return the tagged component's tag (by value).
     */
    public int tag() {
        return 33;
    }

    /**
     * Return just the CSI component as a TaggedComponent
     */

    public TaggedComponent toTaggedComponent() {
        init();
        return _body;
    }

    /**
     * Reports a single repository id, the one for CompoundSecMechList.
     */
    public String[] _truncatable_ids() {
        String ids[] = new String[1];
        ids[0] = CompoundSecMechListHelper.id();
        return ids;
    }
}
