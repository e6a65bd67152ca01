/*
 * Signs and checks the digest of a stream using raw RSA arithmetic on hex strings. signStream
 * hashes the stream, pads the digest to one key-sized block, raises it to the private exponent and
 * returns Base64. verifyDigest reverses that with the public exponent and compares against a fresh
 * digest. Key size and key fields are shared state, so the setters must run first.
 */
package com.borland.sanctuary.srs.v6.common;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import compat.sun.misc.BASE64Decoder;
import compat.sun.misc.BASE64Encoder;
import compat.sun.misc.CharacterDecoder;
import compat.sun.misc.CharacterEncoder;

public class RsaSigner{
   /**
    * Key length in bits. With 512, one block is 64 bytes (128 hex characters), of which 53 bytes
    * carry data.
    */
   int keySize = 512;
   BigInteger modulus;
   BigInteger privateExponent;
   BigInteger publicExponent;

   /**
    * Appends 11 fixed bytes (22 hex characters): 00, then eight copies of the two-digit hex form
    * of 55, then 02 and 00. After byte reversal these become the high-order bytes of the number.
    */
   private String padBlock(String block){
      StringBuffer sb = new StringBuffer(block);
      //Add an ending 00
      sb.append("00");
      //Add fixed padding bytes
      for(int i = 0; i != 8; i++){

         String bitStr = Integer.toHexString((int)55);
         if(bitStr.length() != 2){
            sb.append('0');
         }
         sb.append(bitStr);
      }

      //Add the terminating 0200
      sb.append("0200");

      return sb.toString();
   }

   private byte[] decryptBytes(byte[] input){
      return hexToBytes(decryptHex(bytesToHex(input)));
   }

   /**
    * byteValue keeps only the low eight bits, so "ff" becomes -1. Text that is not hex is logged
    * and yields 0 instead of failing.
    */
   private byte parseHexByte(String str){
      try{
         Integer value = Integer.valueOf(str, 16);
         return value.byteValue();
      }
      catch(Exception e){
         e.printStackTrace();
         System.err.println("" + str);
         return 0;
      }
   }

   private byte[] hexToBytes(String hex){
      byte[] bytes = new byte[hex.length() / 2];
      for(int i = 0; i != hex.length(); i += 2){
         String str = hex.substring(i, i + 2);
         bytes[i / 2] = parseHexByte(str);
      }
      return bytes;
   }

   private String bytesToHex(byte[] bytes){
      StringBuffer sb = new StringBuffer();
      for(int i = 0; i != bytes.length; i++){
         // Masking with 0xff maps a negative byte to 0..255, and the pad keeps two characters per
         // byte, so 10 gives "0a".
         String hexByte = Integer.toHexString((int)(bytes[i] & 0xff));
         if(hexByte.length() < 2){
            sb.append('0');
         }
         sb.append(hexByte);
      }
      return sb.toString();
   }

   private byte[] encryptBytes(byte[] bytes) throws Exception{
      return hexToBytes(encryptHex(bytesToHex(bytes)));
   }

   private String encryptHex(String hex) throws Exception{
      int keyBytes = keySize / 8;
      // For 512 bits: keyBytes is 64, blockLength is 53 and blockHex is 106. padBlock then adds
      // 22, giving 128, which is exactly one key length.
      int blockLength = keyBytes - 11;
      int blockHex = blockLength * 2;

      StringBuffer sb = new StringBuffer(hex);

      //Pad with 1's
      while(sb.length() != blockHex){
         sb.append('1');
      }

      String es = padBlock(sb.toString());
      String out = "";

      blockHex = keyBytes * 2;

      if(es.length() != blockHex){
         throw new Exception("Invallid block size.");
      }

      for(int start = 0; start != keyBytes * 2; start += blockHex){
         String tmp = es.substring(start, start + blockHex);
         BigInteger ptb = new BigInteger(reverseHex(tmp), 16);
         ptb = ptb.modPow(privateExponent, modulus);
         out += reverseHex(ptb.toString(16));
      }

      // BigInteger.toString drops leading zeros. In reversed order those zeros belong at the end,
      // so they are restored here.
      while(out.length() != blockHex){
         out += "0";
      }

      return out;
   }

   /**
    * Raises one key-length block to the public exponent and keeps the first (keyBytes - 11) * 2
    * characters, the data before padBlock's bytes. If fewer remain, substring throws.
    */
   private String decryptHex(String hex){
      int keyBytes = keySize / 8;
      int outLength = (keyBytes - 11) * 2;

      String out = "";

      int blockHex = keyBytes * 2;
      for(int start = 0; start != keyBytes * 2; start += blockHex){
         String tmp = hex.substring(start, start + blockHex);
         BigInteger ptb = new BigInteger(reverseHex(tmp), 16);
         ptb = ptb.modPow(publicExponent, modulus);
         out += reverseHex(ptb.toString(16));
      }

      out = out.substring(0, outLength);

      return out;
   }

   public void setKeySize(int keySize){
      this.keySize = keySize;
   }

   /**
    * Both values are hex in reversed byte order, the form reverseHex produces.
    */
   public void setPrivateKey(String expHex, String modHex){
      privateExponent = new BigInteger(reverseHex(expHex), 16);
      modulus = new BigInteger(reverseHex(modHex), 16);
   }

   public void setPublicKey(String expString, String modHex){
      publicExponent = new BigInteger(reverseHex(expString), 16);
      modulus = new BigInteger(reverseHex(modHex), 16);
   }

   /**
    * Reverses the order of two-character byte pairs, prefixing a 0 when the length is odd; "abc"
    * becomes "0abc", then "bc0a". For even lengths it is its own inverse.
    */
   private String reverseHex(String indata){
      if((indata.length() % 2) != 0){
         indata = new StringBuffer().append("0").append(indata).toString();
      }

      StringBuffer sb = new StringBuffer();
      for(int i = indata.length() - 1; i > 0; i -= 2){
         sb.append(indata.substring(i - 1, i + 1));
      }

      return sb.toString();
   }

   /**
    * Any exception, including a recovered digest shorter than the local one, makes the result
    * false.
    */
   public boolean verifyDigest(InputStream inStream, String valueStr){
      CharacterDecoder decoder = new BASE64Decoder();
      try{
         byte[] digest = decryptBytes(decoder.decodeBuffer(valueStr));
         byte[] data = new byte[1024];
         MessageDigest md = MessageDigest.getInstance("");
         int i;
         while(inStream.available() != 0){
            i = inStream.read(data);
            md.update(data, 0, i);
         }
         byte[] localDigest = md.digest();
         for(i = 0; i != localDigest.length; i++){
            if(localDigest[i] != digest[i]){
               return false;
            }
         }
      }
      catch(Exception e){
         return false;
      }
      return true;
   }

   /**
    * Returns null after printing the trace if hashing or encryption fails; newlines are stripped
    * so the signature stays on one line.
    */
   public String signStream(InputStream inStream){
      try{
         //create a message digest
         byte[] data = new byte[1024];
         MessageDigest md = MessageDigest.getInstance("");
         int i;
         while(inStream.available() != 0){
            i = inStream.read(data);
            md.update(data, 0, i);
         }

         //Get the message digest
         byte[] digest = md.digest();

         //Encrypt the digest
         byte[] rslt = encryptBytes(digest);

         CharacterEncoder encoder = new BASE64Encoder();

         String out = encoder.encode(rslt);
         out = removeNewlines(out);

         return out;
      }
      catch(Exception e){
         e.printStackTrace();
         return null;
      }
   }

   private String removeNewlines(String inName){
      String outName = inName;
      int end = outName.length();
      int i = outName.indexOf('\n');
      while(i != -1){
         outName = outName.substring(0, i) + outName.substring(i + 1, end);
         end = outName.length();
         i = outName.indexOf('\n');
      }
      i = outName.indexOf('\r');
      while(i != -1){
         outName = outName.substring(0, i) + outName.substring(i + 1, end);
         end = outName.length();
         i = outName.indexOf('\r');
      }
      return outName;
   }
}
