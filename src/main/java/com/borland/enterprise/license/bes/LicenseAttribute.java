package com.borland.enterprise.license.bes;

import com.borland.enterprise.license.LicenseException;
import com.borland.sanctuary.c4.Product;

/**
 * 
 *
 * Used internally to hold license attributes.
 */
public class LicenseAttribute  {

    /**
    * the Sanctuary product when an attribute
    * is obtained from the license the product 
    * is populated 
    */
    private Product info;

    /**
    * The value represented.
    */
    private long value;

    /**
    * Type of value represented (0 = boolean, 1 = int, 2 = long).
    */
    private int type;

    /**
    * Flag showing whether value has been checked. 
    */
    private boolean checked;

    /**
    * The described feature
    */
    private int feature;
    
    /**
    * Constructor for LicenseAttribute. All parameters required,
    * as class has no default constructor.
    *
    * @param p_feature The meta_name tag for the feature.
    * @param p_value The value stored.
    * @param p_type The type of the value stored (Boolean, int, etc)
    * @param p_info The Sanctuary product of the attribute.
    */
    public LicenseAttribute(int p_feature,
                            long p_value,
                            int p_type,
                            Product p_info) {
        feature = p_feature;
        value = p_value;
        type = p_type;
        info = p_info;
        checked = false;
    }

    /**
    * Return the value of checked for this attribute.
    */
    public boolean isChecked() {
        return checked;
    }

    /**
     * get the product
     */
    public Product getInfo() { return info; }

    /**
    * Tests if type is Boolean
    *
    * @return true if attribute is of Boolean type
    */
    public boolean isBoolean() {
    	return type == 0;
    }

    /**
     * Test if type is integer
     *
     * @return true if attribute is of int type 
     */
    public boolean isInt() {
        return type == 1;
    }

    /**
     * Test if type is long
     *
     * @return true if attribute is of long type 
     */
    public boolean isLong() {
        return type == 2;
    }
    
    /**
     * get value 
     */ 
     public long getValue() { return value; }
     
    /**
    * Returns boolean value if this is a Boolean feature.
    *
    * @return Boolean feature
    * @throws LicenseException if this is not a Boolean feature
    */
    public boolean getBooleanValue()
        throws LicenseException {
        if (!isBoolean()) {
            throw new LicenseException(13,
                                       LicenseHandlerException.
                                       WRONG_FEATURE_TYPE_BOOLEAN);
        }

        return value != 0;
    }

    /**
    * Returns integer value if this is an int feature.
    *
    * @return Int feature
    * @throws LicenseException if this is not an Int feature
    */
    public int getIntValue()
        throws LicenseException {
        if (!isInt()) { 
            throw new LicenseException(14,
                                       LicenseHandlerException.
                                       WRONG_FEATURE_TYPE_INT);

      }      

        return (int) value;
    }

    /**
    * Returns long value if this is a long feature.
    *
    * @return Long feature
    * @throws LicenseException if this is not a long feature
    */
    public long getLongValue()
        throws LicenseException {
        if (!isLong()) {
            throw new LicenseException(14,
                                       LicenseHandlerException.
                                       WRONG_FEATURE_TYPE_INT);
      }

        return value;
    }
        
    /**
    * Sets the checked flag to true.
    * Used to signify this value has been checked.
    */
    public void setChecked() {
        this.checked = true;
    }    
    
    
    /** 
     * simple mutator used to set the value
     */
     public void setValue(long value) { this.value = value; }            
}
