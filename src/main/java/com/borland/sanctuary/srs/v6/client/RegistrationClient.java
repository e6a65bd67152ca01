/*
 * Builds a framed, encoded registration request from serial numbers, member details and platform
 * data, posts it over HTTP to the registration server, and parses signed slips out of the reply. A
 * caller sets the inputs through the setters, calls buildRequestWithMethod or buildRequest to get
 * the encoded string, then passes that string to submitSecureRequest. Both calls begin with reset,
 * so the result fields (response code, message, error index, slips) describe only the latest call,
 * and the submit clears any warning the build left. Requests and replies use the same frame: a
 * four-byte checksum, a four-byte length, then name=value text, passed through RegistrationCodec.
 * Proxy settings are written into JVM-wide system properties, so they reach every connection in
 * the process.
 */
package com.borland.sanctuary.srs.v6.client;

import com.borland.sanctuary.lm.mgr.SignedSlip;
import com.borland.sanctuary.lm.util.ContactRecord;
import com.borland.sanctuary.srs.v6.common.KeyValue;
import com.borland.sanctuary.srs.v6.common.LicenseBase;
import com.borland.sanctuary.srs.v6.common.LicenseRecord;
import com.borland.sanctuary.srs.v6.common.RegistrationCodec;
import com.borland.sanctuary.srs.v6.common.SystemInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import compat.sun.misc.BASE64Encoder;

@SuppressWarnings("unchecked")
public class RegistrationClient
{
  /**
   * Mode 0, the default, requires memberInfo to be a LicenseRecord; any other value skips that
   * check.
   */
  private int registerMode = 0;

  /**
   * When not null, label is used as the proxy host and value as its port, while hint and note are
   * the Basic auth user and password; the request's usedproxy field reports whether this is set.
   */
  private ContactRecord proxy = null;

  private SystemInfo platformInfo = null;

  private LicenseBase memberInfo = null;

  /**
   * Sent as routeip only when not null; routeHost is sent only together with it.
   */
  private String routeIp = null;

  private String routeHost = null;

  /**
   * Both locks are sent as decimal text in the sessionlock and nodelock fields.
   */
  private long sessionLock = 0L;

  private long nodeLock = 0L;

  /**
   * When false, buildRequestWithMethod refuses a null memberInfo with code 3.
   */
  private boolean memberInfoOptional = true;

  /**
   * Selects UTF-8 for the request text; when false the platform default charset is used.
   */
  private boolean useUtf8 = true;

  /**
   * Filled from slip(0) to slip(n-1) of a reply; null after reset, and left partly filled if
   * parsing stops at a missing slip.
   */
  protected SignedSlip[] slips = null;

  /**
   * 0 means success and 0 to 17 index errorMessages; this class sets 1 for a malformed reply, 3
   * for bad input, 4 for a failed connection and 5 for a stream error, and getErrorMessage reads
   * codes from 10000 up as carrying an encoded message.
   */
  private int responseCode = 0;

  protected String message = "";

  /**
   * Index taken from the reply's erridx; -1 when it is absent and after reset.
   */
  protected int errorIndex = -1;
  /**
   * Set only when building the request fails; getErrorMessage prefers it to the table text.
   */
  protected String localizedError = "";
  private String lastSlip;
  private static final String protocol = "http://";

  protected static String host = "license.acme.example";

  protected static String path = "/srs5/Registrar6";

  /**
   * Built once at class load, so entry n is the Res text for code n with n placed in its {0};
   * errorMessages[4], for example, is the cannot-connect text showing 4.
   */
  private static final String[] errorMessages = { formatMessage(Res.errNoError, new Integer(0)), formatMessage(Res.errUnknownError, new Integer(1)), formatMessage(Res.errUnknownErrorDebug, new Integer(2)), formatMessage(Res.errInternalRequiredData, new Integer(3)), formatMessage(Res.errCannotConnect, new Integer(4)), formatMessage(Res.errInternalStreamingError, new Integer(5)), formatMessage(Res.errNoInternet, new Integer(6)), formatMessage(Res.errCannotFindServer, new Integer(7)), formatMessage(Res.errConnectionFailed, new Integer(8)), formatMessage(Res.errCommunitySiteDown, new Integer(9)), formatMessage(Res.errInvalidCommunityMember, new Integer(10)), formatMessage(Res.errInvalidSerialNumber, new Integer(11)), formatMessage(Res.errUsageCountExceeded, new Integer(12)), formatMessage(Res.errSerialNumberInUse, new Integer(13)), formatMessage(Res.errUserNameInUse, new Integer(14)), formatMessage(Res.errEmailAddressInUse, new Integer(15)), formatMessage(Res.errRequiredDataMissing, new Integer(16)), formatMessage(Res.errUpgradeFailure, new Integer(17)) }
  ;

  /**
   * Parallel lists: index i of paramNames pairs with index i of paramValues, and insertion order
   * is the order the lines are written.
   */
  private Vector paramNames = new Vector();
  private Vector paramValues = new Vector();

  private static final String formatMessage(String pattern, Object arg0)
  {
    return MessageFormat.format(pattern, new Object[] { arg0 });
  }

  /**
   * False maps to an empty string, so an unset flag goes out as a bare name= line.
   */
  private String yesNo(boolean b) {
    return b ? "yes" : "";
  }

  private void clearParams()
  {
    this.paramNames.clear();
    this.paramValues.clear();
  }

  private void addParam(String name, String value)
  {
    this.paramNames.add(name);
    this.paramValues.add(value);
  }

  /**
   * Opening the output stream is what makes the connection; an IOException is printed and turned
   * into null, which callers read as failure.
   */
  private static OutputStream openOutput(HttpURLConnection conn) {
    OutputStream output = null;
    try {
      output = conn.getOutputStream();
    }
    catch (IOException e) {
      System.out.println(e.getMessage());
    }
    return output;
  }

  /**
   * proxySet is a JVM-wide system property, so the value stays in place for later connections in
   * the process.
   */
  private static OutputStream openWithProxy(HttpURLConnection conn)
  {
    OutputStream output = null;
    System.getProperties().put("proxySet", "true");
    return openOutput(conn);
  }

  private static OutputStream openWithoutProxy(HttpURLConnection conn)
  {
    OutputStream output = null;
    // Overwrites any proxySet value left by an earlier proxied call before connecting.
    System.getProperties().put("proxySet", "false");
    return openOutput(conn);
  }

  /**
   * Points the HTTP and HTTPS proxy properties at proxy.label and proxy.value for the whole JVM,
   * adds Basic credentials built from hint:note when hint is not empty, then opens the stream.
   * With an empty hint no header is sent and there is no second try.
   */
  private OutputStream openWithProxyAuth(HttpURLConnection conn)
  {
    OutputStream output = null;
    String b64Auth = null;

    if (this.proxy.hint.length() > 0)
    {
      String auth = this.proxy.hint + ":" + this.proxy.note;
      // getBytes uses the platform default charset, so non-ASCII credentials are encoded according
      // to it.
      b64Auth = new BASE64Encoder().encode(auth.getBytes());
    } else {
      b64Auth = "";
    }

    System.getProperties().put("proxyHost", this.proxy.label);
    System.getProperties().put("proxyPort", this.proxy.value);
    System.getProperties().put("http.proxyHost", this.proxy.label);
    System.getProperties().put("http.proxyPort", this.proxy.value);
    System.getProperties().put("https.proxyHost", this.proxy.label);
    System.getProperties().put("https.proxyPort", this.proxy.value);

    if (!b64Auth.equals("")) {
      conn.setRequestProperty("Proxy-Authorization", "Basic " + b64Auth);
    }

    output = openWithProxy(conn);

    // Retry once with the bare credentials, without the "Basic " scheme.
    if ((output == null) && 
      (output == null) && (!b64Auth.equals(""))) {
      conn.setRequestProperty("Proxy-Authorization", b64Auth);
      output = openWithProxy(conn);
    }

    return output;
  }

  /**
   * Posts reqStr as the sec5 form field, takes the sec5 line from the reply, checks its frame and
   * checksum, then reads it as properties. Returns true only when formatver is Durango, error
   * decodes to 0 and every announced slip parses; every false path leaves a nonzero responseCode.
   */
  public synchronized boolean submitSecureRequest(String reqStr)
  {
    // Clears the previous result first, so a failed call never shows a stale success or stale
    // slips.
    reset();

    String body = "sec5=" + reqStr;
    try
    {
      URL url = new URL(buildUrl());
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
      conn.setRequestProperty("Content-length", String.valueOf(body.length()));

      OutputStream output = null;
      if (this.proxy == null)
        output = openWithoutProxy(conn);
      else {
        output = openWithProxyAuth(conn);
      }

      // This IOException is caught by the outer handler and reported as code 4.
      if (output == null) {
        throw new IOException("All attempts to connect failed.");
      }
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));
      writer.write(body, 0, body.length());
      writer.close();

      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      String line = "";
      boolean fSec5Found = false;
      String reqRegCode = null;
      // Every line is read; if sec5 appears more than once, the last value wins.
      while (line != null)
      {
        line = reader.readLine();

        if (line != null)
        {
          // 61 is '='; the line is split at the first one, so sec5=a=b gives the name sec5 and the
          // value a=b.
          int indexEquals = line.indexOf(61);
          if (indexEquals >= 0) {
            String name = line.substring(0, indexEquals);
            String value = line.substring(indexEquals + 1);
            if (name.equals("sec5")) {
              fSec5Found = true;
              reqRegCode = value;
            }
          }
        }
      }
      reader.close();

      if (!(fSec5Found)) {
        this.responseCode = 1;
        this.message = "Server returned unrecognizable RegData.";

        return false;
      }

      // A decoding error here reaches the outer handler and becomes code 4.
      String regCode = RegistrationCodec.decode(reqRegCode);

      // Each char keeps only its low eight bits, which rebuilds the raw frame bytes: char 0x41
      // becomes byte 0x41.
      byte[] regData = new byte[regCode.length()];
      for (int i = 0; i < regCode.length(); i++) {
        regData[i] = (byte)regCode.charAt(i);
      }

      try
      {
        // Reply layout: checksum, length, then a properties block.
        DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(regData));
        // DataInputStream reads big-endian ints; a reply shorter than the eight header bytes or
        // than msgLen throws EOFException, an IOException, which gives code 5.
        int crc32 = dataStream.readInt();
        int msgLen = dataStream.readInt();
        byte[] msgData = new byte[msgLen];
        dataStream.readFully(msgData);
        dataStream.close();

        // The checksum covers only the message bytes, not the two header ints.
        if (RegistrationCodec.checksum(msgData) != crc32) {
          this.responseCode = 1;
          this.message = "Decoding failure on returned data.";

          return false;
        }

        ByteArrayInputStream s = new ByteArrayInputStream(msgData);

        Properties props = new Properties();
        // Properties.load reads the bytes as ISO-8859-1 key=value lines with its usual escapes.
        props.load(s);

        String formatver = props.getProperty("formatver");
        if (formatver == null || !formatver.equals("Durango")) {
          this.responseCode = 1;
          this.message = "Server returned data in invalid format.";
          return false;
        }

        String error = props.getProperty("error");
        String msg = props.getProperty("message");
        String erridx = props.getProperty("erridx");

        if (error == null) {
          this.responseCode = 1;
          this.message = "Server returned no response code.";
          return false;
        }

        // A missing erridx is treated as -1, the same as the reset value.
        if (erridx == null) {
          erridx = "-1";
        }
        try
        {
          // Integer.decode also accepts hex and octal forms, so 0x0C and 014 both give 12; any
          // other text is reported as an invalid response code.
          int errorResponse = Integer.decode(error).intValue();
          int errorIndex = Integer.decode(erridx).intValue();

          this.responseCode = errorResponse;
          this.message = msg;
          this.errorIndex = errorIndex;

          if (this.message == null) {
            this.message = "";
          }

          // A nonzero server code is a failure, but its message and index are kept for
          // getErrorMessage.
          if (this.responseCode != 0) {
            return false;
          }
        } catch (Exception ex) {
          this.responseCode = 1;
          this.message = "Server returned invalid response code.";
          return false;
        }

        try
        {
          // A missing slipcount makes decode throw, and the catch below reports it as an invalid
          // slip count; a SignedSlip that cannot be built ends the same way.
          int slipCount = Integer.decode(props.getProperty("slipcount")).intValue();
          this.slips = new SignedSlip[slipCount];

          // Cleared first so a failed parse keeps no slip from an earlier call; after the loop it
          // holds the last slip string read.
          setLastSlip((String)null);

          for (int s1 = 0; s1 < slipCount; ++s1) {
            // Slip names are zero-based, so slipcount 2 expects slip(0) and slip(1).
            String slipRef = props.getProperty("slip(" + String.valueOf(s1) + ")");
            if (slipRef == null) {
              this.responseCode = 1;
              this.message = "Server response did not include an expected slip.";
              return false;
            }

            setLastSlip(slipRef);

            this.slips[s1] = new SignedSlip(slipRef);
          }
        }
        catch (Exception ex)
        {
          this.responseCode = 1;
          this.message = "Server returned invalid slip count.";

          return false;
        }

        return true; } catch (IOException e) {
          this.responseCode = 5;
          this.message = e.getMessage();
        }return false;
    }
    catch (Exception e)
    {
      this.responseCode = 4;
      this.message = e.getMessage();
    }
    return false;
  }

  private void setLastSlip(String s) {
    this.lastSlip = s;
  }

  /**
   * Raw text of the last slip reached, or null; reset does not clear it.
   */
  public String getLastSlip() {
    return this.lastSlip;
  }

  public String buildRequest(KeyValue[] serialNumbers)
  {
    // Same as buildRequestWithMethod with an empty regmethod.
    return buildRequestWithMethod(serialNumbers, "");
  }

  public synchronized void setUseUtf8(boolean isUtf8) {
    this.useUtf8 = isUtf8;
  }
  /**
   * Checks member info, writes the request fields as name=value lines in a fixed order, frames
   * them with checksum and length, and returns the RegistrationCodec encoding. Returns null with
   * code 3 or 5 on failure; a routeIp warning may be left in message even when a string is
   * returned.
   */
  public synchronized String buildRequestWithMethod(KeyValue[] serialNumbers, String method) {
    reset();

    // Refused only when member info is absent and not marked optional.
    if ((this.memberInfo == null) && (!this.memberInfoOptional)) {
      this.responseCode = 3;
      this.message = "Member Info was not set.";
      return null;
    }

    // In mode 0 a null memberInfo also fails here, because null is not an instance of
    // LicenseRecord, so registerunknown can be sent only in other modes.
    if ((this.registerMode == 0) && (!(this.memberInfo instanceof LicenseRecord))) {
      this.responseCode = 3;
      this.message = "Member Info set to wrong datatype, should be instance of NewMember.";
      return null;
    }

    // The lists belong to the instance, so the previous build's fields must be cleared first.
    clearParams();

    addParam("version", "370");
    addParam("formatver", "Durango");

    addParam("serialcount", String.valueOf(serialNumbers.length));

    // Each serial adds a numbered pair: two serials give serialnumber(0), serialkey(0),
    // serialnumber(1), serialkey(1).
    for (int i = 0; i < serialNumbers.length; ++i) {
      addParam("serialnumber(" + String.valueOf(i) + ")", serialNumbers[i].getKey());
      addParam("serialkey(" + String.valueOf(i) + ")", serialNumbers[i].getValue());
    }

    addParam("sessionlock", String.valueOf(this.sessionLock));
    addParam("nodelock", String.valueOf(this.nodeLock));

    // The action follows memberInfo: null gives registerunknown, a LicenseRecord gives
    // registernew, and any other LicenseBase gives registerexisting.
    if (this.memberInfo == null)
      addParam("action", "registerunknown");
    else if ((this.memberInfo instanceof LicenseRecord))
      addParam("action", "registernew");
    else {
      addParam("action", "registerexisting");
    }

    if (this.memberInfo != null) {
      addParam("username", this.memberInfo.name);
      addParam("email", this.memberInfo.value);
      addParam("password", this.memberInfo.description);

      if ((this.memberInfo instanceof LicenseRecord))
      {
        LicenseRecord info = (LicenseRecord)this.memberInfo;
        addParam("anonymous", yesNo(info.anonymous));
        addParam("company", info.keyName);
        addParam("phone", info.productName);
        addParam("", info.buildDate);
        addParam("firstname", info.owner);
        addParam("lastname", info.organization);
        addParam("contactbyemail", yesNo(info.expired));
        addParam("contactbyphone", yesNo(info.locked));
        addParam("contactbyfax", yesNo(info.trial));
        addParam("contactbypostal", yesNo(info.valid));
        addParam("subscribenews", yesNo(info.active));
        addParam("passphrase", info.passphrase);
        addParam("nickname", info.nickname);
        addParam("title", info.company);
        addParam("salutation", info.salutation);
        addParam("address1", info.phone);
        addParam("address2", info.address2);
        addParam("city", info.country);
        addParam("state", info.city);
        addParam("otherlocation", info.postalCode);
        addParam("postalcode", info.notes);
        addParam("country", info.expiry);
        addParam("locale", info.locale);
      }
    }

    addParam("regmethod", method);

    if (this.platformInfo != null) {
      addParam("platformraw", this.platformInfo.osName);
      addParam("platformbase", this.platformInfo.fullOsName);
      addParam("platformmajor", this.platformInfo.osMajorVersion);
      addParam("platformminor", this.platformInfo.osMinorVersion);
      addParam("platformbuild", this.platformInfo.osBuild);

      addParam("localization", this.platformInfo.language);
      addParam("region", this.platformInfo.region);
      addParam("encoding", this.platformInfo.encoding);

      addParam("clientid", this.platformInfo.edition);
      addParam("clientversion", this.platformInfo.version);
      addParam("clientbuild", this.platformInfo.productName);
      addParam("clientsku", this.platformInfo.productLabel);

      addParam("istrial", yesNo(this.platformInfo.trial));
    }

    // Reports only whether a proxy object is set, not whether the proxy was reached.
    addParam("usedproxy", yesNo(this.proxy != null));

    // With an empty method a warning goes into message, but the build goes on and the route fields
    // are still sent.
    if (this.routeIp != null) {
      if (method.equals("")) {
        this.message = "Warning: Registration set routeip/routehost when that normally is not set for Internet registrations.";
      }

      addParam("routeip", this.routeIp);
      if (this.routeHost != null) {
        addParam("routehost", this.routeHost);
      }
    }

    byte[] payload = null;
    try {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      BufferedWriter writer = null;
      // The charset chosen here also fixes the bytes the checksum is computed over.
      if (this.useUtf8)
        writer = new BufferedWriter(new OutputStreamWriter(byteStream, "UTF-8"));
      else {
        writer = new BufferedWriter(new OutputStreamWriter(byteStream));
      }
      // Each pair becomes one line ended by the platform line separator; a null value is written
      // as the text null.
      for (int param = 0; param < this.paramNames.size(); ++param) {
        writer.write((String)this.paramNames.elementAt(param) + "=" + (String)this.paramValues.elementAt(param));
        writer.newLine();
      }
      writer.flush();

      byte[] msgData = byteStream.toByteArray();
      int crc32 = RegistrationCodec.computeChecksum(msgData);
      int msgLen = msgData.length;

      // Request layout: checksum, length, then the name=value lines.
      ByteArrayOutputStream regStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(regStream);

      // Example: 100 bytes of text give a 108-byte frame, because the checksum and the length take
      // four big-endian bytes each.
      dataStream.writeInt(crc32);
      dataStream.writeInt(msgLen);
      dataStream.write(msgData);
      dataStream.flush();

      payload = regStream.toByteArray();
    }
    catch (IOException e) {
      this.responseCode = 5;
      this.message = e.getMessage();
      this.localizedError = e.getLocalizedMessage();
      return null;
    }

    int length = payload.length;
    char[] chars = new char[length];
    // Each byte is widened to a char; a negative byte sign-extends, so -16 becomes 0xFFF0, and its
    // low eight bits still hold the byte.
    for (int i = 0; i < length; i++) {
      chars[i] = (char)payload[i];
    }
    return RegistrationCodec.encode(new String(chars));
  }

  public SignedSlip[] getSlips()
  {
    // Returns the array itself, not a copy; null after reset until a reply's slips are parsed.
    return this.slips;
  }

  public RegistrationClient() {
    // Prints a banner when host starts with localhost:, so a debug server setting is visible.
    if (host.startsWith("localhost:")) {
      System.out.println("**************************************************");
      System.out.println("**************************************************");
      System.out.println("**************************************************");
      System.out.println("**************************************************");
      System.out.println("**************************************************");
      System.out.println("*** SANCTUARY IS SET FOR LOCAL DEBUG MODE ONLY ***");
      System.out.println("**************************************************");
      System.out.println("**************************************************");
      System.out.println("**************************************************");
      System.out.println("**************************************************");
      System.out.println("**************************************************");
    }
  }

  protected static String buildUrl() {
    // Built from the static host and path, so a change to either one affects every instance.
    return "http://" + host + path;
  }

  public void setRegisterMode(int newRegisterMode) {
    this.registerMode = newRegisterMode;
  }

  public void setRouteIp(String newRouteIp) {
    this.routeIp = newRouteIp;
  }

  public void setRouteHost(String newRouteHost) {
    this.routeHost = newRouteHost;
  }

  public void setProxy(ContactRecord newProxy)
  {
    this.proxy = newProxy;
  }

  public void setPlatformInfo(SystemInfo newPlatformInfo) {
    this.platformInfo = newPlatformInfo;
  }

  public void setMemberInfo(LicenseBase newMemberInfo) {
    this.memberInfo = newMemberInfo;
  }

  public void setSessionLock(long newSessionLock) {
    this.sessionLock = newSessionLock;
  }

  public void setNodeLock(long newNodeLock) {
    this.nodeLock = newNodeLock;
  }

  public void markMemberInfoOptional() {
    this.memberInfoOptional = true;
  }

  public int getResponseCode()
  {
    // Codes above 10000 are reported less 10000, so 10012 becomes 12, while 10000 itself comes
    // back unchanged because the test is strictly greater.
    int responseCode = this.responseCode;
    if (this.responseCode > 10000) {
      responseCode = this.responseCode - 10000;
    }
    return responseCode;
  }

  public int getErrorIndex() {
    return this.errorIndex;
  }

  public String getErrorMessage() {
    // Text is chosen in this order: the decoded message for codes 10000 and up, then
    // localizedError, then the table entry for codes below 18, then the raw message, then the
    // unknown-error entry; a negative code gives null. Code 12 with no localized text gives
    // errorMessages[12]; code 25 with message x gives x.
    if (this.responseCode >= 0) {
      if (this.responseCode >= 10000) {
        if ((this.message != null) && (this.message.length() > 0))
        {
          String errorMessage = RegistrationCodec.decodeMessage(this.message);
          if ((errorMessage != null) && (errorMessage.length() > 0))
          {
            return errorMessage;
          }
        }
      }if (this.localizedError.length() > 0)
        return this.localizedError;
      if (this.responseCode < errorMessages.length)
        return errorMessages[this.responseCode];
      if ((this.message != null) && (this.message.length() > 0))
        return this.message;
      return errorMessages[1];
    }

    return null;
  }

  public static String getErrorMessageById(int id) {
    // Ids outside 0 to 17 give null.
    if ((id >= 0) && (id < errorMessages.length)) {
      return errorMessages[id];
    }
    return null;
  }
  public String getMessage() {
    return this.message;
  }

  /**
   * Clears only the result fields; the inputs, the parameter lists and lastSlip are kept.
   */
  public void reset() {
    this.responseCode = 0;
    this.message = "";
    this.errorIndex = -1;
    this.localizedError = "";
    this.slips = null;
  }
}
