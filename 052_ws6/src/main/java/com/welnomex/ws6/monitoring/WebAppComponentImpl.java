/*
 * Presents one web application's statistics, kept in a caller-supplied map, and its set of servlet
 * objects through the WebAppComponent interface. Each stat getter tries two alternative keys in
 * turn, a dotted "webAppModule..." name and a plain name, and returns the first non-null lookup.
 * The order varies: getNumLoadedServlets tries the plain name first, while the others try the
 * dotted name first. The constructor also records a flag from the appserver.platform system
 * property.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.WebAppComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WebAppComponentImpl implements WebAppComponent
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n\n" +
                                           "5724-L62\n\n" +
                                           "(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n" +
                                           "@(#)92 1.3 ppe.probe_ws/src/java/com/welnomex/ws6/monitoring/WebAppComponentImpl.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 2/15/07 15:59:07\n\n";

    public static String ID = "@(#) 92 1.3" + "@(#)";
    public static String MAINT = "@(#) 170214";

    private String name_ = null;
    /**
     * Entries may be stored under either naming scheme. Each value must match the cast in its
     * getter, and the map must be non-null before any stat getter is called.
     */
    private HashMap map_ = null;
    /**
     * Returned by getServlets as the same instance, so callers share this set.
     */
    private HashSet servlets_ = null;    

    /**
     * Set only in the constructor and fixed for the object's lifetime.
     */
    private boolean was61 = false;
    
    public WebAppComponentImpl(String name,  HashMap map, HashSet servlets )
    {
        map_ = map;
        name_ = name;
        servlets_ = servlets;
        
        //Check if this is WAS 6.1
    	String appServerPlatform = System.getProperty( "appserver.platform" );
        // The null check keeps an unset property from throwing. indexOf matches anywhere in the
        // value, so "was61" gives 0 and "node_was61" gives 5, and both set the flag, while "was60"
        // gives -1 and leaves it false.
        if( appServerPlatform != null && appServerPlatform.indexOf( "was61" ) >= 0 )
        {
        	was61 = true;
        }
    }
  
    
    private void logMessage( String msg )
    {
    	System.out.println("WebAppComponentImpl: " + msg);
    	System.out.flush();
    }
    
    
    private void logMessage( Exception exc )
    {
    	System.out.println("WebAppComponentImpl: " + exc.getMessage() + " " + exc);
    	System.out.flush();
    }
    
    
    /**
     * initialize
     */
    private void initialize()
    {
    }
 

    
    /**
     * getServlets
     *
     * @return  Set - the set of servlet objects in this web application
     */
    public Set getServlets()
    {
        // Returns the constructor's set itself, or null if null was passed.
        return ( servlets_ );
    }


    /**
     * getName
     * 
     * @return the name of the WebAppComponent object
     */
    public  String getName()
    {
        initialize();
        
        return name_;
    }
    

    /**
     * getNumLoadedServlets
     * 
     * @return CynCountStat
     */
    public CynCountStat getNumLoadedServlets()
    {
    	String key=null;
        CynCountStat stat=null;

        initialize();
        
        key = "LoadedServletCount";
        stat = (CynCountStat) map_.get( key );
        // A null lookup, whether the key is absent or mapped to null, triggers the dotted-key
        // fallback. If both lookups miss, null is returned.
        if( stat == null )
        {
        	key = "webAppModule.numLoadedServlets";
            stat = (CynCountStat) map_.get( key );
        }
        
        return stat;
    }

    
    /**
     * getNumReloads
     * 
     * @return CynCountStat
     */
    public CynCountStat getNumReloads()
    {
    	String key=null;
        CynCountStat stat=null;

        initialize();

        key = "webAppModule.numReloads";
        // The dotted key wins. If the map holds both keys, the "ReloadCount" entry is never read.
        stat = (CynCountStat) map_.get( key );
    	if( stat == null )
    	{
    		key = "ReloadCount";
            stat = (CynCountStat) map_.get( key );
    	}
                
        return stat;
    }

    
    /**
     * getNumErrors
     * 
     * @return CynCountStat
     */
    public CynCountStat getNumErrors()
    {
        String key=null;
        CynCountStat stat=null;
        
        initialize();
        
        key = "webAppModule.servlets.numErrors";
        stat = (CynCountStat) map_.get( key );
        // A map holding only "ErrorCount" falls through to it. A map holding neither key yields
        // null.
        if( stat == null )
        {
        	key = "ErrorCount";
        	stat = (CynCountStat) map_.get( key );
        }

        return stat;
    }

    
    /**
     * getAverageResponseTime
     * 
     * @return CynTimeStat for response time
     */
    public CynTimeStat getAverageResponseTime()
    {
        String key = null;
        CynTimeStat stat = null;

        initialize();

        key = "webAppModule.servlets.responseTime";
        stat = (CynTimeStat) map_.get( key );
        // The fallback "ServiceTime" entry must also be a CynTimeStat for this cast to succeed.
        if( stat == null )
        {
        	key = "ServiceTime";
        	stat = (CynTimeStat) map_.get( key );
        }
 
        return stat;
    }


    /**
     * getConcurrentRequests
     *
     * @return  CynRangeStat for concurrent requests 
     */
    public CynRangeStat getConcurrentRequests()
    {
        String key = null;
        CynRangeStat stat = null;

        initialize();

        key = "webAppModule.servlets.concurrentRequests";
        stat = (CynRangeStat) map_.get( key );
        // Both candidate keys are cast to CynRangeStat, so either entry must be of that type.
        if( stat == null )
        {
        	key = "ConcurrentRequestCount";
        	stat = (CynRangeStat) map_.get( key );
        }

        return stat;
    }	


    /**
     * getTotalRequests
     *
     * @return  CynCountStat for total requests
     */
    public CynCountStat getTotalRequests()
    {
        String key = null;
        CynCountStat stat=null;
        
        initialize();

        key = "webAppModule.servlets.totalRequests";
        stat = (CynCountStat) map_.get( key );
        // With both "webAppModule.servlets.totalRequests" and "RequestCount" present, only the
        // dotted entry is returned.
        if( stat == null )
        {
        	key = "RequestCount";
        	stat = (CynCountStat) map_.get( key );
        }

        return stat;
    }


}
