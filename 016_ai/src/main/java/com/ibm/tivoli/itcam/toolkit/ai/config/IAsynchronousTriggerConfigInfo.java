/*
 * Describes when a data collector startup or shutdown is triggered. getWaitForEvent picks one of
 * the WAIT_FOR_EVENT_* codes, and the waitFor* accessors supply the details for that kind of
 * event, such as a timer, a log file name and message, a class name, or a class and method name.
 * shouldWait, the post-notify delay, the class type and the weaver environment name complete the
 * description.
 */
package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * A helper interface for accessing certain parts of the BCM configuration.
 * These describe the triggers for the data collector startup and shutdown.
 *
 */
public interface IAsynchronousTriggerConfigInfo {
    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    String ID = "@(#)71 1.6 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IAsynchronousTriggerConfigInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/29/07 11:39:24";
    String MAINT = "@(#) 150689,167440,157956,172471";


    /**
     * Returns one of the byte codes declared below, which run from 1 to 7. No code is defined for
     * zero.
     */
    byte getWaitForEvent();
    int getWaitForTimer();
    String waitForUserClass();
    String waitForLogFileName();
    String waitForLogFileMessage();
    String waitForClassLoadClass();
    String waitForMethodClassName();
    String waitForMethodMethodName();
    boolean shouldWait();
    int getPostNotifyDelay();
    String getClassType();
    String getWeaverEnvironmentName();
    /**
     * Each event code has a distinct constant value, so the byte from getWaitForEvent can be
     * compared to them directly or used in a switch.
     */
    public static final byte WAIT_FOR_EVENT_TIMER=1;
    public static final byte WAIT_FOR_EVENT_NOTIFICATION=2;
    public static final byte WAIT_FOR_EVENT_LOGMESSAGE=3;
    public static final byte WAIT_FOR_EVENT_CLASS=4;
    public static final byte WAIT_FOR_EVENT_CLASSLOAD=5;
    public static final byte WAIT_FOR_EVENT_METHOD_START=6;
    public static final byte WAIT_FOR_EVENT_METHOD_STOP=7;

    
}
