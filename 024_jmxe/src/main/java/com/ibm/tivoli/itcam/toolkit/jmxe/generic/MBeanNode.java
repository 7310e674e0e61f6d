/*
 * Builds one MBean's node for the XML and object output by reading the MBean through its parent
 * connection. Each constructor resolves the ObjectName and then runs initialize(), which loads the
 * MBeanInfo and a display name. populate() then fills m_attrList with AttributeNodes in one of
 * three ways: through a configured Handler, from every attribute in the MBeanInfo, or from the
 * attributes listed in the config. toXML() and toObject() serialize that list. clear() drops every
 * reference, so it must be the last call made on a node.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.AttrConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.MBeanConfig;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

public class MBeanNode implements Constants, Node
{

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp 5724-N95 \n(C) Copyright Example Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Example Corp.@(#)17   1.7.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/MBeanNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:21:03";
    public static final String MAINT = "@(#)182769,188215,PK81336";

    
    //******************************************************
    //******              CLASS VARIABLES             ******
    //******************************************************

    private final static String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.MBeanNode";
    /**
     * Shared by all instances; most calls are guarded by isLogging, so message strings are only
     * built when that level is enabled.
     */
    private final static IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
 
    // false when this MBean is to be left out of the XML output
    private boolean m_processMbean;
    
    /**
     * Copied from the parent domain at construction; createAttrNode uses it to choose which
     * AttributeNode subclass to build.
     */
    private boolean   m_jsr77Compliant;
    private ObjectName        m_objectName;
    /**
     * Stays null when getMBeanInfo throws in initialize(), and m_attrsInfo then stays null too.
     */
    private MBeanInfo         m_info;

    private MBeanConfig       m_config;
    /**
     * Comes from the ObjectName key "name" or "Name", or else from an attribute with either name;
     * it can remain null, and toXML then writes the text "null".
     */
    private String            m_name;
    /**
     * Set only through setDomainName; this class never reads it except in the getter.
     */
    private String            m_domainName;
    /**
     * Null when no MBeanInfo was obtained; populate and getMBeanAttributeInfo both check for that
     * before indexing.
     */
    private MBeanAttributeInfo[] m_attrsInfo;

    /**
     * clear() casts each element to AttributeNode and toXML to Node, so any list passed to
     * setAttrList must hold AttributeNodes.
     */
    private ArrayList         m_attrList;
     
    /**
     * Used for every remote call (getMBeanInfo, getAttribute), so this node cannot be populated
     * once clear() has set it to null.
     */
    private MBeanConnection   m_parent;


    //******************************************************
    //******                CONSTRUCTORS              ******
    //******************************************************

    /**
     * <p>Constructor
     * 
     * @param parent MBeanConnection
     * @param objName String
     * @param config MBeanConfig
     */
    public MBeanNode( MBeanConnection parent, String objName, MBeanConfig config )
    {
        final String method = "MBeanNode(MBeanConnection parent, String objName, MBeanConfig config)";

        boolean error = false;

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.entry( LogLevel.DEBUG_MAX, this, method );
        }

        // The parent must be a DomainNode at runtime; otherwise the cast throws ClassCastException
        // before any field is set.
        DomainNode dNode = (DomainNode)parent;
        m_jsr77Compliant = dNode.isJSR77Compliant();
        m_parent         = parent;
        m_config         = config;
        m_name = null;   // Set later in initialize()

        try
        {
            // A malformed string makes the ObjectName constructor throw; the exception is caught
            // and m_objectName stays null.
            m_objectName = new ObjectName( objName );
        }
        catch (Exception t)
        {
            error = true;
            if (traceLogger.isLogging( LogLevel.ERROR ))
            {
                traceLogger.log( LogLevel.ERROR, this, method,
                                "Error while initializing mbean node <" + objName + ">"
                                + " - " + t );
                traceLogger.exception( LogLevel.ERROR, this, method, t );
            }
        }

        // Created even when parsing failed, so toObject and clear can iterate an empty list
        // instead of failing on null.
        m_attrList       = new ArrayList();

        // When parsing failed, initialize() is skipped, so m_processMbean keeps its default false
        // and toXML returns null for this node; toObject still builds data with no object name.
        if (!error)
        {
            initialize();
        }
        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.exit( LogLevel.DEBUG_MAX, this, method );
        }
    }

    /**
     * <p>Constructor
     * 
     * @param parent MBeanConnection
     * @param objName ObjectName
     * @param config MBeanConfig
     */
    public MBeanNode( MBeanConnection parent, ObjectName objName, MBeanConfig config )
    {
        final String method = "MBeanNode(MBeanConnection parent, ObjectName objName, " +
                              "MBeanConfig config)";

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.entry( LogLevel.DEBUG_MAX, this, method );
        }

        DomainNode dNode = (DomainNode)parent;
        m_jsr77Compliant = dNode.isJSR77Compliant();
        // Stored as given, and initialize() always runs; there is no parse step that can fail
        // here.
        m_objectName     = objName;
        m_config         = config;
        m_parent         = parent;

        // set later in initialize()
        m_name = null;

        m_attrList       = new ArrayList();

        initialize();

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.exit( LogLevel.DEBUG_MAX, this, method );
        }
    }

    //******************************************************
    //*****            PRIVATE METHODS                  ****
    //******************************************************

    /**
     * Host class initialization.
     */
    private void initialize()
    {
        final String method = "initialize()";

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.entry( LogLevel.DEBUG_MAX, this, method );
        }

        // m_processMbean is set true before any remote call, so the MBean is written to XML even
        // if the MBeanInfo or name lookups below fail.
        try
        {
            // get the MBean info element and save it
            m_processMbean = true;
            m_info = m_parent.getMBeanInfo(m_objectName);


            // try to get the mbeam name from the object name
            m_name = m_objectName.getKeyProperty( "name" );
            // Key lookup is case-sensitive, so both spellings are tried; for example,
            // "d:type=Server,Name=s1" misses on "name" and yields "s1" on the second lookup.
            if ( m_name == null ) {
            	m_name = m_objectName.getKeyProperty( "Name" );            
            }
        }
        catch (Throwable t)
        {
            if (traceLogger.isLogging( LogLevel.DEBUG_MIN ))
            {
                traceLogger.log( LogLevel.DEBUG_MIN, this, method,
                                 "Can't get name attribute for MBean " + m_objectName );
            }
            // If getMBeanInfo throws, the key lookups are skipped; m_name is null here and the
            // attribute fallback below runs.
            m_name = null;
        }

        // if we didn't get name from the object name, try to get it from the name attribute
        if ( m_name == null ) {
        	
			// Each attribute read has its own try, so a failure reading "name" still lets "Name"
			// be tried; a value that is not a String throws ClassCastException, is caught, and
			// leaves the name null.
			try { 
            	m_name = (String) m_parent.getAttribute( m_objectName, "name" );
            } catch ( Exception e) { 
            	// leave this alone
            	m_name = null;
            }
			
       	    try {
            	if ( m_name == null ) {
                	m_name = (String) m_parent.getAttribute( m_objectName, "Name" );
            	}
            } catch ( Exception e) { 
            	// leave this alone
            	m_name = null;
            }
        }
        
        if ( m_name == null && traceLogger.isLogging(LogLevel.DEBUG_MIN) ) {
            traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Can't get mbean name");
        }


        try
        {
            // m_attrsInfo is only assigned when MBeanInfo was obtained; otherwise it keeps its
            // null.
            if ( m_info != null ) {
              m_attrsInfo = m_info.getAttributes();
            }
        }
        catch (Exception e)
        {
            if (traceLogger.isLogging( LogLevel.DEBUG_MIN ))
            {
                traceLogger.log( LogLevel.DEBUG_MIN, this, method,
                                 "Can't get Attributes from MBeanInfo for object name " + m_objectName
                                 + " - " + e );

            }
        }
    }

    //******************************************************
    //******             PUBLIC METHODS               ******
    //******************************************************

    /**
     * <p>Populates MBean with attributes or it handler.
     */
    public void populate()
    {
        final String method = "populate()";

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.entry( LogLevel.DEBUG_MAX, this, method );
        }

        // A configured handler takes over population completely; the attribute settings in the
        // config are not consulted on that path.
        Object mbeanHandler = m_config.getHandler();

        //MBEAN HANDLER
        if( mbeanHandler != null )
        {
            // A handler object that does not implement Handler is only logged at INFO, and the
            // node is left with no attributes.
            if( mbeanHandler instanceof Handler )
            {
                try
                {
                    ( (Handler)mbeanHandler ).populate( this );
                }
                catch ( HandlerException h )
                {
                    if (traceLogger.isLogging( LogLevel.ERROR ))
                    {
                        traceLogger.log( LogLevel.ERROR, this, method,
                                         "Error while doing the mbean handler " + " - " + h );
                        traceLogger.exception( LogLevel.ERROR, this, method, h );
                    }
                    // A failing handler leaves whatever it had added before throwing; populate
                    // returns without falling back to attribute retrieval.
                    return;
                }
            }
            else
            {
                traceLogger.log( LogLevel.INFO, this, method,
                                  "Unsupported handler type: " + mbeanHandler.getClass().getName() );

            }
            return;
        }

        //ATTRIBUTES HANDLER
        Vector attrs = m_config.getAttributes();

        AttrConfig   attrConfig   = null;
        AttributeNode attrNode = null;

        MBeanAttributeInfo attrInfo;
        // In retrieve-all mode the MBeanInfo drives the list and the configured attribute list is
        // ignored; in the other mode only the configured names are read.
        if( m_config.isRetrieveAllAttrs() )
        {
            HashSet attNameSet = new HashSet();
            boolean added;            
            Vector attrConfigList = new Vector();
            //get all the MBean attributes and create the corresponded AttributeNodes
            if ( m_attrsInfo != null ) {
	            // Names are deduplicated through the set, so if two infos are both named "State",
	            // only the first gets a config and a node. An attribute whose value reads as null
	            // still gets a config, but no node. The generated configs replace the config's
	            // attribute list only when MBeanInfo was available.
	            for ( int i = 0; i < m_attrsInfo.length; i++ )
	            {
	                //skip duplicate attribute names
	                added = attNameSet.add(m_attrsInfo[i].getName());
	            	if (added) {
	                    attrConfig = createAttrConfig( m_attrsInfo[i] );
	                    //collect the generated attribute configs
	                    attrConfigList.add(attrConfig);
	                    attrNode = createAttrNode( m_attrsInfo[i], attrConfig );
	                    if (attrNode != null) {
	                       m_attrList.add( attrNode );
	                    }
	            	}
	            }
	            //store the generated attribute configs in the MBean config
	            m_config.setAttributes(attrConfigList);            
            }
           	// Empties the local set; it is not kept between calls.
           	attNameSet.clear();
        }
        else
        {

            //get the attributes specified in the config and create the corresponded AttributeNodes
            for( int i = 0; i < attrs.size(); i++ )
            {
                // getMBeanAttributeInfo returns null when the configured name is not in the
                // MBeanInfo; the node is still built with a null info if a value can be read.
                attrConfig    = (AttrConfig)attrs.get( i );
                attrInfo = getMBeanAttributeInfo( attrConfig.getName() );
                attrNode = createAttrNode( attrInfo, attrConfig );
                //only add the attributenode when value is not null
                if (attrNode != null) {
                  m_attrList.add( attrNode );
                }
            }
        }

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.exit( LogLevel.DEBUG_MAX, this, method );
        }
    }

    /**
     * <p>Gets the MBeanAttributeInfo for the attribute in the current mbean.
     * @param name
     * @return MBeanAttributeInfo
     */
    private MBeanAttributeInfo getMBeanAttributeInfo( String name )
    {
        final String method = "getMBeanAttributeInfo(String name)";

        MBeanAttributeInfo attrInfo = null;

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.entry( LogLevel.DEBUG_MAX, this, method, name );
        }

        // Linear scan with exact, case-sensitive matching; the first match wins, and null is
        // returned when there are no infos or no match.
        for( int i = 0; ( m_attrsInfo != null ) && ( i < m_attrsInfo.length ); i++ )
        {
            if( m_attrsInfo[i].getName().equals( name ) )
            {
                attrInfo = m_attrsInfo[i];
                break;
            }
        }

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.exit( LogLevel.DEBUG_MAX, this, method, attrInfo );
        }
        return(attrInfo);
    }

    private AttrConfig createAttrConfig( MBeanAttributeInfo info )
    {
        final String method = "createAttrConfig(MBeanAttributeInfo info)";

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.entry( LogLevel.DEBUG_MAX, this, method, info );
        }

        // Only the name is set; every other setting keeps the AttrConfig defaults.
        AttrConfig config = new AttrConfig();
        config.setName( info.getName() );

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.exit( LogLevel.DEBUG_MAX, this, method, config );
        }
        return(config);
    }

    private AttributeNode createAttrNode( MBeanAttributeInfo info,
                                          AttrConfig config )
    {
        final String method = "AttributeNode createAttrNode(MBeanAttributeInfo info, AttrConfig config)";

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.entry( LogLevel.DEBUG_MAX, this, method, info, config );
        }

        Object value = null;

        try
        {
            if (traceLogger.isLogging( LogLevel.DEBUG_MIN ))
            {
                traceLogger.log( LogLevel.DEBUG_MIN, this, method,
                                 "Getting value for attribute: " + config.getName() );
            }

            // Any Throwable from the remote read is caught, leaving value null, so an unreadable
            // attribute yields no node rather than stopping populate.
            value = m_parent.getAttribute( m_objectName, config.getName() );
        }
        catch (Throwable t) // make sure we catch every possible error...
        {
            if (traceLogger.isLogging( LogLevel.DEBUG_MIN ))
            {
                traceLogger.log( LogLevel.DEBUG_MIN, this, method,
                                 "Error while creating AttributeNode" + " - " + t );
                traceLogger.exception( LogLevel.DEBUG_MIN, this, method, t );
            }
        }

        if (traceLogger.isLogging( LogLevel.DEBUG_MIN ))
        {
            traceLogger.log( LogLevel.DEBUG_MIN, this, method,
                             "Attribute value is: " + value );
        }

        AttributeNode attrNode = null;
        // A null value, whether read or caused by an error, returns a null node; both callers skip
        // null nodes, so such attributes are left out of the output. A non-null node is populated
        // before it is returned.
        if ( value != null ) {
          if( m_jsr77Compliant )
          {
            attrNode = new AttributeNodeWithJsr77( this, value, config, info );
          }
          else
          {
            attrNode = new AttributeNodeWithoutJsr77( this, value, config, info );
          }
          //populate the new attribute node
          attrNode.populate();
        }

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.exit( LogLevel.DEBUG_MAX, this, method, attrNode );
        }
        return(attrNode);
    }

    @Override
    //required for node interface
    public String toXML( int level )
    {
        final String method = "toXML(int level)";

        String data = null;

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.entry( LogLevel.DEBUG_MAX, this, method, new Integer( level ) );
        }

        // The level argument is only passed on to the children as level + 1; this element itself
        // is not indented by it.
        StringBuffer buff = new StringBuffer();
        // MBeans switched off by setMbeanProcessOff() produce no XML
        if(m_processMbean){
        	// Returns null, not an empty string, when processing is off, so callers concatenating
        	// results must allow for null.
        	buff.append( "<MBean>\n" );
        	buff.append( "<Category>" );
        	// The category is appended as returned; a null category is written as the text "null".
        	buff.append( m_config.getCategory() );
        	buff.append( "</Category>\n" );
        	buff.append( "<ObjectName>" );
        	// A null ObjectName occurs when the string constructor failed to parse it.
        	if(m_objectName == null){
        		buff.append( "null" ); 
        	}else{
        		buff.append( m_objectName.getCanonicalName() );
        	}
        	buff.append( "</ObjectName>\n" );
        	buff.append( "<Name>" );
        	buff.append( m_name );
        	buff.append( "</Name>\n" );
        	// Children are written in list order, which is MBeanInfo order or config order
        	// depending on how populate ran.
        	for (int i=0; i<m_attrList.size();i++) {
        		buff.append(((Node)m_attrList.get(i)).toXML(level + 1) );
        	}
        	buff.append( "</MBean>\n" );        	
        	data = buff.toString();
        }
        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.exit( LogLevel.DEBUG_MAX, this, method, data );
        }
        return(data);
    }

    public JmxData toObject()
    {
        final String method = "toObject()";

        MBeanData mbeanData = null;

        JmxData attrData = null;
        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.entry( LogLevel.DEBUG_MAX, this, method );
        }

        // Unlike toXML, this ignores m_processMbean, so MBeans switched off or never initialized
        // still produce an MBeanData.
        mbeanData = new MBeanData();
        mbeanData.setName( m_name );
        mbeanData.setCategory( m_config.getCategory() );

        if ( m_objectName != null ) {
        //null object name is possible if exception occurs
        	mbeanData.setObjName( m_objectName.getCanonicalName() );
        }
        // Each child's object form is added in list order; a child returning null is added as
        // null.
        for (int i=0; i<m_attrList.size();i++) {
        	attrData = ((Node)m_attrList.get(i)).toObject();
        	mbeanData.add (attrData);
        }

        // Debugging
        if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
        {
            traceLogger.exit( LogLevel.DEBUG_MAX, this, method, mbeanData );
        }
        return(mbeanData);
    }

    @Override
    //required for node interface
    public String toString()
    {
        return(null);
    }

    public void clear()
    {
        // Children are cleared before the list is emptied. Afterwards m_attrList is null, so clear
        // may be called only once, and populate, toXML and toObject cannot follow it.
        for( int i = 0; i < m_attrList.size(); i++ )
        {
            ( (AttributeNode)m_attrList.get( i ) ).clear();
        }
        m_attrList.clear();
        m_attrList = null;
        m_attrsInfo     = null;
        m_objectName    = null;
        m_name          = null;

        m_parent        = null;
        m_domainName    = null;
        m_info          = null;

        // The handler is read from m_config before m_config is nulled below; reversing these steps
        // would throw NullPointerException.
        Object mbeanHandler = m_config.getHandler();

        if( ( mbeanHandler != null ) && mbeanHandler instanceof Handler )
        {
            ( (Handler)mbeanHandler ).clear();
        }

        m_config        = null;
    }

    //******************************************************
    //******           ['GETTER'] METHODS             ******
    //******************************************************

    public ObjectName getObjectName()
    {
        return(m_objectName);
    }

    public ArrayList getAttributeNodes()
    {
        // Returns the live list, not a copy, so callers' changes are seen by toXML, toObject and
        // clear.
        return(m_attrList);
    }

    public void setAttrList( ArrayList list )
    {
        m_attrList = list;
    }

    public MBeanConnection getMBeanConnection()
    {
        return(m_parent);
    }

    public MBeanConfig getConfig()
    {
        return(m_config);
    }

    /**
     * Sets the parent domain name.
     * @param dName
     */
    public void setDomainName( String dName )
    {
        // Only stores the value; nothing in this class derives behaviour from it.
        m_domainName = dName;
    }

    public String getDomainName()
    {
        return(m_domainName);
    }
    
    public void setMbeanProcessOff() {
	// After this call toXML returns null; there is no method to switch it back on, because
	// initialize() runs only from the constructors.
	m_processMbean = false;	
    }

}

// End of class
