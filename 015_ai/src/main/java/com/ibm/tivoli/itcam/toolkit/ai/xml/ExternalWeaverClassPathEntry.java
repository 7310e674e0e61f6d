package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;

/**
 * <p>This is an object generated from the XML configuration file. When the elements of this class
 * are retrieved the class is directly returned.
 * </p>
 */

public class ExternalWeaverClassPathEntry implements XMLParser.ParsableObject, ISingleStringFieldTag { 
	
	/** Maint history.
	 */
	public static final String MAINT = "@(#) 171452"; //$NON-NLS-1$
    /** Class name Id string: the first string in this file.
     */
    public static final String ID = "@(#)21 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ExternalWeaverClassPathEntry.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/13/07 20:00:19"; //$NON-NLS-1$
    /** Copyright string.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n"; //$NON-NLS-1$
	
	/**
	 * 
	 * <p>This is an XML tag that contains configuration information about a JAR file. It tells
	 * the toolkit where the JAR file is and what path names to use when instrumenting the
	 * classes in the JAR.
	 * </p>
	 * 
	 */

	public String classPathJar;
	
	/**
	 * <p>This is the mask that will be used to determine if a file is in this classpath
	 * entry.
	 * </p>
	 */
	private StringMask mask;

	
	/**
	 * Unlike ExcludeFromClassMap, the mask is built eagerly here, so getMask returns null until
	 * prepare has run.
	 */
	public void prepare() throws Exception{
		
		if (classPathJar == null){
			throw new XML2ObjectException("classPathJar missing"); //$NON-NLS-1$
		}
		
		this.mask = new StringMask(classPathJar, true);
		
	}

	/**
	 * <p>This method returns the mask for this classpath entry. If that mask matches a file,
	 * it means it is appropriate to instrument the file listed as the classpath entry.
	 * </p>
	 * 
	 * @return The mask for this classpath entry. This refers to the same object every time to
	 *         it is not newly instantiated. What this means is that it should only be read
	 *         and never modified.
	 */
	StringMask getMask(){
		// The same instance is handed out on every call and is shared by all callers, such as
		// ExternalWeaverConfig.includeClassPathEntry.
		return mask;
	}

}
