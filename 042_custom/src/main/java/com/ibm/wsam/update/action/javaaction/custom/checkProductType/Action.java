/*
 * Checks, before install and before uninstall, that the installed product is the type named by the
 * "type" action argument. It reads itcam.properties from the directory in the product.location
 * input property, then looks for a product-jars property or the itcamdc/lib/ext/was directory. Any
 * missing input or mismatch throws UpdateException; install, uninstall and both rollbacks do
 * nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.checkProductType;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Action extends ActionBean{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp\n"
		+ "\n"
		+ "5697-J18\n"
		+ "\n"
		+ "(C) Copyright Example Corp. 2004, 2008 All Rights Reserved.\n"
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"
		+ "\n";
	public static final String ID =
		"@(#)64   1.3   installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/checkProductType/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 12/10/08 14:05:24";
	public static final String MAINT = "@(#) 193119";
	
	private static Logger logger = Logger.get(Action.class);

	// property keys and file name
	private static String sWAS = "was.product.jars";
	/**
	 * Keys looked up in itcam.properties: sWAS for type WAS, sJ2EE for type J2EE.
	 */
	private static String sJ2EE = "j2.product.jars";
	private static String sITCAM = "itcam.properties";
	private static String sDCHome = "product.location";

	public Action() {
		super();
	}
	public void install() throws UpdateException {
	
	}
	/**
	 * A failed check throws before any install work starts.
	 */
	public void prepareInstall() throws UpdateException {
		checkProductType();

	}
	/**
	 * Verifies that the installed product matches the type passed as action argument.
	 */
	private void checkProductType() throws UpdateException{
		UpdateContext ctx = getActionContext().getUpdateContext();
		String sProductType = getActionContext().getArgs().getProperty("type");
		// Check if product type is passed into program
		if("".equals(sProductType) || sProductType == null){
			throw new UpdateException("Product type should be passed as Action argument.");
		}
		
		// check itcam.properties
		String DCHOME = ctx.getInputProperty(sDCHome, "");
		
		// An empty or missing product location cannot be checked and fails in the else branch
		// below.
		if(!"".equals(DCHOME) && DCHOME != null){
			Properties properties = new Properties();
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(DCHOME + File.separator + sITCAM);
				properties.load(fis);
			}
			catch(IOException e){
				e.printStackTrace();
				logger.error("Unable to check product type. Check itcam.properties file.");
				throw new UpdateException("Unable to check product type.");
			}
			finally{
				if(fis != null){
					try{
						fis.close();
					}
					catch(IOException e){
					}
				}
			}
			
			String sProp = null;
			// The type match ignores case; any type other than WAS or J2EE fails at once.
			if(sProductType.equalsIgnoreCase("WAS")){
				sProp = properties.getProperty(sWAS);
				if("".equals(sProp) || sProp == null){
					// Without the property, WAS is accepted when the was extension directory
					// exists.
					File f = new File(DCHOME + File.separator + "itcamdc" + File.separator + "lib" 
							+ File.separator + "ext" + File.separator + "was");
					if(f.exists()) sProp = "WAS";
				}
			}
			else if(sProductType.equalsIgnoreCase("J2EE")){
				sProp = properties.getProperty(sJ2EE);
				if("".equals(sProp) || sProp == null){
					File f = new File(DCHOME + File.separator + "itcamdc" + File.separator + "lib" 
							+ File.separator + "ext" + File.separator + "was");
					// For J2EE the same directory must be absent: present means a WAS install, so
					// the check fails.
					if(!f.exists()) sProp = "J2EE";
				}
			}
			else{
				logger.error("Product type is incorectly defined. Check Action argument.");
				throw new UpdateException("Product type could be WAS or J2EE only");
			}
			
			// sProp holds the property value or the type name from the directory test; null or
			// empty means the type was not confirmed.
			if("".equals(sProp) || sProp == null){
				throw new UpdateException("Product type is not confirmed.");
			}
			else{
				logger.info("Product type is confirmed.");			
			}
		}
		else{
			logger.error("Unable to check product type. Check silentUpdate.properties file.");
			throw new UpdateException("Unable to check product type.");
		}
	}
	public void rollbackInstall() throws UpdateException {
	}
	/**
	 * Runs the same check as prepareInstall, so uninstall is refused on a product of another type.
	 */
	public void prepareUninstall() throws UpdateException {
		checkProductType();
	}
	public void rollbackUninstall() throws UpdateException {
	}
	public void uninstall() throws UpdateException {
	}

}
