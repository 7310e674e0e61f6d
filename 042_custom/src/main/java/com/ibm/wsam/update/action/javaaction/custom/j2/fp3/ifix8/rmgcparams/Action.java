/*
 * Removes the -XX:-PrintGC and -XX:-PrintGCDetails JVM options from configured WebLogic servers
 * during an update. install calls init, which resolves the product directories and loads one
 * Properties object per server file into serverConfigures. removeGCParam then handles each entry
 * whose SERVER_TYPE contains "wls". If the entry uses a custom start script, that script is
 * rewritten in place through replaceTextWebLogic. Managed servers whose admin server is not
 * configured in the same product directory are also passed to WebLogicRuntime.rmGCParam. The
 * rollback and uninstall callbacks do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.ifix8.rmgcparams;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicRuntime;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Update engine callback handler.
 */
public class Action extends ActionBean {

    public static final String COPYRIGHT = "Licensed Materials - " + "Property of IBM\n\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "5724-N95\n\n" + "(C) Copyright IBM Corp. 2004, 2006 All Rights " //$NON-NLS-1$ //$NON-NLS-2$
            + "Reserved.\n\n" + "US Government Users Restricted Rights - Use"
            //$NON-NLS-1$ //$NON-NLS-2$
            + ", duplication or\ndisclosure restricted by GSA ADP " + "Schedule "
            //$NON-NLS-1$ //$NON-NLS-2$
            + "Contract with IBM Corp.\n\n"; //$NON-NLS-1$
    public static final String ID = "@(#)39 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/ifix8/rmgcparams/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 3/3/08 07:24:51 "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    public static final String MAINT = "@(#)"; //$NON-NLS-1$

    private static final String ASM_PROPERTY="am.camtoolkit.gpe.probifier.factory=com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIEngineProbifierFactory";
    private static final Properties versionProperties = new Properties();

    private File dcHome = null;
    private File amHome = null;
    private File amHomeEtc = null;
    private File runTimeDir = null;

    /**
     * One Properties per server file, filled by initServers and read by removeGCParam and
     * isAdminWithSameDC, so init must run before either. The list is never cleared, so a second
     * init appends duplicate entries.
     */
    List serverConfigures = new ArrayList();

    private static Logger logger = Logger.get(Action.class);

    /**
     * Scans exactly two levels below installer/_uninst/configured: each subdirectory, then each
     * plain file in it whose name ends in ".properties" in any letter case. Files lying directly
     * in configured, and deeper nesting, are ignored. A missing directory leaves the list
     * unchanged.
     */
    private void initServers() throws UpdateException {

        dcHome = new File(getActionContext().getUpdateContext().getProductDir());

        File configuredDir = new File(dcHome, "installer/_uninst/configured");
        if (configuredDir.exists()) {
            File[] configuredServers = configuredDir.listFiles();
            if (configuredServers != null) {
                for (int i = 0; i < configuredServers.length; i++) {
                    if (configuredServers[i].isDirectory()) {
                        File[] configuredProperties = configuredServers[i].listFiles();
                        if (configuredProperties != null) {
                            for (int j = 0; j < configuredProperties.length; j++) {
                                if (!configuredProperties[j].isDirectory()) {
                                    if(configuredProperties[j].getName().toLowerCase().endsWith(".properties")){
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
        }
    }

    /**
     * dcHome, runTimeDir, amHome and amHomeEtc are all derived from the update context's product
     * directory, for example <product>/itcamdc/etc.
     */
    private void init() throws UpdateException {
        dcHome = new File(getActionContext().getUpdateContext().getProductDir());
        runTimeDir=new File(dcHome,"runtime");
        amHome = new File(dcHome, "itcamdc");
        amHomeEtc = new File(amHome, "etc");
        initServers();
    }

    /**
     * Only UpdateException is caught; it is logged as a warning, so a failed removal does not stop
     * the update, while runtime exceptions still propagate.
     */
    public void install() throws UpdateException {
        try{
            init();
            removeGCParam();
        }catch(UpdateException e){
            logger.warn("Warning: fail to remove GC  properties from start script");
        }
    }

    private void removeGCParam() throws UpdateException{
        for (int i = 0; i < serverConfigures.size(); i++) {
            Properties env = (Properties) this.serverConfigures.get(i);
            String type = (String) env.getProperty("SERVER_TYPE");

            // A SERVER_TYPE that merely contains "wls" anywhere is enough to select the server.
            if (type.indexOf("wls") != -1) {
                String isScript = (String) env.getProperty("CUSTOM_SCRIPT_ENABLED");

                if ("true".equalsIgnoreCase(isScript)) {
                    String script = (String) env.getProperty("WL_STARTSH");
                    // WL_STARTSH names the start script, which is read, filtered and saved back to
                    // the same path.
                    File file = new File(script);
                    String content=FileUtils.read(file,true);
                    FileUtils.save(file,replaceTextWebLogic(content, env),true);
                    // Even after the script is edited, runtime GC parameters are removed only for
                    // managed servers whose admin server is not in this product directory.
                    if (isManaged(env)){
                        if(!isAdminWithSameDC(env)){
                            WebLogicRuntime.rmGCParam(env);
                        }
                    }
                } else {
                    // Without a custom script the rule is the same, but no file is edited.
                    if(!isAdminWithSameDC(env) && isManaged(env)){
                        WebLogicRuntime.rmGCParam(env);
                    }
                }
            }
        }
    }

    /**
     * Determine whether a WebLogic admin server configured in the same Data Collector
     * environment matches the admin server of the given server.
     * @param env env
     * @return true if such an admin server is configured, false otherwise.
     */
    private boolean isAdminWithSameDC(Properties env) {
        // Result stays false unless a matching admin entry is found in serverConfigures.
        boolean is = false;

        String adminHost = (String) env.getProperty("WLHOST");
        String adminPort = (String) env.getProperty("WLPORT");
        String instHost = (String) env.getProperty("INST_WLHOST");
        String serverHome = (String) env.getProperty("SERVER_HOME");

        if (adminHost == null) {
            return is;
        }

        // The server's admin host (WLHOST) must equal its own host (INST_WLHOST), ignoring case;
        // otherwise the admin counts as remote.
        if (!adminHost.equalsIgnoreCase(instHost)) {
            return is;
        }

        for (int i = 0; i < serverConfigures.size(); i++) {
            Properties temp = (Properties) serverConfigures.get(i);

            // Properties equality compares contents, so another file with identical keys and
            // values is skipped just like env itself.
            if (!temp.equals(env)) {
                if (!isManaged(temp)) {
                    String tempHost = (String) temp.getProperty("INST_WLHOST");
                    String tempPort = (String) temp.getProperty("INST_WLPORT");
                    String tempServerHome = (String) temp.getProperty("SERVER_HOME");

                    // Server homes are compared as File paths, not canonical paths, so a relative
                    // path and an absolute path to the same directory do not match.
                    if(serverHome!=null && tempServerHome!=null){
                       File serverHomeDir=new File(serverHome);
                       File tempServerHomeDir=new File(tempServerHome);

                        if (serverHomeDir.equals(tempServerHomeDir)) {
                            if (adminPort != null) {

                                if (adminPort.equalsIgnoreCase(tempPort)) {
//                                  same server home and the port is same;
                                     if (adminHost.equalsIgnoreCase(tempHost)) {
                                         is = true;
                                     } else {
//                                       Different host names may still resolve to the same address.
                                         try {
                                             // Each host name is resolved and the resulting
                                             // address strings are compared.
                                             String adminAddress=InetAddress.getByName(adminHost).getHostAddress();
                                             String tempAddress=InetAddress.getByName(tempHost).getHostAddress();
                                             if(adminAddress.equalsIgnoreCase(tempAddress)) {
                                                 is = true;
                                             }
                                         }catch(Exception e){
//                                           If the lookup fails, assume they are not the same host.
                                         }
                                    }
                                }
                            }
                        }
                    }
                    // Returns at the first non-managed entry that matches on server home, port and
                    // host.
                    if(is) {
                        return is;
                    }
                }

            }
        }
        return is;
    }

    /**
     * Keeps each line of a start script but deletes the GC options inside the block between this
     * instance's begin and end markers. Empty or missing WLINST returns the text unchanged.
     */
    public static String replaceTextWebLogic(String text, Properties env) {
        StringBuffer result = new StringBuffer("");
        // Every character of the separator acts as a delimiter and empty tokens are skipped, so
        // blank lines vanish and each kept line ends with the separator.
        StringTokenizer stk = new StringTokenizer(text, System.getProperty("line.separator"));

        String instName = env.getProperty("WLINST");

        if ((instName == null) || (instName.length() == 0)) {
            result.append(text);

            return result.toString();
        }


        instName=instName.trim();

        // The pattern is the trimmed instance name, then one or more asterisks, then the marker
        // text as rewritten by StringUtil.replace. With WLINST "srv1", a line with "srv1" directly
        // followed by asterisks and the begin marker opens the block.
        String beginPatternStr = new StringBuffer().append(instName).append("\\*+").append(StringUtil.replace("*************DC for Weblogic support--begin*************", "\\*", "\\\\*")).toString();

        String endPatternStr = new StringBuffer().append(instName).append("\\*+").append(StringUtil.replace("**********DC for Weblogic support--end *****************", "\\*", "\\\\*")).toString();

        PatternCompiler compiler = new Perl5Compiler();
        Pattern beginPattern = null;

        try {
            beginPattern = compiler.compile(beginPatternStr);
        } catch (MalformedPatternException e) {
        }

        Pattern endPattern = null;

        try {
            endPattern = compiler.compile(endPatternStr);
        } catch (MalformedPatternException e) {
        }

        PatternMatcher matcher = new Perl5Matcher();
        boolean isBegin = false;

        while (stk.hasMoreTokens()) {
            String temp = stk.nextToken();

            // The begin check runs before the edit, so the marker line itself is filtered. The end
            // check also runs first, so the end line is left as it is.
            if (matcher.contains(temp, beginPattern)) {
                isBegin = true;
            }

            if (matcher.contains(temp, endPattern)) {
                isBegin = false;
            }

            if (isBegin) {
                // PrintGCDetails is removed first; removing "-XX:-PrintGC" first would leave
                // "Details" behind from "-XX:-PrintGCDetails".
                if (temp.indexOf("-XX:-PrintGCDetails") != -1) {
                    temp = temp.replaceAll("-XX:-PrintGCDetails", "");
                }

                if (temp.indexOf("-XX:-PrintGC") != -1) {
                    temp = temp.replaceAll("-XX:-PrintGC", "");
                }
            }

            result.append(temp).append(System.getProperty("line.separator"));
        }

        return result.toString();
    }

    /**
     * Any Throwable from the WebLogic utilities is swallowed and reported as not managed.
     */
    private boolean isManaged(Properties env) {
        boolean isManagedServer = false;

        try {
            isManagedServer = WebLogicRuntime.getWebLogicUtils().isManagedServer(env);
        } catch (Throwable e) {
        }

        return isManagedServer;
    }

    public void prepareInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
    }

    /**
     * Both rollbackInstall and uninstall go to rollback, which has an empty body.
     */
    public void rollbackInstall() throws UpdateException {
        rollback();
    }

    public void rollbackUninstall() throws UpdateException {
    }

    public void uninstall() throws UpdateException {
        rollback();
    }

    private void rollback() {
    }

    /**
     * Runs install directly on a new instance.
     */
    public static void main(String[] args) {
        Action a=new Action();
        try {
            a.install();
        } catch (UpdateException e) {
            e.printStackTrace();
        }
    }

}
