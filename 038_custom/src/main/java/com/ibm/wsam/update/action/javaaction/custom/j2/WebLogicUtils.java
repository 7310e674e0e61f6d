/*
 * Connects to a WebLogic admin server over JNDI and rewrites the startup argument string that one
 * server instance's server-start MBean holds. Each public operation reads a Properties context and
 * calls getServerStartMBean. That goes through getMBeanHome, which builds a t3 or t3s provider
 * URL, adds optional SSL trust and client certificates, decrypts the password and locates
 * bea.home, and then finds the Server MBean named by WLINST. The operations back the arguments up
 * to a file and restore them, splice in JVMTI or GC options, swap a classloader preprocessor
 * class, or strip two GC flags. The sslClientEnv and sslClientStreams fields are filled by
 * setSSLCerts and then consumed and released by getMBeanHome during one connection attempt.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.InvalidAttributeValueException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import weblogic.jndi.Environment;
import weblogic.management.MBeanHome;
import weblogic.management.WebLogicMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.ServerStartMBean;
import weblogic.security.PEMInputStream;

/**
 * Weblogic Utils to modify this configuration on Admin Server by weblogic
 * agent's installer
 */

public class WebLogicUtils implements WebLogicUtilsInterface
{
	//use for trace
	private static Logger logger = Logger.get(WebLogicUtils.webLogicUtilsClass == null ? WebLogicUtils.webLogicUtilsClass = classForName("com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicUtils") : WebLogicUtils.webLogicUtilsClass);

	/**
	 * Type passed to getMBeansByType, so the lookup in getServerMBean yields only server
	 * configuration MBeans.
	 */
	private static final String MBEAN_TYPE_SERVER = "Server";

	/**
	 * JNDI name under which the admin MBeanHome is looked up once the initial context has
	 * connected.
	 */
	private static final String JNDI_ADMINHOME = "weblogic.management.adminhome";

	/**
	 * Extra environment key carrying a two-element {user, password} array alongside the standard
	 * JNDI credentials.
	 */
	private static final String JMX_REMOTE_CREDENTIALS = "jmx.remote.credentials";

	/**
	 * Used both as INITIAL_CONTEXT_FACTORY and as a class loaded by name before connecting, so a
	 * missing WebLogic client library surfaces as an UpdateException before any lookup.
	 */
	private static final String PROP_INITIAL_CONTEXT_FACTORY = "weblogic.jndi.WLInitialContextFactory";

	//WebLogic env keys
	public static final String WLHOST = "WLHOST";

	public static final String WLPORT = "WLPORT";

	public static final String WLUSER = "WLUSER";

	public static final String WLPSWD = "WLPSWD";

	/**
	 * Key for the server name that is matched against Server MBean names; when it is absent,
	 * getMBean takes the first server MBean it finds.
	 */
	public static final String WLINST = "WLINST";

	/**
	 * Directory whose parent getBEAHome searches for registry.xml or license.bea.
	 */
	public static final String SERVER_HOME = "SERVER_HOME";

	public static final String WL_STDOUT = "WL_STDOUT";

	public static final String WL_DOMAIN = "WL_DOMAIN";

	public static final String WL_MACHINE = "WL_MACHINE";

	public static final String WL_MANAGED = "WL_MANAGED";

	public static final String JAVA_HOME = "JAVA_HOME";

	public static final String WL_STARTSH = "WL_STARTSH";

	public static final String Portal_Server = "isPortalServer";

	public static final String searchStr = "setDomainEnv";

	public static final String JVMRuntime = "JVMRuntime";

	public static final String JRockitRuntime = "JRockitRuntime";

	public static final String KEY_OF_INSTALL_SERVICE = "beasvc";

	public static final String INSTALL_SERVICE = "INSTALL_SERVICE";

	/**
	 * Default protocol; either t3s value below switches the URL to t3s, and only the two-way value
	 * also loads client certificates.
	 */
	public static final String WLJNDI_TYPE_T3 = "t3";

	public static final String WLJNDI_TYPE_T3S_ONEWAY = "t3s_oneway";

	public static final String WLJNDI_TYPE_T3S_TWOWAY = "t3s_twoway";

	public static final String WLJNDI_TYPE = "WLJNDI_TYPE";

	public static final String WL_SSL_TRUST_CA_KEYSTORE = "WL_SSL_TRUST_CA_KEYSTORE";

	/**
	 * Pipe-separated certificate paths, paired by position with the pipe-separated types under
	 * WL_SSL_CERT_TYPES.
	 */
	public static final String WL_SSL_CERT_FILES = "WL_SSL_CERT_FILES";

	public static final String WL_SSL_CERT_TYPES = "WL_SSL_CERT_TYPES";

	/**
	 * Holds an encrypted value that setSSLCerts decrypts with CreptionUtils before passing it to
	 * the environment.
	 */
	public static final String WL_SSL_KEY_PSWD = "WL_SSL_KEY_PSWD";

    public static final String INST_WLJNDI_TYPE = "INST_WLJNDI_TYPE";

    public static final String INST_WL_SSL_TRUST_CA_KEYSTORE = "INST_WL_SSL_TRUST_CA_KEYSTORE";

    public static final String INST_WL_SSL_CERT_FILES = "INST_WL_SSL_CERT_FILES";

    public static final String INST_WL_SSL_CERT_TYPES = "INST_WL_SSL_CERT_TYPES";

    public static final String INST_WL_SSL_KEY_PSWD = "INST_WL_SSL_KEY_PSWD";

	/**
	 * A PEM type wraps the file stream in PEMInputStream; any other type, DER included, passes the
	 * raw file stream through.
	 */
	public static final String CERT_TYPE_PEM="PEM";

	public static final String CERT_TYPE_DER="DER";

	//suffix of the file used to store the original arguments
	public static final String BACKUP_FILE_NAME = "ifix-arguments.bak";

	//the directory of installer
	public static final String BACKUP_FILE_DIR = "installer";

	/**
	 * System property that getMBeanHome reads and, when it has to derive a value, sets.
	 */
	public static final String BEA_HOME = "bea.home";

	/**
	 * Marker searched for in registry.xml; the text after it, up to the next double quote, is
	 * taken as the home path.
	 */
	public static final String BEA_HOME_SEARCH_KEY = "<host home=\"";

	/**
	 * Cache for the Class object handed to Logger.get, filled on first use through classForName.
	 */
	static Class webLogicUtilsClass;

	/**
	 * Client certificate settings for a two-way SSL connection, merged into the JNDI environment.
	 */
	private Hashtable sslClientEnv;

	/**
	 * Certificate streams kept open until the initial context has been created.
	 */
	private InputStream[] sslClientStreams;

	/**
	 * Derives the bea.home directory from the parent of serverHome. In registry.xml it reads the
	 * first line containing the marker, so a line <host home="/opt/wl" ...> yields /opt/wl. With
	 * no registry.xml it uses the parent directory itself when license.bea is present there. It
	 * returns null when serverHome does not exist, nothing matches, or reading fails.
	 */
	private String getBEAHome(String serverHome)
	{
		File serverHomeFile=new File(serverHome);
		String beaHome=null;
		if(serverHomeFile.exists())
		{
			File parentFile=serverHomeFile.getParentFile();
			File registryFile=new File(parentFile,"registry.xml");
			if(registryFile.exists())
			{
				BufferedReader br=null;
				try
				{
					br=new BufferedReader(new FileReader(registryFile));
					String temp=null;
					while((temp=br.readLine())!=null)
					{
						temp=temp.trim();
						int index1=temp.indexOf(BEA_HOME_SEARCH_KEY);
						if(index1!=-1)
						{
							beaHome=temp.substring(index1+BEA_HOME_SEARCH_KEY.length());
							// Cuts at the first quote after the marker; if the line has no closing
							// quote, indexOf returns -1, substring throws, and the catch turns
							// that into a null result.
							beaHome=beaHome.substring(0,beaHome.indexOf("\""));
							break;
						}
					}
					br.close();
				}
				catch(Exception e)
				{
					//ignore this exception
					beaHome=null;
					// Read or parse failures are only logged; the caller then falls back to the
					// bea.home warnings in getMBeanHome.
					logger.error("Warning for getting the bea Home from registry.xml",e);
				}
				finally
				{
					// Covers the path where reading threw before the close inside the try was
					// reached.
					if(br!=null)
					{
						try
						{
							br.close();
						}
						catch(IOException e)
						{
							logger.error("Warning:",e);
						}
					}
				}
			}
			//no registry.xml, look for license.bea instead
			else
			{
				File licenseBeaFile=new File(parentFile,"license.bea");
				if(licenseBeaFile.exists())
				{
					beaHome=parentFile.getAbsolutePath();
				}
			}
		}
		if(beaHome!=null)
		{
			logger.info(new StringBuffer().append("Info: get the bea home ").append(beaHome).append("\n").toString());
		}
		return beaHome;
	}

	/**
	 * get the MBeanHome from weblogic.Admin Server
	 * 
	 * @param context
	 * @return
	 */
	private MBeanHome getMBeanHome(Properties context)
			throws UpdateException
	{
		// Missing entries stay null and go into the environment as null; only the protocol has a
		// default, t3.
		String wlJndiType=(String)context.get(WLJNDI_TYPE);

		String wlhost = (String) context.get(WLHOST);

		String wlport = (String) context.get(WLPORT);

		String wluser = (String) context.get(WLUSER);

		String wlpswd = (String) context.get(WLPSWD);

		String wlpro = WLJNDI_TYPE_T3;

		// Either t3s type switches the protocol and sets the trusted CA keystore as a JVM-wide
		// system property before connecting.
		if(WLJNDI_TYPE_T3S_ONEWAY.equalsIgnoreCase(wlJndiType)
				||WLJNDI_TYPE_T3S_TWOWAY.equalsIgnoreCase(wlJndiType))
		{
			wlpro = "t3s";

			String caKeystore = (String) context.get(WL_SSL_TRUST_CA_KEYSTORE);

			setSSLTrustCAKeystore(caKeystore);
		}

		// Cleared on each call so a previous two-way connection's certificate settings are not
		// merged into a later one-way or plain connection.
		sslClientEnv = null;

		if(WLJNDI_TYPE_T3S_TWOWAY.equalsIgnoreCase(wlJndiType))
		{
			String certFiles=(String) context.get(WL_SSL_CERT_FILES);

			String certTypes=(String) context.get(WL_SSL_CERT_TYPES);

			String keyPasswd=(String) context.get(WL_SSL_KEY_PSWD);

			try
			{
				// Opens the certificate streams and fills sslClientEnv and sslClientStreams; the
				// streams stay open until the finally block after the lookup releases them.
				setSSLCerts(certFiles,certTypes,keyPasswd);
			}
			catch(IOException e)
			{
				throw new UpdateException("Cannot read the SSL client certificates!", e);
			}
		}

		if(wlpswd!=null&&wlpswd.length()>0)
		{
			try
			{
				// A decryption failure arrives as RemoteException; it is logged and the stored
				// value is then sent unchanged as the credential.
				wlpswd = CreptionUtils.getInstance().decrypt(wlpswd);
			}
			catch(RemoteException e)
			{
				//ignore this exception
				logger.error("Warning:",e);
			}
		}

		//get and set the bea home
		String beaHome=System.getProperty(BEA_HOME);
		// An empty property, or one naming a missing directory, is replaced by the value found
		// beside SERVER_HOME and written back as a system property; a null result leaves the
		// property as it was.
		if(beaHome==null||beaHome.equals(""))
		{
			beaHome=getBEAHome(context.getProperty(SERVER_HOME));
			if(beaHome!=null)
			{
				System.setProperty(BEA_HOME,beaHome);
			}

		}
		else
		{
			File beaHomeFile=new File(beaHome);
			if(!beaHomeFile.exists())
			{
				beaHome=getBEAHome(context.getProperty(SERVER_HOME));
				if(beaHome!=null)
				{
					System.setProperty(BEA_HOME,beaHome);
				}
			}
		}
		// These lines only warn; the connection attempt still goes ahead without bea.home.
		if(beaHome==null||beaHome.equals(""))
		{
			logger.info("Warning: can not get the bea.home from the System Properites\n");
			logger.info("Warning: please set -Dbea.home=<bea home dir> into silentUpdate.bat/silentUpdate.sh before running the installation.\n");
			logger.info("Warning: e.g. For windows: \"%JAVA_CMD%\" -Dbea.home=c:/bea -cp update.jar com.ibm.wsam.update.controller.UpdateController %* \n");
			logger.info("Warning: e.g. For Unix   : \"$JAVA_CMD\" -cp update.jar com.ibm.wsam.update.controller.UpdateController $*\n");
		}

		MBeanHome adminHome = null;

		Context ic = null;

		Hashtable h = new Hashtable();
		// Certificate settings are copied in first, so the connection keys put after them win on
		// any overlapping key.
		if (sslClientEnv != null)
		{
			h.putAll(sslClientEnv);
		}
		h.put(Context.INITIAL_CONTEXT_FACTORY, PROP_INITIAL_CONTEXT_FACTORY);
		h.put(Context.PROVIDER_URL, new StringBuffer().append(wlpro).append(
				"://").append(wlhost).append(":").append(wlport).toString());
		h.put(Context.SECURITY_PRINCIPAL, wluser);
		h.put(Context.SECURITY_CREDENTIALS, wlpswd);
		h.put(JMX_REMOTE_CREDENTIALS, new String[]
		{ wluser, wlpswd });

		try {
			// Instantiating the factory confirms that the WebLogic client classes load; the
			// current thread's context class loader is then set to this class's loader, which JNDI
			// consults when it loads the factory.
			Class.forName(PROP_INITIAL_CONTEXT_FACTORY).newInstance();
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		}catch (Exception e)
		{
			// Needed here because the try below, whose finally also releases the streams, is never
			// reached on this path.
			releaseSSLClientStreams();
			throw new UpdateException("Cannot Get Weblogic Initical Context Class!", e);
		}
		
		try {
			ic = new InitialContext(h);
			adminHome = (MBeanHome) ic
					.lookup(JNDI_ADMINHOME);

			return adminHome;
		}catch (NamingException e)
		{
			throw new UpdateException("Cannot connect Admin server!", e);
		}
		finally
		{
			// Runs whether the lookup succeeds or fails; the streams are only needed while the
			// initial context is being created.
			releaseSSLClientStreams();
		}
	}

	void setSSLTrustCAKeystore(String keystore)
	{
		// A JVM-wide setting, so it applies to later SSL connections in this process too; a null
		// keystore makes System.setProperty throw NullPointerException.
		System.setProperty("weblogic.security.SSL.trustedCAKeyStore",keystore);
	}

	/**
	 * Pairs the i-th file with the i-th type, so files "a.pem|b.der" with types "PEM|DER" give a
	 * PEMInputStream over a.pem and a raw stream over b.der. On success it stores WebLogic's
	 * environment properties and the stream array in the fields. On any exception, done stays
	 * false and the finally block closes every stream opened so far.
	 */
	void setSSLCerts(String files,String fileTypes,String password)
			throws IOException
	{

		StringTokenizer fileToken = new StringTokenizer(files, "|");
		StringTokenizer typesToken = new StringTokenizer(fileTypes, "|");

		// The list to be passed to weblogic.jndi.Environment
		ArrayList isList = new ArrayList();
		boolean done = false;
		try
		{

			while (fileToken.hasMoreTokens())
			{
				// combine the file and type one to one
				String file = fileToken.nextToken();

				// Needs at least as many types as files; a shorter type list makes nextToken throw
				// NoSuchElementException, and the streams already opened are then closed.
				String type = typesToken.nextToken();

				Object o = new FileInputStream(file);

				if (CERT_TYPE_PEM.equalsIgnoreCase(type))
				{//if it's PEM type, create a PEMInputStream object
					o = new PEMInputStream((InputStream) o);
				}

				isList.add(o);
			}
			InputStream[] iss = new InputStream[isList.size()];

			Environment env = new Environment();
			// iss has exactly the list's size, so toArray fills it in place and sslClientStreams
			// later refers to the same stream objects that were handed to the environment.
			env.setSSLClientCertificate((InputStream[]) isList.toArray(iss));

			// A decryption failure here propagates as RemoteException, which is an IOException, so
			// getMBeanHome reports it as unreadable certificates.
			if(password!=null&&password.length()>0)
			{
	    		//decrypt password
				password=CreptionUtils.getInstance().decrypt(password);

				env.setSSLClientKeyPassword(password);
			}

			sslClientEnv = env.getProperties();
			sslClientStreams = iss;
			done = true;
		}
		finally
		{
			if (!done)
			{
				closeStreams(isList.toArray());
			}
		}
	}

	/**
	 * Logs a failed close and moves on, so one bad stream does not keep the rest open; every
	 * element must be an InputStream.
	 */
	private static void closeStreams(Object[] streams)
	{
		for (int i = 0; i < streams.length; i++)
		{
			try
			{
				((InputStream) streams[i]).close();
			}
			catch (IOException e)
			{
				logger.error("Warning:", e);
			}
		}
	}

	private void releaseSSLClientStreams()
	{
		// Nulling the field afterwards turns a repeated call into a no-op, so the early-failure
		// path and the finally block in getMBeanHome can both call it.
		if (sslClientStreams != null)
		{
			closeStreams(sslClientStreams);
			sslClientStreams = null;
		}
	}

	/**
	 * get the target MBeans from weblogic admin server according to the mbean
	 * type
	 * 
	 * @param adminHome
	 * @param type
	 * @return
	 */
	private WebLogicMBean[] getMBeans(MBeanHome adminHome, String type)
	{
		WebLogicMBean[] result = null;
		// Copies the set into an array in iteration order; an empty set yields null rather than an
		// empty array.
		Set mbeansSet = adminHome.getMBeansByType(type);

		if (!mbeansSet.isEmpty())
		{
			Iterator iter = mbeansSet.iterator();
			result = new WebLogicMBean[mbeansSet.size()];

			int count = 0;
			while (iter.hasNext())
			{

				result[count] = (WebLogicMBean) iter
						.next();
				count++;
			}
		}
		else
			result = null;
		return result;
	}

	/**
	 * get the target MBean from weblogic admin server according to the mean
	 * type and mbean name; a null name matches the first mbean
	 * 
	 * @param adminHome
	 * @param name
	 * @param type
	 * @return
	 */
	private WebLogicMBean getMBean(MBeanHome adminHome, String name,
			String type)
	{

		WebLogicMBean result = null;

		// Returns the first match in the set's iteration order, or null when nothing matches or no
		// MBeans of the type exist.
		WebLogicMBean[] mbeans = getMBeans(adminHome, type);
		// find the mbean
		if (mbeans != null)
		{

			for (int i = 0; i < mbeans.length; i++)
			{
				if (name == null || name.equals(mbeans[i].getName()))
				{
					result = mbeans[i];
					return result;
				}
			}
			return result;
		}
		else
			return result;

	}

	private ServerMBean getServerMBean(Properties env) throws UpdateException
	{
		// Opens a new admin connection on every call, so each public operation below reconnects to
		// the server.
		MBeanHome home = getMBeanHome(env);
		ServerMBean sb = (ServerMBean) getMBean(home,env.getProperty(WLINST), MBEAN_TYPE_SERVER);
		return sb;
	}

    private ServerStartMBean getServerStartMBean(Properties env) throws UpdateException
    {
        ServerMBean sb = getServerMBean(env);
        // A null here means no Server MBean matched WLINST; turning it into an exception lets the
        // callers use the result without checking.
        if (sb == null)
        {
            throw new UpdateException("Cannot find the server on Admin server!");
        }
        return sb.getServerStart();
    }

	/**
	 * back up the original configuration, client is not needed do anything
	 * 
	 * @param env
	 * @throws UpdateException
	 */
	public void backupConfiguration(Properties env) throws UpdateException
	{
        ServerStartMBean ssmb = getServerStartMBean(env);
		String arguments = ssmb.getArguments();

		// Null arguments mean nothing is saved, and a later rollbackConfiguration then fails for
		// lack of a backup file.
		if (arguments == null)
		{
		    return;
		}

		// The marker is the value addGC appends as -Difix.version; when it is already present no
		// backup is written, so an earlier backup of the unmodified arguments is kept.
		if(arguments.indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-IF0001")==-1)
		{
			File backDir=new File(env.getProperty("PRODUCT_HOME"),BACKUP_FILE_DIR);

			// update-back is used only inside an existing installer directory, otherwise the file
			// goes directly under PRODUCT_HOME/installer; rollbackConfiguration resolves the path
			// the same way, so both land on the same file.
			if(backDir.exists())
			{
				backDir=new File(backDir,"update-back");

				if(!backDir.exists())
				{
					backDir.mkdirs();
				}
			}

			File backFile=new File(backDir,getBackupFileName(env));

			FileUtils.save(backFile,arguments);
		}
	}

	private static String getBackupFileName(Properties env)
	{
		// For example, SERVER_UNAME host1 and WLINST AdminServer give
		// host1.AdminServerifix-arguments.bak; a missing property appears as the text null.
		String unique=new StringBuffer().append(env.getProperty("SERVER_UNAME")).append(".")
					  .append(env.getProperty(WLINST)).toString();

		String filename=new StringBuffer().append(unique).append(BACKUP_FILE_NAME).toString();

		return filename;
	}

	/**
	 * roll back the original configuration on admin server
	 * 
	 * @param env
	 * @throws UpdateException
	 */
	public void rollbackConfiguration(Properties env) throws UpdateException
	{
		File backDir=new File(env.getProperty("PRODUCT_HOME"),BACKUP_FILE_DIR);

		if(backDir.exists())
		{
			backDir=new File(backDir,"update-back");
		}

		File backFile=new File(backDir,getBackupFileName(env));

		// Connects to the server only once the backup file is known to exist.
		if(backFile.exists())
		{
            ServerStartMBean ssmb = getServerStartMBean(env);
			String content = FileUtils.read(backFile);

			try
			{
				ssmb.setArguments(content);

				// Deleted only after setArguments succeeds, so a failed restore leaves the backup
				// in place for another attempt.
				backFile.delete();

			}
			catch (InvalidAttributeValueException e)
			{
	            throw new UpdateException("unable to roll back!", e);
			}
		}
		else
			throw new UpdateException("unable to roll back due to backup file does not exist!");
	}

	/**
	 * modify the JVMTI of Admin server
	 */
	public void modifyJVMTI(Properties env) throws UpdateException
	{
        ServerStartMBean ssmb = getServerStartMBean(env);
		String arguments = ssmb.getArguments();

		// Null arguments are reported as warnings and the method returns normally, so the update
		// goes on.
		if (arguments == null)
		{
			String display=env.getProperty("INST_DISPNAME");

			if (display != null)
				logger.error(new StringBuffer().append("warning: configuration of ")
						.append(display).append(" on admin server wasn't modified!")
						.toString());

			logger.error("warning: Cannot get arguments from Admin server!(if start from script, ignore this warning.)");

			return;
		}

		// ScriptsUtils does the text rewrite; this method only fetches the arguments and writes
		// the result back.
		String content=ScriptsUtils.replaceText_J2(arguments);

		try
		{
			ssmb.setArguments(content);

		}
		catch (InvalidAttributeValueException e)
		{
            throw new UpdateException("update JVMTI arguments error!", e);
		}
	}

	/**
	 * add or modify the GC arguments of Admin server regarding to java vendor
	 * @param env
	 * @param gclog
	 * @throws UpdateException
	 */
	public void addGC(Properties env,File gclog) throws UpdateException
	{
        ServerStartMBean ssmb = getServerStartMBean(env);
		String arguments = ssmb.getArguments();

		if (arguments == null)
		{
            String display=env.getProperty("INST_DISPNAME");

            if (display != null)
                logger.error(new StringBuffer().append("warning: configuration of ")
                        .append(display).append(" on admin server wasn't modified!")
                        .toString());
            
			logger.error("warning: Cannot get arguments from Admin server!(if start from script, ignore this warning.)");

			return;
		}
        
		// The JAVA_VENDOR entry is the fallback; a vendor that J2Utils finds in the arguments
		// takes precedence.
		String javaVendor=env.getProperty("JAVA_VENDOR");

		// prefer the java vendor found in the server arguments
		String tempVendor=J2Utils.getWLSJavaVendor(arguments);

		javaVendor = tempVendor == null ? javaVendor : tempVendor;

		// To check whether there's the same gc log name setting in the arguments
		boolean is=false;

		//for sun and hp add the gc log directly.
		if(javaVendor.toLowerCase().indexOf("sun")!=-1
				||javaVendor.toLowerCase().indexOf("hp")!=-1)
		{
			// Each of the three vendor families has its own GC log option, and an option of that
			// kind already present leaves the GC settings alone. A vendor matching none of the
			// three substrings leaves is false, but nothing is appended below.
			if(arguments.indexOf("-Xloggc:")!=-1)
			{
				is=true;
			}
		}
		else if(javaVendor.toLowerCase().indexOf("ibm")!=-1)
		{
			if(arguments.indexOf("-Xverbosegclog:")!=-1)
			{
				is=true;
			}
		}
		else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1)
		{
			if(arguments.indexOf("-Xverboselog:")!=-1)
			{
				is=true;
			}
		}

		String content=arguments;

		if(!is)
		{
			//for sun and hp add the gc log directly.
			if(javaVendor.toLowerCase().indexOf("hp")!=-1
					||javaVendor.toLowerCase().indexOf("sun")!=-1)
			{
				// For example, gclog /tmp/gc.log appends " -Xloggc:/tmp/gc.log".
				content=new StringBuffer().append(content).append(" -Xloggc:").append(gclog.getAbsolutePath()).toString();
			}
			else if(javaVendor.toLowerCase().indexOf("ibm")!=-1)
			{
				content=new StringBuffer().append(content).append(" -Xverbosegclog:").append(gclog.getAbsolutePath())
					.append(" -verbose:gc").toString();
			}
			else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1)
			{
				content=new StringBuffer().append(content).append(" -verbosegc").append(" -Xverboselog:").append(gclog.getAbsolutePath()).toString();
			}

			try
			{
				// Written before the marker step, so the GC change is stored even if the second
				// write fails.
				ssmb.setArguments(content);

			}
			catch (InvalidAttributeValueException e)
			{
	            throw new UpdateException("add GC arguments error!", e);
			}
		}

		// for the patch version, add "-Difix.version=..."
		if (content.indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-IF0001") == -1)
		{
			// Appended whether or not GC options were added, with a second setArguments call
			// storing the combined string; backupConfiguration looks for this marker to skip its
			// backup.
			content=new StringBuffer().append(content)
                .append(" -Difix.version=").append("6-1-0-0-TIV-ITCAMfJ2EE_MP-IF0001").toString();

			try
			{
				ssmb.setArguments(content);
			}
			catch (InvalidAttributeValueException e)
			{
				throw new UpdateException("add GC arguments error!", e);
			}
		}
	}

	/**
	 * remove -XX:-PrintGCDetails and -XX:-PrintGC from the arguments of Admin server
	 */
	public void rmGCParam(Properties env) throws UpdateException
	{
		ServerStartMBean ssmb = getServerStartMBean(env);
		String arguments = ssmb.getArguments();

		if (arguments == null)
		{
			return;
		}

		try
		{
			// The order matters: removing -XX:-PrintGC first would turn -XX:-PrintGCDetails into a
			// leftover "Details".
			ssmb.setArguments(arguments.replaceAll("-XX:-PrintGCDetails", "").replaceAll("-XX:-PrintGC", ""));
		}
		catch (InvalidAttributeValueException e)
		{
			throw new UpdateException("remove GC arguments error!", e);
		}
	}

	/**
	 * modify portal8 SDC
	 */
	public void modifyPortal8(Properties env) throws UpdateException
	{
        ServerStartMBean ssmb = getServerStartMBean(env);
		String arguments = ssmb.getArguments();

		if (arguments == null)
		{
			String display=env.getProperty("INST_DISPNAME");

			if (display != null)
				logger.error(new StringBuffer().append("warning: configuration of ")
						.append(display).append(" on admin server wasn't modified!")
						.toString());

			logger.error("warning: Cannot get arguments from Admin server!(if start from script, ignore this warning.)");

			return;
		}

		// The dots are escaped because replaceAll treats its first argument as a regex; if the
		// property text is absent, the arguments are written back unchanged.
		arguments=arguments.replaceAll("weblogic\\.classloader\\.preprocessor=com\\.ibm\\.tivoli\\.itcam\\.wls\\.sdc\\.PreProcessor",
                "weblogic.classloader.preprocessor=com.ibm.tivoli.itcam.wls.sdc.PortalPreProcessor");

		try
		{
			ssmb.setArguments(arguments);
		}
		catch (InvalidAttributeValueException e)
		{
            throw new UpdateException("modify portal8 script error!", e);
		}
	}

	/**
	 * rollback the portal8's configuration
	 */
	public void rollbackPortal8(Properties env) throws UpdateException
	{
        ServerStartMBean ssmb = getServerStartMBean(env);
		String arguments = ssmb.getArguments();

		if (arguments == null)
		{
				return;
		}	

		// Performs the reverse replacement of modifyPortal8, so applying both in turn restores the
		// original text.
		arguments=arguments.replaceAll("weblogic\\.classloader\\.preprocessor=com\\.ibm\\.tivoli\\.itcam\\.wls\\.sdc\\.PortalPreProcessor",
				"weblogic.classloader.preprocessor=com.ibm.tivoli.itcam.wls.sdc.PreProcessor");

		try
		{
			ssmb.setArguments(arguments);
		}
		catch (InvalidAttributeValueException e)
		{
            throw new UpdateException("rollback portal8 script error!", e);
		}
	}

	/**
	 * check whether it's managed server or not. The result is false only if
	 * the server MBean can't be fetched from the admin server when it is
	 * looked up (different ports, or same port on the same host)
	 */
	public boolean isManagedServer(Properties env)
	{
		// Starts as true. It probes the admin server when the ports differ, or when the ports
		// match and the hosts match by name or by resolved address; a failed probe gives false. A
		// missing port or host, or a failed name resolution, leaves true. For example, ports 7001
		// and 7001 with hosts a and b that resolve to one address lead to a probe.
		boolean is = true;
		String adminHost = env.getProperty(WLHOST);
		String instHost = env.getProperty("INST_WLHOST");
		String adminPort = env.getProperty(WLPORT);
		String instPort = env.getProperty("INST_WLPORT");
		String serverName = env.getProperty("SERVER_UNAME");

		if (adminPort != null
				&& instPort != null
				&& adminPort.trim().equalsIgnoreCase(
						instPort.trim()))
		{

			if (adminHost != null && instHost != null)
			{
				if (adminHost.trim().equalsIgnoreCase(instHost.trim()))
				{

					try
					{
						getServerMBean(env);
						is = true;
					}
					catch (Exception e)
					{
						is = false;
					}
				}
				else
				{
					try
					{
						// Resolution failures fall into the outer catch, which leaves is at true.
						String adminadd = InetAddress.getByName(adminHost)
								.getHostAddress();
						String instadd = InetAddress.getByName(instHost)
								.getHostAddress();
						if (adminadd.equalsIgnoreCase(instadd))
						{
							try
							{
								getServerMBean(env);
								is = true;
							}
							catch (Exception e1)
							{
								is = false;
							}
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		else
		{
			if (adminPort != null
					&& instPort != null
					&& !adminPort.trim().equalsIgnoreCase(
							instPort.trim()))
			{
				try
				{
					getServerMBean(env);
					is = true;
				}
				catch (Exception e)
				{
					is = false;
				}
			}
		}

		logger.info(new StringBuffer().append("Info: ").append(serverName)
				.append("is managed server ").append(is).toString());

		return is;
	}

	static Class classForName(String className )
	 {
	    try {
	      // Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the
	      // static logger initializer can call this without a try block.
	      return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	    	    throw new NoClassDefFoundError(e.getMessage());
	    }
	 }

}
