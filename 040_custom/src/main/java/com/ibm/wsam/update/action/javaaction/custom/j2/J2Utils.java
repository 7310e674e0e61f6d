package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * The util class
 *
 */
public class J2Utils
{
   /**
    * The cached class of this utility, loaded on demand
    */
   static Class j2UtilsClass;

   /**
    * The logger
    */
   
   private static Logger logger = Logger.get(j2UtilsClass==null?(j2UtilsClass=J2Utils.classForName("com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils")):j2UtilsClass);

   
   /**
    * The java version key
    */
   public  static final String JAVA_VERSION_KEY = "JAVA_VERSION";
   
   /**
    * The jboss start script key
    */
   public static final String JBOSS_START_SCRIPT_KEY = "JBOSSSTARTSH";
   /**
    * The j2se start script key
    */
   public static final String J2SE_START_SCRIPT_KEY = "J2SESTARTSH";
   /**
    * The tomcat start script key
    */
   public static final String TOMCAT_START_SCRIPT_KEY = "STARTUP_FILE";
   /**
    * The weblogic start script key
    */
   public static final String WEBLOGIC_START_SCRIPT_KEY = "WL_STARTSH";
   /**
    * The server type key
    */
   public static final String SERVER_TYPE_KEY = "SERVER_TYPE";
   /**
    * The jboss server type
    */
   public static final String JBOSS_SERVER_TYPE="jboss";
   /**
    * The j2se server type
    */
   public static final String J2SE_SERVER_TYPE="j2se";
   /**
    * The Tomcat server type
    */
   public static final String TOMCAT_SERVER_TYPE="tomcat";
   /**
    * The Weblogic server type
    */
   public static final String WEBLOGIC_SERVER_TYPE="wls";
   /**
    * The Oracle server type
    */
   public static final String ORACLE_SERVER_TYPE="oracle";
   /**
    * The WASCE server type
    */
   public static final String WASCE_SERVER_TYPE="wasce";
   /**
    * The SAP server type
    */
   public static final String SAP_SERVER_TYPE="netweaver";
   /**
    * The jboss instance name key
    */
   public static final String JBOSS_INST_NAME_KEY="JBOSSINST";
   /**
    * The tomcat instance name key
    */
   public static final String TOMCAT_INST_NAME_KEY="INST_DISPNAME";
   /**
    * The j2se instance name key
    */
   public static final String J2SE_INST_NAME_KEY="J2SEINST";
   /**
    * The Weblogic instance name key
    */
   public static final String WEBLOGIC_INST_NAME_KEY="WLINST";
   /**
    * The  configuration end line for j2se
    */
   public static final String J2SE_END_CONFIGURE_LINE = "*****Configurator of DC End";
   /**
    * The  configuration end line for jboss
    */
   public static final String JBOSS_END_CONFIGURE_LINE = "*****Configurator of DC End";
   /**
    * The configuration end line for tomcat
    */
   public static final String TOMCAT_END_CONFIGURE_LINE = "*****Configurator of DC End";
   /**
    * The configuration begin line for weblogic
    */
   public static final String WEBLOGIC_BEGIN_CONFIGURE_LINE = "*************DC for Weblogic support--begin*************";
   /**
    * The configuration end line for weblogic
    */
   public static final String WEBLOGIC_END_CONFIGURE_LINE = "**********DC for Weblogic support--end *****************";
   /**
    * The opts variable key in J2SE server
    */
   public static final String J2SE_OPTS_VARIABLE="J2SE_JAVA_OPTS";
   /**
    * The opts variable key in JBoss server
    */
   public static final String JBOSS_OPTS_VARIABLE="JAVA_OPTS";
   
   /**
    * The opts variable key in Tomcat
    */
   public static final String TOMCAT_OPTS_VARIABLE="JAVA_OPTS";
   /**
    * The opts variable key in Weblogic
    */
   public static final String WEBLOGIC_OPTS_VARIABLE="JAVA_OPTIONS";
   
   /**
    * Property key whose value is the server installation directory; WLS8ClassLoaderFactory looks
    * for server/lib/weblogic.jar under it.
    */
   public static final String SERVER_HOME_KEY = "SERVER_HOME";
   
   public static final String WEBLOGIC_INST_PORT_KEY= "INST_WLPORT";
   
   /**
    * Name of the state file; STATE_MARK_STRING below is the marker text that goes with it.
    */
   public static final String STATE_FILE_NAME = "j2-IF0001.state";
   
   public static final String STATE_MARK_STRING = "patched";
   
   /**
    * The iFix version string
    */
   public static final String IFIX_VERSION_STRING = "6-1-0-0-TIV-ITCAMfJ2EE_MP-IF0001";
   /**
    * read properties from specified file
    * @param env properties to be set
    * @param file the specified file
    * @throws UpdateException if some error happens
    */
   public final static void readProperties(Properties env,File file) throws UpdateException
   {
       // Kept outside the try so the finally block can close the stream even when load fails part
       // way.
       FileInputStream fis=null;
       try
       {
           fis = new FileInputStream(file);
           env.load(fis);
       }
       catch (IOException e)
       {
           // Open and load failures are rethrown as UpdateException; a failure while closing is
           // only logged, so it never hides an earlier exception or fails a successful load.
           throw new UpdateException("error in setting properties!", e);
       }
       finally
       {
           if (fis != null)
               try
               {
                   fis.close();
               }
               catch (IOException e2)
               {
                   logger.error("error in setting properties!",e2);
               }
       }

   }
   /**
    * Returns whether specified script contains GC options.
    *
    * @param content  The content of the specified script.
    *
    * @param isWin  <code>true</code> if it is in windows; <code>false</code>, otherwise.
    *
    * @param javaVendor the vendor
    * @return <code>true</code> if the specified script contains GC options.
    *
    */
   public static boolean isContainGC(String content,boolean isWin,String javaVendor)
   {
       boolean is = false;
       // Splits on "\n" only, so on Windows each line keeps its trailing "\r"; that is harmless
       // because only prefixes and substrings are tested. Empty lines are skipped because
       // StringTokenizer never returns empty tokens.
       StringTokenizer st = new StringTokenizer(content,"\n");
       while(st.hasMoreTokens())
       {
           String temp = st.nextToken();
           // Comment lines are skipped so a commented-out GC option does not count. On Windows the
           // "rem" test is case-insensitive; on other platforms only a "#" in the first column
           // counts, so an indented "#" line is still scanned.
           if((isWin&&temp.toLowerCase().startsWith("rem"))||(!isWin&&temp.startsWith("#")))
               continue;
           
           // Vendor matching is by substring, so "sun" also matches any vendor text that merely
           // contains it. A vendor matching none of the branches always yields false, and a null
           // vendor throws NullPointerException.
           if((javaVendor.toLowerCase().indexOf("sun")!=-1)||(javaVendor.toLowerCase().indexOf("hp")!=-1))
           {
               if(temp.indexOf("-Xloggc:")!=-1)
               {
                   is = true;
               }
           }
           else if(javaVendor.toLowerCase().indexOf("ibm")!=-1)
           {
               if(temp.indexOf("-Xverbosegclog:")!=-1)
                   is = true;
           }
           else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1)
           {
               if(temp.indexOf("-Xverboselog:")!=-1)
                   is = true;
           }
       }
       
       return is;
   }
   /**
    * Returns whether specified script contains GC options.
    *
    * @param content  The content of the specified script.
    *
    * @param isWin  <code>true</code> if it is in windows; <code>false</code>, otherwise.
    *
    * @param javaVendor the vendor
    * @param env the property
    * @return <code>true</code> if the specified script contains GC options.
    *
    */
   public static boolean isContainGCWebLogic(String content,boolean isWin,String javaVendor,Properties env)
   {
       boolean is = false;
       String instName = env.getProperty(J2Utils.WEBLOGIC_INST_NAME_KEY);
       // With an instance name, only that instance's block is scanned, so another instance's GC
       // options in the same shared script are not counted. With no name, the whole script is
       // scanned.
       if(instName!=null&&instName.length()>0)
           content =  getWebLogicContent(content,instName);
       // Unlike isContainGC, this splits on the platform line separator. On Windows that string is
       // "\r\n", and StringTokenizer treats it as two separate delimiter characters.
       StringTokenizer st = new StringTokenizer(content,System.getProperty("line.separator"));
       while(st.hasMoreTokens())
       {
           String temp = st.nextToken();
           if((isWin&&temp.toLowerCase().startsWith("rem"))||(!isWin&&temp.startsWith("#")))
               continue;
           
           if((javaVendor.toLowerCase().indexOf("sun")!=-1)||(javaVendor.toLowerCase().indexOf("hp")!=-1))
           {
               if(temp.indexOf("-Xloggc:")!=-1)
               {
                   is = true;
               }
           }
           else if(javaVendor.toLowerCase().indexOf("ibm")!=-1)
           {
               if(temp.indexOf("-Xverbosegclog:")!=-1)
                   is = true;
           }
           else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1)
           {
               if(temp.indexOf("-Xverboselog:")!=-1)
                   is = true;
           }
       }
       
       return is;
   }
   /**
    * Get the part of the script that is configured for the specified WebLogic instance.
    *
    * @param content  The content of the specified script.
    *
    * @param instName  The instance name.
    *
    * @return The lines from the instance's begin line up to its end line
    *
    */
   public static String getWebLogicContent(String content,String instName)
   {
       StringBuffer sb = new StringBuffer("");
       StringTokenizer st = new StringTokenizer(content,System.getProperty("line.separator"));
       boolean isBegin = false;
       
       // The trimmed instance name is inserted into the regex unescaped, so regex metacharacters
       // in the name change what matches.
       instName = instName.trim();
       // Every '*' in the marker is escaped so it matches literally. The "\\*+" before it requires
       // at least one '*' between the instance name and the marker, for example "srv1***...DC for
       // Weblogic support--begin...".
       String beginPattern = instName+"\\*+"+WEBLOGIC_BEGIN_CONFIGURE_LINE.replaceAll("\\*","\\\\*");
       Pattern begin = Pattern.compile(beginPattern);
       Pattern end = Pattern.compile(instName+"\\*+"+WEBLOGIC_END_CONFIGURE_LINE.replaceAll("\\*","\\\\*"));
       while(st.hasMoreTokens())
       {
           String temp = st.nextToken();
           // The begin line itself is included because isBegin is set before the append below.
           if(begin.matcher(temp).find())
               isBegin = true;
           // The first end line for this instance is included and stops the scan. If no begin line
           // is found, the result is empty; if no end line is found, everything from the begin
           // line to the end of the script is returned.
           if(end.matcher(temp).find())
           {
               isBegin = false;
               sb.append(temp).append(System.getProperty("line.separator"));
               break;
           }
           if(isBegin)
               sb.append(temp).append(System.getProperty("line.separator"));
       }
       return sb.toString();
   }
   /**
    * get a unique gc log file for each server
    *
    * @param gclog  The gc log name.
    *
    * @param instanceName  The unique string appended to the file name.
    *
    * @return The file 
    *
    */
   public static File getUniqueGCLogFile(String gclog,String instanceName)
   {
       File file = new File(gclog);
       // Empty block: a missing parent directory is neither created nor reported.
       if(file.getParent()!=null&&!file.getParentFile().exists())
       {
       }
       String origFileName = file.getName();
       String tempFile = null;
       // The instance name goes before the first dot, not the last. For example, "gc.log.txt" with
       // instance "s1" becomes "gc-s1.log.txt", and "gclog" becomes "gclog-s1".
       if(origFileName.indexOf(".")!=-1)
       {
           String prefix = origFileName.substring(0,origFileName.indexOf("."));
           String sufix = origFileName.substring(origFileName.indexOf("."));
           tempFile=prefix + "-" + instanceName + sufix;
       }
       else
       {
           tempFile = origFileName+"-"+instanceName;
       }
       // The directory part of gclog is kept; a bare file name gives a null parent, so the result
       // is relative to the working directory.
       file = new File(file.getParentFile(),tempFile);
       return file;
   }
   /**
    * 
    * Add the gc options to the specified script.
    *
    * @param javaVendor  The vendor of current JVM.
    *
    * @param content  The content of the specified script.
    *
    * @param gclog  The gc log file.
    *
    * @return the content after added GC options
    *
    */
   public static String addGC(String content,File gclog,String javaVendor,String endline,String javaOpts,boolean isWin)
   {
       StringBuffer sb = new StringBuffer("");
       StringTokenizer st = new StringTokenizer(content,System.getProperty("line.separator"));
       while(st.hasMoreTokens())
       {
           String temp = st.nextToken();
           // The version comment and the GC line are inserted before every line that contains
           // endline, not just the first one.
           if(temp.indexOf(endline)!=-1)
           {
               // The version comment is written only when the script does not yet contain the iFix
               // version string. No "else" binds to this "if": the GC line below is added in every
               // case.
               if(content.indexOf(J2Utils.IFIX_VERSION_STRING)==-1)
                   if(isWin)
                   {
                       sb.append("REM ").append(J2Utils.IFIX_VERSION_STRING).append(System.getProperty("line.separator"));
                   }
                   else
                       sb.append("# ").append(J2Utils.IFIX_VERSION_STRING).append(System.getProperty("line.separator"));
               sb.append(gcString(gclog,javaVendor,javaOpts,isWin)).append(System.getProperty("line.separator"));
           }
           sb.append(temp).append(System.getProperty("line.separator"));
       }
       return sb.toString();
   }
   /**
    * 
    * Add the iFix version line after the WebLogic instance's begin line.
    *
    * @param content  The content of the specified script.
    *
    * @param isWin <code>true</code> if it is windows platform; <code>false</code> otherwise.
    *
    * @param env  The server properties.
    *
    * @return the content after added the version line
    *
    */
   public static String addVersionWebLogic(String content,boolean isWin,Properties env)
   {
       StringBuffer sb = new StringBuffer("");
       StringTokenizer st = new StringTokenizer(content,System.getProperty("line.separator"));
       String instName = env.getProperty(J2Utils.WEBLOGIC_INST_NAME_KEY);;
       
       // Despite its name, this pattern matches the instance's begin marker. The version comment
       // is inserted just after that line. A null instance name becomes the literal text "null" in
       // the pattern.
       Pattern end = Pattern.compile(instName+"\\*+"+WEBLOGIC_BEGIN_CONFIGURE_LINE.replaceAll("\\*","\\\\*"));
       List temps = new ArrayList();
       while(st.hasMoreTokens())
       {
           String temp = st.nextToken();
           temps.add(temp);
           if(end.matcher(temp).find())
           {
               if( isWin)
                   temps.add("REM "+J2Utils.IFIX_VERSION_STRING);
               else
                   temps.add("# "+J2Utils.IFIX_VERSION_STRING);
           }
       }
       for(int i=0;i<temps.size();i++)
       {
           String temp = (String)temps.get(i);
           sb.append(temp).append(System.getProperty("line.separator"));
       }
       return sb.toString();
   }
   
   /**
    * 
    * Add the gc options to the specified script.
    *
    * @param javaVendor  The vendor of current JVM.
    *
    * @param content  The content of the specified script.
    *
    * @param gclog  The gc log file.
    *
    * @return the content after added GC options
    *
    */
   public static String addGCWebLogic(String content,File gclog,String javaVendor,String endline,String javaOpts,boolean isWin,Properties env)
   {
       StringBuffer sb = new StringBuffer("");
       // This splits on the platform separator, like getWebLogicContent.
       StringTokenizer st = new StringTokenizer(content,System.getProperty("line.separator"));
       String instName = env.getProperty(J2Utils.WEBLOGIC_INST_NAME_KEY);;
       
       Pattern end = Pattern.compile(instName+"\\*+"+WEBLOGIC_END_CONFIGURE_LINE.replaceAll("\\*","\\\\*"));
       Pattern begin = Pattern.compile(instName+"\\*+"+WEBLOGIC_BEGIN_CONFIGURE_LINE.replaceAll("\\*","\\\\*"));
       String beginLine = null;
       List temps = new ArrayList();
       String tempContent = J2Utils.getWebLogicContent(content,env.getProperty(J2Utils.WEBLOGIC_INST_NAME_KEY));
       String tempVendor = J2Utils.getWLSJavaVendor(tempContent);
       // A vendor tag found inside the instance's block (such as "am_ibm_") overrides the vendor
       // the caller passed in.
       javaVendor = tempVendor==null?javaVendor:tempVendor;
       while(st.hasMoreTokens())
       {
           String temp = st.nextToken();
           if(begin.matcher(temp).find())
               beginLine = temp;
           if(end.matcher(temp).find())
           {
               String gcString = gcString(gclog,javaVendor,javaOpts,isWin);
               // The GC line is placed two lines before the end marker, which goes in after it.
               // This happens only when more than three lines have already been collected;
               // otherwise no GC line is written, and nothing checks whether one is already
               // present.
               if(temps.size()>3)
                   temps.add(temps.size()-2,gcString);
               // The version line is inserted just after the instance's begin line, inside the
               // instance block. It is skipped if the block already holds the version string.
               if(tempContent.indexOf(J2Utils.IFIX_VERSION_STRING)==-1)
                   if( isWin)
                       temps.add(beginLine==null?1:temps.lastIndexOf(beginLine)+1,"REM "+J2Utils.IFIX_VERSION_STRING);
                   else
                       temps.add(beginLine==null?1:temps.lastIndexOf(beginLine)+1,"# "+J2Utils.IFIX_VERSION_STRING);
           }
           temps.add(temp);
       }
       for(int i=0;i<temps.size();i++)
       {
           String temp = (String)temps.get(i);
           sb.append(temp).append(System.getProperty("line.separator"));
       }
       return sb.toString();
   }
   /**
    * get the gc options to the specified script.
    *
    * @param gclog  The gclog file.
    *
    * @param javaVendor  The vendor name of current jvm.
    *
    * @param isWin <code>true</code> if it is windows platform; <code>false</code> otherwise.
    *
    * @return the modified content
    *
    */
   private static String gcString(File gclog,String javaVendor,String javaOpts,boolean isWin)
   {
       String string="";
       if(isWin)
       {
           // Appends to the existing variable. For example, on Windows with javaOpts "JAVA_OPTS":
           // set JAVA_OPTS=%JAVA_OPTS% -Xloggc:/path; on Unix: JAVA_OPTS="$JAVA_OPTS
           // -Xloggc:/path", followed by export JAVA_OPTS.
           string+="set "+javaOpts+"=%"+javaOpts+"% ";
       }
       else
           string+=javaOpts+"=\"$"+javaOpts+" ";
       
       // An unknown vendor adds no option but still yields the assignment line, which on Unix adds
       // only a trailing space to the variable.
       if((javaVendor.toLowerCase().indexOf("hp")!=-1)||(javaVendor.toLowerCase().indexOf("sun")!=-1))
       {
           string+="-Xloggc:"+gclog.getAbsolutePath();
       }
       else if(javaVendor.toLowerCase().indexOf("ibm")!=-1)
       {
           string+="-Xverbosegclog:"+gclog.getAbsolutePath()+" -verbose:gc";
       }
       else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1)
       {
           string+="-verbosegc -Xverboselog:"+gclog.getAbsolutePath();
       }
       
       if(!isWin)
           string+="\"" + System.getProperty("line.separator")+"export "+javaOpts;
       return string;
   }
   
   /**
    * 
    * gcString
    * 
    * @param javaVendor
    *            The java vendor
    * 
    * @param gclog
    *            the gc log file
    * 
    * @return the gc script string.
    *
    */
   public static String gcString(String javaVendor,File gclog)
   {
       String string=null;
       // Returns null for a vendor that matches none of the branches; callers must allow for that.
       if((javaVendor.toLowerCase().indexOf("hp")!=-1)||(javaVendor.toLowerCase().indexOf("sun")!=-1))
       {
           string="-Xloggc:"+gclog.getAbsolutePath();
       }
       else if(javaVendor.toLowerCase().indexOf("ibm")!=-1)
       {
           string="-Xverbosegclog:"+gclog.getAbsolutePath()+" -verbose:gc";
       }
       else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1)
       {
           string="-verbosegc -Xverboselog:"+gclog.getAbsolutePath();
       }
       return string;
   }
   /**
    * Remove the lines containing the specified key word
    *
    * @param content  The content of the specified script.
    *
    * @param keyWord  The key word of the lines to be removed.
    *
    * @return The content after the matching lines removed
    *
    */
   public static String removeLine(String content,String keyWord)
   {
       StringBuffer sb = new StringBuffer("");
       // Drops every line that contains keyWord anywhere in it, and also drops empty lines, since
       // the tokenizer skips them.
       StringTokenizer st = new StringTokenizer(content,System.getProperty("line.separator"));
       while(st.hasMoreTokens())
       {
           String temp = st.nextToken();
           if(temp.indexOf(keyWord)==-1)
               sb.append(temp).append(System.getProperty("line.separator"));
       }
       return sb.toString();
   }
   public static String getWLSJavaVendor(String content)
   {
       String vendor = null;
       // The first matching tag wins, in this order: jrockit, ibm, sun, hp. Returns null when no
       // tag is present.
       if(content.indexOf("am_bea_")!=-1)
           vendor="jrockit";
       else if(content.indexOf("am_ibm_")!=-1)
           vendor="ibm";
       else if(content.indexOf("am_sun_")!=-1)
           vendor="sun";
       else if(content.indexOf("am_hp_")!=-1)
           vendor="hp";
       return vendor;
   }
/**
 * Utility method to dynamically load a class and throw a NoClassDefFoundError if it can't be found.
 * <p>
 * The typical pattern for the usage of this method should be:<p>
 * <blockquote><pre>
 * private static class referencedClass = (referencedClass==null ?
 *      J2Utils.classForName("<fully-qualified-name-of-referenced-class>") :
 *      referencedClass;
 * <p>
 * and proceed to use the class with its full name.<p></blockquote>
 * @param className the class name to load
 * @return Class the referenced class loaded
 * @throws NoClassDefFoundError if not able to find the class specified
 */
   static Class classForName(String className)
{
    try
    {
        return Class.forName(className);
    } catch (ClassNotFoundException e)
    {
        // Turns the checked exception into an Error. The logger initializer above depends on this,
        // because a static field initializer cannot throw checked exceptions.
        throw new NoClassDefFoundError(e.getMessage());
    }
}
}
