/*
 * Moves every configured server entry off its old JITI-based start-up settings and adds GC logging
 * options, keeping numbered ".j2-IF0002.bak" copies so the change can be reversed. install calls
 * initServers first: it sets dcHome and fills serverConfigures with one Properties object per
 * configured-server file. The later steps all loop over that shared list and branch on substrings
 * of SERVER_TYPE. In order, they back up files, strip the TMTPJITI_PROPS line, write the j2se
 * template, rewrite scripts and runtime folders, and add GC options. uninstall and rollbackInstall
 * both run rollBack, which copies the backups over the edited files. For "wls" entries, isManaged
 * and isAdminWithSameDC decide whether WebLogicRuntime changes remote configuration.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.ifix2.updatejvmti;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.OracleUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WASCEUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicRuntime;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.ifix2.ScriptsUtils;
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
 * The action bean which replaces the hard-coded JVMPI with JVMTI in DC.
 */
public class Action extends ActionBean{

	private static final long serialVersionUID = -2731882718113691566L;

	/**
	 * Root product folder, set by initServers from the update context. It stays null until then,
	 * so every runtime, template and default GC path built later depends on initServers having run
	 * first.
	 */
	private File dcHome = null;
	
	/**
	 * Raw list of Properties, one per configured-server file. Every entry in it has SERVER_TYPE
	 * set. It is shared by all steps and is never cleared or de-duplicated, so a second
	 * initServers call would add each server twice.
	 */
	List serverConfigures = new ArrayList();
	
	/**
	 * Appended to a file's full path to form its backup name. When that name is taken, backupFile
	 * adds ".1", ".2" and so on after it.
	 */
	public static final String SCRIPT_BACKUP_SUFIX = ".j2-IF0002.bak";
	
	/**
	 * Default GC log file name. It is used when the "updates.gclog" input is missing or its parent
	 * folder does not exist. The file is placed next to the start script, under SERVER_HOME, under
	 * dcHome or in the bin folder, depending on server type.
	 */
	public static String GC_LOG = "gclog.log";
	
	/**
	 * Logger for this class
	 */
	private static Logger logger = Logger.get(Action.class);
	
	/**
	 * The steps run in a fixed order. Later steps read dcHome and serverConfigures, and every edit
	 * must come after the backup step so that rollBack has the original files to restore.
	 */
	public void install() throws UpdateException {
		// Must run first: the other steps do nothing useful while serverConfigures is empty and
		// dcHome is null.
		initServers();
	    // Takes copies before any script or runtime file is edited. A file skipped here has no
	    // unnumbered backup, so rollbackFile later logs that it was not found instead of restoring
	    // it.
	    backup();
	    removeWLSTMTPJITI_PROPS();
	    copyJ2SETemplate();
	    // Rewrites scripts and runtime folders for Java 1.5 entries only. It runs after
	    // removeWLSTMTPJITI_PROPS, so the "wls" scripts it reads no longer carry that line.
	    updateToJVMTI();
	    addGC();
	}

	public void prepareInstall() throws UpdateException {
	}
	
	/**
	 * Handles only "wls" entries whose JAVA_VERSION starts with "1.5" and whose
	 * CUSTOM_SCRIPT_ENABLED is "true" in any letter case. From their WL_STARTSH script it drops
	 * lines that mention TMTPJITI_PROPS, via J2Utils.removeLine. A script that does not exist is
	 * skipped without error.
	 */
	private void removeWLSTMTPJITI_PROPS() throws UpdateException{
		for(int i=0;i<serverConfigures.size();i++){
		      Properties env = (Properties)serverConfigures.get(i);
		      String type = env.getProperty("SERVER_TYPE");
		      // type is never null here, because initServers only keeps entries that have
		      // SERVER_TYPE.
		      if(type.indexOf("wls")==-1) continue;
		      
		      String version = env.getProperty("JAVA_VERSION");
		      String scriptEnabled = env.getProperty("CUSTOM_SCRIPT_ENABLED");
		      // Both conditions must hold. For example, "1.5.0_11" with "TRUE" is processed, while
		      // "1.6.0" or a missing flag makes the loop skip the entry. A missing JAVA_VERSION
		      // would throw here, since startsWith is called on null.
		      if(!version.startsWith("1.5") || !"true".equalsIgnoreCase(scriptEnabled)){
		    	  continue;
		      }
		    
		      
		      String script = env.getProperty("WL_STARTSH");
		      File scriptFile = new File(script);     
		      if(scriptFile.exists())
		      {         
		        String content = FileUtils.read(scriptFile);
		        FileUtils.save(scriptFile, J2Utils.removeLine(content,"TMTPJITI_PROPS"));
		      }
		}
	}
	
	/**
	 * For each "j2se" entry, reads the shared template, replaces its J2SEMAINCLASS placeholder
	 * with the entry's main class, and saves the result in a folder named after SERVER_VERSION.
	 * For example, SERVER_VERSION "app1" gives itcamdc/etc/j2se/app1/toolkit_config_j2se.xml under
	 * dcHome.
	 */
	private void copyJ2SETemplate() throws UpdateException{
		for(int i=0;i<serverConfigures.size();i++){
		      Properties env = (Properties)serverConfigures.get(i);
		      String type = env.getProperty("SERVER_TYPE");
		      if(type.indexOf("j2se")==-1) continue;
		      File templateXML = new File(dcHome,"itcamdc"+File.separator+"etc"+File.separator
		    		  +"j2se"+File.separator+"template"+File.separator+"toolkit_config_j2se.xml");
		      // Without the shared template, or without J2SEMAINCLASS in the entry, nothing is
		      // written for that entry.
		      if(!templateXML.exists()) continue;
		      String mainClass = env.getProperty("J2SEMAINCLASS");
		      if(mainClass==null) continue;
		      String content = FileUtils.read(templateXML);
		      String application = env.getProperty("SERVER_VERSION");
		      File dest = new File(dcHome,"itcamdc"+File.separator+"etc"+File.separator+
		    		  "j2se"+File.separator+application+File.separator+"toolkit_config_j2se.xml");
		      FileUtils.save(dest,StringUtil.replace(content,"\\@\\{J2SEMAINCLASS\\}",mainClass));
		}
	}
	
	/**
	 * Loads one Properties object per file, two levels deep under installer/_uninst/configured.
	 * Plain files at the first level list as null and are skipped, and so are files without a
	 * SERVER_TYPE. If the folder is missing, the list stays empty.
	 */
	private void initServers() throws UpdateException {
		dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
	    // A path written with forward slashes still resolves on Windows, because java.io.File
	    // accepts both separators there.
	    File configuredDir = new File(dcHome,"installer/_uninst/configured");
	    if(configuredDir.exists()){
	      File[] configuredServers = configuredDir.listFiles();
	      // listFiles returns null when the path is not a directory or cannot be read, so these
	      // null checks keep the loop from failing.
	      if(configuredServers==null) return;
	       
	      for(int i=0;i<configuredServers.length;i++){

	        File[] configuredProperties = configuredServers[i].listFiles();
	        if(configuredProperties == null) continue;
	        for(int j=0;j<configuredProperties.length;j++)
	        {
	          if(configuredProperties[j].isDirectory()) continue;
	          Properties env = new Properties();
	          J2Utils.readProperties(env,configuredProperties[j]);
	          // Entries with no SERVER_TYPE are dropped, which lets every later step call
	          // type.indexOf without a null check.
	          if(env.getProperty("SERVER_TYPE")!=null) serverConfigures.add(env);
	        }     
	      }
	    }
	}

	  /**
	   * Backs up five property files in one instance runtime folder, each only if it exists. The
	   * check on the dc.properties backup makes this a one-time step per folder. Later runs, and
	   * other "wls" entries that reach the same wls9* folders, do not add numbered copies of files
	   * that may already be edited.
	   */
	  private void backupRuntime(File instDir) throws UpdateException{
	      File tempDC = new File(instDir,"dc.properties"+SCRIPT_BACKUP_SUFIX);
	      if(!tempDC.exists() && instDir.exists()){
	        File file = new File(instDir,"jiti.properties");
	        if(file.exists()) backupFile(file);
	        file = new File(instDir,"jiti.bea.properties");
	        if(file.exists()) backupFile(file);
	        file = new File(instDir,"config.properties");
	        if(file.exists()) backupFile(file);
	        file = new File(instDir,"probeinjectormanagerchain.properties");
	        if(file.exists()) backupFile(file);
	        file = new File(instDir,"dc.properties");
	        if(file.exists()) backupFile(file);
	      }
	  }    
	    
	      /**
	       * Takes per-type copies before any edit. The start script and Java 1.5 runtime folder
	       * are covered for jboss, j2se and tomcat. For "wls", the script, the remote
	       * configuration through WebLogicRuntime and the wls9* folders are covered. For "oracle"
	       * it is opmn.xml, and for "wasce" the geronimo script. Entries of type "netweaver" are
	       * skipped.
	       */
	      private void backup() throws UpdateException {
	    	  for(int i=0;i<serverConfigures.size();i++){
		          Properties env = (Properties)serverConfigures.get(i);
		          String type = env.getProperty("SERVER_TYPE");
		          if(type.indexOf("jboss") != -1){
		            // JBOSSSTARTSH must be present, because new File(null) throws a
		            // NullPointerException.
		            File script = new File(env.getProperty("JBOSSSTARTSH"));
		            // The exists check comes first because backupFile throws an UpdateException
		            // for a missing source.
		            if(script.exists()) backupFile(env.getProperty("JBOSSSTARTSH"));
		            String version = env.getProperty("JAVA_VERSION");
		            if(version.startsWith("1.5"))
		            {
		              File runtime = new File(dcHome,"runtime");
		              // The runtime folder name is SERVER_UNAME.HOST_NAME.JBOSSINST. For example,
		              // "srv1", "hostA" and "default" give runtime/srv1.hostA.default under
		              // dcHome. updateToJVMTI and rollBack build the same name.
		              File instDir = new File(runtime,env.getProperty("SERVER_UNAME") + "." + env.getProperty("HOST_NAME") +"." + env.getProperty("JBOSSINST"));
		              backupRuntime(instDir);
		            }
		          }else if(type.indexOf("j2se")!=-1){
		        	  File script = new File(env.getProperty("J2SESTARTSH"));
		              if(script.exists()) backupFile(env.getProperty("J2SESTARTSH"));
		              String version = env.getProperty("JAVA_VERSION");
		              if(version.startsWith("1.5"))
		              {
		                File runtime = new File(dcHome,"runtime");
		                // For "j2se" entries the folder name has four parts:
		                // SERVER_TYPE.SERVER_VERSION.HOST_NAME.J2SEINST.
		                File instDir = new File(runtime,env.getProperty("SERVER_TYPE") + "." + env.getProperty("SERVER_VERSION") +"." + env.getProperty("HOST_NAME")+ "." + env.getProperty("J2SEINST") );
		                backupRuntime(instDir);
		              }
		          }else if(type.indexOf("tomcat") !=-1){
		            File script = new File(env.getProperty("STARTUP_FILE"));
		            if(script.exists()) backupFile(env.getProperty("STARTUP_FILE"));
		            String version = env.getProperty("JAVA_VERSION");
		            if(version.startsWith("1.5"))
		            {
		              File runtime = new File(dcHome,"runtime");
		              // For "tomcat" entries the folder name is
		              // SERVER_UNAME.HOST_NAME.INST_DISPNAME.
		              File instDir = new File(runtime,env.getProperty("SERVER_UNAME") + "." + env.getProperty("HOST_NAME") +"." + env.getProperty("INST_DISPNAME"));
		              backupRuntime(instDir);
		            }      
		          }else if(type.indexOf("wls")!=-1){
		        	String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
		        	
		            // With a custom script, remote configuration is backed up only for managed
		            // servers that are not paired with an admin entry. Without one, only the
		            // admin-pairing check applies. addGC, updateToJVMTI and rollBack use the same
		            // gating.
		            if("true".equalsIgnoreCase(isScript)){
		            	 File script = new File(env.getProperty("WL_STARTSH"));
				         if(script.exists()) backupFile(env.getProperty("WL_STARTSH"));
				         
				         if(isManaged(env)){
				        	if(!isAdminWithSameDC(env)){
				        		String actiondir = this.getActionContext().getActionDir();
				        		WebLogicRuntime.backupConfiguration(env, actiondir);
				        	}
				         }
		            }else{
		            	if(!isAdminWithSameDC(env)){
		            		String actiondir = this.getActionContext().getActionDir();
		            		WebLogicRuntime.backupConfiguration(env, actiondir);
		            	}
		            }
		            
		            String version = env.getProperty("JAVA_VERSION");
		            // Every runtime subfolder whose name starts with "wls9" is covered, not one
		            // folder per entry. As a result, several "wls" entries visit the same folders.
		            if(version.startsWith("1.5")){
		            	 File runtime = new File(dcHome,"runtime");
		                 if(runtime.isDirectory()){
		                	File[] dirs = runtime.listFiles();
		        	        if(dirs!=null){
		        	        	for(int dirNumber=0;dirNumber<dirs.length;dirNumber++)
		        		        {
		        		        	if(!dirs[dirNumber].isDirectory())
		        		        		continue;
		        		        	if(isWLS9Dir(dirs[dirNumber].getName())){
		        		        		backupRuntime(dirs[dirNumber]);
		        		                
		        		        	}
		        		        }
		        	        }
		                 }
		            }
		          }else if(type.indexOf("oracle")!=-1){
		        	  String home = env.getProperty("SERVER_HOME");
		        	  File homeDir = (home == null) ? null : new File(home);
		        	  if(homeDir!=null && homeDir.exists()){
			        	  // Only opmn.xml under SERVER_HOME/opmn/conf is backed up. A missing
			        	  // SERVER_HOME, or a missing folder or file, means nothing is copied.
			        	  File opmn = new File(homeDir,"opmn"+File.separator+"conf"+File.separator+"opmn.xml");
			        	  if(opmn.exists()){
			        		  backupFile(opmn);
			        	  }
		        	  }
		          }else if(type.indexOf("netweaver")!=-1){
		        	  
		          }else if(type.indexOf("wasce")!=-1){
		        	  String home = env.getProperty("SERVER_HOME");
		        	  File homeDir = (home == null) ? null : new File(home);

		        	  String interp = env.getProperty("INTERP");
		        	  if(interp==null){
		        		  // With INTERP unset, the platform decides. For example, an os.name of
		        		  // "Windows 10" gives "w" and then geronimo.bat, while any other os.name
		        		  // gives "linux" and geronimo.sh.
		        		  interp = isOnWindows()? "w" : "linux";
		        	  }
		        	  if(homeDir!=null && homeDir.exists()){
		        		  File script = null;
		        		  if(interp.startsWith("w")){
		        			  script = new File(homeDir,"bin"+File.separator+"geronimo.bat");
			        	  }else{
			        		  script = new File(homeDir,"bin"+File.separator+"geronimo.sh");
			        	  }
			        	  if(script.exists()){
			        		  backupFile(script);
			        	  }
		        	  }
		          }
	      }
	  }

	private boolean isOnWindows() {
		String osName = System.getProperty("os.name");
		// Case-insensitive substring test, so both "Windows Server" and "windows" count. os.name
		// is a standard system property and is always set by the JVM.
		return osName.toLowerCase().indexOf("windows") != -1;
	}
	   
	  private boolean isWLS9Dir(String dirName){
	      // Case-sensitive prefix test. For example, "wls9.host.inst" matches, but "WLS9x" and
	      // "mywls9" do not.
	      return (dirName.startsWith("wls9"));
	  }
	  
	  private void backupFile(String script) throws UpdateException{
	    File file = new File(script);
	    backupFile(file);    
	  }
	    
	  /**
	   * Copies source to the first free backup name. For example, if start.sh.j2-IF0002.bak and
	   * .bak.1 already exist, the copy goes to start.sh.j2-IF0002.bak.2. Earlier copies are never
	   * overwritten, so the unnumbered .bak keeps the oldest state.
	   */
	  private void backupFile(File source) throws UpdateException
	  {
	    if( source.exists()){
	      File dest = new File(source.getAbsolutePath()+SCRIPT_BACKUP_SUFIX);
	      int i = 1;
	      while(dest.exists()){
	        dest = new File(source.getAbsolutePath()+SCRIPT_BACKUP_SUFIX+"."+i);
	        i++;
	      }
	      FileUtils.copy(source,dest);
	    }else{
	      // A missing source is an error here. Callers that can meet a missing file check exists()
	      // before calling.
	      throw new UpdateException(source+" not found!");
	    }
	  }
	  
	  /**
	   * Lines are rejoined with the platform line separator. This normalizes the file's original
	   * line endings and always leaves a trailing separator, even on an empty file.
	   */
	  private void modifyDCProperties(File dcProperties) throws UpdateException{
	    //filter out com.ibm.tivoli.jiti.config
	    StringBuffer content = new StringBuffer("");
	    String temp = null;

	    FileReader fr = null;
	    BufferedReader br = null;
	    try{
	      // A missing dc.properties makes FileReader throw FileNotFoundException, which is an
	      // IOException. It surfaces as the UpdateException below, and that stops the step in
	      // progress.
	      fr = new FileReader(dcProperties);
	      br = new BufferedReader(fr);
	      temp = br.readLine();
	      while(temp!=null){
	        if(temp.indexOf("com.ibm.tivoli.jiti.config")==-1){
	          content.append(temp).append(System.getProperty("line.separator"));
	        }
	        temp = br.readLine();
	      }
	    }catch(IOException e){
	      throw new UpdateException("unable to modify dc.properties",e);
	    }finally{
	      if(br!=null) try{
	        br.close();
	      }catch(IOException e){}
	      if(fr!=null) try{
	        fr.close();
	      }catch(IOException e) {}      
	    }
	    
	    // The file is rewritten only after the whole input is read and the readers are closed, so
	    // the same file is never open for reading and writing at once.
	    FileUtils.save(dcProperties,content.toString());
	   
	  }
	  
	  /**
	   * Keeps the user-supplied path only when its parent folder exists. Otherwise it falls back
	   * to GC_LOG beside the script. For example, "/logs/gc.log" with /logs present is kept.
	   * "gc.log", which has no parent, or an empty string becomes <scriptFolder>/gclog.log.
	   */
	  private String getGCFile(File script, String gclog){
		  if(gclog != null){
			  File temp = new File(gclog);
			  if(temp.getParentFile()==null || !temp.getParentFile().exists())
			  {
				  gclog = null;
			  }
		  }
		  if(gclog == null || gclog.length() == 0){
		        gclog = script.getParent()+File.separator+GC_LOG;
		   }
		  return gclog;
	  }
	  
	  /**
	   * Adds GC logging options once per entry. Script-based types add them only when J2Utils
	   * reports that no GC setting is present yet. Each log file name is made unique per instance
	   * with a string built from that entry's name properties.
	   */
	  private void addGC() throws UpdateException{
		  for(int i=0;i<serverConfigures.size();i++){
		      Properties env = (Properties)serverConfigures.get(i);
		      String type = env.getProperty("SERVER_TYPE");
		      if(type.indexOf("jboss") != -1){
			        String script = env.getProperty("JBOSSSTARTSH");
			        File file = new File(script);
			        
			        //test to see whether the script has GC log 
			        boolean containGC = J2Utils.isContainGC(FileUtils.read(file),env.getProperty("INTERP").startsWith("w"),env.getProperty("JAVA_VENDOR"));
			        if(!containGC){
			          
			            //get a unique gc file name 
			            String unique = env.getProperty("SERVER_UNAME")+"."+
			                            env.getProperty("JBOSSINST");
			            
			            String gclog = this.getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
			            gclog = getGCFile(file, gclog);
			            
			            File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);  
			            // The marker text and the options variable tell J2Utils.addGC where the
			            // block goes: JAVA_OPTS here and for "tomcat", J2SE_JAVA_OPTS for "j2se".
			            // The script is read again here, so the save is based on its current
			            // contents.
			            String content = J2Utils.addGC(FileUtils.read(file),gcFile,env.getProperty("JAVA_VENDOR"),
			            			                   "*****Configurator of DC End","JAVA_OPTS",
			            			                   env.getProperty("INTERP").startsWith("w"));
			            FileUtils.save(file,content);		            
			        }
			        
		      }else if(type.indexOf("j2se") != -1){
			        String script = env.getProperty("J2SESTARTSH");
			        File file = new File(script);
			        
			        //test to see whether the script has GC log 
			        boolean containGC = J2Utils.isContainGC(FileUtils.read(file),env.getProperty("INTERP").startsWith("w"),env.getProperty("JAVA_VENDOR"));
			        if(!containGC){
			        	   	//get a unique gc file name 
			            String unique = env.getProperty("SERVER_TYPE")+"."+
			                            env.getProperty("SERVER_VERSION") + "." +
			                            env.getProperty("J2SEINST");
			            
			            String gclog = this.getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
			            gclog = getGCFile(file, gclog);
			            
			            File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);  
			            String content = J2Utils.addGC(FileUtils.read(file),gcFile,env.getProperty("JAVA_VENDOR"),
			            			                   "*****Configurator of DC End","J2SE_JAVA_OPTS",
			            			                   env.getProperty("INTERP").startsWith("w"));
			            FileUtils.save(file,content);	
			        }
		      }else if(type.indexOf("tomcat") != -1){
			        String script = env.getProperty("STARTUP_FILE");
			        File file = new File(script);
			        
			        //test to see whether the script has GC log 
			        boolean containGC = J2Utils.isContainGC(FileUtils.read(file),env.getProperty("INTERP").startsWith("w"),env.getProperty("JAVA_VENDOR"));
			        if(!containGC){
			        	 //get a unique gc file name 
			            String unique = env.getProperty("SERVER_UNAME")+"."+
			                            env.getProperty("INST_DISPNAME");
			            
			            String gclog = this.getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
			            gclog = getGCFile(file, gclog);
			            
			            File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);  
			            String content = J2Utils.addGC(FileUtils.read(file),gcFile,env.getProperty("JAVA_VENDOR"),
			            			                   "*****Configurator of DC End","JAVA_OPTS",
			            			                   env.getProperty("INTERP").startsWith("w"));
			            FileUtils.save(file,content);	
			        }
		      }else if(type.indexOf("wls")!=-1){
		    	 String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");

		    	  if("true".equalsIgnoreCase(isScript)){
		    		  String script = env.getProperty("WL_STARTSH");
				      File file = new File(script);
					  //find java vendor
					  String javaVendor = env.getProperty("JAVA_VENDOR");
					  String fileContent = FileUtils.read(file);
				      // A vendor found in the script section for this instance takes precedence
				      // over the JAVA_VENDOR property.
				      javaVendor = getWLSJavaVendor(fileContent,javaVendor,env);
					  //test to see whether the script has GC log 
					  boolean containGC =J2Utils.isContainGCWebLogic(fileContent,env.getProperty("INTERP").startsWith("w"),javaVendor,env);
					  if(!containGC){

					        //get a unique gc file name 
				            String unique = env.getProperty("SERVER_UNAME")+"."+
				                            env.getProperty("WLINST");
				            
				            String gclog = this.getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
				            gclog = getGCFile(file, gclog);
				            
				            File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);  
					        String content = J2Utils.addGCWebLogic(FileUtils.read(file),gcFile,javaVendor,
					        		"**********DC for Weblogic support--end *****************","JAVA_OPTIONS",
					        		env.getProperty("INTERP").startsWith("w"),env);
					        FileUtils.save(file,content);
					    	// The GC block was just written into the local script. Remote GC
					    	// settings are then added only for managed servers that are not paired
					    	// with an admin entry.
					    	if(isManaged(env)){
					        	if(!isAdminWithSameDC(env)){
					        		String actiondir = this.getActionContext().getActionDir();
					        		WebLogicRuntime.addGC(env, gcFile, actiondir);
					        	}
					         }  
					  }else if(fileContent.indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-IF0002")==-1){
						  fileContent = J2Utils.addVersionWebLogic(fileContent, env.getProperty("INTERP").startsWith("w"),env);
					      FileUtils.save(file,fileContent);  
					  }
		    	  }else{
		    		  // Skipped only when SERVER_VERSION contains "8" and some entry without a
		    		  // custom script has a version containing "9". For example, "8.1" alongside a
		    		  // non-script "9.2" is skipped, while a lone "8.1" or "9.2" runs.
		    		  if(env.getProperty("SERVER_VERSION")==null || env.getProperty("SERVER_VERSION").indexOf("8")==-1
		    				  || !containWLS9Node())
		    		  {
			    		  String unique = env.getProperty("SERVER_UNAME")+"."+
	                          env.getProperty("WLINST");
			    		  String gclog = this.getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
			    		  // Same rule as getGCFile, but the fallback folder is SERVER_HOME,
			    		  // because these entries have no start script to sit beside.
			    		  if(gclog != null){
				    		  File temp = new File(gclog);
				    		  if(temp.getParentFile()==null || !temp.getParentFile().exists())
							  {
								  gclog = null;
							  }
			    		  }
	            
				    	  if(gclog == null || gclog.length() == 0){
				    		    gclog = env.getProperty("SERVER_HOME")+File.separator+GC_LOG;
				    	  }
	           
			    		  File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique); 
			    		  
			    		  if(!isAdminWithSameDC(env) ){
			    			  String actiondir = this.getActionContext().getActionDir();
			    			  WebLogicRuntime.addGC(env, gcFile, actiondir);
			    		  }
		    		  }
		    	  }
		      }else if(type.indexOf("oracle")!=-1){
		    	  String gclog = this.getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
		    	  String instName = env.getProperty("OAS_INST");
		    	  String instDispName = env.getProperty("INST_DISPNAME");
		    	  String version = env.getProperty("JAVA_VERSION");
		    	  String home = env.getProperty("SERVER_HOME");
		    	  File homeDir = (home == null) ? null : new File(home);
		    	  File opmnFile = null;
		    	  if(homeDir!=null && homeDir.exists()){
		    		  opmnFile = new File(homeDir,"opmn"+File.separator+"conf"+File.separator+"opmn.xml");
		    	  }
		    	  if(opmnFile!=null && opmnFile.exists()){
		    		  String content = FileUtils.read(opmnFile);
				      // A JAVA_VERSION containing "1.3" takes the older opmn.xml rewrite, keyed by
				      // the display name. Any other version gets an explicit log file path.
				      if(version.indexOf("1.3")!=-1){
				    	  content = OracleUtils.addGCOracle9(content, instDispName);
				      }else{				    	 
				    	  			        
				    	  // A null gclog becomes new File(""), whose parent is null, so it falls
				    	  // into the dcHome default below. For example, with no input,
				    	  // SERVER_UNAME unset and INST_DISPNAME "home", the result is
				    	  // dcHome/gclog.log.<fixedDefault>-home.
				    	  File file = new File(gclog == null ? "" : gclog);
				    	  if(file.getParentFile()!=null && file.getParentFile().exists()){
				    		  //user defined gclog
				    		  String serverUName = env.getProperty("SERVER_UNAME");
				    		  if(serverUName==null) serverUName = "oracle10";
				    		  file = new File(gclog+"."+serverUName+"-"+instDispName);
				    	  }else{
				    		  String serverUName = env.getProperty("SERVER_UNAME");

				    		  if(serverUName==null) serverUName = "oracle10";
				    		  
				    		  file = new File(dcHome,GC_LOG+"."+serverUName+"-"+instDispName);

				    	  }
				          content = OracleUtils.addGCOracle10(content, instName, file);
				      }	
				      // opmn.xml is saved on every run without checking for existing GC settings
				      // first.
				      FileUtils.save(opmnFile, content);
		    	  }
		      }else if(type.indexOf("netweaver")!=-1){
		    	  
		      }else if(type.indexOf("wasce")!=-1){
		    	  String gclog = this.getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
		    	  
		    	  String home = env.getProperty("SERVER_HOME");
		    	  File homeDir = (home == null) ? null : new File(home);
		    	  String interp = env.getProperty("INTERP");
		    	  if(interp==null){
		    		  interp = (isOnWindows())? "w" : "linux";
		    	  }
		    	  
		    	  if(homeDir!=null && homeDir.exists()){
		    		  File script = null;
		    		  
		    		  if(interp.startsWith("w")){
		    			  script = new File(homeDir,"bin"+File.separator+"geronimo.bat");
		    		  }else{
			    		  script = new File(homeDir,"bin"+File.separator+"geronimo.sh");
		    		  }
		    		  
		    		  // The user path is used only when its parent folder exists. The result is
		    		  // gclog.SERVER_UNAME-WASCEINST, or gclog.log.<name>-<inst> in the script's
		    		  // bin folder otherwise. A missing SERVER_UNAME falls back to a fixed
		    		  // default.
		    		  File file = new File(gclog == null ? "" : gclog);
			    	  if(file.getParentFile()!=null && file.getParentFile().exists()){
			    		  //user defined gclog
			    		  String serverUName = env.getProperty("SERVER_UNAME");
			    		  String instName = env.getProperty("WASCEINST");
			    		  if(serverUName==null) serverUName = "wasce1";
			    		  file = new File(gclog+"."+serverUName+"-"+instName);
			    	  }else{
			    		  String serverUName = env.getProperty("SERVER_UNAME");
			    		  String instName = env.getProperty("WASCEINST");
			    		  if(serverUName==null) serverUName = "wasce1";
			    		  file = new File(script.getParentFile(),GC_LOG+"."+serverUName+"-"+instName);
			    	  }
			    	  String content = FileUtils.read(script);
			    	  
			    	  String javaVendor = env.getProperty("JAVA_VENDOR");
			    	  // With JAVA_VENDOR unset, a fixed default vendor is used for both the GC
			    	  // check and the insertion.
			    	  if(javaVendor==null) javaVendor = "IBM";
			    	
		    		  if(!J2Utils.isContainGC(content, interp.startsWith("w"),
		    				  javaVendor)){
		    			  content = WASCEUtils.addGC(content,javaVendor,file);
		    			  FileUtils.save(script,content);
		    		  }
		    	  }
		      }
	    }
	  }
	  
	  /**
	   * True only when the admin host equals the instance host and another entry with the same
	   * SERVER_HOME folder has that host and the same WL_DOMAIN (case-insensitive). Such pairs
	   * have their runtime handled by only one entry. Entries equal to env, and managed
	   * entries, are skipped.
	   */
	  private boolean isAdminWithSameDC(Properties env){
		  boolean is = false;
		  
		  String adminHost = env.getProperty("WLHOST");
		  String instHost = env.getProperty("INST_WLHOST");
		  String domainName = env.getProperty("WL_DOMAIN");
		  String serverHome = env.getProperty("SERVER_HOME");
		  
		  if(adminHost!=null && adminHost.equalsIgnoreCase(instHost) ){
			  for(int i=0;i<serverConfigures.size();i++){
			      Properties temp = (Properties)serverConfigures.get(i);
			      // Properties.equals compares contents, so any entry with exactly the same keys
			      // and values as env is also skipped, not just env itself.
			      if(env.equals(temp)) continue;
			      if(isManaged(temp)) continue;
			      
			      String tempHost = temp.getProperty("INST_WLHOST");
				  String tempDomain = temp.getProperty("WL_DOMAIN");
				  String tempServerHome = temp.getProperty("SERVER_HOME");

				  if(serverHome!=null && tempServerHome!=null){
					  File serverHomeDir = new File(serverHome);
					  File tempServerHomeDir = new File(tempServerHome);
					  // File.equals compares path strings, not canonical paths. A relative path
					  // and an absolute path to the same folder therefore count as different
					  // homes.
					  if(serverHomeDir.equals(tempServerHomeDir))
						  is = (adminHost.equalsIgnoreCase(tempHost)) && (domainName!=null) && (domainName.equalsIgnoreCase(tempDomain));
				  }
				  
				  // is is reassigned for every entry with the same home, so returning at the first
				  // true keeps a later mismatch from clearing it.
				  if(is) return is;
			  }
		  }
		  return is;
	  }
	  
	  /**
	   * When WLINST is set, only that instance's section of the script is searched. The vendor
	   * found there wins; otherwise defaultVendor is returned, which may be null.
	   */
	  private String getWLSJavaVendor(String content,String defaultVendor,Properties env){
		  String javaVendor = defaultVendor;
		  String instName = env.getProperty("WLINST");
		  
		  if(instName!=null && instName.length()>0){
			  content = J2Utils.getWebLogicContent(content, env.getProperty("WLINST"));
		  }
		  
		  String tempVendor = J2Utils.getWLSJavaVendor(content);
		  javaVendor = (tempVendor==null)? javaVendor :tempVendor;
		  
		  return javaVendor;
	  }

	  
	  /**
	   * True if any entry has a SERVER_VERSION containing "9" and no custom script enabled. Used
	   * only by addGC, to skip "wls" entries whose version contains "8" when such a node exists.
	   */
	  private boolean containWLS9Node(){
		  boolean is = false;
		  for(int i=0;i<serverConfigures.size();i++){
		      Properties env = (Properties)serverConfigures.get(i);
		      if(env.getProperty("SERVER_VERSION")!=null && env.getProperty("SERVER_VERSION").indexOf("9")!=-1
		    		  && !"true".equalsIgnoreCase(env.getProperty("CUSTOM_SCRIPT_ENABLED")) ){
		    	  is = true;
		    	  break;
		      }
		  }
		  return is;
	  }
	  
	  /**
	   * Deletes four property files, ignoring any that are absent, because File.delete just
	   * returns false then. It then strips the jiti config lines from dc.properties. The copies
	   * taken by backupRuntime let rollbackRuntime restore all five files.
	   */
	  private void updateRuntime(File instDir) throws UpdateException{
	       if(instDir.exists()){
	         File file = new File(instDir,"jiti.properties");
	         file.delete();
	         file = new File(instDir,"jiti.bea.properties");
	         file.delete();        
	         file = new File(instDir,"config.properties");
	         file.delete();
	         file = new File(instDir,"probeinjectormanagerchain.properties");
	         file.delete();
	         file = new File(instDir,"dc.properties");
	         // dc.properties must exist in the folder; otherwise modifyDCProperties throws and the
	         // install stops here.
	         modifyDCProperties(file);
	         
	       }     
	  }
	  
	  /**
	   * Only entries whose JAVA_VERSION starts with "1.5" are changed, for every server type.
	   * Scripts are rewritten through ScriptsUtils and the matching runtime folder is trimmed.
	   * "oracle", "wasce" and "netweaver" entries have no branch, so nothing changes for them.
	   */
	  private void updateToJVMTI() throws UpdateException{
	      for(int i=0;i<serverConfigures.size();i++){
	          Properties env = (Properties)serverConfigures.get(i);
	          String version = env.getProperty("JAVA_VERSION");
	          if(!version.startsWith("1.5")) continue;

	          String type = env.getProperty("SERVER_TYPE");


	          if(type.indexOf("jboss") != -1){
	            String script = env.getProperty("JBOSSSTARTSH");
	            File file = new File(script);
	            String content = FileUtils.read(file);
	            content = ScriptsUtils.replaceText_J2(content);
	            FileUtils.save(file,content);
	            File runtime = new File(dcHome,"runtime");
	            File instDir = new File(runtime,env.getProperty("SERVER_UNAME") + "." + env.getProperty("HOST_NAME")+ "." + env.getProperty("JBOSSINST") );
	            updateRuntime(instDir);
	          }else if(type.indexOf("j2se") != -1){
	        	  String script = env.getProperty("J2SESTARTSH");
		          File file = new File(script);
	              String content = FileUtils.read(file);
		          content = ScriptsUtils.replaceText_J2(content);
		          FileUtils.save(file,content);
		          File runtime = new File(dcHome,"runtime");
		          File instDir = new File(runtime,env.getProperty("SERVER_TYPE") + "." + env.getProperty("SERVER_VERSION") +"." + env.getProperty("HOST_NAME")+ "." + env.getProperty("J2SEINST") );
		          updateRuntime(instDir);
	          }else if(type.indexOf("tomcat") != -1){
	            String script = env.getProperty("STARTUP_FILE");
	            File file = new File(script);
	            String content = FileUtils.read(file);
		        content = ScriptsUtils.replaceText_J2(content);
	            FileUtils.save(file, content);
	            File runtime = new File(dcHome,"runtime");
	            File instDir = new File(runtime,env.getProperty("SERVER_UNAME") + "." + env.getProperty("HOST_NAME")+ "." + env.getProperty("INST_DISPNAME") );
	            updateRuntime(instDir);
	          }else if(type.indexOf("wls")!=-1){
	        	  String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");

	        	  if("true".equalsIgnoreCase(isScript)){
	        		  String script = env.getProperty("WL_STARTSH");
			          File file = new File(script);
		              String content = FileUtils.read(file);
					  // replaceTextWebLogic receives the whole entry, while the other types use
					  // replaceText_J2 on the content alone.
					  FileUtils.save(file,ScriptsUtils.replaceTextWebLogic(content, env));
					  if(isManaged(env)){
				        	if(!isAdminWithSameDC(env)){
				        		String actiondir = this.getActionContext().getActionDir();
				        		WebLogicRuntime.modifyJVMTI(env, actiondir);
				        	}
				      }  
	        	  }else{
	        		  if(!isAdminWithSameDC(env)){
	        			  String actiondir = this.getActionContext().getActionDir();
	        			  WebLogicRuntime.modifyJVMTI(env, actiondir);
	        		  }
	        	  }
			      // Like backup, this walks every wls9* runtime folder for each "wls" entry. With
			      // several "wls" entries, a folder can be processed more than once.
			      File runtime = new File(dcHome,"runtime");
			      if(runtime.isDirectory()){
			    	  File[] dirs = runtime.listFiles();
				      if(dirs!=null){
				    	  for(int dirNumber=0;dirNumber<dirs.length;dirNumber++)
					      {
					    	  if(!dirs[dirNumber].isDirectory())
					    		  continue;
					    	  if(isWLS9Dir(dirs[dirNumber].getName())){
					    		  updateRuntime(dirs[dirNumber]);
					                
					    	  }
					      }
				      }
			      }
	          }
	    }
	 }
	  
	  /**
	   * Restores only the unnumbered backup. A missing backup is logged rather than thrown, so
	   * rollback goes on with the remaining servers.
	   */
	  private void rollbackFile(String script) throws UpdateException{
	    File file = new File(script+SCRIPT_BACKUP_SUFIX);
	    if(file.exists()){
	      rollbackFile(file);
	    }else{
	      logger.error(script+" not found! Cannot roll back "+script+"!");
	    }
	  }
	  
	  /**
	   * The restore target is the path up to the first occurrence of the suffix. For example,
	   * /x/start.sh.j2-IF0002.bak.2 restores to /x/start.sh. The backup is deleted afterwards, so
	   * a later backupFile can use the unnumbered name again.
	   */
	  private void rollbackFile(File source) throws UpdateException
	  {
	    if( source.exists()){
	      String sourceName = source.getAbsolutePath();
	      // A file whose name lacks the suffix is left alone without any error.
	      if(sourceName.indexOf(SCRIPT_BACKUP_SUFIX)!=-1){
	        File dest = new File(sourceName.substring(0,sourceName.indexOf(SCRIPT_BACKUP_SUFIX)));
	 
	        FileUtils.copy(source,dest);
	        source.delete();
	      }
	    }else{
	      throw new UpdateException(source+" not found!");
	    }
	  }  
	  
	  /**
	   * Restores each of the five runtime files that has a backup. Files deleted by updateRuntime
	   * come back through the copy inside rollbackFile.
	   */
	  private void rollbackRuntime(File instDir) throws UpdateException{
	    if(instDir.exists()){
	      File file = new File(instDir,"jiti.properties"+SCRIPT_BACKUP_SUFIX);
	      if(file.exists()) rollbackFile(file);
	      file = new File(instDir,"jiti.bea.properties"+SCRIPT_BACKUP_SUFIX);
	      if(file.exists()) rollbackFile(file);
	      file = new File(instDir,"config.properties"+SCRIPT_BACKUP_SUFIX);
	      if(file.exists()) rollbackFile(file);
	      file = new File(instDir,"probeinjectormanagerchain.properties"+SCRIPT_BACKUP_SUFIX);
	      if(file.exists()) rollbackFile(file);
	      file = new File(instDir,"dc.properties"+SCRIPT_BACKUP_SUFIX);
	      if(file.exists()) rollbackFile(file);
	    }     
	  }
	  
	  private void rollBack() throws UpdateException{
		  
		  // Reloads the list only when it is empty, for example when uninstall runs without a
		  // preceding install, so entries are not added twice.
		  if(serverConfigures.size()==0){
			  initServers();
		  }
		  
	      for(int i=0;i<serverConfigures.size();i++){
	          Properties env = (Properties)serverConfigures.get(i);
	          String type = env.getProperty("SERVER_TYPE");
	          if(type.indexOf("jboss") != -1){
	            rollbackFile(env.getProperty("JBOSSSTARTSH"));
	            File runtime = new File(dcHome,"runtime");
	            File instDir = new File(runtime,env.getProperty("SERVER_UNAME") + "." + env.getProperty("HOST_NAME") +"." + env.getProperty("JBOSSINST"));
	            rollbackRuntime(instDir);
	          }else if(type.indexOf("j2se") != -1){
	        	  rollbackFile(env.getProperty("J2SESTARTSH"));
	        	  File runtime = new File(dcHome,"runtime");
	              File instDir = new File(runtime,env.getProperty("SERVER_TYPE") + "." + env.getProperty("SERVER_VERSION") +"." + env.getProperty("HOST_NAME")+ "." + env.getProperty("J2SEINST") );
	              rollbackRuntime(instDir);
	          }else if(type.indexOf("tomcat") != -1){
	            rollbackFile(env.getProperty("STARTUP_FILE"));
	            File runtime = new File(dcHome,"runtime");
	            File instDir = new File(runtime,env.getProperty("SERVER_UNAME") + "." + env.getProperty("HOST_NAME") +"." + env.getProperty("INST_DISPNAME"));
	            rollbackRuntime(instDir);
	          }else if(type.indexOf("wls") !=-1){
	        	  String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
	        	 
	        	  if("true".equalsIgnoreCase(isScript)){
	        		  	// restore the most recent numbered backup of the start script
	        		  	File file = new File(env.getProperty("WL_STARTSH")+SCRIPT_BACKUP_SUFIX);
	        		  	// Walks .bak, .bak.1 and so on up to the first missing name and keeps the
	        		  	// last one found. For example, with .bak and .bak.1 present but no .bak.2,
	        		  	// .bak.1 is restored. If .bak is missing, lastExistingFile stays .bak and
	        		  	// only an error is logged.
	        		  	File lastExistingFile = file;
			            int j = 1;
			            while(file.exists()){
			            	lastExistingFile = file;

			            	file = new File(env.getProperty("WL_STARTSH")+SCRIPT_BACKUP_SUFIX+"."+j);
			            	j++;
			            }
			          
			            if(lastExistingFile.exists()){
			            	rollbackFile(lastExistingFile);
			            }else{
			            	logger.error(lastExistingFile+" not found!");
			            }

			            if(isManaged(env)){
			            	if(!isAdminWithSameDC(env) ){
			            		String actiondir = this.getActionContext().getActionDir();
			            		WebLogicRuntime.rollbackConfiguration(env, actiondir);
			            	}
			            }
	        	  }else{
        			  if(!isAdminWithSameDC(env)){
        				  String actiondir = this.getActionContext().getActionDir();
        				  WebLogicRuntime.rollbackConfiguration(env, actiondir);
        			  }
	        	  }
	        	
	        	
	              File runtime = new File(dcHome,"runtime");
	              if(runtime.isDirectory()){
	            	  File[] dirs = runtime.listFiles();
	    	          if(dirs!=null){
	    	        	  for(int dirNumber=0;dirNumber<dirs.length;dirNumber++)
	    		          {
	    		        	  if(!dirs[dirNumber].isDirectory())
	    		        		  continue;
	    		        	  if(isWLS9Dir(dirs[dirNumber].getName())){
	    		        		  rollbackRuntime(dirs[dirNumber]);
	    		                
	    		        	  }
	    		          }
	    	          }
	              }
	            
	          }else if(type.indexOf("oracle")!=-1){
	        	  String home = env.getProperty("SERVER_HOME");
	        	  File homeDir = (home == null) ? null : new File(home);
	        	  File opmnFile = null;
	        	  if(homeDir!=null && homeDir.exists()){
	        		  opmnFile = new File(homeDir,"opmn"+File.separator+"conf"+File.separator+"opmn.xml");
	        		  // rollbackFile(String) adds the backup suffix itself, so the plain opmn.xml
	        		  // path is passed here.
	        		  rollbackFile(opmnFile.getAbsolutePath());
	        	  }
	          }else if(type.indexOf("netweaver")!=-1){
		    	  
	          }else if(type.indexOf("wasce")!=-1){
	        	  String home = env.getProperty("SERVER_HOME");
		    	  File homeDir = (home == null) ? null : new File(home);
		    	  String interp = env.getProperty("INTERP");
		    	  if(interp==null){
		    		  interp = (isOnWindows())? "w" : "linux";
		    	  }
		    	  
		    	  if(homeDir!=null && homeDir.exists()){
		    		  File script = null;
		    		  
		    		  if(interp.startsWith("w")){
		    			  script = new File(homeDir,"bin"+File.separator+"geronimo.bat");
		    		  }else{
			    		  script = new File(homeDir,"bin"+File.separator+"geronimo.sh");
		    		  }
		    		  // The script is chosen by the same INTERP rule as in backup and addGC, so
		    		  // the restore targets the same file that was edited.
		    		  rollbackFile(script.getAbsolutePath());

		    	  }
	          }
	     }
	  }

	  //returns false only if admin and instance share a port and the hosts are equal or resolve to the same address
	  private boolean isManaged(Properties env){
		  // Equal host names set this true, so the admin itself is not managed. A failed lookup
		  // leaves it false.
		  boolean is = false;
		  
		  String adminHost = env.getProperty("WLHOST");
		  String instHost = env.getProperty("INST_WLHOST");
		  String adminPort = env.getProperty("WLPORT");
		  String instPort = env.getProperty("INST_WLPORT");
		  
		  // Ports are compared after trimming and ignoring case. When either port is missing or
		  // the two differ, the server counts as managed whatever the hosts are.
		  if(adminPort!=null && instPort!=null && adminPort.trim().equalsIgnoreCase(instPort.trim())){
			  if(adminHost!=null && instHost!=null){
				  if(adminHost.trim().equalsIgnoreCase(instHost.trim())){
					  is = true;
				  }else{
					  try{
						  InetAddress adminInetAddr = InetAddress.getByName(adminHost);
						  String adminadd = adminInetAddr.getHostAddress();
 
						  InetAddress inetAddress = InetAddress.getByName(instHost);
						  
						  String instadd = inetAddress.getHostAddress();

						  if(adminadd.equalsIgnoreCase(instadd))
							  is = true;
					  }catch(Exception e){
						  
					  }
				  }
			  }
		  }
		  
		  // The result is inverted, so a true is means the admin server itself.
		  return !is;
	  }
	  
	  public void prepareUninstall() throws UpdateException {

	  }
	  
	  /**
	   * Reverting a failed install runs the same restore as uninstall, starting from the backups
	   * taken in backup.
	   */
	  public void rollbackInstall() throws UpdateException {
			rollBack();
	  }

	  public void rollbackUninstall() throws UpdateException {
	  }

	  /**
	   * Restores the files edited by install from their backups. Entries with no backup are logged
	   * and skipped, while a missing runtime source file still throws.
	   */
	  public void uninstall() throws UpdateException {
		rollBack();
	  }

}
