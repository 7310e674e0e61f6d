package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.config.DomainConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.DomainListConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.MBeanConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.management.ObjectName;

/**
 * Find out what MBeans are currently active in the MBeanServer, which
 * are not present in the registry
 * We will be segregating the Mbeans in specific categories
 * in this class
 *
 */
public class MBeanQueries {

   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM" +
      "5724-N95 \n" +
      "(C) Copyright IBM Corp. 2006 All Rights Reserved." +
      "US Government Users Restricted Rights - Use, duplication or" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
      "@(#)79   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/MBeanQueries.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 8/4/08 16:55:17";

   public static final String MAINT = "@(#)";

   private static final String TRACE_LOGGER =
            "CYN.trc.jmxe.itcam.toolkit.generic.MBeanQueries";

   private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

   // Member Variables
   private DomainListConfig m_config;

   private DomainConfig m_domainConfig;

   private String m_moreKeywordValue;

   private String m_mbeanConfigObjName;

   private MBeanServer m_server;

   /**
    * @param server the MBean server to query
    * @param domains the configured domains
    */
   public MBeanQueries(MBeanServer server, DomainListConfig domains) {
      String method =
         "MBeanQueries(com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer server, " +
                                "DomainListConfig domains)";
      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
      }

      m_server = server;
      m_config = domains;
      m_domainConfig = null;
      m_mbeanConfigObjName = null;
      m_moreKeywordValue = "";

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
      }
   }

   /*
    * Get all the MBeans from MBeanServer and put it based on category in a
    * map
    */
   public void getRemainingMbeans() {

      String method = "getRemainingMbeans()";

      // Object Name
      String objectName = null;

      // Category Name
      String categoryName = null;

      boolean match = false;
      boolean categoryCreated = false;
      TreeMap dynCategories = null;

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
      }

      try {
         // Initialize the map before use
         dynCategories = new TreeMap();

         // Create ObjectName of all MBeans in server
         String queryString = "*:*";
         // The pattern "*:*" matches every registered MBean in every domain, so the scan sees the
         // whole server.
         ObjectName queryName = new ObjectName(queryString);

         // Query for names
         Set mbeanSet = m_server.queryNames(queryName, null);

         if (mbeanSet != null) {
            // Iterate through the mbeans
            Iterator iter = mbeanSet.iterator();
            int i=0;
            while (iter.hasNext() ) {
               ObjectName objName = (ObjectName)iter.next();
               if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                  traceLogger.log(LogLevel.DEBUG_MID,
                           this, method, "Object Name: " + objName);
               }

               if (objName != null) {
                  // Comparing Object Names
                  // Loop through the config and match it with the
                  // object name
                  Vector domains = m_config.getDomains();

                  // An MBean counts as configured as soon as any MBean entry in any domain matches
                  // it. The search stops at the first domain that holds a match.
                  for (int j = 0; j < domains.size();j++) {
                     DomainConfig domainConfig = (DomainConfig)domains.get(j);
                     Vector mbeans = domainConfig.getMBeans();
                     // Reset for each domain, so that a match is reported only when it was found
                     // in the domain just scanned.
                     match = false;

                     // Look at the object names of each
                     // MBean on the list.
                     for (int k = 0; k < mbeans.size();k++) {
                        MBeanConfig mbeanConfig = (MBeanConfig)mbeans.get(k);
                        objectName = mbeanConfig.getObjectName();
                        if (objectName != null) {
                           // An entry with a null object name is skipped and leaves match false,
                           // because any earlier true result has already ended the loop.
                           match = checkObjectName(objectName,objName);
                        }

                        // If the object matched break out
                        if (match) {
                           break;
                        }
                     }
                     if (!match) {
                        continue;
                     } else {
                        // We found a match on this one
                        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                           traceLogger.log(LogLevel.DEBUG_MID,
                                    this, method, "We have a match for " +
                                          "obj name: " + objName +"------"+
                                           objectName);
                        }
                     break;
                     }
                  }

                  // Could not find this MBEAN
                  if (!match) {
                     // So we create a category and put it in the map
                     m_moreKeywordValue = "";
                     m_mbeanConfigObjName=null;
                     // Only the exact value "y" turns on canonical naming. Any other value, or
                     // none, uses the type, keyword and name rules.
                     String propValue = System.getProperty("am.jmxusecanonical");
                     if((propValue!=null) && (propValue.equals("y"))){
                        // We want to use the full canonical key list to
                        // get the category name.
                        checkCanonicalKeyList(objName);
                     } else{
                        // The order matters. The type step starts the object name, the JMX keyword
                        // step appends to it, and the name keyword is used only when neither
                        // produced anything.
                        checkForTypeKeyword(objName);
                        checkJmxKeywords(objName);
                        if(m_mbeanConfigObjName == null) {
                           checkForNameKeyword(objName);
                        }
                     }

                     // A null here means no usable key was found, so this MBean gets no category.
                     if (m_mbeanConfigObjName != null)
                     {
                        // Add '*' to prevent clash with already discovered MBeans
                        m_mbeanConfigObjName += ",*";

                        // Use "domain name:keywords" for the map key
                        categoryName = objName.getDomain() + ":" +
                                       m_moreKeywordValue;
                        // The category is keyed as "domain:keywords". For example, domain
                        // "java.lang" with keyword value "Memory" gives "java.lang:Memory".
                        categoryName = categoryName.trim();

                        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
                           traceLogger.log(LogLevel.DEBUG_MID,
                                    this, method, "Category Name: "
                                    +categoryName+"  Object Name: "+
                                    m_mbeanConfigObjName);
                        }
                        // Two unmatched MBeans that produce the same category name share one
                        // entry, and the later object name replaces the earlier one. The TreeMap
                        // keeps the categories in sorted order.
                        dynCategories.put(categoryName,
                              m_mbeanConfigObjName);
                        categoryCreated = true;
                     }
                  }
               }

               i++;
            }
         } else {
            if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
               traceLogger.log(LogLevel.DEBUG_MID,
                                   this, method, "No Mbeans found in the server");
            }
         }

         // Create configuration for the Unknown Mbeans
         if(categoryCreated) {
            // The domain config is replaced only when at least one category was created. Otherwise
            // the result of any earlier call is kept.
            createDomainConfig(dynCategories);
         }

         dynCategories.clear();
         dynCategories = null;

      } catch (Throwable t) {
         if (traceLogger.isLogging(LogLevel.ERROR))
         {
             traceLogger.exception(LogLevel.ERROR, this, method, t);
         }
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
      }
   }

   /*
    * Compare each Mbean Config Object name against the
    * object Name of mbeans present in the server
    */
   private boolean checkObjectName(String objectName, ObjectName objName) {

      String method = "checkObjectName(String objectName, ObjectName on1)";
      // Every key=value pair in the configured name must be present with an equal value in the
      // MBean's name. Extra keys on the MBean are allowed, and a name made only of "*" matches
      // everything.
      boolean match = true;

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, method, objectName,
                  objName);
      }

      // This is to compare the object name in the config
      // with the actual object name in the MBean Server
      StringTokenizer token = new StringTokenizer(objectName, ",");
      while (token.hasMoreTokens()) {
         String property = token.nextToken();

         // Skip the * property, we dont check that.
         if(property.equals("*")) {
            // The ",*" suffix added to generated names is skipped here, so generated entries match
            // on their explicit keys only.
            continue;
         }

         // StringTokenizer again to split by '='
         StringTokenizer tkn = new StringTokenizer(property, "=");
         // Each token other than "*" is read as key=value. Both sides are trimmed before the
         // comparison, and the value must match case-sensitively.
         String mbeanConfigOnKeyword = tkn.nextToken().trim();
         String mbeanConfigOnValue = tkn.nextToken().trim();

         // Get the value for this property from Object Name
         String objectNameValue = objName.
                     getKeyProperty(mbeanConfigOnKeyword);
         if (objectNameValue == null) {
            match = false;
            break;
         } else {
            // Check if the property values match
            if (objectNameValue.trim().equals(mbeanConfigOnValue)) {
               // We have a match
               match = true;
            } else {
               match = false;
               break;
            }
         }
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, method, new Boolean(match));
      }

      return match;

   }

   /*
    * If the object name has a 'type' keyword
    * get the value associated with it.
    * This will be stored in a TreeMap
    */
   private void checkForTypeKeyword(ObjectName objName) {

      String method = "checkForTypeKeyword(ObjectName on1)";

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, method, objName);
      }

      // The lowercase "type" key is tried first. "Type" is used only when "type" is absent, and
      // the key prefix follows whichever was found.
      m_mbeanConfigObjName = "type=";

      // get the 'type' value
      String typeValue = objName.getKeyProperty("type");
      if(typeValue == null) {
         typeValue = objName.getKeyProperty("Type");
         m_mbeanConfigObjName="Type=";
      }

      if(typeValue != null){
         m_mbeanConfigObjName=m_mbeanConfigObjName+typeValue;
      } else {
         // With neither key present, the object name is cleared, so the keyword and name steps
         // decide alone.
         m_mbeanConfigObjName=null;
         if(traceLogger.isLogging(LogLevel.INFO)){
            traceLogger.log(LogLevel.INFO, this, method,
            "There is no 'type' or 'Type' keyword in obj name: "+objName);
         }
      }

      if (typeValue != null) {
         // The value will be used for category name
         m_moreKeywordValue = typeValue;
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
      }

   }

   /*
    * For each jmx keyword that has a value, store it in a String
    */
   private void checkJmxKeywords(ObjectName objName) {

      String method = "checkJmxKeywords(ObjectName on1)";

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, method, objName);
      }

      // Get all the jmx keywords specified by the user
      String propValue = System.getProperty("am.jmxkeyword");

      // if not null tokenize; there may be one ore more keywords specified
      if (propValue != null) {
         StringTokenizer tk = new StringTokenizer(propValue, ",");

         while (tk.hasMoreTokens()) {
            String keyName = tk.nextToken();
           // The value will be appended to the category name
           String kywrdValue = objName.getKeyProperty(keyName);
           if(kywrdValue != null) {
               // Each found value is appended with a leading "_". For example, type "Foo" with
               // keywords j2eeType=X and name=Y gives "Foo_X_Y" and object name
               // "type=Foo,j2eeType=X,name=Y". Without a type value, the category text starts with
               // "_".
               m_moreKeywordValue = m_moreKeywordValue+"_"+kywrdValue;
               if(m_mbeanConfigObjName!=null){
                  m_mbeanConfigObjName = m_mbeanConfigObjName+","+keyName+"="+kywrdValue;
               }else {
                  // With no type key, the first found keyword starts the object name without a
                  // leading comma.
                  m_mbeanConfigObjName = keyName+"="+kywrdValue;
               }
            }else {
                  if(traceLogger.isLogging(LogLevel.INFO)){
                     traceLogger.log(LogLevel.INFO, this, method,
                         "Jmx keyword "+keyName+" not found in " +
                         "object name: "+objName+" ---- SKIPPED");
             }
            }
         }

         // Truncate if necessary
         truncateCategory();
      }


      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
      }

   }

   /*
    * Put the name keyword value in the category
    */
   private void checkForNameKeyword(ObjectName objName) {

      String method = "checkForNameKeyword(ObjectName on1)";
      boolean skipOn = false;

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, method, objName);
      }

      String kywrdValue = objName.getKeyProperty("name");

      if(kywrdValue != null) {
         // The name value replaces any category text collected so far, because this step runs only
         // when nothing else produced an object name.
         m_moreKeywordValue = kywrdValue;
         m_mbeanConfigObjName = "name="+kywrdValue;

         // Truncate if necessary
         truncateCategory();
      } else {
         if(traceLogger.isLogging(LogLevel.INFO)){
            traceLogger.log(LogLevel.INFO, this, method,
               "name keyword not found in " +
                "object name: "+objName);
         }
         // Without a name key, the full canonical key list is used, so every MBean with at least
         // one key still gets a category.
         checkCanonicalKeyList(objName);
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
      }

   }

   /*
    * Use the canonical key list in the category
    */
   private void checkCanonicalKeyList(ObjectName objName) {

      String method = "checkCanonicalKeyList(ObjectName on1)";
      boolean skipOn = false;

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, method, objName);
      }

      // Get Canonical Key list String
      String keyListCanonical = objName.getCanonicalKeyPropertyListString();
      if(keyListCanonical!=null){
         // This will be our objectname to be associated with the category
         m_mbeanConfigObjName = keyListCanonical;
         StringTokenizer tkn = new StringTokenizer(keyListCanonical,",");

         // if there are more tokens:
         // a = b, c = d, e = f
         while(tkn.hasMoreElements()){
            String keyWordCanonical = tkn.nextToken();
            // Check if we have only one = sign, because
            // generally jmx keyword will be in name=value
            StringTokenizer tk = new StringTokenizer(keyWordCanonical,"=");
            // Only a token that splits into exactly two parts contributes just its value. For
            // example, "a=b,c=d,e=f" gives "b_d_f". Any other token is appended whole.
            if(tk.countTokens()==2) {
              tk.nextToken();
              m_moreKeywordValue = m_moreKeywordValue+
                                    tk.nextToken();
            } else {
               if(traceLogger.isLogging(LogLevel.INFO)){
                  traceLogger.log(LogLevel.INFO, this, method,
                          "Invalid Keyword - "+keyWordCanonical
                                +" --- "+objName +
                                " ---- SKIPPED");
               }
               m_moreKeywordValue = m_moreKeywordValue+
                                   keyWordCanonical;
            }


            // If there are more tokens separate them with _
            // so a = b, c = d, e = f becomes
            // b_d_f
            if(tkn.hasMoreElements()){
               m_moreKeywordValue = m_moreKeywordValue+"_";
            }
         }

         // Truncate if necessary
         truncateCategory();
      } else {
        if(traceLogger.isLogging(LogLevel.INFO)){
           traceLogger.log(LogLevel.INFO, this, method,
                    "No Canonical Key List found in " +
                    "object name: "+objName+" ---- SKIPPED");
        }
        m_mbeanConfigObjName=null;
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
      }

   }

   /*
    * Based on the user specified actual key property length
    */
   private void truncateCategory() {

      String method = "truncateCategory()";
      // The default limit is 30 characters, used when am.jmxlength is absent or not an integer.
      int length = 30;

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
      }

      try {
         // Truncate unless am.jmxtruncate is set to something other than "y"
         String propValue = System.getProperty("am.jmxtruncate");
         // Truncation is on unless am.jmxtruncate is set to a value other than "y".
         if(propValue == null || propValue.equals("y")) {
            // Get the length of the category
            String lValue = System.getProperty("am.jmxlength");
            if(lValue != null) {
               try {
                  length = Integer.parseInt(lValue);
               } catch(Exception e) {
                  traceLogger.log(LogLevel.INFO, this, method,
                        "Bad length specified.  Default is used(30) - "+
                        lValue+" - "+e);
               }
            }

            // Truncate the overall string length based on user specified length
            if(m_moreKeywordValue.length() > length) {
               // The result is the first length characters plus "....". For example, a
               // 35-character value with length 30 becomes 34 characters long.
               m_moreKeywordValue = m_moreKeywordValue.substring(0, length);
               m_moreKeywordValue = m_moreKeywordValue + "....";
            }
         }
      } catch(Exception e) {
         if (traceLogger.isLogging(LogLevel.ERROR))
         {
          traceLogger.exception(LogLevel.ERROR, this, method, e);
         }
      }



      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
      }

   }

   /*
    * Create the Domain Config for all Mbeans not registered in the xml
    */
   private void createDomainConfig(TreeMap categories) {

      String method = "createDomainConfig(HashMap categories)";

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, method, categories);
      }


      // A new config is built on each call under the domain name "*", holding one MBean entry per
      // category.
      m_domainConfig = new DomainConfig();
      m_domainConfig.setName("*");

      // Create the Domain Config
      Set categorySet = categories.entrySet();
      Iterator itr = categorySet.iterator();
      while(itr.hasNext()) {
         Map.Entry category = (Map.Entry) itr.next();

         String categoryName = (String) category.getKey();
         String categoryObjName = (String) category.getValue();

         if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this, method,
                     "Creating mbean config for category: "
                     +categoryName + " with object name: "
                     +categoryObjName);
         }
         MBeanConfig mbeanConfig = new MBeanConfig();

         /*
          * Set category retrieved in the appropriate field in
          * mbeanConfig
          */
         mbeanConfig.setCategory(categoryName.toUpperCase());
         /*
          * Set ObjectName for the Category
          */
         mbeanConfig.setObjectName(categoryObjName);
         /*
          * Set retrieveAllAttrs attributes for the mbean
          */
         mbeanConfig.setRetrieveAllAttrs("true");
         mbeanConfig.setDomainConfig(m_domainConfig);

         // Add mbeanConfig to MBeanList
         m_domainConfig.addMbeanConfig(mbeanConfig);

      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
      }

   }

   /**
    * Get the Domain Config
    *
    * @return the domain config built for unmatched MBeans, or null if none was created
    */
   public DomainConfig getDomainConfig() {
      return m_domainConfig;
   }
}
