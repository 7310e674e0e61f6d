/*
 * Runs a vendor-specific SQL script against the product database during install. install first
 * reads the db2File and oracleFile arguments, then loads <productDir>/bin/setenv.sh as Java
 * properties. From those properties it takes the login, decrypts the password, picks DB2 or Oracle
 * from the driver class name, and reads the matching script from the action directory. Last, it
 * opens one JDBC connection and runs every statement in file order. The results pass between steps
 * through instance fields, so the call order inside install matters. Only install does any work;
 * the other lifecycle hooks are empty.
 */
package com.ibm.wsam.update.action.javaaction.custom.updateDB;

import com.ibm.tivoli.security.AMCryptoManager;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.TextFile;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * An action bean that updates DB.
 */
public class Action extends ActionBean {
	
	/**
	 * Installation argument names. 
	 */
	private static String DB2_FILE_ARG = "db2File";
	/**
	 * Both arguments must be present even though only the one matching the detected vendor is
	 * read.
	 */
	private static String ORACLE_FILE_ARG = "oracleFile";
	  
	/**
	 * Parameter names that should be looked up in the 'setenv.sh' data file.
	 */
	private static String JDBC_LOGIN_PARAM = "JDBC_USER";
	/**
	 * Keys read from setenv.sh; it is parsed with Properties.load, so each value is the literal
	 * text after the key.
	 */
	private static String JDBC_PASSWORD_PARAM = "JDBC_PASSWORD";
	private static String JDBC_DRIVER_PARAM = "JDBC_DRIVER_NAME";
	private static String JDBC_URL_PARAM = "JDBC_DRIVER_URL";
	
	/**
	 * Relative to the product directory, for example bin/setenv.sh on Unix.
	 */
	private static String DATA_FILE_PATH = new StringBuffer().
		append("bin").append(File.separator).append("setenv.sh").toString();
	
	/** Calculated parameter values. */
	private Properties dataFile;

	/**
	 * These hold the raw argument values for the null checks; parseSQLStatements reads the
	 * argument again rather than these fields.
	 */
	private String db2File;
	private String oracleFile;
	
	private DbUser dbUser;
	
	/**
	 * Holds the login and the decrypted password for DriverManager.getConnection.
	 */
	private class DbUser {
		private String login, password;
		
		public String getLogin() {
			return login;
		}
		
		public void setLogin(String login) {
			this.login = login;
		}
		
		public String getPassword() {
			return password;
		}
		
		public void setPassword(String password) {
			this.password = password;
		}
	}
	
	/**
	 * Vendor codes; getDbType returns only these two and throws for any other driver.
	 */
	private static int DB_TYPE_DB2 = 0;
	private static int DB_TYPE_ORACLE = 1;
	
	private int dbType;
	
	/**
	 * One SQL string per non-blank, non-comment script line, in file order, with any trailing
	 * semicolon removed.
	 */
	private List sqlStatements;
	
    public Action() {
    }

    public void install() throws UpdateException {
    	Properties args = getActionContext().getArgs();
    	
    	db2File = args.getProperty(DB2_FILE_ARG);
    	if (db2File == null) {
    		throw new UpdateException(new StringBuffer().
				append("No argument provided: ").
				append(DB2_FILE_ARG).toString());
    	}
    	
    	oracleFile = args.getProperty(ORACLE_FILE_ARG);
    	if (oracleFile == null) {
    		throw new UpdateException(new StringBuffer().
				append("No argument provided: ").
				append(ORACLE_FILE_ARG).toString());
    	}
    	
    	// Any failure, including a missing setenv.sh, is wrapped so the cause stays attached.
    	try {
	    	dataFile = loadDataFile(getActionContext());
	    } catch (Exception e) {
	    	throw new UpdateException(new StringBuffer().
				append("Error loading a file: ").
				append(DATA_FILE_PATH).toString(), e);
	    }
    	// The order is required: both lookups read dataFile, and parseSQLStatements needs dbType
    	// to choose the script.
    	dbUser = this.getDbUser();
    	dbType = this.getDbType();
    	sqlStatements = parseSQLStatements();
    	
    	this.updateDB();
    }
    
    /**
     * @return a {@link Properties} object, which contains data from 'setenv.sh' file.
     */
    public static Properties loadDataFile(ActionContext actionContext) 
    		throws IOException, UpdateException {
    	// prepare an InputStream
    	String productDir = actionContext.getUpdateContext().getProductDir();
    	// Opening the file throws FileNotFoundException if it is missing; install wraps that in an
    	// UpdateException.
    	FileInputStream fi = new FileInputStream(new StringBuffer().
    			append(productDir).append(File.separator).append(DATA_FILE_PATH).toString());
    	
    	// create and load the properties object
    	Properties dataFile = new Properties();
    	try {
    		// If load throws, the finally block still closes the stream and the load error
    		// propagates.
    		dataFile.load(fi);
    	} finally {
    		// close the input stream
    		try {
    			// A failed close is ignored; the outcome of loading is what counts.
    			fi.close();
    		} catch (IOException ioe) {
    		}
    	}
    	
    	return dataFile;
    }
    
    /**
     * Determines user login and password from the data file.
     */
    private DbUser getDbUser() throws UpdateException {
		DbUser user = new DbUser();

		String login = dataFile.getProperty(JDBC_LOGIN_PARAM);
    	if (login == null) {
    		throw new UpdateException(new StringBuffer().
    			append("The parameter '").append(JDBC_LOGIN_PARAM).
    			append("' can't be found.").toString());
    	}

    	String password = dataFile.getProperty(JDBC_PASSWORD_PARAM);
    	if (password == null) {
    		throw new UpdateException(new StringBuffer().
    			append("The parameter '").append(JDBC_PASSWORD_PARAM).
    			append("' can't be found.").toString());
    	} else {
    		// decrypt the password; on a RemoteException the value read is kept
    		try {
    			// Only RemoteException is caught; the password then stays as read from the file,
    			// and any other exception propagates.
    			password = AMCryptoManager.getInstance().decrypt(password);
    		} catch (RemoteException e) {
    		}
    	}
    	
    	user.setLogin(login);
    	user.setPassword(password);
    	return user;
    }
    
    /**
     * Determines DB vendor based on a JDBC driver name.
     * @return DB vendor
     * @throws UpdateException 
     */
    private int getDbType() throws UpdateException {
    	String driverName = dataFile.getProperty(JDBC_DRIVER_PARAM);
    	if (driverName == null) {
    		throw new UpdateException(new StringBuffer().
    			append("The parameter '").append(JDBC_DRIVER_PARAM).
    			append("' can't be found.").toString());
    	}
    	
    	// deduce dbType
    	int type = -1;
    	// Substring match with DB2 checked first: for example, com.ibm.db2.jcc.DB2Driver gives DB2
    	// and oracle.jdbc.driver.OracleDriver gives Oracle.
    	if (driverName.indexOf("DB2Driver") >= 0) {
    		type = DB_TYPE_DB2;
    	} else if (driverName.indexOf("OracleDriver") >= 0) {
    		type = DB_TYPE_ORACLE;
    	} else {
    		throw new UpdateException(new StringBuffer().
    			append("Unknown DB vendor. Driver type: ").append(driverName).toString());
    		
    	}
    	return type;
    }
    
    private boolean isDb2() {
    	return dbType == DB_TYPE_DB2;
    }
    
    private List parseSQLStatements() throws UpdateException {
    	// The script path is actionDir + separator + argument value, for example
    	// <actionDir>/update_db2.sql.
    	String propName = isDb2() ? DB2_FILE_ARG : ORACLE_FILE_ARG;
    	String fileName = new StringBuffer().
	    	append(getActionContext().getActionDir()).
	    	append(File.separator).
	    	append(getActionContext().getArgs().getProperty(propName)).toString();
        	
    	TextFile file = new TextFile(fileName);
    	if (!file.exists()) {
    		throw new UpdateException(new StringBuffer().
        			append("Can't find the file with SQL statements: ").
        			append(fileName).toString());
    	}
    	
    	ArrayList lines = file.readLines();
    	List sqlLines = new LinkedList();
    	// Each remaining line counts as one whole statement. For example, "  DELETE FROM T;  "
    	// becomes "DELETE FROM T", while blank lines and lines starting with "--" are skipped.
    	for (int i=0; i<lines.size(); i++) {
    		String line = (String)lines.get(i);
    		line = line.trim();
    		if (line.equals("") || line.startsWith("--")) {
    			continue;
    		}
    		
    		if (line.endsWith(";")) {
    			line = line.substring(0, line.length()-1);
    		}
    		sqlLines.add(line);
    		
    	}
    	return sqlLines;
    }
    
	/**
	 * Performs DB update.
	 * @throws UpdateException 
	 */
	private void updateDB() throws UpdateException {
		// Only the driver name was checked for null earlier; the URL is passed to DriverManager as
		// read.
		String url = dataFile.getProperty(JDBC_URL_PARAM),
			driverName = dataFile.getProperty(JDBC_DRIVER_PARAM);
		
	 	// Keeps the last statement tried so the error message can show it; it stays empty if the
	 	// failure comes before the first statement.
	 	String lastSqlStmnt = "";
	 	
	 	try {
			// Loads the driver class so it can register with DriverManager; the class must be
			// reachable by this action's class loader.
			Class.forName(driverName);
			Connection conn = DriverManager.getConnection(
				url, 
				dbUser.getLogin(),
				dbUser.getPassword());
			// Under JDBC's default auto-commit each statement is committed as it runs, so
			// statements before a failing one stay applied.
			try {
				Iterator iter = sqlStatements.iterator();
				while (iter.hasNext()) {
					// A fresh Statement per SQL line is always closed in finally, even when
					// executeUpdate throws.
					Statement statement = conn.createStatement();
					try {
						lastSqlStmnt = (String)iter.next();
						statement.executeUpdate(lastSqlStmnt);
					} finally {
						statement.close();
					}
				}
			} finally {
				// Runs after the statements finish or fail, before the catch below wraps the
				// error.
				conn.close();
			}
		} catch (Exception ex) {
			// The message names the driver and the failing SQL, for example "Error updating DB.
			// Driver name: X. SQL: DELETE FROM T".
			throw new UpdateException(new StringBuffer().
	    			append("Error updating DB.").
	    			append(" Driver name: ").append(driverName).
	    			append(". SQL: ").append(lastSqlStmnt).toString(), ex);
		}
	}
	
    public void prepareInstall() throws UpdateException {
    }

    public void rollbackInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
    }

    public void uninstall() throws UpdateException {
    }

    public void rollbackUninstall() throws UpdateException {
    }
}
