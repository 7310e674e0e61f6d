package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;

/**
 * The requests a service provider is told of (web service provider/client calls, IIOP server and
 * client requests), as transactions of one aspect family: a start pushes a thread context frame
 * and starts the named transaction for the consumers that switched the family on, a finish stops
 * it (failed when a failure is given) and pops the frame.
 */
class ServiceProviderRequests extends AspectBase {

	public static final String TRACE_LOGGER = "CYN.trc.dc.serviceprovider";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	private final String familyName;
	private final short frameId;
	private IAspectManagerBoot mgr;
	private IThreadContextStore tcs;

	/**
	 * Registers the family's aspect and defines its transactions (IDs from firstTranId on), each
	 * with the given context property names
	 */
	ServiceProviderRequests(String familyName, short frameId, String[] tranNames, short firstTranId, String[] contextNames) {
		this.familyName = familyName;
		this.frameId = frameId;
		mgr = AspectManagerBoot.getInstance();
		tcs = mgr.getThreadContextStore();
		mgr.registerNewAspect(familyName, this);
		String[] params = new String[0];
		for (int i = 0; i < tranNames.length; i++) {
			mgr.createArmTransactionDefinition(familyName, tranNames[i], (short) (firstTranId + i), params, params, contextNames);
		}
	}

	String getFamilyName() {
		return familyName;
	}

	/**
	 * The family's consumer mask, as injected code reads it
	 */
	private int getConsumerMask() {
		int id = mgr.getIdForFamily(familyName);
		int[] fields = AspectManagerBoot.aspectFamilyEnabledFields;
		return id >= 0 && id < fields.length ? fields[id] : 0;
	}

	void start(String tranName, String[] contextValues) {
		try {
			IPerThreadContext context = tcs.pushReturningCurrentThread(frameId);
			int interestedConsumers = getInterestedPartiesString(getConsumerMask(), context);
			if (interestedConsumers != 0) {
				tcs.startTransaction(familyName, tranName, contextValues, blockedConsumers, interestedConsumers);
			}
		} catch (Throwable t) {
			BcmBootstrap.exceptionOccurred(getClass(), "start(String tranName, String[] contextValues)", t);
			if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, "start(String tranName, String[] contextValues)", t);
		}
	}

	/**
	 * Stops the request started last on this thread; a failure stops it as failed
	 */
	void finish(Throwable failure) {
		try {
			if (tcs.flushRequestsOnStackTo(frameId)) {
				if (failure != null) {
					tcs.setException(failure);
					tcs.pop(false);
				} else {
					tcs.pop();
				}
			}
		} catch (Throwable t) {
			BcmBootstrap.exceptionOccurred(getClass(), "finish(Throwable failure)", t);
			if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, "finish(Throwable failure)", t);
		}
	}

	public void enable(boolean enable) {
	}
}
