package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;

/**
 * Base for tags that can be switched on or off by an XML attribute or a property expression.
 */
public abstract class EnableableXMLTag implements XMLParser.ParsableObject, ISpecialMergeRequired {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n" +
	"5724-L62\n\n" +
	"\ufffd Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)23 1.7.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/EnableableXMLTag.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/15/08 18:19:52";
	public static final String MAINT = "@(#) 150689,151044,163180,165343,169971,180473,185473";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.EnableableXMLTag";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	public String defaultEnabled;
	public String enabledProperty;
	// 0 = unknown, 1 = enabled, 2 = disabled
	private byte enabled = 0;

	boolean missingProperty;

	/**
	 * @see XMLParser.ParsableObject
	 */
	public void prepare() throws Exception {
		//setup this enablement field
		if (defaultEnabled != null) {
			// Matched ignoring case. Any other text fails parsing.
			if (defaultEnabled.equalsIgnoreCase("true")) {
				enabled = 1;
			} else if (defaultEnabled.equalsIgnoreCase("false")) {
				enabled = 2;
			} else {
				throw new XML2ObjectException(MessageFormatter.getString("INVALID_DEFAUULTENABLED_VALUE", new String[] { defaultEnabled }));
			}
		}

		// An empty property string is ignored, the same as none.
		if (enabledProperty != null && enabledProperty.length() > 0) {
			// If the config file contains a property, read the property and use its value to set
			// the enabled flag. A value of YES or NO will overwrite the enabled value in the XML.
			// A value of UNKNOWN leaves the enabled value from the XML in place.
			byte propEnabled = PropertyExpression.getEnabledFromBooleanPropertyExpression(enabledProperty);
			if (propEnabled != 0) {
				enabled = propEnabled;
			}
		}
	}

	/**
	 * UNKNOWN counts as enabled, so only an explicit disable returns false.
	 */
	public boolean isEnabled() {
		if (enabled != 2) {
			return true;
		}
		return false;
	}

	/**
	 * An explicit state on the other tag wins, while UNKNOWN leaves this tag's state as it is.
	 */
	public void performSpecialMerge(Object other) {

         if (other instanceof EnableableXMLTag) {

        	EnableableXMLTag otherTag = (EnableableXMLTag)other;

        	if (otherTag.enabled != 0) {
        		enabled = otherTag.enabled;
        		// Kept in the tag text as well, so the checkpoint written after merging reads back
        		// with the same state.
        		defaultEnabled = (enabled == 1) ? "true" : "false";
        		enabledProperty = null;
        	}
         }
	}

	/**
	 * Sets the enabled field for this object to true or false.
	 * @param enabled	true to enable this object, false for disabled.
	 */
 	public void setEnabled(boolean enabled) {
 		if (enabled) {
 			this.enabled = 1;
 		} else {
 			this.enabled = 2;
 		}
 	}

}
