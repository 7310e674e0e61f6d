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
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;
import java.util.HashMap;
import java.util.StringTokenizer;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineIfMissingMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewFieldGetSetMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IFindSetField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IForceClassDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IMethodModification;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType.InvalidInternalType;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.PrimitiveJavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser.FastClassParser;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.TryCatchBlockNode;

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
					if(loadedClass.shouldClassBeWoven() == IClassInfo.CLASS_WEAVE_NO) {
				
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
						
						if(loadedClass.shouldClassBeWoven() != IClassInfo.CLASS_WEAVE_NO) {
							loadedClass.setShouldClassBeWoven(IClassInfo.CLASS_WEAVE_NO);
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
	
						loadedClass.setShouldClassBeWoven(IClassInfo.CLASS_WEAVE_YES);
	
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


	/**
	 *  Primary Class instrumenter.  General operation is based on the class modification
	 *  configuration and the method level callbacks.
	 */
	private byte[] instrumentClass(byte[] currentClassImage) throws UnableToInstrumentException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "instrumentClass(byte[] currentClassImage)", currentClassImage);
		}
		
		classIsModified = false;
		byte[] returnClass = null;
		try
		{			
			writeExtraDiagnosticsForClass = false;
			if (extraDiagClassMasks != null)
			{
				// Stops at the first matching mask; one match is enough to enable extra
				// diagnostics.
				for(int i=0; i<extraDiagClassMasks.length && !writeExtraDiagnosticsForClass; i++)
				{
					writeExtraDiagnosticsForClass = extraDiagClassMasks[i].matches(CI.className);
				}
			}

			// First test to determine whether the class image should be modified
			if (!preModifyTestPerformed)
			{
				byte[] preModifiedClass = preModifyClass(CI);
				if (preModifiedClass != null)
				{
					if (preModifiedClass != CI.classFileImage)
					{
						CI.classFileImage = preModifiedClass;
						classIsModified = true;
					}
				}
			}

			// The class node is built after any pre-modification so it reflects the updated class
			// image.
			if (cn == null)
			{
				createClassNode(CI);
			}
			
			// Interfaces are not instrumented
			if ((cn.access & Opcodes.ACC_INTERFACE) == 0)
			{
				// Holds the ClassesToModify applied to the class; they are
				// passed to BCM in the classWasModified call.
				List listOfAppliedClassModifications = new ArrayList();
				List listOfCallbackClasses = new ArrayList();
				
				allowedToCreateNewMethods = true;
				// For a serializable class, adding methods changes the computed serialVersionUID;
				// new methods are only allowed if new fields may be added or the class already
				// pins its own serialVersionUID.
				if (isClassSerializable(loadedClass))
				{
					if (!addNewFieldsToClass && !serialVersionUIDAlreadyDefined)
					{
						allowedToCreateNewMethods = false;
					}
				}
				
				// An existing static initializer can always be extended; creating one counts as a
				// new method and needs allowedToCreateNewMethods.
				staticInitializerModificationAllowed = (locateStaticInitializer(false) != null) ||
					allowedToCreateNewMethods;
				
				removeSyntheticMethodsFromProxy();
				
				// Iterate across the ClassesToModify objects
				for(int i=0; i<ctms.length; i++)
				{
					if (ctms[i].isEnabled())
					{
						// Without a BCM helper every enabled ClassesToModify applies; otherwise
						// BCM decides per class and class loader using the original bytes.
						if (bcmHelper == null ||
							(bcmHelper.shouldClassBeModifiedBy(CI.className, classLoader, CI.originalClassFileImage, ctms[i])))
						{
							listOfAppliedClassModifications.add(ctms[i]);
							if (BCIHelper.bciTraceLoggerEnabled)
							{
								defineTraceMessage("Applying ClassesToModify " + ctms[i].toString());
							}
							// if the custom class instrumenter has been specified, call out
							// to that class
							String customInstrumenterClass = ctms[i].getCustomInstrumenterClass();
							if ((customInstrumenterClass != null) && (customInstrumenterClass.length() > 0))
							{
								invokeCustomInstrumenter(customInstrumenterClass,
										ctms[i].getCustomInstrumenterParms(),
										listOfCallbackClasses);
							}

							// First thing to do is see if the class being processed has a class definition
							// that should be overridden.
							IForceClassDefinition[] classDefinitions = ctms[i].getForcedClassDefinitions();
							if (classDefinitions != null)
							{
								forceClassDefinitions(classDefinitions);
							}
							
							// Second thing to do is to see if the new parent class should
							// be defined
							String newParentClass = ctms[i].newParentClass();
							if ((newParentClass != null) && (newParentClass.length() > 0))
							{
								updateSuperClass(newParentClass);
							}

							// Third thing to do is to see if any new interfaces must be added
							String[] newInterfaces = ctms[i].newInterface();
							if (newInterfaces != null)
							{
								for(int j=0; j<newInterfaces.length; j++)
								{
									defineNewImplementedInterface(newInterfaces[j], true);
								}
							}
							
							// Fourth thing to do is to see if any new fields must be 
							// defined.
							IDefineNewField[] newFields = ctms[i].getNewFieldsToDefine();
							if ((newFields != null) && (newFields.length > 0))
							{
								defineFields(newFields);
							}							
							
							// Fifth thing to do is walk through the MethodModification objects to
							// see if any should be processed immediately.
							modifyMethods(ctms[i], listOfCallbackClasses);
							
							IFindSetField[] findSetFields = ctms[i].getFindSetFields();
							if ((findSetFields != null) && (findSetFields.length > 0))
							{
								modifyFindSetFields(findSetFields, listOfCallbackClasses);
							}
							
							IDefineIfMissingMethod[] defineIfMissingMethods = ctms[i].getDefineIfMissing();
							if ((defineIfMissingMethods != null) && (defineIfMissingMethods.length > 0))
							{
								// Only if we are certain to be able to define a serial version ID
								// methods are created.
								if (allowedToCreateNewMethods)
								{
									createSyntheticMethods(ctms[i], listOfCallbackClasses, defineIfMissingMethods);
								}
							}
						}
					}
				}
				
				// Family registration needs a static initializer, either an existing one to extend
				// or permission to create one; with no families collected nothing is registered.
				if ((allowedToCreateNewMethods || staticInitializerModificationAllowed) &&
					(listOfCallbackFamiles != null) &&
					(listOfCallbackFamiles.size() > 0))
				{
					// Register the callback families in the static initializer,
					// creating one when the class has none.
					Iterator iter = cn.methods.iterator();
					MethodNode classInitMethod = null;
					while(iter.hasNext())
					{
						MethodNode next = (MethodNode) iter.next();
						if (next.name.equals("<clinit>"))
						{
							classInitMethod = next;
							break;
						}
					}
					
					if (classInitMethod != null)
					{
						createFamilyRegistrationMethod(classInitMethod);
						if (BCIHelper.bciTraceLoggerEnabled)
						{
							defineTraceMessage("Modified static class initializer method for family registration");
						}
						
					}
					else
					{
						classInitMethod = createFamilyRegistrationMethod(null);
						defineNewMethod(classInitMethod);
						// A newly created static initializer changes the default serialVersionUID
						// computed for the class, so an explicit one must be defined to keep
						// serialized forms compatible.
						serializeVersionUIDDefinitionRequired = true;
						if (BCIHelper.bciTraceLoggerEnabled)
						{
							defineTraceMessage("Defined static class initializer method for family registration");
						}
					}
				}
				
				// Runs even when no ClassesToModify applied, so adding a static initializer or
				// other change can still force a serialVersionUID definition; the left operand is
				// evaluated first so it is never skipped by short-circuiting.
				classIsModified = defineSerialVersionUIDIfRequired() || classIsModified;
				if (classIsModified)
				{
					boolean verificationOK = true;

					if (classIsModified && writeExtraDiagnosticsForClass)
					{
						writeDiagnosticsForClass();
					}
						
					byte[] finalClassBytes = getClassBytes();
					
					// When verification is enabled, check for methods that exceed the
					// maximum method length before verifying the class.
					if (verifyClasses)
					{
						// The long-method test runs first; verifyClass is only attempted on bytes
						// that passed it.
						verificationOK = testForLongMethods(finalClassBytes);
						if (verificationOK)
						{
							verificationOK = verifyClass(finalClassBytes, ClassNameBeingBCId);
						}
						if (!verificationOK)
						{
							// Both the original and the failed image are written out so the
							// rejected transformation can be inspected.
							BcmAnchor.getBcmAnchor().writePrePostClassFile("verify_failed." + CI.className, CI.originalClassFileImage, finalClassBytes);
							// reset the class image to use the original
							// since this class failed BCI verification
							CI.classFileImage = CI.originalClassFileImage;
							
							if (BCIHelper.bciTraceLoggerEnabled)
							{
								defineTraceMessage("Class verification failed");
							}
							// Returning null tells the class loader the original bytes are to be
							// used unchanged.
							returnClass = finalClassBytes = null;
						}
					}

					if (verificationOK)
					{
						if (bcmHelper != null)
						{
							// Tell BCM which class modifications and callback classes
							// were applied to the class.
							removeDuplicates(listOfAppliedClassModifications);
							IClassesToModify classModificationArray[] = new IClassesToModify[listOfAppliedClassModifications.size()];
							listOfAppliedClassModifications.toArray(classModificationArray);
							removeDuplicates(listOfCallbackClasses);
							ICallbackClass[] callbackClassArray = new ICallbackClass[listOfCallbackClasses.size()];
							listOfCallbackClasses.toArray(callbackClassArray);
							
							// BCM may reject the modified class bytes
							if (!bcmHelper.classWasModified(CI.className, classLoader, CI.originalClassFileImage, finalClassBytes, classModificationArray, callbackClassArray, getBcmConfig()))
							{
								// A rejection by BCM discards the modified image, so the caller
								// gets null and the class loads unmodified.
								finalClassBytes = null;
							}
						}
						// If at this point we have what appears to be a valid class image, indicate
						// that to class loader otherwise use null to indicate nothing was done.
						returnClass = finalClassBytes;
					}
				}
			}
		}
		catch(ConfigurationNotAvailable cna)
		{
			if (traceLogger.isLogging(LogLevel.ERROR))
			{
				traceLogger.log(LogLevel.ERROR, this, "instrumentClass(byte[] currentClassImage)", new StringBuffer("Unable to instrument class ").append(CI.className).append(" because ").append(cna.toString()).toString());
			}
		}		
		catch(UnableToInstrumentException utie)
		{
			if (traceLogger.isLogging(LogLevel.WARN))
			{
				traceLogger.log(LogLevel.WARN, this, "instrumentClass(byte[] currentClassImage)", utie.toString());
			}
			// Discarding the class node makes the next call rebuild it from the class image
			// instead of reusing a partly modified tree.
			cn = null;
		}
		catch(Throwable t)
		{
			if (traceLogger.isLogging(LogLevel.ERROR))
			{
				traceLogger.exception(LogLevel.ERROR, this, "instrumentClass(byte[] currentClassImage)", t);
			}
			// Same reset as for UnableToInstrumentException; any unexpected failure leaves
			// returnClass null so the class loads unmodified.
			cn = null;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "instrumentClass(byte[] currentClassImage)", returnClass);
		}
		return returnClass;
	}
	
	/**
	 * Method to process MethodModification objects defined in the
	 * current ClassesToModify.
	 */

	private void modifyMethods(IClassesToModify ctm, List listOfCallbackClasses) throws UnableToInstrumentException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "modifyMethods(IClassesToModify ctm, List listOfCallbackClasses)", ctm, listOfCallbackClasses);
		}
		
		// Size is re-read each pass because modifyMethod may add methods to the class node during
		// the loop.
		for(int i=0; i<cn.methods.size(); i++)
		{
			MethodNode nextMethod = (MethodNode) cn.methods.get(i);

			// Do not attempt to process native, abstract, or synthetic methods
			if ((nextMethod.access & (Opcodes.ACC_NATIVE | Opcodes.ACC_ABSTRACT | Opcodes.ACC_SYNTHETIC))==0)
			{
				// Lookup uses the original method name, since methods may have been renamed by
				// earlier instrumentation.
				IMethodModification methodMod = ctm.getMethodModification(methodAliasManager.getOriginalMethodName(nextMethod), nextMethod.desc, nextMethod.access);
				if (methodMod != null)
				{
					modifyMethod(nextMethod, methodMod, listOfCallbackClasses);
				}				
			}
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "modifyMethods(IClassesToModify ctm, List listOfCallbackClasses)");
		}
	}
	
	/**
	 * Method to process a MethodModification object.
	 */
	private void modifyMethod(MethodNode method, IMethodModification methodMod, List listOfCallbackClasses) throws UnableToInstrumentException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "modifyMethod(MethodNode method, IMethodModification methodMod, List listOfCallbackClasses)", new Object[]{method, methodMod, listOfCallbackClasses});
		}
		
		try
		{			
			ICallbackToInstrument before = methodMod.getBeforeCallback();
			ICallbackToInstrument after = methodMod.getAfterCallback();
			ICallbackToInstrument exception = methodMod.getExceptionCallback();
			ICallbackToInstrument around = methodMod.getAroundCallback();
			ICallbackToInstrument[] catchCallbacks = methodMod.getCatchCallbacks();
			ICallbackToInstrument[] callCallbacks = methodMod.getCallCallbacks();
		
			ICallbackMethod beforeCallbackMethod = null;
			ICallbackMethod afterCallbackMethod = null;
			ICallbackMethod exceptionCallbackMethod = null;
			ICallbackMethod aroundCallbackMethod = null;
			ICallbackMethod[] catchCallbackMethods = null;
			ICallbackMethod[] callCallbackMethods = null;
			
			// Get our configuration, used to resolve the callback methods.
			IBCMConfigRoot bcmConfig = getBcmConfig();
			
			if (before != null)
			{
				beforeCallbackMethod = before.getCallbackMethod(bcmConfig);
			}
			if (after != null)
			{
				afterCallbackMethod = after.getCallbackMethod(bcmConfig);
			}
			if (exception != null)
			{
				exceptionCallbackMethod = exception.getCallbackMethod(bcmConfig);
			}
			if (around != null)
			{
				aroundCallbackMethod = around.getCallbackMethod(bcmConfig);
			}
			if (catchCallbacks != null)
			{
				catchCallbackMethods = new ICallbackMethod[catchCallbacks.length];
				for(int i=0; i<catchCallbacks.length; i++)
				{
					catchCallbackMethods[i] = catchCallbacks[i].getCallbackMethod(bcmConfig);
				}
			}
			if (callCallbacks != null)
			{
				callCallbackMethods = new ICallbackMethod[callCallbacks.length];
				for(int i=0; i<callCallbacks.length; i++)
				{
					callCallbackMethods[i] = callCallbacks[i].getCallbackMethod(bcmConfig);
				}
			}			
			
			// Test to ensure that all callback methods are on the same class
			ICallbackClass callbackClass = null;
			boolean bOK = true;				

			// testing if all before callbacks come from the same class
			if (beforeCallbackMethod != null)
			{
				callbackClass = beforeCallbackMethod.getCallbackClass(); 
			}
			// testing if all after callbacks come from the same class
			if (afterCallbackMethod != null)
			{
				if (callbackClass != null)
				{
					bOK = callbackClass == afterCallbackMethod.getCallbackClass();
				}
				else {
					callbackClass = afterCallbackMethod.getCallbackClass();
				}
			}
			// testing if all exception callbacks come from same class
			if (exceptionCallbackMethod != null && (bOK == true))
			{
				if (callbackClass != null)
				{
					bOK = callbackClass == exceptionCallbackMethod.getCallbackClass();
				}
				else {
					callbackClass = exceptionCallbackMethod.getCallbackClass();
				}
			}
			// testing if all around callbacks come from same class
			if (aroundCallbackMethod != null && bOK)
			{
				if (callbackClass != null)
				{
					bOK = callbackClass == aroundCallbackMethod.getCallbackClass();
				}
				else {
					callbackClass = aroundCallbackMethod.getCallbackClass();
				}
				
			}
			// testing if all catch callbacks come from same class
			if (catchCallbackMethods != null && catchCallbackMethods.length > 0 && bOK)
			{
				for(int i=0; i < catchCallbackMethods.length && bOK; i++){
					if (callbackClass != null)
					{
						bOK = callbackClass == catchCallbackMethods[i].getCallbackClass();
					}
					else {
						callbackClass = catchCallbackMethods[i].getCallbackClass();
					}
				}
				
			}
			// testing if all call callbacks come from same class
			if (callCallbackMethods != null && callCallbackMethods.length > 0 && bOK)
			{
				for(int i=0; i < callCallbackMethods.length && bOK; i++){
					if (callbackClass != null)
					{
						bOK = callbackClass == callCallbackMethods[i].getCallbackClass();
					}
					else {
						callbackClass = callCallbackMethods[i].getCallbackClass();
					}
				}
			}

			// Throw exception if different classes or no class were found
			if (!bOK || callbackClass == null)
			{
				String callbackClassName = "";
				if(callbackClass != null){
					callbackClassName = callbackClass.getClassName(); 
				}
				throw new UnableToInstrumentException(new StringBuffer("Conflicting callback classes... Class: "
						).append(cn.name).append(" Method: "
						).append(methodAliasManager.getOriginalMethodName(method)).append(" callback class: "
						).append(callbackClassName).toString());
			}
						
			// At this point we have validated the integrity of the callbackClass

			// Without the callback class node, the method cannot be instrumented.
			ClassNode callbackClassNode = getCallbackClassNode(callbackClass);
			if (callbackClassNode == null)
			{
				throw new UnableToInstrumentException(new StringBuffer("Cannot locate callback class ").append(callbackClass.getClassName()).append("  in BCI'd class ").append(cn.name).append("  and BCI'd method ").append(methodAliasManager.getOriginalMethodName(method)).toString());
			}
			
			// Register the family of the callback class.
			newCallbackFamily(callbackClass.getFamilyName());
			
			// Get the name of the consumer mask associated with the callback class
			
			String consumerMaskFieldName = getActiveCallbackConsumerFieldName(callbackClass);		
			
			MethodStatus methodStatus = new MethodStatus();
			// New local variables start at the first free slot after
			// the method's existing locals.
			methodStatus.nextLocVar = method.maxLocals;
			
			// Insert before method
			if (before != null && beforeCallbackMethod != null)
			{
				instrumentBeforeMethod(method,
						before,
						beforeCallbackMethod,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}
			
			// Insert after method
			if (after != null && afterCallbackMethod != null)
			{
				instrumentAfterMethod(method,
						after,
						afterCallbackMethod,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}
		
			// Insert catch callbacks
			if ((catchCallbacks != null && catchCallbackMethods != null))
			{
				instrumentCatches(method,
						catchCallbacks,
						catchCallbackMethods,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}	
			
			// Insert call
			if ((callCallbacks != null && callCallbackMethods != null))
			{
				instrumentCalls(method,
						callCallbacks,
						callCallbackMethods,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}	
			
			// Insert the method exception callback, if specified
			if (exception != null && exceptionCallbackMethod != null)
			{
				instrumentMethodException(method,
						exception,
						exceptionCallbackMethod,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}
			
			// The AroundCallback is instrumented last.
			if (around != null && aroundCallbackMethod != null)
			{
				instrumentAroundMethod(method, around, aroundCallbackMethod, 
						consumerMaskFieldName, methodStatus, callbackClassNode);
			}
			
			// Record the callback class used for this method.
			listOfCallbackClasses.add(callbackClass);
			
			// At this point the method local variable limit could have been increased.
			method.maxLocals = methodStatus.nextLocVar;
		}
		catch(ConfigurationNotAvailable cna)
		{
			// A missing configuration is converted so the caller handles it like any other
			// instrumentation failure.
			throw new UnableToInstrumentException(cna.toString());
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "modifyMethod(MethodNode method, IMethodModification methodMod, List listOfCallbackClasses)");
		}
	}

	/**
	 * Instrument the after callback of the method.
	 */
	private void instrumentAfterMethod(
			MethodNode method, 
			ICallbackToInstrument cti, 
			ICallbackMethod callbackMethod, 
			String consumerMaskFieldName,
			MethodStatus methodStatus,
			ClassNode callbackClassNode) throws UnableToInstrumentException
	{
		// Delegates to the general form with the optional arguments unset and the fixed byte value
		// 2.
		instrumentAfterMethod(method, cti, callbackMethod, consumerMaskFieldName, callbackClassNode, methodStatus, null, null, null, null, false, CONTEXT_METHOD_CALL_RETURN, null);		
	}


	private void instrumentCatches(MethodNode method, ICallbackToInstrument[] catchCallbacks,
			ICallbackMethod[] catchCallbackMethods, String consumerMaskFieldName,
			MethodStatus methodStatus, ClassNode callbackClassNode) throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"instrumentCatches(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
							+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)",
					new Object[] { method, createStringFromArray(catchCallbacks),
							createStringFromArray(catchCallbackMethods), consumerMaskFieldName, methodStatus,
							callbackClassNode });
			
		// The two arrays are parallel: the callback at index i uses the callback method at the
		// same index, so catchCallbackMethods must be at least as long as catchCallbacks.
		for (int i = 0; i < catchCallbacks.length; i++) {
			StringMask mask = new StringMask(catchCallbacks[i].getCatchClassnameMask(), true);
			ICallbackMethod callbackMethod = createCallbackMethodWrapper(catchCallbackMethods[i], callbackClassNode);
	
			Iterator tryCatchIter = method.tryCatchBlocks.iterator();
			while (tryCatchIter.hasNext()) {
				TryCatchBlockNode nextTryCatch = (TryCatchBlockNode) tryCatchIter.next();
				String catchType = nextTryCatch.type;
				// A null type marks a catch-all (finally) handler; treat it as catching java.lang.Throwable.
				if (catchType == null)
					catchType = "java.lang.Throwable";
				// The mask is matched against the internal form of the name, so the Throwable
				// default is converted in the same way as real catch types.
				catchType = internalizeClassName(catchType);
				if (mask.matches(catchType)) {
					if (traceLogger.isLogging(LogLevel.DEBUG_MID))
						traceLogger.log(LogLevel.DEBUG_MID, this,
							"instrumentCatches(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
									+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)",
							new StringBuffer("Found matching try/catch ")
									.append(catchType)
									.append("  for mask ")
									.append(mask.getMask()).toString());

					// The catch block matches, so amend it to also call the callback.
					InsnList instructionList = method.instructions;
					Iterator instructionIterator = instructionList.iterator();
					while (instructionIterator.hasNext()) {
						AbstractInsnNode nextInstruction = (AbstractInsnNode) instructionIterator.next();
	
						if (nextInstruction instanceof LabelNode) {
							LabelNode nextLabel = (LabelNode) nextInstruction;
							// Handlers are matched by LabelNode identity; the callback code goes
							// right after the handler label so it runs first in the catch block.
							if (nextLabel == nextTryCatch.handler) {
								// Get the instructions...
								InsnList catchCallbackInvocationList = getCatchInstructionList(method, catchCallbacks[i],
										callbackMethod, consumerMaskFieldName, methodStatus, callbackClassNode);
								if (catchCallbackInvocationList != null) {
									instructionList.insert(nextInstruction, catchCallbackInvocationList);
									classIsModified = true;
									if (BCIHelper.bciTraceLoggerEnabled)
										defineTraceMessage("Injected catch instructions for method "+method.name+" catch type "+catchType);
								}
								// Only the first occurrence of the handler label is used, and the
								// scan stops even when no instructions were produced.
								break;
							}
						}
					} // Iterate through instructions.

				} // Catch block matches callback mask.

			} // Iterate through catch blocks.

		} // Iterate through callbacks.
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"instrumentCatches(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
							+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)");
	}

	private void instrumentCalls(MethodNode method, ICallbackToInstrument[] callCallbacks,
			ICallbackMethod[] callCallbackMethods, String consumerMaskFieldName,
			MethodStatus methodStatus, ClassNode callbackClassNode)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"instrumentCalls(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
							+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)",
					new Object[] { method, createStringFromArray(callCallbacks),
							createStringFromArray(callCallbackMethods), consumerMaskFieldName, methodStatus,
							callbackClassNode });

		// Any nonzero ACC_STATIC bit means there is no 'this' in local slot 0, so null is passed
		// in its place.
		boolean isStatic = ((method.access & Opcodes.ACC_STATIC) > 0);

		InsnList instructionList = method.instructions;
		
		Iterator instructionIterator = instructionList.iterator();
		while (instructionIterator.hasNext()) {
			AbstractInsnNode nextInstruction = (AbstractInsnNode) instructionIterator.next();

			if (nextInstruction instanceof MethodInsnNode) {
				/* Currently processing a method call within the method. Check
				 * whether this call needs to be instrumented with a callback.
				 */
				MethodInsnNode methodInst = (MethodInsnNode) nextInstruction;
				String invokedClass = internalizeClassName(methodInst.owner);
				String invokedMethodName = methodInst.name;
				String invokedMethodDesc = methodInst.desc;

				ICallbackToInstrument beforeCallback = null;
				ICallbackToInstrument afterCallback = null;
				ICallbackToInstrument exceptionCallback = null;
				ICallbackMethod beforeCallbackMethod = null;
				ICallbackMethod afterCallbackMethod = null;
				ICallbackMethod exceptionCallbackMethod = null;
				String verifyBeforeTargetClassname = null;
				String verifyAfterTargetClassname = null;
				String verifyExceptionTargetClassname = null;

				// Search for matching callbacks.
				// 1) Iterate through the call callbacks
				// 2) Take the first matching before, after and exception callbacks
				for (int i = 0; i < callCallbacks.length
						&& (beforeCallback == null || afterCallback == null || exceptionCallbackMethod == null); i++) {
					// Callback types 6, 7 and 8 select before, after and exception call callbacks;
					// each slot keeps only the first matching callback and its method at the same
					// index.
					if ((beforeCallback == null)
							&& (callCallbacks[i].getCallbackType() == 6)
							&& (callCallbacks[i].doesCallMatch(invokedClass, invokedMethodName, invokedMethodDesc))) {
						beforeCallback = callCallbacks[i];
						beforeCallbackMethod = callCallbackMethods[i];
						verifyBeforeTargetClassname = callCallbacks[i].callMatchVerifyClassName(invokedClass, invokedMethodName, invokedMethodDesc);
					}
					if ((afterCallback == null)
							&& (callCallbacks[i].getCallbackType() == 7)
							&& (callCallbacks[i].doesCallMatch(invokedClass, invokedMethodName, invokedMethodDesc))) {
						afterCallback = callCallbacks[i];
						afterCallbackMethod = callCallbackMethods[i];
						verifyAfterTargetClassname = callCallbacks[i].callMatchVerifyClassName(invokedClass, invokedMethodName, invokedMethodDesc);
					}
					if ((exceptionCallback == null)
							&& (callCallbacks[i].getCallbackType() == 8)
							&& (callCallbacks[i].doesCallMatch(invokedClass, invokedMethodName, invokedMethodDesc))) {
						exceptionCallback = callCallbacks[i];
						exceptionCallbackMethod = callCallbackMethods[i];
						verifyExceptionTargetClassname = callCallbacks[i].callMatchVerifyClassName(invokedClass, invokedMethodName, invokedMethodDesc);
					}
				}
					
				// Only calls with at least one selected callback are wrapped; if building the
				// synthetic method returns null, the call is left untouched.
				if (beforeCallback != null || afterCallback != null || exceptionCallback != null) {
					/* We have some callbacks to instrument. */
					String verifyTargetClassname = determineVerifyTargetClassname(verifyBeforeTargetClassname, 
							verifyAfterTargetClassname,	verifyExceptionTargetClassname, method, invokedClass, invokedMethodName, invokedMethodDesc);
					MethodNode syntheticMethod = buildAndInstrumentSyntheticMethodForCallCallbacks(methodInst,
						beforeCallback, beforeCallbackMethod,
						afterCallback, afterCallbackMethod,
						exceptionCallback, exceptionCallbackMethod,
						consumerMaskFieldName, callbackClassNode, method, verifyTargetClassname);
					if (syntheticMethod != null) {
						defineNewMethod(syntheticMethod, false);
						classIsModified = true;
						serializeVersionUIDDefinitionRequired = true;
						if (BCIHelper.bciTraceLoggerEnabled)
							defineTraceMessage("Defined synthetic method "+syntheticMethod.name+" for call BCI to "+invokedClass
								+"."+invokedMethodName+"("+invokedMethodDesc+")"
								+" in calling method "+method.name);
							
						// Redirect the call to the newly created synthetic method.
						if (!isStatic) {
							// push a 'this' object onto the operand stack
							AbstractInsnNode pushThisObject = factory.generateALoad(0);
							instructionList.insertBefore(methodInst, pushThisObject);
						} else {
							// The method is static, hence this is always null.
							instructionList.insertBefore(methodInst, factory.generateAConstNull());
						}

						// The call now targets the synthetic static method on this class, so the
						// owner, name, descriptor and opcode must all change together; the pushed
						// 'this' or null becomes the synthetic method's extra argument.
						methodInst.owner = externalizeClassName(cn.name);
						methodInst.name = syntheticMethod.name;
						methodInst.desc = syntheticMethod.desc;
						methodInst.setOpcode(Opcodes.INVOKESTATIC);

						if (BCIHelper.bciTraceLoggerEnabled)
							defineTraceMessage("Modified call to "+invokedClass+"."+invokedMethodName+"("+invokedMethodDesc+")"
								+" in calling method "+method.name);

					} // Synthetic method generated successfully
						
				} else {
					// We might have a synthetic method call for which no callbacks were selected.
					// If this is the case then the call may need to be re-instrumented.
					if (cn.name.equals(methodInst.owner)
							&& (methodInst.getOpcode() == Opcodes.INVOKESTATIC || methodInst.getOpcode() == Opcodes.INVOKESPECIAL)) {
						Map.Entry priorSyntheticMethodMapEntry = doesCallMatchPreviousSyntheticMethod(invokedMethodName,
								invokedMethodDesc, method);
						if (priorSyntheticMethodMapEntry != null) {
							reInstrumentSyntheticCallMethod(callCallbacks, callCallbackMethods, consumerMaskFieldName, 
									callbackClassNode, method, (MethodNode) priorSyntheticMethodMapEntry.getValue(),
									(CachedSyntheticMethodKey) priorSyntheticMethodMapEntry.getKey());
						} // Synthetic method found

					} // Call to a synthetic method
					
				} // No callbacks found

			} // Encountered a method call instruction

		} // Iterate through instructions
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"instrumentCalls(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
							+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)");
	}

	/**
	 * Merges the verify class names of the before, after and exception callbacks; null means no
	 * verification, and any two non-null names that differ cause an UnableToInstrumentException.
	 * For example, before "A" and exception "A" give "A", while before "A" and after "B" throw.
	 */
	private String determineVerifyTargetClassname(String verifyBeforeTargetClassname,
			String verifyAfterTargetClassname,
			String verifyExceptionTargetClassname,
			MethodNode method,
			String invokedClassName,
			String invokedMethodName,
			String invokedMethodDescription)
			throws UnableToInstrumentException {
		String verifyTargetClassname = verifyBeforeTargetClassname;
		if (verifyAfterTargetClassname != null) {
			if (verifyTargetClassname == null) {
				verifyTargetClassname = verifyAfterTargetClassname;
			} else {
				// check to see if that the class names match
				if (!verifyTargetClassname.equals(verifyAfterTargetClassname)) {
					throw new UnableToInstrumentException("Inconsistent verifyTargetObject values for call callback BCI. Class: "
							+cn.name+".  Method: "+methodAliasManager.getOriginalMethodName(method)
							+".  Invoked Class: "+invokedClassName
							+".  Invoked method name: "+invokedMethodName
							+".  Invoked method description: "+invokedMethodDescription);
				}
			}
		}
		
		if (verifyExceptionTargetClassname != null) {
			if (verifyTargetClassname == null) {
				verifyTargetClassname = verifyExceptionTargetClassname;
			} else {
				// check to see if that the class names match
				if (!verifyTargetClassname.equals(verifyExceptionTargetClassname)) {
					throw new UnableToInstrumentException("Inconsistent verifyTargetObject values for call callback BCI. Class: "
							+cn.name+".  Method: "+methodAliasManager.getOriginalMethodName(method)
							+".  Invoked Class: "+invokedClassName
							+".  Invoked method name: "+invokedMethodName
							+".  Invoked method description: "+invokedMethodDescription);
				}
			}
		}
	
		return verifyTargetClassname;
	}

	private void instrumentBeforeMethod(MethodNode method,
			ICallbackToInstrument cti, ICallbackMethod callbackMethod,
			String consumerMaskFieldName, MethodStatus methodStatus,
			ClassNode callbackClassNode) throws UnableToInstrumentException {
		instrumentBeforeMethod(method, cti, callbackMethod, consumerMaskFieldName, callbackClassNode, methodStatus
                             , null, null, null, null, false, CONTEXT_METHOD_CALL_START, null );
	}

	/**
	 * Entry instrumentation. For context 6 the method is a synthetic call wrapper and
	 * originalCallingMethod is the real caller; the one-method overload passes context 1 with no
	 * call details.
	 */
	private void instrumentBeforeMethod(MethodNode method, ICallbackToInstrument beforeCallback,
			ICallbackMethod beforeCallbackMethod, String consumerMaskFieldName,
			ClassNode callbackClassNode, MethodStatus methodStatus,
			MethodNode originalCallingMethod, String calledClassName, String calledMethodName, 
		    String calledMethodSignature, boolean calledMethodIsStatic, byte context, String verifyTargetClass)
						throws UnableToInstrumentException {
	
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"instrumentBeforeMethod(MethodNode method, ICallbackToInstrument beforeCallback, ICallbackMethod beforeCallbackMethod, "
							 +"String consumerMaskFieldName, ClassNode callbackClassNode, MethodStatus methodStatus, "
							 +"MethodNode originalCallingMethod String calledClassName, String calledMethodName, "
							 +"String calledMethodSignature boolean calledMethodIsStatic byte context, String verifyTargetClass)",
							 new Object[] { method, beforeCallback, beforeCallbackMethod,
											consumerMaskFieldName, callbackClassNode, methodStatus,
											originalCallingMethod, calledClassName, calledMethodName, 
											calledMethodSignature, new Boolean(calledMethodIsStatic), new Byte(context), verifyTargetClass });

		// The wrapper replaces the given callback method, so all later calls in this method use
		// the wrapped form.
		beforeCallbackMethod = createCallbackMethodWrapper(beforeCallbackMethod, callbackClassNode); 

		InsnList instructionList = method.instructions;
		
		InsnList listOfNewInstructions = new InsnList();

		if (instructionList != null) {
			JavaType callbackReturnType = beforeCallbackMethod.getReturnType();
			LabelNode startOfOriginalMethod = new LabelNode(new Label());
			
			// Reserve and initialise a local variable for the callback's return value.
			if (callbackReturnType != null && !callbackReturnType.getExternalRepresentation().equals(voidTypeString)) {
				// The return slot starts at nextLocVar, which then advances by the type's width,
				// for example 2 slots for long or double, so later locals don't overlap it.
				methodStatus.beforeCallbackReturnLocVar = methodStatus.nextLocVar;
				methodStatus.beforeCallbackReturnType = callbackReturnType;
				methodStatus.nextLocVar += callbackReturnType.getLocalVariableSize();
				if (!callbackReturnType.isPrimitive()) {
					// The slot is initialised before any branch so it is always assigned on every
					// path the verifier checks, including when the conditional test skips the
					// callback.
					listOfNewInstructions.add(factory.generateAConstNull());
					listOfNewInstructions.add(factory.generateAStore(methodStatus.beforeCallbackReturnLocVar));
				} else {
					listOfNewInstructions.add(getPrimitiveConstInstruction(callbackReturnType, 0));
					listOfNewInstructions.add(getPrimitiveStoreInstruction(callbackReturnType, methodStatus.beforeCallbackReturnLocVar));
					// A boolean return value is also used as the exit-required flag.
					PrimitiveJavaType primitive = (PrimitiveJavaType)callbackReturnType;
					// Primitive type 1 marks a boolean return, whose slot is then also used as the
					// exit-required flag.
					if (primitive.getPrimitiveType() == 1) {
						methodStatus.exitRequiredBoolLocVar = methodStatus.beforeCallbackReturnLocVar;
					}
				}
			}
	
			// label to signal start of method
			methodStatus.startOfMethodLabel = new LabelNode(new Label());
			listOfNewInstructions.add(methodStatus.startOfMethodLabel);
	
			// Condition type 1 makes the callback conditional on its family; a failed test jumps
			// to startOfOriginalMethod, skipping the call and the store of its result.
			if (beforeCallback.getCallbackConditionType() == 1) {
				String familyName = beforeCallbackMethod.getCallbackClass().getFamilyName();
				if (familyName != null) {
					boolean saveConsumerMask = consumerMaskRequiredByCallback(beforeCallback);
					listOfNewInstructions.add(getInstructionsToTestConditionalCallback(familyName,
							 consumerMaskFieldName, startOfOriginalMethod, methodStatus, saveConsumerMask, beforeCallbackMethod));
				}
			}
			
			// Instance-of verification applies only to synthetic call wrappers with a non-empty
			// verify class; a static callee pushes null as the target.
			if ((context == CONTEXT_BEFORE_INVOCATION) 
					&& (verifyTargetClass != null)
					&& (verifyTargetClass.length() > 0)) {
				// If the method is not static we need to load the this object onto the stack
				AbstractInsnNode pushTargetObjectInstruction = null;;
				if (! calledMethodIsStatic) {
					pushTargetObjectInstruction = factory.generateALoad(0);
				} else {
					pushTargetObjectInstruction = factory.generateAConstNull();
				}
					
				LabelNode continueLabel = new LabelNode(new Label());
				listOfNewInstructions.add(createVerifyInstanceOfInstructions(method, pushTargetObjectInstruction,
						verifyTargetClass, startOfOriginalMethod, continueLabel, methodStatus));
				listOfNewInstructions.add(continueLabel);
			}
			
			ICallbackParm[] callbackParms = beforeCallback.getCallbackParms();
			if (callbackParms != null && callbackParms.length > 0) {
				// Works out what parameters the callback requires, and constructs them on the stack.
				int calledMethodAccess = (calledMethodIsStatic) ? Opcodes.ACC_STATIC : 0 ;
				MethodNode originalMethod = method;
				MethodNode syntheticCallingMethod = null;
				// In context 6 the parameters describe the original caller, while the wrapper is
				// passed on separately as the synthetic calling method.
				if (context == CONTEXT_BEFORE_INVOCATION){
					originalMethod = originalCallingMethod;
					syntheticCallingMethod = method;
				}
				
				InsnList prepInstructions = prepCallStackWithParms(originalMethod, callbackParms,
						beforeCallbackMethod, methodStatus, context, consumerMaskFieldName,
						calledClassName, calledMethodName, calledMethodSignature,
						calledMethodAccess, syntheticCallingMethod);
				if (prepInstructions != null)
	 				listOfNewInstructions.add(prepInstructions);
			}
	
			listOfNewInstructions.add(factory.generateInvokeStatic(
					externalizeClassName(callbackClassNode.name), beforeCallbackMethod.getMethodName(), beforeCallbackMethod.getMethodSignature()));
	
			// Save instance of callback return.
			if (callbackReturnType != null && !callbackReturnType.getExternalRepresentation().equals(voidTypeString)) {
				if (!callbackReturnType.isPrimitive()) {
					listOfNewInstructions.add(factory.generateAStore(methodStatus.beforeCallbackReturnLocVar));
				} else {
					listOfNewInstructions.add(getPrimitiveStoreInstruction(callbackReturnType, methodStatus.beforeCallbackReturnLocVar));
				}
			}
	
			// Label marking the start of the original method code.
			listOfNewInstructions.add(startOfOriginalMethod);
	
			// We have to be careful not to put the new stuff into a constructor before the call of the superclass's constructor.
			if (method.name.equals("<init>")) {
				AbstractInsnNode superClassConstructorCall = locateSuperClassConstructorCall(instructionList);
				if (superClassConstructorCall == null)
					throw new UnableToInstrumentException("Unable to instrument constructor for class "+cn.name+" with signature "
							+method.desc+" because super-class constructor could not be located");
				instructionList.insert(superClassConstructorCall, listOfNewInstructions);
			} else {	
				// In other methods the new code goes at the very start of the method.
				instructionList.insert(listOfNewInstructions);
			}
			classIsModified = true;
			if (beforeCallbackMethod.doesCallbackClassHaveRuntimeEnabledMethod())
				methodStatus.consumerMaskLocVar = -1; // We have a local var, but we don't know what slot it is in!
			if (BCIHelper.bciTraceLoggerEnabled)
				defineTraceMessage("Injected method entry instructions for method "+method.name);
		}
	
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "instrumentBeforeMethod(MethodNode method, ICallbackToInstrument beforeCallback, ICallbackMethod beforeCallbackMethod, "
							 +"String consumerMaskFieldName, ClassNode callbackClassNode, MethodStatus methodStatus, "
							 +"MethodNode originalCallingMethod String calledClassName, String calledMethodName, "
							 +"String calledMethodSignature boolean calledMethodIsStatic byte context, String verifyTargetClass)");
	}


    /************************************************************************************
     * Method exit instrumentation for normal exit methods Instruments java
     * return calls
     */
    private void instrumentAfterMethod(MethodNode method,
            ICallbackToInstrument afterCallback,
            ICallbackMethod afterCallbackMethod, String consumerMaskFieldName,
            ClassNode callbackClassNode, MethodStatus methodStatus,
            MethodNode originalCallingMethod, String calledClassName,
            String calledMethodName, String calledMethodSignature,
            boolean calledMethodIsStatic, byte context,
            String verifyTargetClass)
            throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                    "instrumentAfterMethod(MethodNode method, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackMethod afterCallbackMethod, "
                            + "String consumerMaskFieldName, "
                            + "ClassNode callbackClassNode, "
                            + "MethodStatus methodStatus, "
                            + "MethodNode originalCallingMethod"
                            + " String calledClassName, "
                            + "String calledMethodName, "
                            + "String calledMethodSignature"
                            + " boolean calledMethodIsStatic"
                            + " byte context, " + "String verifyTargetClass)",
                    new Object[] { method, afterCallback, afterCallbackMethod,
                            consumerMaskFieldName, callbackClassNode,
                            methodStatus, originalCallingMethod,
                            calledClassName, calledMethodName,
                            calledMethodSignature,
                            new Boolean(calledMethodIsStatic),
                            new Byte(context), verifyTargetClass });
        }

        try {
            // Save the original consumerMaskLocVar so it can be restored after
            // each injected exit.
            int originalConsumerMaskLocVar = methodStatus.consumerMaskLocVar;

            // Wrap afterCallback usages
            afterCallbackMethod = createCallbackMethodWrapper(
                    afterCallbackMethod, callbackClassNode);

            // Create a reference to the method instruction list for easy
            // access.
            InsnList instructionList = method.instructions;

            // Walk the instruction list looking for java return calls
            for (int i = 0; i < instructionList.size(); i++) {
                AbstractInsnNode nextInstruction = instructionList.get(i);

                int opCode = nextInstruction.getOpcode();
                if ((opCode == Opcodes.RETURN)
                        || (opCode == Opcodes.ARETURN)
                        || (opCode == Opcodes.IRETURN)
                        || (opCode == Opcodes.DRETURN)
                        || (opCode == Opcodes.FRETURN)
                        || (opCode == Opcodes.LRETURN)) {

                    // Generate callback before the original return
                    InsnList newInstructionList = new InsnList();
                    // One label per return site; the condition tests and the instance-of check all
                    // branch here to bypass the callback and fall through to the original return.
                    LabelNode returnLabel = new LabelNode(new Label());

                    if (afterCallback.getCallbackConditionType() == 1) {

                        // A non-negative slot means method entry already evaluated the condition
                        // and stored it as an int; a zero value jumps straight to the return, so
                        // the exit callback follows the same decision as the entry callback.
                        if (methodStatus.exitRequiredBoolLocVar >= 0) {
                            // conditional test was instrumented at method entry
                            newInstructionList.add(factory
                                    .generateILoad(methodStatus.exitRequiredBoolLocVar));
                            newInstructionList.add(factory.generateIfJump(
                                    "eq",
                                    returnLabel));
                        } else {
                            // Without a stored entry result the condition is evaluated again at
                            // every exit. A null family name means no family test is emitted,
                            // although the instance-of check below may still apply.
                            String familyName = afterCallbackMethod
                                    .getCallbackClass().getFamilyName();
                            if (familyName != null) {
                                boolean saveConsumerMask = consumerMaskRequiredByCallback(afterCallback);
                                newInstructionList
                                        .add(getInstructionsToTestConditionalCallback(
                                                familyName,
                                                consumerMaskFieldName,
                                                returnLabel, methodStatus,
                                                saveConsumerMask,
                                                afterCallbackMethod));
                            }

                            // context 7: call-site exit
                            if (context == CONTEXT_AFTER_INVOCATION
                                    && verifyTargetClass != null
                                    && verifyTargetClass.length() > 0) {

                                // skip the callback unless the target passes
                                // the instance-of check
                                AbstractInsnNode pushTargetObjectInstruction = null;
                                // In the synthetic call-site method, a non-static target comes
                                // from local slot 0; a static call has no target, so null is
                                // pushed and the check runs on that.
                                if (!calledMethodIsStatic) {
                                    // Non-static call-site tests the target
                                    // object
                                    pushTargetObjectInstruction = factory
                                            .generateALoad(0);
                                } else {
                                    // Static call-site tests a null target
                                    pushTargetObjectInstruction = factory
                                            .generateAConstNull();
                                }

                                LabelNode continueLabel = new LabelNode(
                                        new Label());
                                // The instance-of check is inserted in front of a return, so it is
                                // given the instrumented method's own return type.
                                JavaType instMethodReturnType = JavaType
                                        .getReturnFromMethodSignature(method.desc);
                                if (instMethodReturnType != null
                                        && instMethodReturnType.isPrimitive()) {
                                    PrimitiveJavaType primitiveType = (PrimitiveJavaType) instMethodReturnType;
                                    // A primitive return whose type code is 0 is treated like
                                    // having no return value, so the instance-of helper is passed
                                    // null instead of a type it would otherwise act on at the exit
                                    // point.
                                    if (primitiveType.getPrimitiveType() == 0) {
                                        instMethodReturnType = null;
                                    }
                                }
                                newInstructionList
                                        .add(createVerifyInstanceOfInstructions(
                                                method,
                                                pushTargetObjectInstruction,
                                                verifyTargetClass,
                                                returnLabel, continueLabel,
                                                methodStatus,
                                                instMethodReturnType));
                                // continueLabel marks where execution resumes after the
                                // instance-of check, before the parameters are loaded and the
                                // callback is invoked.
                                newInstructionList.add(continueLabel);
                            }
                        }
                    }

                    /*
                     * Provide parms from exit return call onto the stack using
                     * helper method
                     */
                    ICallbackParm[] callbackParms = afterCallback
                            .getCallbackParms();
                    if (callbackParms != null && callbackParms.length > 0) {
                        int calledMethodAccess = (calledMethodIsStatic ? Opcodes.ACC_STATIC
                                : 0);

                        /*
                         * For call-site syntheticMethod scenarios - we need to
                         * build attributes from the parent calling method, but
                         * we need access to the synthetic method itself to be
                         * able to access all of the local variables available
                         * at that location.
                         */
                        MethodNode originalMethod = method;
                        MethodNode syntheticCallingMethod = null;
                        // For call-site exits the attributes come from the real caller, while
                        // local variable access must come from the synthetic method now being
                        // rewritten; both are passed on to prepCallStackWithParms.
                        if (context == CONTEXT_AFTER_INVOCATION) {
                            originalMethod = originalCallingMethod;
                            syntheticCallingMethod = method;
                        }

                        InsnList prepInstructions = prepCallStackWithParms(
                                originalMethod, callbackParms,
                                afterCallbackMethod, methodStatus, context,
                                consumerMaskFieldName, calledClassName,
                                calledMethodName, calledMethodSignature,
                                calledMethodAccess, syntheticCallingMethod);
                        if (prepInstructions != null) {
                            newInstructionList.add(prepInstructions);
                        }
                    }

                    // Add the invoke callback call
                    newInstructionList
                            .add(factory.generateInvokeStatic(
                                    externalizeClassName(callbackClassNode.name),
                                    afterCallbackMethod.getMethodName(),
                                    afterCallbackMethod
                                            .getMethodSignature()));

                    // Pop values if callback is not void
                    JavaType callbackReturnType = afterCallbackMethod
                            .getReturnType();
                    // A non-void callback leaves one value on the operand stack; popping it keeps
                    // the stack exactly as the original return expects. This emits a single pop
                    // and no double-width pop.
                    if (callbackReturnType != null
                            && !callbackReturnType.getExternalRepresentation()
                                    .equals(voidTypeString)) {
                        newInstructionList.add(factory.generatePop());
                    }

                    // Add a label for the saved return op code
                    newInstructionList.add(returnLabel);

                    // Insert instructions into target instructionList
                    int insertPoint = i;
                    // Skip past the injected block so the loop resumes at the original return,
                    // which now sits just after it; otherwise the same return would be found again
                    // and instrumented endlessly. Example: return at index 10 with 6 new
                    // instructions gives i = 16, and the loop's i++ moves on to 17.
                    i += newInstructionList.size();
                    // The block is inserted ahead of the return opcode, so returnLabel lands
                    // immediately before the return, and every conditional jump to returnLabel
                    // skips just the callback and still returns.
                    insertNewInstructionsAt(newInstructionList,
                            instructionList, insertPoint);
                    classIsModified = true;

                    // Restore the original consumerMaskLocVar
                    methodStatus.consumerMaskLocVar = originalConsumerMaskLocVar;

                    if (BCIHelper.bciTraceLoggerEnabled) {
                        defineTraceMessage(new StringBuffer(
                                "Injected method exit instructions for method ")
                                .append(method.name).toString());
                    }

                }
            }
        } catch (UnableToInstrumentException uie) {
            throw uie;
        } catch (Throwable e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this,
                        "instrumentAfterMethod(MethodNode method, "
                                + "ICallbackToInstrument afterCallback, "
                                + "ICallbackMethod afterCallbackMethod, "
                                + "String consumerMaskFieldName, "
                                + "ClassNode callbackClassNode, "
                                + "MethodStatus methodStatus, "
                                + "MethodNode originalCallingMethod"
                                + " String calledClassName, "
                                + "String calledMethodName, "
                                + "String calledMethodSignature"
                                + " boolean calledMethodIsStatic"
                                + " byte context, "
                                + "String verifyTargetClass)", e);
            }

            // The message uses the method's original name from methodAliasManager and not the name
            // it may carry after rewriting, so it points to the source method.
            throw new UnableToInstrumentException(new StringBuffer()
                    .append(e.toString()).append("  in BCI'd class ")
                    .append(cn.name).append("  and BCI'd method ")
                    .append(methodAliasManager.getOriginalMethodName(method))
                    .toString());
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                    "instrumentAfterMethod(MethodNode method, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackMethod afterCallbackMethod, "
                            + "String consumerMaskFieldName, "
                            + "ClassNode callbackClassNode, "
                            + "MethodStatus methodStatus, "
                            + "MethodNode originalCallingMethod"
                            + " String calledClassName, "
                            + "String calledMethodName, "
                            + "String calledMethodSignature"
                            + " boolean calledMethodIsStatic"
                            + " byte context, " + "String verifyTargetClass)");
        }
    }

    /**
     * Build and instrument the synthetic method
     */
    private MethodNode buildAndInstrumentSyntheticMethodForCallCallbacks(
            MethodInsnNode methodInst, ICallbackToInstrument beforeCallback,
            ICallbackMethod beforeCallbackMethod,
            ICallbackToInstrument afterCallback,
            ICallbackMethod afterCallbackMethod,
            ICallbackToInstrument exceptionCallback,
            ICallbackMethod exceptionCallbackMethod,
            String consumerMaskFieldName, ClassNode callbackClassNode,
            MethodNode originalCallingMethod, String verifyTargetClassName)
            throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                    "buildAndInstrumentSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackMethod beforeCallbackMethod, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackMethod afterCallbackMethod, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "ICallbackMethod exceptionCallbackMethod, "
                            + "String consumerMaskFieldName, "
                            + "ClassNode callbackClassNode, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClassName)",
                    new Object[] { methodInst, beforeCallback,
                            beforeCallbackMethod, afterCallback,
                            afterCallbackMethod, exceptionCallback,
                            exceptionCallbackMethod, consumerMaskFieldName,
                            callbackClassNode, originalCallingMethod,
                            verifyTargetClassName });
        }
        // Is the original call static?
        boolean calledMethodIsStatic = (methodInst.getOpcode() == Opcodes.INVOKESTATIC);

        // A synthetic wrapper already built for the same call, callbacks, caller, target class and
        // static flag is reused rather than generated and instrumented again.
        MethodNode newMethod = getCachedSyntheticMethodForCallCallbacks(
                methodInst, beforeCallback, afterCallback, exceptionCallback,
                originalCallingMethod, verifyTargetClassName,
                calledMethodIsStatic);
        if (newMethod == null) {
            // Build synthetic method that wraps the call-site
            newMethod = buildSyntheticMethodForCallCallbacks(methodInst);

            if (newMethod != null) {
                // Fresh status for the synthetic method
                MethodStatus methodStatus = new MethodStatus();
                // New locals allocated by the instrumentation begin past the wrapper's own locals,
                // so existing slots are never overwritten.
                methodStatus.nextLocVar = newMethod.maxLocals;

                // Instrument the synthetic method for each applicable callback
                // (call-site contexts: 6 before, 7 exit, 8 exception)
                if (beforeCallback != null) {
                    // Context 6 marks a call-site before callback, 7 a call-site exit and 8 a
                    // call-site exception; each is applied only when its callback is present.
                    instrumentBeforeMethod(newMethod, beforeCallback,
                            beforeCallbackMethod, consumerMaskFieldName,
                            callbackClassNode, methodStatus,
                            originalCallingMethod,
                            internalizeClassName(methodInst.owner),
                            methodInst.name, methodInst.desc,
                            calledMethodIsStatic,
                            CONTEXT_BEFORE_INVOCATION,
                            verifyTargetClassName);
                }
                if (afterCallback != null) {
                    instrumentAfterMethod(newMethod, afterCallback,
                            afterCallbackMethod, consumerMaskFieldName,
                            callbackClassNode, methodStatus,
                            originalCallingMethod,
                            internalizeClassName(methodInst.owner),
                            methodInst.name, methodInst.desc,
                            calledMethodIsStatic,
                            CONTEXT_AFTER_INVOCATION, verifyTargetClassName);
                }
                if (exceptionCallback != null) {
                    instrumentMethodException(newMethod, exceptionCallback,
                            exceptionCallbackMethod, consumerMaskFieldName,
                            methodStatus, callbackClassNode,
                            originalCallingMethod,
                            internalizeClassName(methodInst.owner),
                            methodInst.name, methodInst.desc,
                            calledMethodIsStatic,
                            CONTEXT_INVOCATION_EXCEPTION,
                            verifyTargetClassName);
                }

                // Set the maxLocals to reflect the current # of vars used
                // after all of the instrument calls.
                newMethod.maxLocals = methodStatus.nextLocVar;

                // The method is cached only after all instrumentation is finished, so a cache hit
                // returns a fully built wrapper. When building yields null nothing is cached and
                // null is returned.
                saveCachedSyntheticMethodForCallCallbacks(methodInst,
                        beforeCallback, afterCallback, exceptionCallback,
                        originalCallingMethod, verifyTargetClassName,
                        calledMethodIsStatic, newMethod);
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                    "buildAndInstrumentSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackMethod beforeCallbackMethod, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackMethod afterCallbackMethod, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "ICallbackMethod exceptionCallbackMethod, "
                            + "String consumerMaskFieldName, "
                            + "ClassNode callbackClassNode, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClassName)", newMethod);
        }
        return newMethod;
    }

    /**
     * Return a cached method if we have it else return null.
     */
    private MethodNode getCachedSyntheticMethodForCallCallbacks(
            MethodInsnNode methodInst, ICallbackToInstrument beforeCallback,
            ICallbackToInstrument afterCallback,
            ICallbackToInstrument exceptionCallback,
            MethodNode originalCallingMethod, String verifyTargetClass,
            boolean originalCallIsStatic) {

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                    this,
                    "getCachedSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClass, "
                            + "boolean originalCallIsStatic)", new Object[] {
                            methodInst, beforeCallback, beforeCallback,
                            exceptionCallback, originalCallingMethod,
                            verifyTargetClass,
                            new Boolean(originalCallIsStatic) });
        }

        // Lookup relies on CachedSyntheticMethodKey equality across all seven values; a change in
        // any one of them gives a cache miss.
        CachedSyntheticMethodKey key = new CachedSyntheticMethodKey(
                methodInst, beforeCallback, afterCallback, exceptionCallback,
                originalCallingMethod, verifyTargetClass, originalCallIsStatic);
        MethodNode returnMethod = (MethodNode) mapOfCachedSyntheticMethods
                .get(key);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                    this,
                    "getCachedSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClass, "
                            + "boolean originalCallIsStatic)", returnMethod);
        }
        return returnMethod;
    }

    /**
     * Cache the instrumented synthetic method
     */
    private void saveCachedSyntheticMethodForCallCallbacks(
            MethodInsnNode methodInst, ICallbackToInstrument beforeCallback,
            ICallbackToInstrument afterCallback,
            ICallbackToInstrument exceptionCallback,
            MethodNode originalCallingMethod, String verifyTargetClass,
            boolean originalCallIsStatic, MethodNode method) {

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                    this,
                    "saveCachedSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClass, "
                            + "boolean originalCallIsStatic, "
                            + "MethodNode method)", new Object[] { methodInst,
                            beforeCallback, beforeCallback, exceptionCallback,
                            originalCallingMethod, verifyTargetClass,
                            new Boolean(originalCallIsStatic), method });
        }

        CachedSyntheticMethodKey key = new CachedSyntheticMethodKey(
                methodInst, beforeCallback, afterCallback, exceptionCallback,
                originalCallingMethod, verifyTargetClass, originalCallIsStatic);
        // A key equal to an existing entry replaces the earlier method, so one wrapper is kept for
        // each combination.
        mapOfCachedSyntheticMethods.put(key, method);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                    this,
                    "saveCachedSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClass, "
                            + "boolean originalCallIsStatic, "
                            + "MethodNode method)");
        }
    }


    /**
     * Builds a new method for a CALL/CALLBACK scenario. This method
     * will contain an exact copy of the call instruction: INVOKEVIRTUAL,
     * INVOKESPECIAL, INVOKESTATIC or INVOKEINTERFACE. The
     * new method will generate the code to load the object stored in the
     * variable on the bottom of the stack onto the top of the stack, followed
     * by any parms that need to be sent with the call.
     *
     * @return		A new method that encapsulates the CALL/CALLBACK.
     */
    private MethodNode buildSyntheticMethodForCallCallbacks( MethodInsnNode methodInst )
    throws UnableToInstrumentException {
    	// Entry and exit tracing is guarded by isLogging so the argument objects are not built
    	// when DEBUG_MID is off.
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.entry (LogLevel.DEBUG_MID, this,"buildSyntheticMethodForCallCallbacks(MethodInsnNode methodInst)",methodInst);

    	// Stays null if the first statement in the try block fails. Both synthetic builders share
    	// syntheticMethodNameIndex and pre-increment it, so names start at _cyn_call_synthetic_1
    	// and never repeat within one Probifier.
    	MethodNode newMethod = null;

    	try{
    		// Compute the descriptor for the new method. This is going to
    		// be the parms of the call instruction, in addition to the parm to
    		// the left of the desired parms.
    		StringBuffer methodSignature = new StringBuffer(methodInst.desc);

    		// Retrieve the name of the class that is being called, converted into
    		// the internal form, since that is what is stored in the call instruction.
    		JavaType classBeingCalled = JavaType.getTypeFor( internalizeClassName( methodInst.owner ) );

    		// If this is not the case of a static call (where the class is stored
    		// as part of the instruction, as you would expect), insert the
    		// class signature into the parm list (as a parm on the left of the
    		// parm list). This is because all non-static methods pass in
    		// a parm that contains the object whose method is being invoked.
    		if( methodInst.getOpcode() != Opcodes.INVOKESTATIC ){
    			// The descriptor always starts with "(", so inserting at index 1 makes the
    			// receiver type the first parm of the static synthetic method. For example, a call
    			// to an instance method of java/lang/String with descriptor "(I)V" becomes
    			// "(Ljava/lang/String;I)V".
    			methodSignature.insert( 1, classBeingCalled.getSignatureRepresentation() );
    		}

    		// Insert a parm at the end of the parm list to contain the current
    		// item we are instrumenting.
    		JavaType callingClass = JavaType.getTypeFor( internalizeClassName( cn.name ) );

    		// The calling class is inserted just before ")" so it becomes the last parm.
    		// Continuing the example with a calling class com/x/Foo, the descriptor becomes
    		// "(Ljava/lang/String;ILcom/x/Foo;)V". The return type is left untouched, so the
    		// synthetic method returns exactly what the original call returns.
    		int indexOfRightParen = methodSignature.indexOf(")");
    		methodSignature.insert( indexOfRightParen, callingClass.getSignatureRepresentation() );

    		// Mark the new method as private, static and synthetic.
    		int newMethodAccess = Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC;

    		// Generate a name for the new method.
    		String newMethodName = new StringBuffer("_cyn_call_synthetic_").append(Integer.toString(++syntheticMethodNameIndex)).toString();

    		// Create the new method.
    		newMethod = new MethodNode( newMethodAccess, newMethodName, methodSignature.toString(), null, null);

    		// Retrieve the parms for the new method.
    		JavaType[] parmsToSyntheticMethod = JavaType.getParmsFromMethodSignature(methodSignature.toString());

    		// Retrieve the parms for the method that is being called, and that
    		// we are delegating to.
    		JavaType[] parmsToOriginalCalledMethod = JavaType.getParmsFromMethodSignature(methodInst.desc);

    		// Retrive the return type from the original method being called.
    		JavaType returnFromOriginalCalledMethod = JavaType.getReturnFromMethodSignature(methodInst.desc);

    		// Set the locals to the number of parms.
    		newMethod.maxLocals = getNumLocVariablesRequiredForArguments( newMethod.access, parmsToSyntheticMethod );

    		// Flag used to indicate whether the code for the call has already
    		// been generated.
    		boolean callGenerated = false;

			// If this is an INVOKESPECIAL or INVOKEVIRTUAL, then we might want to consider
			// calling a synthetic method to handle the instrumented call. For these cases
			// we will check to see if the method we are invoking is a protected method
			// in a superclass. If so, we will generate an INVOKESPECIAL to a SYNTHETIC
			// instance method in this class to handle the CALL/CALLBACK.
			if ( ((methodInst.getOpcode() == Opcodes.INVOKESPECIAL) ||
				  (methodInst.getOpcode() == Opcodes.INVOKEVIRTUAL)) ) {

				// Only look further if this class extends the class referenced
				// by the INVOKESPECIAL/INVOKEVIRTUAL.
				String classNameBeingInvoked = internalizeClassName( methodInst.owner );
				// The protected-method path is only taken when the class being instrumented
				// extends the call target. For any other class, the plain delegating call
				// generated below is used.
				if ( loadedClass.doesClassExtend( classNameBeingInvoked, false ) ){
					// We will now create a FAKE MethodNode, and then see if it is
					// resolved by the GetSuperClassContaining... Method.
					MethodNode fakeMethod = new MethodNode( 0, methodInst.name, methodInst.desc, null, null );
					// The owner of the call must be resolvable as a ClassNode before its method
					// implementations can be searched. If it cannot be resolved, the whole
					// instrumentation of this call fails rather than falling back to the plain
					// call.
					ClassNode classBeingInvoked = createClassNodeForClass( methodInst.owner );
					if ( classBeingInvoked  == null ){
						throw new UnableToInstrumentException(
							new StringBuffer("Unable to instrument call instruction because ")
							  .append("unable to locate call target class ")
							    .append(methodInst.owner)
							      .append(" of current BCId class ")
							        .append(cn.name)
		                            .toString() );
					}
					// The fake MethodNode carries only the name and descriptor from the
					// instruction. It is used purely as a lookup key for the implementing class in
					// the hierarchy.
					BCIHelper.ClassAndMethod classAndMethod =
						getSuperclassContainingImplementationOf( classBeingInvoked, fakeMethod );
					// A null result means no implementation was found. In that case callGenerated
					// stays false and the plain delegating call is generated instead.
					if ( classAndMethod != null ){
						// At this point we have found a Class, and MethodNode that have the same
						// signature and name of the method all described by the INVOKE instruction
						// whose call is being instrumented. Now we will check to see if it is marked
						// PROTECTED. If so, we will generate a SYNTHETIC instance level Method, and then
						// put an INVOKESPECIAL to it. Otherwise, we will leave it alone.
						if ( ( classAndMethod.methodNode.access & Opcodes.ACC_PROTECTED ) > 0 ){

							// This is a protected instance method, so we will generate an instance method
							// in the CURRENT CLASS, using the same signature and behaviour as
							// the super class method we were called with. We will then call that method.
							MethodNode newInstanceMethod = buildSyntheticInstanceMethodForCallCallbacks( methodInst );

							// Pass along the newly created Synthetic Method to be written to the class.
							defineNewMethod( newInstanceMethod );

							// Flag the class as having been modified.
							classIsModified = true;

							// Load the reference the newly created method is invoked on.
							newMethod.instructions.add( generateLoadParameterInstruction( 8, parmsToSyntheticMethod, parmsToSyntheticMethod.length -1 ) );

							// Load the parms.
							newMethod.instructions.add( getInstructionsToPrepareInstrumentedCall( methodInst, parmsToOriginalCalledMethod, 1 ));

							// Generate an INVOKESPECIAL to the synthetic method.
							newMethod.instructions.add( factory.generateInvokeSpecial( externalizeClassName( cn.name ), newInstanceMethod.name, newInstanceMethod.desc));

							// Flag that the call has been generated.
							callGenerated = true;
						}
					}
				}
			}

    		// If the call has not already been generated, go ahead and
    		// do it now.
    		if( !callGenerated ){

				// Index of the first parm; zero (0) for static calls.
    			int offsetOfFirstParm = 0;

    			// Generate the code to load the reference to the object onto the stack.
    			if( methodInst.getOpcode() != Opcodes.INVOKESTATIC ){
    				// ALOAD 0 - Load the object onto the top of the stack.
    				newMethod.instructions.add( factory.generateALoad(0));

    				// For non-static methods the actual first parm above the object
    				// reference will be at offset == 1.
    				offsetOfFirstParm = 1;
    			}

    			// Generate instructions to load the parms onto the stack, in preparation for
    			// delegating the call.
    			newMethod.instructions.add( getInstructionsToPrepareInstrumentedCall( methodInst, parmsToOriginalCalledMethod, offsetOfFirstParm ));

    			// Generate the call.
    			AbstractInsnNode invokeInstruction = null;

    			// Branch based on the opcode.
    			switch( methodInst.getOpcode() ){
    			// Each case reissues the original instruction's opcode with the same owner, name
    			// and descriptor. The delegated call therefore resolves exactly as it did at the
    			// original call site.
    			case Opcodes.INVOKESTATIC:
    				invokeInstruction = factory.generateInvokeStatic(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKESPECIAL:
    				invokeInstruction = factory.generateInvokeSpecial(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKEVIRTUAL:
    				invokeInstruction = factory.generateInvokeVirtual(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKEINTERFACE:
    				invokeInstruction = factory.generateInvokeInterface(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			}

    			// Write the Call instruction
    			newMethod.instructions.add( invokeInstruction );
    		}

    		// Now that we have finished writing the CALL, we can also write the return
    		// instruction for the method (the Call of the Synthetic Method)
    		AbstractInsnNode returnInstruction = null;

    		// If the return from the method being called is not void, generate a return
    		// of the appropriate type.
    		if( returnFromOriginalCalledMethod != null &&
    				!returnFromOriginalCalledMethod.getExternalRepresentation().equals(voidTypeString)){

    			// For objects (references) the return instruction is ARETURN, else,
    			// it is either IRETURN, LRETURN, etc, depending on the primitive retrun type.
    			if( returnFromOriginalCalledMethod.isPrimitive() == false ){
    				// Any non-void, non-primitive return, including arrays, is returned by
    				// reference.
    				returnInstruction = factory.generateARETURN();
    			}else{
    				// Primitive returns need the opcode that matches their type, such as IRETURN
    				// or LRETURN, so the returned value's width and kind line up with the
    				// descriptor.
    				returnInstruction = getPrimitiveReturnInstruction(returnFromOriginalCalledMethod);
    			}
    		}else{
    			// The return type is void.
    			returnInstruction = factory.generateRETURN();
    		}

    		// Add the return instruction
    		newMethod.instructions.add( returnInstruction );
    	}catch( UnableToInstrumentException utie ){
    		// An UnableToInstrumentException is rethrown as is, so its specific message is not
    		// re-wrapped or logged a second time by the generic handler below.
    		throw utie;
    	}catch( Throwable t ){
    		if (traceLogger.isLogging (LogLevel.ERROR))
    			traceLogger.exception (LogLevel.ERROR, this, "buildSyntheticMethodForCallCallbacks(MethodInsnNode methodInst)", t);

    		// Any other failure is logged and then converted to UnableToInstrumentException. Only
    		// the message survives the conversion; the original stack trace is not chained.
    		throw new UnableToInstrumentException( t.getMessage() );
    	}

    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.exit (LogLevel.DEBUG_MID, this,"buildSyntheticMethodForCallCallbacks(MethodInsnNode methodInst)",newMethod);

    	return newMethod;
    }

    /**
     * Takes the parms to the call method, and builds a set of load instructions to pass
     * the parms to the method that does the call.
     *
     * @param methodInst The MethodInsn from which we get the parms to the method being called.
     * @param parmsToOriginalCalledMethod The types of the parms to the method being called.
     * @param offsetOfFirstParm The offset of the first parm that we care about.
     *
     * @return The <code>InsnList</code> to process the parms.
     */
    private InsnList getInstructionsToPrepareInstrumentedCall(
    		MethodInsnNode methodInst,
    		JavaType[] parmsToOriginalCalledMethod,
    		int offsetOfFirstParm ){

    	// Guarded at DEBUG_MAX, because building the string form of the parm array costs work on
    	// every call.
    	if (traceLogger.isLogging (LogLevel.DEBUG_MAX))
    		traceLogger.entry
    			(LogLevel.DEBUG_MAX, this,
    			 "getInstructionsToPrepareInstrumentedCall(MethodInsnNode methodInst, JavaType[] parmsToOriginalCalledMethod)",
    			 new Object[]{methodInst, createStringFromArray(parmsToOriginalCalledMethod), new Integer(offsetOfFirstParm)});

    	// The <code>InsnList</code> to return.
    	InsnList returnInstructionList = new InsnList();

    	// Slots advance by each parm's local variable size rather than by one, because long and
    	// double take two slots. For example, parms (J, I) starting at offset 1 produce a long
    	// load from slot 1 and ILOAD 3.
    	int offsetOfNextParm = offsetOfFirstParm;

    	// Loop through all of the parms, and generate a load instruction to load
    	// each one onto the stack. Also update the target slot by the number of
    	// local variable slots each parm takes.
    	for( int i = 0; i < parmsToOriginalCalledMethod.length; i++ ){
    		// If the parm is an object (reference type) generate a simple ALOAD,
    		// Otherwise, generate the corresponding load instruction, ie, ILOAD etc...
    		if( !parmsToOriginalCalledMethod[i].isPrimitive() ){
    			// Reference parms of any type, including arrays, load with ALOAD.
    			returnInstructionList.add( factory.generateALoad( offsetOfNextParm ));
    		}else{
    			// Primitive parms need the load opcode that matches their type, such as ILOAD,
    			// LLOAD, FLOAD or DLOAD.
    			returnInstructionList.add( getPrimitiveLoadInstruction( parmsToOriginalCalledMethod[i], offsetOfNextParm));
    		}

    		// Add in the actuall number of local variables required to store the argument.
    		offsetOfNextParm += parmsToOriginalCalledMethod[i].getLocalVariableSize();
    	}

    	if (traceLogger.isLogging (LogLevel.DEBUG_MAX))
    		traceLogger.exit
    			(LogLevel.DEBUG_MAX, this,
    			 "getInstructionsToPrepareInstrumentedCall(MethodInsnNode methodInst, JavaType[] parmsToOriginalCalledMethod)",
    			 returnInstructionList);

    	// When the called method has no parms, the returned list is empty.
    	return returnInstructionList;
    }

    /**
     * Builds a NEW Instance method that is able to RECEIVE the CALL -
     * CALLBACK of a method marked protected in a superclass, when that call
     * was invoked using an INVOKEVIRTUAL or an INVOKESPECIAL Opcode. This
     * method will contain an exact copy of the call instruction: INVOKEVIRTUAL,
     * INVOKESPECIAL, or INVOKEINTERFACE. The new method will load the 'this'
     * reference followed by its own parms, and delegate the call.
     *
     * @return		A new method that encapsulates the CALL/CALLBACK.
     */
    private MethodNode buildSyntheticInstanceMethodForCallCallbacks( MethodInsnNode methodInst )
    throws UnableToInstrumentException{
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.entry (LogLevel.DEBUG_MID, this,"buildSyntheticInstanceMethodForCallCallbacks(MethodInsnNode methodInst)",methodInst);

    	MethodNode newMethod = null;

    	// This builder is an instance method, so slot 0 holds this. Its descriptor is the original
    	// call's descriptor, which has no extra receiver or caller parm, so parms are loaded
    	// starting at slot 1.
    	try{
    		// Generate a name for the new method.
    		String newMethodName =
    			new StringBuffer("_cyn_call_synthetic_").append(Integer.toString(++syntheticMethodNameIndex)).toString();

    		// Create the new method as private and synthetic.
    		newMethod = new MethodNode( Opcodes.ACC_PRIVATE | Opcodes.ACC_SYNTHETIC, newMethodName, methodInst.desc, null, null);

    		// Retrieve the parms for the new method.
    		JavaType[] parmsToSyntheticMethod =
    			JavaType.getParmsFromMethodSignature(methodInst.desc);

    		// Retrive the return type from the original method being called.
    		JavaType returnFromOriginalCalledMethod =
    			JavaType.getReturnFromMethodSignature(methodInst.desc);

    		// Set the locals to the number of parms.
    		newMethod.maxLocals =
    			getNumLocVariablesRequiredForArguments( newMethod.access, parmsToSyntheticMethod );

    		// Load reference 0 (the this pointer).
    		newMethod.instructions.add( factory.generateALoad( 0 ));

    		// Load the other parms.
    		newMethod.instructions.add(
    				getInstructionsToPrepareInstrumentedCall( methodInst, parmsToSyntheticMethod, 1 ));

    		// Generate the call.
    		AbstractInsnNode invokeInstruction = null;

    		// Branch based on the opcode.
    		switch( methodInst.getOpcode() ){
    			// There is no INVOKESTATIC case. This builder is only reached from the
    			// INVOKESPECIAL/INVOKEVIRTUAL branch, where the target is an instance method.
    			case Opcodes.INVOKESPECIAL:
    				invokeInstruction = factory.generateInvokeSpecial(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKEVIRTUAL:
    				invokeInstruction = factory.generateInvokeVirtual(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKEINTERFACE:
    				invokeInstruction = factory.generateInvokeInterface(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    		}

    		// Add the call to the method.
    		newMethod.instructions.add( invokeInstruction );

    		// Now that we have finished writing the CALL, we can also write the return
    		// instruction for the method (the Call of the Synthetic Method)
    		AbstractInsnNode returnInstruction = null;

    		// If the return from the method being called is not void, generate a return
    		// of the appropriate type.
    		if( returnFromOriginalCalledMethod != null &&
    				!returnFromOriginalCalledMethod.getExternalRepresentation().equals(voidTypeString)){

    			// For objects (references) the return instruction is ARETURN, else,
    			// it is either IRETURN, LRETURN, etc, depending on the primitive retrun type.
    			if( returnFromOriginalCalledMethod.isPrimitive() == false ){
    				returnInstruction = factory.generateARETURN();
    			}else{
    				returnInstruction = getPrimitiveReturnInstruction(returnFromOriginalCalledMethod);
    			}
    		}else{
    			// The return type is void.
    			returnInstruction = factory.generateRETURN();
    		}

    		// Add the return instruction
    		newMethod.instructions.add( returnInstruction );
    	}catch( Throwable t ){
    		// This failure path logs an exit, with newMethod possibly still null, before
    		// converting the Throwable to UnableToInstrumentException.
    		if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    			traceLogger.exit (LogLevel.DEBUG_MID, this,"buildSyntheticInstanceMethodForCallCallbacks(MethodInsnNode methodInst)",newMethod);

    		throw new UnableToInstrumentException( t.getMessage() );
    	}

    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.exit (LogLevel.DEBUG_MID, this,"buildSyntheticInstanceMethodForCallCallbacks(MethodInsnNode methodInst)",newMethod);

    	return newMethod;
    }


    /**
     * Stores all the instructions that are to be inserted in the 'catch'
     * location for any instrumented method.
     *
     * @param method			The method being instrumented.
     * @param catchCallback		The callback to be inserted as the catchCallback.
     * @param catchCallbackMethod The callback method of the catch callback.
     * @param consumerMaskFieldName Name of the Consumer Mask Field.
     * @param methodStatus	Tracks the status of probfication of the current method.
     * @param callbackClassNode	The class that stores the catch callback method.
     */
    private InsnList getCatchInstructionList(
    		MethodNode method,
    		ICallbackToInstrument catchCallback,
    		ICallbackMethod catchCallbackMethod,
    		String consumerMaskFieldName,
    		BCIHelper.MethodStatus methodStatus,
    		ClassNode callbackClassNode )
    throws UnableToInstrumentException {
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.entry (LogLevel.DEBUG_MID, this,
    				"instrumentCatches(MethodNode method, ICallbackToInstrument catchCallback, " +
    				"ICallbackMethod catchCallbackMethod, String consumerMaskFieldName, " +
    				"MethodStatus methodStatus, ClassNode callbackClassNode)",
    				new Object[]{method,catchCallback,catchCallbackMethod,consumerMaskFieldName,
    					methodStatus, callbackClassNode});

    	// Instructions are collected here and returned, not inserted. The caller decides where in
    	// the method they go.
    	InsnList returnList = new InsnList();

    	// Create the label to branch around.
    	LabelNode branchAround = new LabelNode(new Label());

    	// If this callback has a condition (condition type 1), we will generate
    	// a conditional call. Otherwise, a straight up call will do.
    	if( catchCallback.getCallbackConditionType() == 1 ){

    		// If we have saved the exit required boolean to a
    		// variable then we will simply load and test it. It
    		// is plain and simple.
    		if( methodStatus.exitRequiredBoolLocVar >= 0 ){
    			// The saved boolean is tested with ILOAD followed by a jump when the value equals
    			// zero. When no exit is required, control goes straight to branchAround and the
    			// callback is skipped.
    			returnList.add( factory.generateILoad( methodStatus.exitRequiredBoolLocVar ));
    			returnList.add( factory.generateIfJump( "eq", branchAround ));
    		}else{
    			// This branch is used only when the exit-required flag was never stored in a
    			// local, which a negative slot index indicates.
    			String familyName = catchCallbackMethod.getCallbackClass().getFamilyName();

    			// Without a family name no consumer-mask test is generated. The callback then runs
    			// unconditionally even though its condition type is 1.
    			if( familyName != null ){
    				// This flag is required to determine whether the Current EntryConsumerMask
    				// should be restored to the current consumer mask.
    				boolean saveConsumerMask = consumerMaskRequiredByCallback( catchCallback );

    				// Add an instruction to test the CMask.
    				returnList.add( getInstructionsToTestConditionalCallback(
    						familyName,
    						consumerMaskFieldName,
    						branchAround,
    						methodStatus,
    						saveConsumerMask,
    						catchCallbackMethod ));
    			}
    		}
    	}

    	// Create the load instructions to load up the
    	// parameters required by the catch callback.
    	ICallbackParm[] callbackParms = catchCallback.getCallbackParms();
    	// A null or empty parm array generates no loads. In that case the callback method must
    	// take no arguments for the INVOKESTATIC below to match.
    	if( callbackParms != null && callbackParms.length > 0 ){

    		// Retrieve the instructions to generate the parms to the call
    		// (parm kind 5 marks catch parms).
    		InsnList prepInstructions = prepCallStackWithParms(
    				method,
    				callbackParms,
    				catchCallbackMethod,
    				methodStatus,
    				CONTEXT_CATCH, consumerMaskFieldName);

    		// If the preperation instructions for the parms aren't null
    		// add them to the instruction list.
    		if( prepInstructions != null ){
    			// prepCallStackWithParms may return null, which means nothing is added to the
    			// list.
    			returnList.add(prepInstructions);
    		}
    	}

    	// The callback method is going to be static, so we can generate a
    	// simple INVOKESTATIC.
    	returnList.add( factory.generateInvokeStatic(
    			externalizeClassName( callbackClassNode.name ),
    			catchCallbackMethod.getMethodName(),
    			catchCallbackMethod.getMethodSignature()));

    	// If the type of the return isn't void, then it means that something
    	// got returned by the callback methdo, and we will have to generate
    	// a pop to get rid of it.
    	JavaType callbackReturnType = catchCallbackMethod.getReturnType();
    	// A non-void callback result would be left on the operand stack. It is popped so the stack
    	// depth at branchAround is the same whether the callback was skipped or called.
    	if( callbackReturnType != null &&
    			!callbackReturnType.getExternalRepresentation().equals(voidTypeString) ){
    		// A single POP is emitted, which fits one-slot results. A long or double result takes
    		// two stack slots.
    		returnList.add( factory.generatePop());
    	}

    	// This is the label to branch around the callback.
    	returnList.add( branchAround );

    	// The trace text names instrumentCatches rather than this method's own name.
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.exit (LogLevel.DEBUG_MID, this,
    				"instrumentCatches(MethodNode method, ICallbackToInstrument catchCallback, " +
    				"ICallbackMethod catchCallbackMethod, String consumerMaskFieldName," +
    				" MethodStatus methodStatus, ClassNode callbackClassNode)",					returnList);

    	// The list starts with an optional condition test, then the parm loads, the static call
    	// and an optional pop, and it always ends with the branchAround label.
    	return returnList;
    }

    /**
     * Used to insert a new list of instructions at the specified location in the current
     * InsnList. This convenience function can be used to clear up code.
     *
     */
    static void insertNewInstructionsAt( InsnList insertFrom, InsnList insertInto, int insertAt ){

    	// Static so it can be used without an instance, which is why the trace uses
    	// Probifier.class in place of this.
    	if (traceLogger.isLogging (LogLevel.DEBUG_MAX))
    		traceLogger.entry (LogLevel.DEBUG_MAX, Probifier.class,
    				"insertNewInstructionsAt(InsnList insertFrom, InsnList insertInto, int insertAt)",
    				new Object[]{insertFrom,insertInto,new Integer(insertAt)});

    	// The instruction in front of which the new instructions are inserted.
    	AbstractInsnNode instInFrontOf = insertInto.get( insertAt );

    	// The new instructions go before the instruction currently at insertAt, so that
    	// instruction and everything after it shift down. The instructions are moved out of
    	// insertFrom, which ends up empty.
    	insertInto.insertBefore( instInFrontOf, insertFrom);

    	if (traceLogger.isLogging (LogLevel.DEBUG_MAX))
    		traceLogger.exit (LogLevel.DEBUG_MAX, Probifier.class,
    				"insertNewInstructionsAt(InsnList insertFrom, InsnList insertInto, int insertAt)");
    }

    /**
     * Instruments any catch blocks for the current method.
     *
     * @param method		The method being instrumented.
     * @param cti			Description of callback to be inserted.
     * @param callbackMethod	The callback method that catches the exceptions.
     * @param consumerMaskFieldName Name of consumer mask field (for JVM specific callbacks)
     * @param methodStatus  Description of state to date of the BCIdMethod in question.
     * @param callbackClassNode The class that contains the callback.
     *
     * @throws UnableToInstrumentException
     */
    private void instrumentMethodException(
    		MethodNode method,
    		ICallbackToInstrument cti,
    		ICallbackMethod callbackMethod,
    		String consumerMaskFieldName,
    		BCIHelper.MethodStatus methodStatus,
    		ClassNode callbackClassNode )
    throws UnableToInstrumentException {

    	// Delegate to the full version, using location code 3 (method exception).
    	instrumentMethodException( method, cti, callbackMethod,
    			consumerMaskFieldName, methodStatus,
    				callbackClassNode, null, null, null, null, false,
    					CONTEXT_METHOD_CALL_EXCEPTION, null);

    }

    /**
     * Modify any method with a find/set on the specified fields.
     *
     * @param	findSetFields	The fields to modify.
     * @param	listOfCallbackClasses	List of all callback classes.
     *
     * @throws UnableToInstrumentException On error.
     */
    private boolean modifyFindSetFields( IFindSetField[] findSetFields, List listOfCallbackClasses )
    throws UnableToInstrumentException {
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.entry (LogLevel.DEBUG_MID, this,
    				"modifyFindSetFields(IFindSetField[] findSetFields, List listOfCallbackClasses)",
    				createStringFromArray(findSetFields), listOfCallbackClasses);

    	// False flag to indicate we didn't do anything (yet)
    	boolean foundAtLeastOne = false;

    	// Get all of the methods in the class. If no methods, skip it.
    	List listOfMethods = cn.methods;

    	// A null method list is treated as no methods, and the method returns false.
    	if( listOfMethods != null ){
    		// Loop through the methods to find out if the method contains
    		// a field find/set we are suppposed to modify.
    		Iterator methodIter = listOfMethods.iterator();
    		// Every method is scanned even after one match, so all matching field accesses are
    		// modified. Synthetic methods are skipped, which includes the _cyn_call_synthetic_
    		// methods generated here because they carry ACC_SYNTHETIC.
    		while( methodIter.hasNext() ){
    			MethodNode method = (MethodNode) methodIter.next();

    			// Skip synthetic methods.
    			if( ( method.access & Opcodes.ACC_SYNTHETIC ) == 0 ){
    				// If we touched any method, then we will set the field
    				// to true.
    				if ( findFieldSetsInMethod( method, findSetFields, listOfCallbackClasses )) {
    					// The result is true if at least one non-synthetic method was changed by
    					// findFieldSetsInMethod.
    					foundAtLeastOne = true;
    				}
    			}
    		}
    	}

    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.exit (LogLevel.DEBUG_MID, this,
    				"modifyFindSetFields(IFindSetField[] findSetFields, List listOfCallbackClasses)",foundAtLeastOne);

    	return foundAtLeastOne;
    }


    /**
     * This method adds the exception exit instructions for the instrumented method.
     * 
     * @param method
     * @param cti
     * @param callbackMethod
     * @param consumerMaskFieldName
     * @param methodStatus
     * @param callbackClassNode
     * @param originalCallingMethod
     * @param calledClassName
     * @param calledMethodName
     * @param calledMethodSignature
     * @param calledMethodIsStatic
     * @param context
     * @param verifyTargetClass
     * @throws UnableToInstrumentException
     */
    private void instrumentMethodException(MethodNode method,
            ICallbackToInstrument cti, ICallbackMethod callbackMethod,
            String consumerMaskFieldName,
            MethodStatus methodStatus, ClassNode callbackClassNode,
            MethodNode originalCallingMethod, String calledClassName,
            String calledMethodName, String calledMethodSignature,
            boolean calledMethodIsStatic, byte context,
            String verifyTargetClass) throws UnableToInstrumentException {
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger
                    .entry(LogLevel.DEBUG_MID,
                            this,
                            "instrumentMethodException(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode, MethodNode originalCallingMethod, String calledClassName, String calledMethodName, String calledMethodSignature, boolean calledMethodIsStatic, byte contextString verifyTargetClass)",
                            new Object[] { method, cti, callbackMethod,
                                    consumerMaskFieldName, methodStatus,
                                    callbackClassNode, originalCallingMethod,
                                    calledClassName, calledMethodName,
                                    calledMethodSignature,
                                    new Boolean(calledMethodIsStatic),
                                    new Byte(context), verifyTargetClass });
        }
        callbackMethod = createCallbackMethodWrapper(callbackMethod,
                callbackClassNode);

        InsnList instructionList = method.instructions;

        // The catch range has to start at the very beginning of the method; if no earlier
        // instrumentation placed a label there, one is inserted at index 0.
        if (methodStatus.startOfMethodLabel == null) {
            // need to make sure we have a start of method label in case one was
            // not
            // previously created.
            methodStatus.startOfMethodLabel = new LabelNode(new Label());
            instructionList.insert(methodStatus.startOfMethodLabel);
        }

        InsnList newInstructionList = new InsnList();

        LabelNode endOfMethodLabel = new LabelNode(new Label()); 
        // This label ends the protected range and also serves as the handler entry, so the handler
        // code below is not covered by its own try block.
        newInstructionList.add(endOfMethodLabel); // add an end of method label for the
                                            // try/catch block that we will
                                            // create.

        LabelNode throwLabel = new LabelNode(new Label()); // used to jump

        // Condition type 1 makes the exception callback conditional; when the test fails, control
        // jumps straight to throwLabel and the callback is skipped.
        if (cti.getCallbackConditionType() == 1) {

            // See if we have an exitRequired boolean

            if (methodStatus.exitRequiredBoolLocVar >= 0) {
                // we have an exit required boolean, we can save the conditional
                // callback.
                // We will instead add a conditional that will test whether the
                // exit required
                // var during any exceptional exit situation.
                newInstructionList.add(factory
                        .generateILoad(methodStatus.exitRequiredBoolLocVar));
                // The "eq" test branches when the int is 0, that is, when the flag is false.
                newInstructionList.add(factory.generateIfJump("eq",
                        throwLabel));

            } else {
                String familyName = callbackMethod.getCallbackClass()
                        .getFamilyName();
                // need to check for this in the before method as well as this
                // method
                if (familyName != null) {
                    newInstructionList.add(getInstructionsToTestConditionalCallback(
                                        familyName, consumerMaskFieldName,
                                        throwLabel, null, false, callbackMethod));
                }

                // Context 8 is the call-hook exception path. The target check only happens when a
                // non-empty class name is configured.
                if (context == CONTEXT_INVOCATION_EXCEPTION
                        && verifyTargetClass != null
                        && verifyTargetClass.length() > 0) {
                    // if we have a verify target class, we will add it to the
                    // conditional condition.
                    AbstractInsnNode pushTargetObjectInstruction = null;
                    // A static call has no receiver, so null is what gets tested against the
                    // target class.
                    if (!(calledMethodIsStatic)) {
                        // if non-static, target object is stored in location
                        // var 0
                        pushTargetObjectInstruction = factory.generateALoad(0);
                    } else {
                        // it's static, so there is no target object
                        pushTargetObjectInstruction = factory
                                .generateAConstNull();
                    }

                    LabelNode continueLabel = new LabelNode(new Label());
                    newInstructionList
                            .add(createVerifyInstanceOfInstructions(
                                    method,
                                    pushTargetObjectInstruction,
                                    verifyTargetClass,
                                    throwLabel,
                                    continueLabel,
                                    methodStatus, throwableType));
                    // A matching instanceof falls through here; a mismatch jumps to throwLabel.
                    newInstructionList.add(continueLabel);
                }
            }
        }

        // now we will call prepCallStackWithParms to add the parms we need for
        // the callback call.
        int calledMethodAccess = calledMethodIsStatic ? Opcodes.ACC_STATIC : 0;

        // ACC_STATIC is 0X8, and misc flag we use for synthetic methods to
        // denote when they are static.
        ICallbackParm[] callbackParms = cti.getCallbackParms();
        // first see if there even are any parms.

        MethodNode originalMethod = method;
        MethodNode syntheticCallingMethod = null;
        // In call hooks the parm data comes from the method that made the call, while the
        // synthetic wrapper supplies its own parameter layout.
        if (context == CONTEXT_INVOCATION_EXCEPTION) {
            originalMethod = originalCallingMethod;
            syntheticCallingMethod = method;
        }

        // With no parms declared, the callback is called without arguments.
        if (callbackParms != null && callbackParms.length > 0) {
            InsnList prepInstructions = prepCallStackWithParms(
                    originalMethod, callbackParms, callbackMethod,
                    methodStatus, context, consumerMaskFieldName,
                    calledClassName, calledMethodName, calledMethodSignature,
                    calledMethodAccess, syntheticCallingMethod);

            if (prepInstructions != null) {
                newInstructionList.add(prepInstructions);
            }
        }

        newInstructionList
                .add(factory.generateInvokeStatic(externalizeClassName(callbackClassNode.name),
                                callbackMethod.getMethodName(), callbackMethod
                                        .getMethodSignature()));

        JavaType callbackReturnType = callbackMethod.getReturnType();
        // A non-void callback result is discarded so that only the original throwable is left on
        // the stack for ATHROW.
        if (callbackReturnType != null
                && !callbackReturnType.getExternalRepresentation()
                        .equals(voidTypeString)) {
            newInstructionList.add(factory.generatePop());
        }
        
        // Both the skipped path and the path that made the callback reach here with only the
        // throwable on the stack, which keeps the stack consistent where the two paths join.
        newInstructionList.add(throwLabel);
        
        // The throwable is always rethrown, so the method's exception behaviour is the same with
        // or without the callback.
        newInstructionList.add(factory.generateAThrow()); // rethrow the exception
                                                    
        
        instructionList.add(newInstructionList);

        // the instructions need to be added after the instruction list so
        // that any
        // jump destinations are defined before they the end of method label
        // used in the
        // newTryCatchBlock is defined.
        TryCatchBlockNode newTryCatchBlock = new TryCatchBlockNode(
                methodStatus.startOfMethodLabel, endOfMethodLabel,
                endOfMethodLabel, externalizeClassName("java.lang.Throwable"));
        // It is appended after existing handlers, so any catch blocks already in the method are
        // checked first; this one only sees exceptions they do not handle.
        method.tryCatchBlocks.add(newTryCatchBlock);

        // Now that we changed the method. we will flag the class as modified.
        classIsModified = true;

        if (bciTraceLoggerEnabled) {
            defineTraceMessage("Injected method exception exit instructions for method "
                    + method.name);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger
                    .exit(LogLevel.DEBUG_MID, this,
                            "instrumentMethodException(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode, MethodNode originalCallingMethod, String calledClassName, String calledMethodName, String calledMethodSignature, boolean calledMethodIsStatic, byte contextString verifyTargetClass)");
        }
    }

    private String buildDiagnosticString(MethodNode method, int parmIndex,
            ICallbackParm callbackParm, JavaType javaType,
            ICallbackMethod callbackMethod, byte context) {
        // Used only in error messages; optional parts are left out when their sentinel is null, -1
        // or a negative index.
        StringBuffer SB = new StringBuffer("BCI'd Class: ").append(
                cn.name);
        if (method != null) {
            SB.append("  MethodName: ").append(
                    methodAliasManager.getOriginalMethodName(method));
        }

        if (parmIndex >= 0) {
            SB.append("  parmIndex: ").append(Integer.toString(parmIndex));
        }

        if (callbackParm != null) {
            SB.append("  ICallbackParm: ").append(callbackParm.toString());
        }
        if (javaType != null) {
            SB.append("  JavaType: ").append(javaType.toString());
        }

        if (callbackMethod != null) {
            SB
                    .append("  ICallbackMethod: ").append(
                            callbackMethod.toString());
        }

        // -1 means that no context applies.
        if (context != -1) {
            SB.append("  context: ").append(Byte.toString(context));
        }
        return SB.toString();
    }

    private String buildDiagnosticString(MethodNode method, int parmIndex,
            ICallbackParm callbackParm, ICallbackMethod callbackMethod,
            byte context) {
        return buildDiagnosticString(method, parmIndex, callbackParm, null,
                callbackMethod, context);
    }

    /**
     * Pushes all of the required parameters to be passed to the callback method
     * onto the operand stack.
     * 
     * @param method -
     *            the MethodNode of the instrumented method.
     * @param callbackParms -
     *            an ICallbackParm array containing define parms for the
     *            callback
     * @param callbackMethod -
     *            the ICallbackMethod for the callback method being
     *            called
     * @param context -
     *            the context (i.e. before entry, before exit, after entry,
     *            after exit, exception exit, synthetic call, etc.)
     * @return - the instruction list containing the parm instruction to be
     *         pushed to the call stack
     * @throws UnableToInstrumentException
     */
    private InsnList prepCallStackWithParms(MethodNode method,
            ICallbackParm[] callbackParms, ICallbackMethod callbackMethod,
            MethodStatus methodStatus, byte context,
            String consumerMaskFieldName) throws UnableToInstrumentException {
        // This overload is for calls that are not synthetic: the called-method data is null and
        // the access is 0.
        return prepCallStackWithParms(method, callbackParms, callbackMethod,
                methodStatus, context, consumerMaskFieldName, null, null, null,
                0, null);
    }

    /**
     * Pushes all of the required parameters to be passed to the callback method
     * onto the operand stack.
     * 
     * @param method -
     *            the MethodNode of the instrumented method.
     * @param callbackParms -
     *            an ICallbackParm array containing define parms for the
     *            callback
     * @param callbackMethod -
     *            the ICallbackMethod for the callback method being
     *            called
     * @param context -
     *            the context (i.e. before entry, before exit, after entry,
     *            after exit, exception exit, synthetic call, etc.)
     * @param classNameBeingCalled -
     *            the class name that is being called (external rep). This is
     *            only used during synthetic calls
     * @param methodNameBeingCalled -
     *            the method name that is being called. Only used during
     *            synthetic calls
     * @param methodSignatureBeingCalled -
     *            the method signature of the method being called. Only used
     *            during synthetic calls
     * @return - the instruction list containing the parm instruction to be
     *         pushed to the call stack
     * @throws UnableToInstrumentException
     */
    private InsnList prepCallStackWithParms(MethodNode method,
            ICallbackParm[] callbackParms, ICallbackMethod callbackMethod,
            MethodStatus methodStatus, byte context,
            String consumerMaskFieldName, String classNameBeingCalled,
            String methodNameBeingCalled, String methodSignatureBeingCalled,
            int methodBeingCalledAccess, MethodNode syntheticCallMethod)
            throws UnableToInstrumentException {

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger
                    .entry(LogLevel.DEBUG_MAX,
                            this,
                            "prepCallStackWithParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, MethodStatus methodStatus, byte context, String consumerMaskFieldName String classNameBeingCalled, String methodNameBeingCalled, String methodSignatureBeingCalled int methodBeingCalledAccess, MethodNode syntheticCallMethod)",
                            new Object[] { method,
                                    createStringFromArray(callbackParms),
                                    callbackMethod, methodStatus,
                                    new Byte(context), consumerMaskFieldName,
                                    classNameBeingCalled, methodNameBeingCalled,
                                    methodSignatureBeingCalled,
                                    new Integer(methodBeingCalledAccess),
                                    syntheticCallMethod });
        }

        InsnList returnList = new InsnList();

        try {

            // The types are parsed from the JVM descriptor, for example "(ILjava/lang/String;)J"
            // gives parms [int, String] and return long.
            JavaType[] javaParmsPassedToInstrumentedMethod = JavaType
                    .getParmsFromMethodSignature(method.desc);
            JavaType instrumentedMethodReturnType = JavaType
                    .getReturnFromMethodSignature(method.desc);

            JavaType[] parmsPassedToSyntheticMethod = null;
            // For synthetic calls the parms and return type describe the called method, while
            // parmsPassedToSyntheticMethod describes the wrapper's own parameter layout.
            if (syntheticCallMethod != null) {
                parmsPassedToSyntheticMethod = JavaType
                        .getParmsFromMethodSignature(syntheticCallMethod.desc);

                // for synthetic calls need to use method signature of
                // synthetic call
                javaParmsPassedToInstrumentedMethod = JavaType
                        .getParmsFromMethodSignature(methodSignatureBeingCalled);
                instrumentedMethodReturnType = JavaType
                        .getReturnFromMethodSignature(methodSignatureBeingCalled);

            }

            // verify that all of the parms passed are appropriate.
            validateCallbackParms(method, callbackParms, callbackMethod,
                    javaParmsPassedToInstrumentedMethod,
                    instrumentedMethodReturnType, methodStatus, context,
                    methodBeingCalledAccess);

            // Stays -1 when the saved value is the first parm or is not referenced at all; the
            // later loads only read it when i > 0, which is exactly when it was set.
            int iSaveTopOfStackLocNum = -1;

            // First duplicate the top of the stack if we might need it. This is
            // necessary since
            // multiple parms in a callback may reference the return/exception
            // objects.

            if ((context == CONTEXT_METHOD_CALL_EXCEPTION)
                    || (context == CONTEXT_CATCH)
                    || (context == CONTEXT_INVOCATION_EXCEPTION)) {

                // first see if the callback has a exception_object parm in it,
                // and if so,
                // it does not the first parm, then save the top of the stack to
                // a local variable.

                for (int i = 0; i < callbackParms.length; i++) {
                    // Parm type 3 marks the exception object. It is duplicated once for the whole
                    // callback, however many parms refer to it, so the original throwable stays on
                    // the stack for the rethrow.
                    if (callbackParms[i].getCallbackParmType() == 3) {
                        // The copy left on top of the stack is consumed either directly as the
                        // first callback argument or by the store below when the parm comes later.
                        returnList.add(factory.getDup());

                        // When the exception parm is not first, other arguments must be pushed
                        // before it, so the copy is parked in a new local and reloaded in its
                        // place in the argument order.
                        if (i > 0) { // if the callback parm is NOT the first
                                     // parm on the stack
                            // need to store the top of the stack so that we can
                            // use it before the before callback call
                            iSaveTopOfStackLocNum = methodStatus.nextLocVar++;
                            returnList.add(factory
                                    .generateAStore(iSaveTopOfStackLocNum));
                        }
                        // once you found one, break.
                        break;
                    }
                }

            } else if ((context == CONTEXT_METHOD_CALL_RETURN)
                    || (context == CONTEXT_AFTER_INVOCATION)) {

                // don't process if there is no return value.
                if (!instrumentedMethodReturnType.getExternalRepresentation()
                        .equals(voidTypeString)) {

                    // first see if the callback has a return_object parm in it,
                    // and if so,
                    // it does not the first parm, then save the top of the
                    // stack to a local variable.
                    for (int i = 0; i < callbackParms.length; i++) {
                        // Parm type 2 marks the return value. It is duplicated so the real return
                        // value survives the callback and is still there for the method's own
                        // return instruction.
                        if (callbackParms[i].getCallbackParmType() == 2) {
                            returnList.add(factory.getDup());

                            if (i > 0) { // if the callback parm is NOT the
                                         // first parm on the stack
                                // need to store the top of the stack so that we
                                // can use it before the before callback call
                                iSaveTopOfStackLocNum = methodStatus.nextLocVar;
                                methodStatus.nextLocVar += instrumentedMethodReturnType
                                        .getLocalVariableSize();

                                // Primitive return values need the typed store (ISTORE, LSTORE and
                                // so on); only reference types can use ASTORE.
                                if (instrumentedMethodReturnType.isPrimitive()) {
                                    returnList
                                            .add(getPrimitiveStoreInstruction(
                                                    instrumentedMethodReturnType,
                                                    iSaveTopOfStackLocNum));
                                } else {
                                    returnList.add(factory
                                            .generateAStore(iSaveTopOfStackLocNum));
                                }
                            }
                            // once you found one, break.
                            break;
                        }
                    }
                }
            }

            // Arguments are pushed in declaration order, so the callback's signature order must
            // match the order of callbackParms.
            for (int i = 0; i < callbackParms.length; i++) {
                byte parmType = callbackParms[i].getCallbackParmType();

                // we will go in-order to make processing easier.
                switch (parmType) {

                case 1: // method parameter
                    // Contexts 6, 7 and 8 are call hooks. The parameter is read from the synthetic
                    // method's own parameters, using the called method's access flags to decide
                    // whether a receiver slot precedes them.
                    if (context == CONTEXT_BEFORE_INVOCATION
                            || context == CONTEXT_AFTER_INVOCATION
                            || context == CONTEXT_INVOCATION_EXCEPTION) {

                        // if for the synthetic call, we should be getting the
                        // method parm passed to the calling method
                        returnList.add(generateLoadParameterInstruction(
                                methodBeingCalledAccess,
                                parmsPassedToSyntheticMethod, callbackParms[i]
                                        .getMethodParameterNumber()));

                    } else {
                        // if for any other type of call, we should get the
                        // JIT's perspective of it, even for before
                        // callbacks when the parms may have been modified.
                        returnList.add(generateLoadParameterInstruction(
                                method.access, javaParmsPassedToInstrumentedMethod,
                                callbackParms[i].getMethodParameterNumber()));
                    }

                    break;

                case 2: // return object

                    // The return value is only on the stack in after contexts 2 and 7; any other
                    // context is rejected, because nothing was duplicated there to pass.
                    if (context != CONTEXT_METHOD_CALL_RETURN
                            && context != CONTEXT_AFTER_INVOCATION) {
                        throw new UnableToInstrumentException(
                                "Cannot specify return object parm in non-after callback.  "
                                        + buildDiagnosticString(method, i,
                                                callbackParms[i],
                                                callbackMethod, context));
                    }
                    // else if
                    // this is the first parm, then no need to do anything, the
                    // value
                    // was already in the top of stack and can be used.
                    else if (i > 0) { // if NOT the first parm on the stack

                        // jump to the var location that we used to store the
                        // return object.
                        if (instrumentedMethodReturnType.isPrimitive()) {
                            returnList
                                    .add(getPrimitiveLoadInstruction(
                                            instrumentedMethodReturnType,
                                            iSaveTopOfStackLocNum));
                        } else {
                            returnList.add(factory
                                    .generateALoad(iSaveTopOfStackLocNum));
                        }

                    }
                    break;

                case 3: // exception object

                    // Only contexts 3, 5 and 8 have a throwable on the stack; the same contexts
                    // trigger the duplication above.
                    if (context != CONTEXT_METHOD_CALL_EXCEPTION
                            && context != CONTEXT_CATCH
                            && context != CONTEXT_INVOCATION_EXCEPTION) {
                        throw new UnableToInstrumentException(
                                "Cannot specify exception parm in non-exception callback.  "
                                        + buildDiagnosticString(method, i,
                                                callbackParms[i],
                                                callbackMethod, context));
                    }
                    // else if
                    // this is the first parm, then no need to do anything, the
                    // value
                    // was already in the top of stack and can be used.
                    else if (i > 0) { // if NOT the first parm on the stack

                        // jump to the var location that we used
                        // to store the exception object.
                        returnList.add(factory.generateALoad(iSaveTopOfStackLocNum)); 
                    }
                    break;

                case 4: // class name
                    returnList.add(factory.generateLDC(internalizeClassName(cn.name))) ;
                    break;

                case 5: // method name
                    returnList
                            .add(factory.generateLDC(
                                            methodAliasManager
                                                    .getOriginalMethodName(method)));

                    break;

                case 6: // null
                    returnList.add(factory.generateAConstNull()); 
                    break;

                case 7: // field value

                    String fieldName = callbackParms[i].getCallbackFieldName();
                    JavaType fieldType = getFieldType(fieldName);
                    // first check to see if this is a field in the class
                    // being processed.
                    if (fieldType != null) {
                        FieldNode fn = locateField(fieldName);

                        // Instance fields need an object reference on the stack before GETFIELD,
                        // and a static method has none to supply.
                        if ((fn.access & Opcodes.ACC_STATIC) == 0) {
                            // This is NOT a static field

                            // First test if the method is static, and if so,
                            // throw UnableToInstrumentException,
                            // since we can't read a non-static field from a
                            // static method.
                            if ((method.access & Opcodes.ACC_STATIC) > 0) { // if current method is static
                                throw new UnableToInstrumentException(
                                        "Cannot reference non-static field in a static method.  "
                                                + buildDiagnosticString(method,
                                                        i, callbackParms[i],
                                                        callbackMethod,
                                                        context));
                            }

                            // Now see if it is a call hook. With a call hook,
                            // the objectref is the last parm of the synthetic
                            // method.
                            if (context == CONTEXT_BEFORE_INVOCATION
                                    || context == CONTEXT_AFTER_INVOCATION
                                    || context == CONTEXT_INVOCATION_EXCEPTION) {
                                returnList.add(generateLoadParameterInstruction(syntheticCallMethod.access, parmsPassedToSyntheticMethod,  parmsPassedToSyntheticMethod.length - 1));
                            } else { // normal non-static method. The objectref is the
                                // first local variable
                                returnList.add(factory.generateALoad(0)); 
                            }

                            // now read the field and push the value onto the
                            // stack so that it can
                            // become a parm to the call
                            returnList.add(factory.generateGetField(
                                            externalizeClassName(cn.name),
                                            fieldName, fieldType
                                                    .getSignatureRepresentation()));
                        } else { // this is a static field, just read the static
                            // field so it can be used as a parm to the
                            // callback call
                            returnList.add(factory.generateGetStatic(
                                            externalizeClassName(cn.name),
                                            fieldName, fieldType
                                                    .getSignatureRepresentation()));

                        }

                    } else { // This field is not defined in the class being
                        // instrumented, so null is passed instead.

                        if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                            traceLogger
                                    .log(
                                            LogLevel.DEBUG_MIN,
                                            this,
                                            "prepCallStackWithParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, MethodStatus methodStatus, byte context, String consumerMaskFieldName String classNameBeingCalled, String methodNameBeingCalled, String methodSignatureBeingCalled int methodBeingCalledAccess, MethodNode syntheticCallMethod)",
                                            "Field name " + fieldName
                                                    + " is not defined in class "
                                                    + ClassNameBeingBCId
                                                    + " and cannot be passed to callback.  Null is passed instead");
                        }

                        returnList.add(factory.generateAConstNull()); 

                    }

                    break;

                case 8: // this object
                    // need to take the local in location 0 (assuming the method
                    // is non-static),
                    // and push it onto the stack so it can be passed to the
                    // callback method.

                    if (((method.access & Opcodes.ACC_STATIC) > 0)) { // if current method
                        // is static, we can't use
                        // this. Just load null as
                        // a place holder to the
                        // callback.
                        returnList.add(factory.generateAConstNull());
                    } else {
                        // if it is a call hook, we need to get the
                        // target object from the new synthetic
                        // method parms.
                        if (context == CONTEXT_BEFORE_INVOCATION
                                || context == CONTEXT_AFTER_INVOCATION
                                || context == CONTEXT_INVOCATION_EXCEPTION) {
                            // A static synthetic method takes the target as its last parameter; a
                            // non-static one has it in slot 0.
                            if ((syntheticCallMethod.access & Opcodes.ACC_STATIC) > 0) {
                                // if the synthetic method is static, the
                                // target object is passed as its last parm.
                                returnList
                                        .add(generateLoadParameterInstruction(syntheticCallMethod.access,
                                                parmsPassedToSyntheticMethod, parmsPassedToSyntheticMethod.length - 1));
                            } else {
                                returnList.add(factory.generateALoad(0));
                            }

                        }
                        // if not a call hook, this is a non-static method
                        // so we can use this for the target.
                        else {
                            returnList.add(factory.generateALoad(0));
                        }
                    }

                    break;

                case 9: // before callback return value

                    // Reference return values from the before callback are reloaded with ALOAD;
                    // primitive ones need the typed load matching beforeCallbackReturnType.
                    if (!methodStatus.beforeCallbackReturnType.isPrimitive()) {

                        returnList.add(
                                factory.generateALoad(methodStatus.beforeCallbackReturnLocVar));
                    }

                    // before callback return value is one of the primitives
                    else {
                        returnList
                                .add(getPrimitiveLoadInstruction(
                                                methodStatus.beforeCallbackReturnType,
                                                methodStatus.beforeCallbackReturnLocVar));
                    }

                    break;

                case 10: // simple String constant
                    returnList
                            .add(factory.generateLDC(callbackParms[i]
                                            .getConstantString()));
                    break;

                case 11: // method parms array

                    returnList
                            .add(getInstructionsToSetUpObjectArray(method,
                                    javaParmsPassedToInstrumentedMethod,
                                    methodStatus));
                    break;

                case 12: // family consumer mask

                    returnList
                            .add(getInstructionsToGetConsumerMask(callbackMethod
                                            .getCallbackClass().getFamilyName(),
                                    consumerMaskFieldName,
                                    methodStatus, false));
                    break;

                case 13: // instrumented method signature
                    returnList.add(factory.generateLDC(method.desc));
                    break;

                case 14: // target object

                    // if this is it for a synthetic call or call hook, and the
                    // called method was not static, we get the
                    // target object from the first local var

                    if (context == CONTEXT_BEFORE_INVOCATION
                            || context == CONTEXT_AFTER_INVOCATION
                            || context == CONTEXT_INVOCATION_EXCEPTION) {
                        // The target exists only when the called method is non-static; a static
                        // call passes null. Outside call hooks nothing is pushed, so any callback
                        // that declares this parm must only be used in contexts 6 to 8.
                        if ((methodBeingCalledAccess & Opcodes.ACC_STATIC) == 0) {
                            returnList.add(factory.generateALoad(0));
                        } else { // if we are calling a static method, the
                            // target object is null
                            returnList.add(factory.generateAConstNull());
                        }
                    }
                    break;

                // Like the other target parms (14 to 17), this pushes nothing outside contexts 6
                // to 8, which leaves the argument count short of the callback signature in any
                // other context.
                case 15: // target class

                    // if this is it for a synthetic call or call hook, get the
                    // targets class name.
                    if (context == CONTEXT_BEFORE_INVOCATION
                            || context == CONTEXT_AFTER_INVOCATION
                            || context == CONTEXT_INVOCATION_EXCEPTION) {
                        returnList.add(factory.generateLDC(classNameBeingCalled));
                    }
                    break;

                case 16: // target method name

                    // if this is it for a synthetic call or call hook, get the
                    // targets method name.
                    if (context == CONTEXT_BEFORE_INVOCATION
                            || context == CONTEXT_AFTER_INVOCATION
                            || context == CONTEXT_INVOCATION_EXCEPTION) {
                        returnList.add(factory.generateLDC(methodNameBeingCalled));
                    }
                    break;

                case 17: // target method signature

                    // if this is it for a synthetic call or call hook, get the
                    // targets signature.
                    if (context == CONTEXT_BEFORE_INVOCATION
                            || context == CONTEXT_AFTER_INVOCATION
                            || context == CONTEXT_INVOCATION_EXCEPTION) {
                        returnList.add(factory.generateLDC(methodSignatureBeingCalled));
                    }
                    break;

                // Parm types that are not recognised push nothing, so the callback signature must
                // not count them.
                default:
                    // unknown parm types push nothing
                    break;

                } // end switch (parmType)

            } // end for i=0, i< parms.length
        } // end try block

        // UnableToInstrumentExceptions are thrown as is.
        catch (UnableToInstrumentException utie) {
            // Rethrown unchanged so that the diagnostic message built at the point of failure is
            // kept.
            throw utie;
        } catch (Throwable e) { // any other exceptions are wrapped as an
                                    // UnableToInstrumentException.
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger
                        .exception(
                                LogLevel.ERROR,
                                this,
                                "prepCallStackWithParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, MethodStatus methodStatus, byte context, String consumerMaskFieldName String classNameBeingCalled, String methodNameBeingCalled, String methodSignatureBeingCalled int methodBeingCalledAccess, MethodNode syntheticCallMethod)",
                                e);
            }

            throw new UnableToInstrumentException(
                    (e.toString() + "  in BCI'd class " + cn.name
                            + "  and BCI'd method " + methodAliasManager
                            .getOriginalMethodName(method)));
            
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger
                    .exit(LogLevel.DEBUG_MAX,
                            this,
                            "prepCallStackWithParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, MethodStatus methodStatus, byte context, String consumerMaskFieldName String classNameBeingCalled, String methodNameBeingCalled, String methodSignatureBeingCalled int methodBeingCalledAccess, MethodNode syntheticCallMethod)",
                            returnList);
        }
        return returnList;
    }


    /**
     * Checks each callback parameter descriptor against the callback method's declared parameter
     * types and the instrumentation context, throwing UnableToInstrumentException on the first
     * mismatch. Nothing is returned; a normal return means every parameter was accepted.
     */
    private void validateCallbackParms(MethodNode      method,
                                       ICallbackParm[] callbackParms,
                                       ICallbackMethod callbackMethod,
                                       JavaType[]      javaParmsPassedToInstrumentedMethod,
                                       JavaType        instrumentedMethodReturnType,
                                       MethodStatus    methodStatus,
                                       byte            context,
                                       int             invokedMethodAccess)
                       throws UnableToInstrumentException
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "validateCallbackParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, JavaType[] javaParmsPassedToInstrumentedMethod, JavaType instrumentedMethodReturnType, MethodStatus methodStatus, byte context, int invokedMethodAccess)", //$NON-NLS-1$
                                             new Object[] {method, createStringFromArray(callbackParms), callbackMethod, createStringFromArray(javaParmsPassedToInstrumentedMethod), instrumentedMethodReturnType, methodStatus, new Byte(context), new Integer(invokedMethodAccess)});
        }

        JavaType[] callbackParmTypes = callbackMethod.getParms();
        // The descriptor array and the callback's declared parameters must pair up one to one,
        // since each descriptor i is checked against parameter type i.
        if (callbackParmTypes.length != callbackParms.length)
        {
            throw new UnableToInstrumentException("Incorrect number of parameters.  " + buildDiagnosticString(method, -1, null, callbackMethod, context)); //$NON-NLS-1$
        }

        for (int i=0; i<callbackParmTypes.length; ++i)
        {
            // Validate all of the parameter types to see if they are valid
            switch(callbackParms[i].getCallbackParmType())
            {
                case 1: // Method Parm
                {
                    int parmIndex = callbackParms[i].getMethodParameterNumber();
                    // The parameter number is zero-based into the instrumented method's parameter
                    // types, so it must be below their count; a negative number is not rejected
                    // here.
                    if (parmIndex >= javaParmsPassedToInstrumentedMethod.length)
                        throw new UnableToInstrumentException("method parameter "  //$NON-NLS-1$
                                                              + parmIndex 
                                                              + " too big.  " //$NON-NLS-1$
                                                              + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context));

                    if (!callbackParmTypes[i].isAssignableFrom(javaParmsPassedToInstrumentedMethod[parmIndex]))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " incorrect type to pass to callback. " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 2: // Returned value
                {
                    // A returned-value parameter is accepted only in contexts 2 and 7, and only
                    // when the instrumented method's return type is not void.
                    if (!( (context == CONTEXT_METHOD_CALL_RETURN) ||
                           (context == CONTEXT_AFTER_INVOCATION)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot specify returned value parm in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$

                    if (instrumentedMethodReturnType.getExternalRepresentation().equals(voidTypeString)) //$NON-NLS-1$
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " method does not return anything.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$

                    if (!callbackParmTypes[i].isAssignableFrom(instrumentedMethodReturnType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " incorrect type to pass to callback.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 3: // Exception
                {
                    // A caught-exception parameter is accepted only in contexts 3, 5 and 8, and
                    // the callback must accept a Throwable.
                    if (!( (context == CONTEXT_METHOD_CALL_EXCEPTION) ||
                           (context == CONTEXT_CATCH) ||
                           (context == CONTEXT_INVOCATION_EXCEPTION)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot specify caught exception parm in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$  //$NON-NLS-2$
                    if (!callbackParmTypes[i].isAssignableFrom(throwableType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 15:
                case 16:
                case 17:
                {
                    // Kinds 15, 16 and 17 are allowed only in contexts 6, 7 and 8; the case then
                    // falls through so they must also accept a String, like kinds 4, 5 and 13.
                    if (!( (context == CONTEXT_BEFORE_INVOCATION) ||
                           (context == CONTEXT_AFTER_INVOCATION) ||
                           (context == CONTEXT_INVOCATION_EXCEPTION)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot specify invocation parm type in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$  //$NON-NLS-2$
                    // falls through to the String type check
                }
                case 4:
                case 5:
                case 13:
                {
                    if (!callbackParmTypes[i].isAssignableFrom(stringType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 6:
                {
                    if (callbackParmTypes[i].isPrimitive())
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 7: // Field
                {
                    JavaType fieldType;
                    // Make sure object field exists in class
                    String fieldName = callbackParms[i].getCallbackFieldName();
                    // A null field type means the field is not declared in this class; the
                    // callback parameter must then accept Object instead of the field's declared
                    // type.
                    fieldType = getFieldType(fieldName);

                    if (fieldType != null)
                    {
                        if (!callbackParmTypes[i].isAssignableFrom(fieldType))
                        {
                            throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    else // Field does not exist in class itself
                    {
                        // The callback parameter must then accept an Object
                        if (!callbackParmTypes[i].isAssignableFrom(objectType))
                        {
                            throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    break;
                }
                case 8:
                {
                    // Not allowed to pass primitive type.
                    if (callbackParmTypes[i].isPrimitive())
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot be passed to callback.  Expecting primitive.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 9: // Before callback return value
                {
                    if (!( (context == CONTEXT_METHOD_CALL_RETURN) ||
                           (context == CONTEXT_METHOD_CALL_EXCEPTION) ||
                           (context == CONTEXT_AFTER_INVOCATION) ||
                           (context == CONTEXT_INVOCATION_EXCEPTION)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " before return value cannot be used as parm in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    // A negative local-variable slot means the before callback produced no stored
                    // return value, so there is nothing to pass.
                    if (methodStatus.beforeCallbackReturnLocVar < 0)
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  No return value from before callback.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    if (!callbackParmTypes[i].isAssignableFrom(methodStatus.beforeCallbackReturnType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  Incompatible type with callback method.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 10:
                {
                    if (!callbackParmTypes[i].isAssignableFrom(stringType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  Incompatible type with callback method.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 11:
                {
                    JavaType objectArrayType = JavaType.getTypeFor("java.lang.Object[]"); //$NON-NLS-1$
                    if (!callbackParmTypes[i].isAssignableFrom(objectArrayType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  Incompatible type with callback method.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 12:
                {
                    if (!callbackParmTypes[i].isAssignableFrom(intType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  Incompatible type with callback method.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 14:
                {
                    // Kind 14 is allowed only in contexts 6, 7 and 8, not when the invoked method
                    // is static, and never to a primitive callback parameter.
                    if (!( (context == CONTEXT_BEFORE_INVOCATION) ||
                           (context == CONTEXT_AFTER_INVOCATION) ||
                           (context == CONTEXT_INVOCATION_EXCEPTION)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot specify invocation parm type in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$  //$NON-NLS-2$
                    // The test uses the access flags of the invoked method, not of the method
                    // being instrumented.
                    if ((invokedMethodAccess&Opcodes.ACC_STATIC)>0)
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot get invocation object for a static method  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$  //$NON-NLS-2$
                    if (callbackParmTypes[i].isPrimitive()) {
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot be passed to callback.  Expecting primitive.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    break;
                }
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            // This closing trace is written through entry() with the same signature string as the
            // opening trace, not through exit().
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "validateCallbackParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, JavaType[] javaParmsPassedToInstrumentedMethod, JavaType instrumentedMethodReturnType, MethodStatus methodStatus, byte context, int invokedMethodAccess)"); //$NON-NLS-1$
        }
    }

    /**
     * Looks at the list of new fields that should exist in the class.
     * If the new field does not already exist in the class, defines new field/getters/setters.
     * Might also define other items such as new implemented interfaces
     * 
     * Will mark classIsModified to true if new field or method definition occurs.
     * 
     * @param newFields - list of new fields
     * 
     * @see #classIsModified
     */
    private void defineFields(IDefineNewField[] newFields)
                       throws UnableToInstrumentException
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "defineFields(IDefineNewField[] newFields)", createStringFromArray(newFields)); //$NON-NLS-1$
        }

        @SuppressWarnings("unchecked")
        List<FieldNode> listOfFields = cn.fields;
        if (listOfFields!=null)
        {
            for (int i=0; i<newFields.length; ++i)
            {
                if (newFields[i].isEnabled())
                {
                    String name = newFields[i].getFieldName();
                    // An existing field of the same name is left untouched and only logged at
                    // WARN; its getter, setter and interface are then not defined either.
                    if (locateField(name)==null)
                    {
                        JavaType jt  = newFields[i].getType();
                        boolean isStatic = newFields[i].isStatic();
                        boolean isTransient = newFields[i].isTransient();
                        short accessFlags = newFields[i].getAccessFlags();
                        // The static and transient flags are OR-ed onto the configured access
                        // flags, so they are added but never cleared by these booleans.
                        if (isStatic)
                            accessFlags |= Opcodes.ACC_STATIC;
                        if (isTransient)
                            accessFlags |= Opcodes.ACC_TRANSIENT;

                        // The field gets no generic signature and no initial value; the descriptor
                        // comes from the JavaType's signature form.
                        FieldNode fn = new FieldNode(accessFlags, name, jt.getSignatureRepresentation(), null, null);
                        listOfFields.add(fn);

                        classIsModified = true;
                        // Adding a field or method changes the class shape, so a serialVersionUID
                        // definition is flagged as required alongside classIsModified.
                        serializeVersionUIDDefinitionRequired = true;
                        if (bciTraceLoggerEnabled) defineTraceMessage("Defined new field: " + name); //$NON-NLS-1$

                        // Create new getter method
                        IDefineNewFieldGetSetMethod getterMethodDef = newFields[i].getGetterMethod();
                        if (getterMethodDef!=null)
                        {
                            MethodNode getterMethod = defineGetterMethod(getterMethodDef, newFields[i]);
                            // A null result from the getter builder skips adding the method and
                            // leaves the flags unchanged.
                            if (getterMethod!=null)
                            {
                                defineNewMethod(getterMethod);
                                classIsModified = true;
                                serializeVersionUIDDefinitionRequired = true;
                                if (bciTraceLoggerEnabled) defineTraceMessage("Defined new method: " + getterMethodDef.getName()); //$NON-NLS-1$
                            }
                        }

                        // Create new setter method
                        IDefineNewFieldGetSetMethod setterMethodDef = newFields[i].getSetterMethod();
                        if (setterMethodDef!=null)
                        {
                            // The setter is held in a variable named getterMethod; it is the
                            // method built from the setter definition.
                            MethodNode getterMethod = defineSetterMethod(setterMethodDef, newFields[i]);
                            if (getterMethod!=null)
                            {
                                defineNewMethod(getterMethod);
                                classIsModified = true;
                                serializeVersionUIDDefinitionRequired = true;
                                if (bciTraceLoggerEnabled) defineTraceMessage("Defined new method: " + setterMethodDef.getName()); //$NON-NLS-1$
                            }
                        }

                        // Define any other new items associated with this field

                        // Do we implement a new interface?
                        String newInterfaceName = newFields[i].getNewImplementedInterfaceName();
                        // The new interface is added only together with a newly defined field.
                        // Adding it does not set classIsModified here.
                        if (newInterfaceName != null) {
                            defineNewImplementedInterface(newInterfaceName, newFields[i].shouldVerifyNewImplementedInterface());
                        }
                    }
                    else
                    {
                        if (traceLogger.isLogging(LogLevel.WARN))
                        {
                            traceLogger.log(LogLevel.WARN, this, "defineFields(IDefineNewField[] newFields)", "Unable to define new field " + name + " in class " + cn.name + " because field with the same name already exists"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
                        }
                    }
                }
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "defineFields(IDefineNewField[] newFields)"); //$NON-NLS-1$
        }
    }

    /**
     * Search through a method to find any field sets in the class.
     * Update as appropriate based on instructions received.
     * 
     * Different types of updates possible:
     * (1) set an additional field
     * (2) define a callback to call
     * 
     * @param method - method to instrument
     * @param findSetFields - list of instructions to find field sets
     * 
     * @return boolean - true if method contained a field that is in the list of interest 
     * 
     * @throws UnableToInstrumentException if the callback instructions cannot be created
     */
    @SuppressWarnings("unchecked")
    private boolean findFieldSetsInMethod(MethodNode method, IFindSetField[] findSetFields, List listOfCallbackClasses)
                    throws UnableToInstrumentException
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "findFieldSetsInMethod(MethodNode method, IFindSetField[] findSetFields, List listOfCallbackClasses)", new Object[] {method, createStringFromArray(findSetFields), listOfCallbackClasses}); //$NON-NLS-1$
        }

        // Remains false when the method has no instruction list or no matching PUTFIELD on this
        // class.
        boolean bReturn = false;

        InsnList listOfInstructions = method.instructions;
        if (listOfInstructions!=null)
        {
            AbstractInsnNode nextInstruction;
            String           fieldName;
            MethodStatus     methodStatus;

            // Initialize method processing status
            methodStatus = new MethodStatus();

            // New local variables start after the existing ones
            methodStatus.nextLocVar = method.maxLocals;

            // Process all method instructions
            for (int i=0; i<listOfInstructions.size(); ++i)
            {
                nextInstruction = listOfInstructions.get(i);
                // Only PUTFIELD is matched here; static sets (PUTSTATIC) are not examined.
                int opCode = nextInstruction.getOpcode();

                // Handle field operation
                if (opCode == Opcodes.PUTFIELD)
                {
                    // Get field being set
                    FieldInsnNode fieldInstruction = (FieldInsnNode)nextInstruction;
                    
                    // Only fields of this class are of interest
                    String className = fieldInstruction.owner;
                    // PUTFIELDs on other classes' fields are skipped even when the field name
                    // matches, because only the class being instrumented (cn) is handled here.
                    if (className!=null && className.equals(cn.name))
                    {
                        // Check if field is one that we are looking for in the list
                        fieldName = fieldInstruction.name;

                        // Only the first entry whose field name matches is applied to a given
                        // PUTFIELD; later entries with the same name are ignored because of the
                        // labelled break.
                        non_matching_fields: for (int j=0; j<findSetFields.length; ++j)
                        {
                            if (fieldName.equals(findSetFields[j].getFieldName()))
                            {
                                // The result is true once any matching PUTFIELD is seen, even if
                                // neither an alsoSet nor a callback is defined for it, or the
                                // alsoSet failed.
                                bReturn = true;
                                InsnList instructions = null;

                                // Found a field to look for

                                // Does user want to make a related alsoSet?
                                String alsoSetField = findSetFields[j].getAlsoSetFieldName();
                                if (alsoSetField!=null)
                                {
                                    // A failed alsoSet is only logged at WARN and processing
                                    // continues with the callback, whereas a failure building the
                                    // callback below propagates out of this method.
                                    try
                                    {
                                        // Get instrumentation to insert
                                        instructions = createInstructionsForAlsoSet(fieldName, alsoSetField, methodStatus);

                                        // And insert them at the appropriate location
                                        int insertPoint = i;   // Point to insert new code
                                        // The alsoSet code goes in before the PUTFIELD at index i,
                                        // so the PUTFIELD moves to i plus the inserted count;
                                        // advancing i by that count keeps i on the PUTFIELD so the
                                        // callback below is placed after it. With 4 new
                                        // instructions at i = 10, the PUTFIELD is now at 14 and i
                                        // becomes 14.
                                        i += instructions.size(); // This should move us past the newly inserted code
                                        insertNewInstructionsAt(instructions, listOfInstructions, insertPoint);
                                        classIsModified = true;
                                        if (bciTraceLoggerEnabled) defineTraceMessage("Added alsoSet instrumentation in method " + method.name + " for field " + fieldName); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
                                    }
                                    catch(UnableToInstrumentException ex)
                                    {
                                        if (traceLogger.isLogging(LogLevel.WARN))
                                        {
                                            traceLogger.log(LogLevel.WARN, this, "findFieldSetsInMethod(MethodNode method, IFindSetField[] findSetFields, List listOfCallbackClasses)", "Unable to process alsoSet in method " + method.name + " for field " + fieldName + " cause: " + ex.toString()); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
                                        }
                                    }
                                }

                                // Does user want to make a callback?
                                ICallbackToInstrument cbti = findSetFields[j].getCallback();
                                if (cbti!=null)
                                {
                                    // Get instrumentation to insert
                                    instructions = createInstrumentFieldSetInstructions(method, methodStatus, cbti, listOfCallbackClasses);

                                    // And insert them at the appropriate location
                                    int insertPoint = i+1;   // Point to insert new code
                                    // The callback code goes in after the PUTFIELD (at i+1);
                                    // advancing i by the inserted count lands i on the last
                                    // inserted instruction, and the loop's ++i then moves past it,
                                    // so the new code is never scanned as original instructions.
                                    i += instructions.size(); // This should move us past the newly inserted code
                                    insertNewInstructionsAt(instructions, listOfInstructions, insertPoint);
                                    classIsModified = true;
                                    if (bciTraceLoggerEnabled) defineTraceMessage("Added setField callback instrumentation to method " + method.name); //$NON-NLS-1$
                                }

                                // Found the field the user is interested in.  Stop looking!
                                break non_matching_fields;
                            }
                        }
                    }
                }  // End handle PUTFIELD instruction
            } // End handle all method instructions

            // Any locals allocated by the inserted code were taken from nextLocVar, so maxLocals
            // must be raised to it or the frame would be too small for the new code.
            method.maxLocals = methodStatus.nextLocVar;
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "findFieldSetsInMethod(MethodNode method, IFindSetField[] findSetFields, List listOfCallbackClasses)", bReturn); //$NON-NLS-1$
        }

        return bReturn;
    }

	
    /**
     * Builds the instructions that store the value being assigned to the original field
     * into the "also" field as well, leaving the object reference and value on the stack
     * for the original field store.
     */
    private InsnList createInstructionsForAlsoSet(String originalFieldName, String alsoFieldName, BCIHelper.MethodStatus methodStatus)
    throws UnableToInstrumentException {
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
    		traceLogger.entry(LogLevel.DEBUG_MAX, this, "createInstructionsForAlsoSet(String originalFieldName, String alsoFieldName, MethodStatus methodStatus)", new Object[]{originalFieldName, alsoFieldName, methodStatus});
    	}
    	InsnList returnList = null;
    	JavaType originalType = getFieldType(originalFieldName);
	    if ( originalType == null ) {
	    	throw new UnableToInstrumentException("Unable to locate field " + originalFieldName + "  in BCI'd class " + cn.name);
	    }
	    JavaType alsoFieldType = getFieldType(alsoFieldName);
	    if ( alsoFieldType == null ) {
	    	throw new UnableToInstrumentException("Unable to locate field " + alsoFieldName + "  in BCI'd class " + cn.name);
	    }
	    // The "also" field must be able to hold the original value, otherwise the generated
	    // PUTFIELD would fail verification when the class is loaded.
	    if ( alsoFieldType.isAssignableFrom(originalType) == false ) {
	    	throw new UnableToInstrumentException("Value of field " + originalFieldName + " cannot be assigned to " + alsoFieldName + "  in BCI'd class " + cn.name);
	    }
	    
	    returnList = new InsnList();
	    // Single-slot case: the stack holds objectref, value, and DUP2 copies both so the PUTFIELD
	    // into the "also" field consumes the copy while the originals stay for the original store.
	    if ( originalType.getLocalVariableSize()==1 ) {
		    // single-slot value: duplicate the object reference and the value,
	    	// then store the copy into the field named "alsoFieldName"
		    returnList.add(factory.getDup2());
		    returnList.add(factory.generatePutField(externalizeClassName(cn.name), alsoFieldName, alsoFieldType.getSignatureRepresentation()));
	    } else {
	    	// A long or double fills two stack slots, so DUP2 would copy only the value and not
	    	// the object reference beneath it; the value is parked in two fresh local slots
	    	// instead, and nextLocVar is advanced by 2 so later instrumentation in this method
	    	// does not reuse them.
	    	int locVar = methodStatus.nextLocVar;
	    	methodStatus.nextLocVar += 2;
	    	// a two-slot value is on top of stack, move it to a local variable
	    	returnList.add(getPrimitiveStoreInstruction(originalType, locVar));
	    	returnList.add(factory.getDup());	// dup of object reference
	    	returnList.add(getPrimitiveLoadInstruction(originalType, locVar));
	    	returnList.add(factory.generatePutField(externalizeClassName(cn.name), alsoFieldName, alsoFieldType.getSignatureRepresentation()));
	    	// the value is again present on stack
	    	returnList.add(getPrimitiveLoadInstruction(originalType, locVar));
	    }
	    if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
    		traceLogger.exit(LogLevel.DEBUG_MAX, this, "createInstructionsForAlsoSet(String originalFieldName, String alsoFieldName, MethodStatus methodStatus)", returnList);
    	}
    	return returnList;
    }
    
    /**
     * Builds the instructions that invoke the configured callback for a field set,
     * guarded by the active consumer field when the callback class has one.
     */
    private InsnList createInstrumentFieldSetInstructions(MethodNode method, BCIHelper.MethodStatus methodStatus, ICallbackToInstrument cbti, List listOfCallbackClasses)
    throws UnableToInstrumentException {
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
    		traceLogger.entry(LogLevel.DEBUG_MAX, this, "createInstrumentFieldSetInstructions(MethodNode method, MethodStatus methodStatus, ICallbackToInstrument cbti, List listOfCallbackClasses)", new Object[]{method, methodStatus, cbti, listOfCallbackClasses});
    	}
    	InsnList returnList = null;
    	try {
	    	ICallbackMethod callbackMethod = cbti.getCallbackMethod(getBcmConfig());
	    	if ( callbackMethod != null ) {
		    	ICallbackClass callbackClass = callbackMethod.getCallbackClass();
		    	if ( callbackClass == null ) {
		    		throw new UnableToInstrumentException("Cannot locate callback method " + callbackMethod.getCallbackId() + "  in BCI'd class " + cn.name); 
		    	}
		    	returnList = new InsnList();
		    	
		    	ClassNode callbackClassNode = getCallbackClassNode(callbackClass);
		    	if ( callbackClassNode == null ) {
		    		throw new UnableToInstrumentException("Cannot locate callback class " + callbackClass.getClassName() + "  in BCI'd class " + cn.name);
		    	}
		    	newCallbackFamily(callbackClass.getFamilyName());
		    	
		    	// When the callback class has an active-consumer field, its static int is tested
		    	// first and a zero value jumps past the whole callback, so no parameters are
		    	// prepared and nothing is invoked.
		    	String activeBooleanFieldName = getActiveCallbackConsumerFieldName(callbackClass);
		    	LabelNode afterCallbackLabel = null;
		    	if ( activeBooleanFieldName != null ) {
		    		afterCallbackLabel = new LabelNode(new Label());
		    		returnList.add(factory.generateGetStatic(externalizeClassName(cn.name), activeBooleanFieldName, intType.getSignatureRepresentation()));
			    	returnList.add(factory.generateIfJump("eq", afterCallbackLabel));
		    	}
		    	
		    	
		    	callbackMethod = createCallbackMethodWrapper(callbackMethod, callbackClassNode);
		    	
			    ICallbackParm[] callbackParms = cbti.getCallbackParms();
			    if ( callbackParms != null && callbackParms.length > 0 ) {
			    	// The consumer field name is passed on so parameter preparation can take the
			    	// same guard into account.
			    	InsnList parmPrepInstructions = prepCallStackWithParms(method, callbackParms, callbackMethod, methodStatus, CONTEXT_AFTER_FIELD_SET, activeBooleanFieldName);
			    	returnList.add(parmPrepInstructions);
		    	}
			    returnList.add(factory.generateInvokeStatic(externalizeClassName(callbackClassNode.name), callbackMethod.getMethodName(), callbackMethod.getMethodSignature()));
		    	
                JavaType returnType = callbackMethod.getReturnType();
                // A non-void callback result would be left on the operand stack; popping it keeps
                // the stack as the instrumented field store expects. A null return type is treated
                // like void.
                if ( returnType != null && returnType.getExternalRepresentation().equals(voidTypeString)==false ) {
                    returnList.add(factory.generatePop());
                }
                
                if ( afterCallbackLabel != null ) {
                    returnList.add(afterCallbackLabel);
                }
                    
		    	// now track this callback class
		    	listOfCallbackClasses.add(callbackClass);
	    	}
    	}
    	catch (ConfigurationNotAvailable cna) {
    		// Configuration failures are rethrown as instrumentation failures, so callers deal
    		// with a single exception type.
    		throw new UnableToInstrumentException(cna.toString());
    	}
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
    		traceLogger.exit(LogLevel.DEBUG_MAX, this, "createInstrumentFieldSetInstructions(MethodNode method, MethodStatus methodStatus, ICallbackToInstrument cbti, List listOfCallbackClasses)", returnList);
    	}
    	return returnList;
    }

	/**
	 * Create the "family registration" instructions to be added into a new or an existing
	 * <clinit> method
	 */
	private MethodNode createFamilyRegistrationMethod(MethodNode mergeIntoMethod) {
		if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "createFamilyRegistrationMethod(MethodNode mergeIntoMethod)", mergeIntoMethod);
		}
		MethodNode returnMethod = null;
		// An existing static initializer is reused, since a class may have only one <clinit>; a
		// new one is created only when the class has none.
		if ( mergeIntoMethod != null ) {
			returnMethod = mergeIntoMethod;
		} else {
			// create the clinit method shell
			returnMethod = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
			// A new <clinit> needs a RETURN to be valid; the registration code is then placed
			// ahead of it.
			returnMethod.instructions.add(factory.generateRETURN());
		}
		
		InsnList instructionList = createFamilyRegistrationInstructionList(returnMethod);
		
		// insert places the registration code at the very start, so families are registered before
		// any existing static initializer code runs.
		returnMethod.instructions.insert(instructionList);
		
		classIsModified = true;
		if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "createFamilyRegistrationMethod(MethodNode mergeIntoMethod)", returnMethod);
		}
		
		return returnMethod;
	}

    /**
     * The original method is renamed by prepending "_cyn_original_" and made private.
     * A new synthetic method with the original name is defined; it creates the argument
     * object array and the IAroundEffector instance, and invokes the callback.
     */
    private void instrumentAroundMethod(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, BCIHelper.MethodStatus methodStatus, ClassNode callbackClassNode)
    throws UnableToInstrumentException {
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
    		traceLogger.entry(LogLevel.DEBUG_MID, this, "instrumentAroundMethod(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)", new Object[]{method, cti, callbackMethod, consumerMaskFieldName, methodStatus, callbackClassNode});
    	}
    	callbackMethod = createCallbackMethodWrapper(callbackMethod, callbackClassNode);
    	
    	JavaType[] callbackParmTypes = callbackMethod.getParms();
    	JavaType callbackReturnType = callbackMethod.getReturnType();
    	
    	try {
	    	JavaType[] javaParmsPassedToInstrumentedMethod = JavaType.getParmsFromMethodSignature(method.desc);
	    	JavaType instrumentedMethodReturnType = JavaType.getReturnFromMethodSignature(method.desc);
	        boolean methodIsStatic = (method.access & Opcodes.ACC_STATIC)>0;
	        
	        // The callback's return value becomes the return value of the method that replaces the
	        // original, so it must fit the original return type.
	        if ( instrumentedMethodReturnType.isAssignableFrom(callbackReturnType) == false ) {
	        	throw new UnableToInstrumentException("return type from around callback is incompatible with BCI method return type  in BCI'd class " + cn.name);
	        }
	        
	        // An around callback must take exactly four arguments in the order: the instance, its
	        // Class, the argument array and the IAroundEffector; the stack built below follows
	        // that order.
	        if ( callbackParmTypes.length != 4 ) {
	        	throw new UnableToInstrumentException("Around callback invalid parameter types  in BCI'd class " + cn.name);
	        }
	        if ( (callbackParmTypes[0].isAssignableFrom(JavaType.getTypeFor(internalizeClassName(cn.name))) == false)
	        		|| (callbackParmTypes[1].getExternalRepresentation().equals("java.lang.Class") == false)
	        		|| (callbackParmTypes[2].getExternalRepresentation().equals("java.lang.Object[]") == false)
	        		|| (callbackParmTypes[3].getExternalRepresentation().equals("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IAroundEffector") == false)) {
	        	throw new UnableToInstrumentException("Around callback invalid parameter types  in BCI'd class " + cn.name);
	        }
	        
	        
	        
	        // The name is taken from the alias manager rather than method.name, because earlier
	        // instrumentation may already have renamed this method.
	        String originalMethodName = methodAliasManager.getOriginalMethodName(method);
	        String renamedMethod = "_cyn_original_" + originalMethodName;
	        if ( bciTraceLoggerEnabled ) {
	            defineTraceMessage("Method " + method.name + " has been renamed " + renamedMethod + " because of around instrumentation");
	        }
	        method.name = renamedMethod;
	        methodAliasManager.methodRenamed(method, originalMethodName, renamedMethod);
	        // The replacement keeps the original access flags plus SYNTHETIC, so callers see the
	        // same visibility, while the renamed original becomes private and is reached only
	        // through the new method.
	        int newMethodAccess = method.access | Opcodes.ACC_SYNTHETIC;
	        method.access &= ~(Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED);
	        method.access |= Opcodes.ACC_PRIVATE;
	        String[] exceptions = new String[method.exceptions.size()];
	        method.exceptions.toArray(exceptions);
	        MethodNode newMethod = new MethodNode(newMethodAccess, originalMethodName, method.desc, method.signature, exceptions);
	        // start new method code with advice to be inserted
	        BCIHelper.MethodStatus newMethodStatus = new BCIHelper.MethodStatus();
	        // Local slots after the arguments are free in the new method; for example an instance
	        // method with (int, long) uses slots 0 to 3, so the next free slot is 4.
	        newMethodStatus.nextLocVar = getNumLocVariablesRequiredForArguments(newMethodAccess, javaParmsPassedToInstrumentedMethod);
	        
	        LabelNode startOfMethod = new LabelNode(new Label());
	        newMethod.instructions.add(startOfMethod);
	        
	        LabelNode branchAroundCallback = null;
	        // condition type 1: the callback is conditional
	        if ( cti.getCallbackConditionType() == 1 ) {
	               // add instrumentation to check if "consumer" thread wants this
	               // family of callback
	                String familyName = callbackMethod.getCallbackClass().getFamilyName();
	                if ( familyName != null ) {
	                        branchAroundCallback = new LabelNode(new Label());
	                        newMethod.instructions.add(getInstructionsToTestConditionalCallback(familyName, consumerMaskFieldName, branchAroundCallback, newMethodStatus, false, callbackMethod));
	                }
	        }
	        
	        // Static methods have no receiver, so null fills the instance argument of the
	        // callback.
	        if ( methodIsStatic ) {
		    	// push null as the "this" argument
		    	newMethod.instructions.add(factory.generateAConstNull());
		    } else {
		    	newMethod.instructions.add(factory.generateALoad(0));
		    }
	        //create Class instance for instrumented class
	        newMethod.instructions.add(generateGetClassObjectInstructions());
	        
	        // store to local variable to be used later, keeping a copy on the stack
	        int classObjectLocVar = newMethodStatus.nextLocVar++;
	        // The Class object is both passed to the callback and kept in a local so the around
	        // effector can later locate the renamed method.
	        newMethod.instructions.add(factory.getDup());
	        newMethod.instructions.add(factory.generateAStore(classObjectLocVar));
	        
	        InsnList objectArraySetupInstructions = getInstructionsToSetUpObjectArray(newMethod, javaParmsPassedToInstrumentedMethod, newMethodStatus);
	        newMethod.instructions.add(objectArraySetupInstructions);
	        
	        InsnList aroundEffectorSetupInstructions = getInstructionsToCreateAroundEffector(renamedMethod, javaParmsPassedToInstrumentedMethod, newMethodStatus, methodIsStatic, classObjectLocVar);
	        newMethod.instructions.add(aroundEffectorSetupInstructions);
	        
	        newMethod.instructions.add(factory.generateInvokeStatic(externalizeClassName(callbackClassNode.name), callbackMethod.getMethodName(), callbackMethod.getMethodSignature()));
	        
	        if ( callbackReturnType.getExternalRepresentation().equals(voidTypeString) == false ) {
	            // need to handle return value
	            if ( callbackReturnType.isPrimitive() ) {
	                newMethod.instructions.add(getPrimitiveReturnInstruction(callbackReturnType));
	            } else {
	                newMethod.instructions.add(factory.generateARETURN());
	            }
	        } else {
	            newMethod.instructions.add(factory.generateRETURN());
	        }
	        
	        // code in method can throw exception that will be wrapped by AroundEffectorExceptionWrapper
	        LabelNode endOfProtectedCodeLabel = new LabelNode(new Label());
	        newMethod.instructions.add(endOfProtectedCodeLabel);
	        
	        LabelNode startOfAroundWrapperHandler = new LabelNode(new Label());
	        newMethod.instructions.add(startOfAroundWrapperHandler);
	        // caught AroundEffectorExceptionWrapper, rethrow underlying cause
	        newMethod.instructions.add(factory.generateInvokeVirtual(externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorExceptionWrapper"), "getOriginalError", new StringBuffer().append("()").append(throwableType.getSignatureRepresentation()).toString()));
	        newMethod.instructions.add(factory.generateAThrow());
	        
	        // add exception handler entry
	        TryCatchBlockNode tryCatchBlock = new TryCatchBlockNode(
	                startOfMethod,
	                endOfProtectedCodeLabel,
	                startOfAroundWrapperHandler,
	                externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorExceptionWrapper"));
	        // This handler is registered before the Throwable handler, so a wrapper exception
	        // matches it first.
	        newMethod.tryCatchBlocks.add(tryCatchBlock);
	        
	        LabelNode startOfHandler = new LabelNode(new Label());
	        newMethod.instructions.add(startOfHandler);
	        // dup reference to exception on stack
	        newMethod.instructions.add(factory.getDup());
	        InsnList printThrowableInstructions = generateLogThrowableInstructions(newMethod);
	        newMethod.instructions.add(printThrowableInstructions);
	        newMethod.instructions.add(factory.generateAThrow());
	        tryCatchBlock = new TryCatchBlockNode(
	                startOfMethod,
	                endOfProtectedCodeLabel,
	                startOfHandler,
	                externalizeClassName("java.lang.Throwable"));
	        newMethod.tryCatchBlocks.add(tryCatchBlock);
	            
	        // Reached only when the conditional test jumped here; the original arguments are still
	        // untouched in their slots, so they are reloaded and passed to the renamed method.
	        if ( branchAroundCallback != null ) {
	            // callback not wanted: call the renamed original method directly
	            newMethod.instructions.add(branchAroundCallback);
	            if ( methodIsStatic == false ) {
	                newMethod.instructions.add(factory.generateALoad(0));
	            }
	            
	            // no local variables are required to be transferred, all should be method parameters intact
	            for ( int i=0; i<javaParmsPassedToInstrumentedMethod.length; i++ ) {
                    newMethod.instructions.add(generateLoadParameterInstruction(newMethod.access, javaParmsPassedToInstrumentedMethod, i));
	            }
	            	            
	            if ( methodIsStatic == false ) {
	                // INVOKESPECIAL is used because the renamed method is now private.
	                newMethod.instructions.add(factory.generateInvokeSpecial(externalizeClassName(cn.name), renamedMethod, method.desc));
	            } else {
	                newMethod.instructions.add(factory.generateInvokeStatic(externalizeClassName(cn.name), renamedMethod, method.desc));
	            }
                
	            // The direct call returns the original method's own result, using the return
	            // instruction for its type.
	            if ( instrumentedMethodReturnType == null || instrumentedMethodReturnType.getExternalRepresentation().equals(voidTypeString) ) {
	                newMethod.instructions.add(factory.generateRETURN());
	            } else {
	                if ( instrumentedMethodReturnType.isPrimitive() ) {
		                newMethod.instructions.add(getPrimitiveReturnInstruction(instrumentedMethodReturnType));
		            } else {
		            	newMethod.instructions.add(factory.generateARETURN());
		            }
	            }
	        }
	
            defineNewMethod(newMethod);
            classIsModified = true;
            // Adding a method changes the default serialVersionUID, so an explicit one must be
            // defined to keep serialized forms compatible.
            serializeVersionUIDDefinitionRequired = true;
	        if ( bciTraceLoggerEnabled ) {
	            defineTraceMessage("Method " + newMethod.name + " has been defined because of around instrumentation");
	        }
    	} // end try
    	catch (UnableToInstrumentException utie) {
    		// Instrumentation failures already carry their message and pass through unchanged; any
    		// other throwable is logged and wrapped with the class and original method names.
    		throw utie;
    	}
    	catch (Throwable t) {
    		if ( traceLogger.isLogging(LogLevel.ERROR) ) {
    			traceLogger.exception(LogLevel.ERROR, this, "instrumentAroundMethod(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)", t);
    		}
    		throw new UnableToInstrumentException(t.toString() + "  in BCI'd class " + cn.name + "  and BCI'd method " + methodAliasManager.getOriginalMethodName(method));
    	}
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
    		traceLogger.exit(LogLevel.DEBUG_MID, this, "instrumentAroundMethod(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)");
    	}
    }


    
    /**
     * This method is invoked to generate the instructions to instantiate an instance of
     * the AroundEffectorImpl class
     */
    private InsnList getInstructionsToCreateAroundEffector(String methodName, 
                                                           JavaType[] methodParmTypes, 
                                                           MethodStatus methodStatus, 
                                                           boolean isStatic,
                                                           int classObjectLocVar)
{
  // This builds the bytecode for new AroundEffectorImpl(thisOrNull, classObject, methodName,
  // Class[] parmTypes). The stack must match the four-argument constructor descriptor at the end
  // exactly, in count, order and type.
  if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
     traceLogger.entry(LogLevel.DEBUG_MAX,this,
             "getInstructionsToCreateAroundEffector(String methodName, JavaType[] methodParmTypes, MethodStatus methodStatus, boolean isStatic, int classObjectLocVar)",
             new Object[]{methodName,createStringFromArray(methodParmTypes),methodStatus,new Boolean(isStatic),new Integer(classObjectLocVar)});

  // The finished sequence leaves exactly one AroundEffectorImpl reference on the stack. The DUP
  // after NEW is consumed by the INVOKESPECIAL, and the original reference survives for the
  // caller.
  InsnList returnInstructions = new InsnList();
  //instantiate an AroundEffectorImpl object. Its constructor takes the this object, the target class,
  //the method name and the parameter types
  
  //generate the instruction to create an instance of the AroundEffectorImpl object
  returnInstructions.add(factory.generateNew(externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorImpl")));
  
  //generate an instruction to duplicate the object on the top of the stack so the INVOKESPECIAL 
  //below does not consume it
  returnInstructions.add(factory.getDup());
  
  //generate the instruction to load the this object and specify that on the stack if this is
  //an instance method. Otherwise, load on the stack null.
  if (isStatic)
    returnInstructions.add(factory.generateAConstNull());
  else
    returnInstructions.add(factory.generateALoad(0));
  
  //load the loadedClass object as its intent is to represent the class that 
  //encloses the current method, not the type of the current instance
  returnInstructions.add(factory.generateALoad(classObjectLocVar));

  //load the method name on the stack
  returnInstructions.add(factory.generateLDC(methodName));

  //generate an appropriate array construct on the stack that represents the set of parameter
  //types to the current method
  
  //load the size value of the array onto the stack
  returnInstructions.add(factory.generateIconst(methodParmTypes.length));

  //generate the instruction to create a new array of Class objects
  returnInstructions.add(factory.generateANewArray(this.externalizeClassName("java.lang.Class")));
  
  //now store the next Class object into it
  for (int i=0; i<methodParmTypes.length; i++)
  {
      //duplicate the array reference atop the stack (we need a separate one for each position)
      returnInstructions.add(factory.getDup());
      //create the index on the stack
      returnInstructions.add(factory.generateIconst(i));
      
      //generate an instruction that gets the class type for this parameter type  
      if (!methodParmTypes[i].isPrimitive())
      {
          //generate an instruction to load the type as a string onto the stack
          returnInstructions.add(factory.generateLDC(methodParmTypes[i].getExternalRepresentation()));
          //generate an instruction to get the class object for that type
          returnInstructions.add(factory.generateInvokeStatic(this.externalizeClassName("java.lang.Class"),
                        "forName", "(" + BCIHelper.stringType.getSignatureRepresentation() + ")" + BCIHelper.classType.getSignatureRepresentation()));
      }
      else
          returnInstructions.add(getInstructionToGetPrimitiveClassType((PrimitiveJavaType)methodParmTypes[i]));
      //generate an instruction to store that class type in the above location of the array
      returnInstructions.add(factory.generateAAStore());
  }
  
  //generate the instruction to invoke the AroundEffectorImpl's constructor
  returnInstructions.add(factory.generateInvokeSpecial(
                                   externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorImpl"),"<init>",
                                   "("+BCIHelper.objectType.getSignatureRepresentation() +    //this object
                                       BCIHelper.classType.getSignatureRepresentation() +     //target class
                                       BCIHelper.stringType.getSignatureRepresentation() +    //method name
                                       JavaType.getTypeFor("java.lang.Class[]").getSignatureRepresentation() +  //array of Class types of parms
                                       ")V"));

  // methodStatus is only traced here and does not affect the generated instructions.
  if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
     traceLogger.exit(LogLevel.DEBUG_MAX,this,
             "getInstructionsToCreateAroundEffector(String methodName, JavaType[] methodParmTypes, MethodStatus methodStatus, boolean isStatic, int classObjectLocVar)",returnInstructions);

  // For a method (int, String) the array is built as size 2. Slot 0 gets the primitive class from
  // getInstructionToGetPrimitiveClassType. Slot 1 gets Class.forName applied to the external name
  // of the String type.
  return returnInstructions;
}

    //---------------------------------------------------------
    // Performs trigger class logic
    //---------------------------------------------------------
    private IClassesToModify[] instrumentStartupShutdownClasses(IAsynchronousTriggerConfigInfo startupEvent, IAsynchronousTriggerConfigInfo shutdownEvent
        )
        throws UnableToInstrumentException
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.entry(LogLevel.DEBUG_MID,this,
             "instrumentStartupShutdownClasses(IAsynchronousTriggerConfigInfo startupEvent, IAsynchronousTriggerConfigInfo shutdownEvent)",startupEvent,shutdownEvent);

      // Null is returned when neither event applies to this class. Otherwise the result is a
      // one-element array, and its single entry carries both surviving events, one of which may be
      // null.
      IClassesToModify[] returnObject = null;
      
      //it is possible that either of these events is not defined. Make sure that
      //they are defined and are pertinent to the current class being loaded prior
      //to picking the current class as the trigger; events of any other kind are ignored
      if (startupEvent != null) 
      {
          // Only wait-for-event codes 6 and 7 make this class a trigger candidate. Any other code
          // clears the event, so it cannot produce a TriggerClassesToModifyImpl.
          if ((startupEvent.getWaitForEvent()!=IAsynchronousTriggerConfigInfo.WAIT_FOR_EVENT_METHOD_START) && 
              (startupEvent.getWaitForEvent()!=IAsynchronousTriggerConfigInfo.WAIT_FOR_EVENT_METHOD_STOP)) 
             startupEvent = null;
          else if (!startupEvent.waitForMethodClassName().equals(CI.className))
             startupEvent = null; //this should be ignored on this class, assume it is on the other 
      }
      if (shutdownEvent != null) 
      {
          // Same filter as the startup event: codes other than 6 or 7, or a method class name that
          // differs from CI.className, clear the shutdown event for this class.
          if ((shutdownEvent.getWaitForEvent()!=IAsynchronousTriggerConfigInfo.WAIT_FOR_EVENT_METHOD_START) && 
              (shutdownEvent.getWaitForEvent()!=IAsynchronousTriggerConfigInfo.WAIT_FOR_EVENT_METHOD_STOP)) 
             shutdownEvent = null;
          else if (!shutdownEvent.waitForMethodClassName().equals(CI.className))
             shutdownEvent = null; //this should be ignored on this  class, assume it is on the other 
      }

      // The result stays null unless at least one event survives the filtering. Callers must
      // accept null as meaning that this class is not a trigger.
      if ((startupEvent != null) || (shutdownEvent != null)) 
      {
         returnObject = new IClassesToModify[1];
         returnObject[0] = new TriggerClassesToModifyImpl(loadedClass,startupEvent,shutdownEvent);
      }
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.exit(LogLevel.DEBUG_MID,this,
                 "instrumentStartupShutdownClasses(IAsynchronousTriggerConfigInfo startupEvent, IAsynchronousTriggerConfigInfo shutdownEvent)",returnObject);

      return returnObject;
    }

    //---------------------------------------------------------
    // Performs custom instrumenter logic
    //---------------------------------------------------------
    private void invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)
        throws UnableToInstrumentException
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.entry(LogLevel.DEBUG_MID,this,
             "invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)",
             new Object[]{customInstrumenterClassName,createStringFromArray(configParms),listOfCallbackClasses});
      // ConfigurationNotAvailable must stay caught before Throwable. Otherwise it would be logged
      // through the generic exception path instead of the dedicated message.
      try
      {
          //instantiate the ICustomInstrumenter subclass
          Class customInstrumenterClass = Class.forName(customInstrumenterClassName);
          // The custom instrumenter must have an accessible no-argument constructor. Any failure
          // to load, instantiate or cast it is caught below and rethrown as
          // UnableToInstrumentException.
          ICustomInstrumenter customInstrumenter = (ICustomInstrumenter)customInstrumenterClass.newInstance();
          
          //define the serialVersionUID if required before the custom class runs
          defineSerialVersionUIDIfRequired();
          
          //invoke the custom class to do it's thing
          if (customInstrumenter.modifyClass(loadedClass,CI.classType,CI,configParms,classLoader,
                                             this.getBcmConfig(),listOfCallbackClasses,
                                             this.methodAliasManager,cn))
          {
              // Serialization handling is recomputed only when the custom instrumenter reports a
              // change. An unmodified class keeps its earlier state.
              classIsModified = true;
              determineSerializationRequirement();
          }
      
      } //end try
      catch(ConfigurationNotAvailable cna)
      {
          //log a message --
          if (traceLogger.isLogging(LogLevel.ERROR))
             traceLogger.log(LogLevel.ERROR,this,
                 "invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)",
                     "Unable to invoke custom instrumenter because " + cna.toString());
          
          //throw an exception back to the caller
          throw new UnableToInstrumentException(cna.toString());
      }
      catch (Throwable t)
      {
          //log a message --
          if (traceLogger.isLogging(LogLevel.ERROR))
             traceLogger.exception(LogLevel.ERROR,this,
                 "invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)",t);
          
          //throw an exception back to the caller
          throw new UnableToInstrumentException(t.toString());
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.exit(LogLevel.DEBUG_MID,this,
                 "invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)");
      
    }
    
    //---------------------------------------------------------
    // Determine if this class is marked for preModification -- if it is
    // it will be pre-modified and then continue on to the rest of the
    // instrumentation logic
    //---------------------------------------------------------
    private byte[] preModifyClass(BcmAnchor.ClassInfo CI) 
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.entry(LogLevel.DEBUG_MID,this,
             "preModifyClass(BcmAnchor.ClassInfo CI)",CI);

      // The original image is returned unless the pre-weaving helper reports a modification. Any
      // error also leaves the original image in place, because the catch below only logs.
      byte[] returnClassArray = CI.classFileImage;
      //use the shadowBCM to determine if this class should be pre-modified 
      //in case there is a problem, catch broad exception
      try
      {
          BCMHelper bcmHelper = BcmBootstrap.getBcmBootstrap().getBCMHelper();
          if (bcmHelper != null) 
            {
            if (bcmHelper.supportsModifyClassPreWeaving()) 
            {
                //parse the class if it has not been parsed yet
                if (CI.parsedClass == null) 
                {
                    FastClassParser fcp = new FastClassParser();
                    // The parsed form is cached on CI, so later stages reuse it instead of parsing
                    // again. If parsing yields null, pre-weaving is skipped.
                    CI.parsedClass = fcp.parseClass(CI.classFileImage); 
                }
                
                if (CI.parsedClass != null) {
                  //rewrite the class image if the helper modified the parsed class
                  if (bcmHelper.modifyClassPreWeaving(CI.className,CI.classLoader,CI.parsedClass)) 
                  {
                     // The rewritten bytes replace CI.classFileImage as well as the return value.
                     // Later stages therefore see the pre-woven image.
                     returnClassArray = CI.classFileImage = CI.parsedClass.writeClass();
                     classIsModified = true;
                  }
                }
             }
          } 
      }
      catch (Throwable t)
      {
          //log an exception
          if (traceLogger.isLogging(LogLevel.ERROR))
             traceLogger.exception(LogLevel.ERROR,this,
                 "preModifyClass(BcmAnchor.ClassInfo CI)",t);
      }
      // This is set even when the helper is absent or an exception occurred. It records that the
      // test ran, not that it succeeded.
      preModifyTestPerformed = true;

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
              traceLogger.exit(LogLevel.DEBUG_MID,this,
                  "preModifyClass(BcmAnchor.ClassInfo CI)",returnClassArray);
     return returnClassArray;
    }

 
    //---------------------------------------------------------
    // Force the definition of a class
    //---------------------------------------------------------
    private void forceClassDefinitions(IForceClassDefinition[] classDefinitions) throws UnableToInstrumentException
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.entry(LogLevel.DEBUG_MID,this,
             "forceClassDefinitions(IForceClassDefinition[] classDefinitions)",createStringFromArray(classDefinitions));

      // Each definition is attempted independently. An IOException for one is logged and skipped,
      // and the remaining definitions are still processed.
      for (int i=0; i<classDefinitions.length; i++)
      {
          try {
          DynamicClassDefiner classDefiner = new DynamicClassDefiner(classDefinitions[i],classLoader);
          classDefiner.defineClass(classDefinitions[i].getClassName());
          // This is reached only when defineClass returns normally.
          classIsModified = true;
          if (bciTraceLoggerEnabled)
             defineTraceMessage("Forced class definition: " + classDefinitions[i].getClassName());
          }
          catch(IOException e)
          {
              if (traceLogger.isLogging(LogLevel.ERROR))
                 traceLogger.exception(LogLevel.ERROR,this,
                     "forceClassDefinitions(IForceClassDefinition[] classDefinitions)",e);
          }
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.exit(LogLevel.DEBUG_MID,this,
                 "forceClassDefinitions(IForceClassDefinition[] classDefinitions)");

    }

    /**
     * This method is invoked to locate all interface methods of the current class that should be examined
     * for the creation of synthetic methods.  For each such method, fabricate a synthetic method, 
     * weave it and put it into the list of methods in the current class
     * @param classesToModify     The IClassesToModify object that specifies classes associated with the current class to be
     *                            inspected for the method regex
     * @param listOfCallbackClasses The list of multiclassloader callback classes the user has requested
     * @param defineIfMissingMethods The method name and signature masks to check
     */
    private void createSyntheticMethods(IClassesToModify classesToModify, List listOfCallbackClasses,IDefineIfMissingMethod[] defineIfMissingMethods) 
       throws UnableToInstrumentException
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
           traceLogger.entry(LogLevel.DEBUG_MID,this,
               "createSyntheticMethods(IClassesToModify classesToModify, List listOfCallbackClasses, IDefineIfMissingMethod[] defineIfMissingMethods)",
                 new Object[]{classesToModify,listOfCallbackClasses,createStringFromArray(defineIfMissingMethods)});

        //iterate through each of the defineIfMissingMethods array elements, as separate relops could be
        //specified for the same method
        for (int i=0; i<defineIfMissingMethods.length; i++)
        {
             //form a string mask from each method name in the set that may match the method name test
            StringMask methodNameStringMask = new StringMask(defineIfMissingMethods[i].getMethodNameMask(),true);

            //form a string mask from each method signature in the set that may match the method name test
            StringMask methodSignatureStringMask = new StringMask(defineIfMissingMethods[i].getMethodSignatureMask(),true);

            //query the IClassesToModify for the interfaces implemented by the class represented by 
            //the current CI
            //if it is found, scan each of those interfaces for a.) a method that matches the name 
            //and signature.  
            String[] interfaceNames = classesToModify.getMatchingInterfacesForClass(loadedClass,CI.classType);
            // Null from getMatchingInterfacesForClass means that no interface applies to this mask
            // pair, and the pair is skipped.
            if (interfaceNames != null)
            {
                for (int j=0; j<interfaceNames.length; j++) 
                   createSyntheticMethodsForInterface(classesToModify,interfaceNames[j],methodNameStringMask,methodSignatureStringMask,listOfCallbackClasses);
               
            } //end if we have an interface method to check
            
        } //end for each set of method name, signatures to check
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
           traceLogger.exit(LogLevel.DEBUG_MID,this,
                   "createSyntheticMethods(IClassesToModify classesToModify, List listOfCallbackClasses, " +
                   "IDefineIfMissingMethod[] defineIfMissingMethods)");

    
    }

     /**
      * This method is invoked to locate the set of interface methods for the specified interface name, and add each
      * of them to the list of synthetic methods it must build.
      * @param ctm               The IClassesToModify object that specifies classes associated with the current class to be
      *                          inspected for the method regex
      * @param interfaceName     The name of the interface to be inspected for all matching methods
      * @param methodNameStringMask the StringMask corresponding to this particular RelOp's method 
      *                          regex
      * @param methodSignatureStringMask the StringMask corresponding to this particular RelOp's method 
      *                          signature regex
      * @param listOfCallbackClasses The list of multiclassloader callback classes the user has requested
      */
     private void createSyntheticMethodsForInterface(IClassesToModify ctm, String interfaceName, StringMask methodNameStringMask, 
                                       StringMask methodSignatureStringMask, List listOfCallbackClasses)
                                      throws UnableToInstrumentException
     {
         if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
            traceLogger.entry(LogLevel.DEBUG_MAX,this,
                    "createSyntheticMethodsForInterface(IClassesToModify ctm, String interfaceName, StringMask methodNameStringMask, StringMask methodSignatureStringMask, List listOfCallbackClasses)",
                    new Object[]{ctm,interfaceName,methodNameStringMask,methodSignatureStringMask,listOfCallbackClasses});

              try {
                  
              //get a classNode for this interface type
              ClassNode interfaceClassNode = createClassNodeForClass(interfaceName);
              
              // Null means that no class node could be built for the interface, so it and its
              // superinterfaces are skipped.
              if (interfaceClassNode != null) 
              {
                  //look through each of the methods in this class that match the name/signature test
                  Iterator methodIterator = interfaceClassNode.methods.iterator();
                  while (methodIterator.hasNext()) 
                    {
                      MethodNode method = (MethodNode)methodIterator.next();
                      
                      //only do this if the method name and signature match
                      if (methodNameStringMask.matches(methodAliasManager.getOriginalMethodName(method)) 
                          && methodSignatureStringMask.matches(method.desc))
                      {
                          //if the current class implements this interface method, do nothing
                          MethodNode localConcreteMethod = this.locateMethod(cn, methodAliasManager.getOriginalMethodName(method), method.desc);
                          // Methods the class already implements are left alone. A synthetic
                          // override is fabricated only for methods that are missing locally.
                          if (localConcreteMethod != null)
                              continue; //go to the next interface method
                          
                          //fabricate a synthetic method that mimics the signature of the
                          //interface method.  This method will call the superclass
                          //implementation of the method
                          MethodNode newMethod = defineSyntheticMethod(method);
                          // Null means that no superclass implementation was found, or that it is
                          // final. In either case nothing can be synthesized.
                          if (newMethod == null)
                              continue; //go to the next interface method
                          
                          //only a method-level modification results in an instrumented method, so the
                          //synthetic method is woven only if one is configured for it
                          IMethodModification methodMod = ctm.getMethodModification(newMethod.name,newMethod.desc,newMethod.access);
                          // A synthetic method is only added to the class when a method
                          // modification matches it. Otherwise the fabricated node is discarded.
                          if (methodMod != null)
                          {
                              //weave the new method only if a method modification was found for this class/method
                              modifyMethod(newMethod,methodMod,listOfCallbackClasses);
                              // The method is woven before it is added, so only the instrumented
                              // body is defined in the class.
                              defineNewMethod(newMethod);
                              classIsModified = true;
                              // Adding a method changes the class shape, so an explicit
                              // serialVersionUID may be needed to keep serialization compatible.
                              serializeVersionUIDDefinitionRequired = true;
                              if (bciTraceLoggerEnabled)
                                  defineTraceMessage("Defined synthetic method " + newMethod.name + " to provide implementation for interface " + interfaceName);
                          }
                          
                      } //end if the match occurs
                  } //end for each method on this interface     
                  
                  //make sure that we recursively check the interfaces that this interface implements
                  if (interfaceClassNode.interfaces != null) 
                     for (Iterator iter = interfaceClassNode.interfaces.iterator(); iter.hasNext();)
                        this.createSyntheticMethodsForInterface(ctm, (String)iter.next(), methodNameStringMask, methodSignatureStringMask, listOfCallbackClasses);
                                 
              } //end if an interface class node was created
              } //end try
              catch (UnableToInstrumentException uiex)
              {
                  // This is rethrown unchanged so that the generic handler below does not wrap it
                  // again.
                  throw uiex;
              }
              catch (Throwable t)
              {
              if (traceLogger.isLogging(LogLevel.ERROR))
                 traceLogger.exception(LogLevel.ERROR,this,
                     "createSyntheticMethodsForInterface(IClassesToModify ctm, String interfaceName, StringMask methodNameStringMask, " +
                     "StringMask methodSignatureStringMask, List listOfCallbackClasses)",t);
               // Any other failure, including one in a recursive superinterface scan, aborts
               // instrumentation of the class. The BCI'd class name is appended to the message.
               throw new UnableToInstrumentException(t.toString() + "  in BCI'd class " + cn.name);
              }
              
         if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
            traceLogger.exit(LogLevel.DEBUG_MAX,this,
                    "createSyntheticMethodsForInterface(IClassesToModify ctm, String interfaceName, StringMask methodNameStringMask, StringMask methodSignatureStringMask, List listOfCallbackClasses)");

     }


    /**
     * This method is sent a MethodNode for an interface method and expected to create a synthetic version
     * of that method in the current class being modified.  The synthetic method will be given the same signature
     * as the method in the interface, but will be entirely fabricated.  It will simply call the corresponding
     * method in the superclass hierarchy.  If no corresponding method can be found in the superclass heirarchy
     * (ie we couldn't find an implementation classfile or it has not yet been loaded), we ignore this
     * interface class (returning null) since we can't synthesize a method without the superclass implementation.
     * Finally, if the implementing method in the superclass hierarchy is marked final, we do not synthesize
     * a method, since we cannot override it.
     * @param interfaceMethod A MethodNode representing the particular interface method
     * @return A MethodNode representing the new synthesized method, or null.  The caller
     *         will weave this method and add it to the list of methods
     * @throws IOException
     * @throws InvalidInternalType
     */
    private MethodNode defineSyntheticMethod(MethodNode interfaceMethod) 
       throws IOException,
              InvalidInternalType
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
           traceLogger.entry(LogLevel.DEBUG_MAX,this,
                   "defineSyntheticMethod(MethodNode interfaceMethod)",interfaceMethod);

        MethodNode newMethod = null;

        //first locate the method in the superclass hierarchy that matches the name/signature specified by the interfaceMethod
        ClassAndMethod implementingClass = getSuperclassContainingImplementationOf(cn,interfaceMethod);
        // If no superclass implementation is found, the method returns null.
        if (implementingClass != null)
        {
        //look at it's access to make sure it is not marked final
        if ((implementingClass.methodNode.access & Opcodes.ACC_FINAL) != 0)
        {
            if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
               traceLogger.log(LogLevel.DEBUG_MIN,this,
                   "defineSyntheticMethod(MethodNode interfaceMethod)",
                       "Unable to build synthetic method " + interfaceMethod.name + 
                        " in class " + cn.name + " because superclass implementation in " + implementingClass.classNode.name + " is marked final");
        }

        //now build a new method that has the same signature of the interface
        //method and mimic the actual implementation in superclass
        else
        {
            //clear the abstract flag and mark the copy synthetic so we know it is safe to
            //modify
            int access = (implementingClass.methodNode.access & ~Opcodes.ACC_ABSTRACT) | Opcodes.ACC_SYNTHETIC;
            
            //create the MethodNode for this new method and lay in the instructions
            String[] exceptions = new String[implementingClass.methodNode.exceptions.size()];
            // The new method declares the same checked exceptions as the superclass implementation
            // it delegates to.
            implementingClass.methodNode.exceptions.toArray(exceptions);
            newMethod = new MethodNode(access,implementingClass.methodNode.name,implementingClass.methodNode.desc,
                                      implementingClass.methodNode.signature,exceptions);
            
            //build the parms to invoke the interface method
            JavaType[] methodParms = JavaType.getParmsFromMethodSignature(implementingClass.methodNode.desc);
            
            //get the return type from the invocation.
            JavaType returnType = JavaType.getReturnFromMethodSignature(implementingClass.methodNode.desc);
            
            //create an InsnList which includes code to call the method in the superclass and
            //return the result (if non-void)
            
            //determine if this is static
            boolean isStatic = ((access & Opcodes.ACC_STATIC) > 0);
            
            // Local slot 0 holds "this" for an instance method, so its parameters start at slot 1.
            // A static method's parameters start at slot 0.
            int locVarIndex = 0;
            
            //load the this object onto the stack for an instance method
            if (!isStatic)
            {
                // INVOKESPECIAL on the superclass method needs the receiver below the arguments,
                // so "this" must be loaded first.
                newMethod.instructions.add(factory.generateALoad(0));  // "this" object
                // From here each parameter advances the index by its local-variable size. For a
                // (long, String) instance method, the long is loaded from slot 1 and the String
                // from slot 3.
                locVarIndex = 1;
            }
            
            //load all of the other parameters onto the stack
            for (int i=0; i<methodParms.length; i++)
            {
               //load a reference for this parm onto the stack
               if (methodParms[i].isPrimitive()) 
                  newMethod.instructions.add(getPrimitiveLoadInstruction(methodParms[i],locVarIndex));
               else
                  newMethod.instructions.add(factory.generateALoad(locVarIndex));
                   
                //increment the local var index pointer past this parm
               locVarIndex += methodParms[i].getLocalVariableSize();
            } //end for each argument

            //invoke the superclass method (which was known to extend a class implementing this
            //interface method as well) using the externalized name to handle any inner classes
            if (isStatic)
               newMethod.instructions.add(factory.generateInvokeStatic(
                     this.externalizeClassName(implementingClass.classNode.name),implementingClass.methodNode.name,
                     implementingClass.methodNode.desc));
            else
               newMethod.instructions.add(factory.generateInvokeSpecial(
                     this.externalizeClassName(implementingClass.classNode.name),implementingClass.methodNode.name,
                     implementingClass.methodNode.desc));
            
            //if the return is not void, return the result from the invocation
            if ((returnType != null) && (!returnType.getExternalRepresentation().equals(voidTypeString)))
            {
                // The return opcode must match the descriptor's return type. A primitive uses its
                // typed return, and a reference uses ARETURN.
                if (returnType.isPrimitive())
                   newMethod.instructions.add(getPrimitiveReturnInstruction(returnType)); 
                else
                   //return the reference atop the stack to the caller
                   newMethod.instructions.add(factory.generateARETURN());
            } //end if non-void
            
            //else they return void, so return void at the end of the generated code
            else
                newMethod.instructions.add(factory.generateRETURN());
            
            //set the max locals required for this new method
            newMethod.maxLocals = getNumLocVariablesRequiredForArguments(access, methodParms);

        } //end if the implementing method is not final
        } //end if the implementing class was found
           
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
           traceLogger.exit(LogLevel.DEBUG_MAX,this,
                   "defineSyntheticMethod(MethodNode interfaceMethod)",newMethod);

        return newMethod;
    }

    
    private boolean updateSuperClass(String newSuperClassName) throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,this,"updateSuperClass(String newSuperClassName)",
                    newSuperClassName);
        }
        
        boolean bReturn = false;
        
        try {
            // The ancestor names are read before cn.superName is replaced below; reversing the
            // order would hide the old superclass from the call rewrite.
            String[] ancestorClasses = getSuperClassArray(loadedClass);
            ICallbackClass callbackClass = getBcmConfig().getCallbackClass(newSuperClassName);
            if (callbackClass != null) {
                ClassNode newSuperClass = getCallbackClassNode(callbackClass);
                if (newSuperClass != null) {
                    Iterator methodIterator = cn.methods.iterator();
                    while (methodIterator.hasNext()) {
                        MethodNode nextMethod = (MethodNode) methodIterator.next();
                        // Synthetic methods are left alone, so calls inside them still name the
                        // old ancestors.
                        if ((nextMethod.access & Opcodes.ACC_SYNTHETIC) == 0) {
                            replaceSuperClassCallsInMethod(nextMethod,ancestorClasses,newSuperClass);
                        }
                    }
                    // The superclass is switched only after every method body has been rewritten,
                    // and only when the callback class node could be built; otherwise the class
                    // stays unchanged and false is returned.
                    cn.superName = externalizeClassName(newSuperClassName);
                    if (BCIHelper.bciTraceLoggerEnabled) { defineTraceMessage("Updated superclass: " + newSuperClassName); }
                    classIsModified = true;
                    // Changing the superclass changes the default serialVersionUID, so an explicit
                    // one must be defined to keep serialized forms compatible.
                    serializeVersionUIDDefinitionRequired = true;
                    bReturn = true;
                }
            }
        } catch (ConfigurationNotAvailable cna) {
            throw new UnableToInstrumentException(cna.toString() + "  in BCI'd class " +
                    cn.name);
        } catch(Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"updateSuperClass(String newSuperClassName)",t);
            }
            throw new UnableToInstrumentException(t.toString() + "  in BCI'd class " +
                    cn.name);
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,this,"updateSuperClass(String newSuperClassName)",bReturn);
        }
        
        return bReturn;
    }
    
    
    private void replaceSuperClassCallsInMethod(MethodNode method, String[] oldSuperClassNames,
            ClassNode newSuperClass) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,this,
                    "replaceSuperClassCallsInMethod(MethodNode method, "+
                    "String[] oldSuperClassNames, " +
                    "ClassNode newSuperClass)",
                    new Object[] {method,createStringFromArray(oldSuperClassNames),
                    newSuperClass});
        }
        
        if (method.instructions != null ) {
            String newSuperClassName = externalizeClassName(newSuperClass.name);
            for (int i=0; i < oldSuperClassNames.length; i++) {
                // The caller's array is rewritten in place, so after this call it holds
                // externalized names; a second call sees names that are already externalized.
                oldSuperClassNames[i] = externalizeClassName(oldSuperClassNames[i]);
            }
            ListIterator instructionIter = method.instructions.iterator();
            boolean modifiedSuperclassConstructorCall = false;
            while (instructionIter.hasNext()) {
                AbstractInsnNode nextInst = (AbstractInsnNode) instructionIter.next();
                if (nextInst instanceof MethodInsnNode && nextInst.getOpcode() == Opcodes.INVOKESPECIAL) {
                    MethodInsnNode methodInst = (MethodInsnNode) nextInst;
                    int i=0;
                    // Empty-bodied loop: i stops at the first ancestor name equal to the call's
                    // owner, or at length when the owner is not an ancestor.
                    for (i=0; i < oldSuperClassNames.length && !oldSuperClassNames[i].equals(methodInst.owner); i++);
                    if (i < oldSuperClassNames.length) {                        
                        // A call is redirected only when the new superclass declares a method with
                        // the same name and descriptor, so calls the new superclass cannot serve
                        // keep pointing at the old ancestor.
                        if (locateMethod(newSuperClass,methodInst.name,methodInst.desc) != null) {
                            // Non-constructor calls are always redirected. A <init> call is
                            // redirected only from a method whose original name is <init>, and
                            // only until the real superclass constructor call has been switched,
                            // so later constructor calls on other objects of an ancestor type keep
                            // their owner.
                            if (!methodInst.name.equals("<init>") ||
                                      (methodAliasManager.getOriginalMethodName(method).equals("<init>") && 
                                              ! modifiedSuperclassConstructorCall)) {
                                                                    
                                // The original name is read through the alias manager because a
                                // constructor may already be renamed by earlier instrumentation;
                                // method.name alone would miss it.
                                if (methodAliasManager.getOriginalMethodName(method).equals("<init>")) {
                                    AbstractInsnNode superClassConstructorCall = locateSuperClassConstructorCall(method.instructions);
                                    // The flag is set only when this instruction is the very one
                                    // locateSuperClassConstructorCall picks out; other ancestor
                                    // <init> calls before it can still be redirected.
                                    if (methodInst == superClassConstructorCall) {
                                        modifiedSuperclassConstructorCall = true;
                                    }
                                }
                                
                                methodInst.owner = newSuperClassName;
                                if (BCIHelper.bciTraceLoggerEnabled) { defineTraceMessage("Modified superclass call in method " + 
                                        method.name); }
                            }
                        }
                    }
                }
            }
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,this,
                    "replaceSuperClassCallsInMethod(MethodNode method, "+
                    "String[] oldSuperClassNames, " +
                    "ClassNode newSuperClass)");
        }
    }
    
    
    /**
     * Finds the cached synthetic method that was made for the given calling method with the same
     * name and descriptor. Returns the whole map entry so the caller also gets the key with the
     * original call's owner and static flag; returns null when nothing matches. With several
     * matches, which one is returned depends on HashMap order.
     */
    private Map.Entry doesCallMatchPreviousSyntheticMethod(String invokedMethodName,
            String invokedMethodDesc,
            MethodNode callingMethod) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,this,
                    "doesCallMatchPreviousSyntheticMethod(String invokedMethodName, String invokedMethodDesc, MethodNode callingMethod)",
                    new Object[] {invokedMethodName,invokedMethodDesc, callingMethod });
        }
        
        Map.Entry returnObject = null;
        
        Iterator syntheticMethodIterator = mapOfCachedSyntheticMethods.entrySet().iterator();
        while (syntheticMethodIterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) syntheticMethodIterator.next();
            CachedSyntheticMethodKey nextKey = (CachedSyntheticMethodKey) mapEntry.getKey();
            MethodNode nextMethod = (MethodNode) mapEntry.getValue();
            // The calling method is compared by identity, not by name, so a match holds only for
            // the same MethodNode instance.
            if (nextKey.originalCallingMethod == callingMethod &&
                    nextMethod.name.equals(invokedMethodName) &&
                    nextMethod.desc.equals(invokedMethodDesc)) {
                returnObject = mapEntry;
                break;
            }
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,this,
                    "doesCallMatchPreviousSyntheticMethod(String invokedMethodName, String invokedMethodDesc, MethodNode callingMethod)",
                    returnObject);
        }
        
        return returnObject;
    }
    
    
    /**
     * Adds before, after and exception callbacks to an existing synthetic method, matching each
     * callback against the original call held in the key. Returns true when at least one callback
     * applied; otherwise the synthetic method is left untouched.
     */
    private boolean reInstrumentSyntheticCallMethod(ICallbackToInstrument[] callCallbacks,
            ICallbackMethod[] callCallbackMethods, String consumerMaskFieldName, 
            ClassNode callbackClassNode, MethodNode originalCallingMethod, MethodNode syntheticMethod,
            CachedSyntheticMethodKey syntheticMethodKey)
    throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,
                    "reInstrumentSyntheticCallMethod(ICallbackToInstrument[] callCallbacks, "+
                    "ICallbackMethod[] callCallbackMethods, String consumerMaskFieldName, "+
                    "ClassNode callbackClassNode, MethodNode originalCallingMethod, "+
                    "MethodNode syntheticMethod, CachedSyntheticMethodKey syntheticMethodKey)",
                    new Object[] {createStringFromArray(callCallbacks),
                    createStringFromArray(callCallbackMethods),
                    consumerMaskFieldName,
                    callbackClassNode,
                    originalCallingMethod,
                    syntheticMethod,
                    syntheticMethodKey});
        }
        
        boolean bReturn = false;
        
        ICallbackToInstrument beforeCallback = null;
        ICallbackToInstrument afterCallback = null;
        ICallbackToInstrument exceptionCallback = null;
        ICallbackMethod beforeCallbackMethod = null;
        ICallbackMethod afterCallbackMethod = null;
        ICallbackMethod exceptionCallbackMethod = null;
        String verifyBeforeTargetClassname = null;
        String verifyAfterTargetClassname = null;
        String verifyExceptionTargetClassname = null;
        
        // Callback types: 6 = before, 7 = after, 8 = exception
        for (int i=0; (i < callCallbacks.length) && 
        (beforeCallback == null || afterCallback == null || exceptionCallbackMethod == null); i++) {
            //Look for callback that matches on before
            if (beforeCallback == null &&
                    callCallbacks[i].getCallbackType() == 6 &&
                    callCallbacks[i].doesCallMatch
                    (syntheticMethodKey.owner,
                            syntheticMethodKey.name,
                            syntheticMethodKey.desc)) {
                beforeCallback = callCallbacks[i];
                // callCallbackMethods is indexed in step with callCallbacks, so both arrays must
                // be the same length and in the same order.
                beforeCallbackMethod = callCallbackMethods[i];
                verifyBeforeTargetClassname = callCallbacks[i].callMatchVerifyClassName
                (syntheticMethodKey.owner,
                        syntheticMethodKey.name,
                        syntheticMethodKey.desc);
            }
            
            if (afterCallback == null &&
                    callCallbacks[i].getCallbackType() == 7 &&
                    callCallbacks[i].doesCallMatch
                    (syntheticMethodKey.owner,
                            syntheticMethodKey.name,
                            syntheticMethodKey.desc)) {
                afterCallback = callCallbacks[i];
                afterCallbackMethod = callCallbackMethods[i];
                verifyAfterTargetClassname = callCallbacks[i].callMatchVerifyClassName
                (syntheticMethodKey.owner,
                        syntheticMethodKey.name,
                        syntheticMethodKey.desc);
            }
            
            if (exceptionCallback == null &&
                    callCallbacks[i].getCallbackType() == 8 &&
                    callCallbacks[i].doesCallMatch
                    (syntheticMethodKey.owner,
                            syntheticMethodKey.name,
                            syntheticMethodKey.desc)) {
                exceptionCallback = callCallbacks[i];
                exceptionCallbackMethod = callCallbackMethods[i];
                verifyExceptionTargetClassname = callCallbacks[i].callMatchVerifyClassName
                (syntheticMethodKey.owner,
                        syntheticMethodKey.name,
                        syntheticMethodKey.desc);
            }
        }
        
        if (beforeCallback != null || afterCallback != null || exceptionCallback != null) {
            //We found a callback that can be injected into the synthetic method
            String verifyTargetClassname = determineVerifyTargetClassname
            (verifyBeforeTargetClassname,verifyAfterTargetClassname,verifyExceptionTargetClassname,
                    originalCallingMethod, syntheticMethodKey.owner, syntheticMethodKey.name, syntheticMethodKey.desc);
            
            MethodStatus methodStatus = new MethodStatus();
            // New locals are handed out starting past the method's existing locals, and all three
            // instrumentations share one MethodStatus so their locals never overlap.
            methodStatus.nextLocVar = syntheticMethod.maxLocals;
            
            if (beforeCallback != null) {
                instrumentBeforeMethod(syntheticMethod, beforeCallback,
                        beforeCallbackMethod, consumerMaskFieldName, callbackClassNode,
                        methodStatus, originalCallingMethod,
                        internalizeClassName(syntheticMethodKey.owner), syntheticMethodKey.name, syntheticMethodKey.desc,
                        syntheticMethodKey.originalCallIsStatic, CONTEXT_BEFORE_INVOCATION, verifyTargetClassname);
            }
            
            if (afterCallback != null) {
                instrumentAfterMethod(syntheticMethod, afterCallback,
                        afterCallbackMethod, consumerMaskFieldName, callbackClassNode,
                        methodStatus, originalCallingMethod, 
                        internalizeClassName(syntheticMethodKey.owner), syntheticMethodKey.name, syntheticMethodKey.desc,
                        syntheticMethodKey.originalCallIsStatic, CONTEXT_AFTER_INVOCATION, verifyTargetClassname);
            }
            
            if (exceptionCallback != null) {
                instrumentMethodException(syntheticMethod,exceptionCallback, 
                        exceptionCallbackMethod, consumerMaskFieldName,  
                        methodStatus, callbackClassNode, originalCallingMethod, 
                        internalizeClassName(syntheticMethodKey.owner), syntheticMethodKey.name, syntheticMethodKey.desc,
                        syntheticMethodKey.originalCallIsStatic, CONTEXT_INVOCATION_EXCEPTION, verifyTargetClassname);
            }            
            
            // maxLocals is raised to cover every local slot the injected code claimed.
            syntheticMethod.maxLocals = methodStatus.nextLocVar;
            
            bReturn = true;
        }


        
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,
                    "reInstrumentSyntheticCallMethod(ICallbackToInstrument[] callCallbacks, "+
                    "ICallbackMethod[] callCallbackMethods, String consumerMaskFieldName, "+
                    "ClassNode callbackClassNode, MethodNode originalCallingMethod, "+
                    "MethodNode syntheticMethod, CachedSyntheticMethodKey syntheticMethodKey)",
                    bReturn);
        }
        
        return bReturn;
    }
    
    /**
     * Adds an interface to the class's interface list unless it is already there. With validation
     * on, the interface is added only when every method it declares, including inherited ones, is
     * implemented with enough access. Returns false only when that validation fails.
     */
    private boolean defineNewImplementedInterface(String newInterfaceName, boolean shouldValidateInterface) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,
                    "defineNewImplementedInterface(String newInterfaceName, boolean shouldValidateInterface)",
                    newInterfaceName, new Boolean(shouldValidateInterface));
        }
   
        boolean bReturn = true;
        
        if (shouldValidateInterface) {
            bReturn = verifyInterfaceMethodsImplemented(newInterfaceName);
        }
        
        if (bReturn) {
            String externalInterfaceName = externalizeClassName(newInterfaceName);
            if (!cn.interfaces.contains(externalInterfaceName)) {
                cn.interfaces.add(externalInterfaceName);
                classIsModified = true;
                // Adding an interface changes the default serialVersionUID, hence the explicit
                // definition.
                serializeVersionUIDDefinitionRequired = true;
                if (BCIHelper.bciTraceLoggerEnabled) { defineTraceMessage("Implements new interface: " + 
                    newInterfaceName); }
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,
                    "defineNewImplementedInterface(String newInterfaceName, boolean shouldValidateInterface)",
                    bReturn);
        }
        
        return bReturn;
    }
    
    private boolean verifyInterfaceMethodsImplemented(String interfaceName) {
        return verifyInterfaceMethodsImplemented(interfaceName, new HashSet());
    }
    
    /**
     * Recursive check over the interface and all its super-interfaces. The shared set keeps a
     * diamond or cycle from being checked twice or looping; a name already in the set counts as
     * passing.
     */
    private boolean verifyInterfaceMethodsImplemented(String interfaceName,
            Set interfacesAlreadyTested) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,
                    "defineNewImplementedInterface(String newInterfaceName)",
                    interfaceName);
        }
   
        boolean bReturn = false;

        if (interfacesAlreadyTested.contains(interfaceName)) {
            //Already tested this interface
            bReturn = true;
        } else {
            try {
                // The name is recorded before loading, so a failure still marks it as tested and a
                // later visit reports true.
                interfacesAlreadyTested.add(interfaceName);
                ClassNode interfaceClassNode = createClassNodeForClass(interfaceName);
                // When the interface cannot be found on the class path or in the configuration,
                // the result stays false.
                if (interfaceClassNode == null) {
                    //Attempt to load interface from BCM Configuration
                    ICallbackClass callbackClass = getBcmConfig().getCallbackClass(interfaceName);
                    if (callbackClass != null) {
                        interfaceClassNode = getCallbackClassNode(callbackClass);
                    }
                }
                
                if (interfaceClassNode != null) {
                    //Loop through methods declared in interface and attempt to
                    //validate they are implemented with sufficient access in the
                    //class (or superclass).
                    Iterator methodIterator = interfaceClassNode.methods.iterator();
                    bReturn = true;
                    while (methodIterator.hasNext() && bReturn) {
                        MethodNode nextMethod = (MethodNode) methodIterator.next();
                        ClassAndMethod implementingMethod = getSuperclassContainingImplementationOf
                            (cn,nextMethod);
                        if (implementingMethod == null) {
                            if (traceLogger.isLogging(LogLevel.WARN)) {
                                traceLogger.log(LogLevel.WARN,this,
                                        "defineNewImplementedInterface(String newInterfaceName)",
                                        "Unable to define new interface " + interfaceName + " for class " +
                                        cn.name + " because no implementation found for method " +
                                        nextMethod.name + " and method signature " + nextMethod.desc);
                            }
                            bReturn = false;
                        } else {
                            // 7 masks the public, private and protected access bits
                            int implementingMethodAccess = implementingMethod.methodNode.access;
                            implementingMethodAccess = implementingMethodAccess & 7;
                            int interfaceMethodAccess = nextMethod.access;
                            interfaceMethodAccess = interfaceMethodAccess & 7;
                            // A public interface method needs a public implementation; a protected
                            // one accepts public or protected. For example, package-private access
                            // gives 0 after the mask and fails both checks.
                            if (interfaceMethodAccess == Opcodes.ACC_PUBLIC && implementingMethodAccess != Opcodes.ACC_PUBLIC) {
                                bReturn = false;
                            } else if (interfaceMethodAccess == Opcodes.ACC_PROTECTED && 
                                implementingMethodAccess != Opcodes.ACC_PUBLIC && implementingMethodAccess != Opcodes.ACC_PROTECTED) {
                                bReturn = false;
                            }
                            if (bReturn == false && traceLogger.isLogging(LogLevel.WARN)) {
                                traceLogger.log(LogLevel.WARN,this,
                                        "defineNewImplementedInterface(String newInterfaceName)",
                                        "Unable to define new interface " + interfaceName + " for class " +
                                        cn.name + " because implementation found for method " +
                                        nextMethod.name + " and method signature " + 
                                        nextMethod.desc + " in class " + implementingMethod.classNode.name
                                        + " has incorrect access flags ");
                            }
                        }
                    }
                
                    if (bReturn) {
                        String superClassName = interfaceClassNode.superName;
                        // java/lang/Object is not walked, since it declares no interface methods
                        // to check.
                        if (superClassName != null && !superClassName.equals("java/lang/Object")) {
                            bReturn = verifyInterfaceMethodsImplemented(internalizeClassName(superClassName),
                                    interfacesAlreadyTested);
                        }
                        if (bReturn && interfaceClassNode.interfaces != null) {
                            Iterator interfaceIter = interfaceClassNode.interfaces.iterator();
                            while (interfaceIter.hasNext() && bReturn) {
                                String superInterfaceName = (String) interfaceIter.next();
                                bReturn = verifyInterfaceMethodsImplemented(internalizeClassName(superInterfaceName),
                                        interfacesAlreadyTested);
                            }
                        }
                    }
                }
            } catch (ConfigurationNotAvailable cna) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.log(LogLevel.ERROR,this,
                            "defineNewImplementedInterface(String newInterfaceName)",
                            "Unable to verify interface methods are implemented because " +
                            cna.toString());
                }
            } catch(Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR,this,
                            "defineNewImplementedInterface(String newInterfaceName)",t);
                }
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,
                    "defineNewImplementedInterface(String newInterfaceName)",
                    bReturn);
        }
        
        return bReturn;
    }


	/**
	 * Gets an InsnList with the instructions to conditionally execute some
	 * other code. Generally, the other code is the invocation of a callback
	 * method. If the callback class has a runtime "enabled" method, the
	 * instructions will test the static "enabled" field on that class to
	 * determine whether the callback is enabled. Otherwise, the instructions
	 * will get the consumer mask for the aspect family with which this
	 * callback is associated, and then test to see whether that consumer mask
	 * allows the callback to proceed. The list that this method returns will
	 * be empty if no consumer mask could be loaded (no consumer mask field
	 * name is known); in this case, this callback is allowed to proceed. It is
	 * assumed that the instructions included in the list that this method
	 * returns (if not empty) will be the last instructions in whatever
	 * InsnList they are going to be added to - that is, we assume when
	 * creating the "jump" instruction to the provided "branchAround"
	 * LabelNode, that the code that follows will be the target of that jump.
	 * If the consumer mask is saved in a local variable, the index of that
	 * variable is recorded in the MethodStatus.
	 * 
	 * @param aspectFamily
	 *            the aspect family for this joint point detector (may be null)
	 * @param consumerMaskFieldName
	 *            the name of the consumer mask field (may be null)
	 * @param branchAround
	 *            the LabelNode that will be used to jump around code that might
	 *            be conditionally executed
	 * @param methodStatus
	 *            MethodStatus for the current method (null if unknown or if
	 *            local variables are not writable); used for addressing when
	 *            consumer mask is in a local variable
	 * @param saveConsumerMaskInLocVar
	 *            true if consumer mask can be saved in a local variable
	 * @param callbackMethod
	 *            callback method to be invoked
	 * @return InsnList with instructions
	 * @throws UnableToInstrumentException
	 *             if a failure occurs while attempting to retrieve the consumer
	 *             mask
	 */
	private InsnList getInstructionsToTestConditionalCallback(
			String aspectFamily, String consumerMaskFieldName,
			LabelNode branchAround, MethodStatus methodStatus,
			boolean saveConsumerMaskInLocVar, ICallbackMethod callbackMethod)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"getInstructionsToTestConditionalCallback(String aspectFamily, String consumerMaskFieldName, LabelNode branchAround, MethodStatus methodStatus, boolean saveConsumerMaskInLocVar, ICallbackMethod callbackMethod)", new Object[] { aspectFamily, consumerMaskFieldName, branchAround, methodStatus, new Boolean(saveConsumerMaskInLocVar), callbackMethod }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// The result is never null. It is either a flag test or the mask load with its test, and
		// it may be empty.
		InsnList instructionList = null;
		if (callbackMethod.doesCallbackClassHaveRuntimeEnabledMethod()) {
			instructionList = new InsnList();
			instructionList.add(factory.generateGetStatic(
					externalizeClassName(callbackMethod.getClassName()),
					"enabled", booleanType.getSignatureRepresentation())); //$NON-NLS-1$
			// "eq" jumps when the value is zero, so a false "enabled" flag skips to branchAround.
			// The jump target is assumed to be the code placed right after this list, so callers
			// must append this list last.
			instructionList.add(factory.generateIfJump("eq", branchAround)); //$NON-NLS-1$
		} else {
			instructionList = getInstructionsToGetConsumerMask(aspectFamily,
					consumerMaskFieldName, methodStatus,
					saveConsumerMaskInLocVar);
			// An empty list means no mask could be loaded, so no jump is added and the callback
			// always runs; a jump here would pop from an empty stack.
			if (instructionList.size() > 0) {
				// A zero mask skips the callback; any nonzero mask lets it run.
				instructionList.add(factory.generateIfJump("eq", branchAround)); //$NON-NLS-1$
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"getInstructionsToTestConditionalCallback(String aspectFamily, String consumerMaskFieldName, LabelNode branchAround, MethodStatus methodStatus, boolean saveConsumerMaskInLocVar, ICallbackMethod callbackMethod)", instructionList); //$NON-NLS-1$
		}
		return instructionList;
	}

	/**
	 * Gets an InsnList with the instructions to determine the consumer mask
	 * value for an aspect family. If the consumer mask has been saved in a
	 * local variable, the local variable will be loaded; if not, the consumer
	 * mask is retrieved either from its field in the class or from the aspect
	 * manager's array of enabled aspect families. If the mask must be read
	 * from the aspect manager and the aspect family is unknown, an
	 * UnableToInstrumentException is thrown. In the instruction list that is
	 * returned, when a field value is loaded, it will not be followed by any
	 * code that tests the value; when the list is not empty, the consumer mask
	 * field/variable will have been loaded on the stack.
	 * 
	 * @param aspectFamily
	 *            the aspect family for this joint point detector (may be null)
	 * @param consumerMaskFieldName
	 *            the name of the consumer mask field (may be null)
	 * @param methodStatus
	 *            MethodStatus for the current method (null if unknown or if
	 *            local variables are not writable); used for addressing when
	 *            consumer mask is in a local variable
	 * @param saveConsumerMaskInLocVar
	 *            true if consumer mask can be saved in a local variable
	 * @return InsnList with instructions
	 * @throws UnableToInstrumentException
	 *             if a failure occurs while attempting to retrieve the consumer
	 *             mask
	 */
	private InsnList getInstructionsToGetConsumerMask(String aspectFamily,
			String consumerMaskFieldName, MethodStatus methodStatus,
			boolean saveConsumerMaskInLocVar)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"getInstructionsToGetConsumerMask(String aspectFamily, String consumerMaskFieldName, MethodStatus methodStatus, boolean saveConsumerMaskInLocVar)", new Object[] { aspectFamily, consumerMaskFieldName, methodStatus, new Boolean(saveConsumerMaskInLocVar) }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		InsnList instructionList = new InsnList();
		// A mask already saved for this method is reused, and no new field or array read is
		// emitted. A negative index means no local has been assigned yet.
		if (methodStatus != null && methodStatus.consumerMaskLocVar >= 0) {
			instructionList.add(factory
					.generateILoad(methodStatus.consumerMaskLocVar));
		} else {
			// The mask is read from a per-class static field only when new fields may be added and
			// the static initializer may be changed. Otherwise it comes from the aspect manager's
			// array, which needs a known family id.
			if (addNewFieldsToClass && staticInitializerModificationAllowed) {
				// A null field name leaves the list empty, so the test is skipped and the callback
				// runs without a condition.
				if (consumerMaskFieldName != null) {
					instructionList.add(factory.generateGetStatic(
							externalizeClassName(cn.name),
							consumerMaskFieldName, intType
									.getSignatureRepresentation()));
				}
			} else {
				// The array path cannot be built without the family, so this class is rejected
				// rather than instrumented with an unconditional callback.
				if (aspectFamily == null || aspectManager == null) {
					throw new UnableToInstrumentException(
							"Unable to instrument class " //$NON-NLS-1$
									+ ClassNameBeingBCId
									+ " because aspect family is unknown"); //$NON-NLS-1$
				}
				int familyId = aspectManager.getIdForFamily(aspectFamily);
				// A negative id would index the array out of bounds at run time, so it is rejected
				// here.
				if (familyId < 0) {
					throw new UnableToInstrumentException(
							"Unable to instrument class " //$NON-NLS-1$
									+ ClassNameBeingBCId
									+ " because unable to determine the family id for aspect family " //$NON-NLS-1$
									+ aspectFamily);
				}
				instructionList
						.add(factory.generateGetStatic(
								externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot"), //$NON-NLS-1$
								"aspectFamilyEnabledFields", //$NON-NLS-1$
								intArrayType.getSignatureRepresentation()));
				// Example: a family id of 3 emits getstatic of the array, iconst 3, then iaload,
				// which leaves aspectFamilyEnabledFields[3] on the stack.
				instructionList.add(factory.generateIconst(familyId));
				instructionList.add(factory.generateIALoad());
			}

			// See if we should store the consumer mask in a local variable
			if (instructionList.size() > 0 && methodStatus != null
					&& saveConsumerMaskInLocVar) {
				// Takes the next free local slot and advances nextLocVar, so a later temp cannot
				// reuse it; consumerMaskLocVar becomes >= 0, and later calls for the same method
				// load the local instead of re-reading the field or array.
				methodStatus.consumerMaskLocVar = methodStatus.nextLocVar++;
				// The dup leaves one copy of the mask on the stack for the caller's test while the
				// other is stored; without it the list would end with an empty stack and break the
				// "mask is on the stack" rule.
				instructionList.add(factory.getDup());
				instructionList.add(factory
						.generateIStore(methodStatus.consumerMaskLocVar));
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"getInstructionsToGetConsumerMask(String aspectFamily, String consumerMaskFieldName, MethodStatus methodStatus, boolean saveConsumerMaskInLocVar)", instructionList); //$NON-NLS-1$
		}
		return instructionList;
	}

	/**
	 * Determines whether a callback requires that we have the consumer mask
	 * available to us. This method returns true if any of the callback's
	 * parameters is of the consumer mask parameter type, and false otherwise
	 * (including when there are no callback parms specified).
	 * 
	 * @param callbackToInstrument
	 *            ICallbackToInstrument
	 * @return true if consumer mask is required for the callback, false if not
	 */
	private boolean consumerMaskRequiredByCallback(
			ICallbackToInstrument callbackToInstrument) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MAX,
							this,
							"consumerMaskRequiredByCallback(ICallbackToInstrument callbackToInstrument)", callbackToInstrument); //$NON-NLS-1$
		}
		// The result is false unless a parameter is found with type 12.
		boolean bReturn = false;
		ICallbackParm[] callbackParms = callbackToInstrument
				.getCallbackParms();
		if (callbackParms != null) {
			// The loop stops at the first parameter of type 12. A null parameter array gives
			// false.
			for (int i = 0; i < callbackParms.length && !bReturn; i++) {
				// parameter type 12 is the consumer mask
				bReturn = (callbackParms[i].getCallbackParmType() == 12);
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MAX,
							this,
							"consumerMaskRequiredByCallback(ICallbackToInstrument callbackToInstrument)", bReturn); //$NON-NLS-1$
		}
		return bReturn;
	}

	/**
	 * Defines a getter method
	 * 
	 * @param getterMethod
	 *            IDefineNewFieldGetSetMethod
	 * @param defineNewField
	 *            IDefineNewField
	 * @return MethodNode for the getter method
	 * @throws UnableToInstrumentException
	 *             if the getter method cannot be created (for example if its
	 *             type is not compatible with that of the field)
	 */
	private MethodNode defineGetterMethod(
			IDefineNewFieldGetSetMethod getterMethod,
			IDefineNewField defineNewField)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"defineGetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", getterMethod, defineNewField); //$NON-NLS-1$
		}
		MethodNode returnMethod = null;
		try {
			JavaType classBeingReturned = JavaType
					.getTypeFor(internalizeClassName(getterMethod
							.getReturnType()));
			// Only the primitive-or-reference category is compared here, so a getter returning a
			// different primitive than the field still passes this check.
			if (defineNewField.getType().isPrimitive() != classBeingReturned
					.isPrimitive()) {
				throw new UnableToInstrumentException(
						"Cannot create getter method " + getterMethod.getName() //$NON-NLS-1$
								+ " for class " + cn.name + " and field " //$NON-NLS-1$ //$NON-NLS-2$
								+ defineNewField.getFieldName()
								+ " because getter return type " //$NON-NLS-1$
								+ classBeingReturned.getExternalRepresentation()
								+ " is not compatible with field type " //$NON-NLS-1$
								+ defineNewField.getType()
										.getExternalRepresentation());
			}
			// A getter takes no arguments, so the descriptor is "()" plus the return type, for
			// example "()I" for an int return.
			StringBuffer methodSignature = new StringBuffer("()"); //$NON-NLS-1$
			methodSignature.append(classBeingReturned.getSignatureRepresentation());
			returnMethod = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC,
					getterMethod.getName(), methodSignature.toString(), null,
					null);
			// Slot 0 is "this"; the getfield needs the instance as its operand.
			returnMethod.instructions.add(factory.generateALoad(0));
			returnMethod.instructions.add(factory.generateGetField(
					externalizeClassName(cn.name), defineNewField
							.getFieldName(), defineNewField.getType()
							.getSignatureRepresentation()));
			if (!defineNewField.getType().isPrimitive()) {
				// Value that class method returns won't match that of field -
				// but do casting only if a subclass!!!! Don't do casting
				// if it's to the Object class!
				if (classBeingReturned.getExternalRepresentation().equals(defineNewField.getType().getExternalRepresentation()) ||
						classBeingReturned.getExternalRepresentation().equals("java.lang.Object")) { //$NON-NLS-1$
					// Okay to continue - don't do casting
				} else {
					// Do casting
					returnMethod.instructions.add(factory.generateCheckCast(externalizeClassName(getterMethod.getReturnType())));
				}
				
				// Reference values use areturn; primitives need the type-specific return instead.
				returnMethod.instructions.add(factory.generateARETURN());
			} else {
				// Return the primitive value with the return instruction
				// for the getter's return type
				returnMethod.instructions.add(getPrimitiveReturnInstruction(classBeingReturned));
			}
			// The getter only uses "this", so one local slot is enough.
			returnMethod.maxLocals = 1;
		} catch (UnableToInstrumentException utie) {
			// This is rethrown as is, so the compatibility message is not lost in the generic
			// wrapping below.
			throw utie;
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"defineGetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", t); //$NON-NLS-1$
			}
			// Any other failure is wrapped so callers only deal with UnableToInstrumentException.
			// The message may be null.
			throw new UnableToInstrumentException(t.getMessage());
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"defineGetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", returnMethod); //$NON-NLS-1$
		}
		return returnMethod;
	}

	/**
	 * Defines a setter method
	 * 
	 * @param setterMethod
	 *            IDefineNewFieldGetSetMethod
	 * @param defineNewField
	 *            IDefineNewField
	 * @return MethodNode for the setter method
	 * @throws UnableToInstrumentException
	 *             if the setter method cannot be created (for example if its
	 *             type is not compatible with that of the field)
	 */
	private MethodNode defineSetterMethod(
			IDefineNewFieldGetSetMethod setterMethod,
			IDefineNewField defineNewField)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"defineSetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", setterMethod, defineNewField); //$NON-NLS-1$
		}
		MethodNode returnMethod = null;
		try {
			JavaType argumentType = JavaType
					.getTypeFor(internalizeClassName(setterMethod
							.getArgumentType()));
			if (defineNewField.getType().isPrimitive() != argumentType
					.isPrimitive()) {
				throw new UnableToInstrumentException(
						"Cannot create setter method " + setterMethod.getName() //$NON-NLS-1$
								+ " for class " + cn.name + " and field " //$NON-NLS-1$ //$NON-NLS-2$
								+ defineNewField.getFieldName()
								+ " because setter argument type " //$NON-NLS-1$
								+ argumentType.getExternalRepresentation()
								+ " is not compatible with field type " //$NON-NLS-1$
								+ defineNewField.getType()
										.getExternalRepresentation());
			}
			StringBuffer methodSignature = new StringBuffer();
			// Example: an argument type of int gives the descriptor "(I)V".
			methodSignature
					.append("(").append(argumentType.getSignatureRepresentation()).append(")V"); //$NON-NLS-1$ //$NON-NLS-2$
			returnMethod = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC,
					setterMethod.getName(), methodSignature.toString(), null,
					null);
			returnMethod.instructions.add(factory.generateALoad(0));
			// Two slots cover "this" plus a one-slot argument. A long or double argument takes two
			// slots, which is handled below.
			returnMethod.maxLocals = 2;
			if (!defineNewField.getType().isPrimitive()) {
				returnMethod.instructions.add(factory.generateALoad(1));
				// Here the cast goes toward the field type; it is skipped when the types match or
				// the field is Object, since any reference can be stored there.
				if (argumentType.getExternalRepresentation().equals(defineNewField.getType().getExternalRepresentation()) ||
						defineNewField.getType().getExternalRepresentation().equals("java.lang.Object")) { //$NON-NLS-1$
					// Okay to continue - don't do casting
				} else {
					// Do casting
					returnMethod.instructions.add(factory.generateCheckCast(
							externalizeClassName(defineNewField.getType().getExternalRepresentation())));
				}
			} else {
				returnMethod.instructions.add(getPrimitiveLoadInstruction(
						argumentType, 1));
				// A long or double argument fills slots 1 and 2, so maxLocals becomes 3.
				if (argumentType.getLocalVariableSize() == 2) {
					returnMethod.maxLocals++;
				}
			}
			returnMethod.instructions.add(factory.generatePutField(externalizeClassName(cn.name), defineNewField.getFieldName(), defineNewField.getType().getSignatureRepresentation()));
			returnMethod.instructions.add(factory.generateRETURN());
		} catch (UnableToInstrumentException utie) {
			throw utie;
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"defineSetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", t); //$NON-NLS-1$
			}
			throw new UnableToInstrumentException(t.getMessage());
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"defineSetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", returnMethod); //$NON-NLS-1$
		}
		return returnMethod;
	}

	/**
	 * Checks the image of a new class to see whether any methods in that class
	 * exceed the maximum Java code size. If this is found, a warning is
	 * logged.
	 * 
	 * @param newClassFileImage
	 *            byte[]
	 * @return true if the class has no methods that are too long, false if one
	 *         or more methods are too long or an error occurred while parsing
	 *         the class image
	 */
	private boolean testForLongMethods(byte[] newClassFileImage) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"testForLongMethods(byte[] newClassFileImage)", newClassFileImage); //$NON-NLS-1$
		}
		// The result starts as true, so an image with no methods passes.
		boolean bReturn = true;
		try {
			IQuicklyParsedClass newParsedClass = new FastClassParser()
					.parseClass(newClassFileImage);
			IMethod[] methods = newParsedClass.getMethods();
			// The loop stops at the first method that is too long, so only that method is logged.
			for (int i = 0; i < methods.length && bReturn; i++) {
				// 0xFFFE (65534) is used as the limit; a method whose code is larger than this
				// fails the check. Null entries are skipped.
				if (methods[i] != null && methods[i].getCodeSize() > MAX_JAVA_METHOD_CODE_SIZE) {
					if (traceLogger.isLogging(LogLevel.WARN)) {
						traceLogger
								.log(
										LogLevel.WARN,
										this,
										"testForLongMethods(byte[] newClassFileImage)", "Verification failed for class " + CI.className + " because method with name " + methods[i].getName() + " and signature " + methods[i].getDescriptor() + " exceeds maximum Java code size"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					bReturn = false;
				}
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"testForLongMethods(byte[] newClassFileImage)", t); //$NON-NLS-1$
			}
			bReturn = false;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"testForLongMethods(byte[] newClassFileImage)", bReturn); //$NON-NLS-1$
		}
		return bReturn;
	}
}
