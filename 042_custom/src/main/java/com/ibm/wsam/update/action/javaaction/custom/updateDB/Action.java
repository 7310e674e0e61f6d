/*
 * Runs SQL scripts against the product database when this update action is installed or
 * uninstalled. processUpdate fills shared fields in a fixed order. It loads the JDBC settings from
 * bin/setenv.sh under the product directory into dataFile, then builds dbUser, picks dbType from
 * the driver name and parses the matching script into sqlStatements. updateDB then runs those
 * statements on one connection. A warning or exception whose code:state pair is configured as
 * already applied is suppressed, and an empty marker file is written in the action directory. Once
 * that file exists, uninstall and both rollbacks do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.updateDB;

import com.ibm.tivoli.security.AMCryptoManager;
import com.ibm.wsam.update.action.ActionStateChecker;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.TextFile;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class Action extends ActionBean {

    private static Logger logger = Logger.get(Action.class);

    private static String DB2_FILE_ARG = "db2File";

    private static String ORACLE_FILE_ARG = "oracleFile";
    
    private static final String DB2_UNINST_FILE_ARG = "db2UninstFile";
    
    private static final String ORACLE_UNINST_FILE_ARG = "oracleUninstFile";
    
    /**
     * The value is a space-separated list of code:state pairs. For example, "5:X1 7:Y2" becomes
     * two DBError entries.
     */
    private static final String ALREADY_APPLIED_ERROR_CODES_ARG = "alreadyAppliedErrorCodes";

    private static String JDBC_LOGIN_PARAM = "JDBC_USER";

    private static String JDBC_PASSWORD_PARAM = "JDBC_PASSWORD";

    private static String JDBC_DRIVER_PARAM = "JDBC_DRIVER_NAME";

    private static String JDBC_URL_PARAM = "JDBC_DRIVER_URL";

    /**
     * Resolved against the product directory and parsed with Properties.load, so only key=value
     * lines of the shell file give usable keys.
     */
    private static String DATA_FILE_PATH = ("bin" + File.separator + "setenv.sh");

    private Properties dataFile;

    private String db2File;

    private String oracleFile;

    private DbUser dbUser;

    /**
     * Stays null when the argument is absent; isAlreadyAppliedError then matches nothing and every
     * database error is rethrown.
     */
    private DBError[] alreadyAppliedErrorCodes;

    private static int DB_TYPE_DB2 = 0;

    private static int DB_TYPE_ORACLE = 1;

    private int dbType;

    /**
     * Filled by parseSQLStatements; each entry is one statement with its trailing semicolon
     * removed.
     */
    private List sqlStatements;

    public void install() throws UpdateException {
        // Both script arguments are required on install, although only the one matching the
        // detected database type is run.
        Properties args = getActionContext().getArgs();
        db2File = args.getProperty(DB2_FILE_ARG);
        if (db2File == null) {
            throw new UpdateException("No argument provided: " + DB2_FILE_ARG);
        }

        oracleFile = args.getProperty(ORACLE_FILE_ARG);
        if (oracleFile == null) {
            throw new UpdateException("No argument provided: " + ORACLE_FILE_ARG);
        }
        
        String aaWarnCodes = args.getProperty(ALREADY_APPLIED_ERROR_CODES_ARG);
        if (aaWarnCodes != null) {
            // The list is trimmed first, so outer spaces add no entries. Each entry must have the
            // form number:state, because the DBError constructor parses it.
            String[] aaCodesArray = aaWarnCodes.trim().split(" ");
            if (aaCodesArray.length > 0) {
                alreadyAppliedErrorCodes = new DBError[aaCodesArray.length];
                for(int i=0; i<aaCodesArray.length; i++) {
                    alreadyAppliedErrorCodes[i] = new DBError(aaCodesArray[i]);
                }
            }
        }

        processUpdate();
    }

    public void uninstall() throws UpdateException {
        // The marker means install found the changes already present, so there is nothing to undo.
        if(!isActionAlreadyApplied()) {
            Properties args = getActionContext().getArgs();
            db2File = args.getProperty(DB2_UNINST_FILE_ARG);
            oracleFile = args.getProperty(ORACLE_UNINST_FILE_ARG);
            // processUpdate sets dbType first and then uses the uninstall file for that database
            // type, doing nothing if that file is not given.
            if(db2File != null || oracleFile != null) {
                processUpdate();
            }
        }
    }

    private void processUpdate() throws UpdateException {
        // The input property defaults to "true"; only "false", in any letter case, skips the
        // update.
        String updateDb = getActionContext().getUpdateContext().getInputProperty("updateDb", "true");
        if (updateDb.equalsIgnoreCase("false")) {
            logger.info("Skipping DB updating: updateDb=" + updateDb);
            return;
        }

        try {
            dataFile = loadDataFile(getActionContext());
        } catch (Exception e) {
            throw new UpdateException("Error loading a file: " + DATA_FILE_PATH, e);
        }

        // These calls read dataFile, so they must follow the load. dbType must be set before isDb2
        // picks the script. getDbUser and getDbType throw if their keys are missing.
        dbUser = getDbUser();
        dbType = getDbType();
        // Only the uninstall path can reach here with a null script for the detected type, because
        // install rejects missing arguments.
        if ((isDb2() ? db2File : oracleFile) == null) {
            return;
        }
        sqlStatements = parseSQLStatements();
        updateDB();
    }
    
    /**
     * Opening fails if setenv.sh is missing. Once opened, the stream is closed even when load
     * throws.
     */
    public static Properties loadDataFile(ActionContext actionContext) throws IOException, UpdateException {
        String productDir = actionContext.getUpdateContext().getProductDir();
        FileInputStream fi = new FileInputStream(productDir + File.separator + DATA_FILE_PATH);
        Properties dataFile = new Properties();
        try {
            dataFile.load(fi);
        } finally {
            try {
                fi.close();
            } catch (IOException e) {
            }
        }
        return dataFile;
    }

    private DbUser getDbUser() throws UpdateException {
        DbUser user = new DbUser();

        String login = dataFile.getProperty(JDBC_LOGIN_PARAM);
        if (login == null) {
            throw new UpdateException("The parameter '" + JDBC_LOGIN_PARAM + "' can't be found.");
        }
        String password = dataFile.getProperty(JDBC_PASSWORD_PARAM);
        if (password == null) {
            throw new UpdateException("The parameter '" + JDBC_PASSWORD_PARAM + "' can't be found.");
        }
        // If decryption throws RemoteException, the raw value from the file is kept as the
        // password.
        try {
            password = AMCryptoManager.getInstance().decrypt(password);
        } catch (RemoteException e) {
        	// the security string in setenv.sh could not be decoded. Suppress the exception 
        }
        user.setLogin(login);
        user.setPassword(password);
        return user;
    }

    private int getDbType() throws UpdateException {
        String driverName = dataFile.getProperty(JDBC_DRIVER_PARAM);
        if (driverName == null) {
            throw new UpdateException("The parameter '" + JDBC_DRIVER_PARAM + "' can't be found.");
        }

        int type = -1;
        // These are case-sensitive substring tests, with DB2 tested first. For example,
        // "com.ibm.db2.jcc.DB2Driver" selects DB2 and "oracle.jdbc.driver.OracleDriver" selects
        // Oracle.
        if (driverName.indexOf("DB2Driver") >= 0) { // DB2
            type = DB_TYPE_DB2;
        } else if (driverName.indexOf("Oracle") >= 0) { // ORACLE
            type = DB_TYPE_ORACLE;
        } else {
            throw new UpdateException("Unknown DB vendor. Driver type: " + driverName);
        }
        return type;
    }

    private boolean isDb2() {
        return (dbType == DB_TYPE_DB2);
    }

    private List parseSQLStatements() throws UpdateException {
        // The script name is resolved against the action directory, not the product directory.
        String fileName = getActionContext().getActionDir() + File.separator + (isDb2() ? db2File : oracleFile);

        TextFile file = new TextFile(fileName);

        if (!file.exists()) {
            throw new UpdateException("Can't find the file with SQL statements: " + fileName);
        }
        ArrayList lines = file.readLines();
        List sqlLines = new LinkedList();

        String sqlQuery = "";
        // Lines are trimmed, and blank lines and lines starting with "--" are skipped. A statement
        // ends only at a line ending in ";". For example, the lines "CREATE TABLE T (" and "A
        // INT);" give "CREATE TABLE T ( A INT)". Text after the last semicolon is dropped, and a
        // semicolon in mid-line does not split.
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.get(i)).trim();
            if (!line.equals("") && !line.startsWith("--")) {
                if (line.endsWith(";")) {
                    line = line.substring(0, line.length() - 1);
                    sqlQuery += line;
                    sqlLines.add(sqlQuery);
                    sqlQuery = "";
                } else {
                    sqlQuery += line + " ";
                }
            }
        }

        return sqlLines;
    }

    private void updateDB() throws UpdateException {
        String url = dataFile.getProperty(JDBC_URL_PARAM);
        String driverName = dataFile.getProperty(JDBC_DRIVER_PARAM);

        String lastSqlStmnt = null;
        try {

            // Loads the driver class named in setenv.sh so DriverManager can find it for the URL.
            Class.forName(driverName);
            java.sql.Connection conn = DriverManager.getConnection(url, dbUser.getLogin(), dbUser.getPassword());

            try {

                java.sql.Statement statement;

                String sql;
                // Statements run in file order. A matching warning marks the action as applied,
                // but execution goes on with the next statement.
                for (Iterator iter = sqlStatements.iterator(); iter.hasNext();) {
                    statement = conn.createStatement();
                    sql = lastSqlStmnt = (String) iter.next();
                    statement.executeUpdate(sql);
                    SQLWarning warning = statement.getWarnings();
                    // SQLWarning is a subclass of SQLException, so warnings are checked against
                    // the same code:state pairs as errors.
                    if (warning != null && isAlreadyAppliedError(warning)) {
                        markActionAsAlreadyApplied();
                    }

                }
            } finally {
                conn.close();
            }

        } catch (Throwable e) {
            // A matching SQLException is suppressed and marked, but the statements after the
            // failing one are not run. Any other Throwable is logged and rethrown as
            // UpdateException naming the last statement tried. The password is logged only as OK
            // or null.
            boolean supressException = false;
            if(e instanceof SQLException && isAlreadyAppliedError((SQLException) e)) {
                supressException = true;
                markActionAsAlreadyApplied();
            } 
            if(!supressException) {
                logger.error("Error updating DB. ", e);
                logger.info("DB driver: " + driverName);
                logger.info("URL: " + url);
                logger.info("Login: " + dbUser.getLogin());
                logger.info("Password: " + (dbUser.getPassword() != null ? "OK" : "null"));

                if (lastSqlStmnt != null) {
                    throw new UpdateException("Error updating DB. SQL: " + lastSqlStmnt, e);
                } else {
                    throw new UpdateException("Error updating DB", e);
                }
            }
        }
    }

    public void prepareInstall() throws UpdateException {
    }

    public void rollbackInstall() throws UpdateException {
        if(!isActionAlreadyApplied()) {
            int actionId = getActionContext().getActionInfo().getActionId();
            String actionDir = getActionContext().getActionDir();
            // The state is read before uninstall runs. A failed undo is rethrown only when the
            // action is recorded as installed; otherwise it is logged and dropped.
            int state = ActionStateChecker.getActionState(actionId, actionDir);
            try {
                uninstall();
            } catch(UpdateException e) {
                if(state == ActionStateChecker.STATE_INSTALLED) {
                    throw(e);
                }
                logger.info("Rollback: " + e.getMessage() + " Error suppressed.");
            }
        }
    }

    public void prepareUninstall() throws UpdateException {
    }

    public void rollbackUninstall() throws UpdateException {
        if(!isActionAlreadyApplied()) {
            int actionId = getActionContext().getActionInfo().getActionId();
            String actionDir = getActionContext().getActionDir();
            // This mirrors rollbackInstall: a failed reinstall is rethrown only when the recorded
            // state is uninstalled.
            int state = ActionStateChecker.getActionState(actionId, actionDir);
            try {
                install();
            } catch(UpdateException e) {
                if(state == ActionStateChecker.STATE_UNINSTALLED) {
                    throw(e);
                }
                logger.info("Rollback: " + e.getMessage() + " Error suppressed.");
            }
        }
    }
    
    /**
     * Builds a DBError from the exception's error code and SQL state and compares it with each
     * configured pair. The first match logs a warning and ends the search.
     */
    private boolean isAlreadyAppliedError(SQLException err) {
        boolean res = false;
        if(alreadyAppliedErrorCodes != null) {
            DBError dberr = new DBError(err);
            for(int i=0; i<alreadyAppliedErrorCodes.length; i++) {
                if(dberr.equals(alreadyAppliedErrorCodes[i])){
                    logger.warn("Suppressing an SQL error occured during the db update - "+err.getMessage(), err);
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Writes an empty file. If creating it fails, the failure is only logged, so later
     * isActionAlreadyApplied checks return false.
     */
    private void markActionAsAlreadyApplied() {
        String fileName = getMarkerFileName();
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            out.close();
        } catch (IOException e) {
            int actionId = getActionContext().getActionInfo().getActionId();
            logger.warn("Can't create marker file for action updateDB, id=" + actionId, e);
        }
    }

    private boolean isActionAlreadyApplied() {
        return (new File(getMarkerFileName())).isFile();
    }

    private String getMarkerFileName() {
        String actionDir = getActionContext().getActionDir();
        int actionId = getActionContext().getActionInfo().getActionId();
        // For example, actionDir "act" with id 7 gives the absolute form of act followed by
        // "already_applied.7".
        return (new File(actionDir)).getAbsolutePath() + File.separator + "already_applied." + actionId;
    }
    
    class DBError {
        private int code;
        private String state;
        /**
         * Takes the first two colon-separated fields, so "5:X1" gives code 5 and state "X1".
         * Without a colon, indexing throws ArrayIndexOutOfBoundsException, and a non-numeric code
         * throws NumberFormatException.
         */
        public DBError(String pattern) {
            String[] vars = pattern.split(":");
            this.code = Integer.parseInt(vars[0]);
            this.state = vars[1];
        }
        public DBError(SQLException err) {
            this.code = err.getErrorCode();
            this.state = err.getSQLState();
        }
        public boolean equals(Object obj) {
            if(obj == null) {
                return false;
            }
            //check that these are the same instance
            if (obj == this) {
                return true;
             }
            // Any non-DBError argument throws ClassCastException here. A null SQL state from the
            // driver matches only another null state. hashCode is not overridden.
            DBError other = (DBError)obj;
            return (this.code == other.code && (this.state == null ? other.state == null : this.state.equals(other.state)));
        }
        
    }

    /**
     * Holds the login and the password from setenv.sh, decrypted when that succeeded, for
     * DriverManager.getConnection.
     */
    private class DbUser {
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
}
