package com.ibm.wsam.update.installer;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * Базовый класс установщика обновлений для конкретной программы.
 */

public abstract class UpdateInstaller {

  public static UpdateInstaller getInstance() {
    return UpdateInstallerProperties.getInstance().getUpdateInstaller();
  }
  
  public UpdateVersion getVersion() {
    return UpdateInstallerProperties.getInstance().getVersion();
  }

//**************************************
// methods to get objects corresponding to this UpdateInstaller instance 
//**************************************
  
  /**
   * Возвращает объект ProductEnvironment, соответствующий данной программе.
   */
  public abstract ProductEnvironment createProductEnvironment(UpdateContext cxt) throws UpdateException;
  
  public abstract String getProductName();
  public abstract String getProductNameLowerCase();
  public abstract UpdateVersion createVersion(String versionRelease, String ptf) throws UpdateException;
  
  public abstract int getPtf(UpdateVersion ver);
  
}
