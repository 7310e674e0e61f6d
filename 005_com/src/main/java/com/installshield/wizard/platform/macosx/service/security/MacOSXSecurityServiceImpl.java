package com.installshield.wizard.platform.macosx.service.security;

import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.platform.macosx.MacOSXUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.GroupSpecification;
import com.installshield.wizard.service.security.PureJavaSecurityServiceImpl;
import com.installshield.wizard.service.security.UserSpecification;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MacOSX specific implementation of The Security Service, using the <code>NetInfo</code>
 * tools <code>niutil</code> and <code>nireport</code>.
 * <ul>
 *   <li>User passwords are considered optional in this implementation.</li>
 *   <li>User shells are <i>tcsh</i> by default.</li>
 * </ul>
 **/
 
public class MacOSXSecurityServiceImpl extends PureJavaSecurityServiceImpl {

	/**
	 *  The niutil command.
	 */
	private static final String NIUTIL_CMD = "niutil";
	
	/**
	 *  The <code>-create</code> option for the <code>niutil</code> command.
	 */
	private static final String CREATE_FOLDER = "-create";
	
	/**
	 *  The <code>-createprop</code> option for the <code>niutil</code> command.
	 */
	private static final String CREATE_PROP = "-createprop";
	
	/**
	 *  The <code>-readprop</code> option for the <code>niutil</code> command.
	 */
	private static final String READ_PROP = "-readprop";
	
	/**
	 *  The <code>-mergeprop</code> option for the <code>niutil</code> command.
	 */
	private static final String MERGE_PROP = "-mergeprop";
	
	/**
	 *  The <code>-destroyval</code> option for the <code>niutil</code> command.
	 */
	private static final String DESTROY_VAL = "-destroyval";
	
	/**
	 *  The <code>-destroy</code> option for the <code>niutil</code> command.
	 */
	private static final String DESTROY_FOLDER = "-destroy";
	
	/**
	 *  The <code>-resync</code> option for the <code>niutil</code> command.
	 */
	private static final String RESYNC_DOMAIN = "-resync";
	
	/**
	 *  The <code>nireport</code> command.
	 */
	private static final String NIREPORT_CMD = "nireport";
	
	/**
	 *  The default <code>NetInfo</code> domain which contains security information.
	 */
	private static final String DEFAULT_DOMAIN = "/";
	
	/**
	 *  Name of the user folder.
	 */
	private static final String USERS_FOLDER = "/users";
	
	/**
	 *  Name of the group folder.
	 */
	private static final String GROUPS_FOLDER = "/groups";

	/**
	 *  Group property which stores the password.
	 */
	private static final String G_PASSWD_PROP = "passwd";
	
	/**
	 *  Group property which stores the name.
	 */
	private static final String G_NAME_PROP = "name";
	
	/**
	 *  Group property which stores the group id.
	 */
	private static final String G_GID_PROP = "gid";
	
	/**
	 *  Group property which stores the users.
	 */
	private static final String G_USERS_PROP = "users";
	
	/**
	 *  Group id for users without a group.
	 */
	private static final String G_NO_GROUP_GID = "-1";
	
	/**
	 *  Name for users without a group.
	 */
	private static final String G_NO_GROUP_NAME = "nogroup";
	
	/**
	 *  Default password for a group.
	 */
	private static final String G_DEFAULT_PASSWD = "*";
	
	/**
	 *  Default users for a group.
	 */
	private static final String G_DEFAULT_USERS = "";
	
	/**
	 *  Next group id number generated when there are no group ids in use which are
	 *  less then this number.
	 */
	public final static int G_DEFAULT_GID_START = 501;

	/**
	 *  User property which stores the picture.
	 */
	private static final String U_PICTURE_PROP = "picture";
	
	/**
	 *  User property which stores the name.
	 */
	private static final String U_NAME_PROP = "name";
	
	/**
	 *  User property which stores the password.
	 */
	private static final String U_PASSWD_PROP = "passwd";
	
	/**
	 *  User property which stores the user id.
	 */
	private static final String U_UID_PROP = "uid";
	
	/**
	 *  User property which stores the group id.
	 */
	private static final String U_GID_PROP = "gid";
	
	/**
	 *  User property which stores the expired state (currently not used).
	 */
	private static final String U_EXPIRE_PROP = "expire";
	
	/**
	 *  User property which stores the home directory.
	 */
	private static final String U_HOME_PROP = "home";
	
	/**
	 *  User property which stores the shell.
	 */
	private static final String U_SHELL_PROP = "shell";
	
	/**
	 *  User property which stores the shadow password.
	 */
	private static final String U_SHADOW_PASSWD_PROP = "_shadow_passwd";
	
	/**
	 *  User property which stores the hint.
	 */
	private static final String U_HINT_PROP = "hint";
	
	/**
	 *  User property which stores the full name.
	 */
	private static final String U_FULL_NAME_PROP = "realname";
	
	/**
	 *  User property which stores the writers hint.
	 */
	private static final String U_WRITERS_HINT_PROP = "_writers_hint";
	
	/**
	 *  User property which stores the writers password.
	 */
	private static final String U_WRITERS_PASSWD_PROP = "_writers_passwd";
	
	/**
	 *  User property which stores the writers picture.
	 */
	private static final String U_WRITERS_PICTURE_PROP = "_writers_picture";
	
	/**
	 *  User property which stores the name of a shared directory.
	 */
	private static final String U_SHARED_DIR_PROP = "sharedDir";
	
	
	
	/**
	 *  Default picture.
	 */
	private static final String U_DEFAULT_PICTURE = "";
	
	/**
	 *  Default password.
	 */
	private static final String U_DEFAULT_PASSWD = "";
	
	/**
	 *  Default group id.
	 */
	private static final String U_DEFAULT_GID = "-1";
	
	/**
	 *  Default home directory.
	 */
	private static final String U_DEFAULT_HOME = "";
	
	/**
	 *  Default shell.
	 */
	private static final String U_DEFAULT_SHELL = "/bin/tcsh";
	
	/**
	 *  Default shadow password.
	 */
	private static final String U_DEFAULT_SHADOW_PASSWD = "";
	
	/**
	 *  Default hint.
	 */
	private static final String U_DEFAULT_HINT = "";
	
	/**
	 *  Default writers hint.
	 */
	private static final String U_DEFAULT_WRITERS_HINT = "";
	
	/**
	 *  Default shared directory.
	 */
	private static final String U_DEFAULT_SHARED_DIR = "Public";
	
	/**
	 *  Start point for user ids.
	 */
	public static final int U_DEFAULT_UID_START = 501;
	
	/**
	 *  Add the given user to the given groups.  <code>true</code> is returned if 
	 *  the operation completes successfully and <code>false</code> otherwise; groups
	 *  to which the user couldn't be added are added to <code>failedGroups</code>.
	 *  
	 *  @param userName Name of user to add to groups.
	 *  @param groups Names of groups to add user to.
	 *  @param failedGroups receives the names of groups for which the user couldn't be added.
	 *  @return <code>true</code> if the user was added to all groups
	 */
	private boolean addUserToGroups(String userName, String[] groups, Vector failedGroups) {
		boolean success = true;
		for (int i = 0; i < groups.length; i++) {
			int exitCode = 0;
			try {
				exitCode = mergeProperty(GROUPS_FOLDER + "/" + groups[i], G_USERS_PROP, userName);
			} catch (ServiceException se) {
				exitCode = -1;
			}
			
			if (exitCode != 0) {
				failedGroups.addElement(groups[i]);
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 *  Creates a folder under the <code>DEFAULT_DOMAIN</code> <code>NetInfo</code> domain
	 *  with the given folder path.
	 *  
	 *  @param folderPath path of folder, relative to <code>DEFAULT_DOMAIN</code>
	 *  @return result of command used to perform action
	 *  @throws ServiceException for errors, see message for details
	 */
	private int createFolder(String folderPath) throws ServiceException {
		try {
			String[] args = new String[] {CREATE_FOLDER, DEFAULT_DOMAIN, folderPath};
			CommandResult result = CommandUtils.executeCommand(NIUTIL_CMD, args);
			return result.getExitCode();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Creates a new group with the given specifications <br><br>
	 * 
	 * @param spec The group specification
	 * @exception ServiceException if the group could not be created
	 */
	public void createGroup(GroupSpecification spec) throws ServiceException {
		
		int exitCode = 0;

		// Check for invalid settings
		try {
			verifyNewGroupObject(spec);
		}
		catch (ServiceException se) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddGroupGeneral", new String[] { spec.getGroupName() }), se);
		}
		
		// Make sure we are root. If not, we can't do anything with this!
		if (! isCurrentUserAdmin()) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddGroupNotAdmin", new String[] { spec.getGroupName() }));

		}
		
		// Check if group exists
		if (groupExists(spec.getGroupName())) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddGroupExistsError", new String[] { spec.getGroupName() }));
		}
		
		// Check if all users exist
		Vector missingUsers = new Vector();
		if (! usersExist(spec.getUsers(), missingUsers)) {
			// Users don't exist. Create a list of missing users
			StringBuffer usersList = new StringBuffer();
			usersList.append(missingUsers.elementAt(0));
			for (int i = 1; i < missingUsers.size(); i++) {
				usersList.append(", " + missingUsers.elementAt(i));
			}
			
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddGroupUsersUndefinedError", 
					new String[] { spec.getGroupName(), usersList.toString() }));

		}
		
		// Find a gid for this new group
		String gid;
		try {
			gid = getNewGID();
		}
		catch (ServiceException se) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddGroupGeneral", new String[] { spec.getGroupName() }), se);

		}
		
		String folderPath = GROUPS_FOLDER + "/" + spec.getGroupName();
		
		// Create the folder first
		exitCode = createFolder(folderPath);
		
		// Setup the properties
		if (exitCode == 0) {
			try {
				// Name prop
				exitCode = createProperty(folderPath, G_NAME_PROP, spec.getGroupName());
				
				// Gid prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, G_GID_PROP, gid);
				}
				
				// Password prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, G_PASSWD_PROP, G_DEFAULT_PASSWD);
				}
				
				// User prop
				if (exitCode == 0) {
					String[] users = spec.getUsers();
					if (users.length > 0) {
						exitCode = createProperty(folderPath, G_USERS_PROP, spec.getUsers());
					}
				}
			} catch (ServiceException se) {
				// Set the exit code to flag an exception occurred
				exitCode = -1;
				
				// Wrap and rethrow the exception...
				throw new ServiceException(2,
						LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
						"MacOSXSecurityServiceImpl.cannotAddGroupGeneral", new String[] { spec.getGroupName() }), se);
			} finally {
				// Check if anything went wrong
				if (exitCode != 0) {
					// Destroy the changes to the folder
					try {
						destroyFolder(folderPath);
					} catch (Exception e) {
						// Don't do anything. There's nothing we can do here...
					}
				}
				
				// Always resync after a folder/property is created/modified.
				try {
					resyncDomain();
				} catch (Exception e) {
					// Don't do anything. There's nothing we can do here...
				}
			}
		}
		
		if (exitCode != 0) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddGroupExitCode", 
					new String[] { spec.getGroupName(), Integer.toString(exitCode) }));
		}
	}
	
	/**
	 *  Creates a property named <code>propName</code> and with value <code>propValue</code> 
	 *  for folder <code>folderPath</code>.  These all assume the <code>Default Domain</code> <code>NetInfo</code> domain.  
	 *  Returns the exit code of the <code>niutil</code> command used to perform this action.
	 *  
	 *  @param folderPath path to folder, relative to <code>Default Domain</code> <code>NetInfo</code> domain
	 *  @param propName name of the property being created
	 *  @param propValue value of the property being created
	 *  @return result of command used to perform action
	 *  @throws ServiceException if an error occurs during execution of command to create property.
	 */
	private int createProperty(String folderPath, String propName, String propValue) throws ServiceException {
		try {
			String[] args = new String[] {CREATE_PROP, DEFAULT_DOMAIN, folderPath, propName, propValue};
			CommandResult result = CommandUtils.executeCommand(NIUTIL_CMD, args);
			return result.getExitCode();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 *  Creates a multi-value property named <code>propName</code> using each element in 
	 *  array <code>propValues</code> as a distinct value for said property.  This method
	 *  creates the new property under the folder specified by <code>folderPath</code> and
	 *  assumes that folder already exists.  Returns the exit code of the <code>niutil</code>
	 *  command used to perform this action.
	 * 
	 *  @param folderPath <code>String</code> representing the path to the
	 *  			folder in which the property is to be created.
	 *  @param propName <code>String</code> representing the name of the
	 *  			property to be created.
	 *  @param propValues array of <code>String</code>s representing the values of property <i>propName</i>.
	 *  @return result of command used to perform action
	 *  @throws ServiceException if an error occurs during execution of command to create property.
	 */
	private int createProperty(String folderPath, String propName, String[] propValues) throws ServiceException {
		try {
			// Create the argument list using the properties specified plus
			// all the property values
			String[] args = new String[4 + propValues.length];
			args[0] = CREATE_PROP;
			args[1] = DEFAULT_DOMAIN;
			args[2] = folderPath;
			args[3] = propName;
			for (int i = 0; i < propValues.length; i++) {
				args[4 + i] = propValues[i];	
			}
			CommandResult result = CommandUtils.executeCommand(NIUTIL_CMD, args);
			return result.getExitCode();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 *  Creates a new user with the given specifications.
	 *  <br><br>
	 * 
	 *  @param userSpec a user specification
	 *  @exception ServiceException if the user could not be created
	 */
	public void createUser(UserSpecification userSpec) throws ServiceException {
		int exitCode = 0;

		// Check for invalid settings
		try {
			verifyNewUserObject(userSpec);
		}
		catch (ServiceException se) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddUserGeneral", new String[] { userSpec.getUserName() }), se);
		}
		
		// Make sure we are running as admin
		if (! isCurrentUserAdmin()) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddUserNotAdmin", new String[] { userSpec.getUserName() }));

		}
		
		// Check if user exists
		if (userExists(userSpec.getUserName())) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddUserExistsError", new String[] { userSpec.getUserName() }));
		}
		
		// Check if user full name exists
		if (userFullNameExists(userSpec.getUserFullName())) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddUserFullNameExists",
					new String[] { userSpec.getUserName(), userSpec.getUserFullName() }));
		}
		
		// Check if all groups exist
		Vector missingGroups = new Vector();
		if (! groupsExist(userSpec.getGroups(), missingGroups)) {
			// Groups don't exist. Create a list of missing groups
			StringBuffer groupsList = new StringBuffer();
			groupsList.append(missingGroups.elementAt(0));
			for (int i = 1; i < missingGroups.size(); i++) {
				groupsList.append(", " + missingGroups.elementAt(i));
			}
			
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddUserGroupsUndefinedError", 
					new String[] { userSpec.getUserName(), groupsList.toString() }));

		}
		
		// Find a uid, gid, password and home directory for this new user
		String uid;
		String gid;
		String password;
		String homeDirectory;
		try {
			uid = getNewUID();
			gid = getUserDefaultGID(userSpec.getGroups());
			if ((userSpec.getPassword() == null) || (userSpec.getPassword().trim().length() == 0)) {
				password = U_DEFAULT_PASSWD;
			}
			else {
				password = encryptPassword(userSpec.getPassword());
			}
			if ((userSpec.getHomeDirectory() == null) || (userSpec.getHomeDirectory().trim().length() == 0)) { 
				homeDirectory = U_DEFAULT_HOME;
			}
			else {
				homeDirectory = userSpec.getHomeDirectory();
			}
		}
		catch (ServiceException se) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddUserGeneral", new String[] { userSpec.getUserName() }), se);

		}
		
		String folderPath = USERS_FOLDER + "/" + userSpec.getUserName();
		
		// Create the folder first
		exitCode = createFolder(folderPath);
		
		// Setup the properties
		if (exitCode == 0) {
			try {
				// Name prop
				exitCode = createProperty(folderPath, U_NAME_PROP, userSpec.getUserName());
				
				// Uid prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_UID_PROP, uid);
				}
				
				// Gid prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_GID_PROP, gid);
				}
				
				// Full Name prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_FULL_NAME_PROP, userSpec.getUserFullName());
				}
				
				// Password prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_PASSWD_PROP, password);
				}
				
				// Home Directory prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_HOME_PROP, homeDirectory);
				}
				
				// Shell prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_SHELL_PROP, U_DEFAULT_SHELL);
				}
				
				// Shared Directory prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_SHARED_DIR_PROP, U_DEFAULT_SHARED_DIR);
				}
				
				// Shadow Password prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_SHADOW_PASSWD_PROP, U_DEFAULT_SHADOW_PASSWD);
				}
				
				// Picture prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_PICTURE_PROP, U_DEFAULT_PICTURE);
				}
				
				// Hint prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_HINT_PROP, U_DEFAULT_HINT);
				}
				
				// Writers Hint prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_WRITERS_HINT_PROP, U_DEFAULT_WRITERS_HINT);
				}
				
				// Writers Password prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_WRITERS_PASSWD_PROP, userSpec.getUserName());
				}
				
				// Writers Picture prop
				if (exitCode == 0) {
					exitCode = createProperty(folderPath, U_WRITERS_PICTURE_PROP, userSpec.getUserName());
				}
			} catch (ServiceException se) {
				// Set the exit code to flag an exception occurred
				exitCode = -1;
				
				// Wrap and rethrow the exception...
				throw new ServiceException(2,
						LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
						"MacOSXSecurityServiceImpl.cannotAddUserGeneral", new String[] { userSpec.getUserName() }), se);
			} finally {
				// Check if anything went wrong
				if (exitCode != 0) {
					// Destroy the changes to the folder
					try {
						destroyFolder(folderPath);
					} catch (Exception e) {
						// Don't do anything. There's nothing we can do here...
					}
				}
				
				// Always resync after a folder/property is created/modified.
				try {
					resyncDomain();
				} catch (Exception e) {
					// Don't do anything. There's nothing we can do here...
				}
			}
		}
		
		if (exitCode != 0) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotAddUserExitCode", 
					new String[] { userSpec.getUserName(), Integer.toString(exitCode) }));
		}
		
		// The user was successfully created; add the user to all desired groups
		if (exitCode == 0) {
			try {
				// Update the user groups property
				Vector failedGroups = new Vector();
				boolean groupsSuccessful = addUserToGroups(userSpec.getUserName(), userSpec.getGroups(), failedGroups);
				
				// Check for any failures
				if (! groupsSuccessful) {
					// Create a list of groups to which the user wasn't added
					StringBuffer groupsFailedList = new StringBuffer();
					groupsFailedList.append(failedGroups.elementAt(0));
					for (int i = 1; i < failedGroups.size(); i++) {
						groupsFailedList.append(", " + failedGroups.elementAt(i));
					}
				
					ServiceException se = new ServiceException(2, 
								LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
								"MacOSXSecurityServiceImpl.addUserGroupAddWarning", 
								new String[] { userSpec.getUserName(), groupsFailedList.toString() }));
					// Report this as a warning only
					se.setSeverity(1);
					throw se;
				}
			} finally {
				try {
					resyncDomain();
				} catch (Exception e) {
					// Don't do anything. There's nothing we can do here...
				}
			}
		}
	}
	
	/**
	 * Deletes the specified group <br><br>
	 * 
	 * @param groupName the name of the group to delete
	 * @exception ServiceException if the named group could not be deleted
	 */
	public void deleteGroup(String groupName) throws ServiceException {
		// Check for no group name specified, or a zero length/blank name
		if ((groupName == null) || (groupName.trim().length() == 0)) {
			return;
		}
		
		String folderPath = GROUPS_FOLDER + "/" + groupName;

		// Make sure we are admin
		if (! isCurrentUserAdmin()) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotDeleteGroupNotAdmin", new String[] { groupName }));
		}
		
		int exitCode = 0;
		
		// Check first if the group exists
		if (folderExists(GROUPS_FOLDER, groupName)) {
			// Double-check that there are no users remaining
			String[] usersRemaining = getUsersFromGroup(groupName);
			if (usersRemaining.length != 0) {
				// There are users remaining in this group
				StringBuffer usersList = new StringBuffer();
				usersList.append(usersRemaining[0]);
				for (int i = 1; i < usersRemaining.length; i++) {
					usersList.append(", " + usersRemaining[i]);		
				}
				
				throw new ServiceException(2, 
						LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
						"MacOSXSecurityServiceImpl.cannotDeleteGroupUsersRemain", 
						new String[] { groupName, usersList.toString() }));
			}
		
			try {			
				// Remove this folder
				exitCode = destroyFolder(folderPath);
			} finally {
				try {
					resyncDomain();
				} catch (Exception e) {
					// Don't do anything. There's nothing we can do here...
				}
			}
		}
		
		if (exitCode != 0) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotDeleteGroupExitCode", 
					new String[] { groupName, Integer.toString(exitCode) }));
		}
	}
	
	/**
	 * Deletes the specified user <br><br>
	 * 
	 * @param userName the name of the user to delete
	 * @exception ServiceException if the named user could not be deleted
	 */
	public void deleteUser(String userName) throws ServiceException {
		// Check for no user name specified, or a zero length/blank name
		if ((userName == null) || (userName.trim().length() == 0)) {
			return;
		}
		
		String folderPath = USERS_FOLDER + "/" + userName;

		// Make sure we are admin
		if (! isCurrentUserAdmin()) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotDeleteUserNotAdmin", new String[] { userName }));
		}
		
		int exitCode = 0;
		
		// Check first if the user exists
		if (folderExists(USERS_FOLDER, userName)) {	
			try {
				// Remove this user from all its groups
				String[] userGroups = getUserGroups(userName);
				Vector failedGroups = new Vector();
				boolean groupsSuccessful = removeUserFromGroups(userName, userGroups, failedGroups);
				
				// Stop if the user couldn't be removed from all its groups
				if (! groupsSuccessful) {
					// Create a list of groups from which the user wasn't removed
					StringBuffer groupsFailedList = new StringBuffer();
					groupsFailedList.append(failedGroups.elementAt(0));
					for (int i = 1; i < failedGroups.size(); i++) {
						groupsFailedList.append(", " + failedGroups.elementAt(i));
					}
					
					throw new ServiceException(2,
							LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
							"MacOSXSecurityServiceImpl.cannotDeleteUserRemoveFromGroupError",
							new String[] { userName, groupsFailedList.toString() }));
				}
				
				// Now remove this folder
				exitCode = destroyFolder(folderPath);
			} finally {
				try {
					resyncDomain();
				} catch (Exception e) {
					// Don't do anything. There's nothing we can do here...
				}
			}
		}
		
		if (exitCode != 0) {
			throw new ServiceException(2, 
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.cannotDeleteUserExitCode", 
					new String[] { userName, Integer.toString(exitCode) }));
		}
	}
	
	/**
	 *  Destroys the folder specified by <code>folderPath</code> relative to the <code>NetInfo</code>
	 *  <code>Default Domain</code>.  Returns the exit code of the <code>niutil</code> command used to
	 *  perform this action.
	 *  
	 *  @param folderPath path to folder, relative to <code>Default Domain</code> <code>NetInfo</code> domain
	 *  @return result of command used to perform action
	 *  @throws ServiceException for errors, see message for details
	 */
	private int destroyFolder(String folderPath) throws ServiceException {
		try {
			String[] args = new String[] {DESTROY_FOLDER, DEFAULT_DOMAIN, folderPath};
			CommandResult result = CommandUtils.executeCommand(NIUTIL_CMD, args);
			return result.getExitCode();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 *  Destroys the value <code>propValue</code> held by property <code>propName</code>
	 *  for folder specified by <code>folderPath</code> relative to the <code>NetInfo</code>
	 *  <code>Default Domain</code>.  Returns the exit code of the <code>niutil</code> command used to
	 *  perform this action.
	 *  
	 *  @param folderPath path to folder, relative to <code>DEFAULT_DOMAIN</code> <code>NetInfo</code> domain
	 *  @param propName name of the property whose value specified by <code>propValue</code> is to be destroyed
	 *  @param propValue value of the property which is to be destroyed
	 *  @return result of command used to perform action
	 *  @throws ServiceException for errors, see message for details
	 */
	private int destroyVal(String folderPath, String propName, String propValue) throws ServiceException {
		try {
			String[] args = new String[] {DESTROY_VAL, DEFAULT_DOMAIN, folderPath, propName, propValue};
			CommandResult result = CommandUtils.executeCommand(NIUTIL_CMD, args);
			return result.getExitCode();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 *  Returns the password <code>password</code> encrypted using the <code>openssl passwd</code>
	 *  command.  Throws a <code>ServiceException</code> for errors during password encryption.
	 *  
	 *  @param password password to be encrypted
	 *  @return an encrypted version of <code>password</code>
	 *  @throws ServiceException if errors occur during password encryption
	 */
	private String encryptPassword(String password) throws ServiceException {
		// The first line of the command output is the encrypted password
		int exitCode;
		try {
			// The password goes to openssl on its standard input: on its command line any local
			// user could read it in the process list.
			Process proc = Runtime.getRuntime().exec(new String[] {"openssl", "passwd", "-stdin"});
			proc.getOutputStream().write((password + "\n").getBytes());
			proc.getOutputStream().close();
			String output = new String(proc.getInputStream().readAllBytes());
			exitCode = proc.waitFor();
			
			if (exitCode == 0) {
				StringTokenizer tempTokenizer = new StringTokenizer(output, System.getProperty("line.separator"));
				return (tempTokenizer.nextToken().trim());
			}
			else {
				throw new ServiceException(2,
						LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
						"MacOSXSecurityServiceImpl.passwordEncryptionGeneralError",
						new String[] { Integer.toString(exitCode) }));
			}
		}
		catch (Exception e) {
			if (e instanceof ServiceException) {
				throw (ServiceException)e;
			}
			else {
				throw new ServiceException(e);
			}
		}
	}
	
	/**
	 * Determines whether the specified folder exists under the given parent folder <br><br>
	 * 
	 * @param netinfoParentFolderPath path of the parent folder
	 * @param netinfoFolderName the name of the folder of interest
	 * @exception ServiceException if the existence of the named folder could not be determined
	 */
	private boolean folderExists(String netinfoParentFolderPath, String netinfoFolderName) throws ServiceException {						
		try {
			return (getSubfolderList(netinfoParentFolderPath).containsKey(netinfoFolderName));
		}
		catch (ServiceException e) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.folderExistsGeneralError",
					new String[] { netinfoParentFolderPath + "/" + netinfoFolderName }), e);
		}
	}
	
	/**
	 *  Returns a <code>Vector</code> containing the values of the property <code>propName</code>
	 *  for folder <code>folderPath</code>, both relative to the <code>NetInfo</code> <code>DEFAULT_DOMAIN</code>.
	 *  
	 *  @param folderPath path to the folder containing the multi-value property, relative
	 *  						to the default <code>NetInfo</code> domain
	 *  @param propName name of the property containing the multiple values we wish to obtain
	 *  @return a <code>Vector</code> containing all values held in the multi-value property 
	 *  			<code>propName</code>, or <code>null</code> if there is no such property
	 *  @throws ServiceException for errors, see message for details
	 */
	private Vector getMultiValueProperty(String folderPath, String propName) throws ServiceException {
		// By default, return a null Vector to indicate that no such property exists
		Vector vec = null;
		
		String delimitedValues = getProperty(folderPath, propName);
		if (delimitedValues != null) {
			// There is a property represented by propName, so create a Vector
			// which we will return to the caller.  It's up to the
			// caller to handle empty Vectors.
			vec = new Vector();
			
			StringTokenizer tokenizer = new StringTokenizer(delimitedValues, " ");
			while (tokenizer.hasMoreTokens()) {
				vec.addElement(tokenizer.nextToken().trim());
			}
		}
		
		return vec;
	}

	/**
	 * Returns an unused group id number <br><br>
	 * 
	 * @return an unused group id value
	 * @exception ServiceException if a new group id cannot be obtained
	 */
	private String getNewGID() throws ServiceException {
		// First, run a nireport on the groups folder looking only at gid
		// property of each group and collect all the values.
		int exitCode;
		try {
			CommandResult result = CommandUtils.executeCommand(NIREPORT_CMD,
					new String[] {DEFAULT_DOMAIN, GROUPS_FOLDER, G_GID_PROP});
			String output = result.getStdout();
			exitCode = result.getExitCode();
			
			if (exitCode == 0) {
				StringTokenizer tempTokenizer = new StringTokenizer(output, System.getProperty("line.separator"));
				Hashtable hashtable = new Hashtable();
				while (tempTokenizer.hasMoreTokens()) {
					hashtable.put(tempTokenizer.nextToken().trim(), "");
				}
				
				// Traverse through the table of groups to find the first
				// unused group id
				int i = G_DEFAULT_GID_START;
				while (hashtable.containsKey(Integer.toString(i))) {
					i++;
				}
			
				return Integer.toString(i);
			}
			else {
				throw new ServiceException(2,
						LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
						"MacOSXSecurityServiceImpl.newGroupIdGeneralError",
						new String[] { Integer.toString(exitCode) }));
			}
		}
		catch (Exception e) {
			if (e instanceof ServiceException) {
				throw (ServiceException)e;
			}
			else {
				throw new ServiceException(e);
			}
		}
	}
	
	/**
	 * Returns an unused user id number <br><br>
	 * 
	 * @return an unused user id value
	 * @exception ServiceException if a new user id cannot be obtained
	 */
	private String getNewUID() throws ServiceException {
		// First, run a nireport on the users folder looking only at uid
		// property of each user and collect all the values.
		int exitCode;
		try {
			CommandResult result = CommandUtils.executeCommand(NIREPORT_CMD,
					new String[] {DEFAULT_DOMAIN, USERS_FOLDER, U_UID_PROP});
			String output = result.getStdout();
			exitCode = result.getExitCode();
			
			if (exitCode == 0) {
				StringTokenizer tempTokenizer = new StringTokenizer(output, System.getProperty("line.separator"));
				Hashtable hashtable = new Hashtable();
				while (tempTokenizer.hasMoreTokens()) {
					hashtable.put(tempTokenizer.nextToken().trim(), "");
				}
				
				// Traverse through the table of users to find the first
				// unused user id
				int i = U_DEFAULT_UID_START;
				while (hashtable.containsKey(Integer.toString(i))) {
					i++;
				}
			
				return Integer.toString(i);
			}
			else {
				throw new ServiceException(2,
						LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
						"MacOSXSecurityServiceImpl.newUserIdGeneralError",
						new String[] { Integer.toString(exitCode) }));
			}
		}
		catch (Exception e) {
			if (e instanceof ServiceException) {
				throw (ServiceException)e;
			}
			else {
				throw new ServiceException(e);
			}
		}
	}
	
	/**
	 *  Returns the value assigned to the property <code>propName</code> for the folder 
	 *  <code>folderPath</code>, both relative to the <code>NetInfo</code> domain <code>DEFAULT_DOMAIN</code>.
	 *  
	 *  @param folderPath path to folder, relative to <code>NetInfo</code> <code>DEFAULT_DOMAIN</code>
	 *  @param propName name of the property to be queried
	 *  @return <code>String</code> object containing the value assigned to property <code>propName</code>,
	 *  			or <code>null</code> if it couldn't be read
	 *  @throws ServiceException for errors, see message for details
	 */
	private String getProperty(String folderPath, String propName) throws ServiceException {
		try {
			// Read the property with niutil -readprop; the first line
			// of the output holds the value.
			String propValue = null;
			CommandResult result = CommandUtils.executeCommand(NIUTIL_CMD,
					new String[] {READ_PROP, DEFAULT_DOMAIN, folderPath, propName});
			String output = result.getStdout();
			if (result.getExitCode() == 0) {
				StringTokenizer tempTokenizer = new StringTokenizer(output, System.getProperty("line.separator"));
				if (tempTokenizer.hasMoreTokens()) {
					propValue = tempTokenizer.nextToken();
				}
			}
			
			return propValue;
		} catch (Exception e) {
			if (e instanceof ServiceException) {
               throw (ServiceException)e;
            }
            else {
               throw new ServiceException(e);
            }
		}
	}
	
	/**
	 * Returns the names of the contained
	 * folders (e.g., group or user) of a specified <code>NetInfo</code> hierarchical name
	 * <code>parentPath</code> <br><br>
	 * 
	 * @param parentPath the <code>NetInfo</code> hierarchical folder path from which to retrieve the list of contained folders
	 * @return a table whose keys are the names of all contained folders
	 * @exception ServiceException if the list of folders cannot be obtained
	 */
	private Hashtable getSubfolderList(String parentPath) throws ServiceException {
		try {
			// Run a nireport on the parent folder looking only at the
			// name property of each contained folder
			CommandResult result = CommandUtils.executeCommand(NIREPORT_CMD,
					new String[] {DEFAULT_DOMAIN, parentPath, G_NAME_PROP});
			String output = result.getStdout();
			int exitCode = result.getExitCode();

			if (exitCode == 0) {
				StringTokenizer tempTokenizer = new StringTokenizer(output, System.getProperty("line.separator"));
				Hashtable hashtable = new Hashtable();
				while (tempTokenizer.hasMoreTokens()) {
					hashtable.put(tempTokenizer.nextToken().trim(), "");
				}
								
				return hashtable;
			}
			else {
				throw new ServiceException(2,
						LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
						"MacOSXSecurityServiceImpl.folderListGeneralError",
						new String[] { parentPath, Integer.toString(exitCode) }));
			}
		}
		catch (Exception e) {
			if (e instanceof ServiceException) {
				throw (ServiceException)e;
			}
			else {
				throw new ServiceException(e);
			}
		}
	}
	
	/**
	 * Returns the system compatibility to determine if distribution should include 
	 * this service <br><br>
	 * 
	 * @return the compatibility of the system for this service
	 */
	public int getSystemCompatibility() {
		return MacOSXUtils.getSystemCompatibility();
	}
	
	/**
	 *  Returns the default GID for a new user.  This is obtained by going through 
	 *  all groups listed in <code>groups</code> and returning the gid of the first 
	 *  group found.  If no group can be found, then default value <code>G_NO_GROUP_GID</code>  
	 *  is returned.
	 *  
	 *  @param groups list of groups the user is a member of
	 *  @return the default group id for the user
	 */
	private String getUserDefaultGID(String[] groups) {
		// By default, return the error value of -1
		String gid = G_NO_GROUP_GID;
		
		int i = 0;
		boolean found = false;
		while ((! found) && (i < groups.length)) {
			try {
				String groupFolderPath = GROUPS_FOLDER + "/" + groups[i];
				if (folderExists(GROUPS_FOLDER, groups[i])) {
					// Attempt to read the 'gid' property from each group until we find a group id
					String value = getProperty(groupFolderPath, G_GID_PROP);
					if (value != null) {
						found = true;
						gid = value;
					}
				}
			} catch (ServiceException se) {
				// Skip groups that can't be read
			}
			
			i++;
		}
		
		return gid;
	}
	
	/**
	 * Returns an array with the names of all groups of which a specified user is a member <br><br>
	 * 
	 * @param userName the name of the user of interest
	 * @return an array of the group names
	 * @exception ServiceException if the list of groups cannot be obtained
	 * 
	 * @see #getMultiValueProperty(String, String)
	 */
	private String[] getUserGroups(String userName) throws ServiceException {
		try {
			// The groups cannot be obtained from a user by looking at a 
			// 'groups' property because that kind of property doesn't
			// exist. The only thing we can do is go through a list of 
			// all groups, obtain the list of users
			// for each group and see if our user is in that list.
			
			// Names of the groups the user is a member of
			Vector userGroupsVec = new Vector();
			
			// Go through each group and obtain the list of users;
			// check if our user is in that list.  If so, add the name of
			// the group to the list of user groups
			Enumeration groupsListEnum = getSubfolderList(GROUPS_FOLDER).keys();
			while (groupsListEnum.hasMoreElements()) {
				String curGroup = (String)groupsListEnum.nextElement();
				String curGroupFolderPath = GROUPS_FOLDER + "/" + curGroup;
				
				// Obtain the list of users
				Vector usersVec = getMultiValueProperty(curGroupFolderPath, G_USERS_PROP);
					
				// See if our user is in the list of users
				if ((usersVec != null) && usersVec.contains(userName)) {
					userGroupsVec.addElement(curGroup);
				}
			}
						
			// Finally, create and return an array of group names
			String[] groupsArray = new String[userGroupsVec.size()];
			for (int i = 0; i < groupsArray.length; i++) {
				groupsArray[i] = (String)userGroupsVec.elementAt(i);	
			}
			
			return groupsArray;
		}
		catch (ServiceException e) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.getUserGroupsError", new String[] { userName }), e);
		}
	}
	
	/**
	 * Returns an array with the user names of all users which are members of a specified group <br><br>
	 * 
	 * @param groupName the name of the group of interest
	 * @return an array of the user names
	 * @exception ServiceException if the list of users cannot be obtained
	 * 
	 * @see #getMultiValueProperty(String, String)
	 */
	private String[] getUsersFromGroup(String groupName) throws ServiceException {		
		try {
			String groupFolderPath = GROUPS_FOLDER + "/" + groupName;
			Vector usersVec = getMultiValueProperty(groupFolderPath, G_USERS_PROP);
			
			// Convert this vector to an array
			int dimension = (usersVec == null) ? 0 : usersVec.size();
			String[] usersList = new String[dimension];
			for (int i = 0; i < dimension; i++) {
				usersList[i] = (String)usersVec.elementAt(i);
			}
			
			return usersList;
		}
		catch (ServiceException e) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.getGroupUsersError", new String[] { groupName }), e);
		}
	}
	
	/**
	 * Determines whether the specified group exists <br><br>
	 * 
	 * @param groupName the name of the group of interest
	 * @exception ServiceException if the existence of the named group could not be determined
	 */
	private boolean groupExists(String groupName) throws ServiceException {		
		return folderExists(GROUPS_FOLDER, groupName);
	}
	
	/**
	 * Determines whether a list of groups exist.  Whenever a group in the given list does not
	 * exist, then the named group is added to the given <code>Vector</code> representing the
	 * list of non-existant groups. <br><br>
	 * 
	 * @param groups array of group names for which to test whether each exists
	 * @param nonExistantGroups the <code>Vector</code> in which to store all non-existant
	 * 									groups from list <code>groups</code>
	 * @return <code>true</code> if all the groups in <code>groups</code> exist
	 *         <code>false</code> if at least one group in <code>groups</code> does not exist
	 */
	private boolean groupsExist(String[] groups, Vector nonExistantGroups) {
		boolean allExist = true;
		
		for (int i = 0; i < groups.length; i++) {
			boolean exists;
			
			try {
				exists = groupExists(groups[i]);
			} catch (ServiceException se) {
				// An exception occurred when checking whether this group exists
				exists = false;
			}
				
			if (! exists) {
				nonExistantGroups.addElement(groups[i]);
				allExist = false;
			}
		}
		
		return allExist;
	}
	
	/**
	 *  Performs platform initializations.  In particular, this method loads the 
	 *  native library whose resource name is obtained from <code>MacOSXUtils</code>.
	 *  
	 *  @see com.installshield.wizard.platform.macosx.MacOSXUtils#getJNILibraryResourceName()
	 */
	protected void initialized() {
		super.initialized();
		
		// Load the native library required by this service. If there was
		// a problem, print an error message and continue without
		// throwing an exception.
		try {
			MacOSXUtils.loadLibrary(getResource(MacOSXUtils.getJNILibraryResourceName()), MacOSXUtils.getJNILibraryName());
		} catch (Exception e) {
			System.out.println(LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"serviceCannotLoadJniLibrary", new String[] {"securityService", MacOSXUtils.getJNILibraryName()}));
			e.printStackTrace();
		}
	}
	
	/**
	 *  Returns <code>true</code> if the current user is logged in as administrator (<code>root</code>)
	 *  and <code>false</code> otherwise.
	 *  
	 *  @return <code>true</code> if the current user is logged in as administrator (<code>root</code>)
	 *  			and <code>false</code> otherwise
	 *  @throws ServiceException for errors, see message for details
	 */
	public boolean isCurrentUserAdmin() throws ServiceException {
		// Check if the user name property of the current user
		// is equal to 'root'.
		boolean isAdmin = false;
		if (System.getProperty("user.name").equals("root")) {
			isAdmin = true;
		}
		
		return isAdmin;
	}
	
	/**
	 *  Modifies the property <code>propName</code> for the directory <code>folderPath</code>
	 *  to include the value <code>propValue</code>.  This in fact merges <code>propValue</code>
	 *  with the set of values held in property <code>propName</code> as a list.  Thus one
	 *  value, <code>propValue</code>, can be added to a multi-valued property such as the "users"
	 *  property of a group.  Returns the exit code of the <code>niutil</code> command used to 
	 *  perform this action.
	 *  
	 *  @param folderPath path to directory
	 *  @param propName name of the property to be modified
	 *  @param propValue value to be added to the value held in property <code>propName</code>
	 *  @return result of command used to perform action
	 *  @throws ServiceException for errors, see message for details
	 */
	private int mergeProperty(String folderPath, String propName, String propValue) throws ServiceException {
		try {
			String[] args = new String[] {MERGE_PROP, DEFAULT_DOMAIN, folderPath, propName, propValue};
			CommandResult result = CommandUtils.executeCommand(NIUTIL_CMD, args);
			return result.getExitCode();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 *  Removes the user with login name <code>userName</code> from the groups in list 
	 *  <code>groups</code>.  <code>true</code> is returned if remove operation completes 
	 *  successfully and <code>false</code> is returned otherwise.  Groups from which
	 *  the user was <i>not</i> removed are added to the vector of failed groups.
	 *  
	 *  @param userName Name of user to be removed from groups.
	 *  @param groups Names of groups to remove user from.
	 *  @param failedGroups receives the names of groups from which the user couldn't be removed.
	 *  @return <code>true</code> if the user was removed from all groups
	 */
	private boolean removeUserFromGroups(String userName, String[] groups, Vector failedGroups) {
		boolean success = true;
		for (int i = 0; i < groups.length; i++) {
			int exitCode = 0;
			try {
				exitCode = destroyVal(GROUPS_FOLDER + "/" + groups[i], G_USERS_PROP, userName);
			} catch (ServiceException se) {
				exitCode = -1;
			}
			
			if (exitCode != 0) {
				failedGroups.addElement(groups[i]);
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 *  Re-synchronizes the <code>NetInfo</code> default domain.  This method always returns
	 *  the exit code of the command used to execute the re-synchronization.
	 *  
	 *  @return result of command used to perform action
	 *  @throws Exception if the command could not be executed
	 */
	private int resyncDomain() throws Exception {		
		String[] args = new String[] {RESYNC_DOMAIN, DEFAULT_DOMAIN};
		CommandResult result = CommandUtils.executeCommand(NIUTIL_CMD, args);
		return result.getExitCode();
	}
	
	/**
	 * Determines whether the specified user exists <br><br>
	 * 
	 * @param userName the name of the user of interest
	 * @exception ServiceException if the existence of the named user could not be determined
	 */
	private boolean userExists(String userName) throws ServiceException {		
		return folderExists(USERS_FOLDER, userName);
	}
	
	/**
	 * Determines whether the full name already exists as the full name for some other user <br><br>
	 * 
	 * @param userFullName the full name of the user of interest
	 * @return <code>true</code> if full name exists
	 *         <code>false</code> if it does not (full name is unique and can be used for the specified user)
	 * @exception ServiceException if the existence of the full name could not be determined
	 */
	private boolean userFullNameExists(String userFullName) throws ServiceException {
		// Under USERS_FOLDER, obtain each user's full name
		// through the U_FULL_NAME_PROP property
		try {
			CommandResult result = CommandUtils.executeCommand(NIREPORT_CMD,
					new String[] {DEFAULT_DOMAIN, USERS_FOLDER, U_FULL_NAME_PROP});
			String output = result.getStdout();
			int exitCode = result.getExitCode();
			
			if (exitCode == 0) {
				StringTokenizer tempTokenizer = new StringTokenizer(output, System.getProperty("line.separator"));
				Hashtable hashtable = new Hashtable();
				while (tempTokenizer.hasMoreTokens()) {
					hashtable.put(tempTokenizer.nextToken().trim(), "");
				}
				
				return (hashtable.containsKey(userFullName));
			}
			else {
				throw new ServiceException(2,
						LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
						"MacOSXSecurityServiceImpl.fullNameCheckGeneralError",
						new String[] { userFullName, Integer.toString(exitCode)}));
			}
		}
		catch (Exception e) {
			if (e instanceof ServiceException) {
				throw (ServiceException)e;
			}
			else {
				throw new ServiceException(e);
			}
		}
	}
	
	/**
	 * Determines whether a list of users exist.  Whenever a user in the given list does not
	 * exist, then the named user is added to the given <code>Vector</code> representing the
	 * list of non-existant users. <br><br>
	 * 
	 * @param userNames array of user names for which to test whether each exists
	 * @param nonExistantUsers the <code>Vector</code> in which to store all non-existant
	 * 									users from list <code>userNames</code>
	 * @return <code>true</code> if all the users in <code>userNames</code> exist
	 *         <code>false</code> if at least one user in <code>userNames</code> does not exist
	 */
	private boolean usersExist(String[] userNames, Vector nonExistantUsers) {
		boolean allExist = true;
		
		for (int i = 0; i < userNames.length; i++) {
			boolean exists;
			
			try {
				exists = userExists(userNames[i]);
			} catch (ServiceException se) {
				// An exception occurred when checking whether this user exists
				exists = false;
			}
				
			if (! exists) {
				nonExistantUsers.addElement(userNames[i]);
				allExist = false;
			}
		}
		
		return allExist;
	}
	
	/**
	 * Helper method verifies the integrity of the given <CODE>GroupSpecification</CODE> object 
	 * for compatibility with MacOSX.  An <CODE>ServiceException</CODE> is thrown if invalid values 
	 * are found.<br><br>
	 * 
	 * <P><B>Note</B>:  This method does not check if the group name already exists.
	 * </P>
	 * 
	 * @param groupSpec The group specification object to verify
	 * @exception ServiceException if the group name is empty, contains any spaces or its length is longer
	 *   than eight characters
	 */
	private void verifyNewGroupObject(GroupSpecification groupSpec) throws ServiceException {
		// Check for a null or blank/empty group name
		if ((groupSpec.getGroupName() == null) || (groupSpec.getGroupName().trim().length() == 0)) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.groupNameEmptyError"));
		}
		
		// Check that group w/ spaces isn't given
		if (groupSpec.getGroupName().indexOf(" ") >= 0) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.groupNameSpaceError"));
		}
		
		// Check for too long of a group name
		if (groupSpec.getGroupName().length() > 8) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.groupNameTooLongError"));
		}
	}
	
	/**
	 * Helper method verifies the integrity of the given <CODE>UserSpecification</CODE> object
	 * for compatibility with MacOSX.  An <CODE>ServiceException</CODE> is thrown if invalid values
	 * are found.  <br><br>
	 * 
	 * <P><B>Note</B>:  This method does not check if the user name already exists.<br><br>
	 * 
	 * @param userSpec The user specification object to verify
	 * @exception ServiceException if the user name is empty, contains any spaces, its length is longer
	 *   than eight characters, or if the full name is empty
	 */
	private void verifyNewUserObject(UserSpecification userSpec) throws ServiceException {
		// Check for a null/blank/empty user name
		if ((userSpec.getUserName() == null) || (userSpec.getUserName().trim().length() == 0)) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.userNameEmptyError"));
		}
		
		// Check that user name w/ spaces isn't given
		if (userSpec.getUserName().indexOf(" ") >= 0) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.userNameSpaceError"));
		}
		
		// Check for too long of a user name
		if (userSpec.getUserName().length() > 8) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.userNameTooLongError"));
		}
		
		// Check for a null/empty/blank full name
		if ((userSpec.getUserFullName() == null) || (userSpec.getUserFullName().trim().length() == 0)) {
			throw new ServiceException(2,
					LocalizedStringResolver.resolve("com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
					"MacOSXSecurityServiceImpl.userFullNameEmptyError"));
		}
	}
}
