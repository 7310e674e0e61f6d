package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

/**
 * Use this object to work with a field_info structure.  Note that you can
 * access this object's attributes.  Among other things, a value of a constant
 * variable can be retrieved from the attributes.
 */
public interface IField extends IFieldMethodBase
{
   /**
    * This interface adds only identification strings. All field behaviour comes from
    * IFieldMethodBase.
    */
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n";
   public static final String ID = "@(#)71 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/quickparser/IField.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/22/07 17:28:55";
   public static final String MAINT = "@(#) 165187,171802";
   
   
}
