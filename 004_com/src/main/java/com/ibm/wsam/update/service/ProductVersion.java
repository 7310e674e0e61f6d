/*
 * Holds the runtime version of the installed product: a fixpack version plus the list of fixes
 * applied on top of it. The constructor reads both from etc/version.properties for a DC product or
 * etc/am-version.properties otherwise, using the matching set of property names. update applies a
 * new fixpack or fix to this object in memory, and updateRuntime writes the current values back to
 * the same file. compareTo and equals order versions by fixpack, then by number of fixes.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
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

/** Runtime product version */
public class ProductVersion implements Cloneable, Serializable {
    static final long serialVersionUID = 1422154804345080638L;
    static final Logger logger = Logger.get(ProductVersion.class);

    /**
     * getPropNames picks one of these two name sets by product kind, so reading and writing use
     * the same keys for a given context.
     */
    private static final PropertyNames DC_PROPS =
            new PropertyNames("probe.release.version", "probe.ptf.version",  "probe.patch.level");
    private static final PropertyNames MS_PROPS =
            new PropertyNames("ITCAM_RELEASE_VERSION", "ITCAM_PTF_VERSION", "ITCAM_PATCH_LEVEL");
    
    private UpdateVersion fixpackVersion;
    /**
     * Holds UpdateVersion objects, one per installed fix, in the order they were read or added.
     */
    private ArrayList fixes = new ArrayList();

    /**
     * ArrayList.clone is shallow, so the copy gets its own list and update on the copy leaves this
     * object's fixes alone, but the UpdateVersion elements and fixpackVersion are shared.
     */
    public Object clone() {
        try {
            ProductVersion o = (ProductVersion) super.clone();
            o.fixes = (ArrayList) fixes.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            // should never get here
            throw new InternalError();
        }
    }

    public ProductVersion(final UpdateContext updateContext) throws UpdateException {
        Properties props;
        String verFilename = getVersionFile(updateContext);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(verFilename);
            props = new Properties();
            props.load(fis);
        } catch (Exception e) {
            throw new UpdateException("Can''t read version file {0}: {1}", verFilename, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }
        
        // read properties from loaded context
        
        PropertyNames propNames = getPropNames(updateContext);

        String versionRelease = props.getProperty(propNames.versionReleaseProp);
        // A missing fixpack value defaults to 0 and missing fixes to empty; a blank ptf is also
        // treated as 0 below.
        String ptf = props.getProperty(propNames.fixpackProp, "0").trim();
        String fixesString = props.getProperty(propNames.fixesProp, "").trim();

        if (fixesString.equals("0")) {
            // a value of 0 means no fixes
            fixesString = "";
        }

        if (ptf.trim().length() == 0) {
            ptf = "0";
        }

        if (versionRelease == null) {
            throw new UpdateException("Missing property {0} or {1} from {2}",
                                        propNames.versionReleaseProp, propNames.fixpackProp, verFilename);
        }

        try {
            // The modification part is always 0 here; release 6.1 with ptf 3 gives 6.1.0.3.
            fixpackVersion = new UpdateVersion(versionRelease.trim() + ".0." + ptf.trim());
        } catch (UpdateException e) {
            throw new UpdateException("Wrong version {0} or {1}", versionRelease, ptf);
        }

        // Fix names may be separated by commas, spaces or tabs, so "A, B" gives two tokens; any
        // token UpdateVersion rejects fails construction.
        StringTokenizer stz = new StringTokenizer(fixesString, ", \t");
        while (stz.hasMoreTokens()) {
            String token = stz.nextToken();
            try {
                fixes.add(new UpdateVersion(token));
            } catch (UpdateException e) {
                throw new UpdateException("Wrong fix version {0}: {1}", token, e);
            }
        }
        logger.info("Product runtime version {0}, fixes: {1}", getFixpackVersion(), getFixesString());
    }

    private PropertyNames getPropNames(UpdateContext updateContext) {
        return updateContext.isDcProduct() ? DC_PROPS : MS_PROPS;
    }

    /**
     * Joins the fixes with ", ", which the constructor's separators split again, so the written
     * value reads back into the same list.
     */
    private String getFixesString() {
        String fixes = "";
        for (Iterator iter = getFixes().iterator(); iter.hasNext(); ) {
            if (fixes.length() != 0)
                fixes += ", ";
            fixes += iter.next().toString();
        }
        return fixes;
    }

    public void updateRuntime(final UpdateContext updateContext) throws UpdateException {
        EnhancedProperties properties = new EnhancedProperties();
        String versionFile = getVersionFile(updateContext);

        try {
            properties.load(versionFile);
        } catch (IOException e) {
            throw new UpdateException("Failed to load properties from {0}: {1}",
                                        versionFile, e);
        }

        PropertyNames propNames = getPropNames(updateContext);
        // V.R joins version and release, e.g. 6.1, and ptf is the fixpack number, matching the
        // keys and formats the constructor reads.
        String versionRelease = fixpackVersion.getVersion() + "." + fixpackVersion.getRelease();
        String ptf = String.valueOf(fixpackVersion.getFixpack());
        String fixes = getFixesString();

        properties.setProperty(propNames.versionReleaseProp, versionRelease);
        properties.setProperty(propNames.fixpackProp, ptf);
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

    /**
     * Returns the live list, so a caller's changes alter this version and what updateRuntime
     * writes.
     */
    public ArrayList getFixes() {
        return fixes;
    }

    private static String getVersionFile(final UpdateContext updateContext) {
        boolean isDc = updateContext.isDcProduct();

        String etcDir = updateContext.getProductDir() + File.separator + "etc";
        String verFilename = isDc ? "version.properties" : "am-version.properties";
        verFilename = etcDir + File.separator + verFilename;
        return verFilename;
    }

    /**
     * This operation modifies the current instance.
     */
    public void update(final UpdateVersion uv) throws UpdateException {
        if (fixpackVersion.compareTo(uv) >= 0)  // uv is already installed?
            throw new UpdateException("Update is already installed");

        if (uv.getVersion() != fixpackVersion.getVersion() || uv.getRelease() != fixpackVersion.getRelease())
            throw new UpdateException("Update should have the same V.R (version and release)");

        // Install update (fixpack), equivalent (V.R.M.F)
        if (uv.isVRM()) {
            fixpackVersion = uv;
            fixes.clear();
        } else if (fixpackVersion.getModification() != uv.getModification()) {
            throw new UpdateException("Prerequisite fixpack {0} is not installed.",
                                        new UpdateVersion(uv.getVersion(), uv.getRelease(), uv.getModification()));
        } else if (uv.isVRMF()) {
            fixpackVersion = uv;
            fixes.clear();
        } else if (fixpackVersion.getFixpack() != uv.getFixpack()) {
            throw new UpdateException("Fixpack {0} is required.",
                                        new Integer(uv.getFixpack()));
        } else {
            // Install fix (V.R.M.F.FIPTF)
            fixes.add(uv);
        }
    }

    /**
     * Only the count of fixes is compared, not their contents, so two versions with the same
     * fixpack and equally many different fixes compare as 0 and are equal.
     */
    public int compareTo(final ProductVersion other) {
        int diff = fixpackVersion.compareTo(other.fixpackVersion);
        if (diff != 0) {
            return diff;
        }
        return fixes.size() - other.fixes.size();
    }

    public boolean equals(final Object o) {
        return (o instanceof ProductVersion) && compareTo((ProductVersion) o) == 0;
    }
    
    /**
     * Groups the three keys for one product kind; the field comments give the format of each
     * value.
     */
    private static class PropertyNames {
        String versionReleaseProp;  // format V.R
        String fixpackProp;         // ptf version
        String fixesProp;           // FiPtf name(s)
        
        PropertyNames(String vr, String fp, String f) {
            versionReleaseProp = vr;
            fixpackProp = fp;
            fixesProp = f;
        }
    }
}
