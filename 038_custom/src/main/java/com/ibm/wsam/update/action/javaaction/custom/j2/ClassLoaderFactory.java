/*
 * Builds the class loader for a Java action, adding the weblogic.jar of a configured WebLogic
 * server to the class path. getClassLoader takes the product directory from the action context and
 * calls updateClassPath. On first use, updateClassPath has initServers read every per-server
 * properties file under installer/_uninst/configured into the shared serverConfigures list. It
 * then scans the "wls" entries to choose one server/lib/weblogic.jar and appends its URL to the
 * caller's list. The resulting URLs are loaded by a URLClassLoader parented above this class's own
 * loader.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ClassLoaderFactory implements
		com.ibm.wsam.update.action.javaaction.api.ClassLoaderFactory {

    /**
     * Holds one Properties per server file that could be read, filled by initServers and reused on
     * later calls; if nothing was found it stays empty and the directory is read again on the next
     * call.
     */
    private List serverConfigures = new ArrayList();

    private static Logger logger = Logger.get(ClassLoaderFactory.class);

    public List updateClassPath(List classPath, String productionDir) {
        // temp is the caller's own list, so the jar URL is added to the list that was passed in.
        List temp = classPath;
        if(serverConfigures.size()==0){
            initServers(productionDir);
        }
        File webLogicJar = null;
        for (int j = 0; j < serverConfigures.size(); j++) {
            Properties env=(Properties)serverConfigures.get(j);
            if (env.size() > 0) {
                String type = env.getProperty(J2Utils.SERVER_TYPE_KEY);
                if (J2Utils.WEBLOGIC_SERVER_TYPE.equalsIgnoreCase(type)) {
                    String serverVersion=env.getProperty("SERVER_VERSION");
                    // A version takes this branch whenever its text contains the character 9
                    // anywhere; for example, "9.2" does.
                    if(serverVersion!=null&&serverVersion.indexOf("9")!=-1){
                        String serverHome=env.getProperty("SERVER_HOME");
                        File serverHomeDir=new File(serverHome);
                        if(serverHomeDir.exists()){
                            File candidate=new File(new StringBuffer().append(serverHomeDir.toString()).append(File.separator).append("server").append(File.separator).append("lib").append(File.separator).append("weblogic.jar").toString());
                            if(!candidate.exists()){
                                logger.info("can not file welogic.jar");
                                // A missing jar is not taken, so a jar found earlier is kept.
                            }else{
                                // A version-9 jar replaces any jar chosen earlier, so the last
                                // version-9 server whose jar exists wins.
                                webLogicJar=candidate;
                            }
                        }
                    }else if (webLogicJar == null && serverVersion != null && serverVersion.indexOf("8") != -1) {
                        String serverHome=env.getProperty("SERVER_HOME");
                        File serverHomeDir=new File(serverHome);
                        if(serverHomeDir.exists()){
                            webLogicJar=new File(new StringBuffer().append(serverHomeDir.toString()).append(File.separator).append("server").append(File.separator).append("lib").append(File.separator).append("weblogic.jar").toString());
                            if(!webLogicJar.exists()){
                                logger.info("can not file welogic.jar");
                                // The choice is cleared when the jar is absent, so a later server
                                // in the list may still supply one.
                                webLogicJar=null;
                            }
                        }
                    }
                }
            }
        }
        // The jar chosen across all servers is added once, after the scan.
        if (webLogicJar != null && webLogicJar.exists()) {
            try {
                // If the path cannot become a URL, the exception is dropped and the list is
                // returned without the jar.
                temp.add(webLogicJar.toURL());
            } catch (MalformedURLException e) {
            }
        }
        return temp;
    }

    
    /**
     * Reads every file under installer/_uninst/configured/<server>/ as a properties set, one list
     * entry per file that could be read; a file that fails to read is logged and skipped.
     */
    private void initServers(String productionDir) {
        File dcHome = new File(productionDir);
        // A missing product directory leaves serverConfigures empty.
        if (!dcHome.exists()) {
            return;
        }
        File configuredDir = new File(dcHome, "installer/_uninst/configured");
        if (configuredDir.exists()) {
            File[] configuredServers = configuredDir.listFiles();
            if (configuredServers != null) {
                for (int i = 0; i < configuredServers.length; i++) {
                    // Each entry under configured is read as a directory; listFiles gives null for
                    // a plain file, and such entries are skipped.
                    File[] configuredProperties = configuredServers[i]
                            .listFiles();
                    if (configuredProperties != null) {
                        for (int j = 0; j < configuredProperties.length; j++) {
                            Properties env = new Properties();
                            try {
                                J2Utils.readProperties(env,
                                        configuredProperties[j]);
                                serverConfigures.add(env);
                            } catch (UpdateException e) {
                                logger.info("can not read " + configuredProperties[j] + ": " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The class path passed in is extended in place by updateClassPath before the URLs are
     * collected.
     */
    public ClassLoader getClassLoader(List classPath, ActionContext actionContextr) {
        String productionDir = actionContextr.getUpdateContext().getProductDir();
        classPath = updateClassPath(classPath, productionDir);
        // An empty path returns this class's own loader instead of an empty URLClassLoader.
        if (classPath.size() == 0) {
            return this.getClass().getClassLoader();
        }
        URL[] urls = new URL[classPath.size()];
        urls = (URL[]) classPath.toArray(urls);
        // The parent is the parent of this class's loader, so a class not found in the URLs is
        // looked up there and not in this class's own loader.
        ClassLoader cl = new URLClassLoader(urls, this.getClass()
                .getClassLoader().getParent());
        return cl;
    }
}
