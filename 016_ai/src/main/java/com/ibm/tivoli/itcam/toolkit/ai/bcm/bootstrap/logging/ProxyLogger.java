/*
 * Hands out trace and message loggers before the real logging implementation exists, then binds
 * them to it once a factory is registered. The static getters go through a lazily created
 * singleton; without a factory, each component (or component and catalog pair) gets a placeholder
 * inner Logger that forwards to a wrapped logger once one is set, and until then prints to
 * System.err when the level passes a threshold read from a system property at class load.
 * registerFactory initializes LogLevel with the factory's class loader, stores the factory and
 * wraps every placeholder still unwrapped. Loggers are cached in two maps, each locked on itself,
 * so repeat requests return the same object; level and call-stack settings pass through to the
 * factory and have no effect before one is registered.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging;

import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ProxyLogger
{
  public static final String COPYRIGHT =
  "Licensed Materials - Property of Example Corp.\n" +
  "\n" +
  "5724-L62\n" +
  "\n" +
  "(C) Copyright Example Corp. 2004, 2008 All Rights Reserved.\n" +
  "\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

  public static final String ID = "@(#)25 1.8.3.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/ProxyLogger.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/8/09 15:19:14";
  public static final String MAINT = "@(#) 150689,160441,162475,168727,176135,178795,184067,190669,190832,190925,191225,193320,197481,196648,PM02947";

	/**
	 * System property whose value, converted by LogLevel.getLogLevel, becomes the early-trace
	 * threshold in bWriteEarlyTrace.
	 */
	private static final String WRITE_EARLY_MSGS_PROP_KEY = "am.camtoolkit.gpe.write.early.trace";

	/**
	 * Created on first call to getInstance and never replaced.
	 */
	private static ProxyLogger instance = null;
    
  /**
   * Null until registerFactory sets it under the allLoggers lock; while null, getters create
   * placeholders and the pass-through settings methods return 0 or do nothing.
   */
  private ILoggerFactory loggerFactory;
  /**
   * Component name to trace logger; every access locks on this map.
   */
  private HashMap        allLoggers;
  /**
   * MsgLoggerKey to message logger, locked on itself like allLoggers.
   */
  private HashMap        allMsgLoggers;
    
  /**
   * Once either flag is true, initProxy skips LogLevel.init; initFailed keeps a failed init from
   * being retried.
   */
  private volatile boolean initOK     = false;
  private volatile boolean initFailed = false;
  
  /**
   * Fallback threshold compared with level.iLogLevel in shouldWriteTraceToSysLog; it stays 0 when
   * the property is unset.
   */
  private static byte bWriteEarlyTrace = 0;
  
  /**
   * The property is read inside doPrivileged so the read runs with this class's permissions rather
   * than those of whatever code first loads it; a missing property leaves the threshold at its
   * default.
   */
  static
  {
    String propLogLevel = (String)AccessController.doPrivileged(
      new PrivilegedAction()
      {
          public Object run()
          {
            String returnValue = System.getProperty(WRITE_EARLY_MSGS_PROP_KEY);
            return returnValue;
          }
       } 
     );
    if (propLogLevel != null)
    {
      bWriteEarlyTrace = LogLevel.getLogLevel(propLogLevel);
    }

  }
  
  /**
   * Placeholder logger: each call goes to wrappedLogger when it is set, otherwise writes to
   * System.err only if the level passes the early-trace threshold. Nothing is buffered, so events
   * below the threshold before wrapping are dropped.
   */
  private class Logger implements ITraceLogger
  {
  	/**
  	 * Message-logger form; registerFactory later passes msgCatalog to the factory's getMsgLogger.
  	 */
  	Logger(String component, String msgCatalog, ITraceLoggerInitNotifyRecipient toNotify)
  	{
  		this.component = component;
  		this.msgCatalog = msgCatalog;
      this.toNotify = toNotify;
		}
  	
  	/**
  	 * Trace-logger form; msgCatalog stays null and registerFactory asks the factory for a trace
  	 * logger.
  	 */
  	Logger(String component, ITraceLoggerInitNotifyRecipient toNotify)
  	{
  		this.component = component;
      this.toNotify = toNotify;
		}
  	
  	/**
  	 * Volatile so a logger set by registerFactory or getNonStaticTraceLogger on one thread is seen
  	 * by other threads calling log methods without locking; registerFactory sets it only while it
  	 * is null.
  	 */
  	volatile ITraceLogger wrappedLogger = null;
  	String component;
  	String msgCatalog;
    ITraceLoggerInitNotifyRecipient toNotify;
  	
  	/**
  	 * In fallback mode each entry overload prints "Method entry" as the message and its arguments
  	 * as Parm0, Parm1 and so on.
  	 */
  	public void entry(LogLevel level, Object loggingClass, String loggingMethod)
  	{
      if (wrappedLogger != null)
      {
        wrappedLogger.entry(level, loggingClass, loggingMethod);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method entry", null);
      }
  	}
  	
  	public void entry(LogLevel level, Object loggingClass, String loggingMethod, Object parm1)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.entry(level, loggingClass, loggingMethod, parm1);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method entry", new Object[] { parm1 });
      }
  	}
  	
  	public void entry(LogLevel level, Object loggingClass, String loggingMethod, Object parm1, Object parm2)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.entry(level, loggingClass, loggingMethod, parm1, parm2);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method entry", new Object[] { parm1, parm2 });
      }
  	}
  	
  	public void entry(LogLevel level, Object loggingClass, String loggingMethod, Object[] parm1)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.entry(level, loggingClass, loggingMethod, parm1);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method entry", parm1);
      }
  	}
  	
  	public void exit(LogLevel level, Object loggingClass, String loggingMethod)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exit(level, loggingClass, loggingMethod);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method exit", null);
      }
  	}
  	
  	/**
  	 * Primitive return values are boxed into a one-element array, so exit with int 42 prints
  	 * "Message=Method exit  Parm0=42".
  	 */
  	public void exit(LogLevel level, Object loggingClass, String loggingMethod, byte retValue)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exit(level, loggingClass, loggingMethod, retValue);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method exit", new Object[] { new Byte(retValue) });
      }
  	}
  	
  	public void exit(LogLevel level, Object loggingClass, String loggingMethod, short retValue)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exit(level, loggingClass, loggingMethod, retValue);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method exit", new Object[] { new Short(retValue) });
      }
  	}
  	
  	public void exit(LogLevel level, Object loggingClass, String loggingMethod, int retValue)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exit(level, loggingClass, loggingMethod, retValue);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method exit", new Object[] { new Integer(retValue) });
      }
  	}
  	
  	public void exit(LogLevel level, Object loggingClass, String loggingMethod, float retValue)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exit(level, loggingClass, loggingMethod, retValue);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method exit", new Object[] { new Float(retValue) });
      }
  	}
  	
  	public void exit(LogLevel level, Object loggingClass, String loggingMethod, double retValue)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exit(level, loggingClass, loggingMethod, retValue);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method exit", new Object[] { new Double(retValue) });
      }
  	}
  	
  	public void exit(LogLevel level, Object loggingClass, String loggingMethod, char retValue)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exit(level, loggingClass, loggingMethod, retValue);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method exit", new Object[] { new Character(retValue) });
      }
  	}
  	
  	public void exit(LogLevel level, Object loggingClass, String loggingMethod, boolean retValue)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exit(level, loggingClass, loggingMethod, retValue);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method exit", new Object[] { new Boolean(retValue) });
      }
  	}
  	
  	public void exit(LogLevel level, Object loggingClass, String loggingMethod, Object retValue)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exit(level, loggingClass, loggingMethod, retValue);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                          , "Method exit", new Object[] { retValue });
      }
  	}
  	
  	/**
  	 * The fallback prints only the stack trace, without class, method or level.
  	 */
  	public void exception(LogLevel level, Object loggingClass, String loggingMethod, Throwable throwable)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.exception(level, loggingClass, loggingMethod, throwable);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        throwable.printStackTrace(System.err);
      }
  	}
  	
  	/**
  	 * Before wrapping this reports the system-property threshold, so callers that check first skip
  	 * building arguments that would not be printed.
  	 */
  	public boolean isLogging(LogLevel level)
    {
      if (wrappedLogger != null)
      {
        return wrappedLogger.isLogging(level);
      }
      else
      {
    	  return shouldWriteTraceToSysLog(level);
      }
  	}
  	
  	/**
  	 * With no text the fallback line shows Message=null.
  	 */
  	public void log(LogLevel level, Object loggingClass, String loggingMethod)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.log(level, loggingClass, loggingMethod);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod, null, null);
      }
  	}
  	
  	public void log(LogLevel level, Object loggingClass, String loggingMethod, Object text)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.log(level, loggingClass, loggingMethod, text);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod, text, null);
      }
    }
    
    /**
     * The fallback prints msgText as the message and key as Parm0; the message catalog is not
     * consulted.
     */
    public void message(LogLevel level, Object loggingClass, String loggingMethod, String key, Object msgText)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.message(level, loggingClass, loggingMethod, key, msgText);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                            , msgText, new Object[] { key });
      }
    }
    
    /**
     * Only the key is printed, as Parm0, with Message=null.
     */
    public void message(LogLevel level, Object loggingClass, String loggingMethod, String key)
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.message(level, loggingClass, loggingMethod, key);
      }
      else if (shouldWriteTraceToSysLog (level))
      {
        writeTraceToSysLog (level, loggingClass, loggingMethod
                            , null, new Object[] { key });
      }
    }
    
    /**
     * Replaces the recipient used when registerFactory later asks the factory for the real
     * logger, and passes it on to the real logger once one is wrapped.
     */
    public void notifyWhenInitCompleted(ITraceLoggerInitNotifyRecipient toNotify)
    {
      this.toNotify = toNotify;
      if (wrappedLogger != null)
      {
        wrappedLogger.notifyWhenInitCompleted(toNotify);
      }
    }

    /**
     * False until wrapped; the getters use this to decide whether to notify a recipient at once.
     */
    public boolean isLoggerInitialized()
    {
      if (wrappedLogger != null)
      {
        return wrappedLogger.isLoggerInitialized();
      }
      else
      {
    	  return false;
      }
    }

    /**
     * Without a wrapped logger this returns false at once, without waiting, whatever maxTimeToWait
     * is.
     */
    public boolean waitForLogToInitialize(long maxTimeToWait)
    {
      if (wrappedLogger != null)
      {
        return wrappedLogger.waitForLogToInitialize(maxTimeToWait);
      }
      else
      {
    	  return false;
      }
    }

    /**
     * An empty string stands for no stack trace before wrapping.
     */
    public String getStackTrace(int maxLines, int linesToSuppress)
    {
      if (wrappedLogger != null)
      {
        return wrappedLogger.getStackTrace(maxLines, linesToSuppress);
      }
      else
      {
    	  return "";
      }
    }

    /**
     * Does nothing until a wrapped logger exists.
     */
    public void completeLoggerInitialization()
    {
      if (wrappedLogger != null)
      {
        wrappedLogger.completeLoggerInitialization();
      }
    }

	}
  
  /**
   * Key for allMsgLoggers combining component and catalog; both must be non-null because the
   * constructor calls hashCode on each. The hash is XOR of the two, so ("a","b") and ("b","a")
   * collide, but equals still tells them apart by field.
   */
  private static class MsgLoggerKey
  {
  	private String component;
  	private String msgCatalog;
  	private int hashValue;
  	
  	MsgLoggerKey(String component, String msgCatalog)
  	{
  		this.component = component;
  		this.msgCatalog = msgCatalog;
  		hashValue = component.hashCode() ^ msgCatalog.hashCode();
		}
  	
    public int hashCode()
    {
      return hashValue;
    }

    public boolean equals(Object o)
    {
      boolean bReturn = false;

      if (o instanceof MsgLoggerKey)
      {
        MsgLoggerKey otherKey = (MsgLoggerKey)o;

        // The stored hashes are compared first as a cheap mismatch test before the string
        // comparisons.
        bReturn = ((this.hashValue == otherKey.hashValue) &&
                   (this.component.equals(otherKey.component)) &&
                   (this.msgCatalog.equals(otherKey.msgCatalog))
                  );
      }
      return bReturn;
    }
  }
	
	/**
	 * Only getInstance calls this, so there is a single pair of logger maps.
	 */
	private ProxyLogger()
	{
		allLoggers = new HashMap();
		allMsgLoggers = new HashMap();
	}
	
	public static synchronized ProxyLogger getInstance()
	{
		// Synchronized so that threads racing here on first use all get the same instance.
		if (instance == null)
			instance = new ProxyLogger();
		return instance;
	}
	
  /**
   * Public entry for initializing LogLevel with a chosen class loader before any factory is
   * registered.
   */
  public static void init(ClassLoader cl)
  {
  	getInstance().initProxy(cl);
  }
	
	/**
	 * On failure an InvocationTargetException is unwrapped so the underlying cause's stack trace
	 * is printed, and initFailed stops any retry; registerFactory carries on either way.
	 */
	private void initProxy(ClassLoader cl)
	{
    if ((!initOK) &&
        (!initFailed))
    {
      try
      {
        LogLevel.init(cl);
        initOK = true;
      }
      catch (Throwable e)
      {
      	Throwable t = e;
      	if (t instanceof InvocationTargetException)
      	{
      		t = ((InvocationTargetException)t).getTargetException();
        }
      	t.printStackTrace(System.err);
        initFailed = true;
      }
    }
	}
	
  /**
   * Same as the two-argument form with no recipient to notify.
   */
  public static ITraceLogger getTraceLogger (String component)
  {
  	return getTraceLogger(component, null);
  }
  
  public static ITraceLogger getTraceLogger (String component, ITraceLoggerInitNotifyRecipient toNotify)
  {
  	ITraceLogger returnObject = getInstance().getNonStaticTraceLogger(component, toNotify);
  	return returnObject;
  }
  
  /**
   * Same as the three-argument form with no recipient to notify.
   */
  public static ITraceLogger getMessageLogger(String component, String msgCatalog)
  {
  	return getMessageLogger(component, msgCatalog, null);
  }
  
  public static ITraceLogger getMessageLogger(String component, String msgCatalog, ITraceLoggerInitNotifyRecipient toNotify)
  {
  	ITraceLogger returnObject = getInstance().getNonStaticMsgLogger(component, msgCatalog, toNotify);
  	return returnObject;
  }
  
  /**
   * The first lookup and the later store each take the map lock, but the factory call runs outside
   * it. If another thread stored a logger for the component in between, that one is returned and
   * the one built here is dropped.
   */
  private ITraceLogger getNonStaticTraceLogger (String component, ITraceLoggerInitNotifyRecipient toNotify)
  {
    ITraceLogger theLogger = null;
    boolean foundExistingLogger = false;
    
    synchronized (allLoggers)
    {
      theLogger = (ITraceLogger)allLoggers.get(component);
    }
    if (theLogger == null)
    {
      if (loggerFactory != null)
      {
        theLogger = loggerFactory.getTraceLogger(component, toNotify);
      }
      if (theLogger == null)
      {
        theLogger = new Logger(component, toNotify);
      }
      // loggerFactory is read under the same lock that registerFactory uses when it sets the
      // factory and copies the map. A placeholder stored after that copy is wrapped here, outside
      // the lock, because registerFactory's loop will not see it.
      ILoggerFactory lateFactory = null;
      synchronized (allLoggers)
      {
        ITraceLogger newLogger = (ITraceLogger)allLoggers.get(component);
        if (newLogger != null)
        {
          theLogger = newLogger;
          foundExistingLogger = true;
        }
        else
        {
          allLoggers.put(component, theLogger);
          if (theLogger instanceof Logger)
          {
            lateFactory = loggerFactory;
          }
        }
      }
      if (lateFactory != null)
      {
        ((Logger)theLogger).wrappedLogger = lateFactory.getTraceLogger(component, toNotify);
      }
    }
    else
    {
      foundExistingLogger = true;
    }
    
    // A new logger was already given toNotify when it was built; an existing one was not, so the
    // recipient is told right away if that logger is already initialized.
    if (foundExistingLogger)
    {
      if ((theLogger.isLoggerInitialized()) &&
      		(toNotify != null))
      {
      	toNotify.notifyTraceLoggerInitialized(theLogger);
      }
    }
    
    return theLogger;
  }
  
  /**
   * Unlike the trace path, lookup, factory call and store all happen under one lock, so concurrent
   * callers for the same key always share the first logger, and the factory runs while the lock is
   * held.
   */
  private ITraceLogger getNonStaticMsgLogger (String component, String msgCatalog, ITraceLoggerInitNotifyRecipient toNotify)
  {
    ITraceLogger theLogger = null;
    boolean foundExistingLogger = false;
    
    synchronized(allMsgLoggers)
    {
      MsgLoggerKey key = new MsgLoggerKey(component, msgCatalog);
      theLogger = (ITraceLogger)allMsgLoggers.get(key);
      if (theLogger == null)
      {
        if (loggerFactory != null)
        {
          theLogger = loggerFactory.getMsgLogger(component, msgCatalog, toNotify);
        }
        if (theLogger == null)
        {
          theLogger = new Logger(component, msgCatalog, toNotify);
        }
        // A placeholder stored here is wrapped only by a later registerFactory call.
        allMsgLoggers.put(key, theLogger);
      }
      else
      {
        foundExistingLogger = true;
      }
    }
    
    if (foundExistingLogger)
    {
      if ((theLogger.isLoggerInitialized()) &&
      		(toNotify != null))
      {
      	toNotify.notifyTraceLoggerInitialized(theLogger);
      }
    }
    
    return theLogger;
  }
  
  /**
   * initProxy runs first with the factory's class loader so LogLevel is ready before real loggers
   * are requested. Values are copied out of each map so the factory is called without holding map
   * locks. Only placeholders still unwrapped are touched, so loggers the factory returned
   * directly, or placeholders already wrapped, keep what they have.
   */
  public void registerFactory(ILoggerFactory loggerFactory)
  {
    initProxy(loggerFactory.getClass().getClassLoader());
  	// The factory is set and the values are copied under the map's lock; a placeholder stored
  	// after the copy is wrapped by the thread that stored it.
  	List listOfLoggers;
  	synchronized (allLoggers)
  	{
  	  this.loggerFactory = loggerFactory;
  	  listOfLoggers = new ArrayList(allLoggers.values());
  	}
  	Iterator iter = listOfLoggers.iterator();
  	while (iter.hasNext())
  	{
  		Object maybeLogger = iter.next();
  		if (maybeLogger instanceof Logger)
  		{
  			Logger logger = (Logger)maybeLogger;
  			if (logger.wrappedLogger == null)
  			{
  				// Each placeholder's own recipient is passed on, so a recipient registered before
  				// the factory existed is still notified by the real logger.
  				logger.wrappedLogger = loggerFactory.getTraceLogger(logger.component, logger.toNotify);
  			}
  		}
  	}
  	synchronized (allMsgLoggers)
  	{
  	  listOfLoggers = new ArrayList(allMsgLoggers.values());
  	}
  	iter = listOfLoggers.iterator();
  	while (iter.hasNext())
  	{
  		Object maybeLogger = iter.next();
  		if (maybeLogger instanceof Logger)
  		{
  			Logger logger = (Logger)maybeLogger;
  			if (logger.wrappedLogger == null)
  			{
  				// Message placeholders get a message logger for their stored catalog rather than a
  				// trace logger.
  				logger.wrappedLogger = loggerFactory.getMsgLogger(logger.component, logger.msgCatalog, logger.toNotify);
  			}
  		}
  	}
  }
  
  /**
   * Lower iLogLevel values pass more easily: with the threshold at 3, levels with iLogLevel 1, 2
   * or 3 print and 4 does not.
   */
  static boolean shouldWriteTraceToSysLog(LogLevel level)
  {
	  if (level.iLogLevel <= bWriteEarlyTrace)
		  return true;
	  return false;
  }
  
  /* ********************************************************************************
   * Utility method to write trace data to System.err
   * ******************************************************************************** */
    
  static void writeTraceToSysLog( LogLevel level
                                , Object   clazz
                                , String   method
                                , Object   message
                                , Object[] parms
                                )
  {
    // Builds one line such as "Time=<millis>  LogLevel=<level>  Class=<obj>  Method=<name>
    // Message=<text>  Parm0=<p>", printing "null" for each absent field. Throwable is caught so a
    // failing toString on an argument prints a stack trace instead of reaching the code being
    // traced.
    try
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Time=").append(Long.toString(System.currentTimeMillis()));
        sb.append("  LogLevel=").append(level.getLogLevel());
        sb.append("  Class=").append((clazz !=null) ? clazz.toString() : "null");
        sb.append("  Method=").append((method !=null) ? method : "null");
        sb.append("  Message=").append((message !=null) ? message.toString() : "null");
        
        if (parms != null)
        {
            // Parameter labels count from 0 in array order.
            for (int i=0; i < parms.length; i++)
            {
               sb.append("  Parm")
                 .append(Integer.toString(i))
                 .append("=")
                 .append( (parms[i] !=null) ? parms[i].toString() : "null");
            }
        }
        
        System.err.println(sb.toString() );
    }
    catch (Throwable t)
    {
    	t.printStackTrace(System.err);
    }
  }
  
  /**
   * Returns the factory's count of changed loggers, or 0 with no factory; the fallback threshold
   * is never changed here.
   */
  public int resetLogLevel (String componentNameMask, LogLevel logLevel)
  {
    int numChanged = 0;
    
    if (loggerFactory != null)
    {
      numChanged = loggerFactory.resetLogLevel(componentNameMask, logLevel);
    }
    
    return numChanged;
  }
  
  /**
   * Ignored until a factory is registered.
   */
  public void setCallStackDisplay(int newValue)
  {
    if (loggerFactory != null)
    {
      loggerFactory.setCallStackDisplay(newValue);
    }
  }
 
  /**
   * Returns 0 when no factory is registered.
   */
  public int getCallStackDisplay()
  {
    int iReturn = 0;
  
    if (loggerFactory != null)
    {
      iReturn = loggerFactory.getCallStackDisplay();
    }
    return iReturn;
  }

}
