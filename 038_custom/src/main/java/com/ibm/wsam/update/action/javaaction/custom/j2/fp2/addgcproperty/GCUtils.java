/*
 * Finds the garbage-collection log file named in a server start script's JVM options. getGCLogPath
 * sends WebLogic records through J2Utils to get the named instance's part of the script. Both
 * routes then use getGC, which scans non-comment lines for the vendor's option and cuts its value
 * at the first space or quote.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.addgcproperty;

import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;

import java.util.Properties;
import java.util.StringTokenizer;

public class GCUtils
{ 
  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM" + "\n" +
    "\n" +
    "5724-N95" + "\n\n" +
    "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved." + "\n\n" +
    "US Government Users Restricted Rights - Use, duplication or" + "\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." + "\n\n";

  public static final String ID = "@(#)69 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/addgcproperty/GCUtils.java, am_installer, itcam61, 20070903071903 5/24/07 07:00:02";

  public static final String MAINT = "@(#)";
	
  public static String getGCLogPath(String content, Properties env)
  {
  	String gcLog = null;
  	String type = env.getProperty("SERVER_TYPE");
  	if(type != null && type.indexOf("wls") != -1)
  	{
  		gcLog = getGCWebLogic(content, env);
  	}
  	else
  	{
  		gcLog = getGCCommon(content, env);
  	}
  	return gcLog;
  }
  
  private static String getGCCommon(String content, Properties env)
  {
  	String gcLog = null;
  	String interp = env.getProperty("INTERP");
  	if(interp == null)
  	{
  		// Only the first letter matters: any INTERP value starting with w selects Windows comment
  		// syntax.
  		interp = isOnWindows() ? "w" : "linux";
  	}
  	String javaVendor = env.getProperty("JAVA_VENDOR");
  	gcLog = getGC(content, interp.startsWith("w"), javaVendor);
  	return gcLog;
  }
  
  public static String getGC(String content, boolean isWin, String javaVendor)
  {
  	String gcLog = null;
  	// StringTokenizer treats each separator character as a delimiter, so with \r\n both characters
  	// split lines and empty lines are dropped.
  	StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
  	while(st.hasMoreTokens())
  	{
  		String temp = st.nextToken();
  		// Comment detection looks only at the very start of the line, so indented rem or # lines
  		// are still scanned. Later matches overwrite earlier ones, so the last matching line in
  		// the script wins.
  		if((isWin && temp.toLowerCase().startsWith("rem")) ||
  				(!isWin && temp.startsWith("#")))
  		{
  			continue;
  		}
  		else
  		{
  			String gcFileString = null;
  			// JAVA_VENDOR must be set whenever the content has a non-comment line, since its
  			// lower-cased value picks the option. Other vendors give null. The offsets 8, 15 and
  			// 13 are the lengths of the option prefixes.
  			if(javaVendor.toLowerCase().indexOf("sun") != -1 || javaVendor.toLowerCase().indexOf("hp") != -1)//SUN or HP
  			{
  				if(temp.indexOf("-Xloggc:") != -1)
    			{
    				gcFileString = temp.substring(temp.indexOf("-Xloggc:") + 8);
    			}
  			}
  			else
  			{
  				if(javaVendor.toLowerCase().indexOf("ibm") != -1)// IBM
  				{
  					if(temp.indexOf("-Xverbosegclog:") != -1)
  					{
  						gcFileString = temp.substring(temp.indexOf("-Xverbosegclog:") + 15);
  					}
  				}
  				else if(javaVendor.toLowerCase().indexOf("jrockit") != -1)//JROCKIT 
  				{
  					if(temp.indexOf("-Xverboselog:") != -1)
  					{
  						gcFileString = temp.substring(temp.indexOf("-Xverboselog:") + 13);
  					}
  				}
  			}
  			if(gcFileString != null)
  			{
  				gcLog = getGCLog(gcFileString);
  			}
  		}
  	}
  	return gcLog;
  }
  
  private static String getGCLog(String gcString)
  {
  	String gc = null;
  	// 99999 marks a character as absent so that the smallest real index wins; for example,
  	// /tmp/gc.log -Xms512m has its blank at 11 and yields /tmp/gc.log.
  	int blank = gcString.indexOf(" ") == -1 ? 99999 : gcString.indexOf(" ");
  	int single = gcString.indexOf("\'") == -1 ? 99999 : gcString.indexOf("\'");
  	int doub = gcString.indexOf("\"") == -1 ? 99999 : gcString.indexOf("\"");
  	
  	if(blank == 99999 && single == 99999 && doub == 99999)
  	{
  		gc = gcString;
  	}
  	else
  	{
  		int pos = blank;
  		if(single < pos)
  		{
  			pos = single;
  		}
  		if(doub < pos)
  		{
  			pos = doub;
  		}
  		gc = gcString.substring(0, pos);
  	}
  	return gc;
  }
  
  private static String getGCWebLogic(String content, Properties env)
  {
  	String gcLog = null;
  	String instName = env.getProperty("WLINST");
  	// Without WLINST no instance section can be chosen, so the result is null.
  	if(instName != null)
  	{
  		String wlsContent = J2Utils.getWebLogicContent(content, instName);
  		gcLog = getGCCommon(wlsContent, env);
  	}
  	return gcLog;
  }
  
  public static boolean isOnWindows()
  {
      String osName = System.getProperty("os.name");
      // Matches any os.name that contains windows, in any case.
      return osName.toLowerCase().indexOf("windows") != -1 ? true : false;
  }
}
