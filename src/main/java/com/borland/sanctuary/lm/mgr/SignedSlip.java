/*
 * Loads a signed license envelope from a binary stream or a percent-encoded string. readEnvelope
 * reads a checksum and length header. checksum both descrambles the body in place and verifies it,
 * and parseEnvelope then turns the text into envelope properties plus per-product property maps.
 * The stored maps are replaced only when the whole body parses. rawData keeps the header and the
 * still-scrambled body. toStream and toLegacyStream write the current state back out as a
 * length-prefixed text body, with no checksum and no scrambling.
 */
package com.borland.sanctuary.lm.mgr;

import com.borland.sanctuary.c4.LicensePackage;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.lm.util.Data;
import com.borland.sanctuary.util.NumberParser;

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
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * SignedSlip represents a parsed slip that was signed by Sanctuary.
 * SignedSlip also implements <code>com.borland.sanctuary.c4.LicensePackage</code>,
 * the Sanct API interface.
 *
 * @see com.borland.sanctuary.c4.Product
 * @see com.borland.sanctuary.c4.LicensePackage
 */
public class SignedSlip extends PropertyStore implements LicensePackage, com.borland.sanctuary.srs.v6.common.EnvelopeSource {
  /**
   * Products keyed by Integer product id. A later product with the same id replaces the earlier
   * one.
   */
  protected TreeMap productsById = new TreeMap();
  /**
   * In the non-OEM form this is keyed by product id and SKU. In the OEM form it is the same map
   * object as productsById.
   */
  protected TreeMap licensedProducts = new TreeMap();
  protected byte rawData[] = null;

  /**
   * Starting value of the running checksum, so the same byte sequence always yields the same
   * result.
   */
  protected static final int SEED = -403099198;

  public SignedSlip(){}

  public SignedSlip(InputStream is) throws IOException {
    readEnvelope(is);
  }

  /**
   * Each decoded char keeps only its low eight bits as a byte. Decoding or index errors become
   * CORRUPTED_LICENSE, while an IOException from readEnvelope passes through unchanged.
   */
  public SignedSlip(String s) throws IOException, SlipException {
    try {
      String result = com.borland.sanctuary.srs.v6.common.StringCodec.percentDecode(s);
      byte buf[] = new byte[result.length()];
      for (int i = 0; i < result.length(); ++i)
        buf[i] = (byte)result.charAt(i);
      readEnvelope(new ByteArrayInputStream(buf));
    }
    catch (IllegalArgumentException e){
      throw new SlipException(SlipException.CORRUPTED_LICENSE);
    }
    catch (StringIndexOutOfBoundsException sobe){
      throw new SlipException(SlipException.CORRUPTED_LICENSE);
    }
  }

  /**
   * The maps and raw bytes are shared with source, not copied, so a later change made through
   * either object shows in both.
   */
  public void setReferences (SignedSlip source) {
    productsById = source.productsById;
    licensedProducts = source.licensedProducts;
    rawData = source.rawData;
    properties = source.properties;
  }

  private void readEnvelope(InputStream is) throws IOException {
    DataInputStream dis = new DataInputStream(is);
    // Cleared first so that a failed read does not leave raw bytes from an earlier slip.
    rawData = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    int checksum = dis.readInt();
    int size = dis.readInt();
    dos.writeInt(checksum);
    dos.writeInt(size);
    // The length comes from the stream, so anything above 1,000,000 is rejected before the buffer
    // is allocated.
    if (size > 1000000)
      throw new IOException(Data.CORRUPTED_FILE);
    byte buf[] = new byte[size];
    dis.readFully(buf);
    dis.close();
    // The header and body are copied into baos before checksum runs, so rawData holds the bytes
    // still scrambled.
    dos.write(buf);
    dos.close();
    // checksum descrambles buf while computing, so parseEnvelope must only see buf after this
    // call.
    if (checksum(buf) != checksum)
      throw new IOException(Data.CORRUPTED_FILE);
    parseEnvelope(new ByteArrayInputStream(buf));
    // Set only after parsing succeeds, leaving rawData null on any failure.
    rawData = baos.toByteArray();
  }

  private void parseEnvelope(InputStream is) throws IOException {
    // ISO-8859-1 maps each byte to exactly one char.
    BufferedReader br = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
    try {
      TreeMap envelopeMap = new TreeMap();
      TreeMap productMap = new TreeMap();
      TreeMap licensedMap = new TreeMap();
      // The body is a property block for the envelope, then a product count line, then two
      // property blocks per product.
      readProperties(br, envelopeMap);
      // a missing, empty or "0" signer version means the OEM form
      boolean isOemForm = false;
      String bootForm = (String)envelopeMap.get("e.sign2");
      if (bootForm == null || bootForm.length() == 0 || bootForm.equals("0"))
        isOemForm = true;

      // number of products' info to follow
      int numProducts = Integer.parseInt(br.readLine());

      // parse a series of product definitions
      for (int x = 0; x < numProducts; ++x) {
        OrderedProductInfo pi = readProduct(br);

        productMap.put(new Integer(pi.getProductId()), pi);

        // for the new non-OEM form, we must save any licensed products
        if (!isOemForm)
          licensedMap.put(new com.borland.sanctuary.srs.v6.common.VersionTriple(pi.getProductId(),pi.getSkuId()), pi);
      }

      // The new maps are assigned only here, after everything has parsed. Any exception is turned
      // into CORRUPTED_FILE instead.
      properties = envelopeMap;
      productsById = productMap;
      licensedProducts = isOemForm ? productsById : licensedMap;
    }
    catch (Exception e) {
      throw new IOException(Data.CORRUPTED_FILE);
    }
  }

  /**
   * Only the two owner name keys and the company key are MIME-decoded. A null or empty decode
   * result keeps the raw value.
   */
  private String normalizeValue(String key, String val){
    // decode the owner name and company values
    if (val != null && val.length()>0) {
      if (
        key.equals("e.first") ||
        key.equals("e.last") ||
        key.equals("licensed.company") )
      {
        String decoded = com.borland.sanctuary.srs.v6.common.StringCodec.decodeMimeText(val);
        if (decoded!=null && decoded.length()>0)
          val = decoded;
      }
    }
    return val;
  }

  private void readProperties(BufferedReader br, TreeMap map) throws IOException {
    // Reads a count line, then that many key and value line pairs. A repeated key keeps its last
    // value.
    int numProps = Integer.parseInt(br.readLine());
    for (int i = 0; i < numProps; ++i) {
      String key = br.readLine();
      String val = br.readLine();
      map.put(key, normalizeValue(key, val));
    }
  }

  private OrderedProductInfo readProduct(BufferedReader br) throws IOException {
    TreeMap prodPropMap = new TreeMap();
    TreeMap customPropMap = new TreeMap();
    readProperties(br, prodPropMap);
    readProperties(br, customPropMap);
    OrderedProductInfo prod = new OrderedProductInfo(prodPropMap, customPropMap);
    return prod;
  }

  /**
   * A false result from LicenseVerifier is returned as is. A VerificationException becomes
   * WRONG_LICENSE.
   */
  public boolean verify() throws SanctException {
    try {
      return com.borland.sanctuary.srs.v6.common.LicenseVerifier.verifyEnvelope(this);
    }
    catch (com.borland.sanctuary.srs.v6.common.VerificationException e) {
      throw new SlipException(SlipException.WRONG_LICENSE);
    }
  }

  // descrambles the data in place and returns its checksum
  private static int checksum(byte data[]) {
    int value = SEED;
    for (int x = 0; x < data.length; x++) {
      int dataVal = data[x];
      data[x] ^= ((value >> 24) & 0xff);
      value = xorshift(value ^ dataVal);
    }
    return value;
  }

  private static int xorshift(int y) {
    y = y ^ (y << 8);
    y = y ^ (y << 16);
    y = y ^ (y << 24);
    return y;
  }

  public Iterator getEnvelopeProperties(){
    return properties.keySet().iterator();
  }

  public String getEnvelopeValue(String propName){
    return getProperty(propName);
  }

  /**
   * Gives the int result of NumberParser.parseInt, which the long getters below widen.
   */
  private int getLongProperty(String name) {
    return NumberParser.parseInt(getProperty(name));
  }

  public String getOwnerFirstName() {
    return getProperty("e.first");
  }

  public String getOwnerLastName() {
    return getProperty("e.last");
  }

  public String getLicensedCompany() {
    return getProperty("licensed.company");
  }

  public String getSerialNumber() {
    return getProperty("licensed.serialno");
  }

  public long getSessionLock(){
    return getLongProperty("nodelock.session");
  }

  public boolean isSessionLocked(){
    long sessionId = getSessionLock();
    // Both 0 and -1 count as no session lock.
    return (sessionId!=0 && sessionId!=-1);
  }

  public long getNodeLock(){
    return getLongProperty("nodelock.node");
  }

  public boolean isNodeLocked(){
    long nodeId = getNodeLock();
    // Both 0 and -1 count as no node lock.
    return (nodeId!=0 && nodeId!=-1);
  }

  public boolean isImportable() {
    return ( getLongProperty("import.allowed") > 0);
  }

  /**
   * Export needs a positive export.allowed and every licensed product to be exportable. An empty
   * product list leaves the result true.
   */
  public boolean isExportable() {
    boolean result = ( getLongProperty("export.allowed") > 0);
    if (result) {
      Product[] prods = getProductLicenses();
      if (prods != null){
        for (int x = 0; x < prods.length; ++x)
          result &= prods[x].isExportable();
        return result;
      }
    }
    return result;
  }

  public boolean isSilentImport() {
    return ( getLongProperty("import.silent") > 0);
  }

  public String getPackageTitle() {
    return getProperty("e.pkg");
  }

  /**
   * Products come back in licensedProducts key order, by product id in the OEM form and by product
   * and SKU otherwise.
   */
  public Product[] getProductLicenses() {
    Collection col = licensedProducts.values();
    return (Product[]) col.toArray(new OrderedProductInfo[col.size()]);
  }

  public OrderedProductInfo[] getProductLicenseImpls() {
    Collection col = licensedProducts.values();
    return (OrderedProductInfo[]) col.toArray(new OrderedProductInfo[col.size()]);
  }

  /**
   * Every parsed product by id, including any that are absent from licensedProducts.
   */
  private OrderedProductInfo[] getLegacyProducts() {
    Collection col = productsById.values();
    return (OrderedProductInfo[]) col.toArray(new OrderedProductInfo[col.size()]);
  }

  private InputStream toByteStream(OrderedProductInfo products[]) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    writeLengthPrefixed(baos, products);
    baos.close();
    return new ByteArrayInputStream(baos.toByteArray());
  }

  public String toString() {
    return null;
  }

  /**
   * The text is buffered first so that its byte length can go before it as a four-byte big-endian
   * int. Closing dos also closes os.
   */
  private void writeLengthPrefixed(OutputStream os, OrderedProductInfo products[]) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    writeProducts(baos, products);
    baos.close();
    DataOutputStream dos = new DataOutputStream(os);
    byte buf[] = baos.toByteArray();
    dos.writeInt(buf.length);
    dos.write(buf);
    dos.close();
  }

  /**
   * Writes the envelope properties, the product count and the product blocks in the same layout
   * that parseEnvelope reads.
   */
  private void writeProducts(OutputStream os, OrderedProductInfo products[]) throws IOException {
    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "ISO-8859-1"));
    writeProperties(bw, properties);
    bw.write(Integer.toString(products.length));
    bw.write('\n');
    for (int x = 0; x < products.length; ++x) {
      OrderedProductInfo pii = products[x];
      writeProduct(bw, pii);
    }
    bw.close();
  }


  private void writeProperties(BufferedWriter bw, TreeMap map) throws IOException {
    // Entries are written in the map's key order.
    int numProps = map.size();
    Set keys = map.keySet();
    bw.write(Integer.toString(numProps));
    bw.write('\n');
    for (Iterator ki = keys.iterator(); ki.hasNext();) {
      String key = (String)ki.next();
      bw.write(key);
      bw.write('\n');
      String val = (String)map.get(key);
      bw.write(val);
      bw.write('\n');
    }
  }

  private void writeProduct(BufferedWriter bw, OrderedProductInfo pii) throws IOException {
    writeProperties(bw, pii.getStandardMap());
    writeProperties(bw, pii.getCustomMap());
  }

  /**
   * Returns the live map, so any change to it alters this slip's properties.
   */
  public TreeMap getEnvelope() {
    return properties;
  }

  /**
   * Writes only the licensed products.
   */
  public java.io.InputStream toStream() throws java.io.IOException
  {
    return toByteStream(getProductLicenseImpls());
  }

  /**
   * Writes every product by id, including any that are not licensed.
   */
  public java.io.InputStream toLegacyStream() throws java.io.IOException
  {
    return toByteStream(getLegacyProducts());
  }
}
