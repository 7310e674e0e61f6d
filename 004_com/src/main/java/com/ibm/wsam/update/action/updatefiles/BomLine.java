/*
 * Reads one line of a bill-of-materials file into its nine fields and turns it into the list of
 * files to copy from an update package into the product. The constructor splits and checks the
 * fields, builds the app server and JRE version ranges, and prepares the range map that is used
 * for filename matching. resolveSourceAndTarget first checks the line against the current product
 * environment through matchEnvironment. It then lists the matching archive directory, keeps the
 * entries that BomFilename accepts, and pairs each with a target path built by
 * resolveTargetFilename. Both paths pass through normalizeFilename.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.VersionNumber;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class BomLine
{
    /**
     * A BOM line must split into exactly this many fields; any other count makes the constructor
     * throw.
     */
    private static final int TOKENS_NUMBER = 9;
    private static final HashMap extForOs = new HashMap();
    static
    {
        extForOs.put("", "");
    }

    /**
     * The Class object is looked up once through loadClass and cached in bomLineClass; later reads
     * reuse the cached value.
     */
    private static final Logger logger = Logger.get(BomLine.bomLineClass == null
                                                            ? (BomLine.bomLineClass = loadClass("com.ibm.wsam.update.action.updatefiles.BomLine"))
                                                            : BomLine.bomLineClass);
    private String srcFilename;
    private String destFilename;
    private Rules rules;
    private BomMinAndMax appServerVerMinMax;
    private BomMinAndMax jreVerMinMax;
    private String appServer;
    private BomOsName osName;
    private BomFile bomFile;
    /**
     * Version ranges that BomFilename.match uses: the BomFile's own map, or, for a version rule, a
     * copy of it with this line's restricted ranges added.
     */
    private Map minAndMaxVars;

    BomLine(String line, BomFile file) throws
                                       UpdateException
    {
        logger.debug("Parsing BOM line {0}", line);
        bomFile = file;
        // Comma and space are both delimiters and runs of them collapse, so an empty field is not
        // counted; "-" is how a line leaves a value unset.
        StringTokenizer stringTokenizer = new StringTokenizer(line, ", ");
        if (stringTokenizer.countTokens() != TOKENS_NUMBER)
        {
            throw new UpdateException("BOM line has wrong syntax: {0}", line);
        }
        // Field order is source, destination, rules, app server min and max, JRE min and max, app
        // server product, OS name.
        srcFilename = stringTokenizer.nextToken().trim();
        destFilename = stringTokenizer.nextToken().trim();
        rules = new Rules(stringTokenizer.nextToken().trim());
        VersionNumber appServerVerMin = parse4DigitsVersion(stringTokenizer.nextToken(), VersionNumber.LOWEST);
        VersionNumber appServerVerMax = parse4DigitsVersion(stringTokenizer.nextToken(), VersionNumber.HIGHEST);
        appServerVerMinMax = new BomMinAndMax(appServerVerMin, appServerVerMax);
        VersionNumber jreVerMin = parse4DigitsVersion(stringTokenizer.nextToken(), VersionNumber.LOWEST);
        VersionNumber jreVerMax = parse4DigitsVersion(stringTokenizer.nextToken(), VersionNumber.HIGHEST);
        jreVerMinMax = new BomMinAndMax(jreVerMin, jreVerMax);
        appServer = stringTokenizer.nextToken().trim();
        osName = new BomOsName(stringTokenizer.nextToken().trim());
        minAndMaxVars = bomFile.getBomMinAndMaxVars();
        if (rules.isVersionRule())
        {
            // The map is copied so the puts below do not change the map shared by the other lines
            // of the same BomFile.
            minAndMaxVars = new HashMap(minAndMaxVars);
            // Only restricted ranges are added, under key "JV" for the JRE and "AV" for the app
            // server; full ranges leave the inherited entries untouched.
            if (!jreVerMinMax.isFullRange())
            {
                minAndMaxVars.put("JV", jreVerMinMax);
            }
            if (!appServerVerMinMax.isFullRange())
            {
                minAndMaxVars.put("AV", appServerVerMinMax);
            }
        }
    }


    /**
     * "-" returns the default: LOWEST for a minimum and HIGHEST for a maximum, so an unset bound
     * leaves that side open. Any other text goes to VersionNumber.parse4Digits, which may throw
     * UpdateException.
     */
    private VersionNumber parse4DigitsVersion(String version, VersionNumber def) throws
                                                                                  UpdateException
    {
        version = version.trim();
        if (version.equals("-"))
        {
            return def;
        }
        return VersionNumber.parse4Digits(version);
    }


    Collection resolveSourceAndTarget() throws
                                        UpdateException
    {
        UpdateContext context = bomFile.getUpdateContext();
        ProductEnvironment env = context.getProductEnvironment();
        String osName = env.getOsName();
        ArrayList resolvedFilenames = new ArrayList();
        // A line that does not fit the environment yields an empty list, not null, so callers can
        // iterate without a check.
        if (!matchEnvironment(env))
        {
            return resolvedFilenames;
        }
        BomFilename bomFilename = new BomFilename(srcFilename);
        bomFilename.substituteVariables(bomFile.getSubstVars());
        String dir = bomFilename.splitDirectory();
        // The archive root depends on the package type; the BOM directory is appended to it and
        // the result is normalized before listing.
        String zipDir = bomFile.getUpdatePackage().isDcUpdate() ? "dc/dc_home" : "ms/mgmt_home";
        zipDir = normalizeFilename(new StringBuffer().append(zipDir).append("/").append(dir).toString());
        // dirSp uses the platform separator because it builds a product-relative target, while
        // zipDirSp uses '/' because it addresses archive entries.
        String dirSp = new StringBuffer().append(dir).append(File.separator).toString();
        String zipDirSp = new StringBuffer().append(zipDir).append('/').toString();
        Collection coll = bomFile.getUpdatePackage().listDirectory(zipDir);
        Iterator iter = coll.iterator();
        while (iter.hasNext())
        {
            String sourceFilename = (String)iter.next();
            // Each listed entry is tested against the substituted filename pattern with the
            // version ranges chosen in the constructor.
            if (bomFilename.match(sourceFilename, minAndMaxVars))
            {
                String targetFilename = resolveTargetFilename(sourceFilename, osName, dirSp);
                // The source is the full archive path and the target is product-relative; the
                // substitution flag is carried so the content can be rewritten after extraction.
                FilePair filePair = new FilePair(normalizeFilename(new StringBuffer().append(zipDirSp)
                                                                           .append(sourceFilename)
                                                                           .toString()), normalizeFilename(targetFilename),
                                                 rules.isSubstitutionRule());
                logger.debug("Adding file pair {0} {1} {2}", filePair.getSourceFile(), filePair.getTargetFile(),
                             new Boolean(filePair.isSubstitutionRule()));
                resolvedFilenames.add(filePair);
            }
        }
        return resolvedFilenames;
    }


    /**
     * Turns backslashes into '/' and collapses each "/./" into "/". For example, "./a/./b" becomes
     * "./a/b" after the loop and then "a/b" after the prefix strip.
     */
    private static String normalizeFilename(String dir)
    {
        dir = dir.replace('\\', '/');
        int index = 0;
        StringBuffer buff = new StringBuffer();
        int indexOf;
        for (; (indexOf = dir.indexOf("/./", index)) != -1; )
        {
            buff.append(dir.substring(index, indexOf));
            // Skipping two characters keeps the second slash of "/./" as the start of the next
            // segment.
            index = indexOf + 2;
        }
        buff.append(dir.substring(index));
        String result = buff.toString();
        if (result.startsWith("./"))
        {
            result = result.substring(2);
        }
        return result;
    }


    /**
     * Builds the target from the destination field. "$SAME" gives dirSp plus the source name. A
     * trailing "$SAME" gives the prefix plus the source name. A trailing ".$1" gives the prefix
     * plus the source extension, so "bin/app.$1" with "tool.sh" gives "bin/app.sh". Anything else
     * is used as it stands.
     */
    private String resolveTargetFilename(String sourceFilename, String osName, String dirSp)
    {
        String targetFilename;
        if (destFilename.equals("$SAME"))
        {
            targetFilename = new StringBuffer().append(dirSp).append(sourceFilename).toString();
        }
        else if (destFilename.endsWith("$SAME"))
        {
            targetFilename = new StringBuffer().append(destFilename.substring(0, destFilename.length() - 5)).append(sourceFilename)
                                                                                                            .toString();
        }
        else if (destFilename.endsWith(".$1"))
        {
            // The first dot is used, so "a.tar.gz" gives ".tar.gz", and a name with no dot gives
            // an empty extension.
            int dotIndex = sourceFilename.indexOf(".");
            String ext = dotIndex != -1 ? sourceFilename.substring(dotIndex) : "";
            targetFilename = new StringBuffer().append(destFilename.substring(0, destFilename.length() - 3)).append(ext)
                                                                                                            .toString();
        }
        else
        {
            targetFilename = destFilename;
        }
        return targetFilename;
    }


    /**
     * Version ranges are checked only for a version rule. The app server and OS checks run for
     * every line.
     */
    private boolean matchEnvironment(ProductEnvironment env)
    {
        if (rules.isVersionRule())
        {
            VersionNumber appServerVersion = env.getAppServerVersion();
            logger.debug("matching appServer version {0} against {1}", appServerVersion, appServerVerMinMax);
            if (!appServerVerMinMax.includes(appServerVersion))
            {
                return false;
            }
            VersionNumber jreVersion = env.getJreVersion();
            logger.debug("matching jreVersion {0} against {1}", jreVersion, jreVerMinMax);
            if (!jreVerMinMax.includes(jreVersion))
            {
                return false;
            }
        }
        // "*" and "-" both match any app server product; otherwise the product names are compared
        // case-insensitively.
        if (!appServer.equals("*") && !appServer.equals("-") && !appServer.equalsIgnoreCase(env.getAppServerProduct()))
        {
            logger.debug("appServer does not match, bom {0} env {1}", appServer, env.getAppServerProduct());
            return false;
        }
        if (!osName.matches(env.getOsName()))
        {
            logger.debug("OS does not match, bom {0} env {1}", osName.bomOsName, env.getOsName());
            return false;
        }
        return true;
    }


    static Class bomLineClass;

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError, so the field
     * initializers that call this need no try block.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
