/*
 * Adds the JDBC driver jars named by JDBC_DRIVER_JAR in the action's data file to the given class
 * path and returns that same list. If the data file can't be loaded or the key is missing, it logs
 * an error and returns the list unchanged.
 */
package com.ibm.wsam.update.action.javaaction.custom.updateDB;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.api.SimpleClassLoaderFactory;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Properties;

public class ClassLoaderFactory extends SimpleClassLoaderFactory
{
    private static Logger logger = Logger.get(ClassLoaderFactory.class);
    private static String JDBC_DRIVER_JAR_PARAM = "JDBC_DRIVER_JAR";
    
    public List updateClassPath(List classPath, ActionContext actionContext)
    {
        Properties props = null;
        try {
            props = Action.loadDataFile(actionContext);
        } catch (Exception ex) {
            logger.error("Cannot load properties", ex);
            // Here and below the class path is returned unchanged.
            return classPath;
        }
        String driverJars = props.getProperty(JDBC_DRIVER_JAR_PARAM);
        if (driverJars == null) {
            logger.error(JDBC_DRIVER_JAR_PARAM + " is not set!");
            return classPath;
        }
        logger.info(JDBC_DRIVER_JAR_PARAM + "='" + driverJars + "'");
        driverJars = driverJars.trim();
        // One leading quote and one trailing quote are removed independently, so "'a.jar:b.jar'"
        // becomes "a.jar:b.jar", and a mismatched pair such as "\"a.jar'" is stripped too.
        if (driverJars.startsWith("\"") || driverJars.startsWith("'")) {
            driverJars = driverJars.substring(1, driverJars.length());
        }
        if (driverJars.endsWith("\"") || driverJars.endsWith("'")) {
            driverJars = driverJars.substring(0, driverJars.length() - 1);
        }
        driverJars = driverJars.trim();

        // Entries are split on the platform path separator (":" on Unix, ";" on Windows), and each
        // is trimmed before it becomes a file URL.
        String[] listJar = driverJars.split(File.pathSeparator);
        for (int i=0; i<listJar.length; i++) {
            URL url = null;
            try {
                url = new File(listJar[i].trim()).toURL();
                classPath.add(url);
                logger.info("Added " + listJar[i] + " to classpath");
            } catch (MalformedURLException e) {
                logger.error("Incorrect file: " + listJar[i]);
            }
        }
        return classPath;
    }
}
