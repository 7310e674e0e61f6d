package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdatePackage;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.VersionNumber;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds all the data from a bom file.
 */

class BomFile {
    //--------------------------------------------------------------------
    // member data
    //--------------------------------------------------------------------
    private Map substVars; // product specific values keyed by product specific tokens
    private Map bomMinAndMaxVars; // variable substitutions for bom keyed by tokens
    private UpdateContext updateContext;
    private ArrayList resolvedFiles = new ArrayList(); //resolved file lines
    private UpdatePackage updatePackage; //apar pkg with bom file

    /**
    * A new BomFile constructor.
    * @param bomFile the opened inputstream to the bom file.
    * @param up the apar pkg that contains the bom file.
    * @param context the update context.
    */
    BomFile(InputStream bomFile, UpdatePackage up, UpdateContext context) throws UpdateException {
        this.updateContext = context;
        this.substVars = createSubstitutions(context);
        // Substitutions and version ranges must be built before any line is parsed, because each
        // BomLine reads them through this object.
        this.bomMinAndMaxVars = createMinAndMaxVars(context);
        this.updatePackage = up;

        LineNumberReader reader = null;
        try {
            // The BOM is always read as UTF-8; a line-numbering reader lets parse errors report
            // the failing line.
            reader = new LineNumberReader(new InputStreamReader(bomFile, "UTF-8"));
            String s;
            // Lines starting with "#" and empty lines are skipped; a line of only spaces is still
            // parsed.
            while ((s = reader.readLine()) != null) {
                // skip comments and blank lines
                if (!s.startsWith("#") && s.length() != 0)
                    processBomLine(s);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is definitely supported
            throw new InternalError();
        } catch (IOException e) {
            throw new UpdateException("BOM file read error: {0}", e);
        } catch (UpdateException e) {
            // thrown while processing a BOM line
            throw new UpdateException("Failed to parse BOM line {0}: {1}", new Integer(reader.getLineNumber()), e);
        }
    }

    /**
    * return updateContext
    */
    UpdateContext getUpdateContext() {
        return updateContext;
    }

    /**
    * returns substVars
    */
    Map getSubstVars() {
        return substVars;
    }

    /**
    * returns bomMinAndMaxVars
    */
    Map getBomMinAndMaxVars() {
        return bomMinAndMaxVars;
    }

    /**
    * Returns a collection of ResolvedFile objects.
    */
    Collection getResolvedFiles() {
        return resolvedFiles;
    }

    /**
    * Adds the ResolvedFile objects for the line.
    */
    private void processBomLine(String line) throws UpdateException {
        BomLine bomLine = new BomLine(line, this);
        Collection coll = bomLine.resolveSourceAndTarget();
        resolvedFiles.addAll(coll);
    }

    /**
    * Return the "AV" and "JV" variables
    */
    private Map createMinAndMaxVars(UpdateContext context) throws UpdateException {
        HashMap result = new HashMap();
        ProductEnvironment env = context.getProductEnvironment();

        // Only DC products get AV and JV ranges; for others the map stays empty, so any versioned
        // filename variable fails to match.
        if (updateContext.isDcProduct()) {
            // AV spans from the first level of the current version up to the current level
            VersionNumber avMax = env.getAppServerVersion();
            VersionNumber avMin = new VersionNumber(avMax.getVersion(), 0, 0, 0);
            result.put("AV", new BomMinAndMax(avMin, avMax));
            // JV spans from the first level of the current Java version up to the current level
            VersionNumber jvMax = env.getJreVersion();
            VersionNumber jvMin = new VersionNumber(jvMax.getVersion(), 0, 0, 0);
            result.put("JV", new BomMinAndMax(jvMin, jvMax));
        }
        return result;
    }

    /**
    * return the substitutions(JT, OS, AS, DB) in a Map
    */
    private Map createSubstitutions(UpdateContext context) throws UpdateException {
        HashMap props = new HashMap();
        ProductEnvironment env = context.getProductEnvironment();

        // Product values keyed by the tokens used in curly brackets of BOM filenames.
        props.put("JT", env.getJreType());
        props.put("OS", env.getOsName());
        props.put("AS", env.getAppServerProduct());
        props.put("DB", env.getDbProduct());

        return props;
    }

    /**
    * return update package with bom file
    */
    public UpdatePackage getUpdatePackage() {
        return updatePackage;
    }
}
