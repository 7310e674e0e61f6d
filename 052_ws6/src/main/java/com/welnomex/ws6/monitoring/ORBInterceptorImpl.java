/*
 * Wraps one named interceptor's statistics map behind the ORBInterceptor interface. The
 * constructor keeps the supplied map and name by reference. getProcessingTime reads its fixed key
 * from that map at call time, so the result always tracks the map's current contents.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBInterceptorImpl implements ORBInterceptor 
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n\n" +
                                           "5724-L62\n\n" +
                                           "(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n" +
                                           "@(#)89 1.1 ppe.probe_ws/src/java/com/welnomex/ws6/monitoring/ORBInterceptorImpl.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 03:05:09\n\n";

    /**
     * Must be non-null before getProcessingTime is called. Its "ProcessingTime" entry, if present,
     * must be a CynTimeStat.
     */
    private HashMap table_ = null;
    private String name_ = null;
    
    /**
     * @param  table - HashMap when presented with a key returns the element
     */
    public ORBInterceptorImpl( HashMap table, String name )
    {
        table_ = table;
        name_ = name;
    }
    
    
    private void logMessage( String msg )
    {
    	System.out.println("ORBInterceptorImpl: " + msg);
    	System.out.flush();
    }
    
    
    private void logMessage( Exception exc )
    {
    	System.out.println("ORBInterceptorImpl: " + exc.getMessage() + " " + exc);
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
     * @return the name of the ORBInterceptor object
     */
    public  String getName()
    {
        initialize();
        
        return name_;
    }
    
    
    /**
     * getProcessingTime
     * 
     * @return object that has processing time data
     */
    public CynTimeStat getProcessingTime()
    {
        initialize();

        String key = "ProcessingTime";
        // An absent "ProcessingTime" key returns null. A value of another type makes the cast
        // throw ClassCastException.
        return (CynTimeStat) table_.get( key );
    }
}
