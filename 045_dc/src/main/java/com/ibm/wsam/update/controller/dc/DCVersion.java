/*
 * Reads a data collector's version from itcamdc/etc/version.properties under a given root and
 * returns it as an UpdateVersion string. When the file cannot be loaded, it logs the error and
 * returns the default 7.1.0. The release property supplies the first two numbers; the ptf and
 * patch levels count as 0 when they are absent or empty.
 */
package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.utils.FileUtils;

import java.io.File;
import java.util.Properties;

/**
 * This class responsible for DC version representation.
 */
public class DCVersion {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
        "@(#)34   1.6   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCVersion.java, itcam.installer-update, itcam_wr_7102, 201102241319 4/7/10 15:24:28\n\n";
        
     public static final String ID =
        "@(#)34   1.6   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCVersion.java, itcam.installer-update, itcam_wr_7102, 201102241319 4/7/10 15:24:28";
        
     public static final String MAINT = "@(#) ";

    private static final char FSEP = File.separatorChar;
    private static final String VERSION_SUBPATH = 
        "itcamdc" + FSEP + "etc" + FSEP + "version.properties";

    private static final String RELEASE_VER = "probe.release.version";
    private static final String PTF_VER = "probe.ptf.version";
    private static final String PATCH_LEVEL = "probe.patch.level";

    private static Logger logger = Logger.get(DCVersion.class);
    private static final String INITIAL_DC_VERSION_RELEASE = "7.1";
    private static final String INITIAL_DC_VERSION_PTF = "0";
    private static final String INITIAL_DC_VERSION_PATCH = "0";

    public static String getDefDCVersion(){
    	return "7.1.0";
    }

    public static String getDCVersion(String dcRoot){
    	Properties props; 
        try{
            // UpdateException from loading is the only failure turned into the default; parse
            // errors further down are not caught.
            props = FileUtils.loadProperties(dcRoot + FSEP + VERSION_SUBPATH);
        }
    	catch(UpdateException e){
            String version = getDefDCVersion();
            logger.debug("Failed to read version file: {0}", e.getMessage());
            logger.warn("Using initial version: {0}", version); 
    		return version;
    	}
    	// Only the first two dot-separated parts of the release are read: "7.1" or "7.1.0" both
    	// give 7 and 1.
    	String[] v = props.getProperty(RELEASE_VER).split("\\.");
        int ver = Integer.parseInt(v[0]);
        int release = Integer.parseInt(v[1]);
        String ptfVersion = props.getProperty(PTF_VER, "0");
        String patchLevel = props.getProperty(PATCH_LEVEL, "0");
        // An empty value is treated like a missing one, so parseInt never sees "".
        if("".equals(ptfVersion))
            ptfVersion = "0";
        if("".equals(patchLevel))
            patchLevel = "0";
        // The third field is always 0, and the ptf goes in the fourth. Example: release 7.1, ptf
        // 2, patch 3 becomes UpdateVersion(7, 1, 0, 2) with fix 3.
        UpdateVersion version = new UpdateVersion(ver, release, 0, Integer.parseInt(ptfVersion)); 
        version.setFix(Integer.parseInt(patchLevel));
    	return version.toString();
    }
}
