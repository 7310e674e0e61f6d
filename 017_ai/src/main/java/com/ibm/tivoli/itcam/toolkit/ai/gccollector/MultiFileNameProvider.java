package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.osutils.OsUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of IFileNameProvider that produces file names for 
 * many files. 
 *
 */
public class MultiFileNameProvider implements IFileNameProvider
{

	/**
	 * Prefix of a filename. 
	 */
	private String fileNamePrefix;
	/**
	 * number of files to produce names for
	 */
	private int filesCount;
	/**
	 * Holds the last-modified time recorded for each file name. A file is returned again only
	 * after its time grows.
	 */
	private Hashtable /*String=Long*/ processedFiles;
	/**
	 * true when running on Java 1.4; file names are then produced by
	 * replacing '#' in the prefix with the file number
	 */
	private boolean is14 = false;
	/**
	 * Creates this filename provider
	 * @param fileNamePrefix to start filenames with 
	 * @param filesCount number of filenames to produce
	 */
	public MultiFileNameProvider(String fileNamePrefix, int filesCount)
	{
	  
	  setFileNamePrefix( fileNamePrefix );
	  this.filesCount = filesCount;
	  this.processedFiles = new Hashtable();
	}
	/**
	 * @param fileNamePrefix can contain %p, which on Java 1.4 may be replaced by the process ID
	 */
	private void setFileNamePrefix(String fileNamePrefix) {
	  	if ( System.getProperty( "java.version" ).startsWith("1.4") ) {
	  		is14 = true;
	  		// Only the first "%p" is replaced, never one at position 0, and only when the SR
	  		// number is above 6.
	  		if ( fileNamePrefix.indexOf( "%p" ) > 0 && checkJreSr() ) {
	  			this.fileNamePrefix = replace( fileNamePrefix, "%p", Integer.toString(  OsUtils.getCurrentProcessId() ) ); // replace with process id
	  			return ;
	  		}
	  	} 
  		this.fileNamePrefix = fileNamePrefix ;
		
	}
	/**
	 * Check to see if the service release number following "SR" in java.fullversion is greater than 6
	 * @return true if that service release number is greater than 6
	 */
	private boolean checkJreSr() {
		String version = System.getProperty( "java.fullversion" );
		if ( version == null )
			return false;
		// Takes the digits right after "SR": "SR9" gives 9 (true), "SR6" gives 6 (false). No SR
		// means false.
		Matcher m = Pattern.compile( "(?<=SR)\\d+" ).matcher( version );
		
		if ( m.find() ) {
		  int spVersion = Integer.parseInt( m.group() );
		  if (spVersion > 6 )
			  return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.IFileNameProvider#getFileNames()
	 */
	public Vector getFileNames()
	{
		int i;
		String fileName;
		long lastModified;		
		long lastProcessedDate = 0;
		Vector 	/*String*/	resultTail = new Vector();
		Vector 	/*String*/	resultHead = new Vector();

		for( i = 0; i < filesCount; i++ )
		{
			fileName = produceFileName(i+1);
			File f = new File(fileName);
			lastModified = f.lastModified();
			// checkPrevious is called only for existing files. It records the time, so each change
			// is returned by one call only.
			if( f.exists() && checkPrevious(fileName, lastModified) )
			{
				if( lastModified < lastProcessedDate )
				{
					resultHead.add(fileName);
				}
				else
				{
					resultTail.add(fileName);
					lastProcessedDate = lastModified;
				}
			}
		}
		// put files by their cratedate: 
		//  older files first, earlier created files date first
		resultHead.addAll(resultTail);
		
		return resultHead;
	}
	
	/**
	 * Returns true for a name not seen before or for a strictly newer time. An equal or older time
	 * returns false.
	 */
	private boolean checkPrevious(String fileName, long fileModified)
	{
		if( processedFiles.containsKey(fileName) )
        {
			long previousModified = ((Long)processedFiles.get(fileName)).longValue();
            if( previousModified<fileModified )
            {
            	processedFiles.remove(fileName);
            	processedFiles.put(fileName, new Long(fileModified));
            	return true;
            }
            else
            	return false;
        }
        else
        {
        	processedFiles.put(fileName, new Long(fileModified));
            return true;
        }		
	}
	
	/**
	 * Represents number as string of at least 3
	 * symbols by prefixing it with '0'
	 * @param i
	 * @return string representing the number 
	 */
	private String numberToString(int i)
	{
		if( i > 99 )
			return Integer.toString(i);
		if( i > 9 )
			return "0"+Integer.toString(i);
		return "00"+Integer.toString(i);
	}
	
	/**
	 * Composes a file name having number as parameter using the prefix
	 * @param i number to be represented in filename
	 * @return String with filename
	 */
	private String produceFileName(int i)
	{
		if ( is14 )  // on Java 1.4 the file number replaces '#' in the prefix
			return replace(this.fileNamePrefix, "#",  Integer.toString(i));
		else
	    	return this.fileNamePrefix + "." + numberToString(i);
	}
	
	/***
	 * Replaces the first occurrence of what in str with to,
	 * unless it is at the very start of str
	 * @param str
	 * @param what
	 * @param to
	 * @return str with the replacement made
	 */
	private String replace( String str, String what, String to ) {
		int start = str.indexOf( what );
 
		 // When the target is missing or at position 0, the string is returned unchanged. For '#'
		 // this means every number produces the same name.
		 if ( start > 0 )
		 	return str.substring( 0, start ) + to + str.substring( start+what.length() );
		 else
			 return str;
	}
	
	
}
