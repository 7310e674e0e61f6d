package com.ibm.wsam.update.action.javaaction.custom.updateDB;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.api.SimpleClassLoaderFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Properties;

/**
 * Adds jars that contain DB2 and Oracle JDBC drivers.
 */
public class ClassLoaderFactory extends SimpleClassLoaderFactory {

    /**
     * Parameter name that should be looked up in the 'setenv.sh' data file.
     */
    private static String JDBC_DRIVER_JAR_PARAM = "JDBC_DRIVER_JAR";
    
	public List updateClassPath(List classPath, ActionContext actionContext) {
		// loadDataFile
		Properties dataFile;
		try {
			dataFile = Action.loadDataFile(actionContext);
		} catch (Exception e) {
			// If setenv.sh can't be loaded, null is returned instead of the class path.
			return null;
		}
		
		// find drivers' location
		String jarsStr = dataFile.getProperty(JDBC_DRIVER_JAR_PARAM);
		if (jarsStr == null) {
			return classPath;
		}
		// A value wrapped in double quotes loses its first and last characters, e.g.
		// "\"a.jar:b.jar\"" becomes "a.jar:b.jar".
		if (jarsStr.startsWith("\"")) {
			jarsStr = jarsStr.substring(1, jarsStr.length()-1);
		}
		// Entries are split on the platform path separator, ':' on Unix and ';' on Windows.
		String[] jars = jarsStr.split(File.pathSeparator);
		
		// add to class path
		for (int i=0; i<jars.length; i++) {
			try {
				// A jar path that can't be made into a URL is skipped and the others are still
				// added.
				classPath.add(new File(jars[i]).toURL());
			} catch (MalformedURLException e) {
			}
		}
		return classPath;
	}

}
