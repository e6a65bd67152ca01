/*
 * Holds the state of a registration wizard for one product and drives registration against a
 * remote service. The constructors bind a license manager, a product id, a product-set index and
 * the serial numbers to register. Wizard pages then read and change the page number, the member
 * flag and the proxy settings. importSlipsAndVerify builds one request per serial through
 * buildRequest, submits each one, imports the returned slips into the license manager and then
 * checks that the product ended up usable, leaving errorCode, errorMessage and resultCode for the
 * caller. Other helpers build a plain-text report of user and system data and locate localized
 * privacy and list files under the license manager's root directory.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.c4.Registrant;
import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.c4.SanctLicenseManager;
import com.borland.sanctuary.c4.SerialNumber;
import com.borland.sanctuary.lm.mgr.SignedSlip;
import com.borland.sanctuary.lm.mgr.UserInfo;
import com.borland.sanctuary.lm.sui.wizard.Icons;
import com.borland.sanctuary.lm.sui.wizard.PaddedIcon;
import com.borland.sanctuary.lm.util.ContactRecord;
import com.borland.sanctuary.lm.util.Data;
import com.borland.sanctuary.srs.v6.client.RegistrationClient;
import com.borland.sanctuary.srs.v6.common.KeyValue;
import com.borland.sanctuary.srs.v6.common.LicenseBase;
import com.borland.sanctuary.srs.v6.common.LicenseRecord;
import com.borland.sanctuary.srs.v6.common.SystemInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Icon;

public class SanctuaryState
{

  /**
   * Both icons are created lazily, once per class, and shared by every instance; the synchronized
   * getters keep two threads from creating them twice.
   */
  private static Icon largeIcon = null;
  private static Icon smallIcon = null;
  static String defaultTitle = Res.defaultTitle;

  //
  // Constants
  //
  public static final int PAGE_WELCOME = 1;
  /**
   * Page identifiers stored in wizardPage; a new state starts on PAGE_PROXY, not PAGE_WELCOME.
   */
  public static final int PAGE_LICENSE = 2;
  public static final int PAGE_REGISTER = 3;
  public static final int PAGE_PROXY = 4;
  public static final int PAGE_PRIVACY = 5;
  public static final int PAGE_SUMMARY = 6;
  public static final int PAGE_FINISH = 7;
  public static final int PAGE_ERROR = 8;
  public static final int PAGE_DONE = 9;
  /**
   * Result codes for wizard outcomes; the value 6 is not defined here.
   */
  public static final int RESULT_OK = 0;
  public static final int RESULT_WARNING = 1;
  public static final int RESULT_RETRY = 2;
  public static final int RESULT_ERROR = 3;
  public static final int RESULT_CANCEL = 4;
  public static final int RESULT_TIMEOUT = 5;
  public static final int RESULT_INVALID = 7;
  public static final int RESULT_DENIED = 8;

  //
  // Variables
  //
  private SanctLicenseManager licenseManager;

  //-------------------------------------------------------------------
  // The product ID.
  //

  private int productId;

  //-------------------------------------------------------------------
  // The product set index.
  //

  private int productIndex;

  //-------------------------------------------------------------------
  // The dialog that is visible.
  //

  private int wizardPage = PAGE_PROXY;

  //-------------------------------------------------------------------
  // Indicates that the user registers as an existing member.
  // Value is true or false.

  private boolean member;

  private KeyValue requestItem;

  //-------------------------------------------------------------------
  // The proxy settings entered by the user.

  public ContactRecord proxySettings;

  //-------------------------------------------------------------------
  // Indicates that a slip was imported from a file or a path.
  //

  public boolean slipImported = false;

  public boolean autoRegister = true;
  /**
   * importSlipsAndVerify resets errorMessage, serverMessage, errorCode and resultCode at its
   * start; resultCode stays -1 unless a submitted request failed and the client supplied an error
   * index.
   */
  public String errorMessage = "";
  private String serverMessage = "";
  public int errorCode = 0;
  public int resultCode = -1;

  /**
   * Either passed in by the caller or taken from the license manager's unregistered set, and
   * replaced by registerSerial. It must be non-null before buildRequest, buildSystemInfoReport,
   * isEvaluationAvailable or allSerialsPreAssigned run, since they all read its length.
   */
  public SerialNumber[] serialNumbers;
  public Product[] products;

  /**
   * Left null when reg.properties is absent or unreadable; the URL and email getters then fall
   * back to built-in defaults.
   */
  private Properties regProperties;

  //--------------------------------------------------------------
  // Contains the titles of successfully imported packages.
  //
  public Vector packageTitles;

  //
  // Constructors
  //

  //-------------------------------------------------------------------
  // Constructor.
  //
  public SanctuaryState( SanctLicenseManager slm, int product, int importProductInfoSet, SerialNumber[] serialSet )
  {
    // initialize runs first so that licenseManager is set; the caller's serials then override
    // nothing, because initialize never assigns serialNumbers.
    initialize( slm, product, importProductInfoSet );
    serialNumbers = serialSet;
  }

  //-------------------------------------------------------------------
  // Constructor.
  //
  public SanctuaryState( SanctLicenseManager slm, int product, int importProductInfoSet )
  {
    initialize( slm, product, importProductInfoSet );
    // Needs licenseManager from initialize, because the unregistered serials come from it.
    serialNumbers = getUnregisteredSerials();
  }

  //-------------------------------------------------------------------
  // Initialize the state.
  //
  private void initialize( SanctLicenseManager slm, int product, int importProductInfoSet )
  {
    licenseManager = slm;
    productId = product;
    productIndex = importProductInfoSet;
    proxySettings = new ContactRecord();
    member = false;
    // Snapshot of the product set for this id and index; loadProducts and getRelatedProductLabels
    // later replace it.
    products = slm.getTempProductInfoSet( product, importProductInfoSet );

    // Must follow the licenseManager assignment, because the properties file is looked up in the
    // manager's root directory.
    loadRegProperties();

    // Refilled by importSlipsAndVerify with the titles of slips that imported successfully.
    packageTitles = new Vector();
  }

  public static synchronized Icon getLargeIcon()
  {
    if( largeIcon == null )
    {
      // The image is loaded as a resource relative to the cached class, which loadClass resolves
      // on first use, and is then wrapped in a PaddedIcon with 30 as its second argument.
      largeIcon = new PaddedIcon( Icons.getResourceIcon( sanctuaryStateClass == null ? SanctuaryState.sanctuaryStateClass = loadClass( "com.borland.sanctuary.lm.sui.SanctuaryState" ) : SanctuaryState.sanctuaryStateClass, "SanctuaryWizardLarge.gif" ), 30 );
    }
    return largeIcon;
  }

  public static synchronized Icon getSmallIcon()
  {
    if( smallIcon == null )
      smallIcon = Icons.getResourceIcon( sanctuaryStateClass == null ? SanctuaryState.sanctuaryStateClass = loadClass( "com.borland.sanctuary.lm.sui.SanctuaryState" ) : SanctuaryState.sanctuaryStateClass, "SanctuaryWizard.gif" );
    return smallIcon;
  }

  //
  // Methods
  //

  //-------------------------------------------------------------------
  // Generate a registration request.
  //
  public String buildRequest( RegistrationClient client )
  {
    // A target index of -1 tells the four-argument overload to put all serials, up to ten, into a
    // single request.
    int targetIndex = -1;
    return buildRequest( client, targetIndex );
  }

  //-------------------------------------------------------------------
  // Generate a registration request.
  //
  public String buildRequest( RegistrationClient client, int targetIndex )
  {
    // A caller that gives only a target index gets the method string "I".
    String method = "I";
    return buildRequest( client, method, targetIndex );
  }

  //-------------------------------------------------------------------
  // Generate a registration request.
  //
  public String buildRequest( RegistrationClient client, String method )
  {
    int targetIndex = -1;
    return buildRequest( client, method, targetIndex );
  }
  //-------------------------------------------------------------------
  // Generate a registration request; returns null when targetIndex
  // is past the last serial number.

  public String buildRequest( RegistrationClient client, String method, int targetIndex )
  {
    // Configures the client before building: register mode 1 for members and 0 otherwise, the
    // license manager's session id as the session lock, the user data from
    // buildRegistrationRequest and the platform info. The request text is then built from
    // serial/value pairs.
    SystemInfo systemInfo = new SystemInfo();
    client.setRegisterMode( member ? 1 : 0 );
    client.setSessionLock( getSessionId() );
    // buildRegistrationRequest returns a LicenseBase for members and a LicenseRecord for everyone
    // else.
    client.setMemberInfo( member ? buildRegistrationRequest() : ( LicenseRecord )buildRegistrationRequest() );
    client.setPlatformInfo( systemInfo );

    KeyValue[] keyValue;
    if( targetIndex == -1 )
    {
      // At most the first ten serials are sent; with 12 serials, maxSerials is 10 and the last two
      // are left out of this request.
      int maxSerials = Math.min( serialNumbers.length, 10 );
      keyValue = new KeyValue[ maxSerials ];
      for( int ii = 0; ii < maxSerials; ++ii )
        keyValue[ ii ] = new KeyValue( serialNumbers[ ii ].getSerial(), serialNumbers[ ii ].getValue() );
    }
    else
    {
      // The null return is what ends the request loop in importSlipsAndVerify. With 3 serials,
      // indices 0, 1 and 2 yield requests and index 3 yields null.
      if( targetIndex >= serialNumbers.length )
        return null;
      keyValue = new KeyValue[ 1 ];
      keyValue[ 0 ] = new KeyValue( serialNumbers[ targetIndex ].getSerial(), serialNumbers[ targetIndex ].getValue() );
    }

    return client.buildRequestWithMethod( keyValue, method );
  }

  //-------------------------------------------------------------------
  // Send the registration request to the website; process the reply.
  //
  public boolean importSlipsAndVerify()
  {
    // Runs the whole exchange in three phases: build one request per serial, submit each one and
    // collect the first slip of every successful reply, then import the slips and check the
    // product's license state. Returns true only when at least one request was made and fewer
    // requests failed than were sent, unless the product checks fail first.
    ContactRecord proxy = null;
    errorCode = 0;
    errorMessage = "";
    serverMessage = "";
    resultCode = -1;

    int failCount = 0;
    int requestCount = 0;
    ArrayList slipRequests = new ArrayList();
    ArrayList slips = new ArrayList();

    // An empty proxy label means a direct connection; otherwise the user's proxy settings are
    // passed to the client.
    if( !proxySettings.label.equals( "" ) )
      proxy = proxySettings;

    // build client requests
    RegistrationClient client = new RegistrationClient();
    // One client is used both to build and to submit every request, so the error details copied
    // out at the end come from its last failing exchange.
    client.setProxy( proxy );
    // Each call targets one serial index, so requestCount ends equal to the number of serials,
    // with no ten-serial cap here.
    String slipRequest = buildRequest( client, requestCount );
    while( slipRequest != null )
    {
      slipRequests.add( slipRequest );
      ++requestCount;
      slipRequest = buildRequest( client, requestCount );
    }

    // send client requests
    String request;
    int count = 0;
    while( count != requestCount )
    {
      request = ( String )slipRequests.get( count );
      // Only the first slip of each successful reply is kept; a reply with no slips counts as
      // neither a slip nor a failure.
      if( client.submitSecureRequest( request ) == true )
      {
        SignedSlip[] slipSet = client.getSlips();
        if( slipSet != null )
          slips.add( slipSet[ 0 ] );
      } else
      {
        ++failCount;
      }
      ++count;
    }

    // import slips
    if( slips.size() != 0 )
    {
      SignedSlip slip;
      int import_retries;
      int index = 0;
      // Titles are cleared only when at least one slip came back; if none did, titles from an
      // earlier run remain.
      packageTitles.removeAllElements();
      int importCount = 0;
      while( index != slips.size() )
      {
        slip = ( SignedSlip )slips.get( index );
        import_retries = 0;
        errorMessage = "";

        try
        {
          // A failing import does not stop the loop; the next slip is still tried and importCount
          // counts only the successes.
          licenseManager.importSlip( slip );
          ++importCount;
          String title = slip.getPackageTitle();
          if( title != null && title.length() > 0 )
            packageTitles.addElement( title );
        } catch( Exception e )
        {
          errorCode = 101;
          // Adds the exception text and the serial number read from the slip's "licensed.serialno"
          // envelope value, one line per failure.
          errorMessage = errorMessage + e.getMessage() + " " + slip.getEnvelopeValue( "licensed.serialno" ) + '\n';
        }
        ++index;
      }

      // With a product index of -1, success depends only on whether the license manager now
      // reports at least one product info entry for productId.
      if( productIndex == -1 )
      {
        int cnt_enabledProduct = licenseManager.getProductInfoSet( productId, false ).length;
        if( cnt_enabledProduct == 0 )
        {
          errorCode = 101;
          // Appends the number 7013 as text to whatever message is already there.
          errorMessage = errorMessage + 7013;
          return false;
        }
        return true;
      }

      Product product = licenseManager.getProductInfo( productId, productIndex );
      if( product == null )
      {
        errorCode = 101;
        errorMessage = errorMessage + 7013;
        return false;
      }
      // Enterprise products skip both checks below. A non-enterprise product that is naggy fails;
      // otherwise one whose days left have reached zero or less fails with the evaluation-expired
      // message.
      if( !product.isEnterpriseInfo() )
        if( product.isNaggy() )
        {
          errorCode = 101;
          String item;

          item = Res.productNotLicensedFormat;
          String item1 = Res.singleSerialText;
          String item2 = Res.multipleSerialsText;
          // The message wording depends on the request count: exactly 1 uses the single-serial
          // text, and every other count, including 0 or 2 or more, uses the multiple-serials text.
          switch( requestCount )
          {
            case 1:
              errorMessage = errorMessage + MessageFormat.format( item, item1, product.getProductIdLabel() + " " + product.getSkuLabel() );
              break;

            default:
              errorMessage = errorMessage + MessageFormat.format( item, item2, product.getProductIdLabel() + " " + product.getSkuLabel() );
          }
          return false;
        } else if( product.getDaysLeft() <= 0 )
        {
          errorCode = 101;
          errorMessage = errorMessage + MessageFormat.format( Res.evaluationExpiredFormat, product.getSerialNo() );
          return false;
        }
    }

    // Reached only when the product checks passed or no slips came back. Any failed submission
    // then replaces errorMessage with the client's error text and fills errorCode, serverMessage
    // and resultCode from the client.
    if( failCount != 0 )
    {
      errorMessage = client.getErrorMessage();
      errorCode = client.getResponseCode();
      serverMessage = client.getMessage();
      resultCode = client.getErrorIndex();
    }

    // For example, 3 requests with 2 failures returns true, 3 with 3 failures returns false, and 0
    // serials returns false.
    return requestCount > failCount && requestCount > 0;
  }

  public void reset()
  {
  }

  //-------------------------------------------------------------------
  // Set once the last page was shown.
  //
  public boolean finished = false;

  //-------------------------------------------------------------------
  // The serial numbers of this registration, one a line.
  //
  String getRegistrationSummary()
  {
    StringBuffer buf = new StringBuffer();
    for( int i = 0; serialNumbers != null && i < serialNumbers.length; i++ )
      buf.append( serialNumbers[ i ].getSerial() ).append( '\n' );
    return buf.toString();
  }

  //-------------------------------------------------------------------
  // The titles of the imported packages, one a line.
  //
  String getInstallSummary()
  {
    StringBuffer buf = new StringBuffer();
    for( int i = 0; i < packageTitles.size(); i++ )
      buf.append( packageTitles.elementAt( i ) ).append( '\n' );
    return buf.toString();
  }

  public int getSessionId()
  {
    // The same session id is set as the session lock in buildRequest and printed in the report
    // when try_reg is 7.
    return licenseManager.getSessionId();
  }

  //-------------------------------------------------------------------
  // Return the object to send on the request for member registration.
  //

  private LicenseBase buildRegistrationRequest()
  {
    // Members send only user id, email and password; non-members send a LicenseRecord that also
    // carries names, the contact preference flags and the extra registrant values assigned below.
    Registrant ui = getRegistrant();
    if( member )
    {
      return new LicenseBase( ui.getUserId(), ui.getEmail(), ui.getPwd() );
    }

    LicenseRecord r = new LicenseRecord( ui.getUserId(), ui.getEmail(), ui.getPwd(), ui.getFirstName(), ui.getLastName() );
    r.phone = ui.getValue( UserInfo.ADDRESS );
    r.country = ui.getValue( UserInfo.CITY );
    r.keyName = ui.getValue( UserInfo.COMPANY );
    r.expired = ui.getBooleanValue( UserInfo.CONTACT_BY_EMAIL );
    r.trial = ui.getBooleanValue( UserInfo.CONTACT_BY_FAX );
    r.locked = ui.getBooleanValue( UserInfo.CONTACT_BY_PHONE );
    r.valid = ui.getBooleanValue( UserInfo.CONTACT_BY_POSTAL );
    r.expiry = ui.getValue( UserInfo.COUNTRY );
    r.buildDate = ui.getValue( UserInfo.FAX );
    r.postalCode = ui.getValue( UserInfo.REGION );
    r.productName = ui.getValue( UserInfo.PHONE );
    r.notes = ui.getValue( UserInfo.POSTALCODE );
    r.city = ui.getValue( UserInfo.STATE );
    r.company = ui.getValue( UserInfo.JOBTITLE );
    r.active = ui.getBooleanValue( UserInfo.COMMUNITY_NEWS );
    return r;
  }

  public int getWizardPage()
  {
    return wizardPage;
  }

  public void setWizardPage( int pageId )
  {
    wizardPage = pageId;
  }

  /**
   * Also stores the flag in the registrant's MEMBER value, unlike setMemberFlag, which changes
   * only the local field.
   */
  public void setMember( boolean newMember )
  {
    member = newMember;
    getRegistrant().setValue( UserInfo.MEMBER, newMember );
  }


  /**
   * The registrant is the license manager's user info, so edits made through it are seen by every
   * caller of the manager.
   */
  Registrant getRegistrant()
  {
    return licenseManager.getUserInfo();
  }


  void setUserInfo( UserInfo ui )
  {
    licenseManager.setUserInfo( ui );
  }

  boolean hasFirstName()
  {
    String firstName = getRegistrant().getFirstName();
    return ( firstName != null && !firstName.equals( "" ) );
  }


  /**
   * True when either the user id or the email is non-null and non-empty.
   */
  boolean hasUserIdOrEmail()
  {
    String userId = getRegistrant().getUserId();
    String email = getRegistrant().getEmail();
    if( userId != null && !userId.equals( "" ) )
      return true;
    if( email != null && !email.equals( "" ) )
      return true;
    return false;
  }


  /**
   * Returns 8 when either argument is null or empty, 5 when putSerial returns null, 7 when the
   * serial is already registered, and 0 otherwise. On 0 the serial list is refreshed from the
   * unregistered set; a synch failure is printed and still returns 0.
   */
  int registerSerial( String serial,
                      String activationCode )
  {
    if( serial != null && !serial.equals( "" ) &&
        activationCode != null && !activationCode.equals( "" ) )
    {
      SerialNumber so = licenseManager.putSerial( serial, activationCode );
      if( so == null )
        return 5;
      if( licenseManager.isRegistered( so ) == true )
        return 7;

      serialNumbers = licenseManager.getUnregisteredSerialSet();
      try
      {
        licenseManager.synch();
      } catch( SanctException ex )
      {
        ex.printStackTrace();
      }
      return 0;
    }
    return 8;
  }


  boolean isValidEmail( String email )
  {
    int at = email.indexOf( "@" );
    int dot = email.indexOf( ".",
                             at );
    int comma = email.indexOf( "," );
    int space = email.indexOf( " " );
    int finaldot = email.lastIndexOf( "." ) + 1;
    int strlen = email.length();
    if( at > 0 &&
        dot > at + 1 &&
        comma == -1 &&
        space == -1 &&
        strlen - finaldot >= 2 &&
        strlen - finaldot <= 3 )
      return true;
    else
      return false;
  }


  /**
   * slipImported is set only when the import did not throw.
   */
  void importSlipFile( File file )
      throws SanctException
  {
    licenseManager.importSlip( file, false );
    slipImported = true;
  }


  void importSlipFromPath( String path )
      throws SanctException
  {
    licenseManager.importSlip( path, false );
    slipImported = true;
  }


  File getRootDir()
  {
    return licenseManager.getRootDir();
  }


  /**
   * Builds a readable report. A try_reg of 7 adds the session id and a try_reg equal to PAGE_PROXY
   * adds the proxy section. Missing or blank user values print the not-available text.
   */
  String buildSystemInfoReport( int try_reg, boolean plugin )
  {
    StringBuffer buf = new StringBuffer();
    String activationNumbers = "";
    for( int i = 0; i < serialNumbers.length; i++ )
    {
      buf.append( Res.serialNumberLabel );
      buf.append( serialNumbers[ i ].getSerial() );
      buf.append( '\n' );
    }
    buf.append( '\n' );
    if( try_reg == 7 )
    {
      buf.append( Res.sessionIdLabel );
      buf.append( getSessionId() );
      buf.append( '\n' );
    }
    buf.append( '\n' );

    // User Identification
    Registrant u = getRegistrant();
    buf.append( Data.FirstName );
    buf.append( valueOrNotAvailable( u.getFirstName() ) );
    buf.append( '\n' );
    buf.append( Data.LastName );
    buf.append( valueOrNotAvailable( u.getLastName() ) );
    buf.append( '\n' );
    buf.append( Data.Company );
    buf.append( valueOrNotAvailable( u.getCompany() ) );
    buf.append( '\n' );
    buf.append( '\n' );

    String isMember = member ? "Yes" : "No";
    buf.append( Res.memberLabel );
    buf.append( isMember );
    buf.append( '\n' );
    buf.append( Data.UserId );
    buf.append( valueOrNotAvailable( u.getUserId() ) );
    buf.append( '\n' );
    String pw = u.getPwd();
    buf.append( Data.Email );
    buf.append( valueOrNotAvailable( u.getEmail() ) );
    buf.append( '\n' );
    buf.append( '\n' );

    // Extended contact information
    if( !member )
    {
      // Address and contact preferences are listed only for non-members, matching the extra fields
      // that buildRegistrationRequest sends for them.
      buf.append( Data.JobTitle );
      buf.append( valueOrNotAvailable( u.getValue( UserInfo.JOBTITLE ) ) );
      buf.append( '\n' );
      buf.append( Data.Phone );
      buf.append( valueOrNotAvailable( u.getValue( UserInfo.PHONE ) ) );
      buf.append( '\n' );
      buf.append( Data.Fax );
      buf.append( valueOrNotAvailable( u.getValue( UserInfo.FAX ) ) );
      buf.append( '\n' );
      buf.append( Data.Address );
      buf.append( valueOrNotAvailable( u.getValue( UserInfo.ADDRESS ) ) );
      buf.append( '\n' );
      buf.append( Data.City );
      buf.append( valueOrNotAvailable( u.getValue( UserInfo.CITY ) ) );
      buf.append( '\n' );
      buf.append( Data.State );
      buf.append( valueOrNotAvailable( u.getValue( UserInfo.STATE ) ) );
      buf.append( '\n' );
      buf.append( Data.Region );
      buf.append( valueOrNotAvailable( u.getValue( UserInfo.REGION ) ) );
      buf.append( '\n' );
      buf.append( Data.PostalCode );
      buf.append( valueOrNotAvailable( u.getValue( UserInfo.POSTALCODE ) ) );
      buf.append( '\n' );
      buf.append( Data.Country );
      buf.append( valueOrNotAvailable( u.getValue( UserInfo.COUNTRY ) ) );
      buf.append( '\n' );
      buf.append( '\n' );
      buf.append( Res.contactPreferencesLabel );
      buf.append( '\n' );
      String contactByEmail = u.getBooleanValue( UserInfo.CONTACT_BY_EMAIL ) ? "Yes" : "No";
      buf.append( Data.titleEmail );
      buf.append( contactByEmail );
      buf.append( '\n' );
      String contactByPhone = u.getBooleanValue( UserInfo.CONTACT_BY_PHONE ) ? "Yes" : "No";
      buf.append( Data.titlePhone );
      buf.append( contactByPhone );
      buf.append( '\n' );
      String contactByFax = u.getBooleanValue( UserInfo.CONTACT_BY_FAX ) ? "Yes" : "No";
      buf.append( Data.titleFax );
      buf.append( contactByFax );
      buf.append( '\n' );
      String contactByPostal = u.getBooleanValue( UserInfo.CONTACT_BY_POSTAL ) ? "Yes" : "No";
      buf.append( Data.titlePostal );
      buf.append( contactByPostal );
      buf.append( '\n' );
      String communityNews = u.getBooleanValue( UserInfo.COMMUNITY_NEWS ) ? "Yes" : "No";
      buf.append( Data.titleCommunityNews );
      buf.append( communityNews );
      buf.append( '\n' );
      buf.append( '\n' );
    }

    if( try_reg == PAGE_PROXY )
    {
      boolean useProxy = !proxySettings.label.equals( "" );
      buf.append( Data.UseProxy );
      buf.append( useProxy ? "Yes" : "No" );
      buf.append( '\n' );
      if( useProxy )
      {
        buf.append( Data.ProxyHost );
        buf.append( proxySettings.label );
        // Only the first character of each separator resource is appended.
        buf.append( Res.proxyHostSeparator.charAt( 0 ) );
        buf.append( Data.ProxyPort );
        buf.append( proxySettings.value );
        buf.append( Res.proxyPortSeparator.charAt( 0 ) );

        // The proxy hint holds the user name; a non-empty hint means authentication is used and
        // the password is always shown as a fixed mask.
        boolean passwordNeeded = ( proxySettings.hint != null && !proxySettings.hint.equals( "" ) );
        buf.append( Res.proxyAuthenticationLabel );
        buf.append( passwordNeeded ? "Yes" : "No" );
        buf.append( '\n' );
        if( passwordNeeded )
        {
          buf.append( Res.proxyUserLabel );
          buf.append( proxySettings.hint );
          buf.append( '\n' );
          buf.append( Res.proxyPasswordLabel );
          buf.append( "**********" );
          buf.append( '\n' );
        }
      }
      buf.append( '\n' );
    }

    String osname = System.getProperty( "os.name" );
    buf.append( Res.osNameLabel );
    buf.append( osname );
    buf.append( '\n' );

    buf.append( Res.localeLabel );
    buf.append( Locale.getDefault().getDisplayName() );
    buf.append( '\n' );

    return buf.toString();
  }

  /**
   * Whitespace-only text counts as missing, so "  " prints the not-available text.
   */
  String valueOrNotAvailable( String txt )
  {
    if( txt != null && txt.trim().length() > 0 )
      return txt;
    else
      return Data.NA;
  }


  /**
   * First adds the current product when it has no license server type (-1) and is naggy or out of
   * days. It then reloads the products field and adds every enabled product whose id differs from
   * productId.
   */
  Vector getRelatedProductLabels()
  {
    Vector productLabels = new Vector();
    Product product = licenseManager.getProductInfo( productId, productIndex );
    boolean isLicensed = false;

    if( product != null )
      isLicensed = ( product.getLserverType() != -1 );

    if( !isLicensed &&
        product != null &&
        ( product.isNaggy() || product.getDaysLeft() <= 0 ) )
      productLabels.addElement( product.getProductIdLabel() + ' ' + product.getSkuLabel() );

    // This replaces the products field as a side effect, so later readers see this reloaded set.
    products = licenseManager.getTempProductInfoSet( productId, productIndex, false, true );

    if( products == null || products.length <= 0 )
      return productLabels;

    for( int i = 0; i < products.length; i++ )
    {
      Product r = products[ i ];
      if( r.getProductId() == productId || !r.isEnabled() )
        continue;

      productLabels.addElement( r.getProductIdLabel() + ' ' + r.getSkuLabel() );
    }
    return productLabels;
  }


  /**
   * Goes through getRelatedProductLabels, so it also reloads the products field.
   */
  boolean hasRelatedProducts()
  {
    Vector relatedProductLabels = getRelatedProductLabels();
    return ( relatedProductLabels.size() > 0 );
  }


  /**
   * Returns an empty string when the license manager has no product for this id and index.
   */
  String getProductLabel()
  {
    String item_result = "";
    Product product = licenseManager.getProductInfo( productId, productIndex );
    if( product != null )
      item_result = product.getProductIdLabel() + ' ' + product.getSkuLabel();

    return item_result;
  }


  /**
   * Licensed means a license server type other than -1, or a product that is not naggy and still
   * has days left; a missing product is never licensed.
   */
  boolean isProductLicensed()
  {
    Product product = licenseManager.getProductInfo( productId, productIndex );
    // product has a license server type
    if( product != null )
    {
      boolean licensed = ( product.getLserverType() != -1 );
      if( licensed )
        return true;
    }

    // evaluation period is still running
    if( product != null )
      if( !product.isNaggy() && product.getDaysLeft() > 0 )
        return true;

    return false;
  }


  /**
   * Needs days left above zero; a naggy product additionally needs at least one serial to
   * register.
   */
  boolean isEvaluationAvailable()
  {
    boolean avail = false;
    Product product = licenseManager.getProductInfo( productId, productIndex );
    if( product != null && product.getDaysLeft() > 0 )
      if( product.isNaggy() )
        avail = ( serialNumbers.length > 0 );
      else
        avail = true;

    return avail;
  }


  SerialNumber[] getUnregisteredSerials()
  {
    return licenseManager.getUnregisteredSerialSet();
  }

  Product[] loadProducts()
  {
    products = licenseManager.getTempProductInfoSet( productId, productIndex );
    return products;
  }

  void removeSerial( String serial )
  {
    licenseManager.removeSerial( serial );
  }


  /**
   * Reads reg.properties from the license manager's root directory; a missing file or any read
   * error leaves regProperties null.
   */
  void loadRegProperties()
  {
    InputStream is = null;
    Reader reader = null;
    try
    {
      File rp = new File( licenseManager.getRootDir(), "reg.properties" );
      if( rp != null && rp.exists() )
      {
        regProperties = new Properties();
        is = new BufferedInputStream( new FileInputStream( rp ) );
        regProperties.load( is );
      } else
      {
        regProperties = null;
      }
    } catch( FileNotFoundException fne )
    {
      regProperties = null;
    } catch( IOException ioe )
    {
      regProperties = null;
    }
  }


  /**
   * Uses the "url" property when present, otherwise a built-in default.
   */
  String getRegistrationUrl()
  {
    String url = null;
    if( regProperties != null )
      url = regProperties.getProperty( "url" );
    if( url == null )
      url = "http://registration.example";
    return url;
  }

  /**
   * Uses the "email" property when present, otherwise a built-in default address.
   */
  String getSupportEmail()
  {
    String email = null;
    if( regProperties != null )
      email = regProperties.getProperty( "email" );
    if( email == null )
      email = "registration@registration.example";
    return email;
  }

  String getLicenseFileName()
  {
    return "license.html";
  }

  /**
   * An empty serial list returns false; otherwise the result is true only when every serial is
   * pre-assigned.
   */
  boolean allSerialsPreAssigned()
  {
    if( serialNumbers.length == 0 )
      return false;

    for( int ii = 0; ii < serialNumbers.length; ++ii )
      if( serialNumbers[ ii ].isPreAssigned() == false )
        return false;

    return true;
  }

  public void setMemberFlag( boolean isMember )
  {
    member = isMember;
  }

  public void setProxySettings( ContactRecord cr )
  {
    proxySettings = cr;
  }

  public ContactRecord getProxySettings()
  {
    return proxySettings;
  }

  /**
   * For a non-English default language such as "de", tries privacy_de.html first and falls back to
   * privacy.html. The returned file may not exist.
   */
  public File getPrivacyFile()
  {
    String baseFileName = "privacy";


    String extension = ".html";
    String language = Locale.getDefault().getLanguage();
    File privacyFile = null;
    if( !language.equals( Locale.ENGLISH.getLanguage() ) )
      privacyFile = new File( getRootDir(), baseFileName + "_" + language + extension );
    if( privacyFile == null || privacyFile.exists() == false )
      privacyFile = new File( getRootDir(), baseFileName + extension );

    return privacyFile;
  }

  /**
   * Uses the same language lookup as getPrivacyFile, then falls back to a class resource with the
   * default name. Returns null when that resource is missing, because getResource then returns
   * null and the exception is caught.
   */
  public File getListFile( String baseFileName )
  {
    String extension = ".list";
    String defaultFileName = baseFileName + extension;
    String language = Locale.getDefault().getLanguage();
    File listFile = null;
    if( !language.equals( Locale.ENGLISH.getLanguage() ) )
      listFile = new File( getRootDir(), baseFileName + "_" + language + extension );
    if( listFile == null || listFile.exists() == false )
      listFile = new File( getRootDir(), defaultFileName );
    if( listFile.exists() == false )
      try
      {
        listFile = new File( ( SanctuaryState.sanctuaryStateClass == null ? SanctuaryState.sanctuaryStateClass = SanctuaryState.loadClass( "com.borland.sanctuary.lm.sui.SanctuaryState" ) : SanctuaryState.sanctuaryStateClass ).getResource( defaultFileName ).getFile() );
      }
      catch( Exception e )
      {
        return null;
      }

    return listFile;
  }

/**
 * A ClassNotFoundException is rethrown as NoClassDefFoundError with the same message, so callers
 * never handle a checked exception.
 */
static Class loadClass( String s )
  {
    try
    {
      return Class.forName( s );
    }
    catch( ClassNotFoundException classnotfoundexception )
    {
      throw new NoClassDefFoundError( classnotfoundexception.getMessage() );
    }
  }

    /**
     * The cached Class used for resource lookups is filled on first use by the icon getters and
     * getListFile.
     */
    static Class sanctuaryStateClass;
}
