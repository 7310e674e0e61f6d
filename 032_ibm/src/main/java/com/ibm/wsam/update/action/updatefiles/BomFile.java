/*
 * Reads a BOM stream as UTF-8, one line at a time, and turns each line that is neither empty nor a
 * '#' comment into a BomLine. It then collects the FilePair objects that line resolves into a
 * single list, in BOM line order. Before reading, the constructor builds two maps from the product
 * environment, and every BomLine of the file consults them. One holds text substitutions for
 * braced filename variables (JT, OS, AS, DB). The other holds version ranges for the AV and JV
 * variables, and only DC products get it. All parsing happens in the constructor, so the getters
 * return finished state.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdatePackage;
import com.ibm.wsam.update.service.OsUtils;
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

/*
 * BOM line format (lines starting with # are skipped):
 * 
 * zip-file-name, install-directory, rules, min-ND-ver, max-ND-ver,
 * min-JRE-ver, max-JRE-ver, app-server-name, os-or-linux
 */

class BomFile {
   
   /**
    * Keys are variable names without braces, and values are replacement text; every BomLine of
    * this file reads the same map.
    */
   private Map substVars;
   /**
    * Maps "AV" and "JV" to BomMinAndMax ranges; the map stays empty unless the product is a DC
    * product.
    */
   private Map bomMinAndMaxVars;
   private UpdateContext updateContext;
   private ArrayList resolvedFiles = new ArrayList();
   private UpdatePackage updatePackage;
   
   BomFile(InputStream bomFile,UpdatePackage pkg, UpdateContext context) throws UpdateException {
      // Must be set before createMinAndMaxVars runs, because that method reads this field rather
      // than its argument.
      updateContext = context;
      substVars = createSubstitutions(context);
      bomMinAndMaxVars = createMinAndMaxVars(context);

      this.updatePackage = pkg;
      
      LineNumberReader reader = null;
      try {
         reader = new LineNumberReader(new InputStreamReader(bomFile,"UTF-8"));
         String s;
         while ((s = reader.readLine()) != null) {
            // A line holding only spaces is not skipped here; BomLine finds zero fields in it and
            // rejects it, and that surfaces as a parse error carrying its line number.
            if (!s.startsWith("#") && s.length() != 0)
               processBomLine(s);
         }
      } catch (UnsupportedEncodingException e) {
         throw new InternalError(); //Should always be supported
      } catch (IOException e) {
         throw new UpdateException("BOM file read error: {0}", e);
      } catch (UpdateException e) {
         // After readLine, LineNumberReader reports the 1-based number of the line just read, so
         // the message names the failing BOM line.
         throw new UpdateException("Failed to parse BOM line {0}: {1}", new Integer(reader.getLineNumber()),e);
      }
   }
   

   
   UpdateContext getUpdateContext() {
      return updateContext;
   }
   
   Map getSubstVars() {
      return substVars;
   }

   Map getBomMinAndMaxVars() {
      return bomMinAndMaxVars;
   }
   
   Collection getResolvedFiles() {
      return resolvedFiles;
   }
   
   private void processBomLine(String line) throws UpdateException {
      BomLine bomLine = new BomLine(line,this);
      Collection coll = bomLine.resolveSourceAndTarget();
      resolvedFiles.addAll(coll);
   }
   
   private Map createMinAndMaxVars(UpdateContext context) throws UpdateException {
      HashMap result = new HashMap();
      ProductEnvironment env = context.getProductEnvironment();
      if (updateContext.isDcProduct()) {
         VersionNumber avMax = env.getAppServerVersion();
         //Ignore bugs - use zero
         VersionNumber avMin = new VersionNumber(avMax.getVersion(),0,0,0);
         // The lower end is built from avMax.getVersion() with the other three parts set to zero,
         // and the upper end is the installed version; both ends are inclusive in
         // BomMinAndMax.includes.
         result.put("AV",new BomMinAndMax(avMin,avMax));
         VersionNumber jvMax = env.getJreVersion();
         VersionNumber jvMin = new VersionNumber(jvMax.getVersion(),0,0,0);
         result.put("JV",new BomMinAndMax(jvMin,jvMax));
      }
      return result;
   }
   private Map createSubstitutions(UpdateContext context) throws UpdateException {
      HashMap props = new HashMap();
      ProductEnvironment env = context.getProductEnvironment();
      // A missing property becomes the literal "unknown", so every braced variable with one of
      // these four names is always replaced.
      props.put("JT",env.getProperty("JDK_TYPE","unknown"));
      props.put("OS",OsUtils.createOsSubstitution(env.getProperty("OS","unknown")));
      props.put("AS",env.getProperty("APPSERVER","unknown"));
      props.put("DB",env.getProperty("DATABASE","unknown"));
      return props;
   }

  
   public UpdatePackage getUpdatePackage() {
      return updatePackage;
   }
   
}
