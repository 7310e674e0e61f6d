/*
 * Renames each properties file in the installer/_uninst/configured/wls folder under the product
 * directory so that its file name and its INST_HASH entry match a hash built from the file's own
 * values. On install, WLPORT and INST_WLPORT are part of the hash. On uninstall they are left out,
 * so the two directions move a file between two name forms. install and uninstall each check that
 * the product directory exists and then call changeWlsProps, which loads each file, picks one of
 * the two profile calculators, writes the properties under the new name and deletes the old file.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.ifix5.changepropsname;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Action extends ActionBean {
    public final static String COPYRIGHT = "Licensed Materials - Property of Northwind Software\n" + "\n" + "5724-N95\n" + "\n"
    + "(C) Copyright Northwind Software 2004, 2006 All Rights Reserved.\n" + "\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with Northwind Software.\n";
    private static final long serialVersionUID = -3369999659189418088L;
    
    public static final String PROP_INST_HASH = "INST_HASH";
    public static final String PROP_INST_DISPNAME = "INST_DISPNAME";

    /**
     * Static initializers run in textual order, so actionClass is still null when this runs; the
     * ternary then loads the class through classForName and caches it in actionClass.
     */
    private static Logger logger = Logger.get(Action.actionClass == null ? (Action.actionClass =
        classForName("com.ibm.wsam.update.action.javaaction.custom.j2.ifix5.changepropsname.Action"))
        : Action.actionClass);
    /**
     * Holds the Class object that the logger initializer above stores on first use.
     */
    static Class actionClass;

    public void prepareInstall() throws UpdateException {
    }

    public void install() throws UpdateException {
        File host = new File(getActionContext().getUpdateContext().getProductDir());

        // If the product directory is missing, nothing is renamed and no error is raised.
        if (host.exists()) {
            // true selects the hash that includes the port values.
            changeWlsProps(getActionContext().getUpdateContext().getProductDir(), true);
        }
    }

    public void rollbackInstall() throws UpdateException {

    }

    public void prepareUninstall() throws UpdateException {
    }

    public void uninstall() throws UpdateException {
        File host = new File(getActionContext().getUpdateContext().getProductDir());

        if (host.exists()) {
            // false selects the hash without ports, which reverses the renaming done by install.
            changeWlsProps(getActionContext().getUpdateContext().getProductDir(), false);
        }
    }

    public void rollbackUninstall() throws UpdateException {
    }


    /**
     * Calculate the instance hash and display name in the old format.
     * @param configProps the instance configuration properties
     * @return a Map, including:
     *              INST_HASH INST_DISPNAME.
     */

    private Map getOldProfileInfo(Map configProps) {
	Map oldProfileInfo = new HashMap();
	String SERVER_HOME_KEY = "SERVER_HOME";
        String SERVER_VERSION_KEY = "SERVER_VERSION";
        String WLHOST_KEY = "WLHOST";
        String WLINST_KEY = "WLINST";
        String WL_STARTSH_KEY = "WL_STARTSH";

	// Information needed for old file
        String INST_DMNAME_KEY = "INST_DMNAME";
	String INST_WLHOST_KEY = "INST_WLHOST";
        String WL_DOMAIN_KEY = "WL_DOMAIN";

	String serverHome = (String) configProps.get(SERVER_HOME_KEY);
        String serverVer = (String) configProps.get(SERVER_VERSION_KEY);
        String wlHost = (String) configProps.get(WLHOST_KEY);
	String wlInst = (String) configProps.get(WLINST_KEY);
        String wlStartsh = (String)  configProps.get(WL_STARTSH_KEY);

        String wlHost2 = (String) configProps.get(INST_WLHOST_KEY);
	String wlDomain = (String) configProps.get(WL_DOMAIN_KEY);
        String INSTwlDomain = (String) configProps.get(INST_DMNAME_KEY);

	// Calculate the InstName
	boolean hasDomain = false;
	// The display name falls back to WLINST alone; INST_DMNAME wins over WL_DOMAIN when both are
	// set, e.g. INST_DMNAME "d1" and WLINST "s1" give "d1.s1".
	String instDispName = wlInst;
	if (INSTwlDomain != null) {
		instDispName = INSTwlDomain + "." + wlInst;
		hasDomain = true;
	}

	if ((!hasDomain) && (wlDomain != null)) {
		instDispName = wlDomain + "." + wlInst;
	}

	// Calculate hash
	String strHash = serverHome + "_" + serverVer + "_" + wlHost + "_" + wlInst + "_" + wlHost2 + "_" + wlStartsh;
	int hash = strHash.hashCode();

	// prepare results
	oldProfileInfo.put(PROP_INST_HASH, "".concat(String.valueOf(hash)) );
	oldProfileInfo.put(PROP_INST_DISPNAME, instDispName);

	return oldProfileInfo;
    }

    /**
     * Calculate the instance hash and display name in the new format.
     * @param configProps the instance configuration properties
     * @return a Map, including:
     *              INST_HASH INST_DISPNAME.
     */
    private Map getNewProfileInfo(Map configProps) {
	Map newProfileInfo = new HashMap();
	String SERVER_HOME_KEY = "SERVER_HOME";
        String SERVER_VERSION_KEY = "SERVER_VERSION";
        String WLHOST_KEY = "WLHOST";
        String WLPORT_KEY = "WLPORT";
        String WLINST_KEY = "WLINST";
        String WL_STARTSH_KEY = "WL_STARTSH";

	// Information needed for new file
        String INST_DMNAME_KEY = "INST_DMNAME";
	String INST_WLHOST_KEY = "INST_WLHOST";
	String INST_WLPORT_KEY = "INST_WLPORT";
	String WL_DOMAIN_KEY = "WL_DOMAIN";

	String serverHome = (String) configProps.get(SERVER_HOME_KEY);
        String serverVer = (String) configProps.get(SERVER_VERSION_KEY);
        String wlHost = (String) configProps.get(WLHOST_KEY);
        String wlPort = (String) configProps.get(WLPORT_KEY);
	String wlInst = (String) configProps.get(WLINST_KEY);
        String wlStartsh = (String)  configProps.get(WL_STARTSH_KEY);

        String wlHost2 = (String) configProps.get(INST_WLHOST_KEY);
        String wlPort2 = (String) configProps.get(INST_WLPORT_KEY);
	String wlDomain = (String) configProps.get(WL_DOMAIN_KEY);
        String INSTwlDomain = (String) configProps.get(INST_DMNAME_KEY);

	// Calculate the InstName
	boolean hasDomain = false;
	String instDispName = wlInst;
	if (INSTwlDomain != null) {
		String strInstDisName = INSTwlDomain + "." + wlInst;
		instDispName = strInstDisName;
		hasDomain = true;
	}

	if ((!hasDomain) && (wlDomain != null)) {
		instDispName = wlDomain + "." + wlInst;
	}

	// Calculate hash
	String strHash = serverHome + "_" + serverVer + "_" + wlHost + "_" + wlPort + "_" + wlInst + "_" + wlHost2 + "_" + wlPort2 + "_" + wlStartsh;
	int hash = strHash.hashCode();

	// prepare results
	newProfileInfo.put(PROP_INST_HASH, "".concat(String.valueOf(hash)) );
	newProfileInfo.put(PROP_INST_DISPNAME, instDispName);

	return newProfileInfo;
    }

    public void changeWlsProps(String strHostDir, boolean isInstall) {
	// The path is resolved relative to the product directory passed in.
	File mapDir = new File(strHostDir, "installer/_uninst/configured/wls");
        if (mapDir.exists() && mapDir.isDirectory()) {

	    // listFiles returns null on an I/O error, which the next check handles. Every entry is
	    // opened as a properties file, and one that cannot be read is logged and skipped by the
	    // catch below.
	    File[] configs = mapDir.listFiles();

            if (configs != null && configs.length > 0) {
                for (int i = 0; i < configs.length; i++) {
                    File oldEntry = configs[i];
		    File newEntry = null;
                    Properties props = new Properties();
		    FileInputStream fis = null;
		    FileOutputStream fos = null;
		    try {
                        fis = new FileInputStream(oldEntry);
                        props.load(fis);
                        // The input is closed before the old file is deleted. Setting fis to null
                        // stops the finally block from closing it a second time.
                        fis.close(); fis = null;

			// Calculate new file name
			Map fileInfo = null;
			if (isInstall) {
				fileInfo = getNewProfileInfo(props);
			} else {
				fileInfo = getOldProfileInfo(props);
			}

			String newHash = (String) fileInfo.get(PROP_INST_HASH);
               		// INST_HASH is updated before storing so that the rewritten content agrees
               		// with the new file name.
               		props.setProperty(PROP_INST_HASH, newHash );
                        String newName = "config" + newHash + ".properties";

			newEntry = new File(oldEntry.getParentFile(), newName);
			// When the computed name equals the current one, the file is left untouched, so
			// running the same direction again does nothing to files already converted.
			if (!newEntry.equals(oldEntry)) {
				// rebuild the content of the file
	        		fos = new FileOutputStream(newEntry);
        			// Properties.store writes "g" and a timestamp as header comments; comments and
        			// key order from the original file are not kept.
        			props.store(fos, "g");
        			fos.flush();
				fos.close();

				// The new file is written before the old one is deleted, so if deletion fails both
				// files remain and only a warning is logged.
				if (!oldEntry.delete()) {
					logger.warn("Delete file " + oldEntry + " failed.");
				} else {
					logger.info("Rename file " + oldEntry + " to " + newEntry);
				}
			}
		    } catch (IOException ioe) {
		        // Failures are handled per file, so the loop continues with the next entry.
		        ioe.printStackTrace();
			logger.warn("Rename file " + oldEntry + " failed.");
		    } finally {
			// Releases any stream still open when an exception interrupted the try block; errors
			// on close are ignored.
			try {
              			if (fis != null) {
                    			fis.close(); //needed to avoid resource leak
				}
			} catch (IOException ioe) {
			}

			try {
              			if (fos != null) {
                    			fos.close(); //needed to avoid resource leak
				}
			} catch (IOException ioe) {
			}
		     }

		}
	     }
	}
   }


    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so it can be used in a
     * static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException y) {
            throw new NoClassDefFoundError(y.getMessage());
        }
    }


}
