/*
 * Runs a file of SQL statements against the product database during an install or uninstall step.
 * Connection settings come from bin/setenv.sh under the product directory, read as properties. The
 * driver name there picks which of two SQL files to use, the user and password log in, and the URL
 * says where to connect. install requires both file arguments and uninstall takes them as
 * optional. Both go through processUpdate, which fills dataFile, dbType, dbUser and sqlStatements
 * in the order later steps read them.
 */
package com.ibm.wsam.update.action.javaaction.custom.updateDB;

import com.ibm.tivoli.security.AMCryptoManager;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.TextFile;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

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

public class Action extends ActionBean {
	/**
	 * The class is loaded by name once and cached in actionClass before the logger is looked up.
	 */
	private static Logger logger = Logger.get(Action.actionClass == null ? (Action.actionClass = Action
			.loadClass("com.ibm.wsam.update.action.javaaction.custom.updateDB.Action"))
			: Action.actionClass);

    
	/**
	 * install reads db2File and oracleFile; uninstall reads db2UninstFile and oracleUninstFile.
	 */
	private static String DB2_FILE_ARG = "db2File";

	private static String ORACLE_FILE_ARG = "oracleFile";

	private static final String DB2_UNINST_FILE_ARG = "db2UninstFile";

	private static final String ORACLE_UNINST_FILE_ARG = "oracleUninstFile";
    
	/**
	 * Keys looked up in the setenv.sh properties.
	 */
	private static String JDBC_LOGIN_PARAM = "JDBC_USER";
    private static String JDBC_PASSWORD_PARAM = "JDBC_PASSWORD";
    private static String JDBC_DRIVER_PARAM = "JDBC_DRIVER_NAME";
    private static String JDBC_URL_PARAM = "JDBC_DRIVER_URL";
   
    /**
     * Resolved against the product directory by loadDataFile.
     */
    private static String DATA_FILE_PATH = new StringBuffer().append("bin").append(File.separator).append("setenv.sh").toString();

    private Properties dataFile;
    private String db2File, oracleFile;
    private DbUser dbUser;
    /**
     * The values getDbType stores in dbType.
     */
    private static int DB_TYPE_DB2 = 0, DB_TYPE_ORACLE = 1;
    private int dbType;
    private List sqlStatements;
    
    /**
     * Both file names must be given, even though only the one for the detected database is read.
     */
    public void install() throws UpdateException {
    	Properties args = getActionContext().getArgs();
		db2File = args.getProperty(DB2_FILE_ARG);
		if (db2File == null)
			throw new UpdateException("No argument provided: " + DB2_FILE_ARG);
		oracleFile = args.getProperty(ORACLE_FILE_ARG);
		if (oracleFile == null)
			throw new UpdateException("No argument provided: "
					+ ORACLE_FILE_ARG);

		processUpdate();
	}

	public void uninstall() throws UpdateException {
		Properties args = getActionContext().getArgs();
		db2File = args.getProperty(DB2_UNINST_FILE_ARG);
		oracleFile = args.getProperty(ORACLE_UNINST_FILE_ARG);


		// processUpdate reads the database type from the data file and skips the update when
		// no file is given for that type.
		if (db2File != null || oracleFile != null)
			processUpdate();
	}
    
    private void processUpdate() throws UpdateException
    {
    	
		// Only the value "false", in any case, skips the update; a missing updateDb counts as
		// "true".
		String updateDb = getActionContext().getUpdateContext().getInputProperty(
				"updateDb", "true");
		if (updateDb.equalsIgnoreCase("false")) {
			logger
					.info("Skipping DB updating: updateDb=" + updateDb);
			return;
		}
		
    	
    	
        try {
            dataFile = loadDataFile(getActionContext());
        } catch (Exception e) {
            throw new UpdateException("Error loading a file: " + DATA_FILE_PATH, e);
        }
        
        // The database type is checked before the file name, so a missing or unknown driver name
        // fails even when no SQL file would be run.
        dbType = getDbType();
        if ((isDb2() ? db2File : oracleFile) == null)
            return;
        dbUser = getDbUser();
        sqlStatements = parseSQLStatements();
        
        updateDB();
        
    }
    
    public static Properties loadDataFile(ActionContext actionContext) throws IOException, UpdateException 
    {
        // The stream constructor throws FileNotFoundException when the file is missing;
        // ClassLoaderFactory also calls this method and treats any exception as no data file.
        String productDir = actionContext.getUpdateContext().getProductDir();

        FileInputStream fi = new FileInputStream(new StringBuffer().append(productDir).append(File.separator).append(
                DATA_FILE_PATH).toString());
    
        Properties dataFile = new Properties();
        try {
            dataFile.load(fi);
        } finally {
            // A failed close is ignored so it cannot hide the loaded result or an error from load.
            try { fi.close(); } catch (IOException e) { }
        }
        
        return dataFile;
    }

    private DbUser getDbUser() throws UpdateException
    {
        DbUser user = new DbUser();
                        
        String login = dataFile.getProperty(JDBC_LOGIN_PARAM);
        if (login == null)
            throw new UpdateException(new StringBuffer().append("The parameter '").append(JDBC_LOGIN_PARAM).append(
                    "' can't be found.").toString());
        String password = dataFile.getProperty(JDBC_PASSWORD_PARAM);
        if (password == null)
            throw new UpdateException(new StringBuffer().append("The parameter '").append(JDBC_PASSWORD_PARAM).append(
                    "' can't be found.").toString());
        
        try {
			// When decrypt throws RemoteException, the password read from the file is used as it
			// is.
			password = AMCryptoManager.getInstance().decrypt(password);
		} catch (RemoteException e) {
		}
        
		user.setLogin(login);
        user.setPassword(password);

        return user;
    }

    private int getDbType() throws UpdateException
    {
        String driverName = dataFile.getProperty(JDBC_DRIVER_PARAM);
        if (driverName == null)
            throw new UpdateException(new StringBuffer().append("The parameter '").append(JDBC_DRIVER_PARAM).append(
                "' can't be found.").toString());
        
        int type = -1;
        
        // The driver name is matched by substring, with DB2Driver checked first; any other name
        // stops the update with an exception.
        if (driverName.indexOf("DB2Driver") >= 0) {
            type = DB_TYPE_DB2;
        }
        else if (driverName.indexOf("OracleDriver") >= 0) {
            type = DB_TYPE_ORACLE;
        }
        else {
            throw new UpdateException(new StringBuffer().append("Unknown DB vendor. Driver type: ").append(driverName).toString());
        }
        
        return type;
    }
    
    private boolean isDb2() {
        return dbType == DB_TYPE_DB2;
    }
    
    private List parseSQLStatements() throws UpdateException
    {
        // The SQL file is looked up in the action directory, not the product directory.
        String fileName = new StringBuffer().append(getActionContext().getActionDir()).append(
                File.separator).append((isDb2() ? db2File : oracleFile)).toString();

        TextFile file = new TextFile(fileName);
        if (!file.exists()) throw new UpdateException("Can't find the file with SQL statements: " + fileName);
        
        ArrayList lines = file.readLines();
        List sqlLines = new LinkedList();
        // Each non-blank line that does not start with "--" is one statement, with one trailing
        // semicolon dropped. Example: "  DELETE FROM t; " becomes "DELETE FROM t". A statement
        // spread over several lines is sent as several statements.
        for(int i  = 0; i < lines.size(); i++) {
            String line = ((String)lines.get(i)).trim();
            if (line.equals("") || line.startsWith("--"))
                continue;
            if (line.endsWith(";"))
                line = line.substring(0, line.length()-1);
            sqlLines.add(line);
        }
            
        return sqlLines;
    }
    
    private void updateDB() throws UpdateException {
		String url = dataFile.getProperty(JDBC_URL_PARAM);
        String driverName = dataFile.getProperty(JDBC_DRIVER_PARAM);
        String lastSqlStmnt = "";
        
        try {
            // Loads the driver class by name so DriverManager can find it.
            Class.forName(driverName);
            Connection conn = DriverManager.getConnection(url, dbUser.getLogin(),
                        dbUser.getPassword());
            
            try {
                // Statements run one at a time in file order, each with its own Statement that is
                // closed after use. The connection keeps JDBC's default auto-commit, so statements
                // run before a failure stay applied.
                for(Iterator iter = sqlStatements.iterator(); iter.hasNext(); ) {
                    Statement statement = conn.createStatement();
                    try {
                        lastSqlStmnt = (String)iter.next();
                        statement.executeUpdate(lastSqlStmnt);
                    } finally {
                        statement.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            throw new UpdateException(new StringBuffer().append("Error updating DB. Driver name: ").append(driverName).append(
                    ". SQL: ").append(lastSqlStmnt).toString(), e);
        }
	}

    public void prepareInstall() throws UpdateException {
    }

    public void rollbackInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
    }

    public void rollbackUninstall() throws UpdateException {
    }
    
    /**
     * Holds the login and the decrypted password built by getDbUser.
     */
    private class DbUser
    {
        private String login;
        private String password;
        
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

	static Class actionClass;

	/**
	 * Turns a missing class into NoClassDefFoundError, so the failure surfaces while the logger
	 * field is set up.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
