package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.controller.InstallUpdateInfo;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;

import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Пакет, в котором сохранились файлы до установки или после установки обновления для отката.
 *
 */
public class BackupPackage extends ZipPackage {
// constants
  // zip
  public static final String ACTIONS_DIR = "actions";
// attributes
  private InstallUpdateInfo updateInfo;
  
  
// methods
  private static String getZipRoot() {
    // 'wsam' or 'itcam'
    String prodName = UpdateInstallerProperties.getInstance().getUpdateInstaller().getProductNameLowerCase();
    return prodName + "/backup";
  }
  
  public static void create(String fileName, String dirName) throws UpdateException {
    DirectoryZipper.zipDirectory(fileName, dirName, getZipRoot());
  }
  
  public BackupPackage(String fileName) throws UpdateException {
    super(fileName, getZipRoot());
    // read updateInfo from the file "installInfo"
    InputStream is = openFile("installInfo");
    ObjectInputStream os = null;
    try {
      os = new ObjectInputStream(is);
      Object updateInfoObj = os.readObject();
      if (!(updateInfoObj instanceof InstallUpdateInfo)) 
  // the situation is completely impossible
        throw new InternalError();
      updateInfo = (InstallUpdateInfo) updateInfoObj;
      os.close();
    } catch (Exception e) {
      throw new UpdateException("Failed to read backup info from the package {0}: {1}", fileName, e);
    } finally {
      try {
        if (os != null)
          os.close();
        else if (is != null)
          is.close();
      } catch (Exception ignored) {
        // nothing more can be done if closing fails
      }
    }
    updateInfo.afterLoad();
  }

  public InstallUpdateInfo getUpdateInfo() {
    return updateInfo;
  }
}
