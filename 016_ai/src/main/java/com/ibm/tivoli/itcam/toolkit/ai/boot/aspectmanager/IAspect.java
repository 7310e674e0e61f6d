package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IAspect {

	/**
	 * The definition of an IAspect provides a root-level set of 
	 * methods for an object that can be called.  The number and complexity
	 * of methods is not restricted at this time, as they will vary much
	 * depending on the aspect's suite and purpose.
	 *  
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)00 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAspect.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/8/06 15:58:15";
    public static final String MAINT = "@(#) 151044,159654,162863";

	/**
	 * Implementations may treat this as a no-op, as HeapInstrumentationManager does.
	 */
	void enable(boolean enable);
	
	/**
	 * Initialize the PTP that the this Aspect should use for some of it's
	 * interested party bits.  This PTP may be used differently depending
	 * on whether this level of transaction is on the edge (called by a 
	 * process outside this JavaVM) or nested (started inside this JavaVM.)
	 * @param edgeInterestedPartiesString
	 * @param nestedInterestedPartiesString
	 */
	void setInterestedPartiesString(int edgeInterestedPartiesString,int nestedInterestedPartiesString);
	
	/**
	 * Blocked Consumers applies to the generic aspect architecture level
	 * and allows an aspect to specify a set of consumer interested party
	 * strings that should be accepted from an InterestedPartiesMapped 
	 * object, regardless of whether they are an exact match or have 
	 * 1 to many relationship to the contextual or primary enumerations
	 * the aspect uses to assign it's consumer interested party bits.
	 * <p>
	 * Since these interested party strings form the primary input to 
	 * all consumer interested party mapping functions, passing them in
	 * gives the mapping code special knowledge about which particular
	 * strings the Aspect handles without having to look at it's details.
	 * @param blockedConsumerInterestedPartyStrings
	 */
	void setBlockedConsumers(int[] blockedConsumerInterestedPartyStrings);
	
	/**
	 * This method sets the specific helpers that provides the next 
	 * level of capture capabilities to this aspect.  That is, if 
	 * this aspect has one or more helpers that record data, then
	 * these helpers should be set into the aspect on that have a list
	 * of the consumers interest in the data and a buffer that the
	 * IAspectHelper can utilize for storage of the data and publication to
	 * consumers.
	 * @param aspectHelpers
	 */
	void setIAspectHelpers(IAspectHelper[] aspectHelpers);

	/**
	 * Listeners registered here are removed with deregisterTurboListener; aspects with no turbo
	 * events may ignore both calls.
	 */
	void registerTurboListener(ITurboAspectEventListener listener);
	
	void deregisterTurboListener(ITurboAspectEventListener listener);

}
