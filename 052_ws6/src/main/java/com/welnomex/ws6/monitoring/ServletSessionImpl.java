package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServletSession;

import java.util.HashMap;

/**
 * ServletSession view over one stats table; every getter returns the entry for a fixed key, or
 * null if absent.
 */
public class ServletSessionImpl implements ServletSession 
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n\n" +
                                           "5724-L62\n\n" +
                                           "(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n" +
                                           "@(#)91 1.1 ppe.probe_ws/src/java/com/welnomex/ws6/monitoring/ServletSessionImpl.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 03:05:11\n\n";

    /**
     * Never checked for null; a null table makes every stat getter throw NullPointerException.
     */
    private HashMap table_ = null;
    private String name_ = null;
    
    /**
     * @param  table - HashMap when presented with a key returns the element
     */
    public ServletSessionImpl( HashMap table, String name )
    {
        table_ = table;
        name_ = name;
    }
    
    
    private void logMessage( String msg )
    {
    	System.out.println("ServletSessionImpl: " + msg);
    	System.out.flush();
    }
    
    
    private void logMessage( Exception exc )
    {
    	System.out.println("ServletSessionImpl: " + exc.getMessage() + " " + exc);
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
     * @return the name of the ServletSession object
     */
    public  String getName()
    {
        initialize();
        
        return name_;
    }
    
    
    /**
     * getActivateForNonExistSessions
     * 
     * @return object has the data
     */
    public CynCountStat getActivateForNonExistSessions()
    {
        initialize();
        
        String key = "ActivateNonExistSessionCount";
        // Keys follow the table's naming, such as "...Count", not the method names; renaming
        // either side breaks the lookup silently with null.
        return (CynCountStat) table_.get( key );
    }
    
    
    /**
     * getInvalidatedViaTimeout
     * 
     * @return object has the data
     */
    public CynCountStat getInvalidatedViaTimeout()
    {
        initialize();
        
        String key = "TimeoutInvalidationCount";
        return (CynCountStat) table_.get( key );
    }
    
    
    /**
     * getTimeSinceLastActivated
     * 
     * @return object has the data
     */
    public CynTimeStat getTimeSinceLastActivated()
    {
        initialize();
        
        String key = "TimeSinceLastActivated";
        // Stored as a time stat; the cast requires the entry to be a CynTimeStat.
        return (CynTimeStat) table_.get( key );
    }
    
    
    /**
     * getAffinityBreaks
     * 
     * @return object has the data
     */
    public CynCountStat getAffinityBreaks()
    {
        initialize();
        
        String key = "AffinityBreakCount";
        return (CynCountStat) table_.get( key );
    }
    
    
    /**
     * getExternalWriteSize
     * 
     * @return object has the data
     */
    public CynTimeStat getExternalWriteSize()
    {
        initialize();
        
        String key = "ExternalWriteSize";
        // Sizes are read as CynTimeStat, the same type as the times, so the stored entries must be
        // of that type.
        return (CynTimeStat) table_.get( key );
    }
    
    
    /**
     * getExternalWriteTime 
     * 
     * @return object has the data
     */
    public CynTimeStat getExternalWriteTime()
    {
        initialize();

        
        String key = "ExternalWriteTime";
        return (CynTimeStat) table_.get( key );
    }
    
    
    /**
     * getExternalReadSize
     * 
     * @return object has the data
     */
    public CynTimeStat getExternalReadSize()
    {
        initialize();
        
        String key = "ExternalReadSize";
        // Read size shares the CynTimeStat type with write size; a count stat here would fail the
        // cast.
        return (CynTimeStat) table_.get( key );
    }
    
    
    /**
     * getExternalReadTime 
     * 
     * @return object has the data
     */
    public CynTimeStat getExternalReadTime() 
    {
        initialize();
        
        String key = "ExternalReadTime";
        return (CynTimeStat) table_.get( key );
    }
    
    
    /**
     * getCacheDiscards
     * 
     * @return object has the data
     */
    public CynCountStat getCacheDiscards()
    {
        initialize();
        
        String key = "CacheDiscardCount";
        return (CynCountStat) table_.get( key );
    }
    
    
    /**
     * getNoRoomForNewSessions
     * 
     * @return object has the data
     */
    public CynCountStat getNoRoomForNewSessions() 
    {
        initialize();
        
        String key = "NoRoomForNewSessionCount";
        return (CynCountStat) table_.get( key );
    }
    
    
    /**
     * getLiveSessions 
     * 
     * @return object has the data
     */
    public CynRangeStat getLiveSessions()
    {
        initialize();
        
        String key = "LiveCount";
        // Live and active counts are range stats, not counts, so they must be stored as
        // CynRangeStat.
        return (CynRangeStat) table_.get( key );
    }
    
    
    /**
     * getActiveSessions
     * 
     * @return object has the data
     */
    public CynRangeStat getActiveSessions()
    {
        initialize();
        
        String key = "ActiveCount";
        return (CynRangeStat) table_.get( key );
    }

    
    /**
     * getSessionLifeTime
     * 
     * @return object has the data
     */
    public CynTimeStat getSessionLifeTime()
    {
        initialize();
        
        String key = "LifeTime";
        // Session lifetime maps to the "LifeTime" key.
        return (CynTimeStat) table_.get( key );
    }
    
    
    /**
     * getInvalidatedSessions
     * 
     * @return object has the data
     */
    public CynCountStat getInvalidatedSessions()
    {
        initialize();
        
        String key = "InvalidateCount";
        // "InvalidateCount" is distinct from "TimeoutInvalidationCount", which
        // getInvalidatedViaTimeout reads.
        return (CynCountStat) table_.get( key );
    }
    
    
    /**
     * getCreatedSessions
     * 
     * @return object has the data
     */
    public CynCountStat getCreatedSessions()
    {
        initialize();
        
        String key = "CreateCount";
        return (CynCountStat) table_.get( key );
    }
    
    
    /**
     * getSerializableSessObjSize
     * 
     * @return object has the data
     */
    public CynTimeStat getSerializableSessObjSize()
    {
        initialize();
        
        String key = "SessionObjectSize";
        // Object size maps to "SessionObjectSize" and is read as a time stat, like the other
        // sizes.
        return (CynTimeStat) table_.get( key );
    }
}
