package com.ibm.tivoli.itcam.tema.was;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

/**
 * Trace logger shared by the WebSphere PMI access classes.
 */
public class PmiLogUtil {
	public static final String TRACE_LOGGER = "CYN.trc.tema.was.Pmi";

	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_LOGGER);
}
