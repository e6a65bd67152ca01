/*
 * Abstract contract for platform services such as registry lookup, assembly resources, CPU count
 * and ASP hosting details. Util.getPlatformUtil picks the .NET subclass when System.AppDomain
 * loads and otherwise the Java subclass, which returns null, an empty list, -1 or false.
 */
package com.borland.enterprise.license.janeva.util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Platform specific services; obtain an instance through Util.getPlatformUtil().
 */
public abstract class AllPlatformUtil {
  abstract public String getLocalMachineRegistryValue(String key, String item);

  abstract public ByteArrayInputStream getInputStreamFromAssembly(Object assembly,
                                                                  String resourceName);

  abstract public ArrayList getInputStreamsFromCurrentAppDomain(String resourceName);

  abstract public int getCPUNumbers();
  
  abstract public boolean isRunningInAsp();
  
  abstract public String getAspVirtualPath();
}
