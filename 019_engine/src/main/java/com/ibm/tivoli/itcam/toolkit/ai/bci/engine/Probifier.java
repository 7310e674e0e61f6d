package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.LoadedClassMapManager;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.BCMHelper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import java.util.HashMap;
import java.util.StringTokenizer;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class Probifier extends BCIHelper 
			implements IProbifier {
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n" 
			+ "(C) Copyright Example Corp. 2004, 2009 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)31 1.26 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/Probifier.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/09 16:39:36";
	public static final String MAINT = "@(#) 179065,179367,179702,179751,179793,181312,181666,181919,182037,182685,182830,182911,183031,183075,184117,184905,185373,184067,187206,188226,F188444,189317,189922,190280,190771,190925,193128,191967,193507,205439";
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.Probifier";
	static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	private BcmAnchorIntf bcmAnchor;

	private static final byte CONTEXT_METHOD_CALL_START 		= 1;
	private static final byte CONTEXT_METHOD_CALL_RETURN 		= 2;
	private static final byte CONTEXT_METHOD_CALL_EXCEPTION 	= 3;
	private static final byte CONTEXT_AFTER_FIELD_SET   = 4;
	private static final byte CONTEXT_CATCH					= 5;
	private static final byte CONTEXT_BEFORE_INVOCATION		= 6;
	private static final byte CONTEXT_AFTER_INVOCATION		= 7;
	private static final byte CONTEXT_INVOCATION_EXCEPTION  = 8;

	
	/**
	 * This array is set by instrumentStartupShutdownClasses and then extended, but it is never
	 * reset within weaveClass. A Probifier instance therefore carries its modifications from one
	 * call to the next, and getInstance hands out a fresh instance for this reason.
	 */
	private IClassesToModify ctms[];
	
	private static final String VERIFY_PARM_PROP_KEY = "am.camtoolkit.gpe.verifywovenclasses";
	// --------------------------------------------------------------------
	// Allow the user to specify additional classes that the engine should
	// log weaving diagnostic information about
	// --------------------------------------------------------------------
	private static final String EXTRA_DIAGNOSTIC_CLASS_PROP_KEY = "am.camtoolkit.gpe.extradiag.classes"; 
	private static StringMask extraDiagClassMasks[];

	/**
	 * This is read once at class load from the system property and is false unless the property is
	 * "true".
	 */
	private static boolean verifyClasses = Boolean.getBoolean(VERIFY_PARM_PROP_KEY);

	private boolean preModifyTestPerformed;

	private BCMHelper bcmHelper;
	/**
	 * This is fixed at class load from the anchor and applies to every instance.
	 */
	private static boolean shouldCacheClasses = 
		BcmAnchor.getBcmAnchor().shouldCacheClasses();

	private boolean classIsModified;

	private HashMap mapOfCachedSyntheticMethods = new HashMap();

	private int syntheticMethodNameIndex;

	private boolean writeExtraDiagnosticsForClass;

	private boolean staticInitializerModificationAllowed;

	static {
		// Errors while parsing the property are logged and swallowed so that the class still
		// initializes. In that case extraDiagClassMasks stays null.
		try {
			// ----------------------------------------------------------------
			// The property holds a ';' separated list of class masks
			// ----------------------------------------------------------------
			String extraDiagClass = System.getProperty(EXTRA_DIAGNOSTIC_CLASS_PROP_KEY);
			if (extraDiagClass != null) {
				StringTokenizer tokenizer = new StringTokenizer(extraDiagClass, ";");
				// The array is sized from countTokens, and empty tokens from ";;" are never
				// returned, so every slot is filled. For example, "a.*;b.C" yields two masks.
				extraDiagClassMasks = new StringMask[tokenizer.countTokens()];
				int index = 0;
				while (tokenizer.hasMoreTokens()) {
					String nextClassMask = tokenizer.nextToken();
					extraDiagClassMasks[index++] = new StringMask(nextClassMask, true);
				}
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, Probifier.class, "static initializer", t);
			}
		}
	}

	private static class CachedSyntheticMethodKey {
		int opCode;
		String owner, name, desc;
		String verifyTargetClass;
		MethodNode originalCallingMethod;
		ICallbackToInstrument beforeCallback, afterCallback, exceptionCallback;
		boolean originalCallIsStatic;
		
		private int hashVal;
		
		CachedSyntheticMethodKey(MethodInsnNode methodInst, 
								ICallbackToInstrument beforeCallback,
								ICallbackToInstrument afterCallback,
								ICallbackToInstrument exceptionCallback,
								MethodNode originalCallingMethod,
								String verifyTargetClass,
								boolean originalCallIsStatic) {

			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.entry(LogLevel.DEBUG_MID, 
								this, 
								"CachedSyntheticMethodKey(MethodInsnNode methodInst, " +
										"ICallbackToInstrument beforeCallback, " +
										"ICallbackToInstrument afterCallback, " +
										"ICallbackToInstrument exceptionCallback, " +
										"MethodNode originalCallingMethod, " +
										"String verifyTargetClass," +
										"boolean originalCallIsStatic)",
								new Object[] {	methodInst,
												beforeCallback,
												afterCallback,
												exceptionCallback,
												originalCallingMethod,
												verifyTargetClass,
												originalCallIsStatic ? Boolean.TRUE : Boolean.FALSE }); 
			}
			opCode = methodInst.getOpcode();
			owner = methodInst.owner;
			name = methodInst.name;
			desc = methodInst.desc;
			this.verifyTargetClass = verifyTargetClass;
			this.originalCallIsStatic = originalCallIsStatic;
			
			// An absent verify target is normalised to "" so that hashCode and equals can call its
			// methods without a null check.
			if (verifyTargetClass == null) {						
				this.verifyTargetClass = "";
			}
			this.originalCallingMethod = originalCallingMethod;
			this.beforeCallback = beforeCallback;
			this.afterCallback = afterCallback;
			this.exceptionCallback = exceptionCallback;

			// The hash leaves out the opcode and the three callbacks, but equals compares them.
			// Keys that differ only in those fields share a bucket and are still told apart. The
			// calling method is compared by identity, so two equal-looking MethodNode objects
			// never match.
			hashVal = owner.hashCode() ^ 
			name.hashCode() ^ 
			desc.hashCode() ^
			this.verifyTargetClass.hashCode() ^
			originalCallingMethod.hashCode();			
			
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.exit(LogLevel.DEBUG_MID, 
							this,
							"CachedSyntheticMethodKey(MethodInsnNode methodInst, " +
								"ICallbackToInstrument beforeCallback, " +
								"ICallbackToInstrument afterCallback, " +
								"ICallbackToInstrument exceptionCallback, " +
								"MethodNode originalCallingMethod, " +
								"String verifyTargetClass," +
								"boolean originalCallIsStatic)"); 
			}
		}
		
		public int hashCode() {
			return hashVal;
		}
		
		public boolean equals(Object o) {
			boolean bReturn = false;
			
			if (o instanceof CachedSyntheticMethodKey) {
				CachedSyntheticMethodKey other = 
								(CachedSyntheticMethodKey)o;
				// The cached hash is compared first as a cheap reject before the field-by-field
				// checks. Callbacks and the calling method are matched by reference, while the
				// strings are matched by value.
				bReturn = hashVal == other.hashVal && 
							opCode == other.opCode &&
							beforeCallback == other.beforeCallback &&
							afterCallback == other.afterCallback &&
							exceptionCallback == other.exceptionCallback &&
							originalCallingMethod ==
								other.originalCallingMethod &&
							verifyTargetClass.equals(other.verifyTargetClass) && 
							owner.equals(other.owner) &&
							name.equals(other.name) &&
							desc.equals(other.desc);							
			}
			return bReturn;
		}
	}

	private boolean allowedToCreateNewMethods;

	/**
	 * Each instance gets its own MethodAliasManager and per-class weaving state. Construction goes
	 * only through getInstance.
	 */
	private Probifier() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, "Probifier()");
		}
		bcmAnchor = BcmBootstrap.getBcmBootstrap().getBcmAnchor();
		this.methodAliasManager = 
			new MethodAliasManager();
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, "Probifier()");
		}
	}
	
	
	/**
	 * This is the only entry point for creating an instance of this class. 
	 */
	public static Probifier getInstance() {
		return new Probifier();
	}
	
	public byte[] weaveClass(BcmAnchor.ClassInfo CI) { 
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, "weaveClass(BcmAnchor.ClassInfo CI)", CI);
		}
		
		byte returnClass[] = null;

		// ----------------------------------------------------------------
		// Save the CI in order to be able to reference back to get required
		// information during the instrumentation functions of the base class
		// ----------------------------------------------------------------

		this.CI = CI;
		ClassNameBeingBCId = CI.className;

		classLoader = CI.classLoader;
		
		bcmHelper = BcmBootstrap.getBcmBootstrap().getBCMHelper();
		// When no BCMHelper is available, every class is treated as a candidate for modification.
		if (bcmHelper == null || bcmHelper.shouldClassBeModified(CI.className,
																CI.classFileImage,
																CI.classLoader,
																CI.classType)) {
			// ----------------------------------------------------------------
			// Indicate to the cache that the start of a new series of requests
			// on different threads has been made
			// ----------------------------------------------------------------
			LoadedClassMapManager.getInstance().startRequestSeries();
			try {
				// ----------------------------------------------------------------
				// This will add the CI that is being modified to the ClassMap
				// ----------------------------------------------------------------
	
				loadedClass = 
					LoadedClassMapManager.getInstance().defineNewClass(CI);


				// A missing class map entry is turned into UnableToInstrumentException. The
				// handler below then returns the original image unchanged.
				if (loadedClass == null) {
					throw new UnableToInstrumentException("Unable to create IClassInfo for class " + CI.className);
				}
	
				
				// Interfaces are never woven. For them returnClass stays null, and the class is
				// neither marked nor cached.
				if (!loadedClass.classIsInterface()) {
					// ----------------------------------------------------------------
					// When retrieving class modifications to perform
					// we need a set of IClassesToModify objects.  
					// Then, once we have them, we pass them to the engine in order to
					// actually perform the work.
					// ----------------------------------------------------------------
	
					IBCMConfigRoot bcmConfig = getBcmConfig();
					
					IAsynchronousTriggerConfigInfo DCStartupInfo =
						// ------------------------------------------------------------
						// Get the startup node from the configuration
						// ------------------------------------------------------------

						bcmConfig.getDCStartupInfo();

					IAsynchronousTriggerConfigInfo DCShutdownInfo = 
						// ------------------------------------------------------------
						// Get the shutdown node from the configuration
						// ------------------------------------------------------------

						bcmConfig.getDCShutdownInfo();

					if (DCStartupInfo != null || DCShutdownInfo != null) {
							ctms = instrumentStartupShutdownClasses(
									DCStartupInfo,
									DCShutdownInfo
									);
					}
					
					// A null or empty result means the class has no edge requests, and nothing is
					// added to ctms.
					IEdgeRequest edgeRequests[] =  bcmConfig.isClassEdgeRequest(loadedClass, CI.classType);
					
					if (edgeRequests != null && edgeRequests.length > 0) {
						
						IClassesToModify edgeRequestModification[] = instrumentEdgeRequests(CI.classFileImage, edgeRequests);

						if (edgeRequestModification != null && edgeRequestModification.length > 0) {
							
							// Startup/shutdown modifications come first and edge requests are
							// appended after them, so the engine sees the entries in that order.
							if (ctms != null && ctms.length != 0) {
							
								IClassesToModify newCTMS[] = new IClassesToModify[edgeRequestModification.length + ctms.length];
	
								System.arraycopy(ctms, 0, newCTMS, 0, ctms.length);
								System.arraycopy(edgeRequestModification,
												0,
												newCTMS,
												ctms.length,
												edgeRequestModification.length);
								
								ctms = newCTMS;	
								
							} else {
								ctms = edgeRequestModification;
							}
						}
					}
					
					IClassesToModify normalModifications[] = null;
					boolean skipSetCachedClassCRCValue = false;

					// State 2 means an earlier pass found nothing to weave, so normal
					// configuration modifications are skipped. The CRC is also left alone, which
					// keeps any value cached when that state was first set.
					if(loadedClass.shouldClassBeWoven() == 2) {
				
						skipSetCachedClassCRCValue = true;		
						
					} else {
						

						normalModifications = bcmConfig.getClassModifications(loadedClass,
																			CI.classType);

						if (normalModifications != null && normalModifications.length > 0) {
							// Normal modifications are always placed after any startup/shutdown
							// and edge-request entries already collected in ctms.
							if (ctms != null && ctms.length != 0) {
							
								IClassesToModify newCTMS[] = new IClassesToModify[normalModifications.length + ctms.length];
	
								System.arraycopy(ctms, 0, newCTMS, 0, ctms.length);
								System.arraycopy(normalModifications,
												0,
												newCTMS,
												ctms.length,
												normalModifications.length);
								
								ctms = newCTMS;
								
							} else {
								ctms = normalModifications;
							}
						}
					}
					
					if (ctms != null && ctms.length > 0) {
		
						// ----------------------------------------------------------------------
						// Write debug info
						// ----------------------------------------------------------------------
						if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
							traceLogger.log(LogLevel.DEBUG_MIN, this, 
													"weaveClass(BcmAnchor.ClassInfo CI)",
													new StringBuffer().append(
													"The following class modifications were located: ")
													.append(createStringFromArray(ctms)).toString());
						}
	
						returnClass = instrumentClass(CI.classFileImage);
					}
	
					// A null result means no modifications were found; the same reference as the
					// original image means instrumentClass handled the class but returned it
					// unchanged. Either way the class is marked with state 2 so later loads skip
					// the configuration lookup.
					if(returnClass == null || returnClass == CI.originalClassFileImage) {
						// ----------------------------------------------------------------
						// This indicates that no weaving was done during processing of this class
						// we will use this state to avoid processing it again.
						// ----------------------------------------------------------------
						
						if(shouldCacheClasses) {

							// ----------------------------------------------------------------
							// We will cache the original CRC value and not change unless we
							// weave.
							// ----------------------------------------------------------------
							if(!skipSetCachedClassCRCValue) {								
								loadedClass.setCachedClassCRCValue(CI.getClassFileCRCValue(), 
										false);
							}
						
						}
						
						if(loadedClass.shouldClassBeWoven() != 2) {
							loadedClass.setShouldClassBeWoven((byte) 2);
						}
						
					} else {
							
						// Embedding the original file's CRC as a class attribute lets the woven
						// bytes be tied back to the unwoven image they came from.
						if(shouldCacheClasses) {						
							// ----------------------------------------------------------------
							// Set the ClassCRC Attribute on the class
							// ----------------------------------------------------------------
							returnClass = 
								setClassCRCAttribute(returnClass,
													CI.getClassFileCRCValue());
						}
						
						String postClassFileName = 
							BcmAnchor.getBcmAnchor().writePrePostClassFile(
									CI.className,
									CI.originalClassFileImage,
									returnClass);
	
						loadedClass.setShouldClassBeWoven((byte) 1);
	
						if(shouldCacheClasses && postClassFileName != null) {
							loadedClass.setCachedClassCRCValue(
									CI.getClassFileCRCValue(), true);
						}
					}
					
					if (returnClass != null) {
						// A zero-length array is treated by the transformer caller the same as
						// null. The original image is returned instead, so the result is never an
						// empty class.
						if(returnClass.length == 0) {
							/////////////////////////////////////////////////////////////
							// Even if the transformer returns a byte[] of 0 length
							// it will be interpreted as returning null
							/////////////////////////////////////////////////////////////
							
							returnClass = CI.originalClassFileImage;
						}
					}
				}
			} catch (ConfigurationNotAvailable cna) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.log(LogLevel.ERROR, this,
							"weaveClass(BcmAnchor.ClassInfo CI)",
							new StringBuffer().append(
									"Unable to instrument class ").append(
									CI.className).append(" because ").append(
									cna.toString()).toString());
				}
				returnClass = CI.originalClassFileImage;
				
			} catch (UnableToInstrumentException utie) {
				if (traceLogger.isLogging(LogLevel.WARN)) {
					traceLogger.log(LogLevel.WARN, this, "weaveClass(BcmAnchor.ClassInfo CI)", utie.toString() );
				}
				returnClass = CI.originalClassFileImage;
				
			} catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, "weaveClass(BcmAnchor.ClassInfo CI)", t );
				}
				returnClass = CI.originalClassFileImage;
				
			} finally {
				// ----------------------------------------------------------------
				// Indicate to the cache that the last class request from a series
				// on various threads has been processed
				// ----------------------------------------------------------------
				LoadedClassMapManager.getInstance().endRequestSeries();
			}
		} 
		if (bciTraceLoggerEnabled) {
			// ----------------------------------------------------------------
			// Check to see if tracing was enabled
			// ----------------------------------------------------------------
			if (returnClass != null && returnClass != CI.originalClassFileImage) {
				logTraceMessages();
			} else {
				bciTraceLogger.log(LogLevel.DEBUG_MIN, this, 
						"weaveClass(BcmAnchor.ClassInfo CI)", new StringBuffer().append("Class ")
						.append(CI.className).append(" was not modified by BCI engine").toString());				
			}

		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, "weaveClass(BcmAnchor.ClassInfo CI)", returnClass);
		}

		return returnClass;
	}
	
	/**
	 * classBytes is only traced. The result is always a one-element array that wraps all the edge
	 * requests together with the current class and its type.
	 */
	private IClassesToModify[] instrumentEdgeRequests(byte[] classBytes,
													IEdgeRequest[] edgeRequests) throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "instrumentEdgeRequests(byte[] classBytes, IEdgeRequest[] edgeRequests)",
							classBytes,
							createStringFromArray(edgeRequests));
		}
		
		// ----------------------------------------------------------------
		// Store the edge requests together with the metadata regarding
		// the class we are currently weaving.
		// ----------------------------------------------------------------
		IClassesToModify returnObject[] = 
			new EdgeRequestClassesToModifyImpl[] {
				new EdgeRequestClassesToModifyImpl(
						edgeRequests,
						loadedClass,
							this.CI.classType
						)
			};
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "instrumentEdgeRequests(byte[] classBytes, IEdgeRequest[] edgeRequests)",
											createStringFromArray(returnObject));
		}

		return returnObject;
	}
}
