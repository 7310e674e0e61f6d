/*
 * Removes the -XX:-PrintGCDetails and -XX:-PrintGC options for each configured server whose
 * SERVER_TYPE contains "wls". install calls init, which loads every .properties file found one
 * level down in installer/_uninst/configured into serverConfigures. removeGCParam then walks that
 * list. When CUSTOM_SCRIPT_ENABLED is true, replaceTextWebLogic rewrites the script named by
 * WL_STARTSH, editing only the lines inside the marker block for the server's WLINST name. For
 * managed servers not matched to a configured admin entry by isAdminWithSameDC,
 * WebLogicRuntime.rmGCParam also edits the runtime file; an UpdateException ends in a logged
 * warning.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.rmgcparams;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicRuntime;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

 /**
 * Removes the GC parameters from the WebLogic start scripts and runtime files
 * of the configured servers.
 *
*/
public class Action extends ActionBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-N95\n\n" + "(C) Copyright IBM Corp. 2008 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.\n\n";

	public static final String ID = "@(#)07 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/rmgcparams/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 7/23/08 00:46:46";

	public static final String MAINT = "@(#)";
	
	private static final String ASM_PROPERTY = "am.camtoolkit.gpe.probifier.factory=" +
	"com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIEngineProbifierFactory";

	private static final Properties versionProperties = new Properties();

	// Directory: <ProductHome>
	private File dcHome = null;

	// Directory: <ProductHome>/itcamdc
	private File amHome = null;

	// Directory: <ProductHome>/itcamdc/etc
	private File amHomeEtc = null;
	
	// Directory: <ProductHome>/runtime
	private File runTimeDir = null;

	// Properties of each configured server
	List serverConfigures=new ArrayList();
	
	private static Logger logger = Logger.get(com.ibm.wsam.update.action.javaaction.custom.j2.fp4.rmgcparams.Action.class);

	/**
	 * Only .properties files (suffix checked in any case) inside subdirectories of configured are
	 * read, one Properties object each. Files lying directly in configured are ignored. Entries
	 * are appended without clearing the list, so a second call would add every server twice.
	 */
	private void initServers() throws UpdateException{
		File configuredDir=null;
		dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());	
		configuredDir=new File(dcHome,"installer/_uninst/configured");
		if(!configuredDir.exists()){
			// A missing configured directory leaves serverConfigures empty, which makes
			// removeGCParam do nothing.
			return ;
		}
		File[] configuredServers=configuredDir.listFiles();
		 if (configuredServers == null) {
	            return;
	      }

		 for(int i=0;i< configuredServers.length;i++)
		 { 
			 if(configuredServers[i].isDirectory())
			 {
				File[] configuredProperties=configuredServers[i].listFiles();
				if(configuredProperties==null)
					continue;
				for(int j=0;j<configuredProperties.length;j++)
				{
				   if(!configuredProperties[j].isDirectory()){
		                String name = configuredProperties[j].getName();
		                if (name.toLowerCase().endsWith(".properties")) {
		               // read the server properties file
		                	Properties env = new Properties();
		                	J2Utils.readProperties(env, configuredProperties[j]);				
		                	serverConfigures.add(env);
		                }
				   }
				}
			 }
		 }
		
		
	}
	/**
	 * Must run before removeGCParam, which reads only serverConfigures and none of the directory
	 * fields.
	 */
	private void init() throws UpdateException{
		dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());	
		runTimeDir =new File(dcHome,"runtime");
		amHome      = new File(dcHome,"itcamdc");
		amHomeEtc	= new File(amHome,"etc");
		initServers();
	}

	public void install() throws UpdateException {
		try{
			this.init();
			 removeGCParam();
		}catch(UpdateException e){
			 logger.warn(
	                        "Warning: fail to remove GC  properties from start script");
		}
	}
	
	private void removeGCParam() throws UpdateException {
		 for(int i=0;i<serverConfigures.size();i++){
   
			 Properties env=(Properties)serverConfigures.get(i);
			 String type=env.getProperty("SERVER_TYPE");
			 // This is a substring match, so any type containing "wls" qualifies. All other server
			 // types are skipped.
			 boolean is=type.indexOf("wls")!=-1;
			 if(!is){
				 continue;
			}
			
			 String isScript=env.getProperty("CUSTOM_SCRIPT_ENABLED");
			 // Only the value true, in any letter case, rewrites the start script. A missing
			 // property takes the else branch.
			 if("true".equalsIgnoreCase(isScript)){
				 //1.replace logic for WebLogic
				 String script=env.getProperty("WL_STARTSH");
				 File file=new File(script);
				 // The whole script is read, filtered line by line and then written back to the
				 // same file.
				 String content=FileUtils.read(file,true);
				 FileUtils.save(file, replaceTextWebLogic(content,env),true);
				  
				 //2.replace runtime file for WebLogic
				 if(isManaged(env)&&!isAdminWithSameDC(env)){
				   WebLogicRuntime.rmGCParam(env);
				 }
				 
			 }else{
			 //2.replace runtime file for WebLogic
			 if(!isAdminWithSameDC(env)&& isManaged(env)){
			    WebLogicRuntime.rmGCParam(env);
				}
			 }
			 
	  }
	}
	
	/**
	 * Returns true when another configured, non-managed entry looks like this server's admin
	 * server. First, this entry's WLHOST must equal its own INST_WLHOST, ignoring case. The other
	 * entry must have the same SERVER_HOME path and an INST_WLPORT equal to WLPORT. Its
	 * INST_WLHOST must equal WLHOST by name or resolve to the same IP address. Example:
	 * WLHOST=hostA and WLPORT=7001 match an admin entry with INST_WLHOST=hostA, INST_WLPORT=7001
	 * and the same SERVER_HOME.
	 */
	private boolean isAdminWithSameDC(Properties env){
		boolean is=false;
		
		String adminHost=env.getProperty("WLHOST");
		String adminPort=env.getProperty("WLPORT");
		String instHost=env.getProperty("INST_WLHOST");
		String serverHome=env.getProperty("SERVER_HOME");
		if(adminHost==null || !adminHost.equalsIgnoreCase(instHost)){
			return is;
		}
		Properties temp=null;
		for(int i=0;i<serverConfigures.size();i++){
			temp=(Properties)serverConfigures.get(i);
			// Properties.equals compares contents, so an identical copy of this entry is skipped
			// as well as the entry itself.
			if(temp.equals(env))
				continue;
			// admin server
			if(isManaged(temp))
				continue;
			String tempHost=temp.getProperty("INST_WLHOST");
			String tempPort=temp.getProperty("INST_WLPORT");
			String tempServerHome=temp.getProperty("SERVER_HOME");
			if(serverHome!=null && tempServerHome!=null){
				File serverHomeDir=new File(serverHome);
				File tempServerHomeDir=new File(tempServerHome);
				// File.equals compares abstract paths, so two spellings of the same directory,
				// such as one with a trailing separator, do not match.
				if(serverHomeDir.equals(tempServerHomeDir)){
					if(adminPort==null || !adminPort.equalsIgnoreCase(tempPort))
						continue;
					if(adminHost.equalsIgnoreCase(tempHost))
					{
						is=true;
					}else{
						try{
						// If either name cannot be resolved, the exception is swallowed, is stays
						// false for this candidate, and the loop moves on.
						InetAddress localAdmin=InetAddress.getByName(adminHost);
						InetAddress localTemp=InetAddress.getByName(tempHost);
						String localAdminAddr=localAdmin.getHostAddress();
						String localTempAddr=localTemp.getHostAddress();
						is=localAdminAddr.equalsIgnoreCase(localTempAddr);
						}catch(Exception e){
							//ignore this exception
						}
					}
				}
			}
			if(is)
				return is;
		}
	   
		return is;
	}
	
	/**
	 * Splits the text on the platform line separator and tracks whether each line lies between the
	 * begin and end markers for WLINST. The two GC options are removed only inside that span.
	 * StringTokenizer drops empty tokens, so blank lines vanish, and every kept line is written
	 * back ending with the separator.
	 */
	public static String replaceTextWebLogic(String text, Properties env) {
		   	
		   	StringBuffer result = new StringBuffer("");
			StringTokenizer stk = new StringTokenizer(text, System.getProperty("line.separator"));
			String instName=env.getProperty("WLINST");
			
			// Without an instance name there are no markers to find, so the text is returned
			// unchanged.
			if(instName==null ||instName.length()==0)
				{
				result.append(text);
				return result.toString();
				}
			instName=instName.trim();
			
			// Each asterisk in the marker text is escaped so it matches literally. The full
			// pattern is the trimmed instance name, one or more asterisks, then the marker, found
			// anywhere in a line by contains.
			String beginPatternStr=instName+"\\*+"+StringUtil.replace("*************DC for Weblogic support--begin*************",
			"\\*", "\\\\*");
			
			String endPatternStr=instName+"\\*+"+StringUtil.replace("**********DC for Weblogic support--end *****************",
					"\\*","\\\\*");
			
			
			PatternCompiler compiler = new Perl5Compiler();
			Pattern beginPattern = null;
			try {
				beginPattern = compiler.compile(beginPatternStr);
			} catch (MalformedPatternException e1) {
				// ignore it
			}
			Pattern endPattern = null;
			try {
				endPattern = compiler.compile(endPatternStr);
			} catch (MalformedPatternException e1) {
				// ignore it
			}
			PatternMatcher matcher = new Perl5Matcher();
			
			boolean isBegin=false;
		    while (stk.hasMoreTokens()) {
		    	String temp=stk.nextToken();
		    	// The begin marker line itself counts as inside the span, but the end marker line
		    	// does not. A line carrying both markers leaves isBegin false.
		    	if(matcher.contains(temp, beginPattern)){
		    		isBegin=true;
		    	}
		    	if(matcher.contains(temp, endPattern)){
		    		isBegin=false;
		    	}
		    	
		    	if(isBegin){
		    		// -XX:-PrintGCDetails is removed first because -XX:-PrintGC is a prefix of it.
		    		// In the opposite order, "-XX:-PrintGCDetails" would become "Details".
		    		if(temp.indexOf("-XX:-PrintGCDetails")!=-1)
		    		{
		    			temp=temp.replaceAll("-XX:-PrintGCDetails", "");
		    		}
		    		if(temp.indexOf("-XX:-PrintGC")!=-1)
		    		{
		    			temp=temp.replaceAll("-XX:-PrintGC", "");
		    		}
		    	}
		    	result.append(temp).append(System.getProperty("line.separator"));
		    }

			return result.toString();
		
		}
	/**
	 * Any Throwable from the lookup yields false. The server is then treated as not managed:
	 * removeGCParam leaves its runtime file alone and isAdminWithSameDC counts it as an admin
	 * candidate.
	 */
	private boolean isManaged(Properties env)
	{
		boolean isManagedServer = false;
		try {
			isManagedServer = WebLogicRuntime.getWebLogicUtils().isManagedServer(env);
		} catch (Throwable e) {
			// treat as not managed when the check fails
			return isManagedServer;
		}
		
		return isManagedServer;
    }
	
	public void prepareInstall() throws UpdateException {
	}

	public void prepareUninstall() throws UpdateException {
	}

	public void rollbackInstall() throws UpdateException {
		rollback();
	}

	public void rollbackUninstall() throws UpdateException {
	}

	public void uninstall() throws UpdateException {
		rollback();
	}
	
	/**
	 * The method is empty, so rollbackInstall and uninstall do not restore the removed GC options.
	 */
	private void rollback(){
	}
	
	public static void main(String[] args) {
		Action action=new Action();
		try {
			action.install();
		} catch (UpdateException e) {
			e.printStackTrace();
		}
	}

}
