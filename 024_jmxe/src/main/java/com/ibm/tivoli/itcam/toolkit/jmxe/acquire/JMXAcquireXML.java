package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.common.XMLErrorHandler;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the XML String and gets the attributes. The attributes are
 * returned as an ArrayList of Properties objects.
 * 
 * @see java.util.Properties
 * @see java.util.ArrayList
  */

public class JMXAcquireXML extends JMXAcquire implements Constants{

    /**
     * This is the logger name shared by all the trace output of this class.
     */
    private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.acquire.JMXAcquireXML";
	
	 private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

    
	// Flag is set to 'true' if the current attribute contains a <Stats> tag.
	private boolean jsr77Stats;
	
	// Flag is set to 'true' if the value gets parsed is an embedded attribute.
	private boolean embeddedAttr;
	
	// Flag is set to 'true' if the value gets parsed is an embedded stats attribute.
	private boolean embeddedStats;
	
	// This flag is used to determine whether the attribute was found in xml string input.
	// When we call getAttribute method with out passing Key in it, the following parsing logic
	// sets this flag to true in processMbeanAttributes method and process all the attributes in it.
	private boolean attrFound;
	
	// This flag is set to true when the embedded mbean is obtained from getEmbeddedAttribute method.
	private boolean embeddedMbean;
	
	// This flag is set to true while the java bean attributes are obtained from getJavaBeanAttribute method.
	private boolean javaBean;
	
	// This flag indicates whether we are getting all the attributes under the given category name.
	private boolean getAllAttrs;
	
	// This flag is set to true if the attribute value is an array type.
	private boolean arrayType;
	
	// This flag is set to true if this is the first time the embedded Mbean is encountered 
	// in the xml input string.
	private boolean embeddedFirstTime;
	
	private int embeddedAttrIndex;
	
	private int embeddedStatsIndex;
	
	// The name of the mbean category.
	private String mbeanCategoryName;
	
	// The embedded mbean object name.
	private String embeddedObjectName;
	
	private String name;
	
	private String type;
	
	private String description;
	
	private String value;
	
	private String mbeanName;

	private String embeddedStatsName;
	
	private String m_statsParent;
	
	private ArrayList arrayList;
	
	private Vector propertyList;
	
	// Keeps the document object, from parsing the given XML String.
	private Document document;
	
	// Embedded attribute will be set into this Properties object along with the arrayList.
	private Properties embeddedAttrProperties;
	
	// Embedded Stats will be set into this Properties object along with the arrayList.
	private Properties embeddedStatsProperties;
	
	// This object is used by the DocumentBuilder to parse the input xml string.
	private ByteArrayInputStream xmlInputStream;
	
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme" 
                   + "5724-N95 \n"
                   + "(C) Copyright Acme Corp. "
                   + "2006 All Rights Reserved."
                   + "US Government Users Restricted Rights - Use, duplication or"
                   + "disclosure restricted by GSA ADP Schedule Contract with "
                   + "Acme Corp."
                   + "@(#)07   1.1   "
                   + "src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXAcquireXML.java,"
                   + " jmxe,"
                   + " camkit61fp5if11,"
                   + " 2010611_FP5IF11"
                   + " 3/9/09 12:24:06";

    public static final String MAINT = "@(#)";
    
	/**
	 * The trace label names a String parameter, but this constructor takes none; the document is
	 * supplied later through initialize.
	 */
	public JMXAcquireXML() {
	
		String method = "JMXAcquireXML(String xmlString)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
		  traceLogger.entry(LogLevel.DEBUG_MAX,this, method);
	    }		
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
		  traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	    }			
		
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.jmxe.acquire.JMXAcquire#initialize(java.lang.Object)
	 */
	public void initialize(Object data) throws Exception{

		String method = "JMXAcquireAttribute(String xmlinputstring)";
		String xmlinputstring=null;
		try {
			
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			   traceLogger.entry(LogLevel.DEBUG_MAX,this, method, data);
		    }	
 
			// A non-String argument fails the cast and takes the same logging and rethrow path as
			// a parse error.
			xmlinputstring=(String)data;
			// clear() runs before parsing, so state from the previous document does not carry over
			// even if this parse fails.
			clear();
			// The string is encoded as UTF-8 bytes, so the parser has to decode it the same way; a
			// document declaring another encoding would be misread.
			xmlInputStream = new ByteArrayInputStream(xmlinputstring.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Keep external entities and DTDs from being loaded.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setIgnoringElementContentWhitespace(true);
			// Coalescing merges CDATA sections into the neighbouring text. getNodeValue reads only
			// the first text child, so without this a CDATA value would be cut short.
			factory.setCoalescing(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XMLErrorHandler());
			document = builder.parse(xmlInputStream);
            
		} catch (Exception e) {
			
			if (traceLogger.isLogging(LogLevel.ERROR)) {
			   traceLogger.log(LogLevel.ERROR, this, method, " The XML String: - " +xmlinputstring);				
			   traceLogger.exception(LogLevel.ERROR, this, method ,e);
			   traceLogger.log(LogLevel.ERROR, this, method, " Error while initializing the JMXAcquireAttribte - " + e);
		    }				 
			
			// The exception is logged and rethrown unchanged, so callers see the original cause,
			// and document keeps its previous value.
			throw e;
		} 
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}			

	}
	
	/**
	 * clear() resets the per-lookup state shared by all the public getters. Each getter calls it
	 * first, so results from one call are never merged into the next. It does not reset
	 * embeddedMbean, javaBean, embeddedObjectName or document.
	 */
	private void clear(){
		String method = "clear()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method);
	    }	
		
		// Both collections come from the JMXAcquire superclass.
		arrayList= getArrayList();
		propertyList = getPropertyList();
		embeddedAttr = false;
		jsr77Stats = false;
		attrFound = false;
		getAllAttrs =false;
		embeddedStats = false;
		arrayType = false;
		embeddedFirstTime = true;
		embeddedAttrIndex =0;
		embeddedStatsIndex=0;
		name=null;
		type=null;
		description=null;
		value=null;
		mbeanName=null;
		embeddedStatsProperties=null;
		m_statsParent=null;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}	
	}


	/**
	 * Returns the attribute Values for the attributes in the category specified.
	 * @see com.ibm.tivoli.itcam.toolkit.jmxe.acquire.JMXAcquire#getAttribute(java.lang.String)
	 * @param mbeanCategoryName The category name of the mbean.
	 * @return ArrayList object, which contains all the attributes Values under one category
	 * as java.util.properties.
	 * @throws Exception
	 */
	public ArrayList getAttribute(String mbeanCategoryName) throws Exception {

		String method = "getAttribute(String mbeanCategoryName)";
		ArrayList arrayListAll;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, mbeanCategoryName);
	    }		
		
		try{
			arrayListAll = getAttribute(mbeanCategoryName,null);
			
		} catch ( Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
			   traceLogger.log(LogLevel.ERROR, this, method, " Error getting attribute - "+ e);
			   traceLogger.exception(LogLevel.ERROR, this, method ,e);
		    }	
			throw e;
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, arrayListAll);
	    }	
		
		return arrayListAll;

	}
	
	/**
	 * Returns the attribute Values for the embedded mbean specified with the category name.
	 * @param mbeanCategoryName Category name of the Mbean.
	 * @param mbeanObjectName Object name of the embedded Mbean.
	 * @return arrayListAll ArrayList of all the embedded attributes.
	 * @throws Exception
	 */
	public ArrayList getEmbeddedAttribute(String mbeanCategoryName, String mbeanObjectName) 
	                                      throws Exception {

		String method = "getEmbeddedAttribute(String mbeanCategoryName, String mbeanObjectName)";
		
		 ArrayList arrayListAll = null;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, mbeanCategoryName, mbeanObjectName);
	    }		
		try{
				 // The mode flag is cleared on both the success and the failure path, so a later
				 // plain getAttribute call is not treated as an embedded lookup.
				 embeddedMbean = true;
				 embeddedObjectName = mbeanObjectName;
				 arrayListAll = getAttribute(mbeanCategoryName,null);
			     embeddedMbean = false;
		 } catch ( Exception e) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
				   traceLogger.log(LogLevel.ERROR, this, method, " Error getting embedded attribute - "+ e);						   					
				   traceLogger.exception(LogLevel.ERROR, this, method ,e);
			    }	
				 embeddedMbean = false;
				 throw e;
		 } 
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, arrayListAll);
	    }			
		return arrayListAll;
	}
	
	/**
	 * Returns the Attribute values for the embedded stats specified.
	 * @param statsParent The parent name of the stat.
	 * @param statsname Name of the stat.
	 * @return arrayList ArrayList of all the embedded stats.
	 * @throws Exception
	 */
	public ArrayList getEmbeddedStatsAttribute(String statsParent,String statsname) throws Exception {

		String method = "getEmbeddedStatsAttribute(String statsParent, String statsname)";
		boolean  statsFound = false;
		boolean  parentStatsFound = false;
        Node statsNode=null;		
		ArrayList arrayListAll=null;
		String statsName=null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, statsParent, statsName);
	    }

		try{
			
			clear(); // This will initialize some variables in this class.
			// statsParent is a '^'-separated path of stat names, walked one level at a time. For
			// example, "A^B" first finds a Stats element named A, then descends into its child
			// Stats named B, and then looks for statsname among B's child Stats.
			StringTokenizer parentToken = new StringTokenizer(statsParent,"^");
            String nextParent = parentToken.nextToken();
            
            if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
            	traceLogger.log(LogLevel.DEBUG_MID, this, method, "Parent Token is: " +nextParent);   
            }			
			
			NodeList statsTag = document.getElementsByTagName("Stats");
			
			Node mNode;
			for (int i = 0; i < statsTag.getLength(); i++) {
				mNode = statsTag.item(i);
				
				while(mNode != null){
					NodeList statsChildNodeList = mNode.getChildNodes();
					mNode=null;
					for (int j = 0; j < statsChildNodeList.getLength(); j++) {
							statsNode = statsChildNodeList.item(j);
							                               	
							if (statsNode.getNodeType() != Node.ELEMENT_NODE){
								continue;
							}

							if (!parentStatsFound){// Iterate through Stats nodes until parent stat name is found.
							    	 if (statsNode.getNodeName().trim().equals("Name")){
							    	  	statsName = getNodeValue(statsNode,"Name");    
										  if (nextParent.equals(statsName)){ // Parent stat is found.
										      parentStatsFound = true;
										  }
								    }	
							       	continue;
							}
							
							// After the parent stat is found iterate through the children.
							else if (statsNode.getNodeName().trim().equals("Stats")){
							   
							   // Descending sets mNode so that the while loop rescans the children
							   // of this nested Stats, and parentStatsFound is cleared so the next
							   // token must match again at that level.
							   if (parentToken.hasMoreElements()){ // More parent levels remain; descend into this Stats node.
								  mNode=statsNode;  
								  parentStatsFound = false;
								  nextParent = parentToken.nextToken();
								  if (traceLogger.isLogging(LogLevel.DEBUG_MID))
								    traceLogger.log(LogLevel.DEBUG_MID,this, method,"Parent Token is-> "+ nextParent);
								  break;
							   }
							   else{ // If we have reached the child stat and match with name. 
								   NodeList sNodeList = statsNode.getChildNodes();
								   for (int k = 0; k < sNodeList.getLength(); k++){
									   Node sNode = sNodeList.item(k);
									   if (sNode.getNodeType() != Node.ELEMENT_NODE){
											continue;
										}
									   if (sNode.getNodeName().trim().equals("Name")){
										   statsName = getNodeValue(sNode,"Name");
										   
										   // The search breaks on the first Name element of the
										   // child Stats, so a child whose first name differs is
										   // skipped even if it contains a later matching Name.
										   if (statsName.equals(statsname)) // If statsname matches;
												statsFound = true;   
										   break;
									   }	
									   
								   }
								  
							   }
							}
							if (statsFound){
								break;
							}	
                              
							
					}
					if (statsFound) {
						break;
					}
				}	
			if (statsFound) 
			    break;
			}
			
			if (statsFound) {
				// The full path, for example "A^B^C", is stored so that processStats reports it as
				// StatsParent in place of the local stat name.
				m_statsParent = statsParent+"^"+statsname;
				processStats(statsNode);
				setArrayList();
            }else{	
			    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			         traceLogger.log(LogLevel.DEBUG_MID,this, method, "Stats name not found - "+ statsname);
		    }	
		} catch ( Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
			   traceLogger.log(LogLevel.ERROR, this, method, " Error getting embedded Stats - "+ e);						   					
			   traceLogger.exception(LogLevel.ERROR, this, method ,e);
		    }	
			throw e;
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, arrayListAll);
	    }			
		// The returned list is the field filled by setArrayList; arrayListAll is never assigned
		// here.
		return arrayList;

	}
	
	/**
	 * Returns the attribute Values for the java bean specified by the category name.
	 * @param mbeanCategoryName The category name of the java bean.
	 * @return ArrayList object, which contains all the attributes Values under this category. 
	 * @throws Exception
	 */
	public ArrayList getJavaBeanAttribute(String mbeanCategoryName) throws Exception{
		
		String method = "getJavaBeanAttribute(String mbeanCategoryName)";
		ArrayList arrayListAll=null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, mbeanCategoryName);
	    }		
		try{
				 // javaBean switches the searched element from MBean to JavaBean and makes every
				 // attribute count as found. It is cleared on both paths.
				 javaBean = true;
				 arrayListAll = getAttribute(mbeanCategoryName,null);
				 javaBean = false;
		 } catch ( Exception e) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
				   traceLogger.log(LogLevel.ERROR, this, method, " Error getting embedded attribute - "+ e);						   					
				   traceLogger.exception(LogLevel.ERROR, this, method ,e);
			    }	
				 javaBean = false;
				throw e;
		 } 
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, arrayListAll);
	    }			
		return arrayListAll;
	}
	
	/**
	 * If xml input string contains any attributes, they are processed and stored as
	 * java.util.Properties objects in an ArrayList, which is returned.
	 * @param mbeanCategoryName Category name of the Mbean.
	 * @param attrMappedKey Key of the attribute to be parsed.
	 * @return ArrayList object containing all the attributes as java.util.Properties.
	 * @throws Exception
	 * @see java.util.Properties
	 * @see java.util.ArrayList
	 */
	public ArrayList getAttribute(String mbeanCategoryName, String attrMappedKey) 
	                              throws Exception {

		String method = "getAttribute(String mbeanCategoryName, String attrMappedKey)";
        boolean categoryMatched = false;
		Node embeddedAttrNode=null;
		String categoryName=null;
        String objectName=null;
		String mName =null;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, mbeanCategoryName,attrMappedKey);
	    }		
		
		
		try{
			 clear(); // This will initialize some variables in this class.
		
	         this.mbeanCategoryName = mbeanCategoryName;
	        
	         // A null key means every attribute in the category is collected.
	         if (attrMappedKey == null){ // If 'Key' is not passed in the getAttribute method.
	        	 getAllAttrs = true;
	         }
	        
	         String elementTag;
        
	         if (javaBean){
	        	 elementTag = "JavaBean";
	         }
	         else
	        	 elementTag = "MBean";
        
	         NodeList mbeanTag = document.getElementsByTagName(elementTag);
             
	         if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
	         	traceLogger.log(LogLevel.DEBUG_MID, this, method, "Number of <"+ elementTag +"> tags are "
	                                                              + mbeanTag.getLength());
	         }
	        
	         for (int i = 0; i < mbeanTag.getLength(); i++) {
	        	 // attrFound is reset for each MBean so that one matching MBean does not make
	        	 // setArrayList run for the next MBean, which may have no match.
	        	 attrFound = false; // This flag should be intialized to false to process all mbeans
	        	                    // and their attributes.
	             categoryName=null;
		         objectName=null;
		         mbeanName=null;
        
		         Node mbeanNode = mbeanTag.item(i);
		         NodeList mbeanChildNodeList = mbeanNode.getChildNodes();
			        
		         // Get the category name to which the given attribute belongs.
		         for (int j = 0; j < mbeanChildNodeList.getLength(); j++) {
		        	 Node cNode = mbeanChildNodeList.item(j);
		        	              	
		        	if (cNode.getNodeType() != Node.ELEMENT_NODE) {
			        	 continue;
			        }
		        	// The scan stops once Category, ObjectName and Name have all been read. If any
		        	// of them is missing, every child is scanned and the field stays null.
		        	if ((categoryName!=null) && (objectName!=null) && (mbeanName!=null)){
		        		
						break;
		        	}
		        	 if (cNode.getNodeName().trim().equals("Category")){
		        	  	categoryName = getNodeValue(cNode,"Category");    
				    }
		        	 else if (cNode.getNodeName().trim().equals("ObjectName")){
			        	  objectName = getNodeValue(cNode,"ObjectName");
				    }
		        	 else if (cNode.getNodeName().trim().equals("Name")){
			        	  mbeanName = getNodeValue(cNode,"Name");
				    }
		         }
		        	/*for embedded mbeans, we also need to match object name along with catetory name */
		        if (mbeanCategoryName.trim().equals(categoryName)){   
			         if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
	        	         traceLogger.entry(LogLevel.DEBUG_MID,this, method, "Category " + categoryName + " found");
	        	     }
			         // In embedded mode the ObjectName must also match, and only the first
			         // matching MBean is processed. In normal mode every MBean in the category is
			         // processed.
			         if (embeddedMbean){
			        	if (embeddedObjectName.trim().equals(objectName)){
			        		if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
			        	         traceLogger.entry(LogLevel.DEBUG_MID,this, method, "Embedded Object name " +objectName + " found");
			        		}
					        processMbeanAttributes(mbeanNode,attrMappedKey);
				        break;
			        	}
			         }
			         else
		        	     processMbeanAttributes(mbeanNode,attrMappedKey);
		        }
	         }
		  } catch ( Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
			   traceLogger.log(LogLevel.ALL, this, method, " Error getting attribute - "+ e);						   					
			   traceLogger.exception(LogLevel.ERROR, this, method ,e);
		    }	
			throw e;
		  } 
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, arrayList);
	    }			
	    return arrayList;

	}
	
	private void processMbeanAttributes(Node mbeanNode, String attrMappedKey){
		
		String method = "processMbeanAttributes(Node mbeanNode, String attrMappedKey)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, mbeanNode, attrMappedKey);
	    }			
		
		NodeList mbeanChildNodeList = mbeanNode.getChildNodes();
		for (int i = 0; i < mbeanChildNodeList.getLength(); i++) {
			 Node nextNode = mbeanChildNodeList.item(i);
			 
			    if(nextNode.getNodeType()!=Node.ELEMENT_NODE)
			    	continue;
			    
			    if (nextNode.getNodeName().trim().equals("Attribute")){

		        // Indicates the fact that current attribute contains a <Stats>
		        // child node.
			        jsr77Stats = false;

			        // Indicates whether the current node contains an <MBean>
			        // child node.
			        embeddedAttr = false;
			        
			        // This flag indicates whether value is of type array.
			        arrayType = false;
			        
			        // This flag indicates whether it is the first time encountering an embedded mbean
			        embeddedFirstTime = true;
			        
			        embeddedAttrIndex = 0;
			        
			        // In embedded or JavaBean mode every attribute is processed, even when a key
			        // was passed.
			        if (getAllAttrs || embeddedMbean || javaBean){ //if we need all the mbeans and their attributes.
			        	attrFound = true;
			        	processAttribute(nextNode);
		        	}
			        else{ // Here we look for a specific attribute.
			        
				        NodeList attrChildNodeList = nextNode.getChildNodes();
				        
				        for (int j = 0; j < attrChildNodeList.getLength(); j++) {
					        Node tempNode = attrChildNodeList.item(j);
					       
					       
					        if (tempNode.getNodeType() != Node.ELEMENT_NODE)
						        continue;
				
					        if (tempNode.getNodeName().trim().equals("Key")) {
						        String key = getNodeValue(tempNode,"Key");
						       
						       
						        // The key comparison runs only when a specific key was requested;
						        // getNodeValue returns null for a Key element with no text child,
						        // so an empty <Key/> does not match.
						        if (attrMappedKey.trim().equals(key)){//match the key could be null
						        	processAttribute(nextNode);
						        	attrFound = true;
						        	break;
						        }
					        }
				         }
			        }
			        if(attrFound){
                      
		            	// Stats and embedded attributes have already added their own Properties
		            	// entries, so the plain attribute entry is skipped for them to avoid a
		            	// duplicate.
		            	if (!jsr77Stats && !embeddedAttr){
			     
			                Properties attrProperties = setProperties
			                                           (mbeanCategoryName,
			                                            mbeanName, name,
			                                            type, description,value);
					        propertyList.addElement(attrProperties);
		            	}
		            	// When a single key was requested and this is not an embedded-MBean
		            	// lookup, the first match ends the scan, and later attributes with the
		            	// same key are not read.
		            	if (!getAllAttrs && !embeddedMbean)
		            		break;
			               
		            }
			    }
		}
		// setArrayList runs only when something matched, so a category with no matching attribute
		// leaves the list as clear() set it.
		if (attrFound){
		  setArrayList();
		}
		
		     
	}
		private void processAttribute(Node attrNode) {

			String method = "processAttribute(Node attrNode)";
			String objectName =null;
			boolean objectNameProcessed =false;
			boolean categoryProcessed = false;

			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method);
		    }	
		    value = null;
		    NodeList attrChildNodeList = attrNode.getChildNodes();
		    

		    for (int i = 0; i < attrChildNodeList.getLength(); i++) {
			 Node tempNode = attrChildNodeList.item(i);
			 
			
		        if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
		        	
		        	if (tempNode.getNodeName().trim().equals("Name")) {
		        	    name = getNodeValue(tempNode,"Name");
				    } 
				    else if (tempNode.getNodeName().trim().equals("Type")) {
				    	type = getNodeValue(tempNode,"Type");
				    	// Array types are written in JVM descriptor form, for example "[I" or
				    	// "[Ljava.lang.String;".
				    	if (type.startsWith("[")) // Type name for an array type starts with '['. 
				    		arrayType = true;
				    } 
				    else if (tempNode.getNodeName().trim().equals("Description")) {
				    	description = getNodeValue(tempNode,"Description"); 
				    } 
				    else if (tempNode.getNodeName().trim().equals("Value")) {
				    	// Repeated <Value> elements are joined with '^' in document order; for
				    	// example, values "1", "2" and "3" give "1^2^3". The value is reset to
				    	// null at the start of each attribute so that joins never cross
				    	// attributes.
				    	if (value == null)
				    	    value = getNodeValue(tempNode, "Value");
				    	else
				    	    value += "^" +getNodeValue(tempNode, "Value");
				    } 
				    else if (tempNode.getNodeName().trim().equals("MBean")) {
				    	processEmbeddedMbean(tempNode);
				    } 
				    else if (tempNode.getNodeName().trim().equals("JavaBean")) {
				    	processJavaBean(tempNode);
				    }
				    else if (tempNode.getNodeName().trim().equals("Stats")) {
				    	jsr77Stats = true;
				    	processStats(tempNode);
				    }	
		        }           
				
		   }
		    // embeddedAttrIndex was reset to 0 for this attribute in processMbeanAttributes, so
		    // after the loop it equals the number of embedded MBeans counted.
		    if (embeddedAttr && arrayType) // Get the total number of embedded attributes.
	        	embeddedAttrProperties.put("EmbeddedArrayLength", String.valueOf(embeddedAttrIndex));
		   
		   if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.exit(LogLevel.DEBUG_MAX,this,method);
		   }
	}
	private void processEmbeddedMbean(Node embeddedMbeanNode){

		String method = "processEmbeddedMbean(Node embeddedMbeanNode)";
		String objectName=null;
		String embeddedMbeanName=null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, embeddedMbeanNode);
	    }
		
    	embeddedAttr = true;
    	value = null;
    	type = null ;

        NodeList embeddedMbeanChildNodeList = embeddedMbeanNode.getChildNodes();
        
        // Inside an array-typed attribute, only the first embedded MBean builds the full
        // Properties entry. Each later MBean adds an indexed ObjectName/EmbeddedMbeanName pair to
        // that same entry. For example, three MBeans produce ObjectName0 through ObjectName2 and
        // EmbeddedArrayLength "3".
        if (arrayType && !embeddedFirstTime){
        	
		    for (int i = 0; i < embeddedMbeanChildNodeList.getLength(); i++) {
				 Node tempNode = embeddedMbeanChildNodeList.item(i);
        	
		        if (tempNode.getNodeType() != Node.ELEMENT_NODE)
			        continue;
		        if ((objectName!=null) && (embeddedMbeanName!=null)){
			        	
					break;
		        }
			    if (tempNode.getNodeName().trim().equals("ObjectName")){
			    	objectName = getNodeValue(tempNode,"ObjectName");
				}
			    else if (tempNode.getNodeName().trim().equals("Name")){
			        embeddedMbeanName = getNodeValue(tempNode,"Name");
				}  
		    }
		    embeddedAttrProperties.put("ObjectName" + embeddedAttrIndex, objectName); 
            embeddedAttrProperties.put("EmbeddedMbeanName" + embeddedAttrIndex, embeddedMbeanName);
            embeddedAttrIndex++;
        }
        else{                          
            for (int i = 0; i < embeddedMbeanChildNodeList.getLength(); i++) {
			     Node tempNode = embeddedMbeanChildNodeList.item(i);
            	 
		        if (tempNode.getNodeType() != Node.ELEMENT_NODE)
			        continue;
                
		        // Scanning stops once all four fields have been found, so later duplicates of
		        // Category, ObjectName or Name inside the same MBean are ignored.
		        if ((value !=null) && (type != null) && (objectName!=null) && (embeddedMbeanName!=null)){
		        	
					break;
		        }

			    if (tempNode.getNodeName().trim().equals("Category")){
			    	value = getNodeValue(tempNode,"Category");
				    if (arrayType)
			              type = "EmbeddedArray";
		            else
		        	      type = "Embedded";
				}
			    else if (tempNode.getNodeName().trim().equals("ObjectName")){
			    	objectName = getNodeValue(tempNode,"ObjectName");
				}
			    else if (tempNode.getNodeName().trim().equals("Name")){
			        embeddedMbeanName = getNodeValue(tempNode,"Name");
				}                    
            }
            
            // The entry is built from the enclosing attribute's name and description, with value
            // set to the embedded MBean's category and type set to Embedded or EmbeddedArray.
            embeddedAttrProperties = setProperties
            (mbeanCategoryName, mbeanName, name,type, description,value);
            if (arrayType) {
        	    embeddedFirstTime = false;
        	    embeddedAttrProperties.put("ObjectName" + embeddedAttrIndex, objectName); 
                embeddedAttrProperties.put("EmbeddedMbeanName" + embeddedAttrIndex, embeddedMbeanName);
                embeddedAttrIndex++;
            }
            else{
                embeddedAttrProperties.put("ObjectName", objectName);
                embeddedAttrProperties.put("EmbeddedMbeanName", embeddedMbeanName);
             }
            // Add the embedded Attribute properties into the main propertyList vector.
         	propertyList.add(embeddedAttrProperties);
        }
         if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.exit(LogLevel.DEBUG_MAX,this, method);
		 }
	}

	private void processJavaBean(Node javaBeanNode) {

		String method = "processJavaBean(Node javaBeanNode)";
		String objectName=null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, javaBeanNode);
	    }
		
		value = null;
    	type = null ;
    	name = null;

        NodeList javaBeanChildNodeList = javaBeanNode.getChildNodes();

        for (int i = 0; i < javaBeanChildNodeList.getLength(); i++) {
		     Node tempNode = javaBeanChildNodeList.item(i);
        	 
	        if (tempNode.getNodeType() != Node.ELEMENT_NODE)
		        continue;
            
	        // Only the first Category is used. Name is cleared, so the entry built later for this
	        // attribute carries a null name.
	        if ((value !=null) && (type != null)){
	        	
				break;
	        }

		    if (tempNode.getNodeName().trim().equals("Category")){
		    	value = getNodeValue(tempNode,"Category");
		    	type = "JavaBean";
			}
	        
        }
        
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.exit(LogLevel.DEBUG_MAX,this, method);
		 }
	}	

	private void processStats(Node node) {

		String method = "processStats(Node node)";
		String statsName = null;
		String statsType = null;
		String statsParent = null;
		JMXStatistic jmxStat = null;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, node);
	    }
		embeddedStats = false;
		embeddedStatsProperties = null;
		embeddedStatsIndex = 0;
		Node tempNode = node.getFirstChild();
        while (tempNode!=null) {
        	 // This skips text and comment siblings. If only non-element nodes remain, tempNode
        	 // becomes null and the outer loop ends.
        	 while (tempNode.getNodeType() != Node.ELEMENT_NODE)
		     {
        		 tempNode = tempNode.getNextSibling();
        		 if (tempNode == null){
        			 break;
        		 }
		     }
        	 if (tempNode ==null)
        		 break;
        	 
        	 jmxStat = null;
        	 
		        if (tempNode.getNodeName().trim().equals("Name")) {
		        	statsName = getNodeValue(tempNode,"Name");  
		        } 
				else if (tempNode.getNodeName().trim().equals("Type")){
					statsType = getNodeValue(tempNode,"Type");
				}
				
				else if (tempNode.getNodeName().trim().equals("Stats")){
				    // With no path from getEmbeddedStatsAttribute, the parent is the most recent
				    // Name seen before this nested Stats. This depends on Name appearing before
				    // the nested Stats in document order.
				    if (m_statsParent == null)
				    	statsParent = statsName;
				    else
				    	statsParent = m_statsParent;
				    
				    if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
					   traceLogger.log(LogLevel.DEBUG_MID,this, method, "Stats Parent is: " +statsParent);   
				     }
					processEmbeddedStats(tempNode);
				}
				else if (tempNode.getNodeName().trim().equals("CountStatistic")){
					jmxStat = new JMXCountStatistic(tempNode);  
				} 
				else if (tempNode.getNodeName().trim().equals("BoundedRangeStatistic")){
					jmxStat = new JMXBoundedRangeStatistic(tempNode);
				}
				else if (tempNode.getNodeName().trim().equals("BoundaryStatistic")){
					jmxStat = new JMXBoundaryStatistic(tempNode);
				}
				else if (tempNode.getNodeName().trim().equals("RangeStatistic")){
					jmxStat = new JMXRangeStatistic(tempNode);
				}
				else if (tempNode.getNodeName().trim().equals("TimeStatistic")){
				    jmxStat = new JMXTimeStatistic(tempNode);
				}
				else if (tempNode.getNodeName().trim().equals("AverageStatistic")){
				    jmxStat = new JMXAverageStatistic(tempNode);
				}
					
				// Only the six recognised statistic element names produce an entry. Name, Type,
				// nested Stats and unknown elements leave jmxStat null.
				if (jmxStat != null ){
				    jmxStat.process();
				    Properties attrProperties = jmxStat.setProperties();
				    if (mbeanCategoryName != null)
					    attrProperties.setProperty("Mbeancategory", mbeanCategoryName);
				    if (mbeanName != null)
					    attrProperties.setProperty("Mbeanname", mbeanName);
				    if (statsName != null)
					    attrProperties.setProperty("StatsName", statsName);
				    if (statsType != null)
					    attrProperties.setProperty("StatsType", statsType);
						propertyList.addElement(attrProperties);
				}
        	tempNode = tempNode.getNextSibling();
        							   
        }
		// Nested Stats are not expanded here. They are summarised in one Properties entry holding
		// their names (StatsName0, StatsName1, and so on) plus a count, so the caller can request
		// each of them later through getEmbeddedStatsAttribute.
		if (embeddedStats) {
			embeddedStatsProperties.setProperty("Jsr77stats", "yes");
			embeddedStatsProperties.setProperty("StatsParent", statsParent);
			embeddedStatsProperties.setProperty("Name", statsName);
			embeddedStatsProperties.setProperty("EmbeddedStatsLength", String.valueOf(embeddedStatsIndex));

			propertyList.addElement(embeddedStatsProperties);
		}
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
		  traceLogger.exit(LogLevel.DEBUG_MAX,this, method);
	    }
	}
	 private void processEmbeddedStats(Node embeddedStatNode) {
	        
		    String method = "processEmbeddedStats(Node embeddedStatNode)";
		    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, embeddedStatNode);
		    }
		    embeddedStats = true;
		    embeddedStatsName = null;
		    type = "EmbeddedStats";
		    	        
	        NodeList embeddedStatChildNodeList = embeddedStatNode.getChildNodes();            
            
            for (int i = 0; i < embeddedStatChildNodeList.getLength(); i++) {
			     Node tempNode = embeddedStatChildNodeList.item(i);
          	 
            	 if (tempNode.getNodeType() != Node.ELEMENT_NODE)
            		 continue;
            	 
            	 if (embeddedStatsName != null)
					break;
                 
			     if (tempNode.getNodeName().trim().equals("Name")){
			    	 embeddedStatsName = getNodeValue(tempNode,"Name");
				 }
            	
		    }
            
		    // The summary entry is created once per processStats call and then shared, so every
		    // nested Stats seen afterwards in that call adds its name under the next index.
		    if (embeddedStatsProperties == null) 
                embeddedStatsProperties = setProperties(mbeanCategoryName, mbeanName,
                		                                name, type,description, value);

            // For example, two nested Stats named X and Y give StatsName0=X, StatsName1=Y and, in
            // processStats, EmbeddedStatsLength "2".
            embeddedStatsProperties.put("StatsName" + embeddedStatsIndex, embeddedStatsName); 
            embeddedStatsIndex++;
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
		  traceLogger.exit(LogLevel.DEBUG_MAX,this, method);
	 }
	}

	private String getNodeValue(Node node, String tagName){

		String method = "getNodeValue(Node node)";
		String tagValue = null;
		
		Node tempNode1;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
		  traceLogger.entry(LogLevel.DEBUG_MAX,this, method, node, tagName);
	    }
		
		try{
				// A null result means either the node name differs from tagName or the node has no
				// text child. Callers that compare the result must allow for null.
				if (node.getNodeName().trim().equals(tagName)) {
	
					tempNode1 = node.getFirstChild();
					if (tempNode1 != null){
						
							// Element and comment children are skipped, and only the first text
							// node is returned, so mixed content is truncated.
							while (tempNode1.getNodeType() != Node.TEXT_NODE){
							    tempNode1 = tempNode1.getNextSibling();
			        		 if (tempNode1 == null){
			        			 break;
			        		 }
							}
							if (tempNode1 != null)
						       tagValue = tempNode1.getNodeValue();
							
						
					}
					if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
						 traceLogger.log(LogLevel.DEBUG_MID, this, method, tagName+ " tag value is: "+tagValue);
				    }		
			    }
			
		}catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				  traceLogger.log(LogLevel.ERROR, this, method, "Error while getting node value for tag " +tagName+ " - " + e);
				  traceLogger.exception(LogLevel.ERROR, this, method ,e);
		    }		
		}
			
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			  traceLogger.exit(LogLevel.DEBUG_MAX,this, method);
		 }
	    return tagValue;
	}
}
