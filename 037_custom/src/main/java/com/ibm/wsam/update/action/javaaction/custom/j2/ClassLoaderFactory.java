/*
 * Provides the class loader for actions and adds weblogic.jar from each configured WebLogic server
 * found under the product directory. Server settings are read lazily from the property files in
 * installer/_uninst/configured/<entry>/ into serverConfigures, and the same instance keeps them
 * for later calls. getClassLoader extends the given class path and then builds a URLClassLoader
 * over it. That loader's parent is the parent of this class's own loader.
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

public class ClassLoaderFactory implements com.ibm.wsam.update.action.javaaction.api.ClassLoaderFactory {

    private static Logger logger = Logger.get(ClassLoaderFactory.class);
    /**
     * Holds one Properties per file read; a file that fails to read still adds an empty
     * Properties.
     */
    private List serverConfigures = new ArrayList();

    /**
     * Adds entries to the passed list and returns that same list. A configuration adds the URL of
     * SERVER_HOME/server/lib/weblogic.jar when SERVER_TYPE is "wls" (any case), SERVER_VERSION is
     * set, and both SERVER_HOME and the jar exist.
     */
    public List updateClassPath(List classPath, String productionDir) {
        List temp = classPath;

        // The scan runs again on each call while no configurations have been found.
        if (serverConfigures.size() == 0) {
            initServers(productionDir);
        }

        File webLogicJar = null;
        for (int j = 0; j < serverConfigures.size(); j++) {
            Properties env = (Properties) serverConfigures.get(j);
            if (env.size() > 0) {
                String type = env.getProperty("SERVER_TYPE");
                if ("wls".equalsIgnoreCase(type)) {
                    String serverVersion = env.getProperty("SERVER_VERSION");
                    if (serverVersion != null) {
                        String serverHome = env.getProperty("SERVER_HOME");
                        File serverHomeDir = new File(serverHome);

                        if (serverHomeDir.exists()) {
                            webLogicJar = new File(serverHomeDir.toString() + File.separator
                                    + "server" + File.separator
                                    + "lib" + File.separator
                                    + "weblogic.jar");
                            if (!webLogicJar.exists()) {
                                logger.info("can not file welogic.jar");
                                webLogicJar = null;
                            }
                        }
                    }
                }
            }
            if (webLogicJar != null && webLogicJar.exists()) {
                try {
                    temp.add(webLogicJar.toURL());
                } catch (MalformedURLException e) {
                }
            }
        }

        return temp;
    }

    /**
     * Nothing is added when the product directory or the configured folder is missing. Each file
     * inside each child of configured is read as one property set.
     */
    private void initServers(String productionDir) {
        File dcHome = new File(productionDir);

        if (!dcHome.exists()) {
            return;
        }
        File con = new File(dcHome, "installer/_uninst/configured");
        if (con.exists()) {
            File[] servers = con.listFiles();

            if (servers != null) {
                for (int i = 0; i < servers.length; i++) {
                    File[] props = servers[i].listFiles();
                    if (props != null) {
                        for (int j = 0; j < props.length; j++) {
                            Properties env = new Properties();
                            try {
                                // A read failure is ignored, which leaves env empty so that
                                // updateClassPath's size check skips it.
                                J2Utils.readProperties(env, props[j]);
                            } catch (UpdateException e) {
                            }
                            serverConfigures.add(env);
                        }
                    }
                }
            }
        }
    }

    public ClassLoader getClassLoader(List classPath, ActionContext ac) {
        String productionDir = ac.getUpdateContext().getProductDir();
        classPath = updateClassPath(classPath, productionDir);
        // With nothing on the path, this class's own loader is returned instead of a new one.
        if (classPath.size() == 0) {
            return this.getClass().getClassLoader();
        }
        URL[] urls = (URL[]) new URL[classPath.size()];
        urls = (URL[]) classPath.toArray(urls);
        // Using the parent of this class's loader as the parent means that classes visible only to
        // this class's loader are not found through the new loader.
        ClassLoader cl = new URLClassLoader(urls, this.getClass().getClassLoader().getParent());
        return cl;
    }
}
