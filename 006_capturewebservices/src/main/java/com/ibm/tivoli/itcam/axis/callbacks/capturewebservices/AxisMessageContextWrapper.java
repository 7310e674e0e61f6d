package com.ibm.tivoli.itcam.axis.callbacks.capturewebservices;

import com.ibm.tivoli.itcam.webservice.IMessageContextWrapper;

import org.apache.axis.MessageContext;

/**
 * This class wraps an Axis MessageContext object so that the tracing layer
 * can access it.
 */
class AxisMessageContextWrapper implements IMessageContextWrapper {

	//******************************** Class Fields ***************************************/
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
											"\n" + //$NON-NLS-1$
											"5724-N95\n" + //$NON-NLS-1$
											"\n" + //$NON-NLS-1$
											"(C) Copyright Example Vendor 2007, 2010 All Rights Reserved.\n" + //$NON-NLS-1$
											"\n" + //$NON-NLS-1$
											"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
											"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n" + //$NON-NLS-1$
											"\n"; //$NON-NLS-1$

	public static final String ID = "@(#)33 1.1 ppe.probe_j2/src/java/com/ibm/tivoli/itcam/axis/callbacks/capturewebservices/AxisMessageContextWrapper.java, am_ppe.probe_j2, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 21:36:06"; //$NON-NLS-1$
	public static final String MAINT = "186607, PM09233"; //$NON-NLS-1$

	//********************************************************************
	//* Instance Fields
	//********************************************************************
	private MessageContext wrappedObject;

	//********************************************************************
	//* Instance Methods
	//********************************************************************

	AxisMessageContextWrapper(MessageContext wrappedObject) {
		// The context is held directly, not copied. Property changes made through this wrapper
		// therefore show up on the live Axis MessageContext.
		this.wrappedObject = wrappedObject;
	}

	/**
	 * See Axis docs for this.
	 */
	public Object getProperty(String key) {
		// This delegates straight to the context with no null check. A wrapper built with a null
		// context throws NullPointerException on first use.
		return wrappedObject.getProperty(key);
	}

	/**
	 * See Axis docs for this.
	 */
	public void setProperty(String key, Object value) {
		wrappedObject.setProperty(key, value);
	}

	/**
	 * This returns the object which is wrapped.
	 * 
	 * @return The object which is wrapped.
	 */
	public Object getWrappedObject() {
		// The object returned is the same live MessageContext passed to the constructor, with its
		// static type widened to Object.
		return this.wrappedObject;
	}

}
