/*
 * Adds the JDBC driver jars named by JDBC_DRIVER_JAR in bin/setenv.sh to a class path list. It
 * reads that file through Action.loadDataFile, so both classes use the same location. The list
 * passed in is changed in place and returned.
 */
package com.ibm.wsam.update.action.javaaction.custom.updateDB;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.api.SimpleClassLoaderFactory;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Properties;

public class ClassLoaderFactory extends SimpleClassLoaderFactory {
    /**
     * Same one-time class lookup as in Action, kept in this class's own actionClass field.
     */
    private static Logger logger = Logger.get(ClassLoaderFactory.actionClass == null ? (ClassLoaderFactory.actionClass = ClassLoaderFactory
			.loadClass("com.ibm.wsam.update.action.javaaction.custom.updateDB.ClassLoaderFactory"))
			: ClassLoaderFactory.actionClass);
	private static String JDBC_DRIVER_JAR_PARAM = "JDBC_DRIVER_JAR";
	
	
    /**
     * Returns null when the data file is missing and the given list unchanged when
     * JDBC_DRIVER_JAR is missing; otherwise it returns the given list with driver jar URLs
     * appended.
     */
    public List updateClassPath(List classPath, ActionContext actionContext) {
        Properties dataFile = null;
        try {
            dataFile = Action.loadDataFile(actionContext);
        } catch (Exception e) {
            logger.error("Cannot load properties", e);
            return null;
        }
        
        String jarsStr = dataFile.getProperty(JDBC_DRIVER_JAR_PARAM);
        if (jarsStr == null) {
            logger.error(JDBC_DRIVER_JAR_PARAM + " is not set!");
            return classPath;
        }
        
        logger.info(new StringBuffer().append(JDBC_DRIVER_JAR_PARAM).append("='").append(jarsStr).append("'").toString()); 
        
        // One leading and one trailing double quote are removed, with trimming before and after.
        jarsStr = jarsStr.trim();
        if (jarsStr.startsWith("\""))
            jarsStr = jarsStr.substring(1, jarsStr.length());
        if (jarsStr.endsWith("\""))
            jarsStr = jarsStr.substring(0, jarsStr.length() -1);
        jarsStr = jarsStr.trim();
        
        // Entries are split on File.pathSeparator, ";" on Windows and ":" elsewhere. Example: on a
        // non-Windows host, the value "\" /d/a.jar:/d/b.jar \"" gives /d/a.jar and /d/b.jar.
        String[] jars = jarsStr.split(File.pathSeparator);
        
        for(int i = 0; i < jars.length; i++) {
            try {
                // Each entry is trimmed and turned into a file URL; an entry that fails is logged
                // and skipped, and the rest are still added.
                classPath.add(new File(jars[i].trim()).toURL());
                logger.info(new StringBuffer().append("Added ").append(jars[i]).append(" to classpath").toString());
            } catch (MalformedURLException e) {
                logger.error(new StringBuffer().append("Incorrect file: ").append(jars[i]).toString());  
            }
        }
        
        return classPath;
    }
    

    static Class actionClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
