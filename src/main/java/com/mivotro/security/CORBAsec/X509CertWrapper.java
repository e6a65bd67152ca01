/*
 * Adapts a java.security.cert.X509Certificate to the X509Cert valuetype interface, answering each
 * accessor from the wrapped certificate plus a trust-point flag fixed at construction. Extensions
 * are rebuilt on every call into X509CertExtension structs, numbered critical first, then
 * non-critical. Equality, hashing and digests all derive from the DER encoding returned by getDER,
 * so an encoding failure there surfaces as BAD_PARAM in each of them.
 */
package com.mivotro.security.CORBAsec;

import com.borland.security.util.CertUtil;

import java.security.cert.X509Certificate;
import java.util.Date;

public class X509CertWrapper
    implements X509Cert
{
  /**
   *  _truncatable_ids method
   */
  public String[] _truncatable_ids()
  {
    // The single repository ID names the X509Cert valuetype this class stands in for.
    String[] my_ids = new String[1];
    my_ids[0] = "IDL:mivotro.com/CORBAsec/X509Cert:1.0";
    return my_ids;
  }
  
  private X509Certificate  _cert;
  
  public X509CertWrapper(X509Certificate cert,boolean TP)
  {
      _cert = cert;
      _isTrustPoint = TP;
  }
  
  public X509CertWrapper(javax.security.cert.X509Certificate oldcert,boolean TP)
  {
      // The older javax.security.cert form is turned into the java.security.cert form through
      // CertUtil, so every other method works on one certificate type.
      _cert = CertUtil.convert(oldcert);
      _isTrustPoint = TP;
  }   

  public String getSubjectDN()
  {
      return _cert.getSubjectDN().getName();
  }

  public String getIssuerDN()
  {
      return _cert.getIssuerDN().getName();
  }

  public byte[] getSignatureAlgorithm()
  {
      // The OID is a dotted string, so these are its characters in the platform default charset,
      // not a DER-encoded OID.
      return _cert.getSigAlgOID().getBytes();
  }
  
  public byte[] getDER()
  {
      try
      {
          return _cert.getEncoded();
      }
      catch (Exception e)
      {
          e.printStackTrace();
          // The stack trace is printed before the failure is reported to the CORBA caller as
          // BAD_PARAM.
          throw new org.omg.CORBA.BAD_PARAM();
      }
  }

  public byte[] getSerialNumber()
  {
      return _cert.getSerialNumber().toByteArray();
  }

  public String toString()
  {
      java.lang.StringBuffer obuffer = new java.lang.StringBuffer();
      obuffer.append("----------------------------------------\n");
      obuffer.append( "----------------------------------------\n");
      obuffer.append( "SERIAL NUMBER:\n");
      obuffer.append(_cert.getSerialNumber().toString());
      obuffer.append('\n');
      obuffer.append("SUBJECT DISTINGUISHED NAME:\n");
      obuffer.append(_cert.getSubjectDN().getName());
      obuffer.append('\n');
      obuffer.append("ISSUER DISTINGUISHED NAME:\n");
      obuffer.append(_cert.getIssuerDN().getName());
      obuffer.append('\n');
      obuffer.append("DATE ISSUED:\n");
      obuffer.append(_cert.getNotBefore());
      obuffer.append('\n');
      obuffer.append("DATE EXPIRES:\n");
      obuffer.append(_cert.getNotAfter());
      obuffer.append('\n');
      obuffer.append("----------------------------------------\n");
      obuffer.append("----------------------------------------\n");

      X509CertExtension[] exts = getExtensions();
      // An empty extension array ends the text early with a single marker line.
      if(exts.length == 0)
      {
          obuffer.append("NO Extension\n");
          return obuffer.toString();
      }
      for(int i = 0; i < exts.length; i++)
      {
          obuffer.append("Extension number " + exts[i].seq + '\n');
          obuffer.append("oid              " + intArrayToString(exts[i].oid) + '\n');
          obuffer.append("critical         " + exts[i].critical + '\n');
          obuffer.append("value was       \n" + byteArrayToString(exts[i].value) + '\n');
          obuffer.append("----------------------------------------\n");
      }
      obuffer.append("----------------------------------------\n");
      return obuffer.toString();
  }

  public static String byteArrayToString(byte out[])
  {
      java.lang.StringBuffer sb = new java.lang.StringBuffer(out.length * 2);
      final String base16 = "0123456789abcdef";
      sb.append(" ");
      for(int i = 0; i < out.length; i++)
      {
          // Masking with 0xf drops sign extension: byte -85 (0xab) gives -85 >> 4 = -6, and -6 &
          // 0xf = 10, so 'a', then -85 & 0xf = 11, so 'b'.
          sb.append(base16.charAt(out[i] >> 4 & 0xf));
          sb.append(base16.charAt(out[i] & 0xf));
          // A space follows every 4 bytes and a newline plus space every 32, with no break after
          // the last byte; the output also starts with one space.
          if((i + 1) % 32 == 0)
          {
              if(i + 1 != out.length)
                  sb.append("\n ");
          } else
          if((i + 1) % 4 == 0)
             sb.append(' ');
      }
      return sb.toString();
  }

  public static String intArrayToString(int out[])
  {
      int i;
      String tmp;
      i = 0;
      tmp = "";
      for(; i < out.length - 1; i++)
      {
          tmp += out[i];
          tmp += ".";
      }
      return tmp + out[i];
  }
  
  public byte[] getHash(HashAlgorithm halg)
  {
      String salg = null;
      salg = halg.toString(); 
      
      // The string form "SHA1" is renamed to "SHA" before the MessageDigest lookup; any other name
      // is passed through as it is.
      if(salg.equals("SHA1"))
          salg = "SHA";
      
      java.security.MessageDigest sunalg = null;
      byte[] ret_arr = null;
      
      try
      {
          sunalg = java.security.MessageDigest.getInstance(salg);
      }
      catch(Exception nsaex)
      {
          // An unknown algorithm name, like a digest failure below, is reported as BAD_PARAM.
          throw new org.omg.CORBA.BAD_PARAM();
      }

      try
      {
          sunalg.update(getDER());
          ret_arr = sunalg.digest();
      }
      catch(Exception gsex)
      {
          throw new org.omg.CORBA.BAD_PARAM();
      }
      return ret_arr;
  }

  public X509CertExtension[] getExtensions()
  {
      java.util.Set all_cexts = _cert.getCriticalExtensionOIDs();
      int count = 0;  
      java.util.ArrayList list = new java.util.ArrayList();
      // Critical extensions are numbered from 0 and non-critical ones continue the count: 2
      // critical and 3 non-critical give seq 0, 1, then 2, 3, 4.
      count = extractExtensions(list,all_cexts,0,true);
      all_cexts = _cert.getNonCriticalExtensionOIDs();
      count = extractExtensions(list, all_cexts, count,false);
      // Passing a typed array makes toArray return X509CertExtension[] so the cast succeeds.
      return (X509CertExtension[]) list.toArray(new X509CertExtension[0]); // [0] needed to create Array
                                                                          //not just object
  }
  

  private int extractExtensions(java.util.ArrayList list, java.util.Set reference,
                                int counter, boolean critical)
  {
      // A null set adds nothing to the list and yields -1 instead of a count.
      if (reference == null)
          return -1;
 
      java.util.Iterator itr = reference.iterator();
      X509CertExtension ext_it;
      while(itr.hasNext())
      {
          ext_it = new X509CertExtension();
          String temp = (String)itr.next();
          java.util.StringTokenizer stk = new java.util.StringTokenizer(temp,".",false);
          int amount = stk.countTokens();
          ext_it.oid = new int[amount];
          for(int j=0;j<amount; j++)
             ext_it.oid[j] = Integer.parseInt(stk.nextToken());
          ext_it.critical = critical;
          ext_it.seq = counter ;
          // The value is the raw extension bytes from the certificate, or null if it has none for
          // this OID.
          ext_it.value = _cert.getExtensionValue(temp);
          list.add(ext_it);
          counter++;
      }
      return counter;
  } 

  public boolean isValid(org.omg.CORBA.IntHolder validityPeriod)
  {
      boolean valid = true;
      Date now = new Date();
      // Both bounds are inclusive; validityPeriod is written only when the certificate is
      // currently valid, holding endDate().
      if ((now.before(_cert.getNotBefore())) || (now.after(_cert.getNotAfter())))
          valid = false;
      else
          validityPeriod.value = endDate();
      return valid;
  }

  public int startDate()
  {
      return (int)(_cert.getNotBefore().getTime()/1000);
  }
  
  public int endDate()
  {
      // Milliseconds are converted to seconds and capped at Integer.MAX_VALUE before the cast:
      // 1700000000000 ms gives 1700000000.
      return (int)Math.min(_cert.getNotAfter().getTime()/1000, Integer.MAX_VALUE);
  }
  
  public boolean equals (X509Cert othercert)
  {
      byte[] der1 = this.getDER();
      byte[] der2 = othercert.getDER();
      int size;
      
      // Two certificates are equal only when their DER encodings match byte for byte.
      if (der1.length == der2.length)
      {
          size = der1.length;
          for (int i=0; i < size;i++)
          {
              if (der1[i] != der2[i])
                  return false;
          }
          return true;
      }
      else
          return false;
              
  }
  
  public boolean equals (Object other)
  {
      return (other instanceof X509Cert) && equals((X509Cert) other);
  }

  public int hashCode()
  {
      // Hashing the same DER bytes keeps hashCode consistent with equals.
      return java.util.Arrays.hashCode(getDER());
  }

  public boolean isTrustpoint()
  {
      return _isTrustPoint;
  }
  
  private boolean                _isTrustPoint = false;
  
}
