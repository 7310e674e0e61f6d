/*
 * Replaces deploy/listener.sar in each configured JBoss server with the copy shipped in the
 * prepared product directory. A backup is kept so rollback or uninstall can restore it. init
 * builds the list of JBoss configurations from installer/_uninst/configured and resolves the
 * shipped jar. install then runs backup before overwrite, while rollbackInstall and uninstall run
 * init and then rollback. Each pass reads JBOSS_SERVER_DIR from every collected configuration and
 * skips entries where it is absent or the directory does not exist.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp1.replacejbossfile;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Action extends ActionBean {
	
	private File dcHome = null;
	
	/**
	 * Holds one Properties object per JBoss configuration file found by init.
	 */
	private List serverConfigures = new ArrayList();
	private File preparedProductHome = null;
	private File listenerSar = null;

	public static final String BACKUP_SUFIX = ".j2-FP0001.bak";
	private static Logger logger = Logger.get(Action.class);
	
	/**
	 * Collects every properties file under installer/_uninst/configured whose SERVER_TYPE contains
	 * "jboss". A file without SERVER_TYPE is skipped.
	 */
	private void init() throws UpdateException{
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());
		
		File configuredDir = new File(dcHome, "installer/_uninst/configured");
		if (configuredDir.exists()){
			File[] configuredServers = configuredDir.listFiles();
			if (configuredServers != null){
				for (int i = 0; i < configuredServers.length; i++){
					// Each entry of configured is expected to be a directory; for a plain file,
					// listFiles returns null and the entry is skipped.
					File[] configuredProperties = configuredServers[i].listFiles();
					if (configuredProperties != null){
						for (int j = 0; j < configuredProperties.length; j++){
							if (configuredProperties[j].isDirectory()) continue;
							Properties env = new Properties();
							J2Utils.readProperties(env, configuredProperties[j]);
							
							if (env.getProperty("SERVER_TYPE", "").indexOf("jboss") != -1){
								serverConfigures.add(env);
							}
						}
					}
				}
			}
		}
		
		// Shipped files are taken from the temporary prepare directory, not from the installed
		// product.
		preparedProductHome = new File(this.getActionContext().getUpdateContext().getFileService().getTmpProductPrepareDir());
		listenerSar = new File(preparedProductHome, new StringBuffer().append("lib").append(File.separator).append("jboss").append(File.separator).
				append("listener.sar").toString());
	}
	
	private void backupFile(String script) throws UpdateException{
		File file = new File(script);
		
		backupFile(file);
	}
	
	private void backupFile(File source) throws UpdateException{
		if (source.exists()){
			File dest = new File(source.getAbsolutePath() + BACKUP_SUFIX);
			// An older backup is never overwritten: if listener.sar.j2-FP0001.bak exists, the copy
			// goes to listener.sar.j2-FP0001.bak.1, then .bak.2, and so on.
			int i = 1;
			while (dest.exists()){
				dest = new File(source.getAbsolutePath() + BACKUP_SUFIX + "." + i);
				i ++;
			}
			
			FileUtils.copy(source, dest);
		}else{
			// backup checks that the file exists before calling, so this exception is not reached
			// from backup.
			throw new UpdateException(new StringBuffer().append(source).append(" not found!").toString());
		}
	}
	
	private void backup() throws UpdateException{
		for (int i = 0; i < serverConfigures.size(); i++){
			Properties env = (Properties)serverConfigures.get(i);
			
			String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
			File serverDir = (serverDirStr == null) ? null : new File(serverDirStr);
			
			if (serverDir != null && serverDir.exists()){
				File sourceFile = new File(serverDir, new StringBuffer().append("deploy").append(File.separator).append("listener.sar").toString());
				if (sourceFile.exists()){
					backupFile(sourceFile);
				}
			}
		}
	}

	private void rollbackFile(String script) throws UpdateException{
		// Only the copy with the plain BACKUP_SUFIX is restored; a missing backup is logged, and
		// the loop in rollback continues instead of failing.
		File file = new File(script + BACKUP_SUFIX);
		if (file.exists()){
			rollbackFile(file);
		}else{
			logger.error(new StringBuffer().append(script).append(" not found! Cannot roll back ").append(script).append("!").toString());
		}
	}
	
	private void rollbackFile(File source) throws UpdateException{
		if (source.exists()){
			String sourceName = source.getAbsolutePath();
			if (sourceName.indexOf(BACKUP_SUFIX) != -1){
				// The original path is everything before the first BACKUP_SUFIX; for example,
				// /srv/deploy/listener.sar.j2-FP0001.bak restores /srv/deploy/listener.sar. A name
				// without the suffix is left alone.
				File dest = new File(sourceName.substring(0, sourceName.indexOf(BACKUP_SUFIX)));
				
				FileUtils.copy(source, dest);
				
				// Once the backup is deleted, a repeated rollback logs an error for that server
				// instead of restoring again.
				source.delete();
			}
		}else{
			throw new UpdateException(new StringBuffer().append(source).append(" not found!").toString());
		}
	}
	
	private void rollback() throws UpdateException{
		for (int i = 0; i < serverConfigures.size(); i++){
			Properties env = (Properties)serverConfigures.get(i);
			
			String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
			File serverDir = (serverDirStr == null) ? null : new File(serverDirStr);
			
			if (serverDir != null && serverDir.exists()){
				File  sourceFile = new File(serverDir, new StringBuffer().append("deploy").append(File.separator).append("listener.sar").toString());
				// A server whose deploy/listener.sar no longer exists is not restored.
				if (sourceFile.exists()){
					rollbackFile(sourceFile.getAbsolutePath());
				}
			}
		}
	}

	private void overwrite() throws UpdateException{
		for (int i = 0; i < serverConfigures.size(); i++){
			Properties env = (Properties)serverConfigures.get(i);
			
			String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
			File serverDir = (serverDirStr == null) ? null : new File(serverDirStr);
			
			if (serverDir != null && serverDir.exists()){
				File destFile = new File(serverDir, new StringBuffer().append("deploy").append(File.separator).append("listener.sar").toString());
				
				// Only the deploy directory must exist here, not listener.sar itself.
				if (destFile.getParentFile().exists()){
					String version = env.getProperty("SERVER_VERSION");
					
					// A SERVER_VERSION of 3, in any case, selects listener3.sar, and nothing is
					// copied if that file is missing from the prepared directory. Any other value,
					// or none, selects the listener.sar resolved in init.
					if ("3".equalsIgnoreCase(version)){
						File temp = new File(preparedProductHome, new StringBuffer().append("lib").append(File.separator).append("jboss").append(File.separator).
								append("listener3.sar").toString());
						if (temp.exists()){
							FileUtils.copy(temp, destFile);
						}
					}else{
						FileUtils.copy(listenerSar , destFile);
					}
				}
			}
		}
	}
	
	public void install() throws UpdateException {
		init();
		
		backup();
		
		overwrite();
	}

	public void prepareInstall() throws UpdateException {
	}

	public void prepareUninstall() throws UpdateException {
	}

	public void rollbackInstall() throws UpdateException {
		init();
		
		rollback();
	}

	public void rollbackUninstall() throws UpdateException {
	}

	public void uninstall() throws UpdateException {
		init();
		
		//The rollback process is same as uninstall
		rollback();
	}

}
