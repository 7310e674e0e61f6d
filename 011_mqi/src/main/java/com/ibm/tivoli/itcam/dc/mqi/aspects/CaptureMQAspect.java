package com.ibm.tivoli.itcam.dc.mqi.aspects;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranWrapper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Measures MQI calls (MQSESSION, MQQueue and MQQueueManager operations)
 * as ARM transactions of the aspect family registered with the aspect manager.
 */
public class CaptureMQAspect extends AspectBase implements IAspectConstants {

	/**
	* Copyright Header
	*/
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n" +
"\n" +
"5724-L62\n" +
"\n" +
"(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n" +
"";

	public static final String ID = "@(#)89 1.15 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/mqi/aspects/CaptureMQAspect.aj, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 12/12/07 12:42:01";

	public static final String MAINT = "@(#) F151948,158285,158952,161809,165187,169490,179577,179680,180352,180712,180800";

	// Trace logger for this class (if enabled).
	public static final String TRACE_LOGGER =
		"CYN.trc.was.mqi.aspects.CaptureMQAspect";
	private static ITraceLogger traceLogger = null;

	// Indicates whether trace logs for debug max level are enabled.
	private static boolean traceEnabled = false;

	// Prefix for the names of intertype fields
	private static final String INTERTYPE_FIELD_NAME_PREFIX = "ajc$interField$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$";

	// The pseudo name of the managed connection class holding the qmgrName field
	private static final String MQMANAGEDCONNECTIONJ111_PSEUDO_CLASS_NAME = "com_ibm_mq_MQManagedConnectionJ11";

	// The pseudo name of the session class holding the mqManCon field
	private static final String SESSION_PSEUDO_CLASS_NAME = "com_ibm_mq_MQSESSION";


	// Registers this class with proxyLogger
	static {
		try {
			
			/*
			 * Get the Trace Logger for this class
			 */
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
			
			/* 
			 * Assume trace is disabled until we hear otherwise
			 */
			traceEnabled = false;
			
			/*
			 * Check if trace is enabled.
			 */
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceEnabled = true;
			}
			
			// Registration comes after the logger setup. If getTraceLogger throws, the class is
			// not registered and traceLogger may stay null, which makes the error tracing in the
			// catch block fail silently.
			BcmBootstrap.registerProductClass(CaptureMQAspect.class);
		}
		catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(CaptureMQAspect.class, "static initializer", th);
			
				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, CaptureMQAspect.class, "static initializer", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}
	

	// Reference to our Aspect manager
	private IAspectManagerBoot mgr;

	// Reference to the Thread Context Store
	private IThreadContextStore tcs;

	// Wrapper for the ARM transactions
	private IArmTranWrapper wrp;

	// Name of the aspect family.
	private String familyName;

	/**
	 * Constructor
	 */
	CaptureMQAspect()
	{
		try {

			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MID, this, "CaptureMQAspect()");
			}

			this.mgr = AspectManagerBoot.getInstance();
			this.tcs = mgr.getThreadContextStore();

			// The family name comes from the aspect definition registered for this class. When
			// there is no definition or no name, "MQASPECTS" is used so that registration and
			// transaction definitions still have a family.
			IAspectManagerBoot.IAspectFamilyInfo familyInfo = this.mgr.getAspectDefinitionForClass(getClass().getName());
			if( familyInfo != null ) familyName = familyInfo.getFamilyName();

			if( familyName == null ) { familyName = "MQASPECTS"; }
			this.mgr.registerNewAspect(familyName, this);

			/*
			 * Create the thread local used to pass the queue on to the MQSESSION get advice
			 */
			queueAssociatedWithThread = new ThreadLocal();

			/*
			 * Create an empty String array for use when defining transactions
			 */
			String[] nullStringArray = new String[] {};

			/*
			 * Define the MQ transactions which will have the contextParms of MQQueueManagerName
			 */
			String[] QueueManagerOnlyContextParms = { "ClassName", "MethodName", "MQQueueManagerName" };
			// Names and ids are paired by index, so both arrays must keep the same length and
			// order. MQCONN is id 1001, up to MQSET at id 1010.
			String[] QueueManagerOnlyTransactionNames = { "MQCONN", "MQCONNX", "MQDISC", "MQBACK", "MQBEGIN", "MQCLOSE",
			                                              "MQCMIT", "MQINQ", "MQOPEN", "MQSET" };
			short[] QueueManagerOnlyTransactionIds = { 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010 };

			/*
			 * Add each transaction definition to the aspect family registered above
			 */
			for( int i=0; i < QueueManagerOnlyTransactionNames.length; i++ ) {

				// These ten transactions carry three context values, matching the array that
				// startMQSessionMethod passes.
				this.mgr.createArmTransactionDefinition(familyName, QueueManagerOnlyTransactionNames[i], QueueManagerOnlyTransactionIds[i], nullStringArray, nullStringArray, QueueManagerOnlyContextParms);

			}

			/*
			 * Define the MQ transactions which will have the contextParms of MQQueueManagerName and MQQueueName
			 */
			String[] QueueManagerAndQueueContextParms = { "ClassName", "MethodName", "MQQueueManagerName", "MQQueueName" };
			// These transactions carry four context values, which include the queue name. The get
			// and put advice must pass values in the same order.
			String[] QueueManagerAndQueueTransactionNames = { "MQGET", "MQPUT", "MQPUT1", "MQGETBROWSE" };
			short[] QueueManagerAndQueueTransactionIds = { 1011, 1012, 1013, 1014 };

			/*
			 * Add each transaction definition to the aspect family registered above
			 */
			for( int i=0; i < QueueManagerAndQueueContextParms.length; i++ ) {

				this.mgr.createArmTransactionDefinition(familyName, QueueManagerAndQueueTransactionNames[i], QueueManagerAndQueueTransactionIds[i], nullStringArray, nullStringArray, QueueManagerAndQueueContextParms);

			}

			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MID, this, "CaptureMQAspect()");
			}

		}
		catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(), "CaptureMQAspect()", th);
				
				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, "CaptureMQAspect()", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Before advice for MQSESSION.MQCONN; starts an MQCONN transaction.
	 * 
	 * @param mqSession the MQSESSION object
	 * @param thisJoinPointStaticPart static part of the join point
	 */
	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$1$24f7e799(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQCONN", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQCONN(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQCONN(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$2$26acf4cd(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQCONNX", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQCONNX(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQCONNX(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$3$878d9d90(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQDISC", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQDISC(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQDISC(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$4$1a453efe(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQBACK", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQBACK(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQBACK(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$5$9ff8d6d0(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQBEGIN", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQBEGIN(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQBEGIN(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$6$11585a21(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQCLOSE", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQCLOSE(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQCLOSE(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$7$e6d71410(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQCMIT", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQCMIT(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQCMIT(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$8$38110a2d(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQINQ", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQINQ(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQINQ(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$9$da8371bb(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQOPEN", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQOPEN(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQOPEN(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$10$bf349ff7(Object mqSession, JoinPoint.StaticPart thisJoinPointStaticPart) {
		try {
			startMQSessionMethod("MQSET", mqSession, thisJoinPointStaticPart);
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforesessionMQSET(Object mqSession)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforesessionMQSET(Object mqSession)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Contains the logic which is common to all sessionMQ* methods
	 * 
	 * @param tranName The ARM transaction name to be used. Must match names
	 *                 defined in the constructor
	 *                 
	 * @param session MQSESSION
	 * 
	 * @param staticJoinPart JoinPoint.StaticPart
	 * 
	 */
	private void startMQSessionMethod(String tranName,
	                                  Object session,
	                                  JoinPoint.StaticPart staticJoinPart)
	{
		/*
		 * Add a trace entry for debugging purposes
		 */
		if (traceEnabled) {
			traceLogger.entry(
					LogLevel.DEBUG_MAX, this,
					"startMQSessionMethod(String tranName, Object session, JoinPoint.StaticPart staticJoinPart)",
					new Object[] {tranName, session, staticJoinPart});
		}


		// The push happens even when nobody is interested, so that the matching after advice,
		// which always pops, stays balanced with it. If the push were moved inside the check
		// below, the stack would underflow.
		tcs.push();

		// A value of zero means no consumer wants this transaction. In that case only the empty
		// frame is pushed, and no reflection or ARM work is done.
		int interestedPartiesString = getInterestedPartiesString();
		if( interestedPartiesString != 0 ) {
			try {

				/*
				 * Save the session in the thread context store
				 */
				tcs.setContextInfo(0, session);

				/*
				 * Obtain the name of the Queue Manager
				 */
				Object manCon = getInterTypeFieldValue(session, session.getClass(), SESSION_PSEUDO_CLASS_NAME, "mqManCon");
				// An empty string is the default when the queue manager name cannot be found, so
				// the context parameter array never holds a missing entry because of a null
				// connection.
				String qmgrName = "";
				if (manCon != null){
					qmgrName =
					(String) getInterTypeFieldValue(
							manCon, manCon.getClass(), MQMANAGEDCONNECTIONJ111_PSEUDO_CLASS_NAME, "qmgrName");
				}else{
					/*
					 * Unable to obtain the Queue Manager name
					 */
					if (traceLogger.isLogging(LogLevel.WARN)) {
						traceLogger.log(LogLevel.WARN, this,
								"startMQSessionMethod(String tranName, Object session, JoinPoint.StaticPart staticJoinPart)",
								"Unable to obtain qmgr name because mqManCon is null");
					}

				}

				/*
				 * Obtain the  name of the class within which this MQI was called
				 */
				String className = staticJoinPart.getSignature().getDeclaringTypeName();

				/*
				 * Obtain the name of the method in which this MQI was called
				 */
				String methodName = staticJoinPart.getSignature().getName();


				/*
				 * Start the transaction
				 */
				tcs.startTransaction(
						familyName,
						tranName,
						new String[] {className, methodName, qmgrName},
						blockedConsumers,
						interestedPartiesString);

				/*
				 * Get reference to ARM Wrapper
				 */
				IArmTranWrapper localWrp = tcs.getLowestTransaction();

				/*
				 * start timing the transaction
				 */
				localWrp.start();

			} catch (Throwable th) {
				// Failures here are reported and swallowed, so the MQ call still goes ahead. The
				// pushed frame remains and is popped by the after advice.
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"startMQSessionMethod(String tranName, Object session, JoinPoint.StaticPart staticJoinPart)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"startMQSessionMethod(String tranName, Object session, JoinPoint.StaticPart staticJoinPart)", th);
				}
			}

		}

		/*
		 * Add a trace entry for debugging purposes
		 */
		if (traceEnabled) {
			traceLogger.exit(
					LogLevel.DEBUG_MAX, this,
					"startMQSessionMethod(String tranName, Object session, JoinPoint.StaticPart staticJoinPart)");
		}
	}


	/**
	 * Before advice for MQQueue.get; starts an MQGET transaction, or an
	 * MQGETBROWSE transaction when the get message options ask for a browse.
	 * 
	 * @param mqQueue Represents MQQueue
	 * @param mqObject Represents MQMessage object used in call
	 * @param getMessageOptions Wrapper object for GMO.
	 * @param thisJoinPointStaticPart static part of the join point
	 */
	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$11$c542cff5(Object mqQueue, Object mqObject, Object getMessageOptions, JoinPoint.StaticPart thisJoinPointStaticPart)  {
		try {
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"beforeMqqueueGet(Object mqQueue, Object mqObject, Object getMessageOptions)",
						new Object[] {mqQueue, mqObject, getMessageOptions});
			}

			// Same push/pop balance rule: push on every call, because the after-returning and
			// after-throwing advice pop unconditionally.
			tcs.push();

			int interestedPartiesString = getInterestedPartiesString();
			if( interestedPartiesString != 0 ) {

				String tranName = "MQGET";

				/*
				 * Get the MQGMO options field: getMessageOptions.options
				 */
				int subType = getMessageOptions.getClass().getField("options").getInt(getMessageOptions);

				/*
				 * Test if subType is one of the options indicative of browse operations
				 */
				if ((subType & 0x830) > 0) {
					/*
					 * Use browse transaction name for the transaction
					 */
					tranName = "MQGETBROWSE";

				}

				/*
				 * Save the message object in the thread context store
				 */
				tcs.setContextInfo(0, mqObject);


				/*
				 * Obtain the  name of the class within which this MQI was called
				 */
				String className = thisJoinPointStaticPart.getSignature().getDeclaringTypeName();

				/*
				 * Obtain the name of the method in which this MQI was called
				 */
				String methodName = thisJoinPointStaticPart.getSignature().getName();

				/*
				 * Obtain the name of the queue used
				 */
				String queueName = (String) mqQueue.getClass().getField("name").get(mqQueue);

				/*
				 * Obtain the name of the Queue Manager from the MQQueue used
				 */
				String qmgrName = "";
				// The queue manager name is read through the queue's connectionReference. When
				// that is null, the name stays empty and a warning is logged.
				Object connectionRef = mqQueue.getClass().getField("connectionReference").get(mqQueue);
				if (connectionRef != null){
					qmgrName =(String) connectionRef.getClass().getField("name").get(connectionRef);
				}else{
					/*
					 * Unable to obtain the Queue Manager name
					 */
					if (traceLogger.isLogging(LogLevel.WARN)) {
						traceLogger.log(LogLevel.WARN, this,
								"beforeMqqueueGet(Object mqQueue, Object mqObject, Object getMessageOptions)",
								"Unable to obtain qmgr name because connectionReference is null");
					}

				}

				/*
				 * Start the transaction
				 */
				tcs.startTransaction(
						familyName,
						tranName,
						new String[] {className, methodName, qmgrName, queueName},
						blockedConsumers,
						interestedPartiesString);

				/*
				 * Get reference to ARM Wrapper
				 */
				IArmTranWrapper localWrp = tcs.getLowestTransaction();

				/*
				 * start timing the transaction
				 */
				localWrp.start();

			}

			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"beforeMqqueueGet(Object mqQueue, Object mqObject, Object getMessageOptions)");
			}


		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforeMqqueueGet(Object mqQueue, Object mqObject, Object getMessageOptions)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforeMqqueueGet(Object mqQueue, Object mqObject, Object getMessageOptions)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Stores the given queue in the thread local, so that a later MQSESSION
	 * get on this thread can report the queue name.
	 *   
	 * @param spiQueue the queue object
	 */
	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$12$9eba1d4d(Object spiQueue)
	{
		try {
			
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"beforemqSPIQueueConstructor(Object spiQueue)", spiQueue);
			}
			
	        // Store the queue we are doing work for, in the thread local
			queueAssociatedWithThread.set(new WeakReference(spiQueue));
			
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"beforemqSPIQueueConstructor(Object spiQueue)");
			}

		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforemqSPIQueueConstructor(Object spiQueue)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforemqSPIQueueConstructor(Object spiQueue)", th);
				}
			} catch (Throwable ignored) {
			}
		}

	}

	/**
	 * Before advice for a get through MQSESSION; starts an MQGET or MQGETBROWSE
	 * transaction. The queue name is taken from the queue stored in the thread local.
	 * 
	 * @param mqsession the MQSESSION object
	 * @param mqObject the message object
	 * @param getMessageOptions Wrapper object for GMO.
	 * @param thisJoinPointStaticPart static part of the join point
	 */
	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$13$1f66e80f(Object mqsession, Object mqObject, Object getMessageOptions, JoinPoint.StaticPart thisJoinPointStaticPart)  {

		try {
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"beforeMqSessionGet(Object mqsession, Object mqObject, Object getMessageOptions)",
						new Object[] {mqsession, mqObject, getMessageOptions});
			}

			// Pushed unconditionally so the later pop in afterMQSessionGet or in the throwing
			// advice has a frame to remove.
			tcs.push();

			int interestedPartiesString = getInterestedPartiesString();
			if( interestedPartiesString != 0 ) {

				String tranName = "MQGET";

				/*
				 * Get the MQGMO options field: getMessageOptions.options
				 */
				int subType = getMessageOptions.getClass().getField("options").getInt(getMessageOptions);

				/*
				 * Test if subType is one of the options indicative of browse operations
				 */
				if ((subType & 0x830) > 0) {
					/*
					 * Use browse transaction name for the transaction
					 */
					tranName = "MQGETBROWSE";

				}

				/*
				 * Save the message object in the thread context store
				 */
				tcs.setContextInfo(0, mqObject);

				/*
				 * Obtain the name of the class within which this MQI was called
				 */
				String className = thisJoinPointStaticPart.getSignature().getDeclaringTypeName();

				/*
				 * Obtain the name of the method in which this MQI was called
				 */
				String methodName = thisJoinPointStaticPart.getSignature().getName();

				String qmgrName = "";

				/*
				 * Obtain the name of the queue we have previously stored in a thread local variable.
				 */
				String queueName = "";
				// The queue comes from the thread local set by the before advice on the queue
				// constructor or on getMsg2Int. If none was stored, or the queue has been
				// collected, queueName stays empty.
				WeakReference refToQueue = (WeakReference) queueAssociatedWithThread.get();
				if( refToQueue != null ) {
					Object mqQueue = refToQueue.get();
					if( mqQueue != null ) {
						// A WeakReference is used so that the thread local does not keep a queue
						// alive after the application drops it. Each store replaces the previous
						// queue for this thread.
						queueName =
							(String) mqQueue.getClass().getField("name").get(mqQueue);
					}
				}

				/*
				 * Obtain the name of the Queue Manager from the MQSESSION used
				 */
				Object manCon = getInterTypeFieldValue(mqsession, mqsession.getClass(), SESSION_PSEUDO_CLASS_NAME, "mqManCon");
				if (manCon != null){
					qmgrName =
						(String) getInterTypeFieldValue(
								manCon, manCon.getClass(), MQMANAGEDCONNECTIONJ111_PSEUDO_CLASS_NAME, "qmgrName");
				}else{
					/*
					 * Unable to obtain the Queue Manager name
					 */
					if (traceLogger.isLogging(LogLevel.WARN)) {
						traceLogger.log(LogLevel.WARN, this,
								"beforeMqSessionGet(Object mqsession, Object mqObject, Object getMessageOptions)",
								"Unable to obtain qmgr name because mqManCon is null");
					}

				}

				/*
				 * Start the transaction
				 */
				tcs.startTransaction(
						familyName,
						tranName,
						new String[] {className, methodName, qmgrName, queueName},
						blockedConsumers,
						interestedPartiesString);

				/*
				 * Get reference to ARM Wrapper
				 */
				IArmTranWrapper localWrp = tcs.getLowestTransaction();

				/*
				 * start timing the transaction
				 */
				localWrp.start();

			}

			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"beforeMqSessionGet(Object mqsession, Object mqObject, Object getMessageOptions)");
			}

		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforeMqSessionGet(Object mqsession, Object mqObject, Object getMessageOptions)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforeMqSessionGet(Object mqsession, Object mqObject, Object getMessageOptions)", th);
				}
			} catch (Throwable ignored) {
			}
		}

	}

	/**
	 * Records the return and reason codes of the get and ends the current transaction.
	 * 
	 * @param rc return code of the call
	 * @param reason reason code of the call
	 */
	public void ajc$afterReturning$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$14$882521e3(Object rc, Object reason) {
		try {
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"afterMQSessionGet(Object rc, Object reason)", 
						rc, reason);
			}

			/*
			 * Mark the ARM transaction that was created for this MQI with the return code
			 */
			tcs.setContextInfo(1, rc);

			/*
			 * Mark the ARM transaction that was created for this MQI with the reason code
			 */
			tcs.setContextInfo(2, reason);

			
			/*
			 * Pops the transaction off the stack
			 */
			tcs.pop();

			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"afterMQSessionGet(Object rc, Object reason)");
			}

		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"afterMQSessionGet(Object rc, Object reason)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"afterMQSessionGet(Object rc, Object reason)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * Before advice for MQQueue.put; starts an MQPUT transaction.
	 *    
	 * @param mqQueue This is the MQQueue object for this call.
	 * @param mqObject Supplied MQMessage object
	 * @param thisJoinPointStaticPart static part of the join point
	 */
	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$15$86b218ab(Object mqQueue, Object mqObject, JoinPoint.StaticPart thisJoinPointStaticPart)  {
		try {
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"beforeMqqueuePut(Object mqQueue, Object mqObject)",
						mqQueue, mqObject);
			}

			// Pushed unconditionally so the pop in the after advice always matches a push.
			tcs.push();

			int interestedPartiesString = getInterestedPartiesString();
			if( interestedPartiesString != 0 ) {

				/*
				 * Save the message object in the thread context store
				 */
				tcs.setContextInfo(0, mqObject);


				/*
				 * Obtain the  name of the class within which this MQI was called
				 */
				String className = thisJoinPointStaticPart.getSignature().getDeclaringTypeName();

				/*
				 * Obtain the name of the method in which this MQI was called
				 */
				String methodName = thisJoinPointStaticPart.getSignature().getName();

				/*
				 * Obtain the name of the queue used
				 */
				String queueName = (String) mqQueue.getClass().getField("name").get(mqQueue);


				/*
				 * Obtain the name of the Queue Manager from the MQQueue used
				 */
				String qmgrName = "";
				Object connectionRef = mqQueue.getClass().getField("connectionReference").get(mqQueue);
				if (connectionRef != null){
					qmgrName =(String) connectionRef.getClass().getField("name").get(connectionRef);
				}else{
					/*
					 * Unable to obtain the Queue Manager name
					 */
					if (traceLogger.isLogging(LogLevel.WARN)) {
						traceLogger.log(LogLevel.WARN, this,
								"beforeMqqueuePut(Object mqQueue, Object mqObject)",
								"Unable to obtain qmgr name because connectionReference is null");
					}

				}

				/*
				 * Start the transaction
				 */
				tcs.startTransaction(
						familyName,
						"MQPUT",
						new String[] {className, methodName, qmgrName, queueName},
						blockedConsumers,
						interestedPartiesString);


				/*
				 * Get reference to ARM Wrapper
				 */
				IArmTranWrapper localWrp = tcs.getLowestTransaction();

				/*
				 * start timing the transaction
				 */
				localWrp.start();

			}

			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"beforeMqqueuePut(Object mqQueue, Object mqObject)");
			}

		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforeMqqueuePut(Object mqQueue, Object mqObject)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforeMqqueuePut(Object mqQueue, Object mqObject)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Before advice for MQQueueManager.put1 with a queue manager name;
	 * starts an MQPUT1 transaction.
	 * 
	 * @param mqQueueMgr Represents MQQueueManager object used to invoke method
	 * @param mqObject Represents MQMessage supplied
	 * @param qname Represents the name of the target queue
	 * @param qmgrName Represents the Queue Manager
	 * @param thisJoinPointStaticPart static part of the join point
	 */
	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$16$e11d38e8(Object mqQueueMgr, Object mqObject, String qname, String qmgrName, JoinPoint.StaticPart thisJoinPointStaticPart) {

		try {
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"beforeMqqueueMgrPut(MQQueueManager mqQueueMgr, Object mqObject, String qname, String qmgrName)",
						new Object[] {mqQueueMgr, mqObject, qname, qmgrName});
			}


			// Pushed unconditionally so the pop in the after advice always matches a push.
			tcs.push();

			int interestedPartiesString = getInterestedPartiesString();
			if( interestedPartiesString != 0 ) {
				/*
				 * Save the message object in the thread context store
				 */
				tcs.setContextInfo(0, mqObject);


				/*
				 * Obtain the  name of the class within which this MQI was called
				 */
				String className = thisJoinPointStaticPart.getSignature().getDeclaringTypeName();

				/*
				 * Obtain the name of the method in which this MQI was called
				 */
				String methodName = thisJoinPointStaticPart.getSignature().getName();

				/*
				 * Start the transaction
				 */
				tcs.startTransaction(
						familyName,
						"MQPUT1",
						new String[] {className, methodName, qmgrName, qname},
						blockedConsumers,
						interestedPartiesString);

				/*
				 * Get reference to ARM Wrapper
				 */
				IArmTranWrapper localWrp = tcs.getLowestTransaction();

				/*
				 * start timing the transaction
				 */
				localWrp.start();


			}
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"beforeMqqueueMgrPut(MQQueueManager mqQueueMgr, Object mqObject, String qname, String qmgrName)");
			}


		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforeMqqueueMgrPut(MQQueueManager mqQueueMgr, Object mqObject, String qname, String qmgrName)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforeMqqueueMgrPut(MQQueueManager mqQueueMgr, Object mqObject, String qname, String qmgrName)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Before advice for MQQueueManager.put1 without a queue manager name;
	 * starts an MQPUT1 transaction, taking the queue manager name from mqQueueMgr.
	 * 
	 * @param mqQueueMgr This is the MQQueueManager object
	 * @param mqObject Represents MQMessage supplied
	 * @param qname Represents the name of the target queue
	 * @param thisJoinPointStaticPart static part of the join point
	 */
	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$17$c1d852ad(Object mqQueueMgr, Object mqObject, String qname, JoinPoint.StaticPart thisJoinPointStaticPart) {

		try {
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"beforeMqqueueMgrPut(MQQueueManager mqQueueMgr, Object mqObject, String qname)",
						new Object[] {mqQueueMgr, mqObject, qname});
			}

			// Pushed unconditionally so the pop in the after advice always matches a push.
			tcs.push();

			int interestedPartiesString = getInterestedPartiesString();
			if( interestedPartiesString != 0 ) {


				/*
				 * Save the message object in the thread context store
				 */
				tcs.setContextInfo(0, mqObject);

				/*
				 * Obtain the  name of the class within which this MQI was called
				 */
				String className = thisJoinPointStaticPart.getSignature().getDeclaringTypeName();

				/*
				 * Obtain the name of the method in which this MQI was called
				 */
				String methodName = thisJoinPointStaticPart.getSignature().getName();


				/*
				 * Obtain the name of the Queue Manager from the MQQueueManager used
				 */
				String qmgrName = (String) mqQueueMgr.getClass().getField("name").get(mqQueueMgr);

				/*
				 * Start the transaction
				 */
				tcs.startTransaction(
						familyName,
						"MQPUT1",
						new String[] {className, methodName, qmgrName, qname},
						blockedConsumers,
						interestedPartiesString);

				/*
				 * Get reference to ARM Wrapper
				 */
				IArmTranWrapper localWrp = tcs.getLowestTransaction();

				/*
				 * start timing the transaction
				 */
				localWrp.start();



			}
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"beforeMqqueueMgrPut(MQQueueManager mqQueueMgr, Object mqObject, String qname)");
			}


		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforeMqqueueMgrPut(MQQueueManager mqQueueMgr, Object mqObject, String qname)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforeMqqueueMgrPut(MQQueueManager mqQueueMgr, Object mqObject, String qname)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Ends the current transaction after an MQ call returns normally.
	 */
	public void ajc$afterReturning$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$18$54010d33()
	{		
		try {
			
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"afterMQRequestReturning()");
			}

			// Pops the frame pushed by the matching before advice, whether or not a transaction
			// was started on it.
			tcs.pop();
			
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"afterMQRequestReturning()");
			}


		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"afterMQRequestReturning()", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"afterMQRequestReturning()", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}
	
	/**
	 * Marks the ARM transaction that was created for an MQI as failed
	 * with the thrown exception and pops that transaction from the stack.
	 *
	 * 	@param t Throwable that is bound at the afterThrowing advice
	 */
	public void ajc$afterThrowing$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$19$d09a31dc(Throwable t)
	{
		try {
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"afterSessionRequestThrowing(Throwable t)",
						t);
			}

			/*
			 * Set the exception in the ARM transaction that was created for
			 * this MQI
			 */
			tcs.setException(t);
			
			// Pop this transaction, since it has ended.
			tcs.pop(false);
			
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"afterSessionRequestThrowing(Throwable t)");
			}

		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"afterSessionRequestThrowing(Throwable t)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"afterSessionRequestThrowing(Throwable t)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}

    // Guarantee visibility of 'enabled' flag between threads.
	private static volatile boolean enabled = false;

	/**
	 * Enables/disables tracking of interesting points in this aspect.
	 * <p>
	 * @param setEnabled flag indicating whether the aspect should be
	 *                   enabled
	 */
	public void enable(boolean setEnabled)
	{
		// The flag is static and volatile, so a change made through any instance is seen at the
		// next pointcut test on every thread.
		enabled = setEnabled;
	}

	/**
	 * Returns the value of the named field of obj, looked up in classOfObj
	 * and its superclasses. Returns null if the field cannot be read.
	 * 
	 * @param obj - the object to obtain the field value from
	 * @param classOfObj - the objects class
	 * @param pseudoClassName - the pseudo class name of the class declaring the field
	 * @param fieldName - actual field name
	 * 
	 * @return Object - the value of the requested field
	 */
	private Object getInterTypeFieldValue(Object obj, Class classOfObj, String pseudoClassName, String fieldName) {

		if (traceEnabled) {
			traceLogger.entry(
					LogLevel.DEBUG_MAX, this,
					"getInterTypeFieldValue(Object obj, Class classOfObj, String pseudoClassName, String fieldName)",
					new Object[] {obj, classOfObj, pseudoClassName, fieldName});
		}

		Object returnValue = null;
		try {
			// A missing field, a null obj or a failed access is caught here and reported. The
			// caller gets null, and in the session advice that leads to an empty queue manager
			// name or the mqManCon-null warning.
			Field theField = locateField(classOfObj, pseudoClassName, fieldName);
			returnValue = theField.get(obj);
		} catch (Throwable th) {
			BcmBootstrap.exceptionOccurred(this.getClass(),
					"getInterTypeFieldValue(Object obj, Class classOfObj, String pseudoClassName, String fieldName)", th);

			// Create trace entry for this error
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this,
						"getInterTypeFieldValue(Object obj, Class classOfObj, String pseudoClassName, String fieldName)", th);
			}
		}

		if (traceEnabled) {
			traceLogger.exit(
					LogLevel.DEBUG_MAX, this,
					"getInterTypeFieldValue(Object obj, Class classOfObj, String pseudoClassName, String fieldName)",
					returnValue);
		}

		return returnValue;
	}

	private Field locateField(Class classOfObj, final String pseudoClassName,
			final String withoutPrefix) throws NoSuchFieldException {
		if (traceEnabled) {
		traceLogger.entry(LogLevel.DEBUG_MAX, this,
				"locateField(Class classOfObj, String pseudoClassName, String fieldName)",
				new Object[] { classOfObj, pseudoClassName, withoutPrefix });
		}
		Field theField = null;
		
		final Class classOfObjF = classOfObj;

		// Use a privileged action to perform the find of the field - in case of security manager
		Object returnValue = AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				Field returnField = null;
				Class currentClass = classOfObjF;
				
				// The woven field name is built from INTERTYPE_FIELD_NAME_PREFIX, the pseudo
				// class name and the plain field name.
				String fieldName = INTERTYPE_FIELD_NAME_PREFIX + pseudoClassName + "$" + withoutPrefix;

				// Walks up from the runtime class because the field may be declared on a
				// superclass. getDeclaredField does not return inherited fields, so a lookup on
				// the subclass alone would fail.
				while (returnField == null) {
					try {
						returnField = currentClass.getDeclaredField(fieldName);
						// setAccessible lets a private field be read. It runs inside doPrivileged
						// so that a security manager checks this code's permissions rather than
						// the application's.
						returnField.setAccessible(true);
					} catch (java.lang.NoSuchFieldException nsfe) {
						if (traceEnabled) {
							traceLogger.exception(LogLevel.DEBUG_MAX, this,"locateField().run()", nsfe);
						}
						currentClass = currentClass.getSuperclass();

						// If we've come to the end of the class hierarchy then give up now
						if (currentClass == null) {
							// The exception is returned rather than thrown because
							// PrivilegedAction.run cannot throw a checked exception. The caller
							// rethrows it outside doPrivileged. This return also ends the loop
							// when Object has no such field.
							return nsfe;
						}
					}
				}
				
				return returnField;
			}
		});

		// doPrivileged returns either the Field or the NoSuchFieldException. The null branch
		// cannot occur, because run() only leaves the loop with a non-null field.
		if (returnValue != null) {
			if (returnValue instanceof NoSuchFieldException) {
				// Throw the exception
				throw (NoSuchFieldException) returnValue;

			} else {
				theField = (Field) returnValue;
			}
		}

		return theField;
	}

	/**
	 * Sets the named field of obj, looked up in classOfObj and its superclasses,
	 * to newValue.
	 * 
	 * @param obj - the object to set the field value onto
	 * @param classOfObj - the objects class
	 * @param pseudoClassName - the pseudo class name of the class declaring the field
	 * @param fieldName - actual field name
	 * @param newValue - the object to set as the value of the field
	 */

	private void setInterTypeFieldValue(Object obj, Class classOfObj,
			String pseudoClassName, String fieldName, Object newValue) {

		if (traceEnabled) {
			traceLogger.entry(
					LogLevel.DEBUG_MAX, this,
					"setInterTypeFieldValue(Object obj, Class classOfObj, String pseudoClassName, String fieldName, Object newValue)",
					new Object[] {obj, classOfObj, pseudoClassName, fieldName, newValue});
		}

		// This mirrors getInterTypeFieldValue. A missing field is reported and the set is skipped
		// without throwing.
		try {
			Field theField = locateField(classOfObj, pseudoClassName, fieldName);
			theField.set(obj, newValue);
		} catch (Throwable th) {
			BcmBootstrap.exceptionOccurred(this.getClass(),
					"setInterTypeFieldValue(Object obj, Class classOfObj, String pseudoClassName, String fieldName, Object newValue)", th);

			// Create trace entry for this error
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this,
						"setInterTypeFieldValue(Object obj, Class classOfObj, String pseudoClassName, String fieldName, Object newValue)", th);
			}
		}
		if (traceEnabled) {
			traceLogger.exit(
					LogLevel.DEBUG_MAX, this,
					"setInterTypeFieldValue(Object obj, Class classOfObj, String pseudoClassName, String fieldName, Object newValue)");
		}
	}
	
	/**
	 * Holds a weak reference to the queue last stored on this thread.
	 */
	private ThreadLocal queueAssociatedWithThread;
	
	/** 
	 * Stores the given queue in the thread local.
	 * 
	 * @param queue the MQQueue object
	 */
	public void ajc$before$com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect$20$d5aa4fcf(Object queue) {
		try {
			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.entry(
						LogLevel.DEBUG_MAX, this,
						"beforeMQQueueGetMsg2Int(MQQueue queue)", queue);
			}

            // Store the queue we are doing work for, in the thread local
			queueAssociatedWithThread.set(new WeakReference(queue));

			/*
			 * Add a trace entry for debugging purposes
			 */
			if (traceEnabled) {
				traceLogger.exit(
						LogLevel.DEBUG_MAX, this,
						"beforeMQQueueGetMsg2Int(MQQueue queue)");
			}
			
		} catch (Throwable th) {
			try {
				BcmBootstrap.exceptionOccurred(this.getClass(),
						"beforeMQQueueGetMsg2Int(MQQueue queue)", th);

				// Create trace entry for this error
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this,
							"beforeMQQueueGetMsg2Int(MQQueue queue)", th);
				}
			} catch (Throwable ignored) {
			}
		}
	}
	
	/**
	 * Every pointcut test for the advice reads the same volatile flag, so enable(false) switches
	 * off all MQI capture at once. The parameters exist only to match the pointcut bindings and
	 * are never read.
	 */
	public static final boolean ajc$if_45(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_46(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_47(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_48(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_49(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_50(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_51(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_52(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_53(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_54(Object mqSession) {
		return enabled;
	}
	public static final boolean ajc$if_55(Object mqQueue, Object mqObject, Object getMessageOptions) {
		return enabled;
	}
	public static final boolean ajc$if_56(Object mqsession, Object mqObject,
			Object getMessageOptions, Object rc, Object reason) {
		return enabled;
	}
	public static final boolean ajc$if_57(Object mqQueue, Object mqObject) {
		return enabled;
	}
	public static final boolean ajc$if_58(Object mqQueueMgr, Object mqObject,
			String qname, String qmgrName) {
		return enabled;
	}
	public static final boolean ajc$if_59(Object mqQueueMgr, Object mqObject,
			String qname) {
		return enabled;
	}
	private static Throwable ajc$initFailureCause;
	public static CaptureMQAspect ajc$perSingletonInstance;

	/**
	 * Only the static initializer sets the singleton. A null value means construction threw, and
	 * this call fails with the recorded cause rather than returning null.
	 */
	public static CaptureMQAspect aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_tivoli_itcam_dc_mqi_aspects_CaptureMQAspect", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	/**
	 * Runs from the second static block, after the first static block has set up traceLogger and
	 * traceEnabled, so the constructor can trace. If that block's order were swapped, the
	 * constructor would see a null logger.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new CaptureMQAspect();
	}

	static {
		try {
			CaptureMQAspect.ajc$postClinit();
		} catch (Throwable t) {
			// A failed construction is kept here instead of thrown, so class loading still
			// succeeds. aspectOf() then throws NoAspectBoundException with this cause, and
			// hasAspect() returns false.
			CaptureMQAspect.ajc$initFailureCause = t;
		}
	}
}
