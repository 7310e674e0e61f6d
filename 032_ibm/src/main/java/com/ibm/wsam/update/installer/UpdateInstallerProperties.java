/*
 * Lazily built singleton holding the classpath resource installer.properties. The first
 * getInstance call loads the file, parses its required "version" property and creates the
 * installer named by "updateInstallerClass" through reflection. Any missing resource, missing key,
 * bad version or failed instantiation throws InternalError, so callers never see a partly built
 * object.
 */
package com.ibm.wsam.update.installer;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.utils.EnhancedProperties;

import java.io.IOException;
import java.io.InputStream;

/**
 * UpdateInstaller properties.<br>
 * Properties file should be under the directory com.ibm.wsam.update.resources.<br> 
 * 
 * UpdataInstallerProperties object is built on the first usage of 'getInstance()' method.<br> 
 *
 */
public class UpdateInstallerProperties extends EnhancedProperties {
// singleton
  static UpdateInstallerProperties instance;
// attributes  
  UpdateVersion version; 
  String prodNameLowerCase;
  String prodName;
  
  /**
   * Created once here and shared by every caller of UpdateInstaller.getInstance.
   */
  UpdateInstaller updateInstaller;

// methods
  private UpdateInstallerProperties() {
    // Looked up through the class loader, so the path is relative to the classpath root and has no
    // leading slash.
    InputStream is = getClass().getClassLoader().getResourceAsStream("com/ibm/wsam/update/resources/installer.properties");
    if (is == null) 
      throw new InternalError(
          MessageService.getMessage("Internal error: {0}", "installer.properties is missing"));
    try {
      load(is);
    } catch (IOException e) {
      throw new InternalError(MessageService.getMessage("Failed to read installer.properties: {0}", e));
    } finally {
      // The stream is closed whether or not loading succeeded; a failure while closing is ignored.
      try {
        is.close();
      } catch (IOException e) {
      }
    }
    
    String versionString = getRequiredProperty("version");
    try {
      version = new UpdateVersion(versionString);
    } catch (UpdateException e) {
      throw new InternalError(
          MessageService.getMessage("Internal error: {0}", "version in installer.properties is wrong"));
    }
    
    try {
      // The named class needs a public no-argument constructor and must extend UpdateInstaller;
      // otherwise the reflection call or the cast fails and ends up as InternalError.
      Class updateInstallerClass = Class.forName(getRequiredProperty("updateInstallerClass"));
      updateInstaller = (UpdateInstaller) updateInstallerClass.newInstance();
    } catch (Exception e) {
      throw new InternalError(
          MessageService.getMessage("Internal error: {0}", "can't create UpdateInstaller: " + e.getMessage()));
    }  
  }
  
  /**
   * Turns a missing key into InternalError instead of returning null, so the constructor can use
   * the result directly.
   */
  private String getRequiredProperty(String name) {
    String val = getProperty(name);
    if (val == null) {
      throw new InternalError(
          MessageService.getMessage("Internal error: {0}", "missing property: " + name));
    }
    return val;
  }

  /**
   * The first call runs the constructor; later calls return the same object.
   */
  public static UpdateInstallerProperties getInstance() {
    if (instance == null) {
      instance = new UpdateInstallerProperties();
    }
    return instance;
  }

  public UpdateVersion getVersion() {
    return version;
  }

  public UpdateInstaller getUpdateInstaller() {
    return updateInstaller;
  }
  
}
