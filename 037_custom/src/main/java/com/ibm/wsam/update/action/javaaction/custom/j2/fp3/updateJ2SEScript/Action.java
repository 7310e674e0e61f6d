/*
 * Reads one Properties object per configured server from the .properties files found one level
 * inside installer/_uninst/configured. For each entry whose SERVER_TYPE contains "j2se", install
 * rewrites the start script through handleCommentsInScript and copies the template into the
 * itcamdc/etc/j2se runtimes. initServers fills serverConfigures and the template paths, so it must
 * run before install or rollack reads them. Uncommenting keeps each marker line and strips the REM
 * or leading # from the line that follows it. Uninstall and install rollback only copy the
 * template again and do not touch the scripts.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateJ2SEScript;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This action class uncomments the JRE vendor specific lines in the start
 * scripts of configured J2SE servers and copies the template
 * toolkit_config_j2se.xml into each J2SE runtime directory.
 */
public class Action extends ActionBean {

    public Action() {
        super();
    }

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" + "5724-N95\n\n"
            + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    public static final String ID = "@(#)30 1.6 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/updateJ2SEScript/Action.java, am_installer, itcam61_refresh, 20071106122007 10/25/07 09:36:56";

    public static final String MAINT = "@(#)";
    


    private File dcHome = null;

    private File j2seTemplateDir = null;

    private File j2seToolkitFile = null;

    /**
     * initServers only appends to this list, one entry per properties file, in listFiles order.
     */
    List serverConfigures = new ArrayList();

   
    private static final String BEA_COMMENT_KEY = "If JRE vendor is BEA";

    private static final String IBM_COMMENT_KEY = "If JRE vendor is IBM";

    private static final String SUN_COMMENT_KEY = "If JRE vendor is SUN";

    private static final String TEMPLATE_TOOLKIT_CONFIG_FILE_NAME = "toolkit_config_j2se.xml";
    
    private static final String INST_HASH = "DC_RUNTIME_FILE_NAME";

    // cached class object used to look up the logger
    static Class actionClass;

    private static Logger logger = Logger.get(actionClass == null ? actionClass = loadClass("com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateJ2SEScript.Action") : actionClass);

    Properties versionProperties = new Properties();
    Properties optConfigParams = new Properties();
    

    /**
     * Top-level entries that are not directories are skipped. Inside each server directory, only
     * plain files ending in .properties (any case) are loaded, so configured/server1/a.PROPERTIES
     * is read but configured/server1/sub is not.
     */
    private void initServers() throws UpdateException {
        dcHome = new File(getActionContext().getUpdateContext().getProductDir());

        j2seTemplateDir = new File(dcHome, "etc/j2se/template");
        j2seToolkitFile = new File(j2seTemplateDir, TEMPLATE_TOOLKIT_CONFIG_FILE_NAME);

        File configuredDir = new File(dcHome, "installer/_uninst/configured");
        if (configuredDir.exists()) {
            File[] configuredServers = configuredDir.listFiles();
            if (configuredServers != null) {
                for (int i = 0; i < configuredServers.length; i++) {
                    if (!configuredServers[i].isDirectory()) {
                        // skip it.
                    } else {
                        File[] configuredProperties = configuredServers[i].listFiles();
                        if (configuredProperties != null) {
                            for (int j = 0; j < configuredProperties.length; j++) {
                                if (configuredProperties[j].isDirectory()) {
                                    continue;
                                }
                                if (!configuredProperties[j].getName().toLowerCase().endsWith(".properties")) {
                                    continue;
                                }
                                Properties env = new Properties();
                                J2Utils.readProperties(env, configuredProperties[j]);
                                serverConfigures.add(env);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * J2SESTARTSH, JAVA_MAJOR_VERSION and JAVA_VENDOR must be present for j2se servers,
     * otherwise a NullPointerException is thrown; an entry without SERVER_TYPE is skipped. A
     * missing INTERP falls back to the host OS. An interpreter name starting with "w" selects
     * REM-style comments.
     */
    public void install() throws UpdateException {
        initServers();

        for (int i = 0; i < serverConfigures.size(); i++) {
            Properties env = (Properties) serverConfigures.get(i);

            String version = env.getProperty("JAVA_MAJOR_VERSION");
            String vendor = env.getProperty("JAVA_VENDOR");
            String interp = env.getProperty("INTERP");
            File scriptfile = null;

            if (interp == null) {
                // "w" makes isWin true on a Windows host. "linux" makes it false.
                interp = isOnWindows() ? "w" : "linux";
            }
            
            boolean isWin = interp.toLowerCase().startsWith("w");

            String type = env.getProperty("SERVER_TYPE", "");

            // indexOf matches any type that contains j2se, not only the exact value.
            if (type.indexOf("j2se") != -1) {
                String script = env.getProperty("J2SESTARTSH");

                File file = new File(script);
                
                // The whole script is rewritten through handleCommentsInScript and saved back to
                // the same path.
                String content = FileUtils.read(file, true);
                
                content = handleCommentsInScript(content, vendor, version, isWin);
                FileUtils.save(file, content, true);
                // This runs once per matching server, so with two j2se servers the same template
                // is copied twice with the same outcome.
                updateRuntime(j2seToolkitFile, new File(dcHome, "itcamdc/etc/j2se"));
            }
        }
    }
    
    /**
     * copy toolkit_config_j2se.xml file under etc/j2se/template to each runtime
     * @throws UpdateException
     */
    private void updateRuntime(File toolkitFile, File runtimeDir) throws UpdateException {
		// Nothing happens if the template or the runtime directory is missing or empty. Only after
		// the loop over existing entries does the method return.
		if (toolkitFile != null && toolkitFile.exists() && runtimeDir.exists()) {
			File [] subFiles = runtimeDir.listFiles();
			if (subFiles != null && subFiles.length > 0) {
				for (int i = 0; i < subFiles.length; i++) {
					// The template directory itself is skipped, case-insensitively. Every other
					// entry receives a fresh copy that overwrites any existing
					// toolkit_config_j2se.xml.
					if (subFiles[i].exists() && !subFiles[i].getName().equalsIgnoreCase("template")) {
						File newFile = new File (subFiles[i], TEMPLATE_TOOLKIT_CONFIG_FILE_NAME);
						logger.info ("Copy file "+ toolkitFile.getAbsolutePath() + "to " + newFile.getAbsolutePath());
						FileUtils.copy(toolkitFile, newFile, true);
					} 
				}
				return;
			}
		}
	}

    private boolean isOnWindows() {
        String osName = System.getProperty("os.name");
        // A case-insensitive substring test, so "Windows 2000" counts.
        return (osName.toLowerCase().indexOf("windows") != -1);
    }

    /**
     * Uncomments the vendor specific lines of the script when the JDK version is 1.5.
     * 
     * @param content
     * @param vendor
     * @param version
     * @param isWin
     * @return the updated script content
     */
    private String handleCommentsInScript(String content, String vendor, String version, boolean isWin) {
        String result = content;

        // Only a version equal to "1.5" (ignoring case) triggers changes, so "1.5.0" returns the
        // script unchanged. A vendor outside the three groups does too.
        if (version.equalsIgnoreCase("1.5")) {
            if (vendor.equalsIgnoreCase("ibm")) {
                // IBM JRE
                result = uncomment(content, IBM_COMMENT_KEY, isWin);
            } else if (vendor.equalsIgnoreCase("jrockit") || vendor.equalsIgnoreCase("bea")) {
                // BEA JRE
                result = uncomment(content, BEA_COMMENT_KEY, isWin);
            } else if (vendor.equalsIgnoreCase("sun") || vendor.equalsIgnoreCase("hp")) {
                // SUN JRE or HP JRE
                result = uncomment(content, SUN_COMMENT_KEY, isWin);
            }
        }

        return result;
    }

    private String uncomment(String content, String comment_key, boolean isWin) {
        // StringTokenizer treats each separator character as a delimiter and drops empty tokens,
        // so blank lines are removed from the rewritten script.
        StringTokenizer st = new StringTokenizer(content, System.getProperty ("line.separator"));
        StringBuffer sb = new StringBuffer();
        while(st.hasMoreTokens()) {
    		String temp = st.nextToken();
        	if (temp.indexOf(comment_key) != -1) {
        		/**
        		 * find the comment_key
        		 */
        		sb.append(temp).append (System.getProperty ("line.separator"));
        		// The marker is kept, and the next line is consumed here and trimmed, so its
        		// indentation is lost.
        		String temp2 = st.nextToken ().trim();
        		if (null != temp2 && !temp2.equals("")) {
        			/**
        			 * if the content of each line starts with REM for windows or with # for linux,
        			 * cut them out through returning the substring
        			 */
        			if(isWin && temp2.toLowerCase ().startsWith("rem")) {
        				// For example, "REM set JAVA_OPTS=-X" becomes "set JAVA_OPTS=-X".
        				temp2 = temp2.substring (3).trim ();
        				sb.append(temp2).append(System.getProperty ("line.separator"));
        				continue;
        			}
        			if(!isWin && temp2.startsWith("#")) {
        				// All consecutive leading # characters are removed, so "##JAVA=x" becomes
        				// "JAVA=x".
        				temp2 = removeUnixComments (temp2).trim();
        				sb.append(temp2).append(System.getProperty ("line.separator"));
        				/**
        				 * also uncomment the following line if it is an export
        				 */
        				String exportTemp = st.nextToken ().trim();
        				if (null != exportTemp && exportTemp.indexOf ("export") != -1) {
        					exportTemp = removeUnixComments(exportTemp).trim ();
        				}
        				sb.append(exportTemp).append(System.getProperty ("line.separator"));
        				continue;
        			}
        			// Reached when the line after the marker has no comment prefix matching the
        			// platform. It is kept, trimmed.
        			sb.append(temp2).append(System.getProperty ("line.separator"));
        		} else  {
        			// An empty line after the marker is written back empty, and no further line is
        			// consumed.
        			sb.append(temp2).append(System.getProperty ("line.separator"));
        			continue;
        		}
        	} else {
        		sb.append(temp).append (System.getProperty ("line.separator"));
        	}
    	}
        return sb.toString ();
    }
    
    /**
     * Recursion stops at the first character that is not '#', so "# #x" becomes " #x".
     */
    private static String removeUnixComments(String temp) {
    	if (temp.startsWith("#")) {
    		temp = temp.substring(1);
    		if(temp.startsWith("#")) {
    			temp = removeUnixComments(temp);
    		}
    		return temp;
    	} 
    	return temp;
    }

    public void prepareInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
    }

    public void rollbackInstall() throws UpdateException {
    	rollack();
    }

    public void rollbackUninstall() throws UpdateException {
    }

    public void uninstall() throws UpdateException {
    	rollack();
    }
    
    /**
     * Copies the template once, then stops at the first j2se server.
     */
    private void rollack() throws UpdateException {
    	/**
    	 * copy the template toolkit_config_j2se.xml into the runtime directories again
    	 */
    	initServers();
    	for (int i = 0; i < serverConfigures.size(); i++) {
          Properties env = (Properties) serverConfigures.get(i);

          String type = env.getProperty("SERVER_TYPE", "");

          if (type.indexOf("j2se") != -1) {
        	  updateRuntime(j2seToolkitFile, new File(dcHome, "itcamdc/etc/j2se"));
        	  break;
          }
    	}
    }

    /**
     * Same class lookup as the logger initialiser uses: a missing class becomes a
     * NoClassDefFoundError.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
