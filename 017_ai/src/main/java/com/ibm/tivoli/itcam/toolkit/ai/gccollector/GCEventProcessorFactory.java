package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

/**
 * Chooses the GC event processors for the running JVM.
 */
public class GCEventProcessorFactory
{
	/**
	 * @return the JRockit summarizer on a JRockit JVM, else the HotSpot one (which sums the
	 *         common figures of every cycle type).
	 */
	public static GCSummarizer getSummarizer()
	{
		String vm = System.getProperty("java.vm.name", "");
		return (vm.indexOf("JRockit") >= 0) ? (GCSummarizer) new JRockitGCSummarizer() : new SunGCSummarizer();
	}
}
