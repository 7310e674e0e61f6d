/*
 * Records each configured server's garbage-collection log location in its data collector
 * instance's dc.properties file. install first loads every saved server configuration into
 * serverConfigures through initServers. addProperty then reads each server's start script, asks
 * GCUtils for the GC log path named there, and appends a j2.dc.gclog.path entry. install swallows
 * any exception, and the rollback and uninstall hooks do nothing, so the entries stay in place
 * after uninstall.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.addgcproperty;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.WLSPortalUtils;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Action extends ActionBean {
	
	public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM" + "\n" +
        "\n" +
        "5724-N95" + "\n\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved." + "\n\n" +
        "US Government Users Restricted Rights - Use, duplication or" + "\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." + "\n\n";

  public static final String ID = "@(#)68 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/addgcproperty/Action.java, am_installer, itcam61, 20070903071903 6/6/07 02:29:43";

  public static final String MAINT = "@(#)";

  private static final long serialVersionUID = 4310172083561454858L;
  
  /**
   * Key of the appended entry; its value is the absolute GC log path with every backslash changed
   * to a forward slash.
   */
  public static final String GC_LOG_FILENAME_J2_DC = "j2.dc.gclog.path";
  
  private File dcHome = null;
  
  /**
   * Holds one Properties object per configuration file found by initServers; addProperty walks it
   * in insertion order.
   */
  List serverConfigures = new ArrayList();
  
  private void initServers() throws UpdateException
  {
  	this.dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
    // Configurations sit one level down: each subdirectory of configured may hold several
    // .properties files, matched case-insensitively. Files at the top level or nested deeper are
    // ignored.
    File configuredDir = new File(dcHome, "installer/_uninst/configured");
    if(configuredDir.exists())
    {
    	File[] configuredServers = configuredDir.listFiles();
    	if(configuredServers != null)
    	{
    		for(int i = 0; i < configuredServers.length; i++)
    		{
    			if(configuredServers[i].isDirectory())
    			{
    				File[] configuredProperties = configuredServers[i].listFiles();
    				if(configuredProperties != null)
    				{
    					for(int j = 0; j < configuredProperties.length; j++)
    					{
    						if(!configuredProperties[j].isDirectory())
    						{
    							if(configuredProperties[j].getName().toLowerCase().endsWith(".properties"))
    							{
    								Properties env = new Properties();
    								// J2Utils.readProperties fills env from the file, and each
    								// file becomes its own record.
    								J2Utils.readProperties(env, configuredProperties[j]);
    								this.serverConfigures.add(env); 
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    }
  }
  
  /**
   * The runtime instance directory name is built differently for each server type. The entry is
   * appended only when the start script, the instance directory and dc.properties all exist and a
   * GC path is found. A record without SERVER_TYPE is passed over; one missing the key its
   * branch reads throws NullPointerException; install swallows it, so the remaining servers are
   * skipped too.
   */
  private void addProperty()
  {
  	for(int i = 0; i < this.serverConfigures.size(); i++)
  	{
  		Properties env = (Properties)this.serverConfigures.get(i);
  		// The type is matched by substring and tested in the order jboss, j2se, tomcat, wls; a
  		// type matching none of these is skipped.
  		String type = env.getProperty("SERVER_TYPE", "");
  		if(type.indexOf("jboss") != -1)
  		{
  			File script = new File(env.getProperty("JBOSSSTARTSH"));
  			File runtime = new File(this.dcHome, "runtime");
  			// Example: SERVER_UNAME srv, HOST_NAME h1 and JBOSSINST prod give runtime/srv.h1.prod.
  			File instDir = new File(runtime, env.getProperty("SERVER_UNAME") + "." + env.getProperty("HOST_NAME") + "." + env.getProperty("JBOSSINST"));
  			if(script.exists() && instDir.exists() && instDir.isDirectory())
  			{
  				// An UpdateException while reading or appending skips only this server.
  				try
					{
						String content = FileUtils.read(script);
						// GCUtils chooses the option to look for from JAVA_VENDOR and INTERP in
						// env, and returns null when the script names no GC log.
						String gc = GCUtils.getGCLogPath(content, env);
						if(gc != null)
						{
							File dcProps = new File(instDir, "dc.properties");
							if(dcProps.exists())
							{
								File gcFile = new File(gc);
								// A relative log path is resolved against the installer's working
								// directory; on Windows, logs\gc.log read while in C:\inst becomes
								// C:/inst/logs/gc.log.
								String gcFileString = gcFile.getAbsolutePath().replace('\\', '/');
								FileUtils.append(dcProps, GC_LOG_FILENAME_J2_DC + "=" + gcFileString + System.getProperty("line.separator"));
							}
						}
					}
					catch(UpdateException e)
					{
					}
  			}
  		}
  		else if(type.indexOf("j2se") != -1)
  		{
  			File script = new File(env.getProperty("J2SESTARTSH"));
  			File runtime = new File(this.dcHome, "runtime");
  			// The j2se name starts with SERVER_TYPE and SERVER_VERSION; for example, type j2se,
  			// version 5, host h1 and J2SEINST app give runtime/j2se.5.h1.app.
  			File instDir = new File(runtime, env.getProperty("SERVER_TYPE") + "." + env.getProperty("SERVER_VERSION") + "." +env.getProperty("HOST_NAME") + "." + env.getProperty("J2SEINST"));
  			if(script.exists() && instDir.exists() && instDir.isDirectory())
  			{
  				try
					{
						String content = FileUtils.read(script);
						String gc = GCUtils.getGCLogPath(content, env);
						if(gc != null)
						{
							File dcProps = new File(instDir, "dc.properties");
							if(dcProps.exists())
							{
								File gcFile = new File(gc);
								String gcFileString = gcFile.getAbsolutePath().replace('\\', '/');
								FileUtils.append(dcProps, GC_LOG_FILENAME_J2_DC + "=" + gcFileString + System.getProperty("line.separator"));
							}
						}
						
					}
					catch(UpdateException e)
					{
					}
  			}
  		}
  		else if(type.indexOf("tomcat") != -1)
  		{
  			File script = new File(env.getProperty("STARTUP_FILE"));
  			File runtime = new File(this.dcHome, "runtime");
  			// Tomcat takes its script from STARTUP_FILE and uses INST_DISPNAME as the last part of
  			// the name.
  			File instDir = new File(runtime, env.getProperty("SERVER_UNAME") + "." + env.getProperty("HOST_NAME") + "." + env.getProperty("INST_DISPNAME"));
  			if(script.exists() && instDir.exists() && instDir.isDirectory())
  			{
  				try
					{
						String content = FileUtils.read(script);
						String gc = GCUtils.getGCLogPath(content, env);
						if(gc != null)
						{
							File dcProps = new File(instDir, "dc.properties");
							if(dcProps.exists())
							{
								File gcFile = new File(gc);
								String gcFileString = gcFile.getAbsolutePath().replace('\\', '/');
								FileUtils.append(dcProps, GC_LOG_FILENAME_J2_DC + "=" + gcFileString + System.getProperty("line.separator"));
							}
						}
						
					}
					catch(UpdateException e)
					{
					}
  			}
  		}
  		else if(type.indexOf("wls") != -1)
  		{
  			String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
  			// WebLogic servers are handled only when a custom start script is enabled, and the
  			// instance directory name comes from that script through WLSPortalUtils instead of
  			// from env fields.
  			if("true".equalsIgnoreCase(isScript))
  			{
  				File script = new File(env.getProperty("WL_STARTSH"));
  				if(script.exists())
  				{
  					// Here any exception, not just UpdateException, is swallowed, so a failure
  					// skips only this server.
  					try
						{
							String content = FileUtils.read(script);
							String instDirStr = WLSPortalUtils.getRunitimeDir(content, env);
							File runtime = new File(this.dcHome, "runtime");
	  				  File instDir = new File(runtime, instDirStr);
	  				  if(instDir.exists() && instDir.isDirectory())
	  				  {
	  				  	// The whole script is passed on; GCUtils narrows it to the WLINST instance
	  				  	// before searching.
	  				  	String gc = GCUtils.getGCLogPath(content, env);
		    					if(gc != null)
		    					{
		    						File dcProps = new File(instDir, "dc.properties");
		    						if(dcProps.exists())
		    						{
		    							File gcFile = new File(gc);
		    							String gcFileString = gcFile.getAbsolutePath().replace('\\', '/');
		    							FileUtils.append(dcProps, GC_LOG_FILENAME_J2_DC + "=" + gcFileString + System.getProperty("line.separator"));
		    						}
		    					}
	  				  }
						}
						catch(Exception e)
						{
						}
  				}
  			}
  		}
  	}
  }
					
  public void install() throws UpdateException {
  	// Any failure, including one in initServers, is swallowed so that this step never makes the
  	// update fail.
  	try
		{
			this.initServers();
			this.addProperty();
		}
		catch(Exception e)
		{
		}
  }

  public void prepareInstall() throws UpdateException {
  }

  public void prepareUninstall() throws UpdateException {
  }

  public void rollbackInstall() throws UpdateException {
  }

  public void rollbackUninstall() throws UpdateException {
  }

  public void uninstall() throws UpdateException {
  }

}
