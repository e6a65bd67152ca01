package com.borland.security.provider;

import com.borland.security.spi.AttributesCodec;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.NoDelegatePermissionException;
import com.borland.security.spi.Privileges;
import com.borland.security.util.DerUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import org.omg.CORBA.ORB;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSIIOP.ServiceConfiguration;

/**
 * An implementation of AttributesCodec that linearizes the caller's
 * attributes into a Base64 encoded AuthorizationElement and decodes
 * such elements back into the caller's attributes.
 */
public class LinearCodec implements com.borland.security.spi.AttributesCodec {

  private static final int LIN_SYNTAX = 0x56422100;

  // SV = Single Valued (strings), MV = Multi-Valued Strings i.e. Sets of Strings
  private static final byte SV_DATA_TAG  = (byte)0xAB;
  private static final byte MV_DATA_TAG  = (byte)0xCD;
  private static final byte DATA_END_TAG = (byte)0xEF;

  private String _name;

  private SimpleLogger  _logger;
  private int           _logLevel;

  /**
   * Constructor - needed for reflective instantiation
   */
  public LinearCodec() {}

  /**
   * Initialize the LinearCodec.
   *
   * @param name Symbolic name of this codec.
   * @param properties Properties needed for the codec's successful initialization.
   * @exception InitializationException Throws exception if codec cannot be initialized.
   */
  public void initialize(String name, Map properties) throws InitializationException {

    _name = name;
    ORB orb = (ORB)properties.get("ORB");
    try {

      _logger = (SimpleLogger)orb.resolve_initial_references("VBLogger");
      _logLevel = ((Integer)properties.get("LogLevel")).intValue();

    } catch (Exception e) {
      throw new InitializationException("Error initializing LinearCodec " + e.getMessage());
    }

  }

  /**
   * Returns the name of this codec.
   *
   * @return Symbolic name of this codec.
   */
  public String getName()    { return _name; }

  /**
   * Returns the list of trusted authorities for this codec.
   *
   * @return Array of trusted authorities for this codec. Null if this codec has no authorities.
   */
  public ServiceConfiguration[] getPrivilegeAuthorities() { return null; }

  /**
   * Returns this codec's supported encoding.
   *
   * @return The codeset encoding supported by this codec.
   */
  public int getSupportedEncoding() { return LIN_SYNTAX; }

  /**
   * Does this encoder support client-side credential delegation.
   * @return true if client delegation is supported, false otherwise.
   */
  public boolean supportsClientDelegation() { return false; }

  /**
   * Encodes the client credentials (Privileges) and produces the IOR
   * AuthorizationElement.
   *
   * @param targetServices The IOR ServiceConfiguration target (for authentication, cipher, etc.)
   * @param callerPrivileges The caller's Privileges.
   * @param delegatePrivileges The caller's delegation Privileges.
   * @exception NoDelegatePermissionException Throws exception if caller is not permitted to delegate.
   * @return AuthorizationElement array containing caller's linearized credentials.
   */
  public AuthorizationElement[] encode(ServiceConfiguration[] targetServices, Privileges callerPrivileges, Privileges delegatePrivileges)
      throws NoDelegatePermissionException {

    AuthorizationElement[] ael=null;

    if (targetServices.length!=0)
      return ael;

    if (callerPrivileges==null)
      return ael;

    byte[] encodedData = encodeAttributes(callerPrivileges.getSubject(), callerPrivileges.getAttributes());

    ael = new AuthorizationElement[1];
    ael[0] = new AuthorizationElement(LIN_SYNTAX, encodedData);

    return ael;
  }

  /**
   * Decode a given array of AuthorizationElements and puts in data from the decoding into the
   * given creds object.
   *
   * @param els The IOR AuthorizationElements (for authentication, delegation, etc.)
   * @param callerPrivileges The caller's Privileges.
   * @param delegatePrivileges The caller's delegation Privileges.
   * @exception NoDelegatePermissionException Throws exception if caller is not permitted to delegate.
   */
  public void decode(AuthorizationElement[] els, Privileges callerPrivileges, Privileges delegatePrivileges)
      throws NoDelegatePermissionException {

    if (els==null || callerPrivileges==null) return;

    int len=els.length;
    int i;
    AuthorizationElement el;
    for (i=0; i<len; i++) {
      el = els[i];
      if ( el.the_type == LIN_SYNTAX ) {
        decodeAttributes(el.the_element, callerPrivileges.getSubject(), callerPrivileges.getAttributes());
        break;
      }
    }

  }

  private byte[] encodeAttributes(final Subject subject, Map attrs) {

    try {

      // reuse a previously cached encoding if the subject has one
      for (Iterator i = getPrivateCredentials(subject, EncoderCache.class).iterator(); i.hasNext(); )
        return ((EncoderCache)i.next()).data;

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);

      ArrayList names = new ArrayList();
      ArrayList values = new ArrayList();
      for (Iterator i = attrs.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry e = (Map.Entry)i.next();
        ArrayList v = new ArrayList();
        if (e.getValue() instanceof Set) v.addAll((Set)e.getValue()); else v.add(e.getValue());
        names.add(e.getKey());
        values.add(v);
      }
      byte[] encodedData = new byte[0];

      if (names.size() != 0) {

        // write out MV_DATA_TAG followed by count
        oos.writeByte(MV_DATA_TAG);
        oos.writeInt(names.size());

        for (int i=0; i<names.size(); i++) {

          oos.writeObject((String)(names.get(i)));

          ArrayList groupSet = (ArrayList) values.get(i);
          oos.writeInt(groupSet.size());

          for (int j=0; j<groupSet.size(); j++) {
            oos.writeObject((String) (groupSet.get(j)));
          }
        }

        // write out end tag
        oos.writeByte(DATA_END_TAG);

        oos.flush();

        encodedData = DerUtil.BinaryToBase64(baos.toByteArray());

        getPrivateCredentials(subject, null).add(new EncoderCache(encodedData));
      }

      return encodedData;

    } catch (Exception e) {
      throw new org.omg.CORBA.MARSHAL("Error encoding caller attributes: " + e.getMessage());
    }
  }

  private void decodeAttributes(byte[] encodedLinearAttributes, final Subject subject, Map attrs) {

    try {

      if (encodedLinearAttributes == null)
        return;

      getPrivateCredentials(subject, null).add(new EncoderCache(encodedLinearAttributes));

      // encode sends an empty element when the caller has no attributes
      if (encodedLinearAttributes.length == 0)
        return;

      byte[] raw = DerUtil.Base64ToBinary(encodedLinearAttributes);

      ByteArrayInputStream bais = new ByteArrayInputStream(raw);
      ObjectInputStream ois = new ObjectInputStream(bais) {
        // the attribute stream carries only strings, which need no class resolution
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          throw new InvalidClassException(desc.getName(), "unexpected class in attribute data");
        }
      };

      int count1;
      int count2;

      for ( ; ; ) {
        byte tag = ois.readByte();

        if (tag == SV_DATA_TAG) {

          count1 = ois.readInt();
          for (int i=0; i<count1; i=i+2) {
            String key = (String) ois.readObject();
            String value = (String) ois.readObject();

            attrs.put(key.toLowerCase(), value);
          }
        } else if (tag == MV_DATA_TAG) {
          count1 = ois.readInt();
          for (int i=0; i<count1; i++) {

            String key = (String) ois.readObject();
            count2 = ois.readInt();
            Set groupSet = new HashSet();

            while (count2-- > 0) {
              groupSet.add((String) ois.readObject());
            }

            attrs.put(key.toLowerCase(), groupSet);
          }
        } else if (tag == DATA_END_TAG) {
          break;
        }
      }

    } catch (Exception e) {
      throw new org.omg.CORBA.MARSHAL("Error decoding caller attributes: " + e.getMessage());
    }
  }

  private Set getPrivateCredentials(final Subject subject, final Class clazz) {
    return (Set)AccessController.doPrivileged(new PrivilegedAction() {

      public Object run() {
        if (clazz != null) {
          return subject.getPrivateCredentials(clazz);
        } else {
          return subject.getPrivateCredentials();
        }
      }
    } );
  }

  private static class EncoderCache implements com.borland.security.shared.EncoderCache {
    byte[] data;

    public EncoderCache(byte[] data) {
      this.data = data;
    }
  }
}
