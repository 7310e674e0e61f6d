/*
 * Rewrites Oracle server configuration text so that one named instance's JVM options turn on GC
 * logging, leaving every other line unchanged. addGCOracle9 looks inside an oc4j element whose
 * instanceName matches, and addGCOracle10 looks inside a process-type element with module-id OC4J
 * and the matching id. Each scans line by line: a flag opens at the instance's start tag and
 * closes at its end tag or after the first option line that holds -Xrunam. The GC flag is put
 * right after value=", so it comes first among the options.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2;

import java.io.File;
import java.util.StringTokenizer;

/**
 * The utils class for oracle
 *
 */
public class OracleUtils
{
   /**
    * Add GC options to specified file
    * @param content the script content to be added GC options
    * @param instName the exact instance to be configured
    */
   public static String addGCOracle9(String content,String instName)
   {
       StringBuffer after = new StringBuffer("");
       // StringTokenizer merges adjacent separators, so blank lines are dropped from the result,
       // and on Windows either "\r" or "\n" splits a line.
       StringTokenizer st = new StringTokenizer(content,System.getProperty("line.separator"));
       boolean begin = false;
       while(st.hasMoreTokens())
       {
           String temp = st.nextToken();
           // The start tag and its instanceName attribute must be on the same line for the
           // instance to be found.
           if((temp.indexOf("<oc4j")!=-1||temp.indexOf("< oc4j")!=-1)&&temp.indexOf("instanceName=\""+instName+"\"")!=-1)
               begin = true;
           if(temp.indexOf("</oc4j>")!=-1)
               begin = false;
           if(begin&&temp.indexOf("java-option")!=-1&&temp.indexOf("-Xrunam")!=-1)
           {
               if(temp.indexOf("-Xrunam_sun")!=-1||temp.indexOf("-Xrunam_hp")!=-1)
               {
                   if(temp.indexOf("verbosegc")==-1)
                   {
                       // The line must contain value=". For example, value="-Xrunam_sun -x"
                       // becomes value="-verbosegc -Xrunam_sun -x".
                       temp = temp.substring(0,temp.indexOf("value=\""))+"value=\"-verbosegc "+temp.substring(temp.indexOf("value=\"")+"value=\"".length(),temp.length());
                   }
               }
               else if(temp.indexOf("-Xrunam_ibm")!=-1)
               {
                   if(temp.indexOf("-verbose:gc")==-1)
                   {
                       temp = temp.substring(0,temp.indexOf("value=\""))+"value=\"-verbose:gc "+temp.substring(temp.indexOf("value=\"")+"value=\"".length(),temp.length());
                   }
               }
               // Closing the flag limits each instance block to one edited line.
               begin = false;
           }
           after.append(temp).append(System.getProperty("line.separator"));
       }
       return after.toString();
   }
   /**
    * Add GC options to specified file
    * @param content the script content to be added GC options
    * @param instName the exact instance to be configured
    * @param gcLog the gc log file to be added
    */
   public static String addGCOracle10(String content,String instName,File gcLog)
   {
       StringBuffer after = new StringBuffer("");
       StringTokenizer st = new StringTokenizer(content,System.getProperty("line.separator"));
       boolean begin = false;
       while(st.hasMoreTokens())
       {
           String temp = st.nextToken();
           if((temp.indexOf("<process-type")!=-1||temp.indexOf("< process-type")!=-1)&&temp.indexOf("module-id=\"OC4J\"")!=-1&&temp.indexOf("id=\""+instName+"\"")!=-1)
               begin = true;
           if(temp.indexOf("</process-type>")!=-1)
               begin = false;
           if(begin&&temp.indexOf("data")!=-1&&temp.indexOf("-Xrunam")!=-1)
           {
               if(temp.indexOf("-Xrunam_sun")!=-1||temp.indexOf("-Xrunam_hp")!=-1)
               {
                   // Skipping lines that already hold the flag means running this twice adds
                   // nothing more; IBM lines are tested for -verbose:gc instead.
                   if(temp.indexOf("-Xloggc:")==-1)
                   {
                       temp = temp.substring(0,temp.indexOf("value=\""))+"value=\"-Xloggc:"+gcLog.getAbsolutePath()+" "+temp.substring(temp.indexOf("value=\"")+"value=\"".length(),temp.length());
                   }
               }
               else if(temp.indexOf("-Xrunam_ibm")!=-1)
               {
                   if(temp.indexOf("-verbose:gc")==-1)
                   {
                       temp = temp.substring(0,temp.indexOf("value=\""))+"value=\"-Xverbosegclog:"+gcLog.getAbsolutePath()+" -verbose:gc "+temp.substring(temp.indexOf("value=\"")+"value=\"".length(),temp.length());
                   }
               }
               begin = false;
           }
           after.append(temp).append(System.getProperty("line.separator"));
       }
       return after.toString();
   }
}
