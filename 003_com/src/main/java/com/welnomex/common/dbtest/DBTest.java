/*
 * Checks that a database can be reached with connection settings read from a properties file. main
 * picks a loader by its first argument: "kernel" runs kernelsetup and "archiveagent" runs aasetup.
 * Each loader fills the four static settings from its own resource and key names. A null driver
 * name afterwards stops the run. Otherwise testDBConnection opens one connection, prepares, runs
 * and closes two queries on it, and then closes the connection.
 */
package com.welnomex.common.dbtest;

import com.welnomex.common.database.DbAccess;
import com.welnomex.common.database.DbPreparedStatement;
import com.ibm.tivoli.security.AMCryptoManager;

import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Properties;

public class DBTest {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)68   1.7   common/src/java/com/welnomex/common/dbtest/DBTest.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 10/3/06 03:47:16\n";


    // connection settings, read from the properties file
    static String JDBC_DRIVER_NAME = null;
    /**
     * These stay null until a setup method fills them. DB_USER and DB_PASSWORD become "" when
     * their keys are absent, while the driver name and URL can stay null.
     */
    static String DB_URL           = null;
    static String DB_USER          = null;
    static String DB_PASSWORD      = null;
    
    /**
     * Both statements share the one connection from getDbConn. On a failure after that, the catch
     * closes the current statement and the connection, ignores errors from those closes, and
     * rethrows.
     */
    private static void testDBConnection() throws Exception {

        DbAccess db = new DbAccess(JDBC_DRIVER_NAME, DB_URL, DB_USER, DB_PASSWORD);        
        log("Trying to establish connection to database");
        // Called outside the try, so a failure to connect propagates with nothing to clean up.
        Connection conn = db.getDbConn();
        log("Succesfully established connection");
        log("\n");
        String sql = "select * from PROBES";
        log("Testing by executiong two sql calls");
        log(".........................");
        log("\n");
        log("Trying to get first prepared statement from connection");
        DbPreparedStatement stmt = null;
        try {
        stmt = db.prepareStatement(conn, sql, false);
        log("Successfully got prepared statement from connection");
        log("Trying to execute prepared statement on connection");
        stmt.execute();
        log("Successfully executed prepared statement on connection");
        log("Trying to close prepared statement ");
        stmt.close();
        log("Successfully closed prepared statement ");
        log("\n");
        log("\n");
        sql = "select * from SERVERS";
        log("Trying to get second prepared statement from connection");
        // If this prepare throws, stmt still refers to the first, already closed statement, and
        // the catch closes it again inside its own ignoring try.
        stmt = db.prepareStatement(conn, sql, false);
        log("Successfully got prepared statement from connection");
        log("Trying to execute prepared statement on connection");
        stmt.execute();
        log("Successfully executed prepared statement on connection");
        log("Trying to close prepared statement ");
        stmt.close();
        log("Successfully closed prepared statement ");        
        log("\n");
       
        log("Trying to close database connection ");
        conn.close();
        log("Successfully closed connection ");
        } catch (Exception e) {
            if (stmt != null) {
                try { stmt.close(); } catch (Exception ignore) { }
            }
            try { conn.close(); } catch (Exception ignore) { }
            throw e;
        }
        log("\n");
       
        log("Test complete");    
    }
    
    
    private static void log(String value) {
	System.out.println(value);
    }
    
    /**
     * Reads the file named by the properties.filename system property. Each early return happens
     * before the driver name is assigned, so it stays null and main stops.
     */
    private static void kernelsetup() {
	String propFileName = System.getProperty("properties.filename");
	Properties properties = null;
	
//	 make sure we got what we need
	if (propFileName == null) {
	    log("Unable to get kernel property file name");
	    return;
	}
	
	// create system properties 
        ClassLoader loader = DBTest.class.getClassLoader();
        Properties systemProp = System.getProperties();
        
        // get reference to properties file
	URL propertiesURL = loader.getSystemResource(propFileName);
        
	try {
	    // create properties object from system properties
	    properties = new Properties();
	    // System properties go in first and the file is loaded over them, so file values win, and
	    // a key missing from the file can still come from the JVM. With -Ddb.url=x and a file
	    // lacking db.url, DB_URL becomes x.
	    properties.putAll(systemProp);
	    // add kernel properties
	    InputStream in = propertiesURL.openStream();
	    try {
	        properties.load(in);
	    } finally {
	        in.close();
	    }
	}
	catch (Exception e) {
	    log("Unable to load properties file " + propFileName);
	    e.printStackTrace();
	    log(e.getMessage());
	    return;
	}
      
        // get property values from file	 
	JDBC_DRIVER_NAME = properties.getProperty("jdbc.driver.name");
	DB_URL = properties.getProperty("db.url");	
	DB_USER = properties.getProperty("db.user");
	if (DB_USER == null) {
	    DB_USER = "";
	}
	DB_PASSWORD = properties.getProperty("db.password");
	
	try {
	    // An absent password becomes "", and a stored one is passed through decrypt. On
	    // RemoteException the error is reported and the driver name is cleared so no test runs.
	    DB_PASSWORD = (DB_PASSWORD == null) ? "" : AMCryptoManager.getInstance().decrypt(DB_PASSWORD);
	}
	catch (RemoteException e) {
	    log("Unable to decrypt database password");
	    e.printStackTrace();
	    JDBC_DRIVER_NAME = null;
	}
	
    }
    
    /**
     * Follows the same flow as kernelsetup. The file name comes from the archiveagent.propResource
     * system property, and the keys are JDBC_DRIVER_NAME, DB_URL, DB_USER and DB_PASSWORD.
     */
    private static void aasetup() {
	String propFileName = System.getProperty("archiveagent.propResource");
	Properties properties = null;
	
//	 make sure we got what we need
	if (propFileName == null) {
	    log("Unable to get archiveagent property file name");
	    return;
	}
	
	// create system properties 
        ClassLoader loader = DBTest.class.getClassLoader();
        Properties systemProp = System.getProperties();
        
        // get reference to properties file
	URL propertiesURL = loader.getSystemResource(propFileName);
        
	try {
	    // create properties object from system properties
	    properties = new Properties();
	    properties.putAll(systemProp);
	    // add archiveagent properties
	    InputStream in = propertiesURL.openStream();
	    try {
	        properties.load(in);
	    } finally {
	        in.close();
	    }
	}
	catch (Exception e) {
	    log("Unable to load properties file " + propFileName);
	    e.printStackTrace();
	    log(e.getMessage());
	    return;
	}
      
        // get property values from file	 
	JDBC_DRIVER_NAME = properties.getProperty("JDBC_DRIVER_NAME");
	DB_URL = properties.getProperty("DB_URL");	
	DB_USER = properties.getProperty("DB_USER");
	if (DB_USER == null) {
	    DB_USER = "";
	}
	DB_PASSWORD = properties.getProperty("DB_PASSWORD");
	
	try {
	    // Same password handling as kernelsetup: an absent value becomes "", and a RemoteException
	    // from decrypt is reported and clears the driver name.
	    DB_PASSWORD = (DB_PASSWORD == null) ? "" : AMCryptoManager.getInstance().decrypt(DB_PASSWORD);
	}
	catch (RemoteException e) {
	    log("Unable to decrypt database password");
	    e.printStackTrace();
	    JDBC_DRIVER_NAME = null;
	}
	
    }
    
	public static void main(String[] args) throws Exception {
	   
	   // An empty argument array throws here. Any first argument other than the two names runs no
	   // setup, leaving the driver name null.
	   String source = args[0];
	   if (source.equals("kernel")) {
	       kernelsetup();
	   } 
	   else if (source.equals("archiveagent")) {
	         aasetup();
	   }
	  
	   // Null here means setup was skipped, the file could not be read, the key was absent, or
	   // decrypting the password threw a RemoteException.
	   if (JDBC_DRIVER_NAME == null) {
		log("Couldn't get JDBC DRIVER NAME from properties");
		return;
	   }
       
       // print out all the properties
	log("using the following properties to test database connection...");
	log(" JDBC DRIVER NAME" + "=" + JDBC_DRIVER_NAME);
	log(" DB URL" + "=" + DB_URL);
	log(" DB USER" + "=" + DB_USER);
	log (" DB PASSWORD" + "=" + "XXXX");	
	
        // test db connection
        testDBConnection();        
    }   
}
