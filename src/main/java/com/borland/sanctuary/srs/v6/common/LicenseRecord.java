package com.borland.sanctuary.srs.v6.common;

/**
 * License information, including details about its owner.
 */
public class LicenseRecord extends LicenseBase{
   /**
    * Whether this license is enabled
    */
   public boolean enabled = false;
   /**
    * Key name for this license
    */
   public String keyName = "";
   /**
    * Product name for this license
    */
   public String productName = "";
   /**
    * Build date for this license
    */
   public String buildDate = "";
   /**
    * Full name for owner of this license
    */
   public String owner = "";
   /**
    * Organization owning this license
    */
   public String organization = "";
   /**
    * This license has expired
    */
   public boolean expired = false;
   /**
    * This license is locked
    */
   public boolean locked = false;
   /**
    * This license is an evaluation
    */
   public boolean trial = false;
   /**
    * Serial number used for obtaining this license
    */
   public String serialNumber = "";
   /**
    * User name for this license
    */
   public String userName = "";
   /**
    * Company name for this license
    */
   public String company = "";
   /**
    * Email address for this user
    */
   public String email = "";
   /**
    * Contact phone for this user
    */
   public String phone = "";
   /**
    * Address for this user
    */
   public String address = "";
   /**
    * Country for this user
    */
   public String country = "";
   /**
    * City address for this user
    */
   public String city = "";
   /**
    * Zip code / postal code for this user
    */
   public String postalCode = "";
   /**
    * Notes for this license
    */
   public String notes = "";

   /**
    * Expiry of this license
    */
   public String expiry = "";
   /**
    * Timestamp of when this license was issued
    */
   public String issueDate = "";
   /**
    * This license is valid
    */
   public boolean valid = false;
   /**
    * This license is active
    */
   public boolean active = false;

   /**
    * Registrant values the wizard does not ask for; sent as they are
    */
   public boolean anonymous = false;
   public String passphrase = "";
   public String nickname = "";
   public String salutation = "";
   public String address2 = "";
   public String locale = "";
   /**
    * Constructor
    */
   public LicenseRecord(){
   }

   /**
    * Creates a license for the given serial number, key, product, owner and organization
    */
   public LicenseRecord(String serialNumber, String keyName, String productName,
                        String owner, String organization){
      super(serialNumber, keyName, productName);
      this.owner = owner;
      this.organization = organization;
   }
}
