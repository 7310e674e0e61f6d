/*
 * Contract for a memory-consuming component that a monitor can drive through its lifecycle,
 * collection level, measurements and reduction requests. Reduction is asked for either as one
 * percentage or as a module count plus total reduction. Most calls return a boolean whose meaning
 * is left to implementations.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

/**
 * A memory monitor which recognises this interface will be able to register
 * memory data providers
 */
public interface IMemoryModule {
    public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n" +
            "\n" +
            "5724-L62\n" +
            "\n" +
            "(C) Copyright ACME Corp. 2004, 2008 All Rights Reserved.\n" +
            "\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n";
    public static final String ID = "@(#)71 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/monitor/IMemoryModule.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/27/08 02:53:15";
    public static final String MAINT = "@(#) 188403";

    /**
     * MemoryCounter.add(Collection) treats any severity up to SEVERITY_MEDIUM as a request to
     * measure one element and extrapolate; only higher values walk every element.
     */
    public static final int SEVERITY_LOW = 1;
    public static final int SEVERITY_MEDIUM = 2;
    public static final int SEVERITY_HIGH = 3;

    public String getName();
	public boolean initialize();
	public boolean startCollection();
	public boolean isActive();
	public boolean stopCollection();
    public boolean setCollectionLevel(int level);
    public int getCollectionLevel();
    public IMemoryData getMemoryData();
    public boolean reduceMemoryUsed(int percent);
    public boolean reduceMemoryUsed(int maximumModuleCount, int totalMemoryReduction);
}
