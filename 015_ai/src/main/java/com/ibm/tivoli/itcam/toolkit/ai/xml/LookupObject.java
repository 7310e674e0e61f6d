package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;
import com.ibm.tivoli.itcam.toolkit.ai.config.IJNDILookup;

/**
 * Base object for XML tags that look up an object held in a field of a
 * Remembered Object.
 * <p/>
 * It holds the Remembered Object class name, the name of the field within it
 * and the interface the looked up object implements.
 */
class LookupObject implements XMLParser.ParsableObject, IJNDILookup {

	public static final String COPYRIGHT        = "" +
			"Licensed Materials - Property of Example Corp\n" +
			"\n" +
			"5724-L62\n" +
			"\n" +
			"(C) Copyright Example Corp. 2006 All Rights Reserved.\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID               = "@(#)26 1.3.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/LookupObject.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:25";
	public static final String MAINT            = "@(#) 150689,160441,189922";
	public static final String TRACE_LOGGER     = "CYN.trc.toolkit.ai.xml.LookupObject";

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * The fully qualified name of the Remembered Objects class
	 */
	public String rememberedObjectClass;

	/**
	 * The name of the field that holds the Remembered Objects from which
	 * we will chain down to the next level
	 */
	public String rememberedObjectFieldName;

	/**
	 * The interface that the underlying field object implements.  Used to
	 * automatically pick field values out of class instances declared in the
	 * Remembered Objects.
	 */
	public String implementsInterface;

	/**
	 * The ultimate class name.
	 */
	private String rememberedObjectClassType;

	private boolean getClassFailed;
	private boolean getConstructorFailed;


	/**
	 * Handles the preparsing: derives the unqualified class name and checks
	 * that the required attributes are present.
	 */
	public void prepare() throws Exception {
		// The class name is required and is checked first, so a tag missing both attributes
		// reports only the missing class.
		if (rememberedObjectClass != null) {
			int idx = rememberedObjectClass.lastIndexOf('.');

			// lastIndexOf gives -1 when there is no dot. For example "a.b.Foo" gives "Foo", and
			// "Foo" is kept whole.
			if (idx >= 0) {
				rememberedObjectClassType = rememberedObjectClass.substring(idx + 1);
			} else {
				rememberedObjectClassType = rememberedObjectClass;
			}

			// The interface is checked only after the short name is derived, so
			// rememberedObjectClassType is already set when this throws.
			if (implementsInterface==null)
				throw new XML2ObjectException(MessageFormatter.getString("MISSING_IMPLEMENTSINTERFACE"));

		} else {
			throw new XML2ObjectException(MessageFormatter.getString("MISSING_REMEMBEREDOBJECTCLASS"));
		}
	}

	/**
	 * Returns the name of the interface that contains the attribute that
	 * will be picked out of the RememberedObject contexts.
	 *
	 * @return The name of the interface
	 */
	public String getImplementedInterfaceName() {
		return implementsInterface;
	}

	/**
	 * Returns the fully qualified class name of the Remembered Objects holding
	 * the object that will be looked up
	 *
	 * @return The name of the Remembered Object
	 */
	public String getRememberedObjectClassName() {
		return rememberedObjectClass;
	}

	/**
	 * Returns the unqualified class name of the Remembered Object.
	 *
	 * @return the class name without its package.
	 */
	public String getRememberedObjectClassType() {
		return rememberedObjectClassType;
	}

	/**
	 * Returns the field name where the looked up object is stored within
	 * the Remembered Object
	 * 
	 * @return Name of the field name.
	 */
	public String getRememberedObjectLinkFieldName() {
		return rememberedObjectFieldName;
	}
}
