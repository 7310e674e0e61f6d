package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter;

import java.util.Properties;

/**
 * The interface for transaction remembered objects. Object remembrance refers to
 * associating transaction information with an object.
 */
public interface IRememberedObject extends MemoryCounter.ICountableObject {
    /**
     * Because this interface extends MemoryCounter.ICountableObject, every remembered object must
     * also satisfy that counting contract.
     */
    final static String ID =  "@(#)10 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IRememberedObject.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/4/09 12:20:04";

	/**
	 * The remembered object wraps the original object and carries transaction data, attached named
	 * objects and lookup text alongside it.
	 */
	static final String MAINT = "@(#) 151044,193972";
	
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

	/**
	 * Gets the actual object being remembered
	 */
	public Object getOriginalObject();

	/**
	 * Gets the resource name for this object (used in monitoring data)
	 */
	public String getResourceName();

	/**
	 * Attaches an object to this RememberedObject
	 * 
	 * @param attachedObjectName the name to attach the object under
	 * @param attachedObject the object to attach
	 */
	public void attachObject(String attachedObjectName, Object attachedObject);
	
	/**
	 * Gets the attached object by name
	 * 
	 * @param attachedObjectName the name the object was attached under
	 * @return the object
	 */
	public Object getAttachedObject(String attachedObjectName);
	
	/**
	 * Sets the text used for database lookups based on this object
	 * 
	 * @param lookupText the lookup text
	 */
	public void setLookupText(String lookupText);
	
	/**
	 * Gets the text used for database lookups based on this object
	 */
	public String getLookupText();
	
	/**
	 * Gets additional properties to associate with the object
	 * 
	 * @return the properties we want to attach
	 */
	public Properties getAdditionalProperties();
}
