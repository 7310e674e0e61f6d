/*
 * Offers a logging interface keyed by resource bundle keys, with overloads at four levels for a
 * single string parameter, a parameter array and a throwable. Every logging method body is empty,
 * so calls record nothing. Level checks return fixed answers, and the static level setters change
 * no state.
 */
package com.welnomex.common.log;

/**
 * Logging facade offering methods that take resource bundle keys, optional
 * parameters and throwables. All logging methods are currently no-ops.
 */
public class Log 
{

  private static final String COPYRIGHT = "Licensed Materials - Property of Northwind\n5724-L62\n\n\n(C) Copyright Northwind 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";

  private static final String copyright = "(c) 2002 Bluefin Labs\nAll Rights Reserved\n";

  /**
   * Numeric levels rise with verbosity, from OFF at 0 to DEBUG at 5; setLogLevel and
   * setLogLevelForPattern accept such a value as levelInt, though they store nothing.
   */
  public static final int OFF_INT = 0;

  public static final int FATAL_INT = 1;

  public static final int ERROR_INT = 2;

  public static final int WARN_INT = 3;

  public static final int INFO_INT = 4;

  public static final int DEBUG_INT = 5;

  /**
   * Constructor for Log.
   */
  public Log(Class clazz) 
  {
  }

  /**
   * Constructor for Log.
   */
  public Log(Class clazz, String resourceBundleName) 
  {
  }

  private void initialize() 
  {
  }

  public void error(String key) 
  {
  }

  public void warn(String key) 
  {
  }

  public void info(String key) 
  {
  }

  public void debug(String key)
  {
  }

  public void error(String key, Throwable t) 
  {
  }

  public void warn(String key, Throwable t) 
  {
  }

  public void info(String key, Throwable t) 
  {
  }

  public void debug(String key, Throwable t) 
  {
  }

  public void error(String key, Object[] parameters) 
  {
  }

  public void warn(String key, Object[] parameters) 
  {
  }

  public void info(String key, Object[] parameters) 
  {
  }

  public void debug(String key, Object[] parameters) 
  {
  }

  public void error(String key, Object[] parameters, Throwable t) 
  {
  }

  public void warn(String key, Object[] parameters, Throwable t) 
  {
  }

  public void info(String key, Object[] parameters, Throwable t) 
  {
  }

  public void debug(String key, Object[] parameters, Throwable t)
   {
  }

  public void error(String key, String parameter) 
  {
  }

  public void warn(String key, String parameter) 
  {
  }

  public void info(String key, String parameter) 
  {
  }

  public void debug(String key, String parameter) 
  {
  }

  public void error(String key, String parameter, Throwable t) 
  {
  }

  public void warn(String key, String parameter, Throwable t) 
  {
  }

  public void info(String key, String parameter, Throwable t) 
  {
  }

  public void debug(String key, String parameter, Throwable t) 
  {
  }

  /**
   * Takes a literal message rather than a bundle key, and like the other calls has no effect.
   */
  public void debugMessage(String message)
  {
  }
  
  /**
   * Always false, so callers that guard debug calls with this check skip building their messages.
   */
  public boolean isDebugEnabled() 
  {
    return false;
  }

  /**
   * Always true even though info() writes nothing, so info-level message text guarded by this
   * check is still built.
   */
  public boolean isInfoEnabled() 
  {
    return true;
  }

  public static void setLogLevel(String categoryName, int levelInt) 
  {
  }

  /**
   * Takes a level name instead of a number; nothing is parsed or stored.
   */
  public static void setLogLevel(String categoryName, String levelName)
   {
  }

  public static void setLogLevelForPattern(String categoryName, int levelInt) 
  {
  }

  public static void setLogLevelForPattern(String categoryName, String levelName) 
  {
  }
}
