/*
 * Deletes four exactly named asm jar files from toolkit/lib under the product directory during
 * install. install calls init first, because removeJars reads the lib directory that init derives
 * from the action context's product directory. An UpdateException from either step is logged as a
 * warning and not rethrown. The uninstall and rollback methods do nothing, so the deleted jars are
 * never restored.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.rmasmjar;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

 /**
 * Removes the ASM 3.0 jars from the toolkit lib directory.
 *
*/
public class Action extends ActionBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-N95\n\n" + "(C) Copyright IBM Corp. 2008 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.\n\n";

	public static final String ID = "@(#)06 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/rmasmjar/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 7/23/08 00:46:40";

	public static final String MAINT = "@(#)";

	private File dcHome = null;

	private File toolkitLib = null;
	
	List serverConfigures=new ArrayList();
	
	private static Logger logger = Logger.get(com.ibm.wsam.update.action.javaaction.custom.j2.fp4.rmasmjar.Action.class);

	private void init() throws UpdateException{
		dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());	
		// The path is relative to the product directory, so it is correct only when getProductDir
		// returns the installation root.
		toolkitLib =new File(dcHome,"toolkit/lib");
		
	}
	
	public void install() throws UpdateException {
		try{
			init();
			 removeJars();
		}catch(UpdateException e){
			logger.warn("Warning: fail to remove GC  properties from start script");
		}
	}
	
	private void removeJars() throws UpdateException {
		if(toolkitLib.exists())
		{
			File[] libs=toolkitLib.listFiles();
			// listFiles returns null when the path is not a directory or cannot be read. That case
			// and an empty directory both end the method with nothing deleted.
			if(libs==null || libs.length ==0){
				return;
			}
			for(int i=0;i<libs.length;i++)
			{
				File lib=libs[i];
				// Names are compared exactly and case-sensitively, so jars with other version
				// numbers or a different letter case are left in place.
				if(lib.exists() && (lib.getName().equals("asm-3.0.jar") || 
						lib.getName().equals("asm-analysis-3.0.jar") || 
						lib.getName().equals("asm-commons-3.0.jar") ||
						 lib.getName().equals("asm-tree-3.0.jar") )  )
				{
					lib.delete();
				}
			}
		}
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
	 * The method is empty, so rollbackInstall and uninstall complete without putting back the
	 * removed jars.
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
