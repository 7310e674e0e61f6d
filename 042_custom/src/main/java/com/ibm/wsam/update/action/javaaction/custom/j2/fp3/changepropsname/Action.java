package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.changepropsname;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Renames the configured WLS properties files so that their names and
 * INST_HASH values match the hash formula of the installed version.
 */
public class Action extends ActionBean {

  /** The identifier for this class */
  public static final String ID = "@(#)50 1.3 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/changepropsname/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 9/3/07 02:28:47";

  /** The current maintenance code */
  public static final String MAINT = "@(#)";

  /** The copyright identifier */
  public static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd.\n\n5724-N95\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n";

  /** Serialver UID */
  private static final long serialVersionUID = -3369999659189418088L;
  
  /**
   * This is the key of the instance hash stored in each WLS properties file. The same value
   * appears in its file name.
   */
  public static final String PROP_INST_HASH = "INST_HASH";

  /**
   * This key holds the display name, built as domain.instance or just the instance name.
   */
  public static final String PROP_INST_DISPNAME = "INST_DISPNAME";

  /**
   * The logger instance
   */
  private static Logger logger = Logger.get(Action.class);
  
  
  /**
   * This holds the backed-up version.properties loaded by initPrevious(). It stays empty if the
   * backup file is missing or unreadable.
   */
  Properties versionProperties = new Properties();
  
  
   /**
    * 
    *  Doing nothing preparing for install
    * 
    * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareInstall()
    * @exception UpdateException 
    */ 
  public void prepareInstall() throws UpdateException {
  }

  /**
   * 
   *  Workaround for rename file has a wrong INST_HASH value.
   * 
   * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#install()
   * @exception UpdateException 
   */
  public void install() throws UpdateException {
      File dcHome = new File(getActionContext().getUpdateContext().getProductDir());
      // If the product directory does not exist, nothing is changed.
      if (dcHome.exists()) {
        // true selects the new hash formula, which includes the ports.
        changeWlsProps(getActionContext().getUpdateContext().getProductDir(), true);

      }
    
  }
  
  /**
   * 
   *  Doing nothing when rollback install
   * 
   * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackInstall()
   * @exception UpdateException 
   */
  public void rollbackInstall() throws UpdateException {
      
    
  }
  /**
   * 
   * Doing nothing for prepare uninstalling
   * 
   * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareUninstall()
   * @exception UpdateException 
   */
  public void prepareUninstall() throws UpdateException {
    
  }


  
  /**
   * 
   * Renames the configured properties files back to config$hashcode.properties with the old
   * INST_HASH formula, if the backed-up version requires it.
   * 
   * @exception UpdateException
   * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#uninstall()
   */
  public void uninstall() throws UpdateException {
      
      // This must run before the check below, because the check reads versionProperties. If no
      // backup exists, versionProperties stays empty.
      initPrevious();
      
      // The files are renamed back only when the backed-up version calls for the old hash formula.
      // Otherwise uninstall leaves them unchanged.
      if (!J2Utils.isRollbackChangingHashPropName(versionProperties)) {
          return;
      }
    
    File dcHome = new File(getActionContext().getUpdateContext().getProductDir());
    if (dcHome.exists()) {
      // false selects the old hash formula, which has no ports.
      this.changeWlsProps(getActionContext().getUpdateContext().getProductDir(), false);
    }
    
  }

  /**
   * 
   * Doing nothing when rollback uninstall
   * 
   * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackUninstall()
   * @exception UpdateException 
   */
  public void rollbackUninstall() throws UpdateException {

  }
  
  
  /**
   * Loads the backup of version.properties made by j2-FP0003 from the update
   * directory, if it exists.
   */
  private void initPrevious() {
      
      // check previous dir, find dir
        File updateFileDir = new File(getActionContext().getUpdateContext().getProductDir() + File.separator + "update");
        //open version.properties.bak file from j2-FP0003.bak
        File backupVersionFile = new File(updateFileDir.getAbsoluteFile() + File.separator +  "version.properties" +".j2-FP0003.bak" );
        logger.info("Get the backup file of version.properties, file name is: "+ backupVersionFile);
        //get the probe.release.version probe.ptf.version probe.patch.level version values from version.properties.bak
        if (backupVersionFile.exists()) {
            // Any exception while loading is logged at info level and swallowed, so uninstall
            // continues with whatever was loaded.
            FileInputStream fis = null;
            try {
                //in order to get it's values 
                fis = new FileInputStream(backupVersionFile);
                versionProperties.load(fis);
                logger.info("Previous release version: "
                    + versionProperties.getProperty("probe.release.version"));
                logger.info("Previous ptf version: " + versionProperties.getProperty("probe.ptf.version"));
                logger.info("Previous Patchlevel version: " + versionProperties.getProperty("probe.patch.level"));
            } catch (Exception e) {
                logger.info("Warning , can not find backup file of version.properties from dc_home/update dir");
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }


       
  }
  /**
  *  
  * Get the old profile information based on the serverInfo map, get INST_HASH, INST_DISPNAME  
  *                                   
  *    if uninstalling from core configration to full release version for first time
  *       INSTHASH             = serverInfo.get("SERVER_HOME") +"_" +
  *                                   serverInfo.get("SERVER_VERSION") +"_" +
  *                                   serverInfo.get("WLHOST") +"_" +
  *                                   serverInfo.get("WLINST") +"_" +
  *                                   serverInfo.get("INST_WLHOST") +"_" +
  *                                   serverInfo.get("WL_STARTSH");
  * 
  * 
  * @param map
  * @return Map profile information
  */
  private Map getOldProfileInfo(Map map) {
      // This returns a new map that holds only INST_HASH and INST_DISPNAME.
      Map com = new java.util.HashMap();

      String server_home = (String) map.get("SERVER_HOME");
      String server_version = (String) map.get("SERVER_VERSION");
      String wlhost = (String) map.get("WLHOST");
      String wlinst = (String) map.get("WLINST");
      String wl_startsh = (String) map.get("WL_STARTSH");
      String inst_wlhost = (String) map.get("INST_WLHOST");
      String wldmname = (String) map.get("WL_DOMAIN");
      String inst_dmname = (String) map.get("INST_DMNAME");
      boolean isDomain = false;
      String dispname = wlinst;
      // INST_DMNAME takes precedence over WL_DOMAIN for the display name. WL_DOMAIN is used only
      // when INST_DMNAME is absent.
      if (inst_dmname != null) {
          dispname = inst_dmname + "." + wlinst;
          isDomain = true;
      }
      if(!isDomain && wldmname != null) {
        dispname = wldmname+"."+wlinst;
      }
      // This is the old formula. It leaves out WLPORT and INST_WLPORT, so rolling back yields a
      // different hash than install for the same file.
      String insthash = server_home + "_" + server_version + "_" + wlhost + "_" + wlinst + "_" + inst_wlhost + "_"
          + wl_startsh;
      // String.hashCode() can be negative, so the file name may contain a minus sign, for example
      // config-1234567.properties. A missing key is concatenated as "null" rather than failing.
      int hash = insthash.hashCode();
      com.put(PROP_INST_HASH, "" + hash);
      com.put(PROP_INST_DISPNAME, dispname);
      
      return com;
  }
  
  
  /**
  *  
  * Get the new profile information based on the serverInfo map, get INST_HASH, INST_DISPNAME  
  *                                   
  *    if installing from core configration to full release version for first time
  *       INSTHASH             = serverInfo.get("SERVER_HOME") +"_" +
  *                                   serverInfo.get("SERVER_VERSION") +"_" +
  *                                   serverInfo.get("WLHOST") +"_" +
  *                                   serverInfo.get("WLPORT") +"_" +
  *                                   serverInfo.get("WLINST") +"_" +
  *                                   serverInfo.get("INST_WLHOST") +"_" +
  *                                   serverInfo.get("INST_WLPORT") +"_" +
  *                                   serverInfo.get("WL_STARTSH");
  * 
  * 
  * @param map
  * @return Map profile information
  */
 private Map getNewProfileInfo(Map map) {
     Map<String, String> com = new java.util.HashMap<String, String>();

     String server_home = (String) map.get("SERVER_HOME");
     String server_version = (String) map.get("SERVER_VERSION");
     String wlhost = (String) map.get("WLHOST");
     String wlport = (String) map.get("WLPORT");
     String wlinst = (String) map.get("WLINST");
     String wl_startsh = (String) map.get("WL_STARTSH");
     String inst_wlhost = (String) map.get("INST_WLHOST");
     String inst_wlport = (String) map.get("INST_WLPORT");
     String wldmname = (String) map.get("WL_DOMAIN");
     String inst_dmname = (String) map.get("INST_DMNAME");
     boolean isDomain = false;
     String dispname = wlinst;
     // This uses the same display-name rule as getOldProfileInfo, so INST_DISPNAME is identical
     // under both hash formulas.
     if (inst_dmname != null) {
         dispname = inst_dmname + "." + wlinst;
         isDomain = true;
     }
     if(!isDomain && wldmname != null) {
       dispname = wldmname+"."+wlinst;
     }

     // This is the new formula. It includes both ports, so two instances that differ only by port
     // get distinct hashes and distinct file names.
     String insthash = server_home + "_" + server_version + "_" + wlhost + "_" + wlport + "_" + wlinst + "_"
         + inst_wlhost + "_" + inst_wlport + "_" + wl_startsh;
     int hash = insthash.hashCode();
     com.put(PROP_INST_HASH, "" + hash);
     com.put(PROP_INST_DISPNAME, dispname);
     
     return com;
 }
  
  
  
  
  /**
   * 
   * Recomputes INST_HASH for each file in dcHome/installer/_uninst/configured/wls and stores
   * the properties as config$hashcode.properties, deleting the old file when the name changes.
   * 
   * @param dcHome
   * the product directory holding installer/_uninst/configured/wls
   * 
   * @param rolloutTofr
   * if rollout to full release from core configration, this will be true
   *  else rollback from full release to core configration, this will be false
   * 
   *               
   */
  public void changeWlsProps(String dcHome,boolean rolloutTofr) {
     
      
    // directory of the configured WLS properties files
    File configuredWls = new File(dcHome,"installer/_uninst/configured/wls");
    //if is not exist , return
    if (!configuredWls.exists() || !configuredWls.isDirectory()) {
      return;
    }

    //get all the files in the directory
    File[] wlsProps = configuredWls.listFiles();
    // listFiles() returns null on an I/O error. That case and an empty directory both mean there
    // is nothing to rename.
    if (wlsProps == null || wlsProps.length <= 0) {
      // not to configure server.
      return;
    }
    //loop all the file to find the old file to change name
    for (int i = 0; i < wlsProps.length; i++) {
      // Each file is handled independently. A failure on one file is logged and the loop continues
      // with the next.
      File wlsProp = wlsProps[i];
      File wlsPropNew = null;
      Properties props = new Properties();
      FileInputStream fis = null;
      FileOutputStream fos = null;
      try {
        fis = new FileInputStream(wlsProp);
        props.load(fis);
        // The stream is closed and set to null here so the finally block does not close it a
        // second time.
        fis.close();
        fis = null;
        Map profileInfo = null;
        if (rolloutTofr) {
            // to full release purely
            profileInfo = this.getNewProfileInfo(props);
        } else {
            //rollback to core configuration
            profileInfo = this.getOldProfileInfo(props);
        }
        
        //get the hash value for rename the file name.
        String instHash = (String) profileInfo.get(PROP_INST_HASH);
        // The new hash is stored inside the properties as well, so the INST_HASH value matches the
        // config<hash>.properties file name.
        props.setProperty(PROP_INST_HASH, instHash);

        // <dcHome>/installer/_uninst/configured/wls/config<hash>.properties
        wlsPropNew = new File(wlsProp.getParentFile(), "config" + instHash + ".properties");
        // The file is rewritten only when the computed name differs. If the name already matches,
        // the file on disk is left as is, including its stored INST_HASH.
        if (!wlsPropNew.equals(wlsProp)) {
          // need to rename
          fos = new FileOutputStream(wlsPropNew);
          // The new file is fully written and closed before the old one is deleted. If writing
          // fails, the original file stays in place and the IOException is only logged.
          props.store(fos, "g");
          fos.flush();
          fos.close();

          // If the delete fails, the old and new files both remain in the directory.
          if (!wlsProp.delete()) {
            logger.warn("Delete file " + wlsProp + " failed.");
          } else {
            logger.info("Rename file " + wlsProp + " to " + wlsPropNew);
          }
        }
      } catch (IOException e) {
        // just warning
        logger.warn("Warning: rename file " + wlsProp + " failed.");
      }finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
          }
          
        }
        if(fos != null) {
          try {
            fos.close();
          } catch (IOException ioe) {}
        }
      }
    }
  }

}
