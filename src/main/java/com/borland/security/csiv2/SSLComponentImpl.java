/*
 * Holds an SSL transport component, made up of target supports flags, target requires flags and a
 * port. Converts it to and from the TAG_SSL_SEC_TRANS tagged component carried in an IIOP profile.
 * Objects are built from plain values, from an SSLIOP SSL structure, or by parsing a tagged
 * component's encapsulation, and toTaggedComponent writes the same encapsulation back. The port is
 * kept as an int from 0 to 65535 while the wire form is a signed short, so every reader maps
 * negative shorts upward and the writer narrows the port again.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.BAD_PARAM;

/**
 * Implementation of
 * <code>com.borland.security.csiv2.SSLComponentValue</code> that can be used in an
 * IIOP profile to advertise an SSL component on an IIOP listener
 */
public class
SSLComponentImpl extends MechanismImpl implements SSLComponentValue
{
  /**
   * The port is held unsigned, in the range 0..65535.
   */
  private int _port;
  private ORB _orb;

  /**
   * Creates a SSLComponentImpl with port 0 and no supports or requires.
   * @param orb ORB instance
   */
  public
  SSLComponentImpl( ORB orb )
  {
    super((short)0,(short)0);
    _orb = orb;
    _port = 0;
  }

  /**
   * Creates a SSLComponentImpl for the given port and protocol flags.
   *
   * @param orb ORB instance
   * @param port port to listen on
   * @param supports protocol support to be advertised.
   * @param requires protocol requires to be advertised
   */
  public
  SSLComponentImpl( ORB orb, int port, short supports, short requires )
  {
    super(supports, requires);
    _orb = orb;
    // A negative value is read as a short that wrapped; for example, -1 becomes 65535. A port from
    // 0 to 65535 is kept as given.
    _port = port < 0 ? port + 65536 : port;
  }

  /**
   * Creates a SSLComponentImpl from SSLIOP SSL data.
   *
   * @param orb ORB instance
   * @param data TAG_SSL_SEC_TRANS component representing an SSL attribute
   */
  public
  SSLComponentImpl( ORB orb, org.omg.SSLIOP.SSL data )
  {
    super(data.target_supports, data.target_requires);
    _orb = orb;
    _port = data.port < 0 ? data.port + 65536 : ((int)data.port);
  }

  /**
   * Creates a SSLComponentImpl from a tagged component.
   *
   * @param orb ORB instance
   * @param reg Entity Registry needed for entity binding
   * @param component tagged component representing an SSL attribute
   */
  public
  SSLComponentImpl( ORB orb, EntityRegistry reg, TaggedComponent component )
  {
    // The flags start at zero and are replaced by parse with the component's own values.
    super((short)0, (short)0);
    // Anything other than a TAG_SSL_SEC_TRANS component, including null, is refused with BAD_PARAM
    // before any parsing.
    if (component == null || component.tag != 0x14) // TAG_SSL_SEC_TRANS
    {
      throw new BAD_PARAM("Invalid TAG_SSL_SEC_TRANS component: " + component);
    }
    _orb = orb;
    parse(component);
  }

  /**
   * @return the port number advertised in this component
   */
  public int
  port()
  {
    return _port;
  }

  /**
   * implements the <code>com.mivotro.vbroker.IOP.ComponentValue</code>
   * interface
   *
   * @return <code>org.omg.IOP.TAG_SSL_SEC_TRANS</code>
   */
  public int
  tag()
  {
    return 0x14; // TAG_SSL_SEC_TRANS
  }

  /**
   * implements the <code>com.mivotro.vbroker.IOP.ComponentValue</code>
   * interface
   *
   * @param template template component against which we are being matched
   * @return true if the two components match. Currently SSLComponents match if
   * the port number and protocol supports and requires match.
   */
  public boolean
  matchesTemplate( ComponentValue template )
  {
    // A component of any other type never matches, whatever its contents.
    if (!(template instanceof SSLComponentValue))
      return false;
    SSLComponentValue other = (SSLComponentValue)template;
    return other.port() == _port && other.target_supports() == target_supports() &&
    other.target_requires() == target_requires();
  }

  /**
   * implements the <code>com.mivotro.vbroker.IOP.ComponentValue</code>
   * interface
   *
   * @return TaggedComponent representing this object
   */
  public TaggedComponent
  toTaggedComponent()
  {
    com.mivotro.vbroker.CORBA.portable.OutputStream output =
      (com.mivotro.vbroker.CORBA.portable.OutputStream)_orb.create_output_stream();
    // The encapsulation starts with the byte-order flag; false is the CDR value for big-endian.
    output.write_boolean(false); // byte order flag

    // Write SSLComponentImpl
    org.omg.SSLIOP.SSLHelper.write(output,
                                   new org.omg.SSLIOP.SSL(target_supports(),
                                                          target_requires(),
                                                          (short)_port));
    // The (short) cast above writes ports above 32767 as negative values, for example 65535 as -1;
    // every reader in this class maps them back. The encapsulated bytes become the component data.
    TaggedComponent value =
      new TaggedComponent(0x14, output.toByteArray());
    output.destroy();
    return value;
  }

  /**
   * @return a human readable string containing the supports and requires
   * flags, together with the port number
   */
  public String
  prettyPrint()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("TAG_SSL_SEC_TRANS {");
    buf.append(" Supports = " + target_supports());
    buf.append(" Requires = " + target_requires());
    buf.append(" Port = " + _port);
    buf.append("}\n");
    return buf.toString();
  }

  /**
   * Overrides Object.toString
   */
  public String
  toString()
  {
    return prettyPrint();
  }

  /**
   * Parses a TaggedComponent that contains data for this component.
   */
  private void parse( TaggedComponent component )
  {
    InputStream input =
      _orb.create_input_stream(component.component_data);
    // The flag read first sets the byte order for decoding the rest, so components written in
    // either byte order parse correctly.
    boolean byte_order = input.read_boolean();
    input.byteOrder(byte_order);
    org.omg.SSLIOP.SSL data = org.omg.SSLIOP.SSLHelper.read(input);
    target_supports(data.target_supports);
    target_requires(data.target_requires);
    // Uses the same unsigned mapping as the constructors: a wire port of -32768 gives 32768.
    _port = data.port < 0 ? data.port + 65536 : ((int)data.port);
    input.destroy();
    input = null;
  }


  /**
   * Returns this same instance, not a new object, so the "copy" shares state with the original,
   * including later changes to the flags.
   */
  public ComponentValue
  copy()
  {
    return this;
  }

  public String[]
  _truncatable_ids()
  {
    return new String[]
    {
      "IDL:borland.com/csiv2/SSLComponentValue:1.0"
    };
  }
}
