/*
 * Wraps an MBeanServer connector to read MBean metadata and attributes, invoke operations and list
 * object names within one configured JMX domain, turning failures from the connector into
 * MBeanException. Name listing goes through getMBeanObjectNames, which puts the domain in front of
 * the query. It then either sends the query straight to queryNames or, when one key=value pair
 * holds a single asterisk, runs checkWildCard to take that pair out and build a broader JMX
 * pattern. processWildCard then queries with that pattern and filters the results by the removed
 * pair. The two helpers pass their parsed state through the m_wildcardString and
 * m_keywordValuePairs fields, so checkWildCard must run before processWildCard.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.DomainConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

public abstract class MBeanService implements MBeanConnection, Constants {

  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)15   1.6   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/MBeanService.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 7/27/07 04:45:53";

  private static final String TRACE_LOGGER =
    "CYN.trc.jmxe.itcam.toolkit.generic.MBeanService";
  private static final IExtendedLogger traceLogger =
    LogUtil.getTraceLogger(TRACE_LOGGER);

  /**
   * Domain placed before every query and object name built here. A null domain from the
   * configuration becomes "*", which as an ObjectName domain pattern matches every domain.
   */
  protected String m_domainName = null;
  /**
   * The one key=value pair holding an asterisk, set by checkWildCard and split into keyword and
   * value by processWildCard. It is null when the query has no such pair.
   */
  private String m_wildcardString = null;
  /**
   * The remaining pairs of a wildcard query, ending in the JMX property-list wildcard, for example
   * "type=Servlet,*". processWildCard sends them to the server as its query.
   */
  private String m_keywordValuePairs = null;

  /**
   * getMBeanInfo and getAttribute return null when this is null. The other calls that reach the
   * server fail with MBeanException instead.
   */
  private MBeanServer m_server = null;

  protected MBeanService(MBeanServer mbeanServer,
      DomainConfig domain) {
    String method =
        "MBeanService(com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer mbeanServer, DomainConfig domain)";
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
    }

    m_server = mbeanServer;
    m_domainName = domain.getDomainName();
    if (m_domainName == null) {
      m_domainName = "*";
    }
    
    traceLogger.log(LogLevel.ALL, this, method,
      "Global Domain name is " + m_domainName);
    
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
    }
  }

  /**
   * Returns the metadata of the object with the requested ObjectName
   */
  public MBeanInfo getMBeanInfo(ObjectName objectName) throws MBeanException {
    String method =
        "getMBeanInfo(ObjectName objectName) ";
    MBeanInfo mbeanInfo = null;
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger
          .entry(LogLevel.DEBUG_MAX, this, method, objectName);
    }

    // With no server the lookup is skipped and null is returned rather than an exception.
    if (m_server != null) {
      try {
        mbeanInfo = m_server.getMBeanInfo(objectName);
      }
      catch (Throwable t) {
        // Every failure, checked or unchecked, leaves this method as MBeanException.
        throw new MBeanException(t);
      }
    }

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.exit(LogLevel.DEBUG_MAX, this, method, mbeanInfo);
    }
    return mbeanInfo;
  }

  /**
   * Gets the value of a specific attribute of a named Managed Bean.
   */
  public Object getAttribute(ObjectName objectName, String attrName)
      throws MBeanException {
    String method = "getAttribute(ObjectName objectName, String attrName) ";
    Object ob = null;
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.entry(LogLevel.DEBUG_MAX, this, method, objectName, attrName);
    }

    // Follows the same null-server and wrapping rules as getMBeanInfo.
    if (m_server != null) {
      try {
        ob = m_server.getAttribute(objectName, attrName);
      }
      catch (Throwable t) {
        throw new MBeanException(t);
      }
    }

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.exit(LogLevel.DEBUG_MAX, this, method, ob);
    }
    return ob;
  }

  /**
   * Returns an array of ObjectNames for mbeans on the mbean server that match
   * the query string.
   * 
   * @param query
   *          minus the domain and the leading ":"
   */
  public ObjectName[] getMBeanObjectNames(String query)
      throws MBeanException {
    String method =
        "ObjectName[] getMBeanObjectNames(String query)";
    ObjectName[] objNames = null;
    ArrayList mbeanList = null;

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.entry(LogLevel.DEBUG_MAX, this, method, query);
    }
    
    // Resets the state left by any earlier call. checkWildCard treats a non-null m_wildcardString
    // as a second wildcard, so a leftover value would make the first wildcard pair here throw.
    m_wildcardString = null;
    m_keywordValuePairs = null;

    String origQuery = query;
    try {
      // The wildcard check works on the query without the domain, so asterisks or commas in the
      // domain never count; the prefixed form is used only on the direct path.
      query = this.m_domainName + ":" + query;
      boolean wildcard = checkWildCard(origQuery);
      if (wildcard == true) {
        mbeanList = processWildCard();

      }
      else {
        // Direct path: the query, including any JMX patterns, goes to queryNames unchanged with no
        // extra filter expression.
        ObjectName objName = new ObjectName(query);
        Set mbeanSet = m_server.queryNames(objName, null);
        if (mbeanSet != null) {
          mbeanList = new ArrayList(mbeanSet.size());
          Iterator iter = mbeanSet.iterator();
          for (int i = 0; iter.hasNext(); i++) {
            ObjectName on = (ObjectName) iter.next();
            if (on != null) {
              mbeanList.add(on);
            }
          }
        }
      }

      // A null set from the server leaves mbeanList null, so the method then returns null rather
      // than an empty array.
      if (mbeanList != null) {
        objNames = new ObjectName[mbeanList.size()];
        for (int i = 0; i < objNames.length; i++) {
          objNames[i] = (ObjectName) mbeanList.get(i);
        }
      }
    }
    catch (Throwable t) {
      // This catches parse errors, such as the wildcard-limit exceptions from checkWildCard or a
      // malformed ObjectName, as well as server errors. Each is logged and rethrown as
      // MBeanException.
      if (traceLogger.isLogging(LogLevel.ERROR)) {
        traceLogger.log(LogLevel.ERROR, this, method,
            "Error while getting mbean object names - " + t);
        traceLogger.exception(LogLevel.ERROR, this, method, t);
      }
      throw new MBeanException(t);
    }

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.exit(LogLevel.DEBUG_MAX, this, method, objNames);
    }
    return objNames;
  }

  /**
   * Splits the query on commas and sorts each pair. A pair holding exactly one asterisk becomes
   * m_wildcardString, a bare "*" is kept as the JMX property-list wildcard, and every other pair
   * is kept unchanged. Two asterisks in one pair, a second asterisk pair or a second bare "*"
   * throws. Example: "type=Servlet,name=Web*" yields m_wildcardString "name=Web*" and
   * m_keywordValuePairs "type=Servlet,*", and the method returns true.
   */
  private boolean checkWildCard(String query) throws Exception {
    boolean wildcard = false;
    boolean jmxWildcard = false;
    String method = "checkWildCard(String query)";

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.entry(LogLevel.DEBUG_MAX, this, method, query);
    }

    StringBuffer savedKeywordValuePair = new StringBuffer();

    StringTokenizer token = new StringTokenizer(query, ",");
    while (token.hasMoreTokens()) {
      String keywordValuePair = token.nextToken();

      if (keywordValuePair.equals("*") == false) {
        int index = keywordValuePair.indexOf("*");
        if (index != -1) {
          // Searches the text after the first asterisk for another one, because a single pair may
          // hold only one asterisk.
          String temp = keywordValuePair.substring(index + 1);
          int lIndex = -1;
          if (temp != null) {
            lIndex = temp.lastIndexOf("*");
          }

          if (lIndex == -1) {
            // Only one pair in the whole query may carry an asterisk.
            if (m_wildcardString == null) {
              m_wildcardString = keywordValuePair;
            }
            else {
              Exception e =
                  new Exception(
                      "There is already a wild card in the query string.  Not more than one level of wildcard is allowed");
              traceLogger
                  .log(
                      LogLevel.ERROR,
                      this,
                      method,
                      "There is already a wild card in the query string.  Not more than one level of wildcard is allowed");
              // m_wildcardString is cleared before throwing so that a failed parse leaves no
              // wildcard behind.
              savedKeywordValuePair = null;
              m_wildcardString = null;
              throw e;
            }
          }
          else {
            Exception e =
                new Exception("There is already a wild card in the keyword "
                    + keywordValuePair
                    + ".  Not more than one level of wildcard is allowed");
            traceLogger.log(LogLevel.ERROR, this, method,
                "There is already a wild card in the keyword "
                    + keywordValuePair
                    + ".  Not more than one level of wildcard is allowed");
            savedKeywordValuePair = null;
            m_wildcardString = null;
            throw e;
          }
        }
        else {
          savedKeywordValuePair.append(keywordValuePair + ",");
        }
      }
      else {
        // A bare "*" is the JMX property-list wildcard and passes through to the server query, but
        // it may appear only once.
        if (jmxWildcard == false) {
          savedKeywordValuePair.append(keywordValuePair + ",");

          jmxWildcard = true;
        }
        else {
          Exception e =
              new Exception("There is already a JMX wild card in the keyword "
                  + keywordValuePair + ".  Not more than one level of wildcard is allowed");
          traceLogger.log(LogLevel.ERROR, this, method,
              "There is already a JMX wild card in the keyword " + keywordValuePair
                  + ".  Not more than one level of wildcard is allowed");
          savedKeywordValuePair = null;
          m_wildcardString = null;
          throw e;
        }
      }

    }

    // With no asterisk pair, m_keywordValuePairs stays null and the false result sends the caller
    // down the direct path.
    if (m_wildcardString != null) {
      wildcard = true;

      // The kept pairs already contain "*", so only the trailing comma is removed. For example,
      // "type=A,*,name=B*" gives "type=A,*".
      if (jmxWildcard == true) {
        int index = savedKeywordValuePair.lastIndexOf(",");
        if(index != -1)
        {
          m_keywordValuePairs = savedKeywordValuePair.substring(0, index);
        }
      }
      else {
        // Appends "*" so the server also returns names that carry the key removed with the
        // wildcard pair. "type=A," becomes "type=A,*", and an empty remainder becomes just "*".
        savedKeywordValuePair.append("*");
        m_keywordValuePairs = savedKeywordValuePair.toString();
      }
    }

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.exit(LogLevel.DEBUG_MAX, this, method, wildcard);
    }
    return wildcard;
  }

  /**
   * Queries the server with m_keywordValuePairs under the domain and keeps the names whose value
   * for the wildcard keyword matches the asterisk pattern. Names that lack that keyword are
   * skipped with a warning.
   */
  private ArrayList processWildCard() throws Exception {
    boolean allValue = false;
    boolean startValue = false;
    boolean endValue = false;
    boolean midValue = false;

    String method = "processWildCard()";
    String valueForStart = null;
    String valueForEnd = null;
    String valueForMidStart = null;
    String valueForMidEnd = null;

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
    }

    ArrayList mbeanList = new ArrayList();

    // StringTokenizer skips empty tokens, so a wildcard pair with nothing after "=" makes the
    // second nextToken throw. The caller turns that into MBeanException.
    StringTokenizer token = new StringTokenizer(m_wildcardString, "=");
    String keyword = token.nextToken();
    String wValue = token.nextToken();

    if (wValue.equals("*") == true) {
      allValue = true;
    }
    else {
      // Leading asterisk means a suffix match: "*App" keeps values ending in "App".
      if ((wValue.startsWith("*")) == true) {
        startValue = true;
        valueForStart = wValue.substring(1);
      }
      else {
        // Trailing asterisk means a prefix match: "Web*" keeps values starting with "Web".
        if ((wValue.endsWith("*")) == true) {
          endValue = true;
          valueForEnd = wValue.substring(0, wValue.length() - 1);
        }
        else {
          // Inner asterisk means both a prefix and a suffix match: "Web*App" splits into "Web" and
          // "App".
          int index = wValue.indexOf("*");
          if (index != -1) {
            midValue = true;
            valueForMidStart = wValue.substring(0, index);
            valueForMidEnd = wValue.substring(index + 1);
          }
        }
      }
    }

    if (allValue == true || startValue == true || endValue == true
        || midValue == true) {
      try {
        String query = this.m_domainName + ":" + m_keywordValuePairs;
        ObjectName objName = new ObjectName(query);
        Set mbeanSet = m_server.queryNames(objName, null);
        if (mbeanSet != null) {
          Iterator iter = mbeanSet.iterator();
          int i = 0;
          while (iter.hasNext()) {
            ObjectName on = (ObjectName) iter.next();
            String value = on.getKeyProperty(keyword);

            if (value != null) {
              if (allValue == true) {
                mbeanList.add(on);
              }
              else {
                if (startValue == true) {
                  if (value.endsWith(valueForStart) == true) {
                    mbeanList.add(on);
                  }
                }
                else {
                  if (endValue == true) {
                    if (value.startsWith(valueForEnd) == true) {
                      mbeanList.add(on);
                    }
                  }
                  else {
                    if (midValue == true) {
                      // The length check stops the prefix and suffix from overlapping. With the
                      // pattern "WebA*App", the value "WebApp" starts with "WebA" and ends with
                      // "App", but its 6 characters are fewer than 4 + 3, so it is rejected.
                      if (value.length() >= valueForMidStart.length() + valueForMidEnd.length()
                          && value.startsWith(valueForMidStart) == true
                          && value.endsWith(valueForMidEnd) == true) {
                        mbeanList.add(on);
                      }
                    }
                  }
                }
              }
            }
            else {
              if (traceLogger.isLogging(LogLevel.WARN)) {
                traceLogger.log(LogLevel.WARN, this, method,
                    "Keyword " + keyword
                        + " is not defined in the object name - " + on);
              }
            }
            i++;
          }
        }
      }
      catch (Throwable t) {
        // Errors are logged and wrapped here, and getMBeanObjectNames then wraps them again in its
        // own MBeanException.
        if (traceLogger.isLogging(LogLevel.ERROR)) {
          traceLogger.log(LogLevel.ERROR, this, method,
              "Error while getting mbean object names for wild card - " + t);
          traceLogger.exception(LogLevel.ERROR, this, method, t);
        }
        throw new MBeanException(t);
      }
    }
    else {
      // This branch is reached when the asterisk sat in the keyword rather than the value; the
      // list is returned empty.
      if (traceLogger.isLogging(LogLevel.ERROR)) {
        traceLogger.log(LogLevel.ERROR, this, method, "Keyword " + keyword
            + " does not contain any wild character - " + wValue);
      }
    }

    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
      traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
    }
    return mbeanList;
  }

  /**
   * Invoke method
   */
  public Object invoke(ObjectName objectName, String operation,
      Object[] params, String[] signatures) throws MBeanException {
    // There is no null-server check here, so any failure, including a missing server, comes back
    // as MBeanException.
    try {
      return m_server.invoke(objectName, operation, params, signatures);
    }
    catch (Throwable t) {
      throw new MBeanException(t);
    }
  }

  public abstract MBeanNode[] getMBeanNodes();

  /**
   * Only builds the domain-qualified string; it is neither parsed nor checked against the server.
   * For example, "type=A" gives "*:type=A" when no domain was configured.
   */
  public String getMBeanObjectName(String objName) {
    return this.m_domainName + ":" + objName;
  }

  /**
   * Return the server that's being used to implement this mbean service
   */
  protected MBeanServer getServer() {
    return m_server;
  }

}
