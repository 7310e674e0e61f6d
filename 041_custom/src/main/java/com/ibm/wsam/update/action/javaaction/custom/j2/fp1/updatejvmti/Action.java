/*
 * Applies an update to every monitored server instance recorded under the product directory, and
 * can undo it. install first loads one Properties entry per instance file into serverConfigures
 * and sets dcHome; every later step walks that shared list and builds paths from dcHome. For each
 * instance it then backs up startup scripts and runtime property files, edits the scripts,
 * switches Java 1.5 instances by rewriting their scripts and trimming their runtime property
 * files, and adds GC logging options where absent. rollbackInstall and uninstall both restore the
 * saved copies through rollBack.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp1.updatejvmti;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.OracleUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WASCEUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicRuntime;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.ScriptsUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The framework drives this bean through its hooks: install makes the changes, rollbackInstall and
 * uninstall restore backups, and the prepare and rollbackUninstall hooks do nothing.
 */
public class Action extends ActionBean
{
	private static final long serialVersionUID = -2731882718113691566L;
	/**
	 * Product root, set by initServers; it stays null until then, so any method that builds a
	 * runtime or installer path must run after initServers.
	 */
	private File dcHome = null;

	/**
	 * Raw list of Properties, one per instance file, filled by initServers and read by every step;
	 * isAdminWithSameDC compares entries with equals to skip the instance being checked.
	 */
	List serverConfigures = new ArrayList();
	
	/**
	 * Appended to a file's absolute path to name its backup; backupFile adds ".1", ".2" when the
	 * name is taken, and rollbackFile cuts the path at the suffix to recover the original, e.g.
	 * "start.sh.j2-FP0001.bak.2" becomes "start.sh".
	 */
	public static final String SCRIPT_BACKUP_SUFIX = ".j2-FP0001.bak";
	
	/**
	 * Default GC log file name, used when the updates.gclog input does not point into an existing
	 * directory; it is public, static and not final, so other code can change it.
	 */
	public static String GC_LOG = "gclog.log";

	private static Logger logger = Logger.get(Action.class);

	public Action()
	{
		super();
	}

	/**
	 * The order matters: initServers must come first because every other step reads
	 * serverConfigures and dcHome, backup must precede any edit so rollBack has originals to
	 * restore, and addGC runs last so its "already has GC" check reads the scripts as the earlier
	 * steps left them.
	 */
	public void install() throws UpdateException
	{
		//init all instances
		initServers();
		
		//backup files for all the instances
		backup();
		
		//remove TMTPJITI_PROPS line for WebLogic scripts on Java 1.5
		removeWLSTMTPJITI_PROPS();
		
		//copy the template file to install folder
		copyJ2SETemplate();
		
		//change the *startsh to jvmtimode for those instances
		updateToJVMTI();
		
		//add GC for all instances not create GC before
		addGC();
	}

	/**
	 * No preparation is needed; all work happens in install.
	 */
	public void prepareInstall() throws UpdateException
	{
	}

	/**
	 * For "wls" entries whose JAVA_VERSION starts with "1.5" and whose CUSTOM_SCRIPT_ENABLED is
	 * "true", drops the TMTPJITI_PROPS line from the WL_STARTSH script through J2Utils.removeLine;
	 * a missing script is skipped without error.
	 */
	private void removeWLSTMTPJITI_PROPS() throws UpdateException
	{
		for(int i = 0; i < serverConfigures.size(); i++)
		{
			Properties env = (Properties)serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE");
			// A substring test, so any SERVER_TYPE containing "wls" takes this branch.
			if(type.indexOf("wls") != -1)
			{
				String version = env.getProperty("JAVA_VERSION");

				String scriptEnabled = env.getProperty("CUSTOM_SCRIPT_ENABLED");

				// The literal-first equalsIgnoreCase lets an unset CUSTOM_SCRIPT_ENABLED simply
				// fail the test, but JAVA_VERSION must be present for these entries.
				if(version.startsWith("1.5") && "true".equalsIgnoreCase(scriptEnabled))
				{
					String script = env.getProperty("WL_STARTSH");

					File scriptFile = new File(script);

					if(scriptFile.exists())
					{
						String content = FileUtils.read(scriptFile);
						FileUtils.save(scriptFile, J2Utils.removeLine(content, "TMTPJITI_PROPS"));
					}
				}
			}
		}
		
	}
	
	/**
	 * Handles "j2se" entries only. If the shared template exists and the entry names a main class,
	 * the template is filled with that class and written to a folder named after SERVER_VERSION.
	 * Separately, for a JROCKIT vendor, it appends verifybootclassloader=true to the instance's
	 * toolkit_custom.properties when the key is missing.
	 */
	private void copyJ2SETemplate() throws UpdateException
	{
		for(int i = 0; i < serverConfigures.size(); i++)
		{
			Properties env = (Properties)serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE");
			if(type.indexOf("j2se") != -1)
			{
				File templateXML = new File(dcHome, "itcamdc" + File.separator
						+ "etc" + File.separator + "j2se" + File.separator
						+ "template" + File.separator + "toolkit_config_j2se.xml");
				
				if(templateXML.exists())
				{
					String mainClass = env.getProperty("J2SEMAINCLASS");
					// Entries without J2SEMAINCLASS get no copy; the template itself is only read
					// and is never rewritten.
					if(mainClass != null)
					{
						String content = FileUtils.read(templateXML);
						String application = env.getProperty("SERVER_VERSION");
						
						File dest = new File(dcHome, "itcamdc" + File.separator
								+ "etc" + File.separator
								+ "j2se" + File.separator
								+ application + File.separator
								+ "toolkit_config_j2se.xml");
						
						FileUtils.save(dest, StringUtil.replace(content, "\\@\\{J2SEMAINCLASS\\}", mainClass));
					}
				}
				
				String vendor = env.getProperty("JAVA_VENDOR");
				if("JROCKIT".equalsIgnoreCase(vendor))
				{
					File runtime = new File(dcHome, "runtime");
					// Runtime directory name for "j2se" is
					// SERVER_TYPE.SERVER_VERSION.HOST_NAME.J2SEINST, e.g. "j2se.app1.hostA.inst1";
					// backup, updateToJVMTI and rollBack build the same name, so a change here
					// must be made in all of them.
					File instDir = new File(runtime, env.getProperty("SERVER_TYPE") + "."
							+ env.getProperty("SERVER_VERSION") + "."
							+ env.getProperty("HOST_NAME") + "."
							+ env.getProperty("J2SEINST"));
					
					if(instDir.exists())
					{
						File custom = new File(instDir, "custom" + File.separator
								+ "toolkit_custom.properties");
						if(custom.exists())
						{
							String content = FileUtils.read(custom);
							// The key is searched anywhere in the file, so any existing mention,
							// commented out or set to another value, also blocks the append; this
							// keeps reruns from adding the line twice.
							if(content.indexOf("am.camtoolkit.gpe.verifybootclassloader") == -1)
							{
								// Separators on both sides keep the new entry on its own line even
								// when the file lacks a trailing newline.
								content += (System.getProperty("line.separator") + 
										"am.camtoolkit.gpe.verifybootclassloader=true" +
										System.getProperty("line.separator"));
							
								FileUtils.save(custom, content);
							}
						}
						
					}
					
				}
			}
		}
	}
	
	/**
	 * Each file under every subdirectory of installer/_uninst/configured that has a SERVER_TYPE
	 * becomes one server configuration; a missing directory leaves the list empty and makes every
	 * later step a no-op. Calling it twice would duplicate entries, which is why rollBack only
	 * calls it when the list is empty.
	 */
	private void initServers() throws UpdateException
	{
		// Everything else, installer/_uninst/configured here and runtime later, is resolved
		// against this product directory.
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());

		// ./installer/_uninst/configured
		File configuredDir = new File(dcHome, "installer/_uninst/configured");
		if(configuredDir.exists())
		{
			// Each entry under configured is treated as one server's folder; listFiles returns
			// null for a plain file, so top-level files are passed over by the null check below.
			File[] configuredServers = configuredDir.listFiles();
			if(configuredServers != null)
			{
				for (int i = 0; i < configuredServers.length; i++)
				{
					File[] configuredProperties = configuredServers[i]
							.listFiles();
					if(configuredProperties != null)
					{
						for (int j = 0; j < configuredProperties.length; j++)
						{
							// Nested directories inside a server folder are not read.
							if(configuredProperties[j].isDirectory()) continue;
							Properties env = new Properties();
							J2Utils.readProperties(env, configuredProperties[j]);
							// Later code calls type.indexOf with no null check, which is sound
							// only because entries lacking SERVER_TYPE never reach the list.
							if(env.getProperty("SERVER_TYPE") != null)
								serverConfigures.add(env);
						}
					}
				}
			}
		}
	}

	/**
	 * The dc.properties backup serves as a marker that the whole directory was already saved.
	 * Several "wls" entries all back up the same wls9* directories, and without this early return
	 * each pass would create another ".1", ".2" copy.
	 */
	private void backupRuntime(File instDir) throws UpdateException
	{
		
		//skip if the runtime files were already backed up
		File tempDC = new File(instDir, "dc.properties" + SCRIPT_BACKUP_SUFIX);
		if(tempDC.exists())
			return;
		
		if(instDir.exists())
		{
			File file = new File(instDir, "jiti.properties");
			if(file.exists())
				backupFile(file);

			file = new File(instDir, "jiti.bea.properties");
			if(file.exists())
				backupFile(file);

			file = new File(instDir, "config.properties");
			if(file.exists())
				backupFile(file);
			
			file = new File(instDir, "probeinjectormanagerchain.properties");
			if(file.exists())
				backupFile(file);
			
			// dc.properties is copied last, so its backup, the marker above, appears only after
			// the other files in the directory have been saved.
			file = new File(instDir, "dc.properties");
			if(file.exists())
				backupFile(file);
		}
	}

	/**
	 * The if-else chain picks the first type substring that matches, so a SERVER_TYPE containing
	 * both "jboss" and "wls" is handled as jboss. Scripts are copied for every instance that has
	 * one; runtime property files are copied only for Java 1.5 instances, matching which instances
	 * updateToJVMTI later changes.
	 */
	private void backup() throws UpdateException
	{
		for(int i = 0; i < serverConfigures.size(); i++)
		{
			Properties env = (Properties)serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE");
			
			if(type.indexOf("jboss") != -1)
			{
				// new File(null) throws NullPointerException, so JBOSSSTARTSH must be set for
				// jboss entries; the same holds for J2SESTARTSH and STARTUP_FILE below.
				File script = new File(env.getProperty("JBOSSSTARTSH"));
				if(script.exists())
					backupFile(env.getProperty("JBOSSSTARTSH"));
				
				String version = env.getProperty("JAVA_VERSION");
				if(version.startsWith("1.5"))
				{
					File runtime = new File(dcHome, "runtime");
					// The jboss runtime directory is SERVER_UNAME.HOST_NAME.JBOSSINST; this must
					// match the name built in updateToJVMTI and rollBack.
					File instDir = new File(runtime, env.getProperty("SERVER_UNAME")
							+ "." + env.getProperty("HOST_NAME")
							+ "." + env.getProperty("JBOSSINST"));
					backupRuntime(instDir);
				}
			}
			else if(type.indexOf("j2se") != -1)
			{
				File script = new File(env.getProperty("J2SESTARTSH"));
				if(script.exists())
					backupFile(env.getProperty("J2SESTARTSH"));
				
				String version = env.getProperty("JAVA_VERSION");
				if(version.startsWith("1.5"))
				{
					File runtime = new File(dcHome, "runtime");
					File instDir = new File(runtime, env.getProperty("SERVER_TYPE")
							+ "." + env.getProperty("SERVER_VERSION")
							+ "." + env.getProperty("HOST_NAME")
							+ "." + env.getProperty("J2SEINST"));
					backupRuntime(instDir);
				}
			}
			else if(type.indexOf("tomcat") != -1)
			{
				File script = new File(env.getProperty("STARTUP_FILE"));
				if(script.exists())
					backupFile(env.getProperty("STARTUP_FILE"));
				
				String version = env.getProperty("JAVA_VERSION");
				if(version.startsWith("1.5"))
				{
					File runtime = new File(dcHome, "runtime");
					File instDir = new File(runtime, env.getProperty("SERVER_UNAME")
							+ "." + env.getProperty("HOST_NAME")
							+ "." + env.getProperty("INST_DISPNAME"));
					backupRuntime(instDir);
				}	
			}
			else if(type.indexOf("wls") != -1)
			{
				//does weblogic instance use the dcenv
				String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
				// Script-based instances get a script backup and, when isManaged is true and the
				// admin does not share this install, a configuration backup through
				// WebLogicRuntime. Instances without a custom script get only the configuration
				// backup, under the same admin test.
				if("true".equalsIgnoreCase(isScript))
				{
					File script = new File(env.getProperty("WL_STARTSH"));
					if(script.exists())
						backupFile(env.getProperty("WL_STARTSH"));
					
					if(isManaged(env) && !isAdminWithSameDC(env))
					{
						String actiondir = getActionContext().getActionDir();
						
						WebLogicRuntime.backupConfiguration(env, actiondir);
					}
				}
				else if(!isAdminWithSameDC(env))
				{
					String actiondir = getActionContext().getActionDir();
					
					WebLogicRuntime.backupConfiguration(env, actiondir);
				}
				
				String version = env.getProperty("JAVA_VERSION");
				
				if(version.startsWith("1.5"))
				{
					// The wls9* directories are found by name prefix, not per instance, so each
					// Java 1.5 "wls" entry visits all of them; backupRuntime's marker turns the
					// repeat visits into no-ops.
					File runtime = new File(dcHome, "runtime");
					if (runtime.isDirectory()) 
					{
						File[] dirs = runtime.listFiles();
						if (dirs != null) 
						{
							for (int dirNumber = 0; dirNumber < dirs.length; dirNumber++) 
							{
								if (dirs[dirNumber].isDirectory() && isWLS9Dir(dirs[dirNumber].getName())) 
								{
									backupRuntime(dirs[dirNumber]);
								}
							}
						}
					}
				}
					
			}
			else if(type.indexOf("oracle") != -1)
			{
				String home = env.getProperty("SERVER_HOME");

				// An unset SERVER_HOME or a missing opmn.xml simply skips the backup.
				File homeDir = home == null ? null : new File(home);
				
				if(homeDir != null && homeDir.exists())
				{
					File opmn = new File(homeDir, "opmn" + File.separator 
							+ "conf" + File.separator + "opmn.xml");
					if(opmn.exists())
						backupFile(opmn);
				}
				
			}
			else if(type.indexOf("netweaver") != -1)
			{
				// nothing to back up for netweaver
			}
			else if(type.indexOf("wasce") != -1)
			{

				String home = env.getProperty("SERVER_HOME");

				File homeDir = home == null ? null : new File(home);
				
				// Without INTERP the host OS decides: "w" on Windows, otherwise "linux"; any value
				// starting with "w" selects geronimo.bat, and anything else selects geronimo.sh.
				String interp = env.getProperty("INTERP");
				if(interp == null)
				{
					interp = isOnWindows() ? "w" : "linux";
				}
				
				if(homeDir != null && homeDir.exists())
				{
					File script = null;
					if(interp.startsWith("w"))
					{
						script = new File(homeDir, "bin" + File.separator + "geronimo.bat");
					}
					else
					{
						script = new File(homeDir, "bin" + File.separator + "geronimo.sh");
					}
					
					if(script.exists())
						backupFile(script);
				}
				
			}
		}
	}

	private boolean isOnWindows()
	{
		String osName = System.getProperty("os.name");
		// A case-insensitive substring test on the os.name system property.
		return osName.toLowerCase().indexOf("windows") != -1;
	}

	private boolean isWLS9Dir(String dirName)
	{
		// A plain prefix test, so any directory name starting with "wls9" counts.
		return dirName.startsWith("wls9");
	}
	
	private void backupFile(String script) throws UpdateException
	{
		File file = new File(script);
		backupFile(file);
	}
	
	/**
	 * Finds the first free backup name and copies to it, so earlier backups are never overwritten
	 * and the unnumbered one keeps the oldest content. Example: if "x.j2-FP0001.bak" and
	 * "x.j2-FP0001.bak.1" exist, the copy goes to "x.j2-FP0001.bak.2". A missing source throws
	 * UpdateException, whereas rollbackFile(String) only logs.
	 */
	private void backupFile(File source) throws UpdateException
	{
		if(source.exists())
		{
			File dest = new File(source.getAbsolutePath() + SCRIPT_BACKUP_SUFIX);
			
			int i = 1;
			
			while(dest.exists())
			{
				dest = new File(source.getAbsolutePath() + SCRIPT_BACKUP_SUFIX + "." + i);
				++i;
			}
			
			FileUtils.copy(source, dest);
		}
		else
		{
			throw new UpdateException(source + " not found!");
		}
	}

	/**
	 * Rewrites dc.properties without any line containing the jiti config key, rejoining the kept
	 * lines with the platform line separator, so line endings may change. A missing file makes
	 * FileReader throw FileNotFoundException, which is wrapped in UpdateException; errors on close
	 * are ignored.
	 */
	private void modifyDCProperties(File dcProperties) throws UpdateException
	{
		StringBuffer content = new StringBuffer("");
		FileReader fr = null;
		BufferedReader br = null;
		String temp = null;
		try
		{
			fr = new FileReader(dcProperties);
			br = new BufferedReader(fr);
			temp = br.readLine();
			while (temp != null)
			{
				if(temp.indexOf("com.ibm.tivoli.jiti.config") == -1)
				{
					content.append(temp).append(System.getProperty("line.separator"));
				}
				temp = br.readLine();
			}
		}
		catch (IOException e)
		{
			throw new UpdateException("unable to modify dc.properties", e);
		}
		finally
		{
			if(br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
				}
			}

			if(fr != null)
			{
				try
				{
					fr.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		// The save comes after the finally block, so the reader is already closed when the file is
		// overwritten.
		FileUtils.save(dcProperties, content.toString());
	}
	
	/**
	 * Keeps the requested log path only when its parent directory exists; otherwise it returns
	 * gclog.log next to the script. Example: "/logs/gc.log" with /logs present is kept as is,
	 * while a bare "gc.log" has no parent and becomes "<script dir>/gclog.log".
	 */
	private String getGCFile(File script, String gclog)
	{
		// an unset "updates.gclog" input falls back too
		File temp = new File(gclog == null ? "" : gclog);
		
		if(temp.getParentFile() == null || !temp.getParentFile().exists())
		{
			gclog = null;
		}
		
		if(gclog == null || gclog.length() == 0)
		{
			gclog = script.getParent() + File.separator + GC_LOG;			
		}
		
		return gclog;
	}
	
	/**
	 * For each instance, adds GC logging only when its start file does not already carry it, so
	 * reruns add nothing. The log path comes from the updates.gclog input or a default and is made
	 * distinct per instance by J2Utils.getUniqueGCLogFile. The jboss, j2se, tomcat and
	 * script-based wls branches call INTERP.startsWith, so INTERP must be set for those entries.
	 */
	private void addGC() throws UpdateException
	{
		for(int i = 0; i < serverConfigures.size(); i++)
		{
			Properties env = (Properties)serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE");
			if(type.indexOf("jboss") != -1)
			{
				String script = env.getProperty("JBOSSSTARTSH");			
				File file = new File(script);
				boolean containGC = J2Utils.isContainGC(FileUtils.read(file), env.getProperty("INTERP").startsWith("w"), env.getProperty("JAVA_VENDOR"));
				if(!containGC)
				{
					// The key SERVER_UNAME.JBOSSINST keeps instances that share one log path from
					// writing to the same file.
					String unique = env.getProperty("SERVER_UNAME") + "." 
					+ env.getProperty("JBOSSINST");

					String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
					
					gclog = getGCFile(file, gclog);

					File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);
					
					// The marker text and the options variable differ per type: JAVA_OPTS here and
					// for tomcat, J2SE_JAVA_OPTS for j2se, and JAVA_OPTIONS for script-based wls.
					String content = J2Utils.addGC(FileUtils.read(file), gcFile,
							env.getProperty("JAVA_VENDOR"),
							"*****Configurator of DC End",
							"JAVA_OPTS",
							env.getProperty("INTERP").startsWith("w"));	
					
					FileUtils.save(file, content);
				}
			}
			else if(type.indexOf("j2se") != -1)
			{
				String script = env.getProperty("J2SESTARTSH");				
				File file = new File(script);
				boolean containGC = J2Utils.isContainGC(FileUtils.read(file), env.getProperty("INTERP").startsWith("w"), env.getProperty("JAVA_VENDOR"));
				if(!containGC)
				{
					String unique = env.getProperty("SERVER_TYPE") + "." 
					+ env.getProperty("SERVER_VERSION") + "."
					+ env.getProperty("J2SEINST");

					String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");					
					
					gclog = getGCFile(file, gclog);
					File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);
					
					String content = J2Utils.addGC(FileUtils.read(file), gcFile,
							env.getProperty("JAVA_VENDOR"),
							"*****Configurator of DC End",
							"J2SE_JAVA_OPTS",
							env.getProperty("INTERP").startsWith("w"));					
					
					FileUtils.save(file, content);
				}
			}
			else if(type.indexOf("tomcat") != -1)
			{
				String script = env.getProperty("STARTUP_FILE");			
				File file = new File(script);
				boolean containGC = J2Utils.isContainGC(FileUtils.read(file), env.getProperty("INTERP").startsWith("w"), env.getProperty("JAVA_VENDOR"));
				if(!containGC)
				{
					String unique = env.getProperty("SERVER_UNAME") + "." + 
					env.getProperty("INST_DISPNAME");

					String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
					
					gclog = getGCFile(file, gclog);
					
					File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);
					
					String content = J2Utils.addGC(FileUtils.read(file), gcFile,
							env.getProperty("JAVA_VENDOR"),
							"*****Configurator of DC End",
							"JAVA_OPTS",
							env.getProperty("INTERP").startsWith("w"));					
					
					FileUtils.save(file, content);
				}
			}
			else if(type.indexOf("wls") != -1)
			{
				//does weblogic instance use the dcenv
				String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
				if("true".equalsIgnoreCase(isScript))
				{
					String script = env.getProperty("WL_STARTSH");			
					File file = new File(script);	
					String javaVendor = env.getProperty("JAVA_VENDOR");
					String fileContent = FileUtils.read(file);
					// The vendor written in the script for this instance wins over JAVA_VENDOR
					// when detecting GC and when adding it.
					javaVendor = getWLSJavaVendor(fileContent, javaVendor, env);
					boolean containGC = J2Utils.isContainGCWebLogic(fileContent, env.getProperty("INTERP").startsWith("w"), javaVendor, env);
					if(!containGC)
					{
						String unique = env.getProperty("SERVER_UNAME") + "." + env.getProperty("WLINST");

						String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
						
						gclog = getGCFile(file, gclog);
						
						File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);
						
						// The file is read again here, but nothing has been saved since
						// fileContent was read, so the text is the same.
						String content = J2Utils.addGCWebLogic(FileUtils.read(file), gcFile,
								javaVendor,
								"**********DC for Weblogic support--end *****************",
								"JAVA_OPTIONS",
								env.getProperty("INTERP").startsWith("w"), env);					
						
						FileUtils.save(file, content);
						
						// The remote configuration receives the same log file, under the same
						// managed and admin conditions that backup used.
						if(isManaged(env) && !isAdminWithSameDC(env))
						{
							String actiondir = getActionContext().getActionDir();
							
							WebLogicRuntime.addGC(env, gcFile, actiondir);
						}
					}
					else
					{
						// add the fix pack version marker to the script if it is missing
						if(fileContent.indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001") == -1){
							// The script is saved only when the marker is absent, so a rerun
							// leaves an already-marked script unchanged.
							fileContent = J2Utils.addVersionWebLogic(fileContent, 
									env.getProperty("INTERP").startsWith("w"), env); 
							FileUtils.save(file, fileContent);
						}
						
				}
				}
				else
				{	
					// For instances without a custom script, this is skipped only when
					// SERVER_VERSION contains "8" and some entry of any type has a version
					// containing "9" with no custom script. Example: "8.1" alongside a "9.2" entry
					// is skipped, while "10.0" proceeds because it contains no "8".
					if(env.getProperty("SERVER_VERSION") == null || env.getProperty("SERVER_VERSION").indexOf("8") == -1
							|| !containWLS9Node())
					{	
						String unique = env.getProperty("SERVER_UNAME") + "." + env.getProperty("WLINST");

						String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
						
						// Same rule as getGCFile, but with no script to sit next to, the fallback
						// is gclog.log under SERVER_HOME.
						File temp = new File(gclog == null ? "" : gclog);
						
						if(temp.getParentFile() == null || !temp.getParentFile().exists())
						{
							gclog = null;
						}
						
						if(gclog == null || gclog.length() == 0)
						{
							gclog = env.getProperty("SERVER_HOME") + File.separator + GC_LOG;			
						}
						
						File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);
						
						if(!isAdminWithSameDC(env))
						{
							String actiondir = getActionContext().getActionDir();
							
							WebLogicRuntime.addGC(env, gcFile, actiondir);
						}
					}
				}
			}
			else if(type.indexOf("oracle") != -1)
			{
				// The GC settings go into opmn.xml. A JAVA_VERSION containing "1.3" uses
				// addGCOracle9, which receives no log file; any other version gets a per-instance
				// log file passed to addGCOracle10.
				String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
				
				String instName = env.getProperty("OAS_INST");
				
				String instDispName = env.getProperty("INST_DISPNAME");
				
				String version = env.getProperty("JAVA_VERSION");
				
				String home = env.getProperty("SERVER_HOME");

				File homeDir = home == null ? null : new File(home);
				
				File opmnFile = null;
				
				if(homeDir != null && homeDir.exists())
				{
					opmnFile = new File(homeDir, "opmn" + File.separator 
							+ "conf" + File.separator + "opmn.xml");	
				}
				
				if(opmnFile != null && opmnFile.exists())
				{
					String content = FileUtils.read(opmnFile);
					
					if(version.indexOf("1.3") != -1)
					{
						content = OracleUtils.addGCOracle9(content, instDispName);
						
					}
					else
					{
						File file = new File(gclog == null ? "" : gclog);
						if(file.getParentFile() != null && file.getParentFile().exists())
						{
							String serverUName = env.getProperty("SERVER_UNAME");
							if(serverUName == null)
							{
								serverUName = "oracle10";
							}
							
							// Example: updates.gclog "/logs/gc.log", SERVER_UNAME unset and
							// INST_DISPNAME "home" give "/logs/gc.log.oracle10-home".
							file = new File(gclog + "." + serverUName + "-" + instDispName);
						}
						else
						{
							String serverUName = env.getProperty("SERVER_UNAME");
							if(serverUName == null)
							{
								serverUName = "oracle10";
							}
							
							// When the input directory does not exist, the log goes to the product
							// root under the default name with the same suffix.
							file = new File(dcHome, GC_LOG
									+ "." + serverUName + "-" + instDispName);
						}							
						content = OracleUtils.addGCOracle10(content, instName, file);
					}
					
					FileUtils.save(opmnFile, content);
				}
			}
			else if(type.indexOf("netweaver") != -1)
			{
				// no GC settings for netweaver
			}
			else if(type.indexOf("wasce") != -1)
			{
				// wasce follows the oracle naming pattern, with "wasce1" as the default
				// SERVER_UNAME and the script's bin folder as the fallback directory; the script
				// is saved only when J2Utils finds no GC options already in it.
				String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
				
				String home = env.getProperty("SERVER_HOME");

				File homeDir = home == null ? null : new File(home);
				
				String interp = env.getProperty("INTERP");
				if(interp == null)
				{
					interp = isOnWindows() ? "w" : "linux";
				}
				
				if(homeDir != null && homeDir.exists())
				{
					File script = null;
					if(interp.startsWith("w"))
					{
						script = new File(homeDir,"bin" + File.separator + "geronimo.bat");
					}
					else
					{
						script = new File(homeDir,"bin" + File.separator + "geronimo.sh");
					}
					
					File file = new File(gclog == null ? "" : gclog);
					
					if(file.getParentFile() != null && file.getParentFile().exists())
					{
						String serverUName = env.getProperty("SERVER_UNAME");
						
						String instName = env.getProperty("WASCEINST");
						
						if(serverUName == null)
						{
							serverUName = "wasce1";
						}
						
						file = new File(gclog + "." + serverUName + "-" + instName);
					}
					else
					{
						String serverUName = env.getProperty("SERVER_UNAME");
						
						String instName = env.getProperty("WASCEINST");

						if(serverUName == null)
						{
							serverUName = "wasce1";
						}
						
						file = new File(script.getParentFile(), GC_LOG
								+ "." + serverUName + "-" + instName);
					}
					
					String content = FileUtils.read(script);
						
					String javaVendor = env.getProperty("JAVA_VENDOR");
					
					// When JAVA_VENDOR is unset, a fixed vendor string is used for both the GC
					// check and the insertion.
					if(javaVendor == null)
					{
						javaVendor = "IBM";
					}
					
					if(!J2Utils.isContainGC(content, interp.startsWith("w"), javaVendor))
					{
						content = WASCEUtils.addGC(content, javaVendor, file);
						FileUtils.save(script, content);
					}
				
				}
			}
		}
	}
	
	/**
	 * True only when the admin host equals this instance's host and another entry, one that
	 * isManaged reports as not managed, has the same SERVER_HOME, host and WL_DOMAIN. Callers use
	 * it to skip WebLogicRuntime changes for such instances.
	 */
	private boolean isAdminWithSameDC(Properties env)
	{
		boolean is = false;
		
		//admin can be on a different node
		String adminHost = env.getProperty("WLHOST");
		String instHost = env.getProperty("INST_WLHOST");
		String domainName = env.getProperty("WL_DOMAIN");
		String serverHome = env.getProperty("SERVER_HOME");
		
		// An admin on a different host, or no WLHOST at all, always yields false.
		if(adminHost == null || !adminHost.equalsIgnoreCase(instHost))
		{
			return is;
		}

		for(int i = 0; i < serverConfigures.size(); i++)
		{
			Properties temp = (Properties)serverConfigures.get(i);
			
			// Properties equality compares contents, so any other entry with exactly the same keys
			// and values is skipped as well.
			if(temp.equals(env))
				continue;
			
			if(isManaged(temp))
				continue;
			
			String tempHost = temp.getProperty("INST_WLHOST");
			
			String tempDomain = temp.getProperty("WL_DOMAIN");
			
			String tempServerHome = temp.getProperty("SERVER_HOME");

			
			// File.equals compares the path strings without resolving them, so a relative and an
			// absolute spelling of the same directory do not match.
			if(serverHome != null && tempServerHome != null)
			{
				File serverHomeDir = new File(serverHome);
				File tempServerHomeDir = new File(tempServerHome);
				
				if(serverHomeDir.equals(tempServerHomeDir))
				{
					is = adminHost.equalsIgnoreCase(tempHost) && domainName != null && domainName.equalsIgnoreCase(tempDomain);
				}
			}
			
			// is is reassigned on each candidate, but returning as soon as it becomes true makes
			// the first match final.
			if(is)
			{
				return is;
			}
		}
		
		return is;
	}
	
	/**
	 * When WLINST is set, only that instance's section of the script is searched; a vendor found
	 * there replaces JAVA_VENDOR, and otherwise the default passes through unchanged.
	 */
	private String getWLSJavaVendor(String content, String defaultVendor, Properties env)
	{
		String javaVendor = defaultVendor;

		String instName = env.getProperty("WLINST");
		
		if(instName != null && instName.length() > 0)
		{
			content = J2Utils.getWebLogicContent(content, env.getProperty("WLINST"));
		}
		
		String tempVendor = J2Utils.getWLSJavaVendor(content);
		
		javaVendor = (tempVendor == null) ? javaVendor : tempVendor;
		
		return javaVendor;
	}
	
	/**
	 * Looks at every entry regardless of SERVER_TYPE and stops at the first one whose
	 * SERVER_VERSION contains "9" and that is not script-based.
	 */
	private boolean containWLS9Node()
	{
		boolean is = false;
		
		for(int i = 0; i < serverConfigures.size(); i++)
		{
			Properties env = (Properties)serverConfigures.get(i);
			if(env.getProperty("SERVER_VERSION") != null &&
					env.getProperty("SERVER_VERSION").indexOf("9") != -1 &&
					!"true".equalsIgnoreCase(env.getProperty("CUSTOM_SCRIPT_ENABLED")))
			{
				is = true;
				break;
			}
			
		}
		
		return is;
	}
	
	/**
	 * Deletes four runtime property files, where File.delete just returns false for a missing one,
	 * and strips the jiti lines from dc.properties, which must exist or UpdateException is thrown.
	 * backupRuntime must have run first, or rollBack has nothing to restore.
	 */
	private void updateRuntime(File instDir) throws UpdateException
	{
		if(instDir.exists())
		{
			File file = new File(instDir, "jiti.properties");
			file.delete();
			
			file = new File(instDir, "jiti.bea.properties");
			file.delete();
			
			file = new File(instDir, "config.properties");
			file.delete();
			
			file = new File(instDir, "probeinjectormanagerchain.properties");
			file.delete();
			
			file = new File(instDir, "dc.properties");
			modifyDCProperties(file);
		}
	}

	/**
	 * Only entries whose JAVA_VERSION starts with "1.5" are changed, and only the jboss, j2se,
	 * tomcat and wls types have a branch; oracle, netweaver and wasce entries are left as they are
	 * here.
	 */
	private void updateToJVMTI() throws UpdateException
	{
		for(int i = 0; i < serverConfigures.size(); i++)
		{
			Properties env = (Properties)serverConfigures.get(i);

			//only modify for java 1.5
			String version = env.getProperty("JAVA_VERSION");

			if(version.startsWith("1.5"))
			{
				String type = env.getProperty("SERVER_TYPE");
				if(type.indexOf("jboss") != -1)
				{
					String script = env.getProperty("JBOSSSTARTSH");			
					File file = new File(script);
					String content = FileUtils.read(file);
					
					// The start script is always rewritten and saved, even if ScriptsUtils makes
					// no change.
					content = ScriptsUtils.replaceText_J2(content);
					
					FileUtils.save(file, content);
					
					File runtime = new File(dcHome, "runtime");
					File instDir = new File(runtime, env.getProperty("SERVER_UNAME")
							+ "." + env.getProperty("HOST_NAME")
							+ "." + env.getProperty("JBOSSINST"));
					updateRuntime(instDir);
				}
				else if(type.indexOf("j2se") != -1)
				{
					String script = env.getProperty("J2SESTARTSH");			
					File file = new File(script);
					String content = FileUtils.read(file);
					
					content = ScriptsUtils.replaceText_J2(content);
					
					FileUtils.save(file, content);
					
					File runtime = new File(dcHome, "runtime");
					File instDir = new File(runtime, env.getProperty("SERVER_TYPE")
							+ "." + env.getProperty("SERVER_VERSION")
							+ "." + env.getProperty("HOST_NAME")
							+ "." + env.getProperty("J2SEINST"));
					updateRuntime(instDir);
				}
				else if(type.indexOf("tomcat") != -1)
				{
					String script = env.getProperty("STARTUP_FILE");			
					File file = new File(script);
					String content = FileUtils.read(file);
					
					content = ScriptsUtils.replaceText_J2(content);
					
					FileUtils.save(file, content);
					
					File runtime = new File(dcHome, "runtime");
					File instDir = new File(runtime, env.getProperty("SERVER_UNAME")
							+ "." + env.getProperty("HOST_NAME")
							+ "." + env.getProperty("INST_DISPNAME"));
					updateRuntime(instDir);
				}
				else if(type.indexOf("wls") != -1)
				{
					//does weblogic instance use the dcenv
					String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
					if("true".equalsIgnoreCase(isScript))
					{
						String script = env.getProperty("WL_STARTSH");			
						File file = new File(script);	
						String content = FileUtils.read(file);
						
						FileUtils.save(file, ScriptsUtils.replaceTextWebLogic(content, env));
						
						if(isManaged(env) && !isAdminWithSameDC(env))
						{
							String actiondir = getActionContext().getActionDir();
							
							WebLogicRuntime.modifyJVMTI(env, actiondir);
						}
					}
					else if(!isAdminWithSameDC(env))
					{
						String actiondir = getActionContext().getActionDir();
						
						WebLogicRuntime.modifyJVMTI(env, actiondir);
					}
					
					// Every Java 1.5 "wls" entry repeats this over all wls9* directories; later
					// passes find the files already deleted and dc.properties already filtered, so
					// they change nothing further.
					File runtime = new File(dcHome, "runtime");
					if (runtime.isDirectory()) 
					{
						File[] dirs = runtime.listFiles();
						if (dirs != null) 
						{
							for (int dirNumber = 0; dirNumber < dirs.length; dirNumber++) 
							{
								if (dirs[dirNumber].isDirectory() && isWLS9Dir(dirs[dirNumber].getName())) 
								{
									updateRuntime(dirs[dirNumber]);
								}
							}
						}
					}
						
				}
			}
		}
		
	}
		
	/**
	 * Restores only from the unnumbered backup, which holds the oldest copy, and only logs when
	 * that backup is missing, so one absent file does not stop the rest of the rollback.
	 */
	private void rollbackFile(String script) throws UpdateException
	{
		File file = new File(script + SCRIPT_BACKUP_SUFIX);
				
		if(file.exists())
		{
			rollbackFile(file);
		}
		else
		{
			logger.error(script + " not found! Cannot roll back " + script + "!");
		}
	}
	
	/**
	 * The backup is copied over the original and then deleted; a name without the suffix is
	 * silently ignored. Deleting the dc.properties backup also clears backupRuntime's marker, so a
	 * later install backs the directory up again.
	 */
	private void rollbackFile(File source) throws UpdateException
	{
		if(source.exists())
		{
			String sourceName = source.getAbsolutePath();
			if(sourceName.indexOf(SCRIPT_BACKUP_SUFIX) != -1)
			{				
				File dest = new File(sourceName.substring(0, sourceName.indexOf(SCRIPT_BACKUP_SUFIX)));
				
				FileUtils.copy(source, dest);
				
				source.delete();
			}
		}
		else
		{
			throw new UpdateException(source + " not found!");
		}
	}
	
	/**
	 * Files that updateRuntime deleted come back from their copies; files that never had a backup
	 * stay as they are.
	 */
	private void rollbackRuntime(File instDir) throws UpdateException
	{
		if(instDir.exists())
		{
			
			File file = new File(instDir, "jiti.properties" + SCRIPT_BACKUP_SUFIX);
			if(file.exists())
				rollbackFile(file);

			file = new File(instDir, "jiti.bea.properties" + SCRIPT_BACKUP_SUFIX);
			if(file.exists())
				rollbackFile(file);

			file = new File(instDir, "config.properties" + SCRIPT_BACKUP_SUFIX);
			if(file.exists())
				rollbackFile(file);
			
			file = new File(instDir, "probeinjectormanagerchain.properties" + SCRIPT_BACKUP_SUFIX);
			if(file.exists())
				rollbackFile(file);
			
			file = new File(instDir, "dc.properties" + SCRIPT_BACKUP_SUFIX);
			if(file.exists())
				rollbackFile(file);
		
		}
	}
	
	/**
	 * Serves both rollbackInstall and uninstall. When the list is empty, for example in a fresh
	 * instance of this action, it is rebuilt from disk first, and the backups made by backup are
	 * then restored per type.
	 */
	private void rollBack() throws UpdateException
	{
		if(serverConfigures.size() == 0)
		{
			initServers();
		}
		
		for(int i = 0; i < serverConfigures.size(); i++)
		{
			Properties env = (Properties)serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE");
			if(type.indexOf("jboss") != -1)
			{
				//rollback startup file;
				String script = env.getProperty("JBOSSSTARTSH");
				rollbackFile(script);
				
				File runtime = new File(dcHome, "runtime");
				File instDir = new File(runtime, env.getProperty("SERVER_UNAME")
						+ "." + env.getProperty("HOST_NAME") + "." + env.getProperty("JBOSSINST"));
				rollbackRuntime(instDir);
			}
			else if(type.indexOf("j2se") != -1)
			{
				//rollback startup file;
				String script = env.getProperty("J2SESTARTSH");
				rollbackFile(script);
				
				File runtime = new File(dcHome, "runtime");
				File instDir = new File(runtime, env.getProperty("SERVER_TYPE")
						+ "." + env.getProperty("SERVER_VERSION")
						+ "." + env.getProperty("HOST_NAME")
						+ "." + env.getProperty("J2SEINST"));
				rollbackRuntime(instDir);
			}
			else if(type.indexOf("tomcat") != -1)
			{
				//rollback startup file;
				String script = env.getProperty("STARTUP_FILE");
				rollbackFile(script);
				
				File runtime = new File(dcHome, "runtime");
				File instDir = new File(runtime, env.getProperty("SERVER_UNAME")
						+ "." + env.getProperty("HOST_NAME") + "." + env.getProperty("INST_DISPNAME"));
				rollbackRuntime(instDir);
			}
			else if(type.indexOf("wls") != -1)
			{
				//does weblogic instance use the dcenv
				String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
				if("true".equalsIgnoreCase(isScript))
				{
					//rollback startup file				
					File file = new File(env.getProperty("WL_STARTSH") + SCRIPT_BACKUP_SUFIX);
					// Walks .bak, .bak.1, ... and restores the last one that exists, unlike the
					// other types, which use the unnumbered copy. Example: with .bak and .bak.1
					// present, the loop stops at a missing .bak.2, so .bak.1 is restored and
					// deleted while .bak remains.
					File lastExistingFile = file;
					int j = 1;
					while(file.exists())
					{
						lastExistingFile = file;
						
						file = new File(env.getProperty("WL_STARTSH") + SCRIPT_BACKUP_SUFIX + "." + j);
					
						j++;
					}
					
					if(lastExistingFile.exists())
					{
						rollbackFile(lastExistingFile);
					}
					else
					{
						// If even the unnumbered backup is missing, lastExistingFile is still that
						// name, and it is what gets logged.
						logger.error(lastExistingFile + " not found!");
					}
					
					if(isManaged(env) && !isAdminWithSameDC(env))
					{
						String actiondir = getActionContext().getActionDir();
						
						WebLogicRuntime.rollbackConfiguration(env, actiondir);
					}
				}
				else if(!isAdminWithSameDC(env))
				{
					String actiondir = getActionContext().getActionDir();
					
					WebLogicRuntime.rollbackConfiguration(env, actiondir);
				}
				
				File runtime = new File(dcHome, "runtime");
				if (runtime.isDirectory()) 
				{
					File[] dirs = runtime.listFiles();
					if (dirs != null) 
					{
						for (int dirNumber = 0; dirNumber < dirs.length; dirNumber++) 
						{
							if (dirs[dirNumber].isDirectory() && isWLS9Dir(dirs[dirNumber].getName())) 
							{
								rollbackRuntime(dirs[dirNumber]);
							}
						}
					}
				}
			}
			else if(type.indexOf("oracle") != -1)
			{
				String home = env.getProperty("SERVER_HOME");
				
				File homeDir = home == null ? null : new File(home);
				
				File opmnFile = null;
				
				if(homeDir != null && homeDir.exists())
				{
					opmnFile = new File(homeDir, "opmn" + File.separator 
							+ "conf" + File.separator + "opmn.xml");
					
					// opmn.xml is restored only when SERVER_HOME exists; a missing backup is
					// logged, not thrown.
					rollbackFile(opmnFile.getAbsolutePath());
				}
				
			}
			else if(type.indexOf("netweaver") != -1)
			{			
				// nothing to roll back for netweaver
			}
			else if(type.indexOf("wasce") != -1)
			{
				String home = env.getProperty("SERVER_HOME");

				File homeDir = home == null ? null : new File(home);
				
				String interp = env.getProperty("INTERP");
				if(interp == null)
				{
					interp = isOnWindows() ? "w" : "linux";
				}
				
				if(homeDir != null && homeDir.exists())
				{
					File script = null;
					if(interp.startsWith("w"))
					{
						script = new File(homeDir, "bin" + File.separator + "geronimo.bat");
					}
					else
					{
						script = new File(homeDir,"bin" + File.separator + "geronimo.sh");
					}
					// The script picked by INTERP must match the one chosen at backup time, or
					// rollbackFile finds no backup and only logs.
					rollbackFile(script.getAbsolutePath());
				}				
			}
		}
	}
	
	/**
	 * Despite its name, this returns true unless the instance answers on the admin's port under
	 * the same host name or one that resolves to the same IP address; missing values or a lookup
	 * failure count as managed.
	 */
	private boolean isManaged(Properties env)
	{
		boolean is = false;

		String adminHost = env.getProperty("WLHOST");

		String instHost = env.getProperty("INST_WLHOST");

		String adminPort = env.getProperty("WLPORT");

		String instPort = env.getProperty("INST_WLPORT");

		// Ports are trimmed and compared ignoring case, so " 7001" equals "7001"; a port mismatch
		// ends the check before any host lookup.
		if (adminPort == null || instPort == null || !adminPort.trim().equalsIgnoreCase(instPort.trim()))
		{
			is = false;
		}
		else
		{
			if(adminHost == null || instHost == null)
			{
				is = false;
			}
			else
			{
				if (adminHost.trim().equalsIgnoreCase(instHost.trim()))
				{
					is = true;
				}
				else
				{
					try
					{
						// Resolving both names may wait on DNS. Any exception, including an
						// unknown host, counts as a mismatch. Example: "admin" and "admin.local"
						// resolving to one address, with equal ports, gives true before the final
						// negation.
						String adminadd = InetAddress.getByName(adminHost).getHostAddress();
						String instadd = InetAddress.getByName(instHost).getHostAddress();
						
						if(adminadd.equalsIgnoreCase(instadd))
							is = true;
						else
							is = false;
					}
					catch(Exception e)
					{
						is = false;
					}
				}
			}					
		}
		
		is = !is;
		
		return is;
	}

	/**
	 * Nothing to prepare for uninstall.
	 */
	public void prepareUninstall() throws UpdateException
	{
	}

	/**
	 * Undoes install by restoring the copies saved by backup.
	 */
	public void rollbackInstall() throws UpdateException
	{
		rollBack();
	}

	/**
	 * Nothing to undo after an uninstall.
	 */
	public void rollbackUninstall() throws UpdateException
	{
	}

	/**
	 * Uninstall reuses rollBack, so files go back to their saved pre-install copies rather than
	 * having each edit reversed.
	 */
	public void uninstall() throws UpdateException
	{
		rollBack();
	}

}
