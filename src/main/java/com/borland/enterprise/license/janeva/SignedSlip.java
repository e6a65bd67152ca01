/*
 * Loads and saves a license slip: an envelope of string properties, held in the inherited values
 * map, plus product entries keyed by product id. read expects an int checksum, an int length and
 * that many encoded bytes; it decodes the bytes in place, rejects them if the rolling-key result
 * differs from the checksum, then parses the text as counted name/value lines. Parsing is
 * all-or-nothing: the envelope and product maps are replaced only after every entry is read.
 * Envelope getters parse integers, with -1 for missing or bad values.
 */
package com.borland.enterprise.license.janeva;

import com.borland.enterprise.license.janeva.util.Spacial;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;

public class SignedSlip extends OrderedInfo {

  /**
   * Maps product id (Integer) to OrderedProductInfo; if two entries share an id, the last one read
   * wins.
   */
  protected HashMap productInfoHash;

  /**
   * The exact bytes read (checksum, count and encoded content), kept only after a successful read.
   */
  protected byte[] rawData = null;
  protected static final int ENCODING_SEED = 0xe7f931c2;

  public static final String ENVELOPE_LICENSEDPERSON     = "licensed.person";
  public static final String ENVELOPE_LICENSEDCOMPANY    = "licensed.company";
  public static final String ENVELOPE_LICENSEDSERIAL     = "licensed.serialno";
  public static final String ENVELOPE_SESSIONLOCK        = "nodelock.session";
  public static final String ENVELOPE_NODELOCK           = "nodelock.physical";
  public static final String ENVELOPE_SILENTIMPORT       = "import.silent";
  public static final String ENVELOPE_IMPORTABLE         = "import.allowed";
  public static final String ENVELOPE_EXPORTABLE         = "export.allowed";
  public static final String ENVELOPE_MAXINSTALLS        = "constraint.maxinstalls";
  public static final String ENVELOPE_MAXUSERS           = "constraint.users";
  public static final String ENVELOPE_OWNERFIRSTNAME     = "e.first";
  public static final String ENVELOPE_OWNERLASTNAME      = "e.last";
  public static final String ENVELOPE_LOGIN              = "e.login";
  public static final String ENVELOPE_SIGNATURE          = "e.sign";
  public static final String ENVELOPE_PROTOCOL           = "e.pt";
  public static final String ENVELOPE_PACKAGETITLE       = "e.pkg";

  /**
   * creates an empty signed slip
   */
  public SignedSlip() {
    super();
    productInfoHash = new HashMap();
    rawData = null;
  }

  public SignedSlip(InputStream input) throws IOException {
    super();
    productInfoHash = new HashMap();
    rawData = null;
    read(input);
  }

  /**
   * Errors from URL decoding or parsing become CORRUPTED_LICENSE, while an IOException from read
   * propagates as is.
   */
  public SignedSlip(String urlstring) throws IOException, LicenseException {
    byte[] bytes;
    try {
      bytes = Spacial.newURLDecodeArray(urlstring);
      productInfoHash = new HashMap();
      rawData = null;
      read(new ByteArrayInputStream(bytes));
    } catch (IllegalArgumentException e) {
      throw new LicenseException(LicenseException.CORRUPTED_LICENSE);
    } catch (StringIndexOutOfBoundsException e) {
      throw new LicenseException(LicenseException.CORRUPTED_LICENSE);
    }
  }

  /**
   * makes this slip share the product infos, raw data and envelope of
   * another slip (assigning the references instead of copying them)
   *
   * @param slip other signed slip set
   */
  public void setReferences(SignedSlip slip) {
    // Assigns references, so later changes made through either slip are seen by both.
    this.productInfoHash = slip.productInfoHash;
    this.rawData = slip.rawData;
    this.values = slip.values;
  }

  /**
   * replaces the signature of the slip with "0", so the slip is no longer
   * considered signed.
   */
  public void resetSignature() {
    // isSigned needs a signature longer than one character, so "0" reads as unsigned.
    values.put("e.sign", "0");
  }

  /**
   * reads a slip from an input stream
   *
   * @param input inputstream
   * @throws IOException
   */
  private void read(InputStream input) throws IOException {
    DataInputStream data = new DataInputStream(input);
    rawData = null;

    //reads in the slip from disk
    ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
    DataOutputStream dataOut = new DataOutputStream(byteOutput);
    int signature = data.readInt();
    int contentCount = data.readInt();
    dataOut.writeInt(signature);
    dataOut.writeInt(contentCount);

    //sanity check so as not to bring in a gazillion content bytes
    if (contentCount < 0 || contentCount > 1000000) throw new IOException("Corrupted license file");

    //loads in the data chuck
    byte[] content = new byte[contentCount];
    data.readFully(content);
    data.close();
    // Copied before decoding, so rawData keeps the encoded bytes as they were read.
    dataOut.write(content);
    dataOut.close();

    //decodes the input and checks the signature
    if (decode(content) != signature) throw new IOException("Corrupted license file");
    readContent(new ByteArrayInputStream(content));
    rawData = byteOutput.toByteArray();
  }

  /**
   * reads the content of a slip (enveloppe + licenses)
   *
   * @param input unencoded content to read from
   * @throws java.io.IOException
   */
  private void readContent(InputStream input) throws IOException {
    // ISO-8859-1 maps each byte to exactly one character.
    BufferedReader reader = new BufferedReader(new InputStreamReader(input, "ISO-8859-1"));

    try {

      /*
        Doing this in all-or-nothing way; at the fist signof problem,
        throw and abort. In particular, the target structures are
        actually assigned only AFTER all goes well.
    */
      HashMap newEnvelope = new HashMap();
      HashMap newProductInfos = new HashMap();
      OrderedProductInfo pi;

      //I/O part
      readAttributes(reader, newEnvelope);
      // The layout is the envelope block, a product count, then for each product a standard block
      // and a custom block.
      int productInfoCount = Integer.parseInt(reader.readLine());
      for (int index = 0; index < productInfoCount; index++) {
        pi = readInfoAttributes(reader);
        newProductInfos.put(new Integer(pi.getProductId()), pi);
      }

      //assignment
      values = newEnvelope;
      productInfoHash = newProductInfos;

    } catch (Exception ex) {
      // Any parse error, including NumberFormatException from a null line on truncated input,
      // becomes an IOException and leaves the old state untouched.
      throw new IOException("Corrupted license file");
    }
  }

  private String decodeValue(String name, String value) {
    //customized decoding goes here if required
    return value;
  }

  private void readAttributes(BufferedReader reader, HashMap hash) throws IOException {
    // Each block is a count line followed by that many pairs of a name line and a value line.
    int count = Integer.parseInt(reader.readLine());
    for (int index = 0; index < count; index++) {
      String name = reader.readLine();
      String value = reader.readLine();
      hash.put(name, decodeValue(name, value));
    }
  }

  private OrderedProductInfo readInfoAttributes(BufferedReader reader) throws IOException {
    HashMap std = new HashMap();
    HashMap cust = new HashMap();
    readAttributes(reader, std);
    readAttributes(reader, cust);
    OrderedProductInfo pi = new OrderedProductInfo(std, cust);
    return pi;
  }

  // decodes the bytes in place with a rolling key and returns the final key as checksum
  private static int decode(byte[] bytes) {
    int signature = ENCODING_SEED;
    for (int index = 0; index < bytes.length; index++) {
      byte saved = bytes[index];
      // Each byte is XORed with the key's top byte, then the key is updated from the original
      // byte, so the key stream depends on the input bytes, not the output.
      bytes[index] ^= (signature >> 24) & 0xff;
      signature ^= saved;
      signature ^= signature << 8;
      signature ^= signature << 16;
      signature ^= signature << 24;
    }
    return signature;
  }

  public Iterator getEnvelopeProperties() {
    return values.keySet().iterator();
  }

  public String getEnvelopeValue(String pname) {
    return getValue(pname);
  }

  private int getIntEnvelope(String fname) {
    String temp = getValue(fname);
    try {
      // A null or non-numeric value throws NumberFormatException here, giving -1.
      return new Integer(temp).intValue();
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  public String getOwnerFirstName() {
    return getValue(ENVELOPE_OWNERFIRSTNAME);
  }

  public String getOwnerLastName() {
    return getValue(ENVELOPE_OWNERLASTNAME);
  }

  public String getLicensedCompany() {
    return getValue(ENVELOPE_LICENSEDCOMPANY);
  }

  String getLicensedSerialNo() {
    return getValue(ENVELOPE_LICENSEDSERIAL);
  }

  public long getSessionLock() {
    return getIntEnvelope(ENVELOPE_SESSIONLOCK);
  }

  public boolean isSessionLocked() {
    long sessionLock = getSessionLock();
    // Both 0 and -1 (missing or bad) mean not locked.
    return (sessionLock != 0 && sessionLock != -1);
  }

  public long getNodeLock() {
    return getIntEnvelope(ENVELOPE_NODELOCK);
  }

  public boolean isNodeLocked() {
    long nodeLock = getNodeLock();
    return (nodeLock != 0 && nodeLock != -1);
  }

  public boolean isImportable() {
    return getIntEnvelope(ENVELOPE_IMPORTABLE) > 0;
  }

  public boolean isExportable() {
    // The envelope flag must be on and every product must be exportable; with no products, the
    // envelope flag alone decides.
    boolean exportable = getIntEnvelope(ENVELOPE_EXPORTABLE) > 0;
    if (exportable) {
      // if there are products and they have exporatable = false, then entire slip is not exportable
      OrderedProductInfo[] licenses = getProductLicenses();
      if (licenses != null) {
        for (int i=0;i<licenses.length;i++) {
          exportable &= licenses[i].isExportable();
        }
        return exportable;
      }
    }
    return exportable;
  }

  public boolean isSilentImport() {
    return getIntEnvelope(ENVELOPE_SILENTIMPORT) > 0;
  }

  public String getSignature() {
    return getValue(ENVELOPE_SIGNATURE);
  }

  public boolean isSigned() {
    String signature = getSignature();
    return (signature != null && signature.length() > 1);
  }

  public int getProtocol() {
    return getIntEnvelope(ENVELOPE_PROTOCOL);
  }

  public String getPackageTitle() {
    return getValue(ENVELOPE_PACKAGETITLE);
  }

  public OrderedProductInfo[] getProductLicenses() {
    // The array follows the map's iteration order, not product id order.
    int size = productInfoHash.values().size();
    Iterator itr;
    OrderedProductInfo[] productInfos = new OrderedProductInfo[size];
    int i = 0;
    for (itr=productInfoHash.values().iterator();itr.hasNext() && i < size;) {
      productInfos[i++] = (OrderedProductInfo)itr.next();
    }
    return productInfos;
  }

  public OrderedProductInfo getProductLicenseById(int productId) {
    OrderedProductInfo info = (OrderedProductInfo)productInfoHash.get(new Integer(productId));
    return info;
  }

  public InputStream toStream() throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    write(output);
    output.close();
    ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
    return input;
  }

  public String toString() {
    return null;
  }

  /**
   * Writes the length and then the plain content, with no checksum int and no encoding, unlike the
   * format read expects.
   */
  private void write(OutputStream output) throws IOException {
    DataOutputStream data = new DataOutputStream(output);

    //places the data in an arraystream so as to find its length
    ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
    writeContent(byteOutput);
    byteOutput.close();
    byte[] bytes = byteOutput.toByteArray();

    data.writeInt(bytes.length);
    data.write(bytes);
    data.close();
  }

  private void writeContent(OutputStream output) throws IOException {
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "ISO-8859-1"));
    OrderedProductInfo[] productInfoSet = getProductLicenses();

    writeAttributes(writer, values);
    writer.write(Integer.toString(productInfoSet.length));
    writer.write('\n');
    for (int index = 0; index < productInfoSet.length; index++) writeInfoAttributes(writer, productInfoSet[index]);

    writer.close();
  }

  private void writeAttributes(BufferedWriter writer, HashMap hash) throws IOException {
    // Mirrors readAttributes; a null value makes writer.write throw a NullPointerException.
    writer.write(Integer.toString(hash.size()));
    writer.write('\n');
    for (Iterator i = hash.keySet().iterator(); i.hasNext();) {
      String name = (String) i.next();
      writer.write(name);
      writer.write('\n');
      String value = (String) hash.get(name);
      writer.write(value);
      writer.write('\n');
    }
  }

  private void writeInfoAttributes(BufferedWriter writer, OrderedProductInfo info) throws IOException {
    // Standard block first, then custom, matching the order readInfoAttributes reads.
    writeAttributes(writer, info.getStdHash());
    writeAttributes(writer, info.getCustomHash());
  }
}
