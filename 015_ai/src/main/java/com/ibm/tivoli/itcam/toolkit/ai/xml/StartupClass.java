package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;

/**
* Preload class that the user wants to include.
*/
class StartupClass extends EnableableXMLTag {

   public static final String ID = "@(#)33 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/StartupClass.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:35";

   public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.StartupClass";

   public static final String MAINT = "@(#) 150689,189922";

   private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger( TRACE_LOGGER );


   /** Copyright notice */
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";


   /** Fully qualified class name to preload */
   public String className;


   /**
    * Runs after the parser is done with this object and all child objects.
    * Verifies that the class name is set.
    */
   public void prepare() throws Exception {
      // The name is checked before the parent's prepare, so a missing name is reported first.
      if( className == null ) {
         throw new XML2ObjectException( MessageFormatter.getString( "MISSING_STARTUP_CLASS_NAME" ) );
      }
      super.prepare();
   }// End method prepare


   /**
    * Determine if the passed object is equal to this one.
    * <p>
    * Will determine true if the passed object is of this same
    * type and the className property value matches.
    * </p>
    * 
    * @return boolean true if the passed object is equal to this
    */
   public boolean equals(Object o) {
      boolean bReturn = false;
      // instanceof makes null or other types return false. It relies on className being non-null,
      // which prepare guarantees.
      if( o instanceof StartupClass ) {
         StartupClass other = (StartupClass) o;
         bReturn = this.className.equals( other.className );
      }
      return bReturn;
   }// End method equals


}// End class StartupClass
