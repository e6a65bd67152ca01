/*
 * A TCP firewall mechanism value that converts to and from the encoded FirewallMechanism form. The
 * decoding constructor reads a byte-order flag and then the TCP mechanism structure from the
 * mechanism's profile data. It turns each tagged component into a component value through the
 * registry, and toFirewallMechanism runs the same path in reverse. prettyPrint renders the host,
 * the unsigned port and the components, and copy returns a clone with its own component array.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.INTERNAL;
import org.omg.Firewall.FirewallMechanism;
import org.omg.Firewall.MechanismValue;
import org.omg.Firewall.TcpFirewallMechanism;
import org.omg.Firewall.TcpFirewallMechanismHelper;
import org.omg.Firewall.TcpMechanismValue;

public class TcpMechanismValueImpl extends TcpMechanismValue 
  implements Cloneable 
{

  ORB _orb;

  /**
   * Leaves host, port and components unset for the caller to fill; toFirewallMechanism,
   * prettyPrint and copy all read components.length, so the array must be assigned first.
   */
  public TcpMechanismValueImpl(ORB orb) {
    _orb = orb;
  }

  public TcpMechanismValueImpl(ORB orb, EntityRegistry registry, FirewallMechanism mechanism) 
  {
    _orb = orb;

    InputStream in = _orb.create_cdr_input_stream(mechanism.profile_data);
    // The first encoded value is the byte-order flag, and the stream switches to that order before
    // the structure is read; it matches the false flag that toFirewallMechanism writes.
    boolean swap = in.read_boolean();
    in.byteOrder(swap);
    TcpFirewallMechanism tcp = TcpFirewallMechanismHelper.read(in);
    host = tcp.host;
    port = tcp.port;
    in.destroy();

    // The array keeps one slot per encoded component; a slot stays null when the registry has no
    // factory for that component's tag.
    components = new ComponentValue[tcp.components.length];
    for (int i = 0; i < tcp.components.length; i++) {
      ComponentValueFactory factory = 
        registry.getComponentFactory(tcp.components[i].tag);
      if (factory != null) {
        components[i] = factory.create(tcp.components[i]);
      }
    }
  }

  public int tag() {
    // The fixed tag placed in every FirewallMechanism built by toFirewallMechanism.
    return 1;
  }

  public FirewallMechanism toFirewallMechanism() {
    TaggedComponent tcComponents[] = new TaggedComponent[components.length];
    for (int i = 0; i < components.length; i++) {
      tcComponents[i] = components[i].toTaggedComponent();
    }
    TcpFirewallMechanism tcp = new TcpFirewallMechanism(host, port, tcComponents);
    OutputStream out = (OutputStream)_orb.create_cdr_output_stream();
    // Writes the byte-order flag false ahead of the structure, the same flag the decoding
    // constructor reads back.
    out.write_boolean(false);
    TcpFirewallMechanismHelper.write(out, tcp);
    FirewallMechanism mech = new FirewallMechanism(tag(), out.toByteArray());
    // The bytes are taken with toByteArray before the stream is destroyed.
    out.destroy();
    return mech;
  }

  public String prettyPrint() {
     // With components c1 and c2 this yields "TcpMechanism[host=h, port=40000, c1, c2]"; with no
     // components the text ends in ", ]".
     StringBuffer buffer = new StringBuffer("TcpMechanism[");

     buffer.append("host=");
     buffer.append(host);
     buffer.append(", port=");
     // The port goes through fix, so a stored -25536 prints as 40000.
     buffer.append(fix(port));
     buffer.append(", ");
     for (int i = 0; i < components.length; i++) {
       if (i != 0) {
         buffer.append(", ");
       }
       buffer.append(components[i].prettyPrint());
     }
     buffer.append("]");
     return buffer.toString();
  }

  public MechanismValue copy() {
    try {
      // clone copies fields shallowly, so the component array is replaced and each entry copied;
      // the host String is shared.
      TcpMechanismValueImpl mechanism = (TcpMechanismValueImpl)clone();
      mechanism.components = new ComponentValue[components.length];
      for (int i = 0; i < components.length; i++) {
        mechanism.components[i] = components[i].copy();
      }
      return mechanism;
    }
    catch (CloneNotSupportedException ex) {
      throw new INTERNAL();
    }
  }

  // private methods

  private int fix(short value) {
    // Maps a signed short into 0..65535: -1 becomes 65535, and non-negative values pass through
    // unchanged.
    if (value < 0) {
      return (int)value + 65536;
    }
    return (int)value;
  }

}
