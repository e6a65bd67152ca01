/*
 * Defines the field names and fixed values of a key-value message exchange. These cover version
 * and format identifiers; personal and contact details; client, platform and route details; and
 * serial, slip and lock keys. It also holds integer status codes. Every key is a lowercase string,
 * and only the status codes are ints. Nothing here is computed, so changing a value changes the
 * wire field name it stands for and must match whatever reads or writes the other side.
 */
package com.borland.sanctuary.srs.v6.common;

public class ProtocolKeys
{
   /**
    * Kept as a String, so ordering it needs parsing: compared as text, "370" sorts before "40".
    */
   public final static String protocolVersion = "370";

   /**
    * Same string as ParamData.ATTR_VERSION. A map that mixed keys from both classes would put both
    * under one entry.
    */
   public final static String versionKey = "version";
   public final static String formatVersionKey = "formatver";
   public final static String productCodename = "Durango";
   public final static String securityLevel = "sec5";

   // personal details keys
   public final static String userNameKey = "username";
   public final static String emailKey = "email";
   public final static String passwordKey = "password";
   public final static String serialNumberKey = "serialnumber";
   /**
    * Despite its different suffix, it holds a field name just as the neighbouring *Key constants
    * do.
    */
   public final static String serialKeyField = "serialkey";
   public final static String actionKey = "action";
   public final static String errorKey = "error";
   public final static String errorIndexKey = "erridx";
   public final static String resultKey = "result";
   public final static String successKey = "success";
   public final static String messageKey = "message";
   public final static String codeKey = "code";
   public final static String registerExistingKey = "registerexisting";
   public final static String registerNewKey = "registernew";
   public final static String registerUnknownKey = "registerunknown";
   public final static String registerMethodKey = "regmethod";
   public final static String usedProxyKey = "usedproxy";
   public final static String companyKey = "company";
   public final static String phoneKey = "phone";
   public final static String faxKey = "fax";
   public final static String firstNameKey = "firstname";
   public final static String lastNameKey = "lastname";
   public final static String contactByEmailKey = "contactbyemail";
   public final static String contactByPhoneKey = "contactbyphone";
   public final static String contactByFaxKey = "contactbyfax";
   public final static String contactByPostalKey = "contactbypostal";
   public final static String subscribeNewsKey = "subscribenews";
   /**
    * Lowercase, unlike ParamData.Yes and ParamData.No, so equals between the two sets fails and
    * only equalsIgnoreCase matches them.
    */
   public final static String yesValue = "yes";
   public final static String noValue = "no";
   public final static String passphraseKey = "passphrase";
   public final static String nicknameKey = "nickname";
   /**
    * Same string as ParamData.ATTR_TITLE, with the same collision risk as versionKey.
    */
   public final static String titleKey = "title";
   public final static String salutationKey = "salutation";
   public final static String address1Key = "address1";
   public final static String address2Key = "address2";
   public final static String cityKey = "city";
   public final static String stateKey = "state";
   public final static String otherLocationKey = "otherlocation";
   public final static String postalCodeKey = "postalcode";
   public final static String countryKey = "country";
   public final static String localeKey = "locale";

   // connecition info keys
   public final static String anonymousKey = "anonymous";
   public final static String platformRawKey = "platformraw";
   public final static String platformBaseKey = "platformbase";
   public final static String platformMajorKey = "platformmajor";
   public final static String platformMinorKey = "platformminor";
   public final static String platformBuildKey = "platformbuild";
   public final static String localizationKey = "localization";
   public final static String regionKey = "region";
   public final static String encodingKey = "encoding";
   public final static String clientIdKey = "clientid";
   public final static String clientVersionKey = "clientversion";
   public final static String clientBuildKey = "clientbuild";
   public final static String clientSkuKey = "clientsku";
   public final static String isTrialKey = "istrial";
   public final static String routeIpKey = "routeip";
   public final static String routeHostKey = "routehost";

   // trial test
   public final static String serialCountKey = "serialcount";

   // slip
   public final static String slipCountKey = "slipcount";
   public final static String slipKey = "slip";

   // lock types
   public final static String sessionLockKey = "sessionlock";
   public final static String nodeLockKey = "nodelock";

   // error code values
   public final static int status0 = 0;
   public final static int status1 = 1;
   public final static int status2 = 2;
   public final static int status3 = 3;
   public final static int status4 = 4;
   public final static int status5 = 5;
   public final static int status6 = 6;
   public final static int status7 = 7;
   public final static int status8 = 8;
   public final static int status9 = 9;
   public final static int status10 = 10;
   public final static int status11 = 11;
   public final static int status12 = 12;
   public final static int status13 = 13;
   public final static int status14 = 14;
   public final static int status15 = 15;
   public final static int status16 = 16;
   public final static int status17 = 17;
   public final static int status101 = 101;

   public final static int status301 = 301;
   public final static int status302 = 302;
   public final static int status351 = 351;

   public final static int status10000 = 10000;
}
