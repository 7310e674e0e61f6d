package com.ibm.wsam.update.action.javaaction.custom.j2;

import java.io.File;

public class WASCEUtils {

	/**
	 * Replaces the DC_GC_OPTS line of the content with the GC options for the given vendor.
	 * 
	 * @param content
	 * @param javaVendor
	 * @param gcLog
	 * @return the updated content
	 */
	public static String addGC(String content, String javaVendor, File gcLog) {
		StringBuffer after = new StringBuffer(""); //$NON-NLS-1$
		String gcString = gcString(javaVendor, gcLog);
		// The match runs from "DC_GC_OPTS=" through the first line-break character after it. That
		// break is replaced by the platform line separator.
		after.append(com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil.replace(content,
				"DC_GC_OPTS=.*[\\r|\\n]{1}", //$NON-NLS-1$
				"DC_GC_OPTS=" + gcString + System.getProperty("line.separator"))); //$NON-NLS-1$ //$NON-NLS-2$

		return after.toString();
	}

	private static final boolean isOnWindows() {
		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		return osName.toLowerCase().indexOf("windows") != -1; //$NON-NLS-1$
	}

	/**
	 * Builds the verbose GC logging options for the given JVM vendor.
	 * 
	 * @param javaVendor
	 * @param gclog
	 * @return the GC options, quoted as a whole on non-Windows systems
	 */
	public static String gcString(String javaVendor, File gclog) {
		String string = ""; //$NON-NLS-1$

		// Vendors are tested in order: hp or sun first, then ibm, then jrockit. An unrecognized
		// vendor leaves string empty.
		if (javaVendor.toLowerCase().indexOf("hp") != -1 //$NON-NLS-1$
				|| javaVendor.toLowerCase().indexOf("sun") != -1) { //$NON-NLS-1$
			if (isOnWindows()) {
				// On Windows only the path is quoted, so paths with spaces stay a single argument.
				string =
						"-Xloggc:\"" + gclog.getAbsolutePath() + "\"";
			} else {
				string =
						"-Xloggc:" + gclog.getAbsolutePath();
			}
		} else if (javaVendor.toLowerCase().indexOf("ibm") != -1) { //$NON-NLS-1$
			if (isOnWindows()) {
				string = "-Xverbosegclog:\"" +
						gclog
								.getAbsolutePath() +
						"\" -verbose:gc";
			} else {
				string = "-Xverbosegclog:" +
						gclog
								.getAbsolutePath() +
						" -verbose:gc";
			}
		} else if (javaVendor.toLowerCase().indexOf("jrockit") //$NON-NLS-1$
				 != -1) {
			// The JRockit path is not quoted separately on any platform.
			string = "-verbosegc -Xverboselog:" +
					gclog
							.getAbsolutePath();
		}
		// On non-Windows systems the whole option string is wrapped in quotes, for example
		// "\"-Xloggc:/tmp/gc.log\"".
		if (!isOnWindows() && string.length() > 0) {
			string = "\"" + string + "\"";
		}
		return string;
	}

}
