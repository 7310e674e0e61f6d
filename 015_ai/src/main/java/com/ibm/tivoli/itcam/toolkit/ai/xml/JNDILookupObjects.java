package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.Vector;

/**
 * <p>This is a container for the JNDILookupObjects tag.
 * </p>
 */
class JNDILookupObjects implements XMLParser.ParsableObject {

	/**
	 * Maint history.
	 */
	public static final String MAINT = "@(#) 150689,189922"; //$NON-NLS-1$
	/**
	 * Class name Id string: the first string in this file.
	 */
	public static final String ID = "@(#)25 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/JNDILookupObjects.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:23"; //$NON-NLS-1$
	/**
	 * Copyright string.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Inc. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n"; //$NON-NLS-1$

	/**
	 * The logger for tracing.
	 */
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.JNDILookupObjects"; //$NON-NLS-1$
	/**
	 * The logger for tracing.
	 */
	private static final ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);

	/**
	 * <p>
	 * This is a vector of JNDI lookups which may be used by any aspect at the
	 * time of its creation to retrieve JNDI objects from an application server.
	 * </p>
	 */
	public Vector lookupObject;

	/**
	 * Starts with an empty vector so prepare loops safely when no lookupObject tags are present.
	 */
	JNDILookupObjects() {
		this.lookupObject = new Vector();
	}

	/**
	 * <p>
	 * This method returns the class name of all objects contained in this
	 * vector.
	 * </p>
	 * @return String class name
	 */
	public String getlookupObjectClassName() {
		// Element class for the lookupObject vector; prepare casts every element to LookupObject,
		// so the two must agree.
		return LookupObject.class.getName();
	}

	/**
	 * <p>
	 * This method prepares this class and any other classes contained within it
	 * to be used later.
	 * </p>
	 */
	public void prepare() throws Exception {
		LookupObject next;
		// Entries are prepared in order. The first failure ends the loop and leaves later entries
		// unprepared.
		for (int i = 0; i < this.lookupObject.size(); i++) {
			next = (LookupObject) this.lookupObject.get(i);
			next.prepare(); // May throw an exception here to indicate invalid
							// configuration file entries
		}
	}

	/**
	 * <p>
	 * Compares objects for equality.
	 * </p>
	 * @param o is the object to compare
	 * @return boolean value indicating whether or not the objects are equal
	 */
	public boolean equals(Object o) {
		// Equality ignores the contents: any two JNDILookupObjects containers compare equal.
		return (o instanceof JNDILookupObjects);
	}
}
