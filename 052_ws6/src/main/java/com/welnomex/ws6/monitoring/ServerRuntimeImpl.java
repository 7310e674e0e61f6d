package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServerRuntime;

import java.util.HashMap;

/**
 * ServerRuntime view split over two tables: JVM stats and system stats. Both must be non-null, or
 * the getters for that table throw NullPointerException.
 */
public class ServerRuntimeImpl implements ServerRuntime 
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n\n" +
                                           "5724-L62\n\n" +
                                           "(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n" +
                                           "@(#)90 1.1 ppe.probe_ws/src/java/com/welnomex/ws6/monitoring/ServerRuntimeImpl.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 03:05:10\n\n";

    /**
     * System-wide stats; its "FreeMemory" key is separate from the JVM table's key of the same
     * name.
     */
    private HashMap systemTable_ = null;
    /**
     * JVM stats; shares the key "FreeMemory" with the system table, so the table chosen decides
     * the meaning.
     */
    private HashMap jvmTable_ = null;
    private String name_ = null;
    
    /**
     * @param  systemTable - HashMap of system statistics by key
     * @param  jvmTable - HashMap of JVM statistics by key
     */
    public ServerRuntimeImpl( HashMap systemTable, HashMap jvmTable, String name )
    {
        systemTable_ = systemTable;
        jvmTable_ = jvmTable;
        name_ = name;
    }
    
    
    private void logMessage( String msg )
    {
    	System.out.println("ServerRuntimeImpl: " + msg);
    	System.out.flush();
    }
    
    
    private void logMessage( Exception exc )
    {
    	System.out.println("ServerRuntimeImpl: " + exc.getMessage() + " " + exc);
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
     * @return the name of the ServerRuntime object
     */
    public  String getName()
    {
        initialize();
        
        return name_;
    }
    
    
    /**
     * getJVMUpTime
     * 
     * @return object that has jvm up time
     */
    public CynCountStat getJVMUpTime()
    {
        initialize();
        
        String key = "UpTime";
        // Looked up in the JVM table, not the system table.
        return (CynCountStat) jvmTable_.get( key );
    }
    
    
    /**
     * getJVMUsedMemory 
     * 
     * @return object that has the data
     */
    public CynCountStat getJVMUsedMemory()
    {
        initialize();
        
        String key = "UsedMemory";
        return (CynCountStat) jvmTable_.get( key );    
    }
    
    
    /**
     * getJVMFreeMemory
     * 
     * @return object that has the data
     */
    public CynCountStat getJVMFreeMemory()
    {
        initialize();
        
        String key = "FreeMemory";
        // Same key as getSystemFreeMemory but read from jvmTable_, giving the JVM's free memory.
        return (CynCountStat) jvmTable_.get( key );      
    }
    
    
    /**
     * getJVMTotalMemory
     * 
     * @return object that has the data
     */
    public CynRangeStat getJVMTotalMemory()
    {
        initialize();
        
        String key = "HeapSize";
        // Total memory maps to the "HeapSize" entry and is typed as a range stat, unlike the other
        // memory getters.
        return (CynRangeStat) jvmTable_.get( key );       
    }
    
    
    /**
     * getSystemFreeMemory
     * 
     * @return object that has the data
     */
    public CynCountStat getSystemFreeMemory()
    {
        initialize();
        
        String key = "FreeMemory";
        // Same key as getJVMFreeMemory; reading from systemTable_ is what makes this the system
        // figure.
        return (CynCountStat) systemTable_.get( key ); 
    }
    
    
    /**
     * getSystemAvgCPUUtilization
     * 
     * @return object that has the data
     */
    public CynTimeStat getSystemAvgCPUUtilization()
    {
        initialize();
        
        String key = "CPUUsageSinceServerStarted";
        // The average maps to usage since server start and is cast to CynTimeStat; a stored count
        // stat under this key would throw ClassCastException.
        return (CynTimeStat) systemTable_.get( key );
    }
    
    
    /**
     * getSystemCPUUtilization
     * 
     * @return object that has the data
     */
    public CynCountStat getSystemCPUUtilization()
    {   
        initialize();
        
        String key = "CPUUsageSinceLastMeasurement";
        // The current figure maps to usage since the last measurement, as a count stat.
        return (CynCountStat) systemTable_.get( key );
    }
}
