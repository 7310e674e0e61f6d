/*
 * Holds the English texts of the update installer's log and error messages as public String
 * constants. The numbered slots {0}, {1} and so on are filled from the arguments passed with the
 * message, in order. OsUtils, for example, passes MSG_RUNCMD with the quoted command line and
 * MSG_COMMAND_RC with the exit code. The comment headings (Generic, Commons, Log, Config, Prepare,
 * Exec) only group the constants and restrict nothing, so any constant can be used from any phase.
 * When a text is edited, its placeholder numbers must stay in step with what callers pass.
 */
package com.ibm.wsam.update.resources;

/**********************************************************************************
 * Message texts used by the update installer
 **********************************************************************************/
public class CoreMessageBundle
{

	/**
	 * {0} is the update that is found already installed; the text reports a skip rather than a
	 * failure.
	 */
	public static final String	MSG_SKIP_UPDATE	= "The update {0} is already installed, skipping.";

	// Generic

	public static final String	MSG_INSTALLER_FAILED	= "Failed: {0}";

	/**
	 * One literal with embedded \n breaks, so it prints as a multi-line block. Each action option
	 * takes an optional parameters file, shown in brackets. Because the list is typed out here and
	 * not built from anything, a new option has to be added to this text by hand.
	 */
	public static final String	MSG_CMDLINE_HELP	= "Command line syntax:\n  -?\n  -h\n  -prepareInstall   [parametersFile]\n  -install          [parametersFile]\n  -prepareUninstall [parametersFile]\n  -uninstall        [parametersFile]";

	public static final String	MSG_CMDLINE_WRONG	= "Command line syntax is wrong";

	public static final String	MSG_LOG	= "Logging details into {0}";

	/**
	 * Both numbers are in kilobytes, {0} required and {1} available, so callers must convert
	 * first; 2048 and 1024 print as "required 2048KB available 1024KB".
	 */
	public static final String	MSG_NO_SPACE	= "Not enough free space is available on the target partion, required {0}KB available {1}KB";

	public static final String	MSG_WRONG_APPSERVER_VERSION	= "Wrong APPSERVER_VERSION: {0}";

	public static final String	MSG_WRONG_VERSION_ID	= "Wrong version ID: {0}";

	public static final String	MSG_WRONG_VERSION4	= "Wrong version number {0}";

	/**
	 * Takes two values, {0} and {1}, unlike MSG_WRONG_VERSION4 above, which reports a single
	 * version number.
	 */
	public static final String	MSG_WRONG_VERSION	= "Wrong version {0} or {1}";

	public static final String	MSG_WRONG_DISK_SPACE	= "Wrong disk space required value";

	/**
	 * In MessageFormat quoting, a doubled apostrophe stands for one literal apostrophe, so
	 * "Can''t" prints as "Can't"; keep it doubled when editing any text here that has
	 * placeholders.
	 */
	public static final String	MSG_CANT_FIND_RESOURCE	= "Can''t find resource {0}";

	public static final String	MSG_CANT_SAVE_RESOURCE	= "Failed to save resource {0} as file {1}";

	public static final String	MSG_WRONG_PRODUCT_LOCATION	= "Wrong product location specified: {0}";

	public static final String	MSG_INTERNAL_ERROR	= "Internal error: {0}";

	/**
	 * {0} is the missing property name and {1} is the installer properties file it was expected
	 * in.
	 */
	public static final String	MSG_INSTALLER_PROP_MISSING	= "Property {0} is missing from the installer properties file {1}";

	public static final String	MSG_NO_VERSION	= "No version file {0} found, verify that the correct product location specified";

	public static final String	MSG_NOT_DIR	= "{0} is not a directory.";
	
	/**
	 * {0} and {1} are two property names, either of which is accepted; {2} is the file searched.
	 */
	public static final String	MSG_NO_PROD_VERSION	= "Missing property {0} or {1} from {2}";

	public static final String	MSG_CANT_OPEN_LOG	= "Can''t open log file {0}: {1}";
	
	public static final String	MSG_FAILED_CLOSE_FILE	= "Failed to close file {0}: {1}";

	// Commons

	public static final String	MSG_ZIP_OPEN_FAILED	= "Failed to open package {0}: {1}";

	public static final String	MSG_FAILED_ZIP_ENTRY	= "Failed to open entry {0} in the package {1}: {2}";

	public static final String	MSG_FAILED_GETATTRS	= "Failed to get attributes for the file {0}: {1}";

	public static final String	MSG_LOAD_PROPS	= "Failed to load properties from file {0}: {1}";

	public static final String	MSG_STORE_PROPS	= "Failed to store properties {0}: {1}";

	public static final String	MSG_CANT_LOAD_PROPS	= "Failed to load properties from {0}: {1}";

	/**
	 * OsUtils.runCommand rethrows every exception that reaches its catch wrapped with this text,
	 * including its own timeout and stream-reading UpdateExceptions.
	 */
	public static final String	MSG_PROC_EXEC	= "Failed to execute process: {0}";

	/**
	 * Has no placeholder. runCommand throws it both when the stream readers outlive their wait and
	 * when the process outlives the second wait, so the text alone does not tell which stage ran
	 * out of time.
	 */
	public static final String	MSG_TIMEOUT	= "Timedout waiting for the command to complete.";

	/**
	 * MSG_STDOUT and MSG_STDERR are handed to StreamReaderThread together with the stream each one
	 * reads, marking which stream a line came from; how {0} is filled depends on that class.
	 */
	public static final String	MSG_STDOUT	= "stdout: {0}";

	public static final String	MSG_STDERR	= "stderr: {0}";

	/**
	 * Thrown by runCommand when either reader thread recorded a Throwable while draining its
	 * stream.
	 */
	public static final String	MSG_ERROR_READING_STD	= "Failed to read process output: {0}";

	public static final String	MSG_WAIT_PROC	= "Failed to get process return code: {0}";

	/**
	 * Logged with the Integer exit code only after the process has finished within its time limit.
	 */
	public static final String	MSG_COMMAND_RC	= "Command exited with code {0}";

	/**
	 * {0} is the remaining time budget in whole seconds (milliseconds divided by 1000, with
	 * integer division). For example, 600000 ms minus 2500 ms spent reading leaves 597500 ms,
	 * which prints as 597.
	 */
	public static final String	MSG_CMD_STREAMS_CLOSED	= "The child process closed streams, waiting {0} seconds for process to terminate";

	/**
	 * The doubled apostrophes around {0} print as single quotes around the path, for example
	 * 'C:\tmp'.
	 */
	public static final String	MSG_CANONICAL_PATH	= "Failed to get canonical path for file ''{0}'': {1}";

	public static final String	MSG_SET_FILE_GROUP	= "Setting file group {0} for file {1}";

	public static final String	MSG_SET_FILE_OWNER	= "Setting file owner {0} for file {1}";

	public static final String	MSG_FAILED_DELETE_DIR	= "Failed to delete directory {0}";

	public static final String	MSG_FAILED_DELETE_FILE	= "Failed to delete file {0}";

	public static final String	MSG_DELETING_FILE	= "Deleting file {0}";

	public static final String	MSG_CANT_REMOVE_FILE	= "Can''t remove file {0}";

	public static final String	MSG_FAILED_CREATE_DIR	= "Failed to create directory {0}";

	public static final String	MSG_CANT_CREATE_FILE	= "Failed to create file {0}: {1}";

	public static final String	MSG_ERROR_READING_FILE	= "Failed to read file {0}: {1}";

	public static final String	MSG_FAILED_COPY_FILE	= "Failed to copy file {0} to file {1}: {2}";

	public static final String	MSG_IS_FILESERVICE	= "InstallShield FileService error: {0}";

	public static final String	MSG_RUN_IS	= "Failed to start InstallShield: {0}";

	/**
	 * Printed as a header line. The four leading spaces in MSG_INSTALLER_PROP indent each
	 * key=value line, with {0} as the key and {1} as the value.
	 */
	public static final String	MSG_INSTALLER_PROPS	= "Installer input properties:";

	public static final String	MSG_INSTALLER_PROP	= "    {0}={1}";

	public static final String	MSG_INSTALLER_VERSION	= "Update installer version {0}";

	public static final String	MSG_READ_INSTALLER_PROPS	= "Failed to read installer.properties: {0}";
	
	public static final String	MSG_SUBST_VARS	= "Substituting variables in file {0}";

	public static final String	MSG_ERROR_SUBST	= "Failed to substitute variable in file {0}: {1}";

	// Log

	public static final String	MSG_FAILED_WRITE_FILE	= "Failed to write file {0}: {1}";

	public static final String	MSG_FAILED_ROLLBACK	= "Rollback failed, look into log {0}.";

	public static final String	MSG_FAILED_STORE_PROPS	= "Failed to store properties to {0}: {1}";

	public static final String	MSG_FAILED_SETATTRS	= "Failed to set attributes for the file {0}: {1}";

	public static final String	MSG_CANT_DELETE_LOCK	= "Can''t delete lock file ''{0}''.";

	public static final String	MSG_CANT_UPDATE_LOCK	= "Failed to update lock file {0}: {1}";

	/**
	 * Four arguments in this order: the action holding the lock, its time, the log to read, and
	 * the lock file path that the user may delete.
	 */
	public static final String	MSG_PRODUCT_LOCKED	= "The product is locked for action {0} at time {1}, see {2} log for details. To remove lock delete file {3}";

	// Config

	public static final String	MSG_ZIP_DIR	= "Failed to zip directory {0} into file {1}: {2}";

	public static final String	MSG_PACKAGE_CLOSE	= "Failed to close package {0}: {1}";

	/**
	 * {0} is the closing bracket character that was expected but not found.
	 */
	public static final String	MSG_NO_CLOSING_BRACKET	= "No closing {0}";

	public static final String	MSG_CLEAN_TMP	= "Failed to cleanup temporary directory {0}: {1}";

	public static final String	MSG_EX_PREP_INSTALL	= "Action: prepare install";

	public static final String	MSG_EX_PREP_UNINSTALL	= "Action: prepare uninstall";

	public static final String	MSG_BACKUP_INSTALL_INFO	= "Failed to read backup info from the package {0}: {1}";

	public static final String	MSG_INPUTS_READ	= "Failed to read properties file {0} stored by the installer: {1}";

	public static final String	MSG_NO_UPDATES	= "No updates to install.";

	public static final String	MSG_UPDATE_LE	= "Update is already installed";

	public static final String	MSG_MISSING_FIXPACK	= "Fixpack {0} is required.";

	public static final String	MSG_DIFF_M_VER	= "Prerequisite fixpack {0} is not installed.";

	public static final String	MSG_WRONG_VR	= "Update should have the same V.R (version and release)";

	public static final String	MSG_UPDATE_XML	= "Failed to parse update.xml for the update package {0}: {1}";

	public static final String	MSG_SCRIPT_FAILED	= "Installation script {0} failed.";

	public static final String	MSG_DEFAULT_OWNER	= "Default ITCAM file owner: {0}";

	public static final String	MSG_DEFAULT_OWNER_GROUP	= "Default ITCAM file group: {0}";

	public static final String	MSG_NO_ZIP_ENTRY	= "Failed to find entry {0} in the package {1}";

	public static final String	MSG_REQ_FIX	= "Prerequisite fix {0} is not installed";

	public static final String	MSG_VER_CANT_READ	= "Can''t read version file {0}: {1}";

	public static final String	MSG_EAR_INSTALL_FAILED	= "Failed to update application {0} with EAR {1}";

	public static final String	MSG_UPDATE_EAR	= "Update application {0} with EAR {1}";

	public static final String	MSG_READING_DC_PROP	= "Reading configured DC properties file {0}";

	public static final String	MSG_WRONG_DCINPUTS	= "Error in reading properties file {0}: {1}";

	public static final String	MSG_FREE_SPACE	= "Disk space required {0}, disk space available {1}";

	/**
	 * {1} appears before {0}, so the second argument is printed first; swapping the arguments at a
	 * call site changes the output.
	 */
	public static final String	MSG_UPDATE_FILE	= "An update file found {1}, {0}";

	public static final String	MSG_INSTALLER_SUCCESS	= "Finished successfully";

	public static final String	MSG_CANT_READ_FILE	= "Failed to read file {0}: {1}";

	public static final String	MSG_CANT_JAVA_VERSION	= "Can''t determine Java version for JAVA_HOME {0}";

	// Prepare

	public static final String	MSG_UNKNOWN_VAR	= "Unknown variable {0}";

	public static final String	MSG_WRONG_FIX_VERSION	= "Wrong fix version {0}: {1}";

	public static final String	MSG_INFL_MISSING_PROPERTY	= "Required property {0} is missing from the input file";

	public static final String	MSG_INFL_WRONG_PROP_VAL	= "The property {0} of the input file specifies wrong value";

	public static final String	MSG_EMPTY_BOM_FILENAME	= "Filename is empty";

	public static final String	MSG_WRONG_BOM_FLAG	= "Wrong BOM flag {0} in flags {1}";

	public static final String	MSG_UNKNOWN_BOM_VAR	= "Unknown filename variable {0}";

	/**
	 * Has no placeholder and no MSG_ prefix, as do BOM_FILE_READ and BOM_FILE_PARSE_ERROR below,
	 * so search for these constants by their exact names.
	 */
	public static final String	BOM_NO_VAR_NAME	= "No variable name in curly brackets";

	public static final String	MSG_BOM_NO_CLOS_CURLY	= "No closing curly bracket in the filename";

	public static final String	MSG_WRONG_ACCESS_MODE	= "Wrong access mode number {0}: {1}";

	public static final String	MSG_WRONG_ACCESS_MODE_BIT	= "Wrong access mode bit {0}";

	public static final String	BOM_FILE_READ	= "BOM file read error: {0}";

	public static final String	BOM_FILE_PARSE_ERROR	= "Failed to parse BOM line {0}: {1}";

	public static final String	MSG_BOM_CLOSE_ERROR	= "Failed to close BOM file stream: {0}";

	public static final String	MSG_OPEN_FILE	= "Failed to open file {0}: {1}";

	public static final String	MSG_BOM_LINE_SYNTAX	= "BOM line has wrong syntax: {0}";

	// Exec

	public static final String	MSG_FAILED_RESTORE_FILES	= "Failed to restore files";

	public static final String	MSG_FILE_INSTALL_FAILED	= "Failed to install files";

	public static final String	NOTHING_UNINSTALL	= "No updates selected for uninstall";

	public static final String	MSG_EX_INSTALL	= "Action: install";

	public static final String	MSG_EX_UNINSTALL	= "Action: uninstall";

	public static final String	MSG_INSTALL_FAILED	= "Installation failed";

	public static final String	MSG_UPDATE_MISMATCH	= "Mismatch between update type and the product. Both should be either DC or MS.";

	/**
	 * {0} is the state the runtime is actually in and {1} is the state required for the action.
	 */
	public static final String	MSG_RUNTIME_STATE	= "Product runtime is in state {0} but state {1} is required.";

	public static final String	MSG_PRODUCT_VERSION	= "Product runtime version {0}, fixes: {1}";

	/**
	 * runCommand fills {0} with every argument wrapped in double quotes and followed by a space,
	 * for example "/bin/sh" "-c" "ls" .
	 */
	public static final String	MSG_RUNCMD	= "Running command: {0}";

	public static final String	MSG_ROLLBACK	= "Doing rollback";

	public static final String	MSG_PREPARING_INSTALL	= "Preparing installation for the following updates: {0}";

	public static final String	MSG_BACKUP_FILE	= "Backing up file {0}";

	public static final String	MSG_INSTALL_FILE	= "Updating file {0}";

	public static final String	MSG_RESTORE_FILE	= "Restoring file {0}";

	/**
	 * {0} here is the set of updates installed together; MSG_BACKUP_UPDATE below prints one
	 * tab-indented update per line.
	 */
	public static final String	MSG_BACKUP	= "Updates installed {0}";

	public static final String	MSG_BACKUP_NOT_UNIT	= "All updates installed together should selected to uninstall together";

	public static final String	MSG_BACKUP_UPDATE	= "\t{0}";

}
