package com.borland.enterprise.license.janeva.util.java;

import com.borland.enterprise.license.janeva.util.AllPlatformUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class PlatformUtil extends AllPlatformUtil{

  /**
   * .NET specific registry access.
   * Not implemented here.
   */
  public String getLocalMachineRegistryValue(String key, String item){
    return null;
  }

  /**
   * .NET assembly resource access.
   * Not implemented here.
   */
  public ByteArrayInputStream getInputStreamFromAssembly(Object assembly, String resourceName){
    return null;
  }

  public ArrayList getInputStreamsFromCurrentAppDomain(String resourceName){
    return new ArrayList();
  }
  
  /**
   * Number of CPUs; not available here, returns -1.
   */
  public int getCPUNumbers(){
    return -1;
  }

  public boolean isRunningInAsp() {
    return false;
  }

  public String getAspVirtualPath() {
    return null;
  }
}
