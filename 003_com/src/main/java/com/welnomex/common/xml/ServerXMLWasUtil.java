/*
 * Reads a server XML file to find the one initial heap size that its JVM entries share. The
 * constructor stores the path and parses at once, so getInitialHeapSize just returns the stored
 * result. parse builds the DOM and hands it to readInitialHeapSize, which reads the
 * initialHeapSize attribute of each jvmEntries element under the first processDefinitions element.
 * The result stays -1 on any failure, when no entry gives a value, or when the values disagree.
 */
package com.welnomex.common.xml;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServerXMLWasUtil
{
    public final static String COPYRIGHT = 
	"Licensed Materials - Property of Example Vendor\n" +
	"\n" +
	"5724-L62\n" +
	"\n" +
	"(C) Copyright Example Vendor 2006, 2009 All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n" +
	"\n" +
	"@(#)40 1.1 common/src/java/com/welnomex/common/xml/ServerXMLWasUtil.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 1/14/09 23:51:02\n" +
	"\n";

    public final static String ID =
	"@(#)40 1.1 common/src/java/com/welnomex/common/xml/ServerXMLWasUtil.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 1/14/09 23:51:02\n";
    
    /******************************************************************
     * TRC Component
     *****************************************************************/
    private static final String TRC_COMPONENT = "CYN.trc.common";
    private static final IExtendedLogger TRC_LOGGER = 
	LogUtil.getTraceLogger(TRC_COMPONENT);

    public ServerXMLWasUtil(String fileName)
    {
	serverXmlFile = fileName;
	parse();
    }

    public int getInitialHeapSize( )
    {
	return initialHeapSize;
    }

    private void parse( )
    {
	final String methodName = "parse()";
	FileReader reader = null;

	try
	{
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
		TRC_LOGGER.log( LogLevel.DEBUG_MIN,
				this,
				methodName,
				"Parsing " + serverXmlFile );

	    DOMParser dp = new DOMParser();
            // Answers every external entity, such as a DTD, with a bare XML declaration, so the
            // parse never fetches it.
            dp.setEntityResolver(new DTDLinkBanish());
	    reader = new FileReader(serverXmlFile);
	    dp.parse(new InputSource(reader));
	    Document doc = dp.getDocument();
	    readInitialHeapSize(doc);
	}
	catch (Exception e)
	{
	    // Failures are logged and not thrown, leaving initialHeapSize at -1.
	    TRC_LOGGER.log( LogLevel.ERROR,
			    this,
			    methodName,
			    "Failed to parse " + serverXmlFile +
			    " Exception: " + e.toString() );
	}
	finally
	{
	    if (reader != null)
	    {
		try
		{
		    reader.close();
		}
		catch (IOException ioe)
		{
		}
	    }
	}
    }

    private void readInitialHeapSize(Document doc)
    {
	final String methodName = "readInitialHeapSize()";

	try
	{
	    Element e = doc.getDocumentElement();			
	    // Takes the first processDefinitions element; if there is none, item(0) gives null and the
	    // resulting exception sets the result to -1.
	    NodeList jvmEntries = ((Element)e.getElementsByTagName("processDefinitions").item(0)).getElementsByTagName("jvmEntries");
	    for (int i = 0; i < jvmEntries.getLength(); i++)
	    {
		Element jvmEntry = (Element)jvmEntries.item(i);
		String heapSizeText = jvmEntry.getAttribute("initialHeapSize");
		// Missing or empty attributes, which getAttribute returns as empty strings, are skipped.
		if (heapSizeText != null && heapSizeText.length() > 0)
		{
		    // A non-numeric value throws, and the catch below sets -1.
		    int heapSize = Integer.parseInt(heapSizeText);
		    // The first value found is kept and later ones must match it: 256, 256 gives 256,
		    // while 256, 512 resets to -1 and stops the loop.
		    if (initialHeapSize == -1)
			initialHeapSize = heapSize;
		    else if (initialHeapSize != heapSize)
		    {
			initialHeapSize = -1;
			break;
		    }
		}

	    }
	}
	catch (Exception e)
	{
	    TRC_LOGGER.log( LogLevel.ERROR,
			    this,
			    methodName,
			    "Failed to get initialHeapSize from " + serverXmlFile +
			    " Exception: " + e.toString() );
	    initialHeapSize = -1;
	}
    }

    public static void main(String[] args)
    {
	// Expects the file path as the first argument and prints the result, which is -1 when no
	// single value was found.
	ServerXMLWasUtil xmlWas = new ServerXMLWasUtil(args[0]);
	System.out.println(xmlWas.getInitialHeapSize());
    }

    private int initialHeapSize = -1;

    private String serverXmlFile;

    private static class DTDLinkBanish implements EntityResolver
    {
	public InputSource resolveEntity (String publicId, String systemId)
            throws SAXException, IOException
        {
	    return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
        }
    }
}
