package com.ibm.wsam.update.resources;

/**
 * Message texts for the update installer; {n} tokens are filled in order from the arguments passed
 * with the message.
 */
public class CoreMessageBundle {

    /** Startup message, logged just after installer starts. **/
    public static final String MSG_INSTALLER_STARTING = "Running the update installer";

    /**
     * {0} takes the exception message of the failed action.
     */
    public static final String MSG_INSTALLER_FAILED = "Failed: {0}";

    public static final String MSG_INSTALLER_SUCCESS = "Finished successfully";

    /**
     * Reported when BOM file specifies an illegal flag for the filename.
     **/
    public static final String MSG_WRONG_BOM_FLAG = "Wrong BOM flag {0} in flags {1}";

    /** Message shown when command line is wrong. **/
    public static final String MSG_CMDLINE_HELP = "Command line syntax:\n"
                    + "  -?\n"
                    + "  -h\n"
                    + "  -prepareInstall   [parametersFile]\n"
                    + "  -install          [parametersFile]\n"
                    + "  -prepareUninstall [parametersFile]\n"
                    + "  -uninstall        [parametersFile]";

    /** Message emitted when command line is wrong. **/
    public static final String MSG_CMDLINE_WRONG = "Command line syntax is wrong";

    /**
     * Error message used when a version ID can't be parsed.
     **/
    public static final String MSG_WRONG_VERSION_ID = "Wrong version ID: {0}";

    /**
     * Error message used when zipping a directory fails.
     **/
    public static final String MSG_ZIP_DIR = "Failed to zip directory {0} into file {1}: {2}";

    /**
     * Error message when one or more of the input properties have wrong value.
     **/
    public static final String MSG_INFL_WRONG_PROP_VAL = "The property {0} of the input file specifies wrong value";

    /**
     * Message used to log process stdout.
     **/
    public static final String MSG_STDOUT = "stdout: {0}";

    /** Error message describing missing closing bracket in the BOM file. **/
    public static final String MSG_BOM_NO_CLOS_CURLY = "No closing curly bracket in the filename";

    /** Message shown when failed to open package file. **/
    public static final String MSG_ZIP_OPEN_FAILED = "Failed to open package {0}: {1}";

    /** Message shown when failed to read backup info from package file. **/
    public static final String MSG_BACKUP_INSTALL_INFO = "Failed to read backup info from the package {0}: {1}";

    /** Message shown when failed to read inputs properties file. **/
    public static final String MSG_INPUTS_READ = "Failed to read properties file {0} stored by the installer: {1}";

    /**
     * Error message used when a path is not a directory.
     **/
    public static final String MSG_NOT_DIR = "{0} is not a directory.";

    /**
     * Error message shown when an empty filename appears in the BOM file.
     **/
    public static final String MSG_EMPTY_BOM_FILENAME = "Filename is empty";

    /**
     * Error message describing that the specified product location is wrong.
     **/
    public static final String MSG_WRONG_PRODUCT_LOCATION = "Wrong product location specified: {0}";

    /** Line listing one installer property. **/
    public static final String MSG_INSTALLER_PROP = "    {0}={1}";

    /**
     * Internal error message used to report a programming error.
     **/
    public static final String MSG_INTERNAL_ERROR = "Internal error";

    /** Error message for a wrong APPSERVER_VERSION value. **/
    public static final String MSG_WRONG_APPSERVER_VERSION = "Wrong APPSERVER_VERSION: {0}";

    /**
     * Message used to report failure to delete a temporary directory.
     **/
    public static final String MSG_CLEAN_TMP = "Failed to cleanup temporary directory {0}: {1}";

    /** Message emitted when failed to read BOM file **/
    public static final String BOM_FILE_READ = "BOM file read error: {0}";

    /** Message emitted when no version file is found in the product location. **/
    public static final String MSG_NO_VERSION = "No version file {0} found, verify that the correct product location specified";

    /**
     * Reported when a BOM filename has empty curly brackets.
     */
    public static final String BOM_NO_VAR_NAME = "No variable name in curly brackets";

    /** Message emitted to the log file about default owner name. **/
    public static final String MSG_DEFAULT_OWNER = "Default WSAM file owner: {0}";

    /** Message emitted to the log file about default group of the WSAM files. **/
    public static final String MSG_DEFAULT_OWNER_GROUP = "Default WSAM file group: {0}";

    /**
     * Error message used when an access mode number is wrong.
     **/
    public static final String MSG_WRONG_ACCESS_MODE = "Wrong access mode number {0}: {1}";

    /**
     * {0} is the version number that was rejected.
     */
    public static final String MSG_WRONG_VERSION4 = "Wrong version number {0}";

    /**
     * Shown when the update type (DC or MS) doesn't match the product.
     **/
    public static final String MSG_UPDATE_MISMATCH = "Mismatch between update type and the product. Both should be either DC or MS.";

    /**
     * {0} is the current runtime state and {1} the state the action needs.
     */
    public static final String MSG_RUNTIME_STATE = "Product runtime is in state {0} but state {1} is required.";

    /** The message is shown when an error occur during close of the bom file **/
    public static final String MSG_BOM_CLOSE_ERROR = "Failed to close BOM file stream: {0}";

    /** Message generated when product version can't be determined. **/
    public static final String MSG_NO_PROD_VERSION = "Missing property {0} or {1} from {2}";

    /**
     * {0} is the log file and {1} the cause.
     */
    public static final String MSG_CANT_OPEN_LOG = "Can''t open log file {0}: {1}";

    /**
     * Seen when the process streams are closed before it has finished.
     **/
    public static final String MSG_CMD_STREAMS_CLOSED = "The child process closed streams, waiting {0} seconds for process to terminate";

    /** Error message for a BOM line that fails to parse. **/
    public static final String BOM_FILE_PARSE_ERROR = "Failed to parse BOM line {0}: {1}";

    /**
     * {0} is the file whose variables are being replaced.
     */
    public static final String MSG_SUBST_VARS = "Substituting variables in file {0}";

    /**
     * {0} carries the InstallShield error text.
     */
    public static final String MSG_IS_FILESERVICE = "InstallShield FileService error: {0}";

    /**
     * {0} is the offending BOM line.
     */
    public static final String MSG_BOM_LINE_SYNTAX = "BOM line has wrong syntax: {0}";

    /** Message emitted when an error occurs while reading process output **/
    public static final String MSG_ERROR_READING_STD = "Failed to read process output: {0}";

    /** Message emitted when wrong version is rejected. **/
    public static final String MSG_WRONG_VERSION = "Wrong version {0} or {1}";

    /**
     * {0} is the package and {1} the parse error.
     */
    public static final String MSG_UPDATE_XML = "Failed to parse update.xml for the update package {0}: {1}";

    /**
     * {0} is the entry name and {1} the package.
     */
    public static final String MSG_NO_ZIP_ENTRY = "Failed to find entry {0} in the package {1}";

    /** Message emitted when updated files installation fails. **/
    public static final String MSG_FILE_INSTALL_FAILED = "Failed to install files";

    /**
     * Message emitted when timed out waiting for a command to complete.
     **/
    public static final String MSG_TIMEOUT = "Timedout waiting for the command to complete.";

    /**
     * Message emitted when failed to parse Java version information from
     * JAVA_HOME.
     **/
    public static final String MSG_CANT_JAVA_VERSION = "Can''t determine Java version for JAVA_HOME {0}";

    /**
     * Used when the uninstall selection is empty.
     */
    public static final String NOTHING_UNINSTALL = "No updates selected for uninstall";

    /** Seen when fix version is wrong. **/
    public static final String MSG_WRONG_FIX_VERSION = "Wrong fix version {0}: {1}";

    /**
     * Message is issued when retreiving process exit status fails.
     **/
    public static final String MSG_WAIT_PROC = "Failed to get process return code: {0}";

    /** Reported when rollback isn't successful. **/
    public static final String MSG_FAILED_ROLLBACK = "Rollback failed, look into log {0}.";

    /** Message seen when a named zip entry can't be accessed. **/
    public static final String MSG_FAILED_ZIP_ENTRY = "Failed to open entry {0} in the package {1}: {2}";

    /**
     * Message issued when prerequisite fix doesn't exist.
     **/
    public static final String MSG_REQ_FIX = "Prerequisite fix {0} is not installed";

    /** Message used when required property is not set in input properties. **/
    public static final String MSG_INFL_MISSING_PROPERTY = "Required property {0} is missing from the input file";

    /** The message includes a token with the cause. **/
    public static final String MSG_PROC_EXEC = "Failed to execute process: {0}";

    /** Message issued when failed to remove file. **/
    public static final String MSG_CANT_REMOVE_FILE = "Can''t remove file {0}";

    /**
     * {0} is the version file and {1} the cause.
     */
    public static final String MSG_VER_CANT_READ = "Can''t read version file {0}: {1}";

    /**
     * {0} lists the updates being prepared.
     */
    public static final String MSG_PREPARING_INSTALL = "Preparing installation for the following updates: {0}";

    /**
     * {0} is the file copied to backup before it is replaced.
     */
    public static final String MSG_BACKUP_FILE = "Backing up file {0}";

    /**
     * {0} is the file being replaced.
     */
    public static final String MSG_INSTALL_FILE = "Updating file {0}";

    /**
     * Informational message emitted when a file is restored when doing rollback.
     **/
    public static final String MSG_RESTORE_FILE = "Restoring file {0}";

    /**
     * {0} is the invalid mode bit.
     */
    public static final String MSG_WRONG_ACCESS_MODE_BIT = "Wrong access mode bit {0}";

    /** Message emitted when files failed to be restored. **/
    public static final String MSG_FAILED_RESTORE_FILES = "Failed to restore files";

    /**
     * {0} is the file being removed.
     */
    public static final String MSG_DELETING_FILE = "Deleting file {0}";

    /**
     * {0} is the application and {1} the EAR file.
     */
    public static final String MSG_EAR_INSTALL_FAILED = "Failed to update application {0} with EAR {1}";

    /**
     * Header for a backup listing; each update follows as a MSG_BACKUP_UPDATE line.
     */
    public static final String MSG_BACKUP = "Updates installed {0}";

    /** Message appears if the required disk space value is wrong. **/
    public static final String MSG_WRONG_DISK_SPACE = "Wrong disk space required value";

    /** Message included when owner is set for a file. **/
    public static final String MSG_SET_FILE_OWNER = "Setting file owner {0} for file {1}";

    /** Message included when setting file group of a file. **/
    public static final String MSG_SET_FILE_GROUP = "Setting file group {0} for file {1}";

    /** Message used when installation fails. **/
    public static final String MSG_INSTALL_FAILED = "Installation failed";

    /** Generic message used for file creation failure. **/
    public static final String MSG_CANT_CREATE_FILE = "Failed to create file {0}: {1}";

    /**
     * Printed and logged before the install action starts.
     */
    public static final String MSG_EX_INSTALL = "Action: install";

    /** Message used to log commands executed in the BOM file **/
    public static final String MSG_RUNCMD = "Running command: {0}";

    /**
     * Printed and logged before the uninstall action starts.
     */
    public static final String MSG_EX_UNINSTALL = "Action: uninstall";

    /**
     * Message is emitted when storing properties fails.
     **/
    public static final String MSG_STORE_PROPS = "Failed to store properties {0}: {1}";

    /** Used when substituting a variable in a file fails. **/
    public static final String MSG_ERROR_SUBST = "Failed to substitute variable in file {0}: {1}";

    /** Used when a text file can't be read. **/
    public static final String MSG_CANT_READ_FILE = "Failed to read file {0}: {1}";

    /**
     * Announces the start of a rollback.
     */
    public static final String MSG_ROLLBACK = "Doing rollback";

    /** Message emitted when error stream is included in the installer log **/
    public static final String MSG_STDERR = "stderr: {0}";

    /**
     * Updates backed up as one unit must be removed together.
     */
    public static final String MSG_BACKUP_NOT_UNIT = "All updates installed together should selected to uninstall together";

    /**
     * {0} is the file that could not be deleted.
     */
    public static final String MSG_FAILED_DELETE_FILE = "Failed to delete file {0}";

    /** Message used when a file read fails. **/
    public static final String MSG_ERROR_READING_FILE = "Failed to read file {0}: {1}";

    /**
     * One tab-indented update name under MSG_BACKUP.
     */
    public static final String MSG_BACKUP_UPDATE = "\t{0}";

    /** Common message - failed to open a file. **/
    public static final String MSG_OPEN_FILE = "Failed to open file {0}: {1}";

    /** Message used when failed to load properties. **/
    public static final String MSG_CANT_LOAD_PROPS = "Failed to load properties from {0}: {1}";

    /**
     * {0} is the file and {1} the cause.
     */
    public static final String MSG_FAILED_CLOSE_FILE = "Failed to close file {0}: {1}";

    /**
     * Printed and logged before the prepare-uninstall action starts.
     */
    public static final String MSG_EX_PREP_UNINSTALL = "Action: prepare uninstall";

    /**
     * Printed and logged before the prepare-install action starts.
     */
    public static final String MSG_EX_PREP_INSTALL = "Action: prepare install";

    /** Seen when writing the lock file fails, contains an exception token. **/
    public static final String MSG_CANT_UPDATE_LOCK = "Failed to update lock file {0}: {1}";

    /**
     * Seen when copying a file fails.
     **/
    public static final String MSG_FAILED_COPY_FILE = "Failed to copy file {0} to file {1}: {2}";

    /**
     * Rejects an update at or below the installed level.
     */
    public static final String MSG_UPDATE_LE = "Update is already installed";

    /**
     * {0} is the file and {1} the cause.
     */
    public static final String MSG_FAILED_WRITE_FILE = "Failed to write file {0}: {1}";

    /**
     * {0} is the log file path.
     */
    public static final String MSG_LOG = "Logging details into {0}";

    /**
     * {0} is the reflection failure when InstallShield is started.
     */
    public static final String MSG_RUN_IS = "Failed to start InstallShield: {0}";

    /**
     * Both the version and the release must match the product's.
     */
    public static final String MSG_WRONG_VR = "Update should have the same V.R (version and release)";

    /**
     * {0} is the application and {1} the EAR file.
     */
    public static final String MSG_UPDATE_EAR = "Update application {0} with EAR {1}";

    /**
     * {0} is the input file passed on the command line and {1} the cause.
     */
    public static final String MSG_LOAD_PROPS = "Failed to load properties from file {0}: {1}";

    /**
     * {0} is the property and {1} the properties file.
     */
    public static final String MSG_INSTALLER_PROP_MISSING = "Property {0} is missing from the installer properties file {1}";

    /**
     * {0} is the script that failed.
     */
    public static final String MSG_SCRIPT_FAILED = "Installation script {0} failed.";

    /**
     * Tokens are the lock holder's action, creation time, log file and the lock file path, in that
     * order, each "UNKNOWN" when the lock file could not be read.
     */
    public static final String MSG_PRODUCT_LOCKED = "The product is locked for action {0} at time {1}, see {2} log for details. To remove lock delete file {3}";

    /**
     * {0} is the lock file left behind.
     */
    public static final String MSG_CANT_DELETE_LOCK = "Can''t delete lock file ''{0}''.";

    /**
     * {0} is the required fixpack.
     */
    public static final String MSG_MISSING_FIXPACK = "Fixpack {0} is required.";

    /**
     * {0} is the target file and {1} the cause.
     */
    public static final String MSG_FAILED_STORE_PROPS = "Failed to store properties to {0}: {1}";

    /**
     * {0} is the exit code of the command.
     */
    public static final String MSG_COMMAND_RC = "Command exited with code {0}";

    /**
     * {0} is the missing prerequisite fixpack.
     */
    public static final String MSG_DIFF_M_VER = "Prerequisite fixpack {0} is not installed.";

    /**
     * Used when the selection holds no updates.
     */
    public static final String MSG_NO_UPDATES = "No updates to install.";

    /**
     * {0} is the package and {1} the cause.
     */
    public static final String MSG_PACKAGE_CLOSE = "Failed to close package {0}: {1}";

    /**
     * {0} is the unknown variable found in a BOM filename.
     */
    public static final String MSG_UNKNOWN_BOM_VAR = "Unknown filename variable {0}";

    /**
     * {0} is the file and {1} the cause.
     */
    public static final String MSG_CANONICAL_PATH = "Failed to get canonical path for file ''{0}'': {1}";

    /**
     * {0} names the bracket that was left open.
     */
    public static final String MSG_NO_CLOSING_BRACKET = "No closing {0}";

    /**
     * {0} is the name that could not be resolved.
     */
    public static final String MSG_UNKNOWN_VAR = "Unknown variable {0}";

    /**
     * {0} is the file and {1} the cause.
     */
    public static final String MSG_FAILED_SETATTRS = "Failed to set attributes for the file {0}: {1}";

    /**
     * {0} is the file and {1} the cause.
     */
    public static final String MSG_FAILED_GETATTRS = "Failed to get attributes for the file {0}: {1}";

    /**
     * {0} is the directory left in place.
     */
    public static final String MSG_FAILED_DELETE_DIR = "Failed to delete directory {0}";

    /** Message generated when failed to create directory. **/
    public static final String MSG_FAILED_CREATE_DIR = "Failed to create directory {0}";

    /**
     * {0} is the resource name.
     */
    public static final String MSG_CANT_FIND_RESOURCE = "Can''t find resource {0}";

    /**
     * {0} is the resource and {1} the target file.
     */
    public static final String MSG_CANT_SAVE_RESOURCE = "Failed to save resource {0} as file {1}";

    /**
     * Both sizes are given in kilobytes.
     */
    public static final String MSG_NO_SPACE = "Not enough free space is available on the target partion, required {0}KB available {1}KB";

    /**
     * Heading printed before the MSG_INSTALLER_PROP lines.
     */
    public static final String MSG_INSTALLER_PROPS = "Installer input properties:";
}
