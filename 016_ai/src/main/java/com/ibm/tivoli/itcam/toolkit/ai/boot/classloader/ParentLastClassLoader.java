/*
 * Loads classes and resources from a fixed list of directories and .jar or .zip files, by default
 * looking there before asking the parent loader, except for class names that start with a prefix
 * taken from system properties. A lookup turns each class path URL into a File, then opens a plain
 * file or an entry of an archive, and getClassFileImage reads the bytes that defineClass needs.
 * Archives are opened once per canonical path and shared through a static cache guarded by a lock.
 * Each open entry stream holds an in-use count on its archive, and a timer task closes archives
 * that are idle and not in use.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.classloader;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * With parentLast true, local lookup comes before the parent for both classes and
 * getResourceAsStream, and with false the standard ClassLoader order is used. In both modes
 * findClass still searches the local class path.
 */
public class ParentLastClassLoader extends SecureClassLoader
{
	/**
	 * Chosen once in the constructor and never changed, so each loader keeps one lookup order for
	 * its whole life.
	 */
	private boolean parentLast;

	/**
	 * The constructor's URLs with repeats removed, searched in order so that the first entry
	 * holding a name wins.
	 */
	private URL[] classPath;

	/**
	 * Maps a class name to the Class this loader defined for it, so a later request returns that
	 * Class instead of defining the same name twice, which defineClass would reject.
	 */
	private HashMap/*<String, Class>*/ classesLoaded;

    /**
     * Shared by every loader in the JVM, so two loaders whose class paths name the same archive
     * use one open ZipFile. Reads and writes happen only while zipFileCacheLock is held.
     */
    static HashMap/*<String (canonical path to zip file), ZipFile>*/ zipFileCache = new HashMap();
    static Lock zipFileCacheLock = new Lock("zipFileCache");

    /**
     * Static, so the idle scan is scheduled at most once per loaded copy of this class. It stays
     * false, and each later cache lookup tries again, until a Timer is actually available.
     */
    private static boolean timerTaskScheduled = false;
    /**
     * First delay and period of the idle scan. An archive is closed only when it is idle for
     * longer than INACTIVE_DELETE_THRESHOLD, so one that goes unused after its last search is
     * closed by a scan between 10 and 12 minutes later.
     */
    static final long TIMER_TASK_SCHEDULE_FREQUENCY = 2L * 60L * 1000L; /* 2 minutes */
    static final long INACTIVE_DELETE_THRESHOLD = 10L * 60L * 1000L; /* 10 minutes */
    
	/* When a class is not found locally it is recorded in this list. Do not
	 * bother look up any class once it is in this list.
	 */
	private static final int RECENT_FAILED_SEARCH_LIST_MAX_SIZE = 10;
	/**
	 * A LinkedList used first in, first out. Once the 11th name is added, the oldest is removed,
	 * so at most ten names are remembered and a name that has dropped out is searched for again.
	 */
	private List/*<String>*/ recentFailedSearchClassNames;

	/**
	 * Every trace call below first checks that this is non-null, initialized and at the right
	 * level, so the class also works before logging is set up.
	 */
	private static ITraceLogger traceLogger = null;
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.boot.classloader.ParentLastClassLoader";

    /**
     * Runs once when the class is initialized: it gets the trace logger, then builds
     * classPrefixesToIgnore from system properties.
     */
    static
    {
		traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);
		
		// The properties are read in a privileged block so that a security manager checks this
		// class's permissions rather than those of its callers.
		Properties allSysProps = (Properties)java.security.AccessController.doPrivileged(
			new java.security.PrivilegedAction()
			{
				public Object run()
				{
			        Properties returnObject = System.getProperties();
					return returnObject;						
				}
			}
		);
		
		// Every property whose key starts with the literal below, for example two keys ending in
		// .1 and .2, adds its value as one prefix. Only the values are used, and the order follows
		// the properties iteration.
		List listOfIgnorePrefixes = new ArrayList();
		// Locking the Properties object keeps other threads from changing it while its entry set
		// is iterated.
		synchronized(allSysProps)
		{
			Iterator iter = allSysProps.entrySet().iterator();
			while(iter.hasNext())
			{
			    Map.Entry nextProp = (Map.Entry)iter.next();
			    String propKey = (String)nextProp.getKey();
			    String propValue = (String)nextProp.getValue();
			    
			    if (propKey.startsWith("am.camtoolkit.gpe.parentlast.ignore.class"))
			    {
			    	listOfIgnorePrefixes.add(propValue);
			    }
			}
		}

		// classPrefixesToIgnore is declared at the end of the class without an initializer, so the
		// array assigned here is not replaced later in class initialization. With no matching
		// properties it is an empty array, and no class name is then ignored.
		classPrefixesToIgnore = new String[listOfIgnorePrefixes.size()];
		listOfIgnorePrefixes.toArray(ParentLastClassLoader.classPrefixesToIgnore);
    }

    /**
     * A ZipFile that records when it was last searched and how many open streams rely on it.
     * ScanForInactiveZipFiles uses both values to decide when it may close the archive.
     */
    private static class ManagedZipFile extends ZipFile
    {
        /**
         * Set by the constructor and by each getEntry call that does not throw. Opening or reading
         * an entry stream does not update it.
         */
        long timeLastSearch;
        private Lock lock;
        /**
         * Raised by locateCachedZipFile and lowered when an entry stream is closed. Only a value
         * of 0 or less lets the scanner close the archive.
         */
        private int inUseCount;
        
		ManagedZipFile(File file)
			throws IOException
		{
			super(file);
			
			
			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MID))
			{
				traceLogger.entry(LogLevel.DEBUG_MID, this, "ManagedZipFile(File file)", file);
			}
			
			timeLastSearch = System.currentTimeMillis();

			// Each archive gets its own lock for inUseCount, apart from the cache-wide lock.
			lock = new Lock("ManagedZipFile lock for " + file.getCanonicalPath());

			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MID))
			{
				traceLogger.exit(LogLevel.DEBUG_MID, this, "ManagedZipFile(File file)");
			}
		}

		/**
		 * Any Throwable from the lookup is logged and treated as "not found", so callers see null
		 * rather than an exception. timeLastSearch is updated only when the lookup succeeds.
		 */
		public ZipEntry getEntry(String name)
		{
			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MAX))
			{
				traceLogger.entry(LogLevel.DEBUG_MAX, this, "ManagedZipFile.getEntry(String name)", name);
			}
			
			ZipEntry returnEntry = null;
			try
			{
				returnEntry = super.getEntry(name);
				timeLastSearch = System.currentTimeMillis();
			}
			catch(Throwable t)
			{
				if (traceLogger != null &&
					traceLogger.isLoggerInitialized() &&
					traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, this, "ManagedZipFile.getEntry(String name)", t);
				}
			}

			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MAX))
			{
				traceLogger.exit(LogLevel.DEBUG_MAX, this, "ManagedZipFile.getEntry(String name)", returnEntry);
			}
			
			return returnEntry;
		}
		
		/**
		 * If the lock cannot be taken the error is only logged and the count stays as it was.
		 */
		void setInUse()
		{
			try
			{
				lock.obtainExclusive();
				try
				{
					inUseCount++;
				}
				finally
				{
					lock.release();
				}
			}
			catch(Throwable t)
			{
				if (traceLogger != null &&
					traceLogger.isLoggerInitialized() &&
					traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, ParentLastClassLoader.class, "ManagedZipFile.setInUse()", t);
				}
			}
		}
		
		void notInUse()
		{
			try
			{
				lock.obtainExclusive();
				try
				{
					inUseCount--;
				}
				finally
				{
					lock.release();
				}
			}
			catch(Throwable t)
			{
				if (traceLogger != null &&
					traceLogger.isLoggerInitialized() &&
					traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, ParentLastClassLoader.class, "ManagedZipFile.notInUse()", t);
				}
			}
		}
		
		/**
		 * Starts as true, so if the lock fails the archive counts as in use and the scanner leaves
		 * it open rather than closing it under a reader.
		 */
		boolean isInUse()
		{
			boolean bReturn = true;
			try
			{
				lock.obtainShared();
				try
				{
					bReturn = (inUseCount > 0);
				}
				finally
				{
					lock.release();
				}
			}
			catch(Throwable t)
			{
				if (traceLogger != null &&
					traceLogger.isLoggerInitialized() &&
					traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, ParentLastClassLoader.class, "ManagedZipFile.isInUse()", t);
				}
			}
			
			return bReturn;			
		}
    }
    
	/**
	 * Lets the lookup code treat a loose file and an archive entry the same way: a stream to read,
	 * plus a close that releases whatever the stream holds.
	 */
	private interface IInputStreamWrapper
	{
		InputStream getInputStream();
		void close()
			throws IOException;
	}

	/**
	 * Opens the file at once in the constructor, so a missing or unreadable file fails there with
	 * an IOException.
	 */
	private class InputStreamFromFile implements IInputStreamWrapper
	{
		private InputStream inputStream;

		InputStreamFromFile(File file)
			throws IOException
		{
			inputStream = new FileInputStream(file);
		}

		public InputStream getInputStream()
		{
			return inputStream;
		}

		public void close()
			throws IOException
		{
			inputStream.close();
		}
	}

	/**
	 * After construction, getInputStream is null when the archive or entry was not found, and
	 * getInputStreamFromZip checks that case.
	 */
	private class InputStreamWithinZip implements IInputStreamWrapper
	{
		private InputStream inputStream;
		private ManagedZipFile zipFile;

		InputStreamWithinZip(File file, String resourceName)
			throws IOException
		{
			try
			{
				// locateCachedZipFile has already incremented the in-use count. It is decremented
				// when the returned entry stream is closed, or in the finally block below when no
				// stream is opened, so the count covers the lifetime of the returned stream.
				zipFile = locateCachedZipFile(file);
				if (zipFile != null)
				{
					ZipEntry zipEntry = zipFile.getEntry(resourceName);
					if (zipEntry != null)
					{
						// A final local copy, so the anonymous stream below keeps its own
						// reference to the archive whose count it must lower.
						final ManagedZipFile openZipFile = zipFile;
						inputStream = new FilterInputStream(zipFile.getInputStream(zipEntry))
						{
							private boolean closed = false;

							// The closed flag makes a second close call do nothing, so the
							// archive's in-use count is lowered once per stream even when both
							// LocallyFoundClass.close and a wrapper close run. notInUse sits in
							// finally so the count is lowered even when closing the underlying
							// stream throws.
							public synchronized void close()
								throws IOException
							{
								if (! closed)
								{
									closed = true;
									try
									{
										super.close();
									}
									finally
									{
										openZipFile.notInUse();
									}
								}
							}
						};
					}
				}
			}
			finally
			{
				// Here the archive was marked in use but no stream now owns that mark, because the
				// entry was missing or getInputStream threw, so the count is released at once.
				if (zipFile != null && inputStream == null)
				{
					zipFile.notInUse();
				}
			}
		}

		public InputStream getInputStream()
		{
			return inputStream;
		}

		public void close()
			throws IOException
		{
			if (inputStream != null)
			{
				inputStream.close();
			}
		}
	}

	/**
	 * Holds an open stream to one class file found on the class path, together with its name and
	 * the class path URL it came from. close must be called to release the stream and, for an
	 * archive, the archive's in-use count.
	 */
	private class LocallyFoundClass implements ILoadedClassFile
	{
		IInputStreamWrapper inputStream;
		CodeSource codeSource;
		String className;

		LocallyFoundClass(String className, IInputStreamWrapper inputStream, URL url)
		{
			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MAX))
			{
				traceLogger.entry(LogLevel.DEBUG_MAX, this, "LocallyFoundClass(String className, IInputStreamWrapper inputStream, URL url)", new Object[]{className, inputStream, url});
			}
			
			this.className = className;
			this.inputStream = inputStream;
			// The code source is the class path entry itself, a directory or an archive, with no
			// certificates. Classes defined from the same entry therefore share one code location.
			codeSource = new CodeSource(url, (Certificate[])null);

			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MAX))
			{
				traceLogger.exit(LogLevel.DEBUG_MAX, this, "LocallyFoundClass(String className, IInputStreamWrapper inputStream, URL url)");
			}
		}

		public String getClassName()
		{
			return className;
		}

		/**
		 * The stream is read in a privileged block. An IOException is returned from it as an
		 * ordinary object and thrown again outside, because PrivilegedAction.run cannot throw
		 * checked exceptions.
		 */
		public byte[] getClassFileImage()
			throws IOException
		{
			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MAX))
			{
				traceLogger.entry(LogLevel.DEBUG_MAX, this, "getClassFileImage()");
			}
			
			Object maybeByteArray = java.security.AccessController.doPrivileged(
				new java.security.PrivilegedAction()
				{
					public Object run()
					{
						Object returnObject = null;
				        BufferedInputStream bis = new BufferedInputStream(inputStream.getInputStream());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						BufferedOutputStream bos = new BufferedOutputStream(baos);
						try
						{
							try
							{
								do
								{
    						        // Each pass reads as many bytes as available() reports.
    						        // Reading stops when available() reports 0 or read returns -1,
    						        // and the bytes gathered so far form the image.
    						        int available = bis.available();
						            if (available > 0)
						            {
							            byte[] byteArray = new byte[available];
						                int bytesRead = bis.read(byteArray, 0, byteArray.length);
						                if (bytesRead > 0)
						                {
						                    bos.write(byteArray, 0, bytesRead);
						                }
						                else if (bytesRead == -1)
						                {
						                	/* End of stream */
						                	break;
						                }
						            }
						            else
						            {
						            	break;
						            }
     								
     							} while (true);
							}
							finally
							{
								// Closing bos flushes its buffer into baos, so toByteArray
								// afterward returns every byte written.
								bis.close();
								bos.close();
							}

							returnObject = baos.toByteArray();
						}
						catch(IOException t)
						{
							returnObject = t;
						}

						return returnObject;
					}
				}
			);

			byte[] returnByteArray = null;
			if (maybeByteArray != null)
			{
				if (maybeByteArray instanceof IOException)
				{
					throw (IOException)maybeByteArray;
				}

				returnByteArray = (byte[])maybeByteArray;
			}

			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MAX))
			{
				traceLogger.exit(LogLevel.DEBUG_MAX, this, "getClassFileImage()");
			}
			
			return returnByteArray;
		}

		public CodeSource getCodeSource()
		{
			return codeSource;
		}

		/**
		 * Closes the stream returned by the wrapper. For an archive entry that stream's close also
		 * lowers the archive's in-use count. An IOException is logged, or printed to standard
		 * error when the logger is not ready, and is not passed on.
		 */
		public void close()
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.getInputStream().close();
				}
				catch(IOException e)
				{
					if (traceLogger != null &&
						traceLogger.isLoggerInitialized())
					{
						if (traceLogger.isLogging(LogLevel.ERROR))
						{
							traceLogger.exception(LogLevel.ERROR, this, "close()", e);
						}
					}
					else
					{
						e.printStackTrace(System.err);
					}
				}
			}
		}
	}

	/**
	 * Passing a null parent means SecureClassLoader uses its default parent delegation, and
	 * parent-last lookup is on.
	 */
	public ParentLastClassLoader(URL[] classPath)
	{
		this(classPath, null, true);
	}

	public ParentLastClassLoader(URL[] classPath, ClassLoader parent)
	{
		this(classPath, parent, true);
	}

	public ParentLastClassLoader(URL[] classPath, ClassLoader parent, boolean parentLast)
	{
		super(parent);
		
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			traceLogger.entry(LogLevel.DEBUG_MIN, this, "ParentLastClassLoader(URL[] classPath, ClassLoader parent, boolean parentLast)", new Object[]{classPath, parent, new Boolean(parentLast)});
		}
		
		this.parentLast = parentLast;

		// Duplicates are removed once, here, so the search loops later never scan the same
		// location twice.
		this.classPath = removeDups(classPath);
		classesLoaded = new HashMap();
		recentFailedSearchClassNames = new LinkedList();

		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			traceLogger.exit(LogLevel.DEBUG_MIN, this, "ParentLastClassLoader(URL[] classPath, ClassLoader parent, boolean parentLast)");
		}
	}

	/**
	 * Reached through the standard ClassLoader.loadClass after the parent fails, in both modes. A
	 * class not found locally, including one in the recent-failure list, becomes
	 * ClassNotFoundException instead of a null result.
	 */
	protected Class findClass(String name)
		throws ClassNotFoundException
	{
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "findClass(String name)", name);
		}
		
		Class returnClass = null;
		try
		{
		    returnClass = findClassLocally(name);
		}
		catch(Exception ioe)
		{
			if (traceLogger != null &&
				traceLogger.isLoggerInitialized())
			{
				if (traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, this, "findClass(String name)", ioe);
				}
			}
			else
			{
				ioe.printStackTrace(System.err);
			}
		    // Any exception from reading or defining the class, including a LinkageError wrapped
		    // by the caller's handler, is turned into ClassNotFoundException with the original as
		    // its cause.
		    throw new ClassNotFoundException(ioe.toString(), ioe);
		}

		if (returnClass == null)
		{
			throw new ClassNotFoundException();
		}

		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "findClass(String name)", returnClass);
		}
		
		return returnClass;
	}

	/**
	 * With parentLast, each class path entry is tried in order and the first hit is returned. The
	 * parent is asked only if no entry holds the name. Closing the returned stream releases the
	 * archive's in-use count.
	 */
	public InputStream getResourceAsStream(String name)
	{
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getResourceAsStream(String name)", name);
		}
		
		InputStream returnObject = null;
		if(! parentLast)
		{
			returnObject =  super.getResourceAsStream(name);
		}
		else {
		    // The try covers the whole loop, so an IOException from one entry logs and ends the
		    // local search, and the lookup then falls back to the parent.
		    try
		    {
				for(int i=0; i < classPath.length; i++)
				{
					IInputStreamWrapper is = findResourceInURL(name, classPath[i]);
					if(is != null)
					{
					    returnObject = is.getInputStream();
					    break;
					}
				}
		    }
		    catch(IOException ioe)
		    {
				if (traceLogger != null &&
					traceLogger.isLoggerInitialized())
				{
					if (traceLogger.isLogging(LogLevel.ERROR))
					{
						traceLogger.exception(LogLevel.ERROR, this, "getResourceAsStream(String name)", ioe);
					}
				}
				else
				{
					ioe.printStackTrace(System.err);
				}
		    }

		    if (returnObject == null)
		    {
		        returnObject = super.getResourceAsStream(name);
		    }
		}
		
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getResourceAsStream(String name)", returnObject);
		}
		
        return returnObject;
	}

	/**
	 * The URL of a resource of this loader's class path, so that a lookup by URL (getResource,
	 * ResourceBundle.getBundle) finds what getResourceAsStream finds.
	 */
	protected URL findResource(String name)
	{
		// Each entry has its own try, so an unreadable entry is skipped and later entries are
		// still tried.
		for (int i = 0; i < classPath.length; i++)
		{
			try
			{
				IInputStreamWrapper is = findResourceInURL(name, classPath[i]);
				if (is != null)
				{
					// Only used to confirm that the resource exists. Closing here releases the
					// archive in-use count the probe took.
					is.close();
					File file = toFile(classPath[i]);
					// A directory hit gives a file: URL for the resource itself. An archive hit
					// gives a jar: URL, for example jar:file:/opt/lib/a.jar!/com/x/r.properties
					// for a.jar and com/x/r.properties.
					return file.isDirectory() ? new File(file, name).toURI().toURL()
							: new URL("jar:" + file.toURI().toURL() + "!/" + name);
				}
			}
			catch (IOException e)
			{
				// not readable there: the next class path entry is searched
			}
		}
		return null;
	}

	/**
	 * In parent-last mode, local lookup runs first unless the name starts with an ignored prefix.
	 * Any name still unresolved goes to super.loadClass, which asks the parent and then calls
	 * findClass. An ignored class can therefore still be loaded locally when the parent cannot
	 * supply it.
	 */
	protected Class loadClass(String name, boolean resolve)
		throws ClassNotFoundException
	{
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "loadClass(String name, boolean resolve)", name, new Boolean(resolve));
		}
		
		// Stays 0 unless DEBUG_MIN tracing is on when the call starts, and is then used to log how
		// long the load took.
		long timeStartClassLoad = 0L;
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			timeStartClassLoad = System.currentTimeMillis();
		}
			
		Class returnClass = null;
		if(! parentLast)
		{
			returnClass = super.loadClass(name, resolve);
		}
		else
		{
		    if (! shouldIgnoreClassLoad(name))
		    {
				try
				{
					returnClass = findClassLocally(name);

					// resolveClass is called only for a class found locally. The fallback below
					// passes resolve on to super.loadClass.
					if (resolve && (returnClass != null))
					{
					    resolveClass(returnClass);
					}
				}
				catch(Exception ioe)
				{
					if (traceLogger != null &&
						traceLogger.isLoggerInitialized())
					{
						if (traceLogger.isLogging(LogLevel.ERROR))
						{
							traceLogger.exception(LogLevel.ERROR, this, "loadClass(String name, boolean resolve)", ioe);
						}
					}
					else
					{
						ioe.printStackTrace(System.err);
					}
				    throw new ClassNotFoundException(ioe.toString(), ioe);
				}
		    }

		    if (returnClass == null)
		    {
		        returnClass = super.loadClass(name, resolve);
		    }
		}

		if (returnClass == null)
		{
			throw new ClassNotFoundException();
		}

		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			long timeFinishClassLoad = System.currentTimeMillis();
			long classLoadTime = timeFinishClassLoad - timeStartClassLoad;
			traceLogger.log(LogLevel.DEBUG_MIN, this, "loadClass(String name, boolean resolve)", "The time to load class " + name + " is " + Long.toString(classLoadTime) + " milli-seconds");
		}

		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "loadClass(String name, boolean resolve)", returnClass);
		}
		
		return returnClass;
	}

	/**
	 * Synchronized on the loader, so classesLoaded and the failure list change together and one
	 * name is never defined twice by racing threads. Returns null when the class is not on the
	 * local class path, and callers then decide on the parent fallback.
	 */
	private synchronized Class findClassLocally(String name)
			throws Exception
	{
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "findClassLocally(String name)", name);
		}
		
	    Class returnClass = null;
        returnClass = (Class)classesLoaded.get(name);
        
        if (returnClass == null)
        {
        	// A name that recently failed is not searched again. For example, with a hundred calls
        	// for a missing class, only the first scans the class path until ten other failures
        	// push the name out.
        	if (! recentFailedSearchClassNames.contains(name))
        	{
				ILoadedClassFile found = getClassLocally(name);
				
				if(found != null)
				{
	                byte[] classBytes = found.getClassFileImage();
	                // The class is cached right after it is defined, and the file stream is
	                // released only after a successful define.
	                returnClass = defineClass(name, classBytes, 0, classBytes.length, found.getCodeSource());	                
	                classesLoaded.put(name, returnClass);
	                found.close();
				}
				else
				{
					recentFailedSearchClassNames.add(name);
					if (recentFailedSearchClassNames.size() > RECENT_FAILED_SEARCH_LIST_MAX_SIZE)
					{
						recentFailedSearchClassNames.remove(0);
					}
				}
        	}
        }
        
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "findClassLocally(String name)", returnClass);
		}
		
        return returnClass;
	}

	/**
	 * Public, and returns a still-open class file without defining it. The caller owns the result
	 * and must close it.
	 */
	public ILoadedClassFile getClassLocally(String name)
		throws IOException
	{
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getClassLocally(String name)", name);
		}
		
		LocallyFoundClass returnObject = null;
		// For example, com.x.Foo becomes com/x/Foo.class, the path used both in directories and in
		// archives.
		String resourceName = name.replace('.', '/') + ".class";

		for(int i=0; i < classPath.length; i++)
		{
			IInputStreamWrapper is = findResourceInURL(resourceName, classPath[i]);
			if(is != null)
			{
				returnObject = new LocallyFoundClass(name, is, classPath[i]);
				break;
			}
		}
		
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "getClassLocally(String name)", returnObject);
		}
		
		return returnObject;
	}

	/**
	 * Returns a wrapper with an open stream, or null when the URL names something that does not
	 * exist, is neither a directory nor a .jar or .zip file, or lacks the resource. An IOException
	 * is thrown instead of null when opening fails.
	 */
	private IInputStreamWrapper findResourceInURL(String resourceName, URL url)
		throws IOException
	{
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "findResourceInURL(String resourceName, URL url)", resourceName, url);
		}
		
		IInputStreamWrapper returnObject = null;

		// The file system is accessed in a privileged block, and an IOException is carried out as
		// the return value and thrown again below.
		Object maybeInputStream = java.security.AccessController.doPrivileged(
			new java.security.PrivilegedAction()
			{
				public Object run()
				{
					Object returnObject = null;
	                try
	                {
						File file = toFile(url);
						if (file.exists())
						{
						    if(file.isDirectory())
						    {
						        File foundResourceFile = findResourceFileInDirectory(file, resourceName);
		                        if (foundResourceFile != null)
						        {
							        returnObject = new InputStreamFromFile(foundResourceFile);	
						        }							
						    }
						    else if((file.getName().endsWith(".jar")) || (file.getName().endsWith(".zip")))
						    {
						        // Only the file name's extension decides whether a plain file is
						        // read as an archive. Any other existing file yields null.
						        returnObject = getInputStreamFromZip(file, resourceName);	
						    }
					    }
	                }
	                catch(IOException e)
	                {
	                	returnObject = e;
	                }
	
	                return returnObject;
				}
			}
		);

		if (maybeInputStream != null)
		{
			if (maybeInputStream instanceof IOException)
			{
				throw (IOException)maybeInputStream;
			}

			returnObject = (IInputStreamWrapper)maybeInputStream;
		}
		
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "findResourceInURL(String resourceName, URL url)", returnObject);
		}
		
		return returnObject;
	}

	/**
	 * resourceName uses '/' separators and is resolved under the directory. A missing path, or one
	 * that is a directory, gives null, so only a regular file counts as found.
	 */
	private File findResourceFileInDirectory(File directory, String resourceName)
			throws IOException
	{
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "findResourceFileInDirectory(File directory, String resourceName)", directory, resourceName);
		}
		
		File resourceFile = new File(directory, resourceName);
        if((!resourceFile.exists() || resourceFile.isDirectory()))
        {
            resourceFile = null;
        }
        
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "findResourceFileInDirectory(File directory, String resourceName)", resourceFile);
		}
		
        return resourceFile;
	}

	/**
	 * Returns null, not an empty wrapper, when the archive lacks the entry. The wrapper's
	 * constructor has already given back the in-use count in that case.
	 */
	private IInputStreamWrapper getInputStreamFromZip(File file, String resourceName)
	                                                                   throws IOException
	{
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getInputStreamFromZip(File file, String resourceName)", file, resourceName);
		}
		
	    InputStreamWithinZip returnObject = new InputStreamWithinZip(file, resourceName);
	    if (returnObject.getInputStream() == null)
	    {
	    	returnObject.close();
	    	returnObject = null;
	    }
	    
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "getInputStreamFromZip(File file, String resourceName)", returnObject);
		}
		
	    return returnObject;
	}

	/**
	 * Scans only archive entries of the class path, not directories, and returns one open
	 * LocallyFoundClass for each matching entry, in class path order. The caller must close each
	 * result to release its archive's in-use count. An empty array is returned when nothing
	 * matches.
	 */
	public ILoadedClassFile[] getClassesMatchingMask(String classNameMask)
	{
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			traceLogger.entry(LogLevel.DEBUG_MIN, this, "getClassesMatchingMask(String classNameMask)", classNameMask);
		}
		
		ILoadedClassFile[] returnArray = null;
		ArrayList listOfMatches = new ArrayList();
		// The mask is compared with entry paths, so a class name mask such as com.x.Foo becomes
		// com/x/Foo.class before matching.
		StringMask mask = new StringMask((classNameMask.replace('.', '/') + ".class"));

		java.security.AccessController.doPrivileged(
				new java.security.PrivilegedAction()
				{
					public Object run()
					{
						for(int i=0; i < classPath.length; i++)
						{
							try
							{
								File nextFile = toFile(classPath[i]);
								if (nextFile.exists() && (! nextFile.isDirectory()) && (nextFile.getName().endsWith(".jar") || (nextFile.getName()).endsWith(".zip")))
								{
									// A separate, uncached ZipFile is used only to list the
									// entries and is closed in finally. The streams handed out
									// come from the cached ManagedZipFile through
									// getInputStreamFromZip, so closing this one does not affect
									// them.
									ZipFile zipFile = null;
									try
									{
										zipFile = new ZipFile(nextFile);
										Enumeration zipEntries = zipFile.entries();
	                                    while (zipEntries.hasMoreElements())
	                                    {
	                                       	ZipEntry nextZipEntry = (ZipEntry)zipEntries.nextElement();
	                                        if (! nextZipEntry.isDirectory())
	                                        {
	                                            
	                                            String resourceName = nextZipEntry.getName();
	                                            if (mask.matches(resourceName))
	                                            {
	                                                IInputStreamWrapper inputStream = getInputStreamFromZip(toFile(classPath[i]), resourceName);
	                                                if (inputStream != null)
	                                                {
	                                                	// Removes the six characters of ".class" and turns
	                                                	// slashes into dots, for example com/x/Foo.class
	                                                	// becomes com.x.Foo.
	                                                	String className = resourceName.substring(0, resourceName.length() - 6).replace('/', '.');
	                                                	listOfMatches.add(new LocallyFoundClass(className, inputStream, classPath[i]));
	                                                }
	                                            }
	                                        }
	                                    }
									}
									finally
									{
										if (zipFile != null)
										{
											zipFile.close();
										}
									}
								}
							}
							catch(IOException e)
							{
								if (traceLogger != null &&
									traceLogger.isLoggerInitialized())
								{
									if (traceLogger.isLogging(LogLevel.ERROR))
									{
										traceLogger.exception(LogLevel.ERROR, this, "getClassesMatchingMask(String classNameMask)", e);
									}
								}
								else
								{
									e.printStackTrace(System.err);
								}
							}
						}

						return null;
					}
				}
		);

		returnArray = new ILoadedClassFile[listOfMatches.size()];
		listOfMatches.toArray(returnArray);
		
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			traceLogger.exit(LogLevel.DEBUG_MIN, this, "getClassesMatchingMask(String classNameMask)", returnArray);
		}
			
		return returnArray;
	}
	
    /**
     * Returns the cached archive for the file's canonical path, creating and caching it on first
     * use, and always raises its in-use count before returning. Callers must pair every successful
     * call with one notInUse. The first call that finds a Timer also schedules the idle scan.
     */
    static ManagedZipFile locateCachedZipFile(File file)
                    throws IOException
    {
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, ParentLastClassLoader.class, "locateCachedZipFile(File file)", file);
		}
		
        ManagedZipFile returnObject = null;
        try
        {
        	zipFileCacheLock.obtainExclusive();
        	try
        	{
                // Keying on the canonical path lets different URLs for one file, such as paths
                // through a symbolic link or with ".." parts, share one cached archive.
                returnObject = (ManagedZipFile)zipFileCache.get(file.getCanonicalPath());
                if (returnObject == null)
                {
                    returnObject = new ManagedZipFile(file);
                    zipFileCache.put(file.getCanonicalPath(), returnObject);

    				if (traceLogger != null &&
    					traceLogger.isLoggerInitialized() &&
    					traceLogger.isLogging(LogLevel.DEBUG_MIN))
    				{
    					traceLogger.log(LogLevel.DEBUG_MIN, ParentLastClassLoader.class, "locateCachedZipFile(File file)", "ManagedZipFile " + file.getCanonicalPath() + " has been created");
    				}
                }

                // The count is raised while the cache lock is still held. The scanner also holds
                // that lock, so it cannot close this archive between the lookup and the caller's
                // use.
                returnObject.setInUse();
                
	            if (! timerTaskScheduled)
	            {
	                BcmBootstrap bcmBootstrap = BcmBootstrap.getBcmBootstrap();
	                if (bcmBootstrap != null)
	                {
	                    BcmAnchorIntf bcmAnchor = bcmBootstrap.getBcmAnchor();
	                    if (bcmAnchor != null)
	                    {
	                        Timer timer = bcmAnchor.getBcmAnchorTimer();
	                        if (timer != null)
	                        {
	                            // Runs on a Timer from elsewhere in the program rather than one
	                            // made here. When none is reachable, scheduling is tried again on
	                            // the next cache lookup.
	                            timer.schedule(new ScanForInactiveZipFiles(), TIMER_TASK_SCHEDULE_FREQUENCY, TIMER_TASK_SCHEDULE_FREQUENCY);
	                            timerTaskScheduled = true;
	                        }
	                    }
	                }
	            }
        	}
        	finally
        	{
        		zipFileCacheLock.release();
        	}
        }
        catch(Throwable t)
        {
			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.ERROR))
			{
				traceLogger.exception(LogLevel.ERROR, ParentLastClassLoader.class, "locateCachedZipFile(File file)", t);
			}
			// When the cache path fails after the cached file was found and marked in use, that
			// file is still returned. Only when no file was found is a fresh ManagedZipFile opened
			// outside the cache. It is never put in zipFileCache, so the scanner never sees or
			// closes it. Its in-use count starts at 0, which means the later notInUse call takes
			// it to -1.
			if (returnObject == null)
			{
				returnObject = new ManagedZipFile(file);
			}
        }
        
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, ParentLastClassLoader.class, "locateCachedZipFile(File file)", returnObject);
		}
			
        return returnObject;
    }

	/**
	 * Runs on the timer thread and holds the cache lock for the whole pass, so no lookup can hand
	 * out an archive while it is being closed.
	 */
	private static class ScanForInactiveZipFiles extends TimerTask
	{
	    public void run()
	    {
			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MID))
			{
				traceLogger.entry(LogLevel.DEBUG_MID, this, "ScanForInactiveZipFiles.run()");
			}
			
	    	try
	    	{
	    		zipFileCacheLock.obtainExclusive();
	    		try
	    		{
	        		Iterator iter = zipFileCache.entrySet().iterator();
	        		while(iter.hasNext())
	        		{
	        			Map.Entry nextEntry = (Map.Entry)iter.next();
	        			ManagedZipFile nextZip = (ManagedZipFile)nextEntry.getValue();
	        			// An archive in use is skipped however old its last search is, and it is
	        			// checked again on a later pass.
	        			if (! nextZip.isInUse())
	        			{
	        				// For example, an archive last searched at time t is closed by the
	        				// first scan later than t plus 10 minutes.
	        				if (nextZip.timeLastSearch + INACTIVE_DELETE_THRESHOLD < System.currentTimeMillis())
	        				{
	        					if (traceLogger != null &&
	        						traceLogger.isLoggerInitialized() &&
	        						traceLogger.isLogging(LogLevel.DEBUG_MIN))
	        					{
	        						traceLogger.log(LogLevel.DEBUG_MIN, this, "ScanForInactiveZipFiles.run()", "ZipFile " + nextZip.getName() + " is being closed and deleted");
	        					}
	        					nextZip.close();
	        					// Removed through the iterator, so iteration continues safely. A
	        					// later lookup for the same path then opens a fresh
	        					// ManagedZipFile.
	        					iter.remove();
	        				}
	        			}
	        		}
	    		}
	    		finally
	    		{
	    			zipFileCacheLock.release();
	    		}
	    	}
	    	catch(Throwable t)
	    	{
				if (traceLogger != null &&
					traceLogger.isLoggerInitialized() &&
					traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, this, "ScanForInactiveZipFiles.run()", t);
				}
	    	}
	        	
			if (traceLogger != null &&
				traceLogger.isLoggerInitialized() &&
				traceLogger.isLogging(LogLevel.DEBUG_MID))
			{
				traceLogger.exit(LogLevel.DEBUG_MID, this, "ScanForInactiveZipFiles.run()");
			}
	    }
	}

	/**
	 * toURI decodes escapes such as %20 into a real path. When the URL cannot become a URI, as
	 * with a raw space in file:/opt/my dir/a.jar, the undecoded path part from getFile is used
	 * instead.
	 */
	private static File toFile(URL url)
	{
		try
		{
			return new File(url.toURI());
		}
		catch (Exception e)
		{
			return new File(url.getFile());
		}
	}

    /**
     * Keeps the first occurrence of each URL, comparing string forms, and keeps the original
     * order. For example, [a.jar, dir/, a.jar] becomes [a.jar, dir/]. Two spellings of one file
     * are not merged here.
     */
    private static URL[] removeDups(URL[] urls)
    {
		if (traceLogger != null &&
			traceLogger.isLoggerInitialized() &&
			traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, ParentLastClassLoader.class, "removeDups(URL[] urls)", urls);
		}
		
    	URL[] returnURLS = urls;

    	List listOfURLsToReturn = new ArrayList();
		for(int i=0; i < urls.length; i++)
		{
			boolean foundInList = false;
			String fileNameOfURL = urls[i].toString();
			
			Iterator iter = listOfURLsToReturn.iterator();
			while(iter.hasNext())
			{
				URL nextURLInList = (URL)iter.next();
				if (fileNameOfURL.equals(nextURLInList.toString()))
				{
					foundInList = true;
					break;
				}
			}
			
			if (! foundInList)
			{
				listOfURLsToReturn.add(urls[i]);
			}
		}

		returnURLS = new URL[listOfURLsToReturn.size()];
		listOfURLsToReturn.toArray(returnURLS);
		
		return returnURLS;
    }

	/**
	 * Returns the loader's own array rather than a copy, so changing its elements changes the
	 * search order.
	 */
	public URL[] getURLs()
	{
		return classPath;
	}
	
    /**
     * Plain startsWith on each configured prefix, so a prefix such as com.x also matches
     * com.xyz.Foo.
     */
    private static boolean shouldIgnoreClassLoad(String className)
    {
    	boolean bReturn = false;
    	for (int i=0; i < classPrefixesToIgnore.length; i++)
    	{
    		if (className.startsWith(classPrefixesToIgnore[i]))
    		{
    			bReturn = true;
    			break;
    		}
    	}

    	return bReturn;
    }

    private static String[] classPrefixesToIgnore;
    /**
     * Holds the same text as the key prefix literal the static initializer tests.
     */
    private static final String CLASS_PREFIX_TO_IGNORE_PROP_KEY = "am.camtoolkit.gpe.parentlast.ignore.class";
    
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)76 1.4.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/classloader/ParentLastClassLoader.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/3/09 10:46:42";
	public static final String MAINT = "@(#) 184067,184867,192071,192427,192754,PK95619";
}
