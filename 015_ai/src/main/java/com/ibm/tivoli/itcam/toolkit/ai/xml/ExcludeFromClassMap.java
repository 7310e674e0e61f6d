package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;

/**
 * <p>
 * This is used to add class string masks to a list. Classes that match these
 * masks will be excluded from the class map.
 * </p>
 * <p>
 * This is an XML tag class. It needs to be public.
 * </p>
 */
public class ExcludeFromClassMap implements XMLParser.ParsableObject,
		ISingleStringFieldTag {

	/**
	 * Maint history.
	 */
	public static final String MAINT = "@(#) 205439"; //$NON-NLS-1$
	/**
	 * Class name Id string: the first string in this file.
	 */
	public static final String ID = "@(#)61 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ExcludeFromClassMap.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/09 16:37:41"; //$NON-NLS-1$
	/** Copyright string. */
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n\ufffd Copyright Acme Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n"; //$NON-NLS-1$

	/**
	 * <p>
	 * This is an XML tag that contains a string mask. It a class that maps to
	 * this mask shows up in the class map this attempt will be ignored.
	 * </p>
	 */
	public String excludeClassInfo;

	/**
	 * <p>
	 * Used for string mask matching.
	 * </p>
	 */
	private transient StringMask mask;

	/**
	 * prepare only checks that the mask text is present. The StringMask is built on the first
	 * getMask call instead, so a tag that is never matched costs no mask construction.
	 */
	public void prepare() throws Exception {
		// A missing tag text fails the whole configuration here, so getMask and equals can rely on
		// excludeClassInfo being non-null.
		if (excludeClassInfo == null) {
			throw new XML2ObjectException("excludeClassInfo class mask missing"); //$NON-NLS-1$
		}

		// We will lazily get the instance of the mask in the event that we
		// never want to
		// match.
	}

	/**
	 * <p>
	 * Will retrieve The string mask for matching. The mask itself is lazily
	 * instantiated so a call to this may take some time the first time.
	 * </p>
	 * 
	 * @return The initialized string mask.
	 */
	synchronized StringMask getMask() {
		// Synchronized so concurrent first calls build a single mask. The field is transient, so
		// after deserialization it is null again and is rebuilt here on the next call.
		if (mask == null) {
			mask = new StringMask(excludeClassInfo, true);
		}

		return mask;
	}

	public boolean equals(Object o) {

		boolean bReturn = false;

		if (o instanceof ExcludeFromClassMap) {
			ExcludeFromClassMap other = (ExcludeFromClassMap) o;
			// Two tags are equal when their mask text is equal, case included; any other type or
			// null gives false.
			bReturn = excludeClassInfo.equals(other.excludeClassInfo);
		}

		return bReturn;

	}
}
