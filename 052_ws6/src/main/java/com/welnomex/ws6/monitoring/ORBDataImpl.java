/*
 * Exposes a named set of ORB statistics, held in a caller-supplied map, plus an array of
 * interceptor objects, through the ORBData interface. The constructor stores the map, name and
 * array by reference. Each stat getter looks up a fixed string key in that map when it is called
 * and casts the value to the stat type the interface expects. Nothing is computed or cached here,
 * so each call reflects what the map holds at that moment.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBDataImpl implements ORBData
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n\n" +
                                           "5724-L62\n\n" +
                                           "(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n" +
                                           "@(#)88 1.1 ppe.probe_ws/src/java/com/welnomex/ws6/monitoring/ORBDataImpl.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 03:05:08\n\n";

    /**
     * Must be non-null before any stat getter runs, and each key must map to the type its getter
     * casts to, or the cast throws ClassCastException.
     */
    private HashMap table_ = null;
    private String name_ = null;
    /**
     * getORBInterceptors hands back this same array instance, so callers share it with this
     * object.
     */
    private ORBInterceptor[] interceptors_ = null;
    
    /**
     * @param  table - HashMap when presented with a key returns the element
     */
    public ORBDataImpl( HashMap table, String name, ORBInterceptor[] interceptors )
    {
        table_ = table;
        name_ = name;
        interceptors_ = interceptors;
    }
    
    
    private void logMessage( String msg )
    {
    	System.out.println("ORBDataImpl: " + msg);
    	System.out.flush();
    }
    
    
    private void logMessage( Exception exc )
    {
    	System.out.println("ORBDataImpl: " + exc.getMessage() + " " + exc);
    	System.out.flush();
    }
    
    
    /**
     * initialize
     */
    private void initialize()
    {
    }

    
    /**
     * getName
     * 
     * @return the name of the ORBData object
     */
    public  String getName()
    {
        initialize();
        
        return name_;
    }
    
    
    /**
     * getORBInterceptors
     * 
     * @return the ORBInterceptor objects
     */
    public  ORBInterceptor[] getORBInterceptors()
    {
        initialize();
        
        return this.interceptors_;
    }
    
    
    /**
     * getConcurrentRequests
     * 
     * @return object that has concurrent request count data
     */
    public CynRangeStat getConcurrentRequests()
    {
        initialize();
  
        String key = "ConcurrentRequestCount";
        // A missing "ConcurrentRequestCount" key gives null rather than an exception.
        return (CynRangeStat) table_.get( key );
    }
    
    
    /**
     * getTotalRequests
     * 
     * @return object that has total request count
     */
    public CynCountStat getTotalRequests()
    {
        initialize();
        
        String key = "RequestCount";
        // Reads "RequestCount" as a count stat; if the key is absent, null is returned to the
        // caller.
        return (CynCountStat) table_.get( key );
    }
    
    
    /**
     * getLookupTime
     * 
     * @return object that has total lookup time data
     */
    public CynTimeStat getLookupTime()
    {
        initialize();
        
        String key = "LookupTime";
        // Reads "LookupTime"; a value stored under this key that is not a CynTimeStat fails the
        // cast here, not when it is stored.
        return (CynTimeStat) table_.get( key );
    }
}
