/*
 * Holds the shared machinery for rewriting a class file with the ASM tree API so that it calls
 * configured callback classes. A caller first runs createClassNode. It parses the image into cn,
 * checks the serialVersionUID rules and, for a serializable class without one, computes the
 * default value from the class as loaded. Only after that may the builders here add fields,
 * methods and instructions, and they all read cn and factory. Generated code takes new locals
 * through MethodStatus.nextLocVar or method.maxLocals and wraps risky sequences in catch-all
 * handlers that log through ProxyLogger at run time. Adding a field or <clinit> sets
 * serializeVersionUIDDefinitionRequired, so defineSerialVersionUIDIfRequired must run after the
 * last such change and before getClassBytes writes cn back to bytes, which verifyClass can then
 * recheck.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.PrimitiveJavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IAttribute;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IConstantPoolEntry;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IInnerClassesAttribute;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser.FastClassParser;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.BCMHelper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.LRUCache;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;

/**
 * The class is abstract and both constructors are package-private, so it can only be extended from
 * this package. The static initializer reads the bootstrap anchor once, so the instrumentation
 * permissions are fixed for the life of the class.
 */
public abstract class BCIHelper {
	
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp\n" +
		"\n" +
		"5724-L62\n" +
		"\n" +
		"(C) Copyright Example Corp. 2004, 2009 All Rights Reserved.\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	
	public static final String ID = "@(#)11 1.26 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/BCIHelper.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/3/09 19:20:43";
	
	public static final String MAINT = "@(#) "
		+"179065,179367,179600,179751,179793,180410,181666,182037,182685,182830,"
		+"182926,182921,183031,183075,184511,184117,184905,184067,188226,F188437,"
		+"F188444,189317,189922,190280,190925,191225,193128,193507,193666,193593";
	
	/**
	 * Generated handler code also loads this name as a constant in
	 * generateLogThrowableInstructions, so failures inside injected code are logged at run time
	 * under this same logger.
	 */
	public static final String  TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.BCIHelper";
	static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
	
	public static final String  BCI_TRACE_LOGGER  = "CYN.trc.toolkit.ai.bci.engine.BCITrace";
	/**
	 * Separate logger for the per-class trace summary written by logTraceMessages. The notify
	 * callback refreshes bciTraceLoggerEnabled when the logger finishes initializing, which
	 * corrects the flag if that happens after the static initializer has read it.
	 */
	static final ITraceLogger  bciTraceLogger = ProxyLogger.getTraceLogger(BCI_TRACE_LOGGER, 
					new ITraceLoggerInitNotifyRecipient(){
						public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {							
							synchronized(BCIHelper.class)
							{
								bciTraceLoggerEnabled = traceLogger.isLogging(LogLevel.DEBUG_MIN);
							}
						}
					});	
	
	// Java language constants
	public static final String classInitMethodName = "<clinit>";
	public static final String serialVersionUIDFieldName = "serialVersionUID";
	public static final String voidTypeString = "void";
	public static final String throwableTypeName = "java.lang.Throwable";
	public static final String classTypeName = "java.lang.Class";
	public static final String constructorMethodName = "<init>";
	public static final String systemTypeName = "java.lang.System";
	public static final String serializableTypeName = "java.io.Serializable";

	public static final String objectTypeName = "java.lang.Object";
	public static final String intTypeName = "int";
	public static final String booleanTypeName = "boolean";
	public static final String longTypeName = "long";
	public static final String stringTypeName = "java.lang.String";
	public static final String doubleTypeName = "double";
	public static final String intArrayTypeName = "int[]";
	public static final String runtimeCallbackEnabledFieldName = "enabled";

	// Commonly used Java types
	public static final JavaType stringType = JavaType.getTypeFor(stringTypeName);
	public static final JavaType throwableType = JavaType.getTypeFor(throwableTypeName);
	public static final JavaType classType = JavaType.getTypeFor(classTypeName);
	public static final JavaType objectType = JavaType.getTypeFor(objectTypeName);
	public static final JavaType longType = JavaType.getTypeFor(longTypeName);
	public static final JavaType intType = JavaType.getTypeFor(intTypeName);
	public static final JavaType booleanType = JavaType.getTypeFor(booleanTypeName);
	public static final JavaType printStreamType = JavaType.getTypeFor("java.io.PrintStream");
	public static final JavaType doubleType = JavaType.getTypeFor(doubleTypeName);
	public static final JavaType intArrayType = JavaType.getTypeFor(intArrayTypeName);

	/**
	 * Name of the custom class-file attribute in which setClassCRCAttribute stores the original
	 * CRC as decimal text, and from which getOriginalClassCRCAttributeValue reads it back.
	 */
	private final static String ORIGINAL_CRC_ATTRIBUTE_NAME = "_cynOriginalCRCValue";
	/**
	 * Standard class-file attribute that lists nested classes; getClassAccessFlags reads it to
	 * find the flags a nested class was declared with.
	 */
	private final static String INNER_CLASSES_ATTRIBUTE_NAME = "InnerClasses";
	/**
	 * Upper bound on classNodeCache, the per-instance list of superclass ClassNodes kept by
	 * createClassNodeForClass.
	 */
	private final static int MAX_CLASS_NODE_CACHE_SIZE = 5;
	/**
	 * Shared by all instances. It maps a callback class plus class loader to its parsed ClassNode,
	 * or to null when the class file could not be found, so a missing class is not searched for
	 * again. It is created in the static initializer with maxCallbackClassCache entries.
	 */
	private static LRUCache cachedCallbackMap;
    /**
     * When this system property is true, createActiveCallbackField adds ACC_VOLATILE to the fields
     * it creates.
     */
    private static final String CREATE_VOLATILE_FIELDS_PROP_KEY =
    	"am.camtoolkit.gpe.create.volatile.fields";
    /**
     * System property giving the entry limit of cachedCallbackMap; a value that is not a number
     * falls back to 20.
     */
    private static final String MAX_CALLBACK_CLASS_PROP_KEY =
    		"am.camtoolkit.gpe.max.callback.class.cache";
    
	// CI information
	protected BcmAnchor.ClassInfo CI;
	
	/**
	 * ClassNode of the class being instrumented. It is null until createClassNode runs, and every
	 * builder that reads cn.name, cn.fields or cn.methods depends on it being set.
	 */
	protected ClassNode cn;
	/**
	 * Created only for classes that are not interfaces, so code generation must not be attempted
	 * on an interface, where this stays null.
	 */
	protected InstructionFactory factory;
	/**
	 * Set whenever a field or <clinit> is added to cn. Together with classIsSerializable and
	 * serialVersionUIDAlreadyDefined it decides whether defineSerialVersionUIDIfRequired adds the
	 * field.
	 */
	protected boolean serializeVersionUIDDefinitionRequired;
	protected boolean classIsSerializable;
	/**
	 * True once the class has a serialVersionUID, either read from the image or added by
	 * defineSerialVersionUIDIfRequired.
	 */
	protected boolean serialVersionUIDAlreadyDefined;
	/**
	 * Default UID computed from the class before any change; it only has meaning while
	 * serialVersionUIDcalculated is true.
	 */
	protected long calculatedSerialVersionUID;
	/**
	 * Guards calculatedSerialVersionUID, so determineSerializationRequirement computes it at most
	 * once per instance.
	 */
	private boolean serialVersionUIDcalculated;
	/**
	 * isClassSerializable dereferences this, so it must be set before createClassNode runs on a
	 * class that is not an interface. locateSuperClassConstructorCall and
	 * removeSyntheticMethodsFromProxy both tolerate null.
	 */
	protected IClassInfo loadedClass;		// Could be NUll!
	/**
	 * Loader used to read callback and superclass .class files as resources; it also forms half of
	 * each cachedCallbackMap key.
	 */
	protected ClassLoader classLoader;
	/**
	 * Family names in first-seen order, without duplicates.
	 * createFamilyRegistrationInstructionList emits one registration call per entry, in this
	 * order.
	 */
	protected ArrayList listOfCallbackFamiles;
	/**
	 * Superclass ClassNodes in most-recently-used order, newest first, never longer than
	 * MAX_CLASS_NODE_CACHE_SIZE.
	 */
	private LinkedList classNodeCache;
	
	/**
	 * When set, method lookups compare the original name it reports instead of MethodNode.name.
	 * locateStaticInitializer calls it without checking for null, so it must be set before that
	 * call.
	 */
	protected IMethodAliasManager methodAliasManager;
	/**
	 * Read once through Boolean.getBoolean, so it is true only when the property text is "true" in
	 * any letter case.
	 */
	static boolean createVolatileFields;
	/**
	 * Entry limit for cachedCallbackMap; once the cache has been built in the static initializer,
	 * the value is fixed.
	 */
	private static int    maxCallbackClassCache = 20;
	static final int MAX_JAVA_METHOD_CODE_SIZE = 65534;
	/**
	 * Per-class trace lines collected by defineTraceMessage. The list is allocated only when BCI
	 * tracing was on at construction; otherwise it is null and messages are dropped.
	 */
	private List traceMessages;
	/**
	 * Used only in log and trace text; it is null when the no-argument constructor is used.
	 */
	String ClassNameBeingBCId;
	/**
	 * Taken from the bootstrap anchor; when false, no active-callback consumer fields are created.
	 */
	static boolean addNewFieldsToClass;
	/**
	 * True whenever new fields are allowed; otherwise it is whatever the anchor allows for the
	 * serialVersionUID field alone.
	 */
	static boolean addSerialVersionUID;
	static boolean defineNewMethodsToClass;
	static IAspectManagerBoot aspectManager;
	static final String aspectManagerBootClassName = "com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot";
	static BCMHelper bcmHelper;
	/**
	 * Gates trace-message collection; it is set in the static initializer and again by the
	 * logger's init callback.
	 */
	static boolean bciTraceLoggerEnabled;

	
	// Automatically initialized static fields
	static {
		bciTraceLoggerEnabled = false;
		createVolatileFields = Boolean.getBoolean(CREATE_VOLATILE_FIELDS_PROP_KEY);
		bciTraceLoggerEnabled = bciTraceLogger.isLogging(LogLevel.DEBUG_MIN);
		// The bootstrap anchor decides which kinds of members instrumentation may add; the
		// permissions for fields, the serialVersionUID and methods are all read here once.
		addNewFieldsToClass =
			BcmBootstrap.getBcmBootstrap().getBcmAnchor().allowedToDefineClassFields();
		aspectManager = AspectManagerBoot.getInstance();
		if(addNewFieldsToClass == false){
			addSerialVersionUID =
				BcmBootstrap.getBcmBootstrap().getBcmAnchor().allowedToDefineSerialVersionField();}
		else{
			addSerialVersionUID = true;}
		defineNewMethodsToClass = BcmBootstrap.getBcmBootstrap().getBcmAnchor()
			.allowedToDefineClassMethods();
		// The default means an unset property gives 20. Only a value that is not a number reaches
		// the catch below, which also restores 20.
		String strMaxCallbackClassCache = System.getProperty(MAX_CALLBACK_CLASS_PROP_KEY, "20");
		if(strMaxCallbackClassCache != null){
			try{
				maxCallbackClassCache = Integer.parseInt(strMaxCallbackClassCache);
			}catch(NumberFormatException nfe){
				if(traceLogger.isLogging(LogLevel.ERROR)){
					traceLogger.exception(LogLevel.ERROR, BCIHelper.class, "<clinit>", nfe);
				}
				maxCallbackClassCache = 20;
			}
		}
		// Created only after maxCallbackClassCache is settled, because the limit is passed in
		// here.
		cachedCallbackMap = new LRUCache(maxCallbackClassCache);
		
        // Enable memory monitoring for the LRUCache for call back map
        cachedCallbackMap.registerWithMemoryMonitor("BCIEngine.Cached.Callback.Map");

		bcmHelper = BcmBootstrap.getBcmBootstrap().getBCMHelper();
		
	}
	
	/**
	 * Per-method scratch record shared by the instruction generators; the -1 defaults mark local
	 * slots that have not been allocated yet.
	 */
	static class MethodStatus{
		
		public int exitRequiredBoolLocVar = -1;
		/**
		 * Next free local-variable slot. Generators take slots by post-incrementing it, so from a
		 * start value of 5 a call needing one slot uses slot 5 and leaves 6.
		 */
		public int nextLocVar = -1;
		public LabelNode startOfMethodLabel;
		public int beforeCallbackReturnLocVar = -1;
		public JavaType beforeCallbackReturnType;
		public int consumerMaskLocVar = -1;
		public int classObjectLocVar = -1;
		
	}

	/**
	 * Adapts a configured callback method to the real static method found in the parsed callback
	 * class. Where lookup succeeds, the descriptor, parameter types and return type come from the
	 * bytecode; otherwise every getter falls back to the wrapped configuration. It also records
	 * whether the callback class has a public static boolean field named enabled.
	 */
	private class CallbackMethodWrapper implements ICallbackMethod {
		
		private ICallbackMethod wrappedCallbackMethod;
		private String methodSignature;
		private JavaType[] parmsToCallbackMethod;
		private JavaType callbackMethodReturnType;
		private boolean hasRuntimeEnabledMethod;
		
		CallbackMethodWrapper(ICallbackMethod wrappedCallbackMethod,
				ClassNode callbackClassNode) throws UnableToInstrumentException{
			
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.entry(LogLevel.DEBUG_MID, this, "CallbackMethodWrapper(ICallbackMethod wrappedCallbackMethod, ClassNode callbackClassNode)",
						wrappedCallbackMethod, callbackClassNode);
			
			this.wrappedCallbackMethod = wrappedCallbackMethod;
			// Returns null when no static method has that name or when more than one does; in both
			// cases all three derived fields stay null.
			MethodNode actualCallbackMethod = locateUniqueMethod(callbackClassNode, wrappedCallbackMethod.getMethodName());
			if(actualCallbackMethod != null){
				try{
					methodSignature = actualCallbackMethod.desc;
					parmsToCallbackMethod = JavaType.getParmsFromMethodSignature(actualCallbackMethod.desc);
					callbackMethodReturnType = JavaType.getReturnFromMethodSignature(actualCallbackMethod.desc);
					// if a primitive type - return type must not be larger than a word
					if(callbackMethodReturnType != null)
						if(callbackMethodReturnType.isPrimitive()){
							String returnType = callbackMethodReturnType.getExternalRepresentation();
							// long and double returns are rejected. The exception is caught just
							// below, which clears the derived fields instead of failing
							// construction, so the getters then use the configured values.
							if(returnType.equals(longTypeName) ||
									returnType.equals(doubleTypeName)){
								
								throw new UnableToInstrumentException("Callback method " +
										wrappedCallbackMethod.getClassName() + "." +
										wrappedCallbackMethod.getMethodName() + "()" +
										" has invalid return type: " + returnType);
							}
						}
				}catch(UnableToInstrumentException utie){
					if(traceLogger.isLogging(LogLevel.WARN)){
						traceLogger.log(LogLevel.WARN, this, "CallbackMethodWrapper(ICallbackMethod wrappedCallbackMethod, ClassNode callbackClassNode)",
								utie.toString());
					}
					methodSignature = null;
					parmsToCallbackMethod = null;
					callbackMethodReturnType = null;
				}catch(Throwable t){
					if(traceLogger.isLogging(LogLevel.ERROR)){
						traceLogger.exception(LogLevel.ERROR, this,
								"CallbackMethodWrapper(ICallbackMethod wrappedCallbackMethod, ClassNode callbackClassNode)", t);
					}
					methodSignature = null;
					parmsToCallbackMethod = null;
					callbackMethodReturnType = null;
				}
			}
			// A field counts only if it is named enabled, is of boolean type and has both
			// ACC_STATIC and ACC_PUBLIC set; for example, a public non-static enabled field is
			// ignored.
			if(callbackClassNode.fields != null){
				Iterator fieldIterator = callbackClassNode.fields.iterator();
				while(fieldIterator.hasNext()){
					FieldNode nextFieldNode = (FieldNode) fieldIterator.next();
					if(nextFieldNode.name.equals(runtimeCallbackEnabledFieldName))
						if(nextFieldNode.desc.equals(booleanType.getSignatureRepresentation()))
							if((nextFieldNode.access & (Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC)) ==
								(Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC)){
								
								hasRuntimeEnabledMethod = true;
								break;
							}
				}
			}			
			
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.exit(LogLevel.DEBUG_MID, this, "CallbackMethodWrapper(ICallbackMethod wrappedCallbackMethod, ClassNode callbackClassNode)");
		}

		public String getClassName() {
			
			return wrappedCallbackMethod.getClassName();
		}

		public String getMethodName() {
			
			return wrappedCallbackMethod.getMethodName();
		}
		/**
		 * Prefers the descriptor read from the callback class; null here means lookup or
		 * validation failed. getParms and getReturnType follow the same rule.
		 */
		public String getMethodSignature() {
			if(methodSignature != null)
				return methodSignature;
			else
				return wrappedCallbackMethod.getMethodSignature();
		}

		public ICallbackClass getCallbackClass() {
			
			return wrappedCallbackMethod.getCallbackClass();
		}

		public JavaType[] getParms() {
			
			if(parmsToCallbackMethod != null)
				return parmsToCallbackMethod;
			else
				return wrappedCallbackMethod.getParms();
		}

		public JavaType getReturnType() {
			
			if(callbackMethodReturnType != null)
				return callbackMethodReturnType;
			else
				return wrappedCallbackMethod.getReturnType();
		}

		public String getCallbackId() {
			
			return wrappedCallbackMethod.getCallbackId();
		}

		public boolean isEnabled() {
			
			return wrappedCallbackMethod.isEnabled();
		}

		public void setEnabled(boolean enabled) {
			
			wrappedCallbackMethod.setEnabled(enabled);

		}

		/**
		 * The value is fixed at construction by the field scan; the callback class is not read
		 * again.
		 */
		public boolean doesCallbackClassHaveRuntimeEnabledMethod() {
			
			return hasRuntimeEnabledMethod;
		}
	}

	// Class for keying cached ClassNodes
	private static class CachedCallbackClassNodeKey implements LRUCache.ISizeQueriableObject {
		
		private ICallbackClass callbackClass;
		/**
		 * Held weakly so that a cache key does not by itself keep the loader, and the classes it
		 * loaded, reachable.
		 */
		private WeakReference refToClassLoader;
		/**
		 * Computed once at construction from the callback class and loader, so the hash stays
		 * stable even after the weak reference is cleared.
		 */
		private int hashValue;
		
		CachedCallbackClassNodeKey(ICallbackClass callbackClass, ClassLoader classLoader){
			
			this.callbackClass = callbackClass;
			this.refToClassLoader = new WeakReference(classLoader);
			// This dereferences the loader, so a null classLoader throws here;
			// getCallbackClassNode catches that and returns null.
			this.hashValue = callbackClass.hashCode() ^ classLoader.hashCode();
		}

		/**
		 * Define a hashcode for this keyed element together with
		 * the equals method.
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			
			return hashValue;
		}

		/**
		 * Define (overide) equals operation for keying.
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o) {
			
			boolean bReturn = false;
			if(o instanceof CachedCallbackClassNodeKey){
				CachedCallbackClassNodeKey other = (CachedCallbackClassNodeKey) o;
				// Both parts must be the very same objects; an equal loader that is a different
				// instance gives a different key.
				bReturn = (this.callbackClass == other.callbackClass &&
					this.refToClassLoader.get() == other.refToClassLoader.get());
			}
			return bReturn;
		}

		/**
		 * @see com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.LRUCache.ISizeQueriableObject#getSize()
		 * for a description of the getSize method.
		 */
		public int getSize(int level) {
			// Fixed size estimate for the key
			return 150;
		}

	}
	// Primary class for managing cached ClassNodes (or nulls)
	private static class CachedCallbackClassNode extends LRUCache.DefaultEntry {
		
		/**
		 * Null when the class file was not found, which records the miss so it is not searched
		 * again.
		 */
		private ClassNode classNode;
		CachedCallbackClassNodeKey key;
		/**
		 * Measured size; it stays -1 until getSize is first asked for a detailed level.
		 */
		private int saveSize;
		
		CachedCallbackClassNode(ICallbackClass callbackClass, ClassLoader classLoader){
			
			this.key = new CachedCallbackClassNodeKey(callbackClass, classLoader);
			this.saveSize = -1;
			
		}
		
		void setClassNode(ClassNode cn){
			
			this.classNode = cn;
		}
		ClassNode getClassNode(){
			
			return this.classNode;
		}

		/**
		 * @see com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.LRUCache.Entry#getKey()
		 */
		public LRUCache.ISizeQueriableObject getKey() {
			
			return key;
		}

		/**
		 * @see com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.LRUCache.ISizeQueriableObject#getSize()
		 * for a description of the getSize method.
		 */
		public int getSize(int level) {
			
			// ClassNode size: could be large
			if(level <= 2){
				// Levels up to 2 get a flat estimate of 100000 without walking the node. Deeper
				// levels measure once with MemoryCounter and then reuse that figure, so later
				// changes to the ClassNode are not reflected.
				return 100000;
			}else{
				if(this.saveSize < 0)
					this.saveSize = MemoryCounter.countObjectsFrom(this, new CacheEntryMemoryCounterFilter(this));
				return this.saveSize;
			}
		}
	}	
	/**
	 * Pairs a ClassNode with one of its methods; getSuperclassContainingImplementationOf returns
	 * it.
	 */
	class ClassAndMethod{
		
		ClassNode classNode;
		MethodNode methodNode;
		
		ClassAndMethod(ClassNode classNode, MethodNode methodNode){
			
			this.classNode = classNode;
			this.methodNode = methodNode;
		}
	}

	// Methods
	BCIHelper(String className){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "BCIHelper(String className)", className);
		
		this.ClassNameBeingBCId = className;
		this.listOfCallbackFamiles = new ArrayList();
		this.classNodeCache = new LinkedList();
		
		// Decided per instance at construction; if tracing is turned on later, this instance still
		// collects nothing.
		if(bciTraceLoggerEnabled)
			this.traceMessages = new ArrayList();
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "BCIHelper(String className)");
	}
	
	BCIHelper(){
		
		this(null);
	}

	protected byte[] getClassBytes(){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getClassBytes()");
		
		// Stays null when writing fails, so callers must treat null as no output.
		byte byteArray [] = null;
		try{
			// Clearing each method's local-variable entries means no LocalVariableTable is written
			// for any method; instrumentation may have reused or added slots.
			if(cn.methods != null){
				Iterator iter = cn.methods.iterator();
				while(iter.hasNext()){
					MethodNode method = (MethodNode) iter.next();
					if(method.localVariables != null){
						method.localVariables.clear();
					}
				}
			}		
			// COMPUTE_MAXS makes ASM recompute max stack and max locals from the final
			// instructions, so generators that bump maxLocals or nextLocVar need not size them
			// exactly. Stack map frames are not computed, which matches the SKIP_FRAMES read in
			// createClassNode.
			ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			
			cn.accept(cw);
			byteArray = cw.toByteArray();
			
			// dump for debugging
			if(traceLogger.isLogging(LogLevel.DEBUG_MAX)){
				// The hex dump is built only when DEBUG_MAX tracing is on, since it is large.
				String classDump = BCIHelper.getByteArrayInDumpFormat(byteArray);
				traceLogger.log(LogLevel.DEBUG_MAX, this, "getClassBytes()",
						"Class dump of " + ClassNameBeingBCId + " follows:\n" + classDump);
			}
		}catch(Throwable t){
			
			if(traceLogger.isLogging(LogLevel.ERROR)){
				traceLogger.log(LogLevel.ERROR, this, "getClassBytes()",
						"Unable to convert ClassNode for class " + cn.name +
						" because of " + t.toString());
				traceLogger.exception(LogLevel.ERROR, this, "getClassBytes()", t);
			}
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getClassBytes()", byteArray);
		
		return byteArray;
	}
	
	protected boolean verifyClass(byte[] classBytes, String  className){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "verifyClass(byte[] classBytes)", classBytes);
		
		// Any exception, including one from the verifier itself, makes the result false; only a
		// clean pass over every method leaves it true.
		boolean bClassIsOK = true; /* Default: Run it! */
		// Kept outside the loop so the catch blocks can name the method that failed; it is still
		// null if parsing fails before the first method.
		MethodNode method = null;

		try{
			// Reparses the written bytes instead of reusing cn, so the check sees exactly what
			// getClassBytes produced; debug info is skipped because it plays no part in the
			// analysis.
			ClassNode toVerify = BCIHelper.createClassNode(classBytes, ClassReader.SKIP_DEBUG);
			Analyzer a = new Analyzer(new Verifier(toVerify, this));
	
			for (int i = 0; i < toVerify.methods.size(); ++i){
				
				method = (MethodNode) toVerify.methods.get(i);
				// Abstract and native methods have no instructions and are skipped. Analysis stops
				// at the first failing method, because the exception leaves the loop.
				if(method.instructions.size() > 0){
					a.analyze(toVerify.name, method);
				}
			}			
		} catch (AnalyzerException e) {
				
				if(traceLogger.isLogging(LogLevel.WARN)){
					traceLogger.log(LogLevel.WARN, this, "verifyClass(byte[] classBytes)",
							"AnalyzerException " +  e.getMessage() + " caught trying to verify method " +
							(methodAliasManager != null ? methodAliasManager.getOriginalMethodName(method) :
							method.name) + " with signature " + method.desc + " in class " + cn.name);
				}
				if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
					traceLogger.exception(LogLevel.ERROR, this, "verifyClass(byte[] classBytes)", e);
				}
			
				bClassIsOK = false;		// It will fail
				
		} catch (UnableToInstrumentException utie) {
				
				if(traceLogger.isLogging(LogLevel.WARN)){
					traceLogger.log(LogLevel.WARN, this, "verifyClass(byte[] classBytes)",
							utie.toString());
				}
				bClassIsOK = false;
		} catch (Throwable t){
			
			if(traceLogger.isLogging(LogLevel.WARN)){
				traceLogger.log(LogLevel.WARN, this, "verifyClass(byte[] classBytes)",
						"Unable to verify class " + className + (method != null ? " and method " +
						(methodAliasManager != null ? methodAliasManager.getOriginalMethodName(method) :
							method.name) + " with signature " + method.desc : "") + " because of exception in ASM verifier: " + t.toString());
			}
			if(traceLogger.isLogging(LogLevel.DEBUG_MIN)){
				traceLogger.exception(LogLevel.ERROR, this, "verifyClass(byte[] classBytes)", t);
			}
			bClassIsOK = false;	// Can't verify
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "verifyClass(byte[] classBytes)", bClassIsOK);
		
		return bClassIsOK;
	}

	private static ClassNode createClassNode(byte[] classFileImage, int flags) throws Exception{
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, BCIHelper.class,
					"createClassNode(byte[] currentClassImage, int flags)",
					classFileImage, new Integer(flags));
		
		ClassNode cn = null;
		BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(classFileImage));
		ClassReader cr = new ClassReader(bis);
		cn = new ClassNode();
		// The flags are ClassReader options such as SKIP_DEBUG or SKIP_FRAMES; the whole class is
		// read into the new node.
		cr.accept(cn, flags);
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, BCIHelper.class,
					"createClassNode(byte[] currentClassImage, int flags)", cn);
		
		return cn;
	}
	
	protected void createClassNode(BcmAnchor.ClassInfo CI) throws Exception{
			
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "createClassNode(byte[] currentClassImage)", CI);
		// Frames are skipped because inserted code would make the original frames stale, and
		// getClassBytes does not rebuild them.
		cn = createClassNode(CI.classFileImage, ClassReader.SKIP_FRAMES);
		cn.attrs = null;	// Done once to clean up
		if((cn.access & Opcodes.ACC_INTERFACE) == 0){		// We don't process interfaces
			// Serialization state and the factory are set up only on this branch, so for an
			// interface factory stays null and the UID fields keep their defaults.
			classIsSerializable = BCIHelper.isClassSerializable(loadedClass);
			// Runs on the freshly parsed node, before any field or method is added, so a computed
			// UID reflects the class as loaded.
			determineSerializationRequirement();
			factory = new InstructionFactory(cn);
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "createClassNode(byte[] currentClassImage)");
	}
	
	protected void determineSerializationRequirement() throws Exception{

		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "determineSerializationRequirement()", CI);
		
		if(classIsSerializable){
			// Matched by name only; the type and the static flag are checked below.
			FieldNode serialVersionUIDField = this.locateField(serialVersionUIDFieldName);
			
			// If one exists it MUST be correct or we bypass
			if(serialVersionUIDField != null){
				// A serialVersionUID of the wrong type, or one that is not static, stops
				// instrumentation of the whole class with UnableToInstrumentException.
				if(!serialVersionUIDField.desc.equals(longType.getSignatureRepresentation()))
					throw new UnableToInstrumentException("Unable to instrument class " +
						CI.className + " because " + serialVersionUIDFieldName + " field is not long");
				if((serialVersionUIDField.access & Opcodes.ACC_STATIC) == 0)
					throw new UnableToInstrumentException("Unable to instrument class " +
							CI.className + " because " + serialVersionUIDFieldName + " field is not static");
			}
			serialVersionUIDAlreadyDefined = serialVersionUIDField != null;
			if(!serialVersionUIDAlreadyDefined){
				if(!serialVersionUIDcalculated){
					calculatedSerialVersionUID = BCIHelper.calculateSerialVersionUIDValueStatic(cn,
							BCIHelper.getClassAccessFlags(cn, CI));
					serialVersionUIDcalculated = true;
				}
			}
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "determineSerializationRequirement()");
	}
	
	/**
	 * Determines the class access flags used for the serialVersionUID calculation.
	 * For nested classes the flags are taken from the InnerClasses attribute.
	 * 
	 * @param classNode
	 * @return the masked class access flags
	 */
	private static int getClassAccessFlags(ClassNode classNode, BcmAnchor.ClassInfo CI) {

		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, BCIHelper.class,
					"getClassAccessFlags(ClassNode classNode, byte[] classFile)", classNode, CI);
		
		// Dotted name; a '$' anywhere in it is taken to mean a nested class.
		String className = BCIHelper.internalizeClassName(classNode.name);
		
		int classAccessFlags = 0;
		
		try{
			// Only the four bits used by the serialization hash are kept; for example 0x0421
			// (public, super, abstract) becomes 0x0401.
			classAccessFlags = classNode.access & 
				(Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_INTERFACE |
					Opcodes.ACC_ABSTRACT);
			
			if(className.indexOf('$') >=0)
			{
				/* For a nested class the access flags are taken again from the
				 * matching entry of the InnerClasses attribute of the class file.
				 */
		        if(CI.parsedClass == null){
		        	// Parsed lazily and stored on CI, so later callers can reuse the parse.
		        	CI.parsedClass = new FastClassParser().parseClass(CI.classFileImage);
		        }
		        IAttribute attr = CI.parsedClass.locateAttribute(INNER_CLASSES_ATTRIBUTE_NAME);
		        int innerAccFlags = 0;
		        
		        if(attr != null){
		        	IInnerClassesAttribute innerClassesAttribute = (IInnerClassesAttribute) attr;
		        	IInnerClassesAttribute.IClassInfo[] classInfos = innerClassesAttribute.getClassInfoObjects();
		        	for(int i=0; i<classInfos.length; i++){
		        		IConstantPoolEntry innerClassCPE = classInfos[i].getInnerClass();
		        		if(innerClassCPE != null){
		        			String innerClassName = innerClassCPE.getClassName();
		        			// Compared in dotted form. The first matching entry wins and replaces
		        			// the flags from the class's own access word, so an entry carrying
		        			// only ACC_PROTECTED yields 0 even if the class's own access word has
		        			// ACC_PUBLIC.
		        			if(innerClassName.replace('/', '.').equals(className)){
		        				innerAccFlags = classInfos[i].getAccessFlags() &
		        					(Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_INTERFACE |
		        							Opcodes.ACC_ABSTRACT);
		        				classAccessFlags = innerAccFlags;
		        				break;
		        			}
		        		}
		        	}
		        }
			}
		} catch (Throwable t)
		{
			// On any failure the flags computed so far are returned, normally the masked class
			// access word.
			if(traceLogger.isLogging(LogLevel.ERROR))
				traceLogger.exception(LogLevel.ERROR, BCIHelper.class,
						"getClassAccessFlags(ClassNode classNode, byte[] classFile)", t);
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, BCIHelper.class,
					"getClassAccessFlags(ClassNode classNode, byte[] classFile)", classAccessFlags);
		return classAccessFlags;
	}

	protected ClassNode getCallbackClassNode(ICallbackClass callbackClass){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getCallbackClassNode(ICallbackClass callbackClass)",
					callbackClass);
		
		ClassNode returnObject = null;
		
        try{
            // Uses this instance's classLoader, so the same callback class seen through two
            // loaders is parsed and cached twice.
            CachedCallbackClassNodeKey cachedClassNodeKey = new CachedCallbackClassNodeKey(callbackClass, classLoader);
            CachedCallbackClassNode foundCachedClassNode = (CachedCallbackClassNode) cachedCallbackMap.getCachedObject(cachedClassNodeKey);
            
            // A hit may hold a null ClassNode, meaning an earlier search found nothing; that null
            // is returned without searching again.
            if(foundCachedClassNode != null){
            	returnObject = foundCachedClassNode.getClassNode();
            }else{
            	// Read
        		InputStream callbackClassInputStream = getResourceAsStream(classLoader,
                        callbackClass.getClassName().replace('.', '/')+".class");
        		
                // The class is generated through DynamicClassDefiner only when the loader has no
                // class file for it and the callback class allows this.
                if((callbackClassInputStream == null) && callbackClass.shouldDefineClassIfMissing()) {
                	callbackClassInputStream = getDynamicallyDefinedClass(callbackClass);
                }
                if (callbackClassInputStream != null) {
                	BufferedInputStream bis = new BufferedInputStream(callbackClassInputStream);
                	ClassReader cr = new ClassReader(bis);
                	returnObject = new ClassNode();
                	// Debug info is skipped; it is not needed for the method and field lookups
                	// done on this node.
                	cr.accept(returnObject, ClassReader.SKIP_DEBUG);
                	bis.close();
                }
                // The entry is cached whether or not a node was built. An exception before this
                // point caches nothing, so that class is tried again on the next call.
                CachedCallbackClassNode cachedClassNode = new CachedCallbackClassNode(callbackClass, classLoader);
                cachedClassNode.setClassNode(returnObject);
                cachedCallbackMap.saveCachedObject(cachedClassNode);
        	}
		} catch (Throwable t){
			
			if(traceLogger.isLogging(LogLevel.ERROR)){
				traceLogger.exception(LogLevel.ERROR, this, "getCallbackClassNode(ICallbackClass callbackClass)", t);
			}
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getCallbackClassNode(ICallbackClass callbackClass)", returnObject);
		
		return returnObject;
	}

   protected MethodNode locateUniqueMethod(ClassNode classToSearch, String methodName){
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "locateUniqueMethod(ClassNode classToSearch, String methodName)",
                    classToSearch, methodName);
        
        MethodNode returnObject = null;
        
        Iterator iter = classToSearch.methods.iterator();
        while(iter.hasNext()){
            MethodNode nextMethod = (MethodNode) iter.next();
            // Matching uses the name methodAliasManager reports as original, when one is set,
            // instead of the current MethodNode.name.
            String nextMethodName = methodAliasManager != null ?
            		methodAliasManager.getOriginalMethodName(nextMethod) :
            			nextMethod.name;
            // Only static methods qualify, and overloads make the name ambiguous: two static
            // methods named before with different descriptors return null, not either one.
            if(nextMethodName.equals(methodName) && (nextMethod.access & Opcodes.ACC_STATIC) > 0){
                if(returnObject == null){
                    returnObject = nextMethod;	// found it!
                }else{			// Not unique
                    returnObject = null;
                    break;
                }		
            }
        }
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "locateUniqueMethod(ClassNode classToSearch, String methodName)", returnObject);
        
        return returnObject;
    }
    
    protected JavaType getFieldType(String name){
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "getFieldType(String name)", name);
        
        JavaType returnObject = null;
        
        
        FieldNode fn = locateField(name);
        if(fn != null){
            try{
                // Converts the field descriptor to a JavaType. A descriptor that JavaType rejects
                // is logged and gives null, as does a missing field.
                returnObject = JavaType.getTypeFromSignatureRepresentation(fn.desc);
            }catch(JavaType.InvalidInternalType e){
                if(traceLogger.isLogging(LogLevel.ERROR)){
                    traceLogger.exception(LogLevel.ERROR, this, "getFieldType(String name)", e);
                }
            }
        }
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "getFieldType(String name)", returnObject);    
        
        return returnObject;
    }

    protected FieldNode locateField(String name){
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "getFieldType(String name)", name);
        
        FieldNode returnField = null;
        
        // The first field with that name wins; the descriptor is not compared.
        Iterator iter = cn.fields.iterator();
        while(iter.hasNext()){
            FieldNode fn = (FieldNode) iter.next();
            if(fn.name.equals(name)){
                returnField = fn;
                break;
            }
        }
        
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "getFieldType(String name)", returnField);    
        
        return returnField;
    }
	
	public static String externalizeClassName(String className){
		
		// Turns the dotted form into the slashed form ASM expects for owners and type names; for
		// example java.lang.String becomes java/lang/String.
		return className.replace('.', '/');
	}
	
	public static String internalizeClassName(String className){
		
		// Inverse of externalizeClassName, giving the dotted form used in logs, in Class.forName
		// and in the serialization hash.
		return className.replace('/', '.');
	}
	
	private InsnList generateLogThrowableInstructions(MethodNode method, int locVar){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "generateLogThrowableInstructions(MethodNode method, int locVar)",
					method, new Integer(locVar));
		boolean isStatic = (method.access & Opcodes.ACC_STATIC) > 0;
		// Builds a handler body that expects the caught Throwable on the stack and stores it in
		// slot locVar. At run time it logs the Throwable at ERROR through the helper's trace
		// logger, but only if that level is enabled. Both paths leave the operand stack empty.
		InsnList returnInstructions = new InsnList();
		// Saving the Throwable first clears the stack for the logger call sequence and lets it be
		// reloaded as the last argument.
		returnInstructions.add(factory.generateAStore(locVar));
		returnInstructions.add(factory.generateLDC(BCIHelper.TRACE_LOGGER));
		returnInstructions.add(factory.generateInvokeStatic(
				BCIHelper.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger"),
				"getTraceLogger",
				"("+stringType.getSignatureRepresentation()+")Lcom/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/ITraceLogger;"));
		
		LabelNode branchAroundLabel = new LabelNode(new Label());
		LabelNode logExceptionLabel = new LabelNode(new Label());
		
		// generateInstructions to test for whether we should log or not
		returnInstructions.add(factory.getDup());
		returnInstructions.add(factory.generateGetStatic(
				BCIHelper.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel"),
				"ERROR",
				"Lcom/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/LogLevel;"));
		returnInstructions.add(factory.generateInvokeInterface(
				BCIHelper.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger"),
				"isLogging",
				"(Lcom/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/LogLevel;)"+JavaType.getTypeFor("boolean").getSignatureRepresentation()));
		// The stack here is logger, boolean. A nonzero result jumps to the logging block, with the
		// logger still on the stack from the earlier DUP.
		returnInstructions.add(factory.generateIfJump("ne", logExceptionLabel));
		// On the skip path the remaining logger copy must be popped, so both paths meet at
		// branchAroundLabel with an empty stack.
		returnInstructions.add(factory.generatePop());		// pop off duplicate ProxyLogger
		returnInstructions.add(factory.generateGoTo(branchAroundLabel));	// jump to end
		returnInstructions.add(logExceptionLabel);
		// log an ERROR
		returnInstructions.add(factory.generateGetStatic(
				BCIHelper.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel"),
				"ERROR", "Lcom/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/LogLevel;"));
		// The second argument of exception is an Object context: for a static method, which has no
		// this, it is the Class from Class.forName; otherwise it is local 0. Then come the
		// method's original name and the reloaded Throwable, matching the (LogLevel, Object,
		// String, Throwable) descriptor.
		if(isStatic){
			// For static methods we get class object instead
			InsnList getClassInstructions = this.generateGetClassObjectInstructions();
			returnInstructions.add(getClassInstructions);
		} else{
			// for instance methods we get "this"
			returnInstructions.add(factory.generateALoad(0));
		}
		// And the original method name
		returnInstructions.add(factory.generateLDC(methodAliasManager != null ? methodAliasManager.getOriginalMethodName(method)
				: method.name));
		
		// Reload the Throwable
		returnInstructions.add(factory.generateALoad(locVar));

		// Now log it as an exception
		returnInstructions.add(factory.generateInvokeInterface(
				BCIHelper.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger"),
				"exception",
				"(Lcom/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/LogLevel;"+
				BCIHelper.objectType.getSignatureRepresentation() +
				BCIHelper.stringType.getSignatureRepresentation() + BCIHelper.throwableType.getSignatureRepresentation()
				+ ")V"));
		// Now end with a label
		returnInstructions.add(branchAroundLabel);
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "generateLogThrowableInstructions(MethodNode method, int locVar)",
					returnInstructions);
		
		return returnInstructions;
	}
	
	protected InsnList generateLogThrowableInstructions(MethodNode method){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "generateLogThrowableInstructions(boolean isStatic, MethodNode method)",
					method); 
		
		// Post-increment: the Throwable goes into the old maxLocals and the count grows by one, so
		// a method with maxLocals 3 uses slot 3 and ends with 4.
		InsnList returnInstructions = generateLogThrowableInstructions(method, method.maxLocals++);
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "generateLogThrowableInstructions(boolean isStatic, MethodNode method)",
					returnInstructions); 
		
		return returnInstructions;
	}
	
	protected InsnList generateLogThrowableInstructions(MethodNode method, MethodStatus methodStatus){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "generateLogThrowableInstructions(boolean isStatic, MethodNode method, MethodStatus methodStatus)", 
					method, methodStatus);
		
		// Same allocation, but through the shared MethodStatus, so slots already taken by other
		// generators for this method are not reused.
		InsnList returnInstructions = generateLogThrowableInstructions(method, methodStatus.nextLocVar++);
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "generateLogThrowableInstructions(boolean isStatic, MethodNode method, MethodStatus methodStatus)",
					returnInstructions);
		
		return returnInstructions;
	}
	
	/*
	 * Calculates the default serialVersionUID value for the class.
	 * Private constructors and methods are not counted.
	 */
	protected static long calculateSerialVersionUIDValueStatic(ClassNode cn, int accessFlags) throws Exception{
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, BCIHelper.class,
					"calculateSerialVersionUIDValueStatic(ClassNode cn, int accessFlags)",
					cn, new Integer(accessFlags));
		
		// Follows the default serialVersionUID algorithm of Java serialization. It writes the
		// class name, the masked modifiers, the sorted interfaces, the qualifying fields,
		// <clinit>, and the non-private constructors and methods to a data stream. It then hashes
		// the stream with SHA and folds the first eight digest bytes into a long.
		long SerialUID = 0;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bout);
		List methods = cn.methods;
		String className = internalizeClassName(cn.name);
		out.writeUTF(className);
		int classMods = accessFlags & (Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL |
				Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT);
		
		// An interface is reported as abstract only when it declares methods; an interface with no
		// methods has ACC_ABSTRACT removed.
		if((classMods & Opcodes.ACC_INTERFACE) != 0){
			classMods = methods.size() > 0 ? (classMods | Opcodes.ACC_ABSTRACT) :
				(classMods & (~Opcodes.ACC_ABSTRACT));
		}
		out.writeInt(classMods);
		
		List interfaceNames = cn.interfaces;
		if(interfaceNames != null){
			String interfaces[] = new String[interfaceNames.size()];
			for(int i=0; i<interfaces.length; i++)
				interfaces[i] = internalizeClassName((String) interfaceNames.get(i));
			// Interfaces are written in sorted dotted-name order, so declaration order does not
			// matter.
			Arrays.sort(interfaces);
			for(int i=0; i<interfaces.length; i++)
				out.writeUTF(interfaces[i]);
		}
		
		// Fields
		List fieldList = cn.fields;
		FieldNode[] fieldNodes = new FieldNode[fieldList.size()];
		fieldList.toArray(fieldNodes);
		// Fields are sorted by name only.
		Arrays.sort(fieldNodes, new Comparator(){

			public int compare(Object o1, Object o2) {
				
				int iReturn = 0;
				FieldNode field1 = (FieldNode) o1;
				FieldNode field2 = (FieldNode) o2;
				iReturn = field1.name.compareTo(field2.name);
				return iReturn;
			}});
		for(int i=0; i<fieldNodes.length; i++){
			FieldNode field = fieldNodes[i];
			// 0xFFF keeps the low twelve modifier bits.
			int mods = field.access & 0xFFF;
			// Only fields that are private and also static or transient are skipped. For example,
			// a private static final field is skipped, while a package-private static field and a
			// private instance field are both written.
			if((mods & Opcodes.ACC_PRIVATE) == 0 || (mods & (Opcodes.ACC_STATIC | Opcodes.ACC_TRANSIENT)) == 0){
				out.writeUTF(field.name);
				out.writeInt(mods);
				
				out.writeUTF(field.desc);
			}
		}
		
		// methods
		List constructorList = new ArrayList();
		List regularMethodList = new ArrayList();
		if(methods != null)
			for(int i=0; i<methods.size(); i++){
				MethodNode method = (MethodNode) methods.get(i);
						
				// <clinit> is written with a fixed ACC_STATIC and ()V, whatever its real flags.
				// Adding one therefore changes the hash, which is why locateStaticInitializer
				// marks the UID as required.
				if (method.name.equals(classInitMethodName)){
					out.writeUTF(classInitMethodName);
					out.writeInt(Opcodes.ACC_STATIC);
					out.writeUTF("()V");
				}
				else if(method.name.equals(constructorMethodName)){
					constructorList.add(method);
				}
				else{
					regularMethodList.add(method);
				}
			}
		MethodNode[] constructors = new MethodNode[constructorList.size()];
		constructorList.toArray(constructors);
		MethodNode[] regularMethods = new MethodNode[regularMethodList.size()];
		regularMethodList.toArray(regularMethods);
		// All constructors share the name <init>, so sorting by descriptor alone fixes their
		// order.
		Arrays.sort(constructors, new Comparator(){

			public int compare(Object o1, Object o2) {
				
				int iReturn = 0;
				MethodNode c1 = (MethodNode) o1;
				MethodNode c2 = (MethodNode) o2;
				iReturn = c1.desc.compareTo(c2.desc);
				return iReturn;
			}});
		for(int i=0; i<constructors.length; i++){
			
			int mods = constructors[i].access;
			// Private constructors are left out, and the bridge and varargs bits are cleared
			// before the flags are written.
			if((mods & Opcodes.ACC_PRIVATE) == 0){
				out.writeUTF(constructorMethodName);
				out.writeInt(mods & 0xFFF & ~(Opcodes.ACC_BRIDGE | Opcodes.ACC_VARARGS));
				
				// Descriptors are written with dots instead of slashes; for example
				// (Ljava/lang/String;)V becomes (Ljava.lang.String;)V.
				out.writeUTF(constructors[i].desc.replace('/','.'));
			}
		}
		// Methods are sorted by name, then by descriptor among overloads.
		Arrays.sort(regularMethods, new Comparator(){

			public int compare(Object o1, Object o2) {
				
				int iReturn = 0;
				MethodNode m1 = (MethodNode) o1;
				MethodNode m2 = (MethodNode) o2;
				iReturn = m1.name.compareTo(m2.name);
				if(iReturn == 0)
					iReturn = m1.desc.compareTo(m2.desc);
				return iReturn;
			}});
		for(int i=0; i<regularMethods.length; i++){
			
				int mods = regularMethods[i].access;
				if((mods & Opcodes.ACC_PRIVATE) == 0){
					out.writeUTF(regularMethods[i].name);
					out.writeInt(mods & 0xFFF & ~(Opcodes.ACC_BRIDGE | Opcodes.ACC_VARARGS));
					
					out.writeUTF(regularMethods[i].desc.replace('/','.'));
				}
		}
		out.flush();
		// SHA here is SHA-1; only the first eight bytes of its 20-byte result are used.
		MessageDigest digest = MessageDigest.getInstance("SHA");
		byte[] digested = digest.digest(bout.toByteArray());
		// Now build longs
		for(int i=Math.min(digested.length, 8)-1; i>=0; i--){
			// The loop runs from byte 7 down to byte 0 and shifts left each time, so digest byte 0
			// ends up as the least significant byte: bytes 01 02 … 08 give 0x0807060504030201.
			SerialUID = SerialUID << 8 | (digested[i] & 0xFF);
		}

		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, BCIHelper.class,
					"calculateSerialVersionUIDValueStatic(ClassNode cn, int accessFlags)", SerialUID);
		
		return SerialUID;
	}
	
	public static boolean isClassSerializable(IClassInfo loadedClass){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, BCIHelper.class, "isClassSerializable(IClassInfo loadedClass)", loadedClass);

		boolean bReturn = loadedClass.doesClassImplement(serializableTypeName, false);
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, BCIHelper.class, "isClassSerializable(IClassInfo loadedClass)", bReturn);
		return bReturn;
	}
	
	protected InsnList getInstructionsToSetUpObjectArray(MethodNode newMethod, JavaType [] parmsToMethod, MethodStatus methodStatus){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"getInstructionsToSetUpObjectArray(MethodNode newMethod, JavaType[] parmsToMethod, MethodStatus methodStatus)",
					new Object[]{newMethod, BCIHelper.createStringFromArray(parmsToMethod), methodStatus});

		// Leaves a new Object[] on the stack holding every parameter of newMethod, with primitives
		// boxed in new wrapper objects. For each element the stack goes array, array, index,
		// value, and AASTORE consumes the last three, so only the array remains after each step.
		// For a static method taking (int, String) this yields {new Integer(arg0), arg1}.
		InsnList returnList = new InsnList();
		returnList.add(factory.generateIconst(parmsToMethod.length));
		returnList.add(factory.generateANewArray(BCIHelper.externalizeClassName(objectTypeName)));
		for(int i=0; i< parmsToMethod.length; i++){
			returnList.add(factory.getDup());
			returnList.add(factory.generateIconst(i));
			if(!parmsToMethod[i].isPrimitive()){
				returnList.add(generateLoadParameterInstruction(newMethod.access, parmsToMethod, i));
			}else{
				PrimitiveJavaType primitive = (PrimitiveJavaType) parmsToMethod[i];
				String wrapperClassName = getPrimitiveWrapperClassName(primitive);
				// NEW is followed by DUP so that one wrapper reference is consumed by the
				// constructor call and the other is stored into the array.
				returnList.add(factory.generateNew(BCIHelper.externalizeClassName(wrapperClassName)));
				returnList.add(factory.getDup());
				returnList.add(generateLoadParameterInstruction(newMethod.access, parmsToMethod, i));
				// generateInvokeSpecial requires generation of a descriptor from the type.
				returnList.add(createWrapperConstructorCall(primitive));
			}
			returnList.add(factory.generateAAStore());
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"getInstructionsToSetUpObjectArray(MethodNode newMethod, JavaType[] parmsToMethod, MethodStatus methodStatus)",
					returnList);
		return returnList;
	}

	
	protected AbstractInsnNode createWrapperConstructorCall(PrimitiveJavaType primitive){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "createWrapperConstructorCall(PrimitiveJavaType primitive)",
					primitive);
		
		String wrapperClassName = getPrimitiveWrapperClassName(primitive);
		// The descriptor uses the primitive's signature form; for int, whose JVM descriptor is I,
		// this calls java/lang/Integer.<init> with (I)V.
		AbstractInsnNode returnInstruction = factory.generateInvokeSpecial(BCIHelper.externalizeClassName(wrapperClassName),
							BCIHelper.constructorMethodName,
							"("+primitive.getSignatureRepresentation()+")V");
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "createWrapperConstructorCall(PrimitiveJavaType primitive)",
					returnInstruction);
		
		return returnInstruction;
	}
	
	/**
	 * Maps the primitive type to its wrapper class
	 * 
	 * @param primitive
	 * @return the name of the wrapper class
	 */
	protected String getPrimitiveWrapperClassName(PrimitiveJavaType primitive){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getPrimitiveWrapperClassName(PrimitiveJavaType primitive)",
					primitive);
		
		// Stays null for any type code outside 1 to 8.
		String wrapperClassName = null;
		
		// Determine the type here.
		switch (primitive.getPrimitiveType()){
		case 1:
			wrapperClassName = "java.lang.Boolean";
			break;
		case 2:
			wrapperClassName = "java.lang.Character";
			break;
		case 3:
			wrapperClassName = "java.lang.Byte";
			break;
		case 4:
			wrapperClassName = "java.lang.Short";
			break;
		case 5:
			wrapperClassName = "java.lang.Integer";
			break;
		case 6:
			wrapperClassName = "java.lang.Long";
			break;
		case 7:
			wrapperClassName = "java.lang.Float";
			break;
		case 8:
			wrapperClassName = "java.lang.Double";
			break;
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getPrimitiveWrapperClassName(PrimitiveJavaType primitive)",
					wrapperClassName);
		
		return wrapperClassName;
	}
	
	
	/**
	 * Determine the JVM type from the internal Java type
	 * 
	 * @param parmTypes
	 * @param parmNumber The index (from 0) of the parameter to be loaded
	 * @return the appropriate JVM instruction
	 */
	AbstractInsnNode generateLoadParameterInstruction(int methodAccessFlags, JavaType [] parmTypes, int parmNumber){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "generateLoadParameterInstruction(int methodAccessFlags, JavaType[] parmTypes, int parmNumber)",
					new Object[]{new Integer(methodAccessFlags), parmTypes, new Integer(parmNumber)});
		
		AbstractInsnNode returnInstruction = null;
		boolean staticMethod = (methodAccessFlags & Opcodes.ACC_STATIC) > 0;
		// Loop through the args until we find the one we need
		// to load
		int locVarNumber = 0;
		// Slot 0 holds this in an instance method, so parameters start at slot 1, and each earlier
		// parameter advances by its own slot size. For an instance method taking (long, String,
		// int), if long counts 2 and String 1, parameter 2 is loaded from slot 1 + 2 + 1 = 4.
		if(!staticMethod)
			locVarNumber = 1; // since we have "this"
		for(int i=0; i<parmNumber; i++)
			locVarNumber += parmTypes[i].getLocalVariableSize();	// move to next

		// Generate now
		if(!parmTypes[parmNumber].isPrimitive()){
			// References are loaded with ALOAD; primitives get the type-specific load from
			// getPrimitiveLoadInstruction.
			returnInstruction = factory.generateALoad(locVarNumber);
		}else{
			returnInstruction = this.getPrimitiveLoadInstruction(parmTypes[parmNumber], locVarNumber);
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "generateLoadParameterInstruction(int methodAccessFlags, JavaType[] parmTypes, int parmNumber)",
					returnInstruction);
		
		return returnInstruction;
	}
	
	protected AbstractInsnNode getPrimitiveLoadInstruction(JavaType primitiveType, int locVarNumber){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getPrimitiveLoadInstruction(JavaType primitiveType, int locVarNumber)",
					primitiveType, new Integer(locVarNumber));
		
		PrimitiveJavaType primitive = (PrimitiveJavaType) primitiveType;
		
		AbstractInsnNode instruction = null;
		// Codes 1 to 5 are the types whose wrappers getPrimitiveWrapperClassName gives as Boolean,
		// Character, Byte, Short and Integer. The JVM holds all of them as int, so they share
		// ILOAD. Unknown codes return null.
		switch(primitive.getPrimitiveType()){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				instruction = factory.generateILoad(locVarNumber);
				break;
			case 6:
				instruction = factory.generateLLoad(locVarNumber);
				break;
			case 7:
				instruction = factory.generateFLoad(locVarNumber);
				break;
			case 8:
				instruction = factory.generateDLoad(locVarNumber);
				break;
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getPrimitiveLoadInstruction(JavaType primitiveType, int locVarNumber)",
					instruction);
		return instruction;
	}
	
	protected AbstractInsnNode getPrimitiveStoreInstruction(JavaType primitiveType, int locVarNumber){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getPrimitiveStoreInstruction(JavaType primitiveType, int locVarNumber)",
					primitiveType, new Integer(locVarNumber));
		
		PrimitiveJavaType primitive = (PrimitiveJavaType) primitiveType;
		
		AbstractInsnNode instruction = null;
		// Same grouping as the load switch: the five int-sized kinds share ISTORE.
		switch(primitive.getPrimitiveType()){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				instruction = factory.generateIStore(locVarNumber);
				break;
			case 6:
				instruction = factory.generateLStore(locVarNumber);
				break;
			case 7:
				instruction = factory.generateFStore(locVarNumber);
				break;
			case 8:
				instruction = factory.generateDStore(locVarNumber);
				break;
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getPrimitiveStoreInstruction(JavaType primitiveType, int locVarNumber)",
					instruction);
		return instruction;
	}

	protected AbstractInsnNode getPrimitiveConstInstruction(JavaType primitiveType, int value){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getPrimitiveConstInstruction(JavaType primitiveType, int value)",
					primitiveType, new Integer(value));
		
		PrimitiveJavaType primitive = (PrimitiveJavaType) primitiveType;
		
		AbstractInsnNode instruction = null;
		// The int value goes to the constant generator of the matching kind; for example, 0 for a
		// long becomes a long constant, not an int.
		switch(primitive.getPrimitiveType()){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				instruction = factory.generateIconst(value);
				break;
			case 6:
				instruction = factory.generateLconst(value);
				break;
			case 7:
				instruction = factory.generateFconst(value);
				break;
			case 8:
				instruction = factory.generateDconst(value);
				break;
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getPrimitiveConstInstruction(JavaType primitiveType, int value)",
					instruction);
		return instruction;
	}

	AbstractInsnNode getPrimitiveReturnInstruction(JavaType primitiveType){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getPrimitiveReturnInstruction(JavaType primitiveType)",
					primitiveType);
		
		PrimitiveJavaType primitive = (PrimitiveJavaType) primitiveType;
		
		AbstractInsnNode instruction = null;
		// Boolean through int return with IRETURN; long, float and double each have their own
		// return opcode.
		switch(primitive.getPrimitiveType()){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				instruction = factory.generateIRETURN();
				break;
			case 6:
				instruction = factory.generateLRETURN();
				break;
			case 7:
				instruction = factory.generateFRETURN();
				break;
			case 8:
				instruction = factory.generateDRETURN();
				break;
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getPrimitiveReturnInstruction(JavaType primitiveType)",
					instruction);
		return instruction;
	}
	
	/**
	 * Calculates the number of local variables required for arguments
	 * 
	 * @param access the access flags for the method
	 * @param arguments
	 * @return
	 */
	protected int getNumLocVariablesRequiredForArguments(int access, JavaType [] arguments){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getNumLocVariablesRequiredForArguments(int access, JavaType[] arguments)",
					new Integer(access), BCIHelper.createStringFromArray(arguments));
		
		// Counts one slot for this when ACC_STATIC is clear, plus each argument's size; an
		// instance method taking (int, double) needs 1 + 1 + 2 = 4 slots if double counts 2.
		int iReturn = 0;
		if((access & Opcodes.ACC_STATIC) == 0)
			iReturn ++;	// for "this"
		
		for(int i=0; i<arguments.length; i++)
			iReturn += arguments[i].getLocalVariableSize();
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "getNumLocVariablesRequiredForArguments(int access, JavaType[] arguments)", iReturn);
		
		return iReturn;
	}
	
	protected AbstractInsnNode getInstructionToGetPrimitiveClassType(PrimitiveJavaType primitiveType){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getInstructionToGetPrimitiveClassType(PrimitiveJavaType primitiveType)",
					primitiveType);
		
		String WrapperClassName = getPrimitiveWrapperClassName(primitiveType);
		// Each wrapper class has a static TYPE field holding the primitive's Class, such as
		// Integer.TYPE for int, so a single GETSTATIC pushes it.
		AbstractInsnNode returnInstruction = factory.generateGetStatic(BCIHelper.externalizeClassName(WrapperClassName),
				"TYPE", BCIHelper.classType.getSignatureRepresentation());
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "getInstructionToGetPrimitiveClassType(PrimitiveJavaType primitiveType)",
					returnInstruction);
		
		return returnInstruction;
	}
	
	protected ICallbackMethod createCallbackMethodWrapper(ICallbackMethod callbackMethod, ClassNode callbackClassNode)
			throws UnableToInstrumentException{
		
		return new CallbackMethodWrapper(callbackMethod, callbackClassNode);
	}
	
	/**
	 * This function creates an "active state" field in the class being
	 * instrumented if it does not exist yet.
	 * 
	 * @param fieldName the name of the field to be created
	 * @param type JavaType (int, boolean, long, etc) of the field to be created
	 */
	protected void createActiveCallbackField(String fieldName, JavaType type){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "createActiveCallbackField(String fieldName, JavaType type)",
					fieldName, type);
		
		// Nothing changes if any field already has that name, whatever its type.
		if(locateField(fieldName) == null){
			// Create a new field
			int access = Opcodes.ACC_SYNTHETIC | Opcodes.ACC_TRANSIENT | Opcodes.ACC_STATIC;
			if(createVolatileFields)
				access |= Opcodes.ACC_VOLATILE;
			// The field is synthetic, transient and static, plus volatile when the property asks
			// for it. No initial value is given, so it starts at the type's default, 0 or false.
			FieldNode newField = new FieldNode(access, fieldName, type.getSignatureRepresentation(), null, null);
			cn.fields.add(newField);
			// The field is not private, so the default UID algorithm would include it. The class's
			// UID would therefore change unless the precomputed value is written out explicitly.
			serializeVersionUIDDefinitionRequired = true; // MUST be redone now
			
			if(bciTraceLoggerEnabled)
				this.defineTraceMessage("Defined active callback field: " + fieldName);
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "createActiveCallbackField(String fieldName, JavaType type)");
	}
	
	/**
	 * Gets the name of the active callback consumer mask field of the
	 * callback class and creates that int field in the class if needed.
	 * 
	 * @return the field name, or null if none is used
	 */

	protected String getActiveCallbackConsumerFieldName(ICallbackClass callbackClass){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getActiveCallbackConsumerFieldName(ICallbackClass callbackClass)",
					callbackClass);
		
		String fieldName = null;
		
		// When new fields are not allowed, null is returned even if the callback class names a
		// mask field.
		if(addNewFieldsToClass){
			
			fieldName = callbackClass.getActiveCallbackConsumerMaskFieldName();
			if(fieldName != null)
				// Create the field if required. Add to the fields list.
				createActiveCallbackField(fieldName, intType);
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getActiveCallbackConsumerFieldName(ICallbackClass callbackClass)",
					fieldName);
		
		return fieldName;
	}
	
	protected void newCallbackFamily(String familyName){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "newCallbackFamily(String familyName)", familyName);
		
		// Null names are ignored, and duplicates judged by equals are dropped, keeping first-seen
		// order.
		if(familyName != null)
			if(!listOfCallbackFamiles.contains(familyName))
				listOfCallbackFamiles.add(familyName);
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "newCallbackFamily(String familyName)");
	}
	
	/**
	 * Verify that the class referenced by the given ICallbackClass instance is loadble
	 * by the current classloader in use.
	 * 
	 * @param callbackClass A class registered with the ClassBCI instance as the callback family.
	 * @return true if the class IS loadable, false otherwise
	 */
	protected boolean verifyLoadable(ICallbackClass callbackClass){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "verifyLoadable(ICallbackClass callbackClass)",
					callbackClass);
		// Only checks that the loader can find the class file as a resource; the class is neither
		// loaded nor defined.
		String resourceName = callbackClass.getClassName().replace('.', '/')+".class";
		InputStream is = getResourceAsStream(classLoader, resourceName);
		if(is != null){
			try{
				// The stream is opened only to test whether it exists, so it is closed at once; a
				// failure to close does not change the answer.
				is.close();
			}catch(IOException e){
				// We ignore this
			}
		}
		boolean bReturn = (is != null);
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "verifyLoadable(ICallbackClass callbackClass)",
					bReturn);
		
		return bReturn;
		
	}
	
	protected InsnList createFamilyRegistrationInstructionList(MethodNode method){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "createFamilyRegistrationInstructionList(MethodNode method)",
					method);
		
		// Emits a try block that, at run time, gets the instrumented class's Class and registers
		// it with the aspect manager under each family in listOfCallbackFamiles. Any Throwable is
		// caught and logged instead of escaping into the host method. As side effects it appends a
		// catch-all entry to method.tryCatchBlocks and takes one local slot through maxLocals.
		InsnList returnInstructions = new InsnList();
		Iterator iter = listOfCallbackFamiles.iterator();
		LabelNode startOfMethod, startOfHandler, endOfMethod;
		startOfMethod = new LabelNode(new Label());
		startOfHandler = new LabelNode(new Label());
		endOfMethod = new LabelNode(new Label());
	
		returnInstructions.add(startOfMethod);
		
		// Create the Class object for the class being BCI
		returnInstructions.add(factory.generateLDC(internalizeClassName(cn.name)));
		// Class.forName with one argument resolves the name through the defining loader of the
		// calling class, which here is the instrumented class itself.
		returnInstructions.add(factory.generateInvokeStatic(BCIHelper.externalizeClassName("java.lang.Class"), "forName", "(" +
				BCIHelper.stringType.getSignatureRepresentation() + ")" + BCIHelper.classType.getSignatureRepresentation()));
		// Stack [InstrumentedClass Class]
		
		JavaType aspectManagerBootType = JavaType.getTypeFor(BCIHelper.aspectManagerBootClassName);
		// For each family the stack goes from Class to Class, Class, then Class, Class, manager;
		// SWAP makes it Class, manager, Class. The name is then pushed, and the interface call
		// consumes manager, Class and name, leaving the original Class for the next round.
		while(iter.hasNext()){
			String nextFamilyName = (String) iter.next();
			// We dup the class object reference here
			returnInstructions.add(factory.getDup());
			returnInstructions.add(factory.generateInvokeStatic(BCIHelper.externalizeClassName(BCIHelper.aspectManagerBootClassName),
					"getInstance", "()" + aspectManagerBootType.getSignatureRepresentation()));
			returnInstructions.add(factory.generateSwap());
			returnInstructions.add(factory.generateLDC(nextFamilyName));
			returnInstructions.add(factory.generateInvokeInterface(BCIHelper.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot"),
					"registerInstrumentedClassForFamily", "(" + BCIHelper.classType.getSignatureRepresentation()
					+ BCIHelper.stringType.getSignatureRepresentation() + ")V"));
		}
		// Drops the last Class copy; with no families the block is just the lookup followed by
		// this POP.
		returnInstructions.add(factory.generatePop());
		// Normal flow jumps over the handler, so the handler is entered only through an exception.
		returnInstructions.add(factory.generateGoTo(endOfMethod));
	
		// Now processing for call back exceptions
		returnInstructions.add(startOfHandler);
		InsnList printThrowableInstructions = generateLogThrowableInstructions(method);
		returnInstructions.add(printThrowableInstructions);
		returnInstructions.add(endOfMethod);
		
		// Now define a new TryCatchBlockNode
		TryCatchBlockNode tryCatch = new TryCatchBlockNode(startOfMethod, startOfHandler, startOfHandler, externalizeClassName("java.lang.Throwable"));
		// The try range ends at startOfHandler, so the handler code itself is not covered.
		// Catching java/lang/Throwable includes a ClassNotFoundException thrown by forName.
		method.tryCatchBlocks.add(tryCatch);
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "createFamilyRegistrationInstructionList(MethodNode method)",
					returnInstructions);
		return returnInstructions;
	}
	
	InsnList generateGetClassObjectInstructions(){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "generateGetClassObjectInstructions()");
		
		InsnList returnInstructions = new InsnList();
		// Used where no this exists; the name is resolved by the instrumented class's own loader,
		// as with Class.forName in createFamilyRegistrationInstructionList.
		returnInstructions.add(factory.generateLDC(internalizeClassName(cn.name)));
		returnInstructions.add(factory.generateInvokeStatic(BCIHelper.externalizeClassName("java.lang.Class"), "forName", "(" +
		BCIHelper.stringType.getSignatureRepresentation() + ")" + BCIHelper.classType.getSignatureRepresentation()));
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "generateGetClassObjectInstructions()", returnInstructions);
		
		return returnInstructions;
	}
	
	private InputStream getDynamicallyDefinedClass(ICallbackClass callbackClass){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getDynamicallyDefinedClass(ICallbackClass callbackClass)",
					callbackClass);
		
		InputStream returnObject = null;	// Could be null
		
		try{
			DynamicClassDefiner classDefiner = new DynamicClassDefiner(callbackClass, classLoader);
			byte classBytes[] = classDefiner.defineClassAndReturn(callbackClass.getClassName());
			// Null when the definer produces no bytes; an IOException is logged and also gives
			// null.
			if(classBytes != null) // it could be null
				returnObject = convertToInputStream(classBytes);
		}catch(IOException e){
			if(traceLogger.isLogging(LogLevel.ERROR))
				traceLogger.exception(LogLevel.ERROR, this, "getDynamicallyDefinedClass(ICallbackClass callbackClass)", e);
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getDynamicallyDefinedClass(ICallbackClass callbackClass)", returnObject);
		
		return returnObject;
		
	}
	
	public static byte[] convertToByteArray(InputStream is) throws IOException{
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, BCIHelper.class, "convertToByteArray(InputStream is)",
					is);
		
		int iNextChar;					// read() returns the next byte value as an int
		byte [] classBytes = null;
	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);
		
		BufferedInputStream bis = new BufferedInputStream(is);
		// Copies one byte at a time until read returns -1, with buffered streams wrapping both
		// sides. The input stream is closed here on the normal path.
		while((iNextChar = bis.read()) >= 0)
			bos.write(iNextChar);
		bis.close();
		bos.flush();
		classBytes = baos.toByteArray();
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, BCIHelper.class, "convertToByteArray(InputStream is)",
					classBytes);
		
		return classBytes;
	}
	
	static InputStream convertToInputStream(byte[] classBytes){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, BCIHelper.class, "convertToInputStream(byte[] classBytes)",
					classBytes);
		
		InputStream returnObject = new BufferedInputStream(new ByteArrayInputStream(classBytes));
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, BCIHelper.class, "convertToInputStream(byte[] classBytes)",
					returnObject);
		
		return returnObject;
	}
	
	protected static void removeDuplicates(List listOfObjects){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, BCIHelper.class, "removeDuplicates(List listOfObjects)",
					listOfObjects);
		
		try{
			// Duplicates are decided by identity, not equals, and the first occurrence stays.
			// After a removal, j steps back so the element that moved into position j is checked
			// too: [a, b, a, a] becomes [a, b].
			for(int i=0; i<listOfObjects.size(); i++){
				Object o1 = listOfObjects.get(i);
				for(int j=i+1; j<listOfObjects.size(); j++){
					Object o2 = listOfObjects.get(j);
					if(o1 == o2){ // Check for reference equivalence
						listOfObjects.remove(j);
						j--; // skip back
					}
				}
			}
		}catch(Throwable t){
			
			if(traceLogger.isLogging(LogLevel.ERROR))
				traceLogger.exception(LogLevel.ERROR, BCIHelper.class, "removeDuplicates(List listOfObjects)", t);
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, BCIHelper.class, "removeDuplicates(List listOfObjects)");
	}
	
	ClassNode createClassNodeForClass(String className) throws IOException{
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "createClassNodeForClass(String className)", className);
		
		// Make a short pass search
		ClassNode classNode = null;
		// The lookup compares slashed names, so className may be given dotted or slashed. A hit is
		// moved to the front, which keeps the list in most-recently-used order.
		if(classNodeCache != null){
			Iterator classNodeCacheIter = classNodeCache.iterator();
			while(classNodeCacheIter.hasNext()){
				ClassNode nextClassNode = (ClassNode) classNodeCacheIter.next();
				if(nextClassNode.name.equals(BCIHelper.externalizeClassName(className))){
					classNode = nextClassNode;
					if(classNodeCache.getFirst() != classNode){
						classNodeCache.remove(classNode);
						classNodeCache.addFirst(classNode);
					}
					break;
				}
			}
		}
		// Lets actually look for it now
		if(classNode == null){
			String resourceName = className.replace('.','/')+".class";
			// A missing class file leaves classNode null and caches nothing, so later calls search
			// again.
			InputStream inputStream = getResourceAsStream(classLoader, resourceName);
		
			if(inputStream != null){
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				try{
					ClassReader cr = new ClassReader(bis);
					classNode = new ClassNode();
					cr.accept(classNode, ClassReader.SKIP_DEBUG);
				}finally{
					// The stream is closed even if parsing fails. On success the new node goes to
					// the front, and the oldest entries beyond MAX_CLASS_NODE_CACHE_SIZE are
					// dropped.
					bis.close();
				}
				// Now cache this class in the unlikely event we need it again soon
				classNodeCache.addFirst(classNode);
				// Remove the last one
				while(classNodeCache.size() > MAX_CLASS_NODE_CACHE_SIZE)
					classNodeCache.removeLast();
			}
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "createClassNodeForClass(String className)", classNode);
		
		return classNode;
	}
	
	/**
	 * Searches ClassNode for specified method only
	 * 
	 * @param cn The ClassNode to search
	 * @param methodName The name of the method we are looking for
	 * @param methodSignature The (internal) signature of the method to look for
	 * @return
	 */
	MethodNode locateMethod(ClassNode cn, String methodName, String methodSignature){
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "locateMethod(ClassNode cn, String methodName, String methodSignature)",
					new Object[]{cn, methodName, methodSignature});

		MethodNode returnObject = null;

		Iterator iter = cn.methods.iterator();
		while(iter.hasNext()){
			MethodNode nextMethod = (MethodNode) iter.next();
			String nextMethodName = methodAliasManager != null ?
					methodAliasManager.getOriginalMethodName(nextMethod) :
						nextMethod.name;

			// Unlike locateUniqueMethod, this accepts both static and instance methods and
			// requires an exact descriptor match; the first match is returned.
			if(nextMethodName.equals(methodName) &&
					nextMethod.desc.equals(methodSignature)){
				returnObject = nextMethod;
				break;
			}
		}

		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "locateMethod(ClassNode cn, String methodName, String methodSignature)",
					returnObject);
		return returnObject;
	}
	
	ClassAndMethod getSuperclassContainingImplementationOf(ClassNode startLooking, MethodNode method) throws IOException{
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getSuperclassContainingImplementationOf(ClassNode startLooking, MethodNode method)",
					startLooking, method);
		
		// The walk starts with startLooking itself, then follows superName through classes read by
		// createClassNodeForClass.
		String parentClassName = startLooking.name;
		ClassAndMethod returnObject = null;
		ClassNode currentClassNode = startLooking;
		
		while(true){
			// Searches for the method's current name and descriptor; locateMethod compares
			// candidate names through methodAliasManager when it is set.
			MethodNode methodLocated = locateMethod(currentClassNode, method.name, method.desc);
			// Abstract and static matches are passed over and the search continues with the
			// parent, so an abstract redeclaration does not stop the walk.
			if(methodLocated != null && (methodLocated.access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_STATIC)) == 0){
				returnObject = new ClassAndMethod(currentClassNode, methodLocated);
				if(traceLogger.isLogging(LogLevel.DEBUG_MID))
					traceLogger.log(LogLevel.DEBUG_MID, this, "getSuperclassContainingImplementationOf(ClassNode startLooking, MethodNode method)",
							"Found implementation of method " + method.name + " in class " + currentClassNode.name);
				break;
			}
			parentClassName = currentClassNode.superName;
			// Ends with null when the chain ends, since java/lang/Object has no superName, or when
			// a superclass file cannot be found through classLoader.
			if(parentClassName != null){
				currentClassNode = createClassNodeForClass(parentClassName);
			}else
				break;
			if(currentClassNode == null)
				break;
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getSuperclassContainingImplementationOf(ClassNode startLooking, MethodNode method)",
					returnObject);
		
		return returnObject;
	}

  protected static String[ ] getSuperClassArray(IClassInfo CI){
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.entry(LogLevel.DEBUG_MID, BCIHelper.class, "getSuperClassArray(IClassInfo CI)", CI);

	  // Collects the dotted names of every superclass, nearest first; CI itself is not included.
	  List listOfSuperClasses = new ArrayList();			// Make a new Arraylist
	  IClassInfo next = CI;
	  boolean gotJavaObjectClass = false;
	  while(next != null){
		  next = next.getSuperClass();
		  if(next != null){
			  listOfSuperClasses.add(next.getClassName());
			  if(next.getClassName().equals("java.lang.Object"))
				  gotJavaObjectClass = true;
		  }
	  }
	  // java.lang.Object is appended when the chain did not report it, so a null CI yields just
	  // that one name.
	  if(!gotJavaObjectClass)
		  listOfSuperClasses.add("java.lang.Object"); // all
	  String superClassNames[] = new String[listOfSuperClasses.size()];
	  listOfSuperClasses.toArray(superClassNames);
	
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.exit(LogLevel.DEBUG_MID, BCIHelper.class, "getSuperClassArray(IClassInfo CI)",
				  BCIHelper.createStringFromArray(superClassNames));
	  
	  return superClassNames;
  }

  public static String createStringFromArray(Object[] array){
	  
	  // Fallback text in case building the list fails; on success the result looks like {a, b, c}.
	  String returnString = array.toString();
	  
	  try{
		  StringBuffer sb = new StringBuffer();
		  
		  for(int i=0; i<array.length; i++){
			  if(sb.length() > 0)
				  sb.append(", ");
			  sb.append(array[i]);
		  }
		  returnString = ("{"+sb.toString()+"}");		  
	  }catch(Throwable t){
		  if(traceLogger.isLogging(LogLevel.ERROR))
			  traceLogger.exception(LogLevel.ERROR, BCIHelper.class, "createStringFromArray(Object[] array)", t);
	  }
	  
	  return returnString;
  }
  
  protected InsnList createVerifyInstanceOfInstructions(MethodNode method, AbstractInsnNode instToPushOperand, String verifyClassName,
		  LabelNode ifFalseLabel, LabelNode ifTrueLabel, MethodStatus methodStatus){
	  
	  return createVerifyInstanceOfInstructions(method, instToPushOperand, verifyClassName, ifFalseLabel, ifTrueLabel, methodStatus, null);
  }
  
  	protected InsnList createVerifyInstanceOfInstructions(MethodNode method, AbstractInsnNode instToPushOperand, String verifyClassName,
  				LabelNode ifFalseLabel, LabelNode ifTrueLabel, MethodStatus methodStatus, JavaType saveTopOfStack){
  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		  traceLogger.entry(LogLevel.DEBUG_MAX, this, "createVerifyInstanceOfInstructions(MethodNode method, "+
				  "AbstractInsnNode instToPushOperand, String verifyClassName, LabelNode ifFalseLabel, "+
				  "LabelNode ifTrueLabel, MethodStatus methodStatus, JavaType saveTopOfStack)",
				  new Object[]{method, instToPushOperand, verifyClassName, ifFalseLabel, ifTrueLabel, methodStatus, saveTopOfStack});
	  
	  // Emits a guarded instanceof test. The operand pushed by instToPushOperand is tested against
	  // verifyClassName: success jumps to ifTrueLabel, while failure or any Throwable jumps to
	  // ifFalseLabel, and a Throwable is logged first. The range from startOfCode to
	  // startOfHandler is registered on method as a catch-all block.
	  InsnList returnList = new InsnList();
	  LabelNode startOfCode, startOfHandler;
	  startOfCode = new LabelNode(new Label());
	  startOfHandler = new LabelNode(new Label());
	  int iSaveTopOfStack = 0;
	  
	  // With saveTopOfStack set, a copy of the current top value is first stored in newly
	  // allocated slots, and the original stays on the stack for the normal path.
	  if(saveTopOfStack != null){
		  // We have this activity required to save the top of the stack.
		  returnList.add(factory.getDup());
		  iSaveTopOfStack = methodStatus.nextLocVar;
		  // Takes as many slots as the saved type needs, so the slot the handler uses for logging
		  // comes after them.
		  methodStatus.nextLocVar += saveTopOfStack.getLocalVariableSize();
		  AbstractInsnNode storeTopInst = null;
		  if(!saveTopOfStack.isPrimitive()){
			  // Generate an object type instruction
			  storeTopInst = factory.generateAStore(iSaveTopOfStack);
		  }else{
			  // Generate primitive type dependent store
			  storeTopInst = this.getPrimitiveStoreInstruction(saveTopOfStack, iSaveTopOfStack);
		  }
		  returnList.add(storeTopInst);
	  }
	  returnList.add(startOfCode);
	  
	  // Push the object on the stack
	  returnList.add(instToPushOperand);
	  // Now perform a Verification comparison
	  returnList.add(factory.generateInstanceOf(BCIHelper.externalizeClassName(verifyClassName)));
	  
	  // INSTANCEOF leaves 0 or 1. A zero jumps to ifFalseLabel; anything else falls through to the
	  // jump to ifTrueLabel.
	  returnList.add(factory.generateIfJump("eq", ifFalseLabel));
	  returnList.add(factory.generateGoTo(ifTrueLabel));	// Jump to the label
	  // Now do the exception handler
	  returnList.add(startOfHandler);
	  returnList.add(generateLogThrowableInstructions(method, methodStatus));
	  
	  // Entering a handler empties the operand stack, so the saved copy is reloaded here; both
	  // routes to ifFalseLabel then carry that value on the stack.
	  if(saveTopOfStack != null){
		  // We have this activity required to reload the top of the stack (that was
		  // left unchanged in the case of an exception being thrown.
		  AbstractInsnNode reloadTopInst = null;
		  if(!saveTopOfStack.isPrimitive()){
			  // Generate an object type instruction
			  reloadTopInst = factory.generateALoad(iSaveTopOfStack);
		  }else{
			  // Generate primitive type dependent load
			  reloadTopInst = this.getPrimitiveLoadInstruction(saveTopOfStack, iSaveTopOfStack);
		  }
		  returnList.add(reloadTopInst);
	  }
	  
	  // A check that throws is treated like a false instanceof.
	  returnList.add(factory.generateGoTo(ifFalseLabel));

	  // We catch anything.
	  TryCatchBlockNode tryCatch = new TryCatchBlockNode(startOfCode, startOfHandler, startOfHandler, externalizeClassName("java.lang.Throwable"));
	  method.tryCatchBlocks.add(tryCatch);
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		  traceLogger.exit(LogLevel.DEBUG_MAX, this, "createVerifyInstanceOfInstructions(MethodNode method, "+
					  "AbstractInsnNode instToPushOperand, String verifyClassName, LabelNode ifFalseLabel, "+
					  "LabelNode ifTrueLabel, MethodStatus methodStatus, JavaType saveTopOfStack)",
					  returnList);
	  
	  return returnList;
  }
  

  static InputStream getResourceAsStream(ClassLoader classLoader, String resourceName){
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		  traceLogger.entry(LogLevel.DEBUG_MAX, BCIHelper.class, "getResourceAsStream(ClassLoader classLoader, "+
				  " String resourceName)",classLoader, resourceName);
	  
	  // The thread's context loader is switched to classLoader only for this lookup and is
	  // restored in finally, even if getResourceAsStream throws.
	  ClassLoader originalContextClassLoader = Thread.currentThread().getContextClassLoader();
	  InputStream inputStream = null;
	  
	  try{
	  	  Thread.currentThread().setContextClassLoader(classLoader);
	  	  inputStream = classLoader.getResourceAsStream(resourceName);
	  }finally{
	  	  Thread.currentThread().setContextClassLoader(originalContextClassLoader);
	  }
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		  traceLogger.exit(LogLevel.DEBUG_MAX, BCIHelper.class, "getResourceAsStream(ClassLoader classLoader, "+
				  " String resourceName)",inputStream);
	  
	  return inputStream;
  }

  protected void writeDiagnosticsForClass(){
	  
	  try{
		  StringBuffer sb = new StringBuffer();
		  
		  sb.append("Diagnostics for class ").append(BCIHelper.internalizeClassName(cn.name)).append(" follows:\n");
		  sb.append("access flags ").append(Integer.toHexString(cn.access)).append('\n');
		  if(cn.superName != null){
			  sb.append("super class name ").append(BCIHelper.internalizeClassName(cn.superName)).append('\n');
		  }
		  if((cn.interfaces != null) && (cn.interfaces.size() > 0)){
			  sb.append("interface names ");
			  Iterator iter = cn.interfaces.iterator();
			  while(iter.hasNext()){
				  String nextInterfaceName = (String) iter.next();
				  sb.append(BCIHelper.internalizeClassName(nextInterfaceName));
				  if(iter.hasNext())
					  sb.append(',');
			  }
			  sb.append('\n');
		  }
		  if((cn.fields != null) && (cn.fields.size() > 0)){
			  sb.append("Fields follow\n");
			  Iterator iter = cn.fields.iterator();
			  while(iter.hasNext()){
				  FieldNode field = (FieldNode) iter.next();
				  sb.append("   field: ").append(field.name);
				  sb.append("  access flags: ").append(Integer.toHexString(field.access));
				  // An invalid field descriptor throws here and ends the report with no output at
				  // all, because the log call comes last.
				  JavaType jt = JavaType.getTypeFromSignatureRepresentation(field.desc);
				  sb.append("  signature: ").append(jt.getExternalRepresentation()).append('\n');
			  }
		  }
		  if((cn.methods != null) && (cn.methods.size() > 0)){
			  sb.append("Methods follow\n");
			  Iterator iter = cn.methods.iterator();
			  while(iter.hasNext()){
				  MethodNode method = (MethodNode) iter.next();
				  sb.append(InstructionFactory.toString(method));
				  sb.append('\n');
			  }
		  }
		  // Logged at INFO without a level check, so the whole text is built even when INFO is
		  // off.
		  traceLogger.log(LogLevel.INFO, this, "writeDiagnosticsForClass()", sb.toString());
	  }catch(Throwable t){
		  // For safety: never allow diagnostics to cause problems
	  }
  }
  
  /**
   * This method adds an attribute holding the original CRC value
   * to the class image, unless it is already present.
   * 
   * 
   * @param classFileImage The class image whose attributes will be updated
   * @param originalCRCValue The CRC value of the class
   * 
   * @return a modified classFileImage
   * 
   */
   
  protected static byte[] setClassCRCAttribute(byte[] classFileImage, long originalCRCValue){
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.entry(LogLevel.DEBUG_MID, BCIHelper.class,
				  "setClassCRCAttribute(byte[] classFileImage, long originalCRCValue)",
				  classFileImage, new Long(originalCRCValue));

	  // The image is returned unchanged if the attribute already exists or if parsing or writing
	  // fails.
	  byte[] returnValue = classFileImage;
	  
	  try{
		  IQuicklyParsedClass parsedClass = new FastClassParser().parseClass(classFileImage);
		  
		  // An existing attribute is left as it is, so the first CRC recorded survives later
		  // calls.
		  if(parsedClass.locateAttribute(ORIGINAL_CRC_ATTRIBUTE_NAME) == null){
			  // Define the attribute and write the class again.
			  String CRCValueString = Long.toString(originalCRCValue);
			  // Stored as decimal text in UTF-8; for example 305419896 becomes the nine bytes of
			  // "305419896", which getOriginalClassCRCAttributeValue parses back the same way.
			  byte[] CRCAsUTF8 = CRCValueString.getBytes("UTF-8");
			  parsedClass.defineNewClassAttribute(ORIGINAL_CRC_ATTRIBUTE_NAME, CRCAsUTF8);	
			  returnValue = parsedClass.writeClass();
		  }
	  }catch(Throwable t){
		  if(traceLogger.isLogging(LogLevel.ERROR)){
			  traceLogger.exception(LogLevel.ERROR, BCIHelper.class,
					  "setClassCRCAttribute(byte[] classFileImage, long originalCRCValue)",
					  t);
		  }
	  }
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.exit(LogLevel.DEBUG_MID, BCIHelper.class,
				  "setClassCRCAttribute(byte[] classFileImage, long originalCRCValue)",
				  returnValue);

	  return returnValue;
  }

  /**
   * This function retrieves the class file image attribute "Original CRC value".
   * It is the same value as given to the setClassCRCAttribute function.
   * 
   * @param classFileImage
   * @return the CRC value for the original class file image (as passed to the BCI)
   * @throws AttributeMissingException if the attribute is missing or cannot be read
   */
  protected static long getOriginalClassCRCAttributeValue(byte[] classFileImage)
  		throws AttributeMissingException{
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.entry(LogLevel.DEBUG_MID, BCIHelper.class,
				  "getOriginalClassCRCAttributeValue(byte[] classFileImage)",
				  classFileImage);
	  
	  long lReturnValue = 0L;
	  
	  try{
		  IQuicklyParsedClass parsedClass = new FastClassParser().parseClass(classFileImage);  
		  IAttribute existingCRCAttribute = parsedClass.locateAttribute(ORIGINAL_CRC_ATTRIBUTE_NAME);
		  if(existingCRCAttribute != null){
			  byte[] attrValue = existingCRCAttribute.getValue();
			  String sCRC = new String(attrValue, "UTF-8");
			  // Text that is not a decimal long throws NumberFormatException, which the catch
			  // below turns into AttributeMissingException.
			  lReturnValue = Long.parseLong(sCRC);
		  }else{
			  throw new AttributeMissingException(BCIHelper.ORIGINAL_CRC_ATTRIBUTE_NAME);
		  }
	  }catch(AttributeMissingException ame){
		  
		  // Rethrown unchanged, so it is not logged as an error the way other failures are.
		  throw ame;
	  }catch(Throwable t){
		  
		  if(traceLogger.isLogging(LogLevel.ERROR)){
			  traceLogger.exception(LogLevel.ERROR, BCIHelper.class,
					  "getOriginalClassCRCAttributeValue(byte[] classFileImage)",
					  t);
		  }
		  throw new AttributeMissingException(BCIHelper.ORIGINAL_CRC_ATTRIBUTE_NAME);
	  }
		  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.exit(LogLevel.DEBUG_MID, BCIHelper.class,
				  "getOriginalClassCRCAttributeValue(byte[] classFileImage)",
				  lReturnValue);

	  return lReturnValue;
  }
  
  static class AttributeMissingException extends Exception{
	  
	  private String attributeName;
	  
	  AttributeMissingException(String attributeName){
		  
		  super("Attribute " + attributeName + " not found in class");
		  this.attributeName = attributeName;
	  }
  }

  /**
   * This function locates the call within the instruction list
   * that invokes the super class constructor (or another constructor
   * of the same class), skipping constructor calls of objects created
   * with NEW.
   */
  AbstractInsnNode locateSuperClassConstructorCall(InsnList instructionList){
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.entry(LogLevel.DEBUG_MID, this, "locateSuperClassConstructorCall(InsnList instructionList)",
				  instructionList);

	  // Each NEW opens one pending object, and each INVOKESPECIAL of <init> closes the most recent
	  // one; the first <init> with nothing pending is the candidate. It is accepted only if its
	  // owner is this class or one of its superclasses. For super(new Foo()) the order is NEW Foo,
	  // Foo.<init>, Super.<init>: the count goes to 1 and back to 0, and Super.<init> is returned.
	  AbstractInsnNode superClassConstructorCall = null;
	  // Dotted superclass names, compared below after conversion to slashed form.
	  String[ ] superClassArray = BCIHelper.getSuperClassArray(loadedClass);
	  Iterator instIterator = instructionList.iterator();
	  int newObjectCount = 0;
	  // Scanning stops at the first accepted call; null means none was found.
	  while((superClassConstructorCall == null) && instIterator.hasNext()){
		  AbstractInsnNode nextInst = (AbstractInsnNode) instIterator.next();
		  if(nextInst.getOpcode() == Opcodes.NEW)
			  newObjectCount++;
		  else if(nextInst.getOpcode() == Opcodes.INVOKESPECIAL){
			  MethodInsnNode methodInst = (MethodInsnNode) nextInst;
			  if(methodInst.name.equals(BCIHelper.constructorMethodName)){
				  if(newObjectCount > 0)
					  newObjectCount--; // This is not a super call
				  else{
					  // Then it might be a super call
					  if(methodInst.owner.equals(cn.name))
						  superClassConstructorCall = methodInst;
					  else{
						  // Now match if the owner equals any of the super classes
						  for(int i=0; i<superClassArray.length; i++){
							  if(methodInst.owner.equals(BCIHelper.externalizeClassName(superClassArray[i]))){
								  superClassConstructorCall = methodInst;
								  break;
							  }
						  }
					  }
				  }
			  }
		  }
	  }
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.exit(LogLevel.DEBUG_MID, this, "locateSuperClassConstructorCall(InsnList instructionList)",
				  superClassConstructorCall);

	  return superClassConstructorCall;
  }
  
  /**
   * The purpose of this function is to define the SerialVersionUID field
   * in the class if necessary, with the calculated value as its constant value.
   * 
   * @return true if the class is modified by the process, false otherwise
   */
  protected boolean defineSerialVersionUIDIfRequired(){
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.entry(LogLevel.DEBUG_MID, this, "defineSerialVersionUIDIfRequired()");

	  boolean classIsModified = false;

	  // The field is added only for a serializable class with no serialVersionUID of its own, and
	  // only after something has set serializeVersionUIDDefinitionRequired. Otherwise the class is
	  // left untouched and false is returned.
	  if(classIsSerializable)
		  if(!serialVersionUIDAlreadyDefined)
			  if(serializeVersionUIDDefinitionRequired){
				  if(traceLogger.isLogging(LogLevel.DEBUG_MIN))
					  traceLogger.log(LogLevel.DEBUG_MIN, this, "defineSerialVersionUIDIfRequired()",
							  "Defining field: " + BCIHelper.serialVersionUIDFieldName + " with value " + Long.toString(calculatedSerialVersionUID));
				  // The field is static final long, with the precomputed UID as its constant
				  // value, which is the value the class would have had before instrumentation.
				  FieldNode serialVersionUIDField = new FieldNode(Opcodes.ACC_STATIC | Opcodes.ACC_FINAL,
						  serialVersionUIDFieldName, Type.LONG_TYPE.getDescriptor(),
						  longType.getSignatureRepresentation(),
						  new Long(calculatedSerialVersionUID));
				  cn.fields.add(serialVersionUIDField);
				  // Marks the field as present, so a repeat call adds nothing.
				  serialVersionUIDAlreadyDefined = true;
				  classIsModified = true;
				  if(bciTraceLoggerEnabled)
					  defineTraceMessage("Defined serialVersionUID field");
			  }
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.exit(LogLevel.DEBUG_MID, this, "defineSerialVersionUIDIfRequired()",
				  classIsModified);
	  
	  return classIsModified;
  }

  /**
   * This function removes synthetic (identified by _cyn_ prefix) methods from a class
   * that extends java.lang.reflect.Proxy.
   */
  void removeSyntheticMethodsFromProxy() throws Exception{
	  
		  // Applies only to classes that extend java.lang.reflect.Proxy; a null loadedClass skips
		  // the method entirely.
		  if((loadedClass != null) && (loadedClass.doesClassExtend("java.lang.reflect.Proxy", false))){
			  // Parses the class on demand when nothing has done so yet.
			  if(cn == null)
				  createClassNode(CI);
				  if(cn.methods != null){
					  Iterator methodIterator = cn.methods.iterator();
					  while(methodIterator.hasNext()){
						  MethodNode nextMethod = (MethodNode) methodIterator.next();
						  // Removal goes through the iterator so the list is not changed under it.
						  // Names are compared as stored, not through methodAliasManager.
						  if(nextMethod.name.startsWith("_cyn_")){
							  methodIterator.remove();
							  if(bciTraceLoggerEnabled)
								  this.defineTraceMessage("Remove method " + nextMethod.name);
						  }
					  }
				  }
		  }
  }
  
  void defineTraceMessage(String newMessage){
	  
	  // A null list means tracing was off at construction, and the message is dropped.
	  if(this.traceMessages != null)
		  this.traceMessages.add(newMessage);
  }
  
  void logTraceMessages(){
	  
	  // Written as one DEBUG_MIN entry listing every collected line; with no messages, only the
	  // header line is logged.
	  if(bciTraceLoggerEnabled){
		  StringBuffer SB = new StringBuffer("BCI Trace messages for class " + this.ClassNameBeingBCId + ":");
		  if(traceMessages != null){
			  if(traceMessages.size() > 0){
				  Iterator traceMessageIterator = traceMessages.iterator();
				  while(traceMessageIterator.hasNext()){
					  String nextTraceMessage = (String) traceMessageIterator.next();
					  SB.append("\n     ").append(nextTraceMessage);
				  }
			  }
		  }
		  bciTraceLogger.log(LogLevel.DEBUG_MIN, this, "logTraceMessages()", SB.toString());
	  }
  }
  
  protected MethodNode locateStaticInitializer() throws UnableToInstrumentException{
	  
	  return locateStaticInitializer(true);
  }
  
  /**
   * This method locates but optionally creates 
   * the &lt;clinit&gt; initializer method.
   * 
   * @param create 
   * @return the (possibly created) MethodNode for the &lt;clinit&gt;
   * method, null otherwise
   * @throws UnableToInstrumentException
   */
  protected MethodNode locateStaticInitializer(boolean create) throws UnableToInstrumentException{
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.entry(LogLevel.DEBUG_MID, this, "locateStaticInitializer(boolean create)",
				  new Boolean(create));
	  
	  MethodNode classInitMethod = null;
	  
	  // Uses the original name from methodAliasManager, so that field must be non-null here.
	  for(int i=0; i<cn.methods.size(); i++){
		  
		  MethodNode method = (MethodNode) cn.methods.get(i);
		  if(methodAliasManager.getOriginalMethodName(method).equals(classInitMethodName)){
			  classInitMethod = method;
			  break;
		  }
	  }
	  
	  if(classInitMethod == null && create){
		  // A new <clinit> holds only RETURN, so callers insert their code before it.
		  classInitMethod = new MethodNode(Opcodes.ACC_STATIC, classInitMethodName, "()V", null, null);
		  classInitMethod.instructions.add(factory.generateRETURN());
		  defineNewMethod(classInitMethod);
		  // <clinit> is part of the default UID hash, so adding one makes the explicit
		  // serialVersionUID necessary.
		  serializeVersionUIDDefinitionRequired = true;
		  if(bciTraceLoggerEnabled)
			  defineTraceMessage("Static initializer method was defined");
	  }

	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.exit(LogLevel.DEBUG_MID, this, "locateStaticInitializer(boolean create)",
				  classInitMethod);
	  
	  return classInitMethod;
  }

  /**
   * Diagnostic routine
   * 
   * 
   * @param ba the array to print in "standard" format
   * @return
   */
  public static String getByteArrayInDumpFormat(byte[] ba){

      return getByteArrayInDumpFormat(ba, 0, ba.length);
  }
  
  /**
   * @param ba
   * @param offset
   * @param length
   * @return String in dump format.
   * 
   */
  public static String getByteArrayInDumpFormat(byte[] ba, int offset, int length){

	 // Each full line shows a 4-digit hex offset, two spaces, sixteen two-digit bytes each
	 // followed by a space with one extra space after the eighth, two spaces, and then the bytes
	 // as characters.
	 StringBuffer sb = new StringBuffer();

     StringBuffer hexPart = new StringBuffer();
     StringBuffer displayPart = new StringBuffer();
     int relLineIndex = 0;
     int byteOffsetAtStartOfLine = offset;
     // The end is clamped to the array length, so an oversized length simply stops at the last
     // byte; offset itself is not checked.
     int stop = offset+length > ba.length ? ba.length : offset+length;

     for(int i=offset; i<stop; i++){

         int iVal = ba[i];
         // Masking turns a negative byte such as -1 into 255 before it is shown.
         iVal &= 0x000000FF;   // Positive
         String hex = convertIntToHex(iVal, 2);
         // Bytes above 0x7F and the newline, backspace, tab, form-feed and carriage-return
         // characters print as '.', which keeps each dump line on one row.
         char c = (char) iVal;
         // We output '.' for non-printables
         if((c > 0x7F)||(c=='\n')||(c=='\b')||(c=='\t')||(c=='\f')||(c=='\r'))
        	 c = '.';
         hexPart.append(hex).append(" ");
         displayPart.append(c);

         if(++relLineIndex == 8){
           hexPart.append(" ");
         }else if(relLineIndex == 16){

             // The offset shown is that of the line's first byte; it advances by 16 only after a
             // full line.
             String stringOffset = convertIntToHex(byteOffsetAtStartOfLine, 4);
             byteOffsetAtStartOfLine += 16;
             sb.append(stringOffset).append("  ").append(hexPart.toString()).append(
                       "  ").append(displayPart.toString()).append("\n");
             // clean out buffers
             hexPart = new StringBuffer();
             displayPart = new StringBuffer();
             relLineIndex = 0;
         }
     }
     // Now do the last line if required.
     if(relLineIndex > 0){
   	  
   	  // Pads each missing byte with three characters, plus one more for the midline gap if it was
   	  // not reached, so the character column lines up; with 5 bytes on the last line that is 33
   	  // spaces and then one more.
   	  hexPart.append("                                                 ".substring(0, (16-relLineIndex)*3));
   	  if(relLineIndex < 8) hexPart.append(" ");
   	  
         String stringOffset = convertIntToHex(byteOffsetAtStartOfLine, 4);
         sb.append(stringOffset).append("  ").append(hexPart.toString()).append(
                 "  ").append(displayPart.toString()).append("\n");
     }

     return sb.toString();
  }

  /**
   * 
   * Returns String value of given int value in hex format
   * @param intValue the value to convert
   * @param lengthOfReturnString
   */
  private static String convertIntToHex(int intValue, int lengthOfReturnString){

      // Returns upper-case hex, left-padded with zeros to at least the given length; for example
      // 0x1A0 at length 4 gives 01A0. Longer results are not cut.
      String returnString = Integer.toHexString(intValue).toUpperCase();
      if(returnString.length() < lengthOfReturnString){
          returnString = "0000000000000000000000".substring(0, lengthOfReturnString -
                                                           returnString.length()) +
                                                           returnString;
      }
      
      return returnString;
  }
  
  /**
   * This version defaults so no duplicates are permitted
   * @param newMethod
   * @throws UnableToInstrumentException
   */
  void defineNewMethod(MethodNode newMethod) throws UnableToInstrumentException{
	  
	  defineNewMethod(newMethod, true);
  }
  
  void defineNewMethod(MethodNode newMethod, boolean throwExceptionIfDup) throws UnableToInstrumentException{
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.entry(LogLevel.DEBUG_MID, this, "defineNewMethod(MethodNode newMethod)",
				  newMethod);
	  
	  // Compares raw names and descriptors, not alias names; the first duplicate either throws or
	  // turns the call into a no-op.
	  Iterator iter = cn.methods.iterator();
	  boolean foundDup = false;
	  while(iter.hasNext() && !foundDup){
		  MethodNode existingMethod = (MethodNode) iter.next();
		  if(newMethod.name.equals(existingMethod.name) && newMethod.desc.equals(existingMethod.desc)){
			  // We are defining a Java method with the same signature twice in the same class.
			  if(throwExceptionIfDup)
				  throw new UnableToInstrumentException("Attempt to define duplicate method " +
						  newMethod.name + " " + newMethod.desc + "in class " + cn.name);			  
			  else{
				  // Easy check: We ignore second request
				  foundDup = true; // Used to flag non-exception required return
			  }
		  }
	  }
	  // New methods are appended to the end of cn.methods.
	  if(!foundDup)
		  cn.methods.add(newMethod);
	  
	  if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		  traceLogger.exit(LogLevel.DEBUG_MID, this, "defineNewMethod(MethodNode newMethod)");
  }
  
  protected IBCMConfigRoot getBcmConfig() throws ConfigurationNotAvailable{
		
		// Reads the configuration through the bootstrap anchor on every call;
		// ConfigurationNotAvailable propagates to the caller.
		return BcmBootstrap.getBcmBootstrap().getBcmAnchor().getConfigInfoRoot().getBCMConfigRoot();
	}
}
