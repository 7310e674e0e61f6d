package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * Interface for the AspectManager. This interface defines methods for internal aspect management.
 */
public interface IAspectManager extends IAspectManagerBoot
{
   /** The RCS ID string */
   public static final String ID = "@(#)02 1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAspectManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/21/06 16:48:51";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 151044,162669,162949";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   // Public --------------------------------------------------------------------------------------

   /**
    * Consumers register themselves with the Aspect Manager by providing a String name for ID.
    * Returns the BitmapID for communicating with the Aspect Manager
    */
   public int registerListener(String consumerName);

   /**
    * Consumers register themselves with the Aspect Manager by providing a String name for ID and
    * an ITransactionListener.
    * Returns the BitmapID for communicating with the Aspect Manager
    */
   public int registerListener(String consumerName, ITransactionListener tranListener);

   /**
    * Wraps the given aspect in an MBean interface under the given name, ready for
    * IAspectManagerInterface.createMBeanForAspect.
    */
   public IAspectMBeanInterface buildAspectMBeanInterface(String mBeanName, IAspect aspect);

   /**
    * Registers an ARM listener with the aspect manager.
    */
	public boolean defineNewArmListener(Object armListenerObj);

	/**
	 * Returns whether the listener was removed. It is the counterpart of defineNewArmListener.
	 */
	public boolean removeArmListener(Object armListenerObj);

	/**
	 * Reports whether this listener object is currently registered through defineNewArmListener.
	 */
	public boolean isRegisteredArmListener(Object armListenerObj);



}
