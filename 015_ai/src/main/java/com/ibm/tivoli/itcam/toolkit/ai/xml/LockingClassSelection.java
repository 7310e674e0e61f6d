package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;

/**
 * <p>This is an XML tag containing the class name to be used as a locking class
 * for an implementation of AbstractAspectLocking.
 * </p>
 */

class LockingClassSelection implements XMLParser.ParsableObject, ISingleStringFieldTag {

	/** Maint history.
	 */
	public static final String MAINT = "@(#) 154203,189922"; //$NON-NLS-1$
    /** Class name Id string: the first string in this file.
     */
    public static final String ID = "@(#)81 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/LockingClassSelection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:46"; //$NON-NLS-1$
    /** Copyright string.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n"; //$NON-NLS-1$

    /**
     * The logger for tracing.
     */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.LockingClassSelection"; //$NON-NLS-1$
    /**
     * The logger for tracing.
     */
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/*
	 * <p>This is the locking class name for the implementation of
	 * AbstractAspectLocking.
	 * </p>
	 */
    public String lockingClass;

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
	 */
	public void prepare() throws Exception{
		// A missing lockingClass fails the configuration with a localized message. After this
		// check, equals can rely on lockingClass being non-null.
		if (this.lockingClass == null){
			throw new XML2ObjectException(MessageFormatter.getString("ABSTRACT_ASPECT_LOCKING_CLASS_IS_MISSING")); //$NON-NLS-1$
		}
	}

	/**
	 * <p>This tests equality.</p>
	 * @param o object to compare to (another LockingClassSelection)
	 * @return true if both objects have the same lockingClassName; false if not.
	 */
	@Override public boolean equals(Object o){
		
		boolean bReturn = false;
		// Any other type, or null, gives false before the field is touched.
		if (o instanceof LockingClassSelection){
			LockingClassSelection other = (LockingClassSelection)o;
			// Equal only when the locking class names match exactly, case included.
			bReturn = this.lockingClass.equals(other.lockingClass);
		}
		
		return bReturn;
		
	}

}
