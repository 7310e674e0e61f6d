/*
 * Installer variant whose version string is the release followed directly by the fix number, which
 * is read back as the modification component.
 */
package com.ibm.wsam.update.installer;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.ProductEnvironmentWsam;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * UpdateInstaller-дочерний класс для программы WSAM.
 * 
 */
public class UpdateInstallerWsam extends UpdateInstaller {


  public ProductEnvironment createProductEnvironment(UpdateContext cxt) throws UpdateException {
    return new ProductEnvironmentWsam(cxt);
  }

  public String getProductName() {
    return "WSAM";
  }
  public String getProductNameLowerCase() {
    return "wsam";
  }

  /**
   * Trimmed parts are joined with a single dot, so "1.2" and "3" give "1.2.3".
   */
  public UpdateVersion createVersion(String versionRelease, String ptf) throws UpdateException {
    return new UpdateVersion(versionRelease.trim() + "." + ptf.trim());
  }
  
  /**
   * The fix number sits where createVersion put it, in the modification component.
   */
  public int getPtf(UpdateVersion ver) {
    return ver.getModification();
  }
  

}
