/*
 * Holds the installed product level as a fixpack version plus a list of individually installed
 * fixes, loaded from a properties file under the product's etc directory. The property names and
 * file name depend on whether the context is the DC product or the other one. The update method
 * applies one update version under ordering rules and changes only the in-memory state;
 * updateRuntime must be called afterwards to write the new level back to the same file. Instances
 * compare first by fixpack version and then by the number of fixes.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.utils.EnhancedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Represents product version with considering release, fixpack and fixes.
 */
public class ProductVersion implements Cloneable, Serializable {

    static final long serialVersionUID = 1422154804345080638L;

    /**
     * The three property keys that hold V.R, the modification level and the fix list in one
     * product's version file.
     */
    private static class PropertyNames {
        String versionReleaseProp;
        String modificationProp;
        String fixesProp;

        PropertyNames(String vr, String m, String f) {
            versionReleaseProp = vr;
            modificationProp = m;
            fixesProp = f;
        }
    }

    private static final PropertyNames DC_PROPS = new PropertyNames("probe.release.version", "probe.ptf.version",
                                                                    "probe.fixes");

    private static final PropertyNames MS_PROPS = new PropertyNames("ITCAM_RELEASE_VERSION", "ITCAM_PTF_VERSION",
                                                                    "ITCAM_FIXES");

    /**
     * Built from "V.R" plus "." plus the modification level, e.g. "7.1" and "2" give 7.1.2.
     */
    private UpdateVersion fixpackVersion;

    private ArrayList fixes = new ArrayList();

    /**
     * The fix list is cloned so adding or clearing fixes on the copy leaves the original list
     * intact; the list elements and fixpackVersion are shared.
     */
    public Object clone() {
        try {
            ProductVersion o = (ProductVersion)super.clone();
            o.fixes = (ArrayList)fixes.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    /**
     * Reads current version of the product from the installation.
     * @param updateContext Context describing the installed product
     * @throws UpdateException
     */
    public ProductVersion(UpdateContext updateContext) throws UpdateException {
        // The file must exist and be readable; any failure while opening or loading it is rethrown
        // as an UpdateException naming the file.
        String verFilename = getVersionFile(updateContext);

        Properties props;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(verFilename);
            props = new Properties();
            // The stream opened here is closed once loading ends.
            props.load(fis);
        } catch (Exception e) {
            throw new UpdateException("Can''t read version file {0}: {1}", verFilename, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        PropertyNames propNames = getPropNames(updateContext);
        String versionRelease = props.getProperty(propNames.versionReleaseProp);
        // A missing or blank modification level is treated as 0, so "7.1" alone becomes 7.1.0.
        String ptf = props.getProperty(propNames.modificationProp, "0");
        String fixesString = props.getProperty(propNames.fixesProp, "");
        if (ptf.trim().length() == 0) {
            ptf = "0";
        }
        if (versionRelease == null) {
            throw new UpdateException("Missing property {0} or {1} from {2}", propNames.versionReleaseProp,
                                      propNames.modificationProp, verFilename);
        }

        try {
            // Parse errors from UpdateVersion are replaced by a message showing both raw values.
            fixpackVersion = new UpdateVersion(versionRelease.trim() + "." + ptf.trim());
        } catch (UpdateException e) {
            throw new UpdateException("Wrong version {0} or {1}", versionRelease, ptf);
        }
        StringTokenizer stz = new StringTokenizer(fixesString, ", \t");
        while (stz.hasMoreTokens()) {
            String token = stz.nextToken();
            try {
                fixes.add(new UpdateVersion(token));
            } catch (UpdateException e) {
                throw new UpdateException("Wrong fix version {0}: {1}", token, e);
            }
        }
    }

    private PropertyNames getPropNames(UpdateContext updateContext) {
        return (updateContext.isDcProduct()) ? DC_PROPS : MS_PROPS;
    }

    /**
     * Loads the version file, overwrites only the three keys for this product and stores it back,
     * so other entries in the file are kept.
     */
    public void updateRuntime(UpdateContext updateContext) throws UpdateException {
        EnhancedProperties properties = new EnhancedProperties();
        String versionFile = getVersionFile(updateContext);
        try {
            properties.load(versionFile);
        } catch (IOException e) {
            throw new UpdateException("Failed to load properties from {0}: {1}", versionFile, e);
        }
        PropertyNames propNames = getPropNames(updateContext);
        // Only version and release go into the V.R key and the modification level into its own
        // key, matching how the constructor reads them.
        String versionRelease = String.valueOf(fixpackVersion.getVersion()) + "." +
                                String.valueOf(fixpackVersion.getRelease());
        String ptf = String.valueOf(fixpackVersion.getModification());
        String fixes = "";
        // Fixes are joined with ", ", which the constructor's tokenizer splits again.
        for (Iterator iter = getFixes().iterator(); iter.hasNext();) {
            if (fixes.length() != 0) {
                fixes += ", ";
            }
            fixes += String.valueOf(iter.next());
        }
        properties.setProperty(propNames.versionReleaseProp, versionRelease);
        properties.setProperty(propNames.modificationProp, ptf);
        properties.setProperty(propNames.fixesProp, fixes);

        try {
            properties.store(versionFile);
        } catch (IOException e) {
            throw new UpdateException("Failed to store properties {0}: {1}", versionFile, e);
        }
    }

    public UpdateVersion getFixpackVersion() {
        return fixpackVersion;
    }

    public ArrayList getFixes() {
        return fixes;
    }
    
    private static String getVersionFile(UpdateContext updateContext) {
        boolean isDc = updateContext.isDcProduct();
        String etcDir = updateContext.getProductDir() + File.separator + "etc";
        String verFilename = isDc? "version.properties" : "am-version.properties";
        verFilename = etcDir + File.separator + verFilename;
        return verFilename;
    }
    
    /**
     * Updates product version when update is installed
     */
    public void update(UpdateVersion uv) throws UpdateException {
        // An update at or below the current fixpack version is rejected before any other check.
        if (fixpackVersion.compareTo(uv) >= 0) {
            throw new UpdateException("Update is already installed");
        }
        // Updates may only change levels inside the installed version and release.
        if (uv.getVersion() != fixpackVersion.getVersion() || uv.getRelease() != fixpackVersion.getRelease()) {
            throw new UpdateException("Update should have the same V.R (version and release)");
        }
        // A VRM update replaces the fixpack level and drops all fixes, since they belonged to the
        // old level.
        if (uv.isVRM()) {
            fixpackVersion = uv;
            fixes.clear();
        } else if (fixpackVersion.getModification() != uv.getModification()) {
            throw new UpdateException("Prerequisite fixpack {0} is not installed.", new UpdateVersion(uv.getVersion(), uv.getRelease(),
                                                                                       uv.getModification()));
        } else if (uv.isVRMF()) {
            fixpackVersion = uv;
            fixes.clear();
        } else if (fixpackVersion.getFixpack() != uv.getFixpack()) {
            throw new UpdateException("Fixpack {0} is required.", new Integer(uv.getFixpack()));
        } else {
            // The fix is added to the list; the fixpack version itself does not change.
            fixes.add(uv);
        }

    }

    /**
     * With equal fixpack versions, more installed fixes ranks higher, so two fixes beats one.
     */
    public int compareTo(ProductVersion other) {
        int diff = fixpackVersion.compareTo(other.fixpackVersion);
        if (diff != 0)
            return diff;
        return fixes.size() - other.fixes.size();
    }
    
    public boolean equals(Object o) {
        return (o instanceof ProductVersion) && compareTo((ProductVersion)o) == 0;
    }
};
