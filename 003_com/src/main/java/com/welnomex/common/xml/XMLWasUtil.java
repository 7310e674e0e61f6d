/*
 * Reads a product XML file for its version text and its build level attribute. The constructor
 * parses only when type equals "version"; otherwise both values stay null until parseProd runs.
 */
package com.welnomex.common.xml;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLWasUtil {

	private static final String copyright =  "(c) 2002 Sample Software Ltd.\nAll Rights Reserved\n";

	/**
	 * Answers every external entity with a bare XML declaration, so referenced DTDs are not
	 * fetched.
	 */
	private class DTDLinkBanish implements EntityResolver {
		public InputSource resolveEntity (String publicId, String systemId)
			throws SAXException, IOException
		{
			return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
		}
	}
	private String xmlFile=null;
	private String version=null;
	private String build=null;

	public XMLWasUtil(String xf, String type)
	{
		this.xmlFile=xf;
		if(type.equals("version"))
			parseProd();
	}

	public void parseProd() {
		// Any failure is swallowed, leaving the fields as they were.
		try {
			DOMParser dp = new DOMParser();
            		dp.setEntityResolver(new DTDLinkBanish());
			try (FileReader fr = new FileReader(xmlFile)) {
				dp.parse(new InputSource(fr));
			}
			Document doc = dp.getDocument();
			Element e = doc.getDocumentElement();
			
			// Visits every element below the root; a later version or build-info element
			// overwrites an earlier value.
			NodeList elements = e.getElementsByTagName("*"); 
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
    				NodeList childNodes = element.getChildNodes();
    				Node firstChild = childNodes.item(0);
    				// The version is taken only when the first child node is text; the build comes
    				// from the level attribute, which is an empty string if absent.
    				if((firstChild instanceof Text) && (element.getTagName().equals("version")))
	    				this.version = firstChild.getNodeValue();
				else if(element.getTagName().equals("build-info"))
					this.build = element.getAttribute("level");
			}
		} catch (Exception ex) {
		}
	}
	public String getVersion()
	{
		return this.version;
	}
	public String getBuild()
	{
		return this.build;
	}
}
