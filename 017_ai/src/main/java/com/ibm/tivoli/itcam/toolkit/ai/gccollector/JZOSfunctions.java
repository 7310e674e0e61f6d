/*
 * Resolves a z/OS DD name to the file allocated to it. It opens the DD through ZFile and reads its
 * actual name and its data set organization. The name is returned only when the organization code
 * marks it as an HFS file.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.log.LogUtils;

public class JZOSfunctions {
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright Examplesoft 2008 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n" +
		"@(#)63 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/JZOSfunctions.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/10/08 18:55:09\n\n";

	
	public static String ID = "@(#)63 " + "1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/JZOSfunctions.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/10/08 18:55:09"; 
	public static String MAINT = "@(#) 184173";

	/**
	 * CLASS, used in Trace mechanism
	 */
	private static final String CLASS = JZOSfunctions.class.getName();


	/** 
	 * @param _ddname
	 * @return actual HFS file name allocated to _ddname, or null if
	 *         it is not an HFS file
	 * @throws ZFileException
	 */
	public static String getHFSFileNameForDD(String _ddname) throws ZFileException {
		final String METHOD = "isHFSFileforDD()";
		String result = null;
		int dsOrg = 0;
		String actualFilename;
		
		// The DD name is opened with mode "a"; a failure to open throws ZFileException out of the
		// method.
		ZFile dd = new ZFile("//DD:"+_ddname, "a");
			
		try {
			actualFilename = dd.getActualFilename();
			dsOrg = dd.getDsorg();
		} finally {
			dd.close();
		}
		if (LogUtils.TRC_LOGGER.isLogging(LogUtils.DEBUG_MID))
		{  
			LogUtils.TRC_LOGGER.log(LogUtils.DEBUG_MID, CLASS, METHOD, "z/OS DDNAME=" + _ddname +
					", actualFilename=" + actualFilename + ", dsOrg=" + dsOrg );
	    }
		// data set organization of an HFS file
		if (dsOrg == 0x200)
			result = actualFilename;
		// Any other organization code leaves result null, so callers must check for null before
		// using it.
		return result;
	}
}
