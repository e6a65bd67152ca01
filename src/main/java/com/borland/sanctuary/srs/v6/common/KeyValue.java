package com.borland.sanctuary.srs.v6.common;

/**
 * Pairs a key name with a value.
 */
public class KeyValue{
   private String key;
   private String value;

   /**
    * Creates a pair
    * @param key
    * @param value
    */
   public KeyValue(String key, String value){
      this.key = key;
      this.value = value;
   }

   /**
    * Obtain the key name
    * @return key
    */
   public String getKey(){
      return key;
   }

   /**
    * Obtain the value
    * @return value
    */
   public String getValue(){
      return value;
   }

   private boolean isValid(){
      return true;
   }
}
