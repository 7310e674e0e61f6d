package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.util.Properties;

/**
 * Interface used to allow dynamic registration of MBeans for any aspect.
 */
public interface IAspectMBeanInterface
{
   /** The RCS ID string */
   public static final String ID = "@(#)05 1.2.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAspectMBeanInterface.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/29/08 19:10:33";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 151044,162863,190925";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

// Public --------------------------------------------------------------------

   public void setInterestedPartiesString(final int newBitMap, final int notificationSequence);

   /**
    * Each entry is the ID of a consumer that should receive no notifications, as defined through
    * defineBlockedConsumer.
    */
   public void setBlockedConsumersArray(final int[] blockedConsumers);

   /**
    * String version of objectName for this object: used as identification
    * when using invoke
    */
   public String getObjectNameAsString();

   /**
    * String ID for this class associated with the mbean
    */
   public String getMBeanName();

   /**
    * Properties that describe this aspect's MBean, read together with getMBeanName when the MBean
    * is registered.
    */
   public Properties getMBeanProperties();

   /**
    * Turns notification on or off for this aspect as a whole.
    */
   public void setEnabled(final boolean newEnabled);

	/**
	 * Registers an aspect event listener that wants to perform a custom action when an aspect is
	 * configured using the turbo methodology
	 */
	public void registerTurboListener(ITurboAspectEventListener listener);

	/**
	 *  Deregister the turbo listener
	 */
	public void deregisterTurboListener(ITurboAspectEventListener listener);

	/**
	 * @return The name of this aspect.
	 */
	public String getAspectName();
}
