package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;

public abstract class DirectorySearcher
{

    public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.DirectorySearcher";

    /**
     * The trace logger used by this class to log tracing and other messages.
     */
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

    public static final byte MOST_SPECIFIC_DIRECTORIES_FIRST = 1;

    public static final byte MOST_SPECIFIC_DIRECTORIES_LAST = 2;
    
    private static final long MAX_WAIT_TIME_FOR_CRC_VALUE_SET = 2000;

    /**
     *  Returns the directories found that match the contents of the appserver.platform property.
     *     
     * @param rootDirectories  The directories to start the file search (in order)
     * 
     * @return File[]  An array of File instances, containing the directories found, ordered by directory name
     */
    public static File[] getDirectoriesMatchingPlatformSet(String[] rootDirectories)
    {
        // Defaults to the most specific directories first.
        return getDirectoriesMatchingPlatformSet(rootDirectories,DirectorySearcher.MOST_SPECIFIC_DIRECTORIES_FIRST);
    }

    /**
     *  Returns the directories found that match the contents of the appserver.platform property.
     *     
     * @param rootDirectories       The directories to start the file search (in order)
     * @param sortOrder             Whether the most specific directory(directories) should come
     *                              first or last in the returned array 
     * 
     * @return File[]  An array of File instances, containing the directories found, ordered by directory name
     */
    public static File[] getDirectoriesMatchingPlatformSet(String[] rootDirectories,byte sortOrder)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "getDirectoriesMatchingPlatformSet(String[] rootDirectories, byte sortOrder)",
                              rootDirectories, new Byte(sortOrder));
        }
        
        String[] platformStrings = null;

        // Grab the appserver.platform property
        String platformProperty = System.getProperty("appserver.platform", "");
        if(platformProperty != null)
        {
            
            // Break the property into tokens
            StringTokenizer tokenizer = new StringTokenizer(platformProperty,".");
            
            // Three extra slots are kept for os.name, java.vendor and java.version, which always
            // come before the tokens of the property.
            platformStrings = new String[tokenizer.countTokens()+3];
            
            // The first three take priority, we place them explicitly - os.name, java.vendor, and java.version
            String osPlatform = System.getProperty("os.name");            
            if(osPlatform == null || osPlatform.length() == 0)
                osPlatform = "NoOSName";
            // Slashes, backslashes and spaces become '-' so the value can be compared with a
            // single directory name; for example "Windows XP" becomes "Windows-XP".
            platformStrings[0] = osPlatform.replace('/','-').replace(' ','-').replace('\\','-');
            
            String javaVendor = System.getProperty("java.vendor");
            if(javaVendor == null || javaVendor.length() == 0)
                javaVendor = "NoJavaVendor";
            platformStrings[1] = javaVendor.replace('/','-').replace(' ','-').replace('\\','-');
            
            String javaVersion = System.getProperty("java.version");
            if(javaVersion == null || javaVersion.length() == 0)
                javaVersion = "NoJavaVersion";
            // The version is prefixed with "java", so version 1.5.0 is matched as "java1.5.0".
            platformStrings[2] = new StringBuffer("java").append(javaVersion).toString();

            // Now we move the rest of platform tokens in the same order they are in the string
            int iToken = 3;
            while(tokenizer.hasMoreTokens())
            {
                // Make sure the name conforms to what is on disk - no embedded spaces, and no slashes
                platformStrings[iToken++] = tokenizer.nextToken().replace('/','-').replace(' ','-').replace('\\','-');
            }
        }
        
        // Create the array list to hold the return directories:
        ArrayList listOfDirectories = new ArrayList();
        
        // Now, we walk through the list of directories:
        for(int iDirectoryIndex = 0;iDirectoryIndex < rootDirectories.length; iDirectoryIndex++)
        {
            // Resurrect the root directory        
            File directory = new File(rootDirectories[iDirectoryIndex]);        
    
            // A root that is not a directory is only logged and skipped; the result can therefore
            // be an empty array, but never null.
            if (directory.isDirectory())
            {
                // Loop through the files:
                if(sortOrder == DirectorySearcher.MOST_SPECIFIC_DIRECTORIES_LAST)
                    listOfDirectories.add(directory);
                
                locateDirectoriesMatchingPlatform(directory,listOfDirectories,platformStrings,sortOrder);

                if(sortOrder == DirectorySearcher.MOST_SPECIFIC_DIRECTORIES_FIRST)
                    listOfDirectories.add(directory);

            }
            else if(traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger.log(LogLevel.ERROR, getTraceClass(), "getDirectoriesMatchingPlatformSet(String[] rootDirectories, byte sortOrder)",
                                    "Specified product directory "+rootDirectories[iDirectoryIndex]+" is not a valid directory");
            }
        }
        
        // Stuff data into an array, return it:
        File[] returnArray = new File[listOfDirectories.size()];
        for(int i = 0;i < returnArray.length;i++)
        {
            returnArray[i] = (File)listOfDirectories.get(i);
        }
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "getDirectoriesMatchingPlatformSet(String[] rootDirectories, byte sortOrder)",
                              returnArray);
        }

        return returnArray;
    }
    
    /**
     *  Populates the passed in List of File entries with directories found that match the contents of the platformStrings param
     *     
     * @param directory                 The root directory to start the file search
     * @param returnListOfDirectories   The list that holds the files found
     * @param platformStrings           An array of strings that represents the product installed
     * @param sortOrder                 Whether most specific directories should be located first OR last
     * 
     */
    private static void locateDirectoriesMatchingPlatform(File directory, List returnListOfDirectories, String[] platformStrings,byte sortOrder)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "locateDirectoriesMatchingPlatform(File directory, List returnListOfDirectories, String[] platformStrings, byte sortOrder)",
                              new Object[] {directory,returnListOfDirectories,platformStrings,new Byte(sortOrder)});
        }
        
        try
        {
            if (directory.isDirectory())
            {        
                // If the entry is a directory and its name is a match to the beginning of our
                // platform name - then we go for it, else keep moving
                File[] listOfFiles = directory.listFiles();
                if (listOfFiles != null)
                {
                    // Sorting makes sibling order follow File ordering rather than the order the
                    // file system lists entries, so the result is the same on every run.
                    Arrays.sort(listOfFiles);
                    
                    for (int i = 0; i < listOfFiles.length; i++)
                    {
                        // Grab the name of the directory - if the platform string starts with the name
                        // of the directory, then we enter and search deeper
                        String fileName = listOfFiles[i].getName();
                        if(listOfFiles[i].isDirectory())
                        {
                            // Perhaps there is a match
                            for(int j = 0;j < platformStrings.length;j++)
                            {
                                // A directory matches when a platform token starts with its name,
                                // so a directory named "java1" matches the token "java1.5.0"; the
                                // first token that matches wins.
                                if(platformStrings[j].startsWith(fileName))
                                {
                                    // We found a match.  Chop the non matching segments off of the string array:
                                    String[] platformStringSubset = new String[platformStrings.length - j];
                                    System.arraycopy(platformStrings,j,platformStringSubset,0,platformStringSubset.length); 
            
                                    // For MOST_SPECIFIC_DIRECTORIES_LAST the parent is added
                                    // before its matching children; for FIRST it is added after
                                    // them. The recursion in between is what makes the order.
                                    if(sortOrder == DirectorySearcher.MOST_SPECIFIC_DIRECTORIES_LAST)
                                        returnListOfDirectories.add(listOfFiles[i]);

                                    locateDirectoriesMatchingPlatform(listOfFiles[i],returnListOfDirectories,platformStringSubset,sortOrder);
            
                                    if(sortOrder == DirectorySearcher.MOST_SPECIFIC_DIRECTORIES_FIRST)
                                        returnListOfDirectories.add(listOfFiles[i]);
            
                                    // Stops after the first matching token, so each subdirectory
                                    // is added at most once even if several tokens start with its
                                    // name.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Throwable t)
        {
            BcmBootstrap.exceptionOccurred(getTraceClass(), "locateDirectoriesMatchingPlatform(File directory, List returnListOfDirectories, String[] platformStrings, byte sortOrder)", t);
            if(traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger.exception(LogLevel.ERROR, getTraceClass(), "locateDirectoriesMatchingPlatform(File directory, List returnListOfDirectories, String[] platformStrings, byte sortOrder)",t);
            }
        }
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "locateDirectoriesMatchingPlatform(File directory, List returnListOfDirectories, String[] platformStrings, byte sortOrder)");
        }
        
    }


    /**
     * Gets the product properties.     
     * 
     * @param filenameSuffix            The suffix to use when writing a new checkpoint file
     * @param fileMaskList              The comma separated list of file masks (wildcards) to look for in the root directories
     * @param resourceName              The fully qualified resource name that represents the internal properties file
     * @param resourceNameClassLoader   The classloader that will locate the resource file
     * @param configRootDirectories     The directories to start the file search (in order)
     * @param customPropertyFileName    The optional (may be null) custom properties override file name 
     * @param readCheckpointFile        Indicates whether the checkpoint file should be read (if it exists), rather
     *                                   than using the original files (always read if false)
     * 
     * @return PropertySet  The returns properties found.  May not be null, but... may be empty!
     */
    public static PropertySet getProductProperties(String filenameSuffix, String fileMaskList,
                                                   String resourceName, ClassLoader resourceNameClassLoader, 
                                                   String[] configRootDirectories, String customPropertyFileName,
                                                   boolean readCheckpointFile)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)",
                              new Object[] {filenameSuffix, fileMaskList, resourceName, resourceNameClassLoader, configRootDirectories});
        }
                
        StringBuffer checkpointFileName = new StringBuffer(BcmBootstrap.getBcmBootstrap().getRuntimeFilePrefix());
        checkpointFileName.append(".").append(filenameSuffix);
        String runtimeDirectoryName = BcmBootstrap.getBcmBootstrap().getRuntimeDirectoryName();
        File checkpointFile = new File(runtimeDirectoryName+File.separator+checkpointFileName.toString());
        PropertySet returnProperties = new PropertySet();
        
        try
        {
            boolean propOK = false;
            BufferedInputStream bis = null;
            
            // The checkpoint file exists!  Grab it!
            if(checkpointFile.exists() && readCheckpointFile)
            {
                try
                {
                    // loadPropsFromFile closes the stream it reads, so nothing else here has to
                    // close this FileInputStream.
                    returnProperties = loadPropsFromFile(new FileInputStream(checkpointFile));
                    // A null result means the read failed; throwing sends control to the same
                    // recovery path as any other read error.
                    if(returnProperties == null)
                        throw new Exception();
                    propOK = true;
                }
                catch(Throwable e)
                {
                    BcmBootstrap.exceptionOccurred(getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)", e);
                    if(traceLogger.isLogging(LogLevel.ERROR))
                    {
                        traceLogger.exception(LogLevel.ERROR, getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)",e);
                    }
                    
                    // Can't read this checkpoint file - attempt other alternatives:
                    propOK = false;
                    // The partly read set is discarded so the rebuild below starts from an empty
                    // set.
                    returnProperties = new PropertySet();

                    // Move the failed file out of the way:
                    File renameToFile = new File(checkpointFile.getCanonicalPath()+".backup");
                    // An existing .backup file is never overwritten, so only the first bad
                    // checkpoint is kept; later bad ones stay in place and are overwritten when
                    // the new checkpoint is written.
                    if(!renameToFile.exists())
                    {
                        try
                        {
                            String originalCheckpointFileName = checkpointFile.getCanonicalPath();
                            
                            if(!(checkpointFile.renameTo(renameToFile)) && traceLogger.isLogging(LogLevel.INFO))
                            {
                                traceLogger.log(LogLevel.INFO, getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)",
                                                           "Unable to rename property file "+originalCheckpointFileName+" to "+renameToFile.getCanonicalPath());
                            }
                            // checkpointFile is rebuilt from the original path so the new
                            // checkpoint is written under the original name, not under the renamed
                            // .backup name.
                            checkpointFile = new File(originalCheckpointFileName);
                        }
                        catch(Throwable ex)
                        {
                            BcmBootstrap.exceptionOccurred(getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)", ex);
                            if(traceLogger.isLogging(LogLevel.ERROR))
                            {
                                traceLogger.exception(LogLevel.ERROR, getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)",ex);
                            }
                        }
                    }
                }
                finally
                {
                    if(bis != null)
                    {
                        bis.close();
                    }
                }
            }
            
            // If we don't have a good properties object, try to create one using our alternative method:
            if(propOK == false)
            {
                // See if we can get a resource that has an initial property set:
                if(resourceName != null)
                {
                    InputStream resourceInputStream = null;
                    if(resourceNameClassLoader != null)
                    {
                        resourceInputStream = resourceNameClassLoader.getResourceAsStream(resourceName);
                    }
                    else
                    {
                        resourceInputStream = ClassLoader.getSystemResourceAsStream(resourceName);
                    }
                    if(resourceInputStream != null)
                    {
                        BufferedInputStream bufInStream = null;                        
                        try
                        {
                            bufInStream = new BufferedInputStream(resourceInputStream);                        
                            Properties newProperties = loadPropsFromFile(bufInStream);
                            if(newProperties != null)
                            {
                                returnProperties.putAll(newProperties);
                            }
                        }
                        catch(Throwable e)
                        {
                            BcmBootstrap.exceptionOccurred(getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)", e);
                            if(traceLogger.isLogging(LogLevel.ERROR))
                            {
                                traceLogger.exception(LogLevel.ERROR, getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)",e);
                            }
                            // OK, did not get a valid property set from the resource
                            returnProperties = new PropertySet();
                        }
                        finally
                        {
                            if(bufInStream != null)
                            {
                                bufInStream.close();
                            }
                        }
                    }
                }
                
                // Merge in the secondary property files found in the config directories:
                mergeSecondaryPropFiles(returnProperties,fileMaskList,configRootDirectories);
            
                // If we were given a custom properties override file, we should open it and merge all of the
                // custom entries into the return properties object.  Any conflicting values will be overwritten
                // with the custom value
                if(customPropertyFileName != null && customPropertyFileName.length() > 0)
                {                
                    // Check if the custom properties file exists.  If so, read in all of the custom properties
                    // and use them to override existing properties.  If the read fails, simply log the error to
                    // trace and continue on as if the file doesn't exist.
                    File customPropertyFile = new File(customPropertyFileName);
                    
                    if (customPropertyFile.exists()) 
                    {                
                        BufferedInputStream customInputStream = null;
                        
                        try 
                        {
                            customInputStream = new BufferedInputStream(new FileInputStream(customPropertyFile));                        
                            Properties customProperties = loadPropsFromFile(customInputStream);
                            if (customProperties != null) 
                            {
                                returnProperties.putAll(customProperties);
                            }
                        }
                        catch(Throwable t) 
                        {
                              BcmBootstrap.exceptionOccurred(getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)", t);
                              if(traceLogger.isLogging(LogLevel.ERROR))
                              {
                                  traceLogger.exception(LogLevel.ERROR, getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)",t);
                              }
                        }
                        finally
                        {
                            try 
                            {
                                if (customInputStream != null)
                                {
                                    customInputStream.close();
                                }
                            }
                            catch(Throwable t) 
                            {
                                BcmBootstrap.exceptionOccurred(getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)", t);
                                if(traceLogger.isLogging(LogLevel.ERROR))
                                {
                                    traceLogger.exception(LogLevel.ERROR, getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)",t);
                                }                            
                            }
                        }
                    }
                }                
                

                // Since we had to find the properties one by one, write out a checkpoint file
                // for use the next time
                returnProperties.writeToFile(new FileOutputStream(checkpointFile));
            }
        }
        catch(Throwable e)
        {
            BcmBootstrap.exceptionOccurred(getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)", e);
            if(traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger.exception(LogLevel.ERROR, getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)",e);
            }
        }
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "getProductProperties(String filenameSuffix, String fileMaskList, String resourceName, ClassLoader resourceNameClassLoader, String[] configRootDirectories)",returnProperties);
        }
        return returnProperties;
                
    }
    
    private static void mergeSecondaryPropFiles(Properties returnProperties, String fileMaskList,
                                                String[] configRootDirectories)
    {
        // Summary of steps:
        // 1) generate the list of directories we need to look in
        // 2) look in each directory for the files we need (generate the list of files)
        // 3) read in each file and copy its entries into returnProperties - entries found in later
        //    files overwrite earlier ones
        
        
        // Get the list of directories to be searched - most specific should go last here.
        File[] directoriesToSearch = getDirectoriesMatchingPlatformSet(configRootDirectories,DirectorySearcher.MOST_SPECIFIC_DIRECTORIES_LAST);
        
        if(directoriesToSearch != null)
        {
            // Now we need to locate the files we need:
            File[] filesMatchingMasks = getFilesMatchingMasks(directoriesToSearch,fileMaskList);
            
            if(filesMatchingMasks != null)
            {
                for(int i = 0;i < filesMatchingMasks.length; i++)
                {
                    BufferedInputStream bis = null;                    
                    try
                    {
                        bis = new BufferedInputStream(new FileInputStream(filesMatchingMasks[i]));
                        Properties tempProperties = loadPropsFromFile(bis);
                        if(tempProperties != null)
                        {
                            // Better copy off the info!
                            Iterator iter = tempProperties.entrySet().iterator();
                            while(iter.hasNext())
                            {
                                Map.Entry mapEntry = (Map.Entry) iter.next();
                                // setProperty overwrites, so for duplicate keys the file later in
                                // the list wins, which is the more specific directory or the later
                                // file name.
                                returnProperties.setProperty((String)mapEntry.getKey(),(String)mapEntry.getValue());
                            }
                        }
                    }
                    catch(Throwable e)
                    {
                        BcmBootstrap.exceptionOccurred(getTraceClass(), "mergeSecondaryPropFiles(Properties returnProperties, String fileMaskList, String appServerPlatform, String[] configRootDirectories)", e);
                        if(traceLogger.isLogging(LogLevel.ERROR))
                        {
                            traceLogger.exception(LogLevel.ERROR, getTraceClass(), "mergeSecondaryPropFiles(Properties returnProperties, String fileMaskList, String appServerPlatform, String[] configRootDirectories)",e);
                        }                            
                    }
                    finally
                    {
                        if(bis != null)
                        {
                            try
                            {
                                bis.close();
                            }
                            catch(IOException e)
                            {
                                BcmBootstrap.exceptionOccurred(getTraceClass(), "mergeSecondaryPropFiles(Properties returnProperties, String fileMaskList, String appServerPlatform, String[] configRootDirectories)", e);
                                if(traceLogger.isLogging(LogLevel.ERROR))
                                {
                                    traceLogger.exception(LogLevel.ERROR, getTraceClass(), "mergeSecondaryPropFiles(Properties returnProperties, String fileMaskList, String appServerPlatform, String[] configRootDirectories)",e);
                                }                            
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches through a list of directories for files that match a separated list of masks
     *
     * @param directories To search
     * @param fileMaskList Comma separated list of file masks
     * @return List of zero or more files that match any of the masks passed in, or null if fileMaskList is null
     */
    public static File[] getFilesMatchingMasks(File[] directories, String fileMaskList)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "getFilesMatchingMasks(File[] directories, String fileMaskList)",
                                new Object[] { directories, fileMaskList });
        }

        // Just create the list that will hold the results
        ArrayList listOfFiles = new ArrayList();
        File[] returnArray = null;

        // A null mask list yields null, not an empty array; callers must check for both.
        if(fileMaskList != null)
        {
            // Ok, create a tokenizer that will chop the comma separated list into individual items
            StringTokenizer tokenizer = new StringTokenizer(fileMaskList,",");

            // Create a list that represents the separated masks
            ArrayList listOfFileMasks = new ArrayList();

            // Collect each non-empty file mask specified in the fileMaskList into the list
            while(tokenizer.hasMoreTokens())
            {
                // Add the next file mask to the list
                String nextToken = tokenizer.nextToken().trim();

                // Always ignore white space strings
                if(nextToken.length() > 0)
                {
                    listOfFileMasks.add(nextToken);
                }
            }

            // convert our list into an array of string masks
            StringMask[] stringMasks  = new StringMask[listOfFileMasks.size()];
            for(int j = 0;j < stringMasks.length;j++)
            {
                String nextFileMask = (String)listOfFileMasks.get(j);

                // Each mask is built with the flag set to true.
                stringMasks[j] = new StringMask(nextFileMask,true);
            }

            // Now, we iterate through all of directory entries in the params...
            for(int iDirectoryIndex = 0;iDirectoryIndex < directories.length; iDirectoryIndex++)
            {
                // If the file is not a directory, look for the next
                if (directories[iDirectoryIndex].isDirectory())
                {
                    // Search in the next directory looking for the masks we have gathered up
                    locateFilesMatchingMask(directories[iDirectoryIndex],listOfFiles,stringMasks);
                }
            }

            // OK, if we got here, we need to take the lists that we have populated, and populate the return array in order
            returnArray = new File[listOfFiles.size()];
            for(int i = 0;i < returnArray.length;i++)
            {
                returnArray[i] = (File)listOfFiles.get(i);
            }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "getFilesMatchingMasks(File[] directories, String fileMaskList)",
                                returnArray);
        }

        return returnArray;
    }

    /**
     *  Looks through a directory and populates a list of files that match any of the specified file masks
     *
     * @param directory                 The root directory to start the file search
     * @param returnListOfFiles   The list that holds the files found
     * @param masks           An array of string masks to use in searching for files
     * 
     */
    public static void locateFilesMatchingMask(File directory, List returnListOfFiles, StringMask[] masks)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "locateFilesMatchingMask(File directory, List returnListOfFiles, StringMask[] masks)",
                                new Object[] { directory, returnListOfFiles, masks });
        }

        try
        {
            if (directory.isDirectory())
            {
                File[] listOfFiles = directory.listFiles();

                if (listOfFiles != null)
                {
                    // Sort the files in the directory
                    Arrays.sort(listOfFiles);

                    for (int i = 0; i < listOfFiles.length; i++)
                    {
                        // Only plain files are matched; subdirectories are neither matched nor
                        // searched.
                        if(!listOfFiles[i].isDirectory())
                        {
                            String fileName = listOfFiles[i].getName();

                            for(int j = 0;j < masks.length;j++)
                            {
                                // The mask may contain wildcards, so let the mask do the matching
                                if(masks[j].matches(fileName))
                                {
                                    // File Name matched, add the file to the list of files
                                        returnListOfFiles.add(listOfFiles[i]);
                                    // Stops after the first matching mask, so a file matching
                                    // several masks is added once per directory.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Throwable e)
        {
            BcmBootstrap.exceptionOccurred(getTraceClass(), "locateFilesMatchingMask(File directory, List returnListOfFiles, StringMask[] masks)", e);

            if(traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger.exception(LogLevel.ERROR, getTraceClass(), "locateFilesMatchingMask(File directory, List returnListOfFiles, StringMask[] masks)",e);
            }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "locateFilesMatchingMask(File directory, List returnListOfFiles, StringMask[] masks)");
        }

    }
    
    
    public static File[] getFilesMatchingPlatformAndMasks(String[] rootDirectories, String fileMaskList)
    {
        return getFilesMatchingPlatformAndMasks(rootDirectories, fileMaskList,DirectorySearcher.MOST_SPECIFIC_DIRECTORIES_FIRST);
    }
    
    /**
     * Searches through the directories matching the platform for files that match a separated list of masks
     *
     * @param rootDirectories The directories to start the search
     * @param fileMaskList Comma separated list of file masks
     * @param sortOrder Indicates whether the returned system directories should be most specific first or last
     * @return List of zero or more files that match any of the masks passed in and match the default system config dirs
     */    
    public static File[] getFilesMatchingPlatformAndMasks(String[] rootDirectories, String fileMaskList, byte sortOrder)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "getFilesMatchingPlatformAndMasks(String[] rootDirectories, String fileMaskList)",
                                rootDirectories, fileMaskList);
        }

        File[] arrayOfFiles = null;

        // Now we need to locate the directories we need:
        File[] allDirectories = getDirectoriesMatchingPlatformSet(rootDirectories,sortOrder);

        if(allDirectories != null)
        {
	        // The directory order chosen by sortOrder carries through to the file order returned.
	        arrayOfFiles = getFilesMatchingMasks(allDirectories,fileMaskList);
	
	        if(arrayOfFiles != null && traceLogger.isLogging(LogLevel.DEBUG_MID))
	        {
	            StringBuffer sb = new StringBuffer("\nFiles Matching Platforms and Masks: \n");
	            // List the files found:
	            for(int i = 0;i < arrayOfFiles.length; i++)
	            {
	                sb.append("     ").append(arrayOfFiles[i]).append("\n");
	            }
	            traceLogger.log(LogLevel.DEBUG_MID, getTraceClass(), "getFilesMatchingPlatformAndMasks(String[] rootDirectories, String fileMaskList)",
	                                sb.toString());
	        }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "getFilesMatchingPlatformAndMasks(String[] rootDirectories, String fileMaskList)",
                                arrayOfFiles);
        }
        return arrayOfFiles;
    }
    
    
    
    
    /**
     * Reads properties from the passed in InputStream.
     *
     * @param is The InputStream to read (must be properly formatted for properties)
     */
    public static PropertySet loadPropsFromFile(InputStream is)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "loadPropsFromFile(InputStream is)",
                                is);
        }
        
        // The properties objects that will hold onto whatever we put in it
        PropertySet returnProps = new PropertySet();
        
        BufferedReader br = null;
        try
        {
            // The platform charset is used for both reading and storeProperties writing, so the
            // two stay consistent.
            br = new BufferedReader(new InputStreamReader(is,DirectorySearcher.getPlatformDefaultCharSet()));
            
            // Scoot through the input stream line by line
            String nextLine = null;
            while((nextLine = br.readLine()) != null)
            {
                // We support '#' and '!' style comments:
                
                nextLine = nextLine.trim();
                
                if(nextLine.length() > 0)
                {
                    // Is there a comment start character?
                    if(nextLine.charAt(0) != '#' && nextLine.charAt(0) != '!')
                    {
                        // Lines without an equals sign (or without a key or value) are skipped
                        
                        int indexOfEqual = nextLine.indexOf('=');
                        
                        // The key needs at least one character before '=' and the value at least
                        // one after it, so "a=" and "=b" are skipped. Splitting is at the first
                        // '=', so "a=b=c" gives key "a" and value "b=c".
                        if(indexOfEqual > 0 && indexOfEqual < (nextLine.length() - 1))
                        {
                            String nextKey = nextLine.substring(0,indexOfEqual).trim();
                            String nextValue = nextLine.substring(indexOfEqual+1).trim();
                            // A later line with the same key replaces the earlier value.
                            returnProps.setProperty(nextKey,normalizePropertyValue(nextValue));
                        }
                    }
                }
            }
        }
        catch(Throwable t)
        {
            BcmBootstrap.exceptionOccurred(getTraceClass(), "loadPropsFromFile(InputStream is)", t);
            
            if(traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger.exception(LogLevel.ERROR,getTraceClass(),"loadPropsFromFile(InputStream is)",t);
            }
            // Null tells callers the read failed; any lines read before the error are dropped.
            returnProps = null;
        }
        finally
        {
            if(br != null)
            {
                try
                {
                    br.close();
                }
                catch(Throwable t)
                {
                    BcmBootstrap.exceptionOccurred(getTraceClass(), "loadPropsFromFile(InputStream is)", t);
                    
                    if(traceLogger.isLogging(LogLevel.ERROR))
                    {
                        traceLogger.exception(LogLevel.ERROR,getTraceClass(),"loadPropsFromFile(InputStream is)",t);
                    }
                }
            }
        }
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "loadPropsFromFile(InputStream is)",
                                returnProps);
        }
        
        return(returnProps);
    }
    
    
    /**
     * Processes a string to remove the platform escapes that are present in our property files.
     *
     * @param originalPropValue The original property to process
     * 
     * @return String  The normalized system property
     */
    public static String normalizePropertyValue(String originalPropValue)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "normalizePropertyValue(String originalPropValue)",
                                originalPropValue);
        }
        
        StringBuffer sb = new StringBuffer();
        for(int i = 0;i < originalPropValue.length();i++)
        {
            char nextChar = originalPropValue.charAt(i);
            // Is this a platform escape char and is the next char a colon?
            if(nextChar == '\\' && i < (originalPropValue.length()-1) && originalPropValue.charAt(i+1) == ':')
            {
                // Drop the escape char, keep the colon
                sb.append(':');
                // Remember to move one more position than the loop would!
                i++;
            }
            else
            {
                if(nextChar == '\\')
                {
                    sb.append(nextChar);
                    // Skip any back to back occurrences of the path separator
                    while(i < (originalPropValue.length()-1) && originalPropValue.charAt(i+1) == nextChar)
                    {
                        i++;
                    }
                }
                else
                {
                    sb.append(nextChar);
                }
            }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "normalizePropertyValue(String originalPropValue)",
                                sb.toString());
        }
        
        return sb.toString();
    }
    
    
    /**
     * Writes out a properties object to the passed in OutputStream.  It may add a few comment lines to the beginning of the data
     *
     * @param propSet    The properties set to write out.         
     * @param os         The OutputStream to write
     * @param comments   Any comments that needs to be at the top of the file.  Use null or an empty array if no comments are necessary.
     * 
     * @exception IOException This exception will be thrown if there is a write error
     */
    public static void storeProperties(Properties propSet, OutputStream os, String[] comments)
        throws IOException
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "storeProperties(Properties propSet, OutputStream os, String[] comments)",
                                new Object[] { propSet, os, comments });
        }
        
        PrintWriter pw = null;
        
        try 
        {
            pw = new PrintWriter(new OutputStreamWriter(os,DirectorySearcher.getPlatformDefaultCharSet()));
            
            // Write out any pre-specified comments
            if(comments != null)
            {
                for(int i = 0;i < comments.length;i++)
                {
                    // Scoot through the comments and add them in
                    pw.println("# "+comments[i]);
                    // PrintWriter swallows write errors, so checkError is polled after each line
                    // to raise them as an IOException.
                    if(pw.checkError())
                        throw new IOException();
                }
            }
            
            // The goal here is to produce an organized outputstream that has
            // The entries neatly written so that file comparisons could be made.
            List entryList = new ArrayList(propSet.entrySet());
            
            Collections.sort(entryList, new Comparator()
                {
                    public int compare(Object o1, Object o2)
                    {
                        int iReturn = -1;
                        
                        Map.Entry entry1 = (Map.Entry) o1;
                        Map.Entry entry2 = (Map.Entry) o2;
                        
                        String propKey1 = (String)entry1.getKey();
                        String propKey2 = (String)entry2.getKey();
                        
                        iReturn = propKey1.compareTo(propKey2);
                        return iReturn;
                    }
                }
            );
            
            
            Iterator iter = entryList.iterator();
            while(iter.hasNext())
            {
                // Grab the next key / value from the properties set, write it out in the bcm file format
                Map.Entry nextMapEntry = (Map.Entry)iter.next();
                
                String propKey = (String)nextMapEntry.getKey();
                String propValue = (String)nextMapEntry.getValue();
                
                // Values are written as they are, with no escaping; loadPropsFromFile trims them
                // and reads up to the end of the line, so leading or trailing spaces and line
                // breaks in a value do not survive a round trip.
                pw.println(propKey+"="+propValue);
                if(pw.checkError())
                    throw new IOException();
            }
        }
        finally
        {
            if(pw != null)
            {
                // Closing the writer also closes the caller's stream.
                pw.close();
            }
        }
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "storeProperties(Properties propSet, OutputStream os, String[] comments)");
        }
    }
    
    
    /**
     * Returns the appropriate character set when reading or writing the properties file.
     *
     * @return String  The character set to use
     */
    private static String getPlatformDefaultCharSet()
    {
        String returnString = System.getProperty("file.encoding");
        // ISO-8859-1 is used only when file.encoding is not set.
        if(returnString == null)
            returnString = "ISO-8859-1";
        
        // On z/OS, always use Cp1047 for reading / writing property files
        String osName = System.getProperty("os.name");
        // On z/OS Cp1047 replaces the file.encoding value.
        if(osName != null && osName.equals("z/OS"))
        {
            returnString = "Cp1047";
        }
        return returnString;
    }
    
  
    /**
     * Calculates a CRC32 value for a serialized object.
     *
     * @param object The serialized object that we want to calculate a CRC value for
     * 
     * @return long  The calculated CRC32 value
     */    
    public static long getCRCValueFor(Serializable object)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "getCRCValueFor(Serializable object)",
                                object);
        }

        long lReturnValue = 0;
        
        try 
        {
            // Create a new, shiny CRC32 object
            CRC32 crc32 = new CRC32();
            
            // Build a checked output stream - the checked output stream points to a byte array output stream
            CheckedOutputStream cos = new CheckedOutputStream(
                                                                new BufferedOutputStream(
                                                                    new ByteArrayOutputStream()
                                                                 ),
                                                                 crc32
                                                             );
            // Create an object output stream, piped to the checked stream.
            ObjectOutputStream oos = new ObjectOutputStream(cos);
            
            // Write out the object into the stream!
            oos.writeObject(object);
    
            // Close the stream, and get the value
            oos.close();
            lReturnValue = crc32.getValue();
        }
        catch(Throwable t) 
        {
            if(traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger.exception(LogLevel.ERROR,getTraceClass(),"getCRCValueFor(Serializable object)",t);
            }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "getCRCValueFor(Serializable object)",
                                lReturnValue);
        }
        
        return lReturnValue;

    }    
    
    
    public static long getCRCValueForByteArray(byte[] byteArray)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "getCRCValueForByteArray(byte[] byteArray)",
            		byteArray);
        }

        long lReturnValue = 0;
        
        try 
        {
            // Create a new, shiny CRC32 object
            CRC32 crc32 = new CRC32();
            
            // Build a checked input stream - the checked input stream reads from a byte array input stream
            CheckedInputStream CIS = new CheckedInputStream(new BufferedInputStream(new ByteArrayInputStream(byteArray)),crc32);

            byte[] tempByteArray = new byte[byteArray.length];
            // A single read of the full length is relied on; the CRC covers only the bytes this
            // one call returns.
            CIS.read(tempByteArray,0,byteArray.length);
            // Get the value

            lReturnValue = crc32.getValue();
        }
        catch(Throwable t) 
        {
            if(traceLogger.isLogging(LogLevel.ERROR))
            {
                traceLogger.exception(LogLevel.ERROR,getTraceClass(),"getCRCValueForByteArray(byte[] byteArray)",t);
            }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "getCRCValueForByteArray(byte[] byteArray)",
                                lReturnValue);
        }
        
        return lReturnValue;

    }
    
    
    /** 
     * Extends the Java Properties class to include storage of the last CRC value.
     */
    public static class PropertySet extends Properties
    {
        // CRC value for this properties object
        byte[] crcValue = null;
        
        Lock lock = new Lock("PropertySet lock");
        
        
        PropertySet()
        {
            // This constructor only here to give proper access level
        }
        
        /**
         * Retrieves the CRC value of the object, waiting for it to be set if necessary
         * @return the crcValue
         */
        public byte[] getCRCValue()
        {            
            // Fast path: once crcValue is non-null it is returned without taking the lock, so a
            // value set once (real or empty) is never waited for again.
            if (crcValue == null)
            {
                boolean lockObtained = false;
                
                // if the crcValue has not been set, synchronize on lock
                try 
                {  
                   // Obtain the lock
                   lock.obtainExclusive(MAX_WAIT_TIME_FOR_CRC_VALUE_SET,true);
                   lockObtained = true;
                   
                   // once we obtain the lock, if the crcValue still is not set we wait
                   if (crcValue == null)
                   {
                       lock.waitForNotify(MAX_WAIT_TIME_FOR_CRC_VALUE_SET);
                   }
                   
                   // check again, if the crc value is still not set than just return
                   // an empty byte[] and forget any caching
                   if (crcValue == null)
                   {
                       crcValue = new byte[0];
                   }
                }
                catch(Throwable t) 
                {  
                    // Any failure, including a lock timeout, still leaves crcValue non-null, so
                    // this method never returns null.
                    t.printStackTrace(System.err);
                    // make sure crc value is not null, return an empty byte[] and forget any caching
                    crcValue = new byte[0];
                }
                try 
                {
                    if (lockObtained)
                    {
                        // get out of the locked loop
                        lock.release();
                    }
                }
                catch(Throwable t) 
                {
                    // let the user know there was a failure
                    t.printStackTrace(System.err);
                }              
            }
            return crcValue;
        }                
        
        
        /** 
         * Writes this object to the referenced stream on a background thread, so that this method
         * can return immediately.  getCRCValue waits for the CRC value to be set.
         * @param stream
         */
        void writeToFile(OutputStream stream)
        {
            // The write and the CRC calculation run on a separate thread, so this returns before
            // the file exists; callers that need the CRC must go through getCRCValue, which waits
            // up to MAX_WAIT_TIME_FOR_CRC_VALUE_SET.
            Thread backgroundThread = new DirectorySearcherClosure(this, stream);
            
            backgroundThread.start();
        }
        
        /**
         * Non-exposed method to save off the crc value on a background thread.
         * 
         * @param val
         * @throws IOException
         */
        void setCRCValue(long val)
            throws IOException
        {
            // Write out the value and grab the byte array!
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The long is written through an ObjectOutputStream, so the stored bytes are the
            // serialized stream form of the value, stream header included, not just its eight raw
            // bytes.
            ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(baos));
            try
            {
                oos.writeLong(val);
            }
            finally
            {
                // The stream is closed before toByteArray so buffered bytes are flushed into baos;
                // reading baos earlier could yield a truncated array.
                oos.close();
                
                byte[] newCRCValue = baos.toByteArray();
                
                boolean lockObtained = false;
                // set the crc value and wake up any waiters
                try 
                {
                    // The value is stored and waiters are woken while holding the same lock
                    // getCRCValue waits on, so a waiter cannot miss the notify between its check
                    // and its wait.
                    lock.obtainExclusive();
                    lockObtained = true;
                    crcValue = newCRCValue;
                    lock.notifyAllWaiters();
                    
                }
                catch(Throwable t) 
                {
                    t.printStackTrace(System.err);
                }
                try 
                {
                    if (lockObtained)
                    {
                        // get out of the locked loop
                        lock.release();
                    }
                }
                catch(Throwable t) 
                {
                    t.printStackTrace(System.err);
                }
            }
        }
    }

    /**
     * The class is looked up by name and cached; the unsynchronized check can run the lookup more
     * than once, which is harmless because the same Class is returned.
     */
    private static Class getTraceClass()
    {
        if(thisClass == null)
        {
            try
            {
                thisClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.DirectorySearcher");
            }
            catch(ClassNotFoundException cnfe)
            {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
        }

        return thisClass;
    }

    static Class thisClass = null;

    public static final String ID = "@(#)44 1.19.2.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/DirectorySearcher.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/2/09 11:27:46";

    public static final String MAINT = "@(#) 150689,154756,155685,156429,159888,165187,167257,169003,169134,171452,176135,PK50738,184905,191225,193840,197707";

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n"
                                            + "\n"
                                            + "5724-L62\n"
                                            + "\n"
                                            + "(C) Copyright Example Corp. 2004, 2009 All Rights Reserved.\n"
                                            + "\n"
                                            + "US Government Users Restricted Rights - Use, duplication or\n"
                                            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"; //$NON-NLS-1$
    
    static
    {
        // Runs at class load, after the fields above have their initial values, so getTraceClass
        // sees thisClass as null and fills it.
        BcmBootstrap.registerProductClass(getTraceClass());
    }
}
