/*
 * Holds the installed product level as one fixpack UpdateVersion plus a list of fix UpdateVersions
 * on top of it. The constructor reads them from a version properties file whose path and key names
 * depend on isDcProduct(). update() applies a new UpdateVersion in memory, and updateRuntime
 * writes the current state back to the same file. compareTo and equals order instances by fixpack
 * first, then by the number of fixes.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstaller;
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

public class ProductVersion implements Cloneable, Serializable {
    static final long serialVersionUID = 1422154804345080638L;

    static final Logger logger = Logger.get(ProductVersion.class);

    /**
     * isDcProduct() picks between these two key sets, for both reading and writing the version
     * file.
     */
    private static final PropertyNames DC_PROPS = new PropertyNames("probe.release.version", "probe.ptf.version",
            "probe.patch.level");

    private static final PropertyNames MS_PROPS = new PropertyNames("ITCAM_RELEASE_VERSION", "ITCAM_PTF_VERSION",
            "ITCAM_PATCH_LEVEL");

    private static class PropertyNames {
        String versionReleaseProp;

        String fixpackProp;

        String fixesProp;

        PropertyNames(String versionRelease, String fixpack, String fixes) {
            versionReleaseProp = versionRelease;
            fixpackProp = fixpack;
            fixesProp = fixes;
        }
    }

    private UpdateVersion fixpackVersion;

    /**
     * Each entry is either a clone of fixpackVersion with only the fix number set, or an
     * UpdateVersion accepted by update(); the list is cleared whenever the fixpack is replaced.
     */
    private ArrayList fixes = new ArrayList();

    // reads the version file
    public ProductVersion(UpdateContext updateContext) throws UpdateException {
        Properties props;

        String verFilename = getVersionFile(updateContext);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(verFilename);
            props = new Properties();
            props.load(fis);
        } catch (Exception e) {
            // Any failure while opening or parsing is wrapped, and the stream is still closed in
            // finally, with close errors ignored.
            throw new UpdateException("Can''t read version file {0}: {1}", verFilename, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        PropertyNames propNames = getPropNames(updateContext);

        String versionRelease = props.getProperty(propNames.versionReleaseProp);
        // A missing or blank PTF becomes "0", and a fixes value of "0" means no fixes at all.
        String ptf = props.getProperty(propNames.fixpackProp, "0").trim();
        String fixesString = props.getProperty(propNames.fixesProp, "").trim();
        if (fixesString.equals("0")) {
            fixesString = "";
        }
        if (ptf.trim().length() == 0) {
        	ptf = "0";
        }
        // Only a missing release key is fatal; the fixpack and fixes keys have defaults.
        if (versionRelease == null) {
            throw new UpdateException("Missing property {0} or {1} from {2}", propNames.versionReleaseProp,
                    propNames.fixpackProp, verFilename);
        }

        try {
            versionRelease = versionRelease.trim();
            ptf = ptf.trim();

            this.fixpackVersion = UpdateInstaller.getInstance().createVersion(versionRelease, ptf);
        } catch (UpdateException u) {
            throw new UpdateException("Wrong version {0} or {1}", versionRelease, ptf);
        }

        // Fixes are split on commas, spaces and tabs, e.g. "3, 5" gives two entries cloned from
        // the fixpack with fix 3 and fix 5; zero or negative numbers are skipped and non-numeric
        // tokens throw.
        StringTokenizer tokenizer = new StringTokenizer(fixesString, ", \t");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int fix;
            try {
                fix = Integer.parseInt(token, 10);
            } catch (NumberFormatException e) {
                throw new UpdateException("Wrong fix version {0}: {1}", token, e);
            }

            if (fix > 0) {
                UpdateVersion uv = (UpdateVersion)this.fixpackVersion.clone();
                uv.setFix(fix);

                this.fixes.add(uv);
            }
        }

        logger.info("Product runtime version {0}, fixes: {1}", this.getFixpackVersion(), this.getFixesString());
    }

    private PropertyNames getPropNames(UpdateContext updateContext) {
        return updateContext.isDcProduct() ? DC_PROPS : MS_PROPS;
    }

    /**
     * Joins fix numbers with ", ", so fixes 3 and 5 give "3, 5" and an empty list gives "".
     */
    private String getFixesString() {
        String fixes = "";
        Iterator iter = this.getFixes().iterator();

        while (iter.hasNext()) {
            if (fixes.length() != 0) {
                fixes += ", ";
            }

            UpdateVersion fix = (UpdateVersion)iter.next();
            fixes += String.valueOf(fix.getFix());
        }

        return fixes;
    }

    /**
     * Loads the current version file, overwrites the release, PTF and fixes keys from this object,
     * and stores it back; the release key is written as version.release, e.g. "7.1".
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

        String versionRelease = String.valueOf(this.fixpackVersion.getVersion()) + '.'
                + String.valueOf(this.fixpackVersion.getRelease());
        String ptf = String.valueOf(UpdateInstaller.getInstance().getPtf(fixpackVersion));
        String fixes = this.getFixesString();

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
        return this.fixpackVersion;
    }

    /**
     * The fixpack version as text, e.g. "7.1.0.2".
     */
    public String getVersionString() {
        return this.fixpackVersion.toString();
    }

    public ArrayList getFixes() {
        return this.fixes;
    }

    /**
     * For example, the isDcProduct() case gives productDir/itcamdc/etc/version.properties and the
     * other case gives productDir/etc/am-version.properties.
     */
    private static String getVersionFile(UpdateContext updateContext) {
        boolean isDc = updateContext.isDcProduct();
        String etcDir = updateContext.getProductDir() + File.separator;

        if (isDc) {
            etcDir += "itcamdc" + File.separator;
        }

        etcDir += "etc";

        String verFilename = isDc ? "version.properties" : "am-version.properties";
        verFilename = etcDir + File.separator + verFilename;
        return verFilename;
    }

    // warning! This method compare UpdateVersions and not ProductVersions
    public void update(UpdateVersion uv) throws UpdateException {
        // Rejects any update that is not strictly newer than the current fixpack.
        if (this.fixpackVersion.compareTo(uv) >= 0) {
            throw new UpdateException("Update is already installed");
        }

        // Version and release must match. If uv.isVRM() it replaces the fixpack; otherwise the
        // modification must match. Then if uv.isVRMF() it replaces the fixpack; otherwise the
        // fixpack numbers must match and uv is appended as a fix. Each replacement drops the
        // existing fixes.
        if (uv.getVersion() == this.fixpackVersion.getVersion() && uv.getRelease() == this.fixpackVersion.getRelease()) {
            if (uv.isVRM()) {
                this.fixpackVersion = uv;
                this.fixes.clear();
            } else if (this.fixpackVersion.getModification() != uv.getModification()) {
                throw new UpdateException("Prerequisite fixpack {0} is not installed.", new UpdateVersion(uv
                        .getVersion(), uv.getRelease(), uv.getModification()));
            } else if (uv.isVRMF()) {
                this.fixpackVersion = uv;
                this.fixes.clear();
            } else if (this.fixpackVersion.getFixpack() != uv.getFixpack()) {
                throw new UpdateException("Fixpack {0} is required.", new Integer(uv.getFixpack()));
            } else {
                this.fixes.add(uv);
            }
        } else {
            throw new UpdateException("Update should have the same V.R (version and release)");
        }
    }

    /**
     * Replaces only the fixpack; the fixes list is left as it is.
     */
    public void setProductVersion(UpdateVersion uv) throws UpdateException {
        this.fixpackVersion = uv;
    }

    /**
     * The list is copied so that adding fixes to the copy does not change the original, but both
     * lists hold the same UpdateVersion elements.
     */
    public Object clone() {
        try {
            ProductVersion copy = (ProductVersion)super.clone();

            copy.fixes = (ArrayList)this.fixes.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * With equal fixpacks, the count of fixes decides, e.g. 2 fixes against 1 returns 1.
     */
    public int compareTo(ProductVersion other) {
        int diff = this.fixpackVersion.compareTo(other.fixpackVersion);

        if (diff != 0) {
            return diff;
        } else {
            return this.fixes.size() - other.fixes.size();
        }

    }

    public boolean equals(Object o) {
        return o instanceof ProductVersion && this.compareTo((ProductVersion)o) == 0;
    }
}
