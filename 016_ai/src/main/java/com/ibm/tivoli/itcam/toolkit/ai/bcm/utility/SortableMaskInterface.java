/*
 * Contract for masks held in SortableMaskCollection: getNameForSorting supplies the map key that
 * fixes search order, matches decides a loose hit, and matchesExactly is the extra test used by
 * findSpecificMask. getMask returns the mask text.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

public interface SortableMaskInterface
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	public static final String ID        = "@(#)64 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/SortableMaskInterface.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:47:35";
	public static final String MAINT     = "@(#) 150689";

	public String getNameForSorting();
	public boolean matches(Object _NameToLookFor);
	public boolean matchesExactly(Object _NameToLookFor);
	public String getMask();
}
