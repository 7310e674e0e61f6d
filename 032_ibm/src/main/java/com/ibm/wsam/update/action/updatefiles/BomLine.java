/*
 * Parses one nine-field BOM line and resolves it against the update package into FilePair objects.
 * The constructor splits and checks the fields, turns "-" version bounds into the widest range,
 * and, for lines with the version flag, lays the line's own AV/JV ranges over a copy of the
 * file-wide map. resolveSourceAndTarget returns nothing if the environment does not fit. Otherwise
 * it substitutes and splits the source pattern with BomFilename, lists the matching package
 * directory, and pairs each matching entry with a target path built by resolveTargetFilename. Both
 * paths go through normalizeFilename.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdatePackage;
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

public class BomLine {

   /**
    * Field count of the BOM line format: source, target, rules, two app-server bounds, two JRE
    * bounds, app-server name and OS.
    */
   private static final int TOKENS_NUMBER = 9;
   private final static HashMap extForOs = new HashMap();
   static {
      extForOs.put("","");
   }
   
   /**
    * Lazily filled cache of the Class object, used only to look up the logger.
    */
   static Class bomLineClass;
   
   private static final Logger logger = Logger.get(bomLineClass == null ? (bomLineClass = classForName("com.ibm.wsam.update.action.updatefiles.BomLine")) : bomLineClass );

   private String srcFilename;
   private String destFilename;
   private Rules rules;
   private BomMinAndMax appServerVerMinMax;
   private BomMinAndMax jreVerMinMax;
   private String appServer;
   private BomOsName osName;
   private BomFile bomFile;
   /**
    * Ranges for AV/JV filename variables: either the caller's map or, for version-rule lines, a
    * private copy holding this line's ranges.
    */
   private Map minAndMaxVars;
      
   BomLine(String line,BomFile bomFile) throws UpdateException {
      this(line,bomFile,bomFile.getBomMinAndMaxVars());
   }

   /**
    * minAndMaxVars holds the file-wide ranges of the filename variables; FileListValidator passes
    * its own and no BOM file.
    */
   BomLine(String line,BomFile bomFile,Map minAndMaxVars) throws UpdateException {
      logger.debug("Parsing BOM line {0}",line);

      this.bomFile = bomFile;

      // Comma and space are both delimiters, so "a, b" yields two tokens and a run of delimiters
      // counts once. No field may therefore contain a space or be left empty; "x.jar,,s,..." has
      // too few tokens and is rejected.
      StringTokenizer stringTokenizer = new StringTokenizer(line,", ");
      if (stringTokenizer.countTokens() != TOKENS_NUMBER)
         throw new UpdateException("BOM line has wrong syntax: {0}",line);
      this.srcFilename = stringTokenizer.nextToken().trim();
      this.destFilename = stringTokenizer.nextToken().trim();
      this.rules = new Rules(stringTokenizer.nextToken().trim());
      // A "-" bound becomes LOWEST or HIGHEST, so "-" in both slots of a pair gives a full range
      // that isFullRange detects below.
      VersionNumber appServerVerMin = parse4DigitsVersion(stringTokenizer.nextToken(),VersionNumber.LOWEST);
      VersionNumber appServerVerMax = parse4DigitsVersion(stringTokenizer.nextToken(),VersionNumber.HIGHEST);
      appServerVerMinMax = new BomMinAndMax(appServerVerMin,appServerVerMax);
      VersionNumber jreVerMin = parse4DigitsVersion(stringTokenizer.nextToken(),VersionNumber.LOWEST);
      VersionNumber jreVerMax = parse4DigitsVersion(stringTokenizer.nextToken(),VersionNumber.HIGHEST);
      jreVerMinMax = new BomMinAndMax(jreVerMin,jreVerMax);
      this.appServer = stringTokenizer.nextToken().trim();
      this.osName = new BomOsName(stringTokenizer.nextToken().trim());
      this.minAndMaxVars = minAndMaxVars;
      if (rules.isVersionRule()) {
         // Copied so that putting this line's ranges does not change the map shared with the other
         // lines of the same file.
         this.minAndMaxVars = new HashMap(this.minAndMaxVars);
         // Only a narrowed range replaces the file-wide entry; a line with "-" in both slots keeps
         // whatever the file supplied for that variable.
         if (!jreVerMinMax.isFullRange())
            this.minAndMaxVars.put("JV",jreVerMinMax);
         if (!appServerVerMinMax.isFullRange())
            this.minAndMaxVars.put("AV",appServerVerMinMax);
      }
   }
   
   Map getMinAndMaxVars() {
      return minAndMaxVars;
   }

   private VersionNumber parse4DigitsVersion(String version, VersionNumber def) throws UpdateException {
      version = version.trim();
      if (version.equals("-"))
         return def;
      else
         return VersionNumber.parse4Digits(version);
   }
   
   /**
    * Returns an empty collection, never null, when the line does not fit this environment or when
    * no package entry matches.
    */
   Collection resolveSourceAndTarget() throws UpdateException {
      UpdateContext context = bomFile.getUpdateContext();
      ProductEnvironment env = context.getProductEnvironment();
      String osName = env.getProperty("OS","unknown");
      ArrayList resolvedFilenames = new ArrayList();
      if (!matchEnvironment(env))
         return resolvedFilenames;
         
      // Substitution must run before splitDirectory, because variables in the directory part have
      // to be replaced before the last '/' is searched for, and match relies on the substituted
      // segments.
      BomFilename bomFilename = new BomFilename(srcFilename);
      //Do the variable substitution and split the directory name
      bomFilename.substituteVariables(bomFile.getSubstVars());
      // For example "lib/util*" gives dir "lib" and leaves the pattern "util" followed by a star
      // segment, so entries "util.jar" and "util-1.jar" both match. Without a '/', dir is "".
      String dir = bomFilename.splitDirectory();
      
      //Get the dc_home or ms_home directory listing from the update package
      String zipDir = 
         bomFile.getUpdatePackage().isDcUpdate() ? 
            UpdatePackage.DC_HOME_PATH :
            UpdatePackage.MS_HOME_PATH;
      //Add the directory to the home dir and normalize it
      zipDir = normalizeFilename(zipDir + "/" + dir);
      //Add / for concatenation
      String dirSp = dir + File.separator;
      //Add / for concatenation in zipDir
      String zipDirSp = zipDir + '/';
      
      // Entries are compared by name relative to zipDir, which is why the full source path is
      // rebuilt below as zipDirSp plus the entry.
      Collection coll = bomFile.getUpdatePackage().listDirectory(zipDir);
      for (Iterator iter = coll.iterator(); iter.hasNext();) {
         String sourceFilename = (String) iter.next();
         // AV/JV segments of the pattern are checked against these ranges; a variable missing from
         // the map makes match throw.
         if (bomFilename.match(sourceFilename,minAndMaxVars)) {
            String targetFilename = resolveTargetFilename(sourceFilename, osName, dirSp);
            FilePair filePair = 
               new FilePair(
                  normalizeFilename(zipDirSp + sourceFilename),
                  normalizeFilename(targetFilename),
                  rules.isSubstitutionRule());
            logger.debug("Adding file pair {0} {1} {2}",
                  filePair.getSourceFile(), 
                  filePair.getTargetFile(), 
                  new Boolean(filePair.isSubstitutionRule()));
            resolvedFilenames.add(filePair);
         }
      }
      
      return resolvedFilenames;
      
   }   
   
   /**
    * Turns backslashes into '/', removes every "/./" and then a leading "./". For example
    * "./a/./b/./c" becomes "./a/b/c" and then "a/b/c"; ".." segments are left as they are.
    */
   private static String normalizeFilename(String dir) {
      //Replace all \ in filenames with unix-style /
      dir = dir.replace('\\', '/');
      //Remove the ./ folders
      int index = 0;
      StringBuffer buff = new StringBuffer();
      int indexOf;
      while ((indexOf = dir.indexOf("/./",index)) != -1) {
         buff.append(dir.substring(index,indexOf));
         // Skipping only two characters keeps the second '/' as the start of the next piece, which
         // also lets "a/././b" collapse to "a/b".
         index = indexOf + 2; //Since we removed /./, set index to point to the start of /
      }
      buff.append(dir.substring(index));
      
      String result = buff.toString();
      //Remove the leading ./
      if (result.startsWith("./"))
         result = result.substring(2);
      return result;
   }

   /**
    * Builds the target from the destination field. With "$SAME" alone, the source name goes under
    * the BOM directory. With "conf/$SAME", "conf/" is prepended to the source name. Any
    * destination not ending in "$SAME" or ".$1" is used literally for every matched entry.
    */
   private String resolveTargetFilename(String sourceFilename, String osName, String dirSp) {
      String targetFilename;
      // With dir "lib" and entry "util.jar" this gives "lib" + File.separator + "util.jar", which
      // normalizeFilename turns into "lib/util.jar" on any platform.
      if (destFilename.equals("$SAME")) {
         targetFilename = dirSp + sourceFilename;
      }
      else if (destFilename.endsWith("$SAME")) {
         //The part before $SAME is prepended to the source filename
         targetFilename = destFilename.substring(0,destFilename.length() - 5) + sourceFilename;
      }
      else if (destFilename.endsWith(".$1")) {
         // The extension starts at the first dot, so "bin/tool.$1" with "tool.exe" gives
         // "bin/tool.exe", "a.tar.gz" keeps ".tar.gz", and a name without a dot gets no extension.
         int dotIndex = sourceFilename.indexOf(".");
         String ext;
         if (dotIndex != -1)
            ext = sourceFilename.substring(dotIndex);
         else
            ext = "";
         targetFilename = destFilename.substring(0,destFilename.length() - 3) + ext;
      }
      else
         targetFilename = destFilename;
      return targetFilename;
   }

   /**
    * Checks run in this order: version ranges (only with the v flag), app-server name, OS name,
    * then bitness; the first failure returns false.
    */
   private boolean matchEnvironment(ProductEnvironment env) throws UpdateException {
      if (rules.isVersionRule()) {
         //Check if versions match
         VersionNumber appServerVersion = env.getAppServerVersion();
         logger.debug("matching appServer version {0} against {1}",appServerVersion,appServerVerMinMax);
         if (!appServerVerMinMax.includes(appServerVersion))
            return false;
         VersionNumber jreVersion = env.getJreVersion();
         logger.debug("matching jreVersion {0} against {1}",jreVersion,jreVerMinMax);
         if (!jreVerMinMax.includes(jreVersion))
            return false;
      }
      
      // "*" and "-" accept any server, including when the environment has no APPSERVER and reports
      // "unknown".
      String envAppServer = env.getProperty("APPSERVER", "unknown"); 
      //The app server name is compared ignoring case
      if (!appServer.equals("*") && !appServer.equals("-") &&
               ! appServer.equalsIgnoreCase(envAppServer)) {
         logger.debug("appServer does not match, bom {0} env {1}",appServer,envAppServer);
         return false;
      }
      String envOsName = env.getProperty("OS","unknown");
      if (!osName.matches(envOsName)) {
         logger.debug("OS does not match, bom {0} env {1}",osName.bomOsName,envOsName);
         return false;
      }
      // A BOM OS name without a trailing 32 or 64 matches any bitness.
      if (!osName.matchesBitness(ProductEnvironment.getAppServerBitness())) {
         logger.debug("OS bitness does not match");
         return false;
      }
      return true;
   }
   
   /**
    * Turns a missing class into NoClassDefFoundError, so the static logger initializer needs no
    * checked-exception handling.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
                                  
}
