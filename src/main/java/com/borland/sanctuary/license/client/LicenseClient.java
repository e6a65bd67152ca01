package com.borland.sanctuary.license.client;

import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.el.LicenseFactory;
import com.borland.sanctuary.lm.mgr.OrderedProductInfo;
import com.borland.sanctuary.lm.mgr.BorrowRecord;
import com.borland.sanctuary.shared.constants.LicenseConstants;
import com.borland.sanctuary.util.NumberParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class LicenseClient implements NetworkedLicense
{

  /**
   * OrderedProductInfo
   */

  private OrderedProductInfo productInfo;

  /**
   * Imprint id
   */

  private long imprintId;

  /**
   * License type
   */

  private int licenseType;

  /**
   * Remote server port number
   */

  private int port;

  /**
   * Remote server host, no default
   */

  private String host;

  /**
   * Backup server host, no default
   */

  private String backupHost;

  /**
   * Backup server port number
   */

  private int backupPort;

  /**
   * Product identifier, no default
   */

  private int productId;

  /**
   * Sku identifier, no default
   */

  private int skuId;

  /**
   * Product name, no default
   */

  private String product;

  /**
   * Product version
   */

  private String version;

  /**
   * Sku name
   */

  private String sku;

  /**
   * Pool version
   */

  private int poolVersion;

  /**
   * Custom Attributes
   */

  private String attributes;

  /**
   * Socket, null by default
   */

  private Socket socket;

  /**
   * Socket output stream, null by default
   */

  private DataOutputStream outStream;

  /**
   * Socket input stream, null by default
   */

  private DataInputStream inStream;

  /**
   * User name
   */

  private String coUserName;

  /**
   * Host name
   */

  private String coHostName;
  
  /**
   * Placeholder for an unknown host
   */

  String unknownHost = "0";

  /**
   * The persistent license id.
   */

  private long licenseId;

  /**
   * Borrowing type
   */

  private int borrowingType;

  /**
   * Borrowing limit
   */

  private long borrowingLimit;

  /**
   * This is the request time from which we will compare on the response.
   */

  private String requestTime;

  /**
   * The last response from the license server.
   */

  private String response;

  /**
   * Taken from the options of the last response. If set, the
   * connection is closed after each exchange.
   */

  private boolean offlineAllowed = false;

  /**
   * Whether the connection stays open after a successful exchange.
   */

  private boolean serverValid = false;

  /**
   * Error code for client-side functions
   */

  private int errorCode;

  /**
   * Response code from the server
   */

  private long responseCode = 0;

  /**
   * @param productInfo Product
   */

  public LicenseClient(Product productInfo)
  {
    setProductInfo(productInfo);
  }

  /**
   * Setter method
   * @param licenseId long
   */

  public void setLicenseId(long licenseId)
  {
    this.licenseId = licenseId;
  }

  /**
   * Getter method
   * @return The persistent license id.
   */

  public long getLicenseId()
  {
    return licenseId;
  }

  /**
   * Setter method
   * @param imprintId long
   */

  public void setImprintId(long imprintId)
  {
    this.imprintId = imprintId;
  }

  /**
   * Setter method
   * @param productInfo The product info
   */

  public synchronized void setProductInfo(Product productInfo)
  {
    this.productInfo = (OrderedProductInfo)productInfo;
    this.errorCode   = initFromProduct();
  }

  /**
   * Getter method
   * @return getProductInfo
   */

  public Product getProductInfo()
  {
    return productInfo;
  }

  /**
   * Map from server codes to licensing codes.
   * @param server long
   * @return int
   */

  private int mapServerCode( long server )
  {
    int retValue = 0;

    switch (((int)server))
    {
      case 0  : retValue = 0;
      break;
      case 2  : retValue = 2;
      break;
      case 3  : retValue = 3;
      break;
      case 5  : retValue = 5;
      break;
      case 6  : retValue = 6;
      break;
      case 8  : retValue = 8;
      break;
      case 9  : retValue = 9;
      break;
      case 10 : retValue = 10;
      break;
      case 12 : retValue = 13;
      break;
      case 13 : retValue = 14;
      break;
      case 14 : retValue = 15;
      break;
      case 15 : retValue = 16;
      break;
      case 16 : retValue = 20;
      break;
      default : retValue = 12;
    }

    return retValue;
  }

  /**
   * Setter method
   * @param host String
   */

  public void setHost(String host)
  {
    this.host = host.trim();
  }

  /**
   * Setter method
   * @param port int
   */

  public void setPort(int port)
  {
    this.port = port;
  }

  /**
   * Setter method for backup host and port number
   * @param host String
   * @param port int
   */

  public void setBackup( String host, int port )
  {
    this.backupHost = (host != null) ? host.trim() : null;
    this.backupPort = port;
  }

  /**
   * Safe append to the the string buffer. This method also puts
   * a seperator after the field. For non-existent field, it simply
   * puts the ":" anyway.
   * @param buf StringBuffer
   * @param text String
   */

  private void appendField( StringBuffer buf, String text )
  {
    if (text != null) buf.append( text );
    buf.append( ':' );
  }

  /**
   * Generate ":" separated fields from the custom attributes.
   * @return String
   */

  public String buildAttributes()
  {
    StringBuffer buf = new StringBuffer(32);

    appendField (
      buf,productInfo.getCustomAttributeValue(
        "rx1") );

    appendField (
      buf,productInfo.getCustomAttributeValue(
        "rx2") );

    appendField (
      buf,productInfo.getCustomAttributeValue(
        "rx3") );

    appendField (
      buf,productInfo.getCustomAttributeValue(
        "rx4") );

    appendField (
      buf,productInfo.getCustomAttributeValue(
        "rx5") );

    return buf.toString();
  }

  /**
   * From the current product info, copy the product fields and the
   * borrower details. No networked call is made here.
   * @return 0 on success, 1 if the product info is incomplete
   */

  private int initFromProduct()
  {
    productId   = productInfo.getProductId();
    skuId       = productInfo.getSkuId    ();
    product     = productInfo.getProduct  ();
    version     = productInfo.getVersion  ();
    sku         = productInfo.getSku      ();

    /*
     * None of these should be null
     */

    if (product==null || version==null || sku==null)
    {
      return 1;
    }

    poolVersion = productInfo.getPoolVersion();

    /*
     * Custom attributes
     */

    attributes = buildAttributes();

    /*
     * Defer as part of network activity
     */

    socket     = null;
    outStream  = null;
    inStream   = null;

    licenseType = productInfo.getLicenseType();

    if (licenseType == -1)
    {
      return 1;
    }

    BorrowRecord record = productInfo.getBorrower();

    if (record == null)
    {
      return 1;
    }

    licenseId     = record.getLicenseIdentifier();
    borrowingType = record.getMaxInstalls();

    /*
     * No borrowing type known: derive it from the license type
     */

    if (borrowingType == -1)
    {
      if (licenseType == 1)
      {
        borrowingType = 1;
      } else
      {
        borrowingType = 0;
      }
    }

    coUserName = null;

    switch (borrowingType)
    {
      case 1 :
      {
        borrowingLimit = record.getSpan();
        break;
      }
      case 2 :
      {
        coUserName = record.getUserName();
        borrowingLimit = record.getSpan ();
        break;
      }
      default :
      {
        borrowingLimit = 0;
        break;
      }
    }

    if (coUserName==null) coUserName = System.getProperty ("user.name");
    if (coHostName==null ||
      coHostName.length()==0 ||
        coHostName.equals(unknownHost))
    {
      coHostName = resolveHostName(null);
    }

    /*
     * Clear the last response
     */

    this.response    = null;

    return 0;
  }

  /**
   * Resolve the host name. By default, use the passed in internet
   * address. Otherwise, query the localhost one. This method never
   * fails and if the host name is unavailable by some reason,
   * then it uses the unknownHost property.
   */

  private String resolveHostName( InetAddress address )
  {
    String hostName = null;

    try
    {
      if (address == null) address = InetAddress.getLocalHost();
      hostName = address.getHostName();
    }catch ( Exception e ) {}

    if (hostName==null || hostName.length()==0)
    {
      hostName = unknownHost;
    }

    return hostName;
  }

  /**
   * Returns a new request string, or null if there is no user name.
   * @return java.lang.String
   */

  private String buildRequest( long action, long minutes, String user1 )
  {
    /*
     * No user1 is bad here.
     */

    if (user1==null || user1.length()==0) return null;

    /*
     * Get the numeric host address and the host name of the local host.
     */

    String hostName = null;
    String hostAddr = null;

    try
    {
      InetAddress address  = InetAddress.getLocalHost();
      hostName = resolveHostName (address);
      hostAddr = address.getHostAddress ();
    }catch ( Exception e ) {}

    if (hostAddr==null || hostAddr.length()==0)
    {
      hostAddr = unknownHost;
    }

    if (coHostName==null ||
      coHostName.length()==0 ||
        coHostName.equals(unknownHost))
    {
      coHostName = hostName;
    }

    /*
     * Keep track of when we started the request. The response has to
     * echo the exact same time.
     */

    requestTime = Long.toString(System.currentTimeMillis());

    StringBuffer buf = new StringBuffer(80);

    buf.append(2);

    buf.append(',');
    buf.append(productId);

    buf.append(',');
    buf.append(skuId);

    buf.append(',');
    buf.append(licenseType);

    buf.append(',');
    buf.append(user1);

    buf.append(',');
    buf.append(coHostName);

    buf.append(',');
    buf.append(hostAddr);

    buf.append(',');
    buf.append(action);

    buf.append(',');
    buf.append(imprintId);

    buf.append(',');
    buf.append(licenseId);

    buf.append(',');
    buf.append(borrowingType);

    buf.append(',');
    buf.append(minutes);

    buf.append(',');
    buf.append(requestTime);

    buf.append(',');
    buf.append(product);

    buf.append(',');
    buf.append(version);

    buf.append(',');
    buf.append(sku);

    buf.append(',');
    buf.append(poolVersion);

    buf.append(',');
    buf.append(attributes);

    buf.append(',');
    buf.append('0');

    buf.append(',');
    buf.append("-1");

    buf.append(',');
    buf.append(';');

    return buf.toString();
  }

  /**
   * Connect to the primary server, falling back to the backup server
   * @return int
   */

  private int connectIfConfigured()
  {
    if (host == null || port <= 0)
    {
      return 1;
    }

    int code = openSocket(host, port);
    if (code != 0 &&
      backupHost != null && backupHost.length() > 0 &&
      backupPort > 0)
    {
      code = openSocket(backupHost, backupPort);

      /*
       * Distinguish failures of the backup server
       */

      switch (code)
      {
        case 4 :
        {
          code = 18;
          break;
        }
        case 11 :
        {
          code = 17;
          break;
        }
        default :
        {
          break;
        }
      }
    }

    return code;
  }

  /**
   * Connect to the remote host
   * @return int
   */

  private int openSocket( String host, int port )
  {
    productInfo.setLserverStatus(0);

    closeSocket();

    int errorcode = 0;
    InetAddress address = null;

    try
    {
      address = InetAddress.getByName(host);

      socket = new Socket(address, port);
      outStream = new DataOutputStream(
        new BufferedOutputStream(socket.getOutputStream()));
      inStream = new DataInputStream(
        new BufferedInputStream(socket.getInputStream()));

      /*
       * Read timeout of ten seconds
       */

      socket.setSoTimeout(10000);

      productInfo.setLserverStatus(1);

    }
    catch (UnknownHostException h)
    {
      errorcode = 11;
    }
    catch (Exception e)
    {
      errorcode = 4;
    }

    return errorcode;
  }

  /**
   * Close the connection down when done
   */

  private void closeSocket()
  {
    serverValid = false;

    if (socket == null) return;

    try
    {
      socket.shutdownInput();
      socket.shutdownOutput();
    }
    catch (Exception e)
    {
    }

    try
    {
      if (inStream != null)
      {
        inStream.close();
        inStream = null;
      }

      if (outStream != null)
      {
        outStream.close();
        outStream = null;
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      socket.close();
      socket = null;
    }
    catch (Exception e)
    {
    }
  }

  /*
   * Methods that are callable by the user
   */

  /**
   * User name
   * @param name String
   */

  public synchronized void setCoUserName( String name )
  {
    this.coUserName = name.trim();
  }

  /**
   * Host name
   * @param name String
   */

  public synchronized void setCoHostName( String name )
  {
    this.coHostName = name.trim();
  }

  /**
   * Getter method of user name.
   * @return coUserName;
   */

  public synchronized String getCoUserName ()
  {
    return coUserName;
  }

  /**
   * Getter method of host name.
   * @return coHostName;
   */

  public synchronized String getCoHostName ()
  {
    return coHostName;
  }

  /**
   * Generate a check-out request. It connects if needed and then
   * sends a heartbeat to the remote server.
   * @return int
   */

  public synchronized int checkout()
  {
    errorCode = 0;

    /*
     * The first call must set the correct return code itself.
     */

    if (!serverValid) errorCode = connectIfConfigured();
    if (errorCode == 0)
    {
      errorCode = heartbeat ();
    }

    return errorCode;
  }

  /**
   * Generate a borrow request
   * @param minutes long
   * @param user1 String
   * @return int
   */

  public synchronized int borrow( long minutes, String user1 )
  {
    if (minutes < 0) return 6;

    errorCode = 0;

    /*
     * The first call must set the correct return code itself.
     */

    if (!serverValid) errorCode = connectIfConfigured();
    if (errorCode == 0)
    {
      /*
       * A borrow is always sent with borrowing type 2
       */

      if (borrowingType!=2)
      {
        borrowingType = 2;
      }

      if (user1 != null) user1 = user1.trim();
      if (user1==null || user1.length()==0)
        user1 = System.getProperty ("user.name");

      errorCode = exchange(buildRequest(110L,minutes,user1));
      if (errorCode == 0)
      {
        this.coUserName = user1;
      }
    }

    return errorCode;
  }

  /**
   * Generate a borrow request
   * @param minutes long
   * @return int
   */

  public synchronized int borrow( long minutes )
  {
    return borrow(minutes,null);
  }

  /**
   * Send a heartbeat request
   * @return int
   */

  public synchronized int heartbeat()
  {
    return exchange(buildRequest(100L,0,coUserName));
  }

  /**
   * Send a checkin request and close the connection
   * @return int
   */

  public int checkin()
  {
    int solvent = exchange(buildRequest(113L,0,coUserName));

    closeSocket();

    return solvent;
  }

  /**
   * @return int
   */

  public int getBorrowingType()
  {
    return borrowingType;
  }

  /**
   * @return long
   */

  public long getBorrowingLimit()
  {
    return borrowingLimit;
  }

  /**
   * @return long
   */

  public synchronized long getBorrowingLeft()
  {
    if (borrowingLimit <= 0) return 0;

    return productInfo.getBorrowedMillisLeft ();
  }

  /**
   * Return the client's error code. If this error is success(0), then
   * one can get the response from the server
   * @return int
   */

  public int getErrorCode()
  {
    return errorCode;
  }

  /**
   * Getter method
   * @return String
   */

  public String getErrorMessage()
  {
    StringBuffer buf = new StringBuffer();

    buf.append (LicenseFactory.getErrorMsg(errorCode));
    buf.append ("(");
    buf.append (errorCode);
    buf.append (",");
    buf.append (responseCode);
    buf.append (")");

    return buf.toString ();
  }

  /**
   * Send a request to the remote server and read the response.
   * If sending fails, reconnect and retry once.
   * @param request String
   * @return int
   */

  private int sendRequest( String request )
  {
    int code       = 0;
    int maxRetries = 2;

    /*
     * Allow one retry if sending fails
     */

    while (maxRetries>0)
    {
      if (code == 0)
      {
        if (socket == null)
        {
          code = 10;
        } else
        {
          try
          {
            outStream.writeUTF(request);
            outStream.flush();

            this.response = inStream.readUTF();

            /*
             * Done
             */

            maxRetries = 0;
          }
          catch (Exception e)
          {
            code = 10;
          }
        }
      }

      if (--maxRetries>0)
      {
        code = connectIfConfigured ();
      }
    }

    return code;
  }

  /**
   * Handle all the request/response interactions. On failure the
   * connection is closed.
   * @param request java.lang.String
   * @return int
   */

  private int exchange( String request )
  {
    serverValid = false;

    /*
     * Do nothing
     */

    if (request == null) return 6;
    int result;

    try
    {
      /*
       * Do this only once
       */

      if ((result=sendRequest(request)) !=
        0)
      {
        return result;
      }

      long status = parseResponse(response);

      /*
       * Status codes 1 .. 100 are mapped to client error codes
       */

      if (status!=0 && status<=100)
      {
        /*
         * Save this for any get later on
         */

        responseCode = status;

        result = mapServerCode(responseCode);
      }
    }
    catch (Exception e)
    {
      result = 7;
    }

    if (offlineAllowed || result != 0)
    {
      closeSocket();
    }else
    {
      serverValid = true;
    }

    return result;
  }

  /**
   * Parse the response from the server and return its status code.
   * Returns 7 if the response is invalid.
   * @param response java.lang.String
   * @return long
   */

  private long parseResponse( String response )
  {
    /*
     * Invalid response code
     */

    if (response == null) return 7L;
    if (response.length()==0) return 7L;

    int delimIndex = -1;

    if ((delimIndex=response.indexOf('_')) == -1)
    {
      return 7L;
    }

    long status;

    try
    {
      status   = Long.parseLong(response.substring(0,delimIndex));

      /*
       * The first token echoes the request time
       */

      StringTokenizer st = new StringTokenizer(
        response.substring(delimIndex+1),
        LicenseConstants.CL_DELIM_TOKEN);

      String  rTimeStr = st.nextToken();

      /*
       * We compare for exact values. Notice the order is String dependant
       */

      if (requestTime!=null &&
        requestTime.equals(rTimeStr))
      {
        /*
         * Response belongs to this request
         */
      }else
      {
        return 7L;
      }

      long licenseId     = NumberParser.parseLongOr(st.nextToken(),0);
      int  borrowingType = NumberParser.parseIntOr(st.nextToken(),-1);
      long borrowingTime = NumberParser.parseLongOr(st.nextToken(),0);
      int options        = NumberParser.parseIntOr(st.nextToken(),0);

      this.licenseId           = licenseId;
      this.borrowingType       = borrowingType;
      this.borrowingLimit      = borrowingTime;
      offlineAllowed           = ((options & 2) == 2);

    }catch (Exception e)
    {
      return 7L;
    }

    return status;
  }
}
