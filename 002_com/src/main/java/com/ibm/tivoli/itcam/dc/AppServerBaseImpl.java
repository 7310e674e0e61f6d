package com.ibm.tivoli.itcam.dc;

import com.welnomex.common.util.CaiServiceDefinition;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the application-server delegates that the probe controller creates by class name
 * (ProbeSystem.getAppServer()). A delegate answers for one server platform.
 */
public abstract class AppServerBaseImpl {

  public AppServerBaseImpl() {
  }

  /**
   * Called once by the probe controller after the delegate is created.
   */
  public void initialize() {
  }

  public abstract String getAppServerName();

  public abstract String getUserId(HttpServletRequest req);

  public abstract void setProbeEnabled(boolean flag);

  public abstract void stopServer(boolean levelChange);

  public abstract void notify(int notification, Object[] newVal, Object[] oldVal);

  /**
   * One map per file directly in the directory (file name, path, size and last-modified time
   * under the CaiServiceDefinition keys); empty when the directory cannot be read.
   */
  protected Set getFilesInfo(String directory) {
    Set result = new HashSet();
    File[] files = new File(directory).listFiles();
    if (files == null) return result;
    for (int i = 0; i < files.length; i++) {
      if (!files[i].isFile()) continue;
      HashMap info = new HashMap();
      info.put(CaiServiceDefinition.KEY_APPSERVER_CONFIG_FILE_NAEM, files[i].getName());
      info.put(CaiServiceDefinition.KEY_APPSERVER_CONFIG_FILE_PATH, files[i].getPath());
      info.put(CaiServiceDefinition.KEY_APPSERVER_CONFIG_FILE_SIZE, new Long(files[i].length()));
      info.put(CaiServiceDefinition.KEY_APPSERVER_CONFIG_FILE_LAST_MODIFIED, new Long(files[i].lastModified()));
      result.add(info);
    }
    return result;
  }
}
