/*
 * Installer variant whose version strings insert a zero component before the fix number and read
 * that number back as the fixpack component.
 */
package com.ibm.wsam.update.installer;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.ProductEnvironmentItcam;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * UpdateInstaller-дочерний класс для программы ITCAM.
 * 
 */
public class UpdateInstallerItcam extends UpdateInstaller {

  public ProductEnvironment createProductEnvironment(UpdateContext cxt) throws UpdateException {
    return new ProductEnvironmentItcam(cxt);
  }

  public String getProductName() {
    return "ITCAM";
  }
  public String getProductNameLowerCase() {
    return "itcam";
  }

  public UpdateVersion createVersion(String versionRelease, String ptf) throws UpdateException {
    return new UpdateVersion(versionRelease.trim() + ".0." + ptf.trim());
  }
  
  /**
   * Reads the fourth component that createVersion filled with the fix number.
   */
  public int getPtf(UpdateVersion ver) {
    return ver.getFixpack();
  }
  
}
