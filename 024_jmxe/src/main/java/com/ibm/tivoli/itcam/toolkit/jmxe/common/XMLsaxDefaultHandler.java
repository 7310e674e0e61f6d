/*
 * Loads an XML file with SAX and, as shipped, only traces what it sees, recording whether the
 * parser reported warnings, errors or fatal errors. The protected load method first builds a
 * SAXParserFactory inside a privileged block. There it briefly swaps the thread context class
 * loader for this class's loader and, when the startup property names a parser class that can be
 * found, briefly overrides the JVM-wide factory system property; both are restored in a finally
 * block. The parser then calls back into the methods below, error positions come from the Locator
 * kept by setDocumentLocator, and isItFatalError can be read after load returns.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.common;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLsaxDefaultHandler extends DefaultHandler implements Constants
{
	
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" + "5724-N95 " + "\n" + "(C) Copyright IBM Corp. 2008 All Rights Reserved." + "US Government Users Restricted Rights - Use, duplication or" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." + "@(#)75   1.2.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/common/XMLsaxDefaultHandler.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 12/4/08 18:25:02";
	public static final String ID = "@(#)75   1.2.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/common/XMLsaxDefaultHandler.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 12/4/08 18:25:02";
    public final static String MAINT = "@(#) 192739.1";
	
    private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.connector.XMLsaxDefaultHandler";
    /**
     * One static logger shared by every instance; each call checks isLogging first so trace
     * strings are only built when that level is on.
     */
    private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * These three flags are only cleared by the constructor, so an instance reused for a second
	 * load keeps flags raised by the first.
	 */
	private boolean warningError;
    private boolean error;
    private boolean fatalError;
    /**
     * Set by load just before parsing starts.
     */
    private String XMLfileName;	
    private String className;
    private Locator loc;
    
    /**
     * Read once at class initialisation; the value may list several candidate factory class names
     * separated by semicolons.
     */
    private static final String SAX_PARSER_FACTORY_PROP_NAME = "am.camtoolkit.jmxe.sax.parser.factory";
    private static final String JAVA_SAX_PARSER_FACTORY_PROP_NAME = "javax.xml.parsers.SAXParserFactory";
    
    /**
     * Stays null when the property is unset, and then load uses the default JAXP factory lookup;
     * later changes to the property are not seen.
     */
    private static String sSAXParserFactoryClassName;
    
    static
    {
        // Done in a privileged action so the read uses this class's own permissions rather than
        // those of whatever code triggered class loading.
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                sSAXParserFactoryClassName = System.getProperty(SAX_PARSER_FACTORY_PROP_NAME);
                return null;
            }
        });
    }
      
	/**
	 * Starts with no locator, no file name and all error flags false.
	 */
	public XMLsaxDefaultHandler()
	{
		String method = "XMLsaxDefaultHandler";
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
			traceLogger.entry(LogLevel.DEBUG_MAX,this,method);
		}
		loc=null;
		XMLfileName=null;
		warningError=false;		
		error=false;		
		fatalError=false;		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
			traceLogger.exit(LogLevel.DEBUG_MAX,this,method);
		}

	}
	
	protected void load(String fileName) throws Exception{
		String method = "load";
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
			traceLogger.entry(LogLevel.DEBUG_MAX,this,method,fileName);
		}
		try
		{
			
			// A PrivilegedAction cannot throw checked exceptions, so run hands back either the
			// configured factory or the exception it caught, and the caller below sorts them out.
			Object returnObject = AccessController.doPrivileged(new PrivilegedAction()
    			       	{
    			            public Object run()
    			            {
    			                Object returnValue = null;
    			                
                                ClassLoader rememberedCL = null;
                                String originalSAXParserFactoryClassName = null;
                                Properties sysProps = null;
                                String xmlParserClassName = null;

                                // Kept so the finally block can put the caller's context class
                                // loader back.
                                rememberedCL = Thread.currentThread().getContextClassLoader();
                                // The class loader that loaded this class, using the lazily cached
                                // Class object; JAXP factory lookup consults the context class
                                // loader, so this makes the lookup start from here.
                                ClassLoader theClassLoader =
                                    (xmlSaxDefaultHandlerClass == null ?
                                     xmlSaxDefaultHandlerClass = classForName("com.ibm.tivoli.itcam.toolkit.jmxe.common.XMLsaxDefaultHandler") :
                                     xmlSaxDefaultHandlerClass).getClassLoader();

                                // The factory system property is global to the JVM, so concurrent
                                // loads are serialised to stop one thread's override from leaking
                                // into another's factory creation.
                                synchronized (XMLsaxDefaultHandler.class) {
        			            try
    			                {
                                    Thread.currentThread().setContextClassLoader(theClassLoader);
                                    if (sSAXParserFactoryClassName != null)
                                    {
                                        // override the default SAXParserFactory only if the
                                        // am.camtoolkit.jmxe.sax.parser.factory property
                                        // names a parser class that can be found
                                        xmlParserClassName =
                                            getLoadableXMLParser(theClassLoader);
                                        // Null when none of the listed names resolves to a class
                                        // file, and then the property is left untouched.
                                        if (xmlParserClassName != null)
                                        {
                                            // The prior value is saved so it can be restored
                                            // exactly after the factory is created.
                                            sysProps = System.getProperties();
                                            originalSAXParserFactoryClassName =
                                                sysProps.getProperty(JAVA_SAX_PARSER_FACTORY_PROP_NAME);
                                            sysProps.setProperty(JAVA_SAX_PARSER_FACTORY_PROP_NAME,
                                                                 xmlParserClassName);
                                        }
                                    }
                                    // newInstance reads the system property and context class
                                    // loader at this moment, which is why it must run while both
                                    // overrides are in place.
                                    SAXParserFactory spf = SAXParserFactory.newInstance();
                                    // Namespace awareness makes the parser pass namespace URIs and
                                    // local names to startElement and endElement.
                                    spf.setNamespaceAware(true);
                                    // Turning off external general and parameter entities stops
                                    // entity references from pulling in outside content; a parser
                                    // that does not recognise these features throws, and that is
                                    // swallowed so parsing still goes ahead.
                                    try
                                    {
                                        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                    }
                                    catch (Exception ignored)
                                    {
                                        // the parser does not support these features
                                    }
                                    // Returning here still runs the finally block, so the property
                                    // and class loader are restored before the factory leaves this
                                    // method.
                                    return spf;
    			                }
    			                catch (Exception t)
    			                {
    			                    // The captured exception becomes the result of run, since it
    			                    // cannot be thrown from here.
    			                    returnValue = t;
    			                }
    			                finally
    			                {
                                    // Restoration only happens if this call changed the property;
                                    // when there was no earlier value the key is removed, because
                                    // Properties does not accept a null value.
                                    if (xmlParserClassName != null)
                                    {
                                        if (originalSAXParserFactoryClassName != null)
                                            sysProps.setProperty(JAVA_SAX_PARSER_FACTORY_PROP_NAME,
                                                                 originalSAXParserFactoryClassName);
                                        else
                                            sysProps.remove(JAVA_SAX_PARSER_FACTORY_PROP_NAME);
                                    }
                                    Thread.currentThread().setContextClassLoader(rememberedCL);
    			                }
                                }

                                // Only reached when the try block failed, so this returns the
                                // caught exception.
                                return returnValue;
    			            }
    			        });

            SAXParserFactory spf = null;
            if (returnObject != null)
            {
                // Rethrown so that the catch blocks below log it like any other failure.
                if (returnObject instanceof Exception)
                    throw (Exception)returnObject;
                else
                    spf = (SAXParserFactory)returnObject;
            }
			SAXParser saxParser =spf.newSAXParser();

			XMLfileName=fileName;
			// Parsing runs on the calling thread after the privileged block has ended, with the
			// caller's context class loader back in place, and this instance receives every
			// callback.
			saxParser.parse(new File(fileName),this);
			
		}
		catch(SAXParseException spe){
			if(traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR,this,method, " Error while parsing utility settings file - "+spe);
				traceLogger.exception(LogLevel.ERROR,this,method,spe);
			}
			throw spe;
		}
		catch(SAXException se){
			if(traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR,this,method, " SAX processing error for utility settings file - "+se);
				traceLogger.exception(LogLevel.ERROR,this,method,se);
			}
			throw se;		
		}
		catch(Exception e){
			if(traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR,this,method, " - Error while processing utility settings file - "+e);
				traceLogger.exception(LogLevel.ERROR,this,method,e);
			}
			throw e;		
		}
	}

	/**
	 * No work at document start or end.
	 */
	public void startDocument()
		throws SAXException{
	}
	
	public void endDocument()
		throws SAXException{
	}
	
	/**
	 * With namespace awareness on, elementName holds the local name; the only work done is tracing
	 * each attribute's local name and value at DEBUG_MID.
	 */
	public void startElement(String uri, String elementName, 
			   String raw, 
			   Attributes attributes)
              throws SAXException{
		String method = "startElement";				
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
			traceLogger.entry(LogLevel.DEBUG_MAX,this,method);
		}

		if (attributes!= null) {
			for(int i=0; i < attributes.getLength(); i++ ) {
				if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
					traceLogger.entry(LogLevel.DEBUG_MID,this,method," Attributes--> "+attributes.getLocalName(i) + " = " +  "\"" + attributes.getValue( i ) + "\"");
				}
			}
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
			traceLogger.exit(LogLevel.DEBUG_MAX,this,method);
		}

	}
	
	public void endElement(String uri, 
			 String elementName, 
			 String raw)
              throws SAXException{
		String method = "endElement";		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
			traceLogger.entry(LogLevel.DEBUG_MAX,this,method,uri,elementName);
		}
	}	
	
	/**
	 * A parser may split one text node across several calls, so each chunk is traced on its own; a
	 * chunk such as "\n  " trims to empty and is skipped, while " abc " is logged as "abc".
	 */
	public void characters(char[] buffer, int offset, int length)
              throws SAXException{
		String method = "characters";
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
			traceLogger.entry(LogLevel.DEBUG_MAX,this,method);
		}
		if(length>0) {
			String temp = new String(buffer,offset,length);
			if(!(temp.trim()).equals("")) {
				if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
					traceLogger.entry(LogLevel.DEBUG_MID,this,method," - Element Value-->"+ temp.trim());
				}
			}
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
			traceLogger.entry(LogLevel.DEBUG_MAX,this,method);
		}
	}
	
	/**
	 * Processing instructions are ignored.
	 */
	public void processingInstruction(String target, String data)
              throws SAXException{
		String methodName = "processingInstruction";
	}
	
	/**
	 * Kept so the error callbacks can report the parse position; if the parser never supplies a
	 * locator, those callbacks log nothing but still raise their flags.
	 */
	public void setDocumentLocator(Locator locator){
		String methodName = "setDocumentLocator";		
		loc = locator;
	}
	
	/**
	 * The position logged comes from the stored locator rather than from the exception passed in.
	 */
	public void warning(SAXParseException e){
		String method = "warning";		
		if(loc!=null) {
			if(traceLogger.isLogging(LogLevel.WARN)) {
				traceLogger.entry(LogLevel.WARN,this,method,"- Warning in "+loc.getSystemId()+", at line "+ loc.getLineNumber() + " and col "+loc.getColumnNumber());
			}			
		}
		warningError = true;
	}
	
	/**
	 * Unlike DefaultHandler's default, which does nothing for recoverable errors, this records the
	 * error in a flag and keeps parsing.
	 */
	public void error(SAXParseException e){
		String method = "error";
		if(loc!=null) {
			if(traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.entry(LogLevel.ERROR,this,method,"- Warning in "+loc.getSystemId()+", at line "+ loc.getLineNumber() + " and col "+loc.getColumnNumber());
			}			
		}
		error = true;
	}
	
	/**
	 * DefaultHandler's own fatalError throws the exception, but this override only logs and sets
	 * the flag.
	 */
	public void fatalError(SAXParseException e){
		String method = "fatalError";
		if(loc!=null) {
			if(traceLogger.isLogging(LogLevel.FATAL)) {
				traceLogger.entry(LogLevel.FATAL,this,method,"- Warning in "+loc.getSystemId()+", at line "+ loc.getLineNumber() + " and col "+loc.getColumnNumber());
			}			
		}
		fatalError = true;
	}
	
    /**
     * Returns true once fatalError has been called on this instance, and stays true for the
     * instance's lifetime.
     */
    public boolean isItFatalError() {
		String methodName = "isItFatalError";
		
		return fatalError;
	}
    
    /**
     * Returns the first listed name whose class file can be found through the given loader, or
     * null. For "a.B;c.D" it looks for "a/B.class" and then "c/D.class". Finding the resource is
     * the only check made; the class is not loaded or validated. Empty entries are skipped by
     * StringTokenizer.
     */
    private static String getLoadableXMLParser(ClassLoader classLoader)
    {
        final String METHOD = "getLoadableXMLParser(ClassLoader classLoader)";

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            // Being static, the method passes the cached Class object to the logger as its source.
            traceLogger.entry(LogLevel.DEBUG_MID, 
                              (xmlSaxDefaultHandlerClass == null ?
                               xmlSaxDefaultHandlerClass = classForName("com.ibm.tivoli.itcam.toolkit.jmxe.common.XMLsaxDefaultHandler") :
                               xmlSaxDefaultHandlerClass),
                              METHOD,
                              classLoader);
        }

        String returnValue = null;

        if (sSAXParserFactoryClassName != null)
        {
            StringTokenizer tokenizer =
                new StringTokenizer(sSAXParserFactoryClassName, ";");

            while (returnValue == null && tokenizer.hasMoreTokens())
            {
                String nextToken = tokenizer.nextToken();
                // Each candidate has its own catch, so a failing lookup (for example a null
                // loader) is logged and the scan moves on to the next name.
                try
                {
                    // check whether the '.class' file can be found through
                    // the given classloader
                    String resourceName = nextToken.replace('.','/') + ".class";
                    InputStream in = classLoader.getResourceAsStream(resourceName);
                    if (in != null)
                    {
                        returnValue = nextToken;
                        // The stream is opened only to test that the resource exists, and is
                        // closed straight away.
                        in.close();
                    }
                }
                catch (Throwable t)
                {
                    if (traceLogger.isLogging(LogLevel.ERROR))
                    {
                        traceLogger.exception(LogLevel.ERROR, 
                                              (xmlSaxDefaultHandlerClass == null ?
                                               xmlSaxDefaultHandlerClass = classForName("com.ibm.tivoli.itcam.toolkit.jmxe.common.XMLsaxDefaultHandler") :
                                               xmlSaxDefaultHandlerClass),
                                              METHOD,
                                              t);

                    }
                }
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.exit(LogLevel.DEBUG_MID, 
                             (xmlSaxDefaultHandlerClass == null ?
                              xmlSaxDefaultHandlerClass = classForName("com.ibm.tivoli.itcam.toolkit.jmxe.common.XMLsaxDefaultHandler") :
                              xmlSaxDefaultHandlerClass),
                             METHOD,
                             returnValue);
        }
        return returnValue;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need
     * not declare it.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x1)
        {
            // translate to a NoClassDefFoundError
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

    /**
     * Filled in lazily without locking; racing threads may each look it up, and each assigns the
     * Class returned by the same lookup.
     */
    static Class xmlSaxDefaultHandlerClass;
}
