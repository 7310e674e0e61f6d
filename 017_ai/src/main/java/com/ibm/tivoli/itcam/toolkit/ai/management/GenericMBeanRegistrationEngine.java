/*
 * Registers and unregisters JMX MBeans on one MBean server, which is looked up on first use and
 * then cached. Both registerMBean overloads and deregisterMBean first call getMBeanServer. That
 * method picks a server from those the MBeanServerFactory knows, optionally filtered by a
 * class-name mask, and records either the server or a failure flag. Object names are built by
 * buildObjectNameString, using the server's default domain. Errors from lookup, registration and
 * unregistration are logged at ERROR level and become null results rather than exceptions.
 */
package com.ibm.tivoli.itcam.toolkit.ai.management;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.IDefinedMBean;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class GenericMBeanRegistrationEngine
  implements IMBeanRegistrationEngine
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  public static final String ID = "@(#)89 1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/GenericMBeanRegistrationEngine.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/19/06 15:33:11";

  public static final String MAINT = "@(#) 150689,156528,169134";

  public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.management.GenericMBeanRegistrationEngine";
  /**
   * Shared by all instances; each trace call is wrapped in isLogging, so the argument arrays are
   * built only when that level is enabled.
   */
  private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

  /**
   * Null until getMBeanServer finds a server; once set it is never replaced. It is protected, so
   * subclasses can read or preset it.
   */
  protected MBeanServer mbserver;
  /**
   * Set only when the lookup throws and never reset, so afterwards getMBeanServer skips the search
   * and keeps returning whatever mbserver holds.
   */
  private boolean failedGettingMBeanServer;
  /**
   * Null means any server is accepted.
   */
  private StringMask mbeanServerClassNameMask;

  public GenericMBeanRegistrationEngine()
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
      traceLogger.entry(LogLevel.DEBUG_MIN, this, "GenericMBeanRegistrationEngine()");
      traceLogger.exit(LogLevel.DEBUG_MIN, this, "GenericMBeanRegistrationEngine()");
    }
  }

  /**
   * The mask is read only while no server is cached, so calling this after a successful lookup
   * does not change the chosen server.
   */
  public void setMBeanServerClassNameMask(String classnamemask) {
    this.mbeanServerClassNameMask = new StringMask(classnamemask, true);
  }

  /**
   * Registers under the definition's type and name through the String overload. It returns null
   * when no server exists or registration failed, and throws no checked exception even though the
   * interface allows one.
   */
  public ObjectName registerMBean(Object mbeanImpl, IDefinedMBean mbeanProperties, Properties extraProperties)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.entry(LogLevel.DEBUG_MID, 
        this, 
        "registerMBean(Object mbeanImpl, IDefinedMBean mbeanProperties, Properties extraProperties)", 
        new Object[] { mbeanImpl, mbeanProperties, extraProperties });
    }

    ObjectName on = registerMBean(mbeanImpl, mbeanProperties.getType(), mbeanProperties.getName(), extraProperties);

    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.exit(LogLevel.DEBUG_MID, 
        this, 
        "registerMBean(Object mbeanImpl, IDefinedMBean mbeanProperties, Properties extraProperties)", 
        on);
    }
    return on;
  }

  /**
   * Unlike registerMBean, this returns the ObjectInstance and takes a ready-made name. If no
   * server was found, the call on the null field throws, and the catch turns that into a logged
   * error and a null result.
   */
  ObjectInstance register(Object mbean, ObjectName on)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.entry(LogLevel.DEBUG_MID, this, "register(Object mbean, ObjectName on)", mbean, on);
    }
    ObjectInstance returnObject = null;
    getMBeanServer();
    try {
      returnObject = this.mbserver.registerMBean(mbean, on);
    }
    catch (Throwable e)
    {
      if (traceLogger.isLogging(LogLevel.ERROR)) {
        traceLogger.exception(LogLevel.ERROR, this, "register(Object mbean, ObjectName on)", e);
      }
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.exit(LogLevel.DEBUG_MID, this, "register(Object mbean, ObjectName on)", returnObject);
    }
    return returnObject;
  }

  /**
   * For example, domain "D", type "Cache", name "c1" and extras {scope=app} give
   * "D:Name=c1,Type=Cache,scope=app". Values are not quoted, so a ',', '=' or ':' inside them
   * makes the later ObjectName constructor fail. A null name or type is appended as "null".
   */
  public String buildObjectNameString(String domainName, String type, String name, Properties extraProperties)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.entry(LogLevel.DEBUG_MID, 
        this, 
        "buildObjectNameString(String domainName, String type, String name, Properties extraProperties)", 
        new Object[] { domainName, type, name, extraProperties });
    }
    StringBuffer returnName = new StringBuffer();
    returnName.append(domainName).append(":Name=").append(name).append(",Type=").append(type);

    // With null extras the name holds only Name and Type. Extras are appended in the Properties
    // enumeration order, which is hash-based, so key order can differ between runs.
    if (extraProperties != null) {
      Enumeration enumeration = extraProperties.propertyNames();
      while (enumeration.hasMoreElements()) {
        // propertyNames also returns keys from the defaults table, and getProperty resolves those
        // too.
        String propKey = (String)enumeration.nextElement();
        String propValue = extraProperties.getProperty(propKey);

        returnName.append(",").append(propKey).append("=").append(propValue);
      }

    }

    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.exit(LogLevel.DEBUG_MID, 
        this, 
        "buildObjectNameString(String domainName, String type, String name, Properties extraProperties)", 
        returnName);
    }

    return returnName.toString();
  }

  /**
   * Synchronized so that concurrent first calls run the search only once and all see the same
   * cached server.
   */
  public synchronized MBeanServer getMBeanServer()
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.entry(LogLevel.DEBUG_MID, this, "getMBeanServer()");
    }

    // Takes the first MBean server whose class name matches the mask, or the first one found when no mask is set.
    if ((this.mbserver == null) && (!this.failedGettingMBeanServer)) {
      try {
        // A null agent id asks the factory for every server it created. If none is found, or none
        // matches the mask, mbserver stays null without setting the failure flag, so the next call
        // searches again.
        ArrayList listOfMBeanServers = MBeanServerFactory.findMBeanServer(null);

        Iterator iter = listOfMBeanServers.iterator();
        while (iter.hasNext()) {
          MBeanServer candidate = (MBeanServer)iter.next();

          // With no mask, the first server in the factory's list order is taken.
          if (this.mbeanServerClassNameMask == null) {
            this.mbserver = candidate;
            break;
          }
          String candidateClassName = candidate.getClass().getName();
          if (this.mbeanServerClassNameMask.matches(candidateClassName)) {
            this.mbserver = candidate;
            break;
          }
        }
      }
      catch (Throwable e) {
        if (traceLogger.isLogging(LogLevel.ERROR)) {
          traceLogger.exception(LogLevel.ERROR, this, "getMBeanServer()", e);
        }
        // Latches the failure, so a throwing lookup is not repeated on every register or
        // deregister call.
        this.failedGettingMBeanServer = true;
      }
    }

    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.exit(LogLevel.DEBUG_MID, this, "getMBeanServer()", this.mbserver);
    }

    return this.mbserver;
  }

  /**
   * Does nothing when no server is available. Unregistering an unknown name throws inside the try
   * and is only logged.
   */
  public void deregisterMBean(ObjectName on)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.entry(LogLevel.DEBUG_MID, this, "deregisterMBean(ObjectName on)", on);
    }

    getMBeanServer();

    if (this.mbserver != null) {
      try {
        this.mbserver.unregisterMBean(on);
      }
      catch (Throwable e)
      {
        if (traceLogger.isLogging(LogLevel.ERROR)) {
          traceLogger.exception(LogLevel.ERROR, this, "deregisterMBean(ObjectName on)", e);
        }
      }
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.exit(LogLevel.DEBUG_MID, this, "deregisterMBean(ObjectName on)", this.mbserver);
    }
  }

  /**
   * Returns the name actually registered, or null on any failure: no server, a malformed name
   * string, a name already taken, or an MBean the server rejects.
   */
  public ObjectName registerMBean(Object mbeanImpl, String type, String name, Properties extraProperties)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.entry(LogLevel.DEBUG_MID, 
        this, 
        "registerMBean(Object mbeanImpl, String type, String name, Properties extraProperties)", 
        new Object[] { mbeanImpl, type, name, extraProperties });
    }
    ObjectName on = null;

    getMBeanServer();

    if ((this.mbserver != null) && 
      (this.mbserver != null)) {
      try {
        // The domain always comes from the server's default domain, so two engines bound to
        // different servers can produce different names for the same type and name.
        on = new ObjectName(buildObjectNameString(this.mbserver.getDefaultDomain(), type, name, extraProperties));

        this.mbserver.registerMBean(mbeanImpl, on);
      } catch (Throwable e) {
        if (traceLogger.isLogging(LogLevel.ERROR)) {
          traceLogger.exception(LogLevel.ERROR, 
            this, 
            "registerMBean(Object mbeanImpl, String type, String name, Properties extraProperties)", 
            e);
        }
        // The name is built before registerMBean runs, so without this reset a failed registration
        // would return a name that is not registered.
        on = null;
      }
    }

    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
      traceLogger.exit(LogLevel.DEBUG_MID, 
        this, 
        "registerMBean(Object mbeanImpl, String type, String name, Properties extraProperties)", 
        on);
    }
    return on;
  }
}
