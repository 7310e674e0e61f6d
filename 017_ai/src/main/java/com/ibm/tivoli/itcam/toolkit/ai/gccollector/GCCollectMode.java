/*
 * Describes how GC events are collected: as a listener, on demand, on native notification or at a
 * fixed interval. Instances cannot be changed after construction. Shared constants cover the first
 * three modes, and getFixedIntervalMode builds interval instances. The is methods test the mode
 * code, except isSystem, which tests identity.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

public class GCCollectMode
{
    public final static String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Example Vendor 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
        "@(#)63 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/GCCollectMode.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:42:53\n\n";

    public static final int LISTEN_MODE = 0;
    public static final int ON_DEMAND_MODE = 1;
    public static final int ON_NATIVE_NOTIFICATION_MODE = 2;
    public static final int FIXED_INTERVAL_MODE = 3;

    public static final GCCollectMode ON_DEMAND = new GCCollectMode(ON_DEMAND_MODE);
    public static final GCCollectMode ON_NATIVE_NOTIFICATION = new GCCollectMode(ON_NATIVE_NOTIFICATION_MODE);
    public static final GCCollectMode LISTEN = new GCCollectMode(LISTEN_MODE);
    /**
     * Shares LISTEN_MODE with LISTEN, so isListen is true for both; only isSystem tells them
     * apart, by reference.
     */
    public static final GCCollectMode SYSTEM_LISTENER = new GCCollectMode(LISTEN_MODE);

    private int mode;
    /**
     * Set only for fixed-interval instances; 0 for the shared constants.
     */
    private long interval;

    public boolean isListen(){
        if( mode == LISTEN_MODE ) return true;
        return false;
    }

    /**
     * True for every mode except LISTEN_MODE, fixed interval included.
     */
    public boolean isActiveMode(){
        if( mode != LISTEN_MODE ) return true;
        return false;
    }

    public boolean isSystem(){
        if( this == SYSTEM_LISTENER ) return true;
        return false;
    }

    public boolean isOnDemand(){
        if( mode == ON_DEMAND_MODE ) return true;
        return false;
    }

    public boolean isOnNativeNotification(){
        if( mode == ON_NATIVE_NOTIFICATION_MODE ) return true;
        return false;
    }

    public boolean isFixedInterval(){
        if( mode == FIXED_INTERVAL_MODE ) return true;
        return false;
    }

    public long getInterval(){
        return interval;
    }

    /**
     * Raises any timeout below 200 to 200: a timeout of 50 gives 200, while 500 stays 500. Each
     * call returns a new instance, so test it with isFixedInterval rather than ==.
     */
    public static GCCollectMode getFixedIntervalMode( long timeout ){
        if( timeout < 200 ) timeout = 200;
        return new GCCollectMode( FIXED_INTERVAL_MODE, timeout );
    }

    private GCCollectMode( int mode ){
        this.mode = mode;
    }

    private GCCollectMode( int mode, long interval ){
        this.mode = mode;
        this.interval = interval;
    }
}
