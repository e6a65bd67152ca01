/*
 * Checks of the master/slave settings and the server list of a clustered naming service:
 * vbroker.naming.serverNames ("name:name...") and vbroker.naming.serverAddresses
 * ("host:port;host:port..." in the same order), with vbroker.naming.serverProxyAddresses in the
 * same form when the addresses to publish differ.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.properties.PropertyManager;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;

class NSUtil {
  static class Address {
    String host;
    int port;
    String proxyHost;
    int proxyPort;
  }

  static class ServerNamesHolder {
    Vector serverNames = new Vector();
  }

  static void validateName(String value, String property) {
    if (value == null || value.length() == 0) {
      LOG.err("Property " + property + " is not set");
      throw new BAD_PARAM("Property " + property + " is not set");
    }
  }

  static void validatePort(int port, String property) {
    if (port <= 0 || port > 65535) {
      LOG.err("Property " + property + " is not a port: " + port);
      throw new BAD_PARAM("Property " + property + " is not a port: " + port);
    }
  }

  // The address of each server name; the names in their order go into holder.
  static Hashtable parseServerNamesAndAddresses(PropertyManager pm, ServerNamesHolder holder) {
    String names = pm.getString("vbroker.naming.serverNames");
    String addresses = pm.getString("vbroker.naming.serverAddresses");
    validateName(names, "vbroker.naming.serverNames");
    validateName(addresses, "vbroker.naming.serverAddresses");
    String proxies = pm.getString("vbroker.naming.serverProxyAddresses", addresses);
    StringTokenizer n = new StringTokenizer(names, ":");
    StringTokenizer a = new StringTokenizer(addresses, ";");
    StringTokenizer p = new StringTokenizer(proxies, ";");
    Hashtable result = new Hashtable();
    while (n.hasMoreTokens()) {
      if (!a.hasMoreTokens() || !p.hasMoreTokens())
        throw new BAD_PARAM("vbroker.naming.serverAddresses does not match vbroker.naming.serverNames");
      Address address = new Address();
      String one = a.nextToken();
      address.host = one.substring(0, one.indexOf(':'));
      address.port = Integer.parseInt(one.substring(one.indexOf(':') + 1));
      one = p.nextToken();
      address.proxyHost = one.substring(0, one.indexOf(':'));
      address.proxyPort = Integer.parseInt(one.substring(one.indexOf(':') + 1));
      validatePort(address.port, "vbroker.naming.serverAddresses");
      String name = n.nextToken();
      holder.serverNames.addElement(name);
      result.put(name, address);
    }
    return result;
  }
}
