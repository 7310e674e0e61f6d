package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppCallbackDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelectionSet;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.EntryExitInstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.InstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAspectDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * The custom instrumenter for application classes. It runs the application components
 * (method entry/exit, lock analysis, heap analysis) over every method of the class: each
 * component gets modifyMethodStart, examineInstruction for each original instruction, and
 * modifyMethodEnd, framed by doOverallClassModificationStart/End for the class.
 * <p>
 * Its parameters are the "name=value" texts of the customInstrumenterParms of the configuration
 * (see NamedCallbackSelectionSet).
 * <p>
 * The instrumented methods are numbered in the class (registerMethod) and the class gets an id
 * (getClassId); both are handed to the entry/exit instrumentation manager when the class is
 * woven, so the callbacks only pass the Class and the method number.
 */
public class AppClassInstrumenter extends BCIHelper implements ICustomInstrumenter
{
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.AppClassInstrumenter"; //$NON-NLS-1$
	static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * Name of the static field that holds the Class object of an instrumented class.
	 */
	static final String CLASS_OBJECT_FIELD_NAME = "_cynClassObject"; //$NON-NLS-1$

	private static final String FIELD_SETTER_INTERFACE = "com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IFieldSetter"; //$NON-NLS-1$

	/**
	 * Ids handed out to the instrumented classes, one per woven class.
	 */
	private static int nextClassId = 0;

	/**
	 * Set by a component when it changed the method being processed.
	 */
	boolean currentMethodWasModified;

	/**
	 * How the Class argument of a callback is pushed: 1 from the class object static field,
	 * 2 null, 3 from a local variable set by Class.forName at method start.
	 */
	byte howToPushClassForCallback;

	private int classId = -1;
	private List methodDefs = new ArrayList();
	private boolean classObjectFieldUsed;
	private IAppClassSelection classSelection;

	/**
	 * The selection set given as text parameters "name=value": "heap", "lock" and "entryExit"
	 * name aspects of the configuration (IBCMConfigRoot.getAspects) that select the classes and
	 * methods; any other name is a callback type name (methodEntry, methodExit,
	 * methodException, preLockAcquire, postLockAcquire, preLockRelease, postLockRelease,
	 * objectAllocation) whose value is the id of the callback method to call.
	 */
	private static class NamedCallbackSelectionSet implements IAppClassSelectionSet
	{
		/**
		 * One set per parameter text: the components cache their callback definitions by set.
		 */
		private static final HashMap selectionSets = new HashMap();

		private HashMap namedValues = new HashMap();
		private IBCMConfigRoot bcmConfig;
		IAppClassSelection classSelection;

		/**
		 * @return the set of these parameters, made again when the configuration was replaced
		 */
		static synchronized NamedCallbackSelectionSet getSelectionSet(Object[] parms, IBCMConfigRoot bcmConfig)
		{
			String key = Arrays.asList(parms).toString();
			NamedCallbackSelectionSet selectionSet = (NamedCallbackSelectionSet) selectionSets.get(key);
			if (selectionSet == null || selectionSet.bcmConfig != bcmConfig)
			{
				selectionSet = new NamedCallbackSelectionSet(parms, bcmConfig);
				selectionSets.put(key, selectionSet);
			}
			return selectionSet;
		}

		private NamedCallbackSelectionSet(Object[] parms, IBCMConfigRoot bcmConfig)
		{
			this.bcmConfig = bcmConfig;
			for (int i = 0; i < parms.length; i++)
			{
				String parm = String.valueOf(parms[i]);
				int equals = parm.indexOf('=');
				if (equals > 0)
				{
					namedValues.put(parm.substring(0, equals).trim(), parm.substring(equals + 1).trim());
				}
			}
			classSelection = new LegacyAppClassSelection(getAspect("heap"), getAspect("lock"), getAspect("entryExit")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		IAspectDefinition getAspect(String kind)
		{
			String aspectName = (String) namedValues.get(kind);
			if (aspectName != null && bcmConfig.getAspects() != null)
			{
				Iterator iter = bcmConfig.getAspects().iterator();
				while (iter.hasNext())
				{
					IAspectDefinition aspect = (IAspectDefinition) iter.next();
					if (aspectName.equals(aspect.getAspectName()))
					{
						return aspect.isEnabled() ? aspect : null;
					}
				}
			}
			return null;
		}

		public IAppCallbackDefinition getCallbackDefinition(String callbackTypeName)
		{
			final String callbackId = (String) namedValues.get(callbackTypeName);
			if (callbackId == null)
			{
				return null;
			}
			return new IAppCallbackDefinition() {
				public boolean isEnabled()
				{
					return true;
				}

				public ICallbackMethod getCallbackMethod(IBCMConfigRoot bcmConfigRoot)
				{
					return bcmConfigRoot.getCallbackMethod(callbackId);
				}
			};
		}
	}

	public AppClassInstrumenter()
	{
		super();
	}

	public boolean modifyClass(IClassInfo classInfo, String classType, BcmAnchor.ClassInfo CI, Object[] parms,
			ClassLoader classLoader, IBCMConfigRoot bcmConfig, List callbackClasses,
			IMethodAliasManager methodAliasManager, ClassNode cn)
		throws UnableToInstrumentException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "modifyClass(IClassInfo classInfo, String classType, BcmAnchor.ClassInfo CI, Object[] parms, ...)", //$NON-NLS-1$
					new Object[] { classInfo, classType, CI, createStringFromArray(parms) });
		}
		boolean classWasModified = false;

		// interfaces have no code to instrument, and the field setters FieldSetterFactory makes for
		// the instrumented classes (named after them) are not application code: instrumenting one
		// would register its own enable field and so make another setter class
		if ((cn.access & Opcodes.ACC_INTERFACE) == 0 && !cn.interfaces.contains(FIELD_SETTER_INTERFACE)
				&& parms != null && parms.length > 0)
		{
			this.CI = CI;
			this.cn = cn;
			this.loadedClass = classInfo;
			this.classLoader = classLoader;
			this.methodAliasManager = methodAliasManager;
			this.ClassNameBeingBCId = CI.className;
			this.factory = new InstructionFactory(cn);
			this.howToPushClassForCallback = (byte) (BCIHelper.addNewFieldsToClass ? 1 : 3);
			try
			{
				this.classIsSerializable = BCIHelper.isClassSerializable(loadedClass);
				determineSerializationRequirement();
			}
			catch (UnableToInstrumentException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new UnableToInstrumentException(e.toString());
			}

			NamedCallbackSelectionSet selectionSet = NamedCallbackSelectionSet.getSelectionSet(parms, bcmConfig);
			classSelection = selectionSet.classSelection;

			// the heap component looks its callback up when it is built, so it is built (last) only
			// when an enabled heap aspect is named
			IApplicationBCIComponent[] allComponents = new IApplicationBCIComponent[] {
					new MethodEntryExitBCIComponent(this, selectionSet, classSelection),
					new LockBCIComponent(this, selectionSet, classSelection),
					selectionSet.getAspect("heap") == null ? null : new HeapAnalysisBCIComponent(this, selectionSet, classSelection) }; //$NON-NLS-1$

			List listOfComponents = new ArrayList();
			for (int i = 0; i < allComponents.length && allComponents[i] != null; i++)
			{
				allComponents[i].doOverallClassModificationStart(cn);
				if (allComponents[i].instrumentationRequired())
				{
					listOfComponents.add(allComponents[i]);
				}
			}

			if (!listOfComponents.isEmpty())
			{
				IApplicationBCIComponent[] components = new IApplicationBCIComponent[listOfComponents.size()];
				listOfComponents.toArray(components);

				// the components may add methods to the class, they are not processed again
				MethodNode[] methods = new MethodNode[cn.methods.size()];
				cn.methods.toArray(methods);
				for (int i = 0; i < methods.length; i++)
				{
					if (modifyMethod(methods[i], components))
					{
						classWasModified = true;
					}
				}

				for (int i = 0; i < components.length; i++)
				{
					components[i].doOverallClassModificationEnd(cn, callbackClasses);
				}

				if (classWasModified)
				{
					if (classObjectFieldUsed)
					{
						defineClassObjectField();
					}
					defineSerialVersionUIDIfRequired();
					if (!methodDefs.isEmpty())
					{
						EntryExitInstrumentationManager.AppMethodDef[] defs =
							new EntryExitInstrumentationManager.AppMethodDef[methodDefs.size()];
						methodDefs.toArray(defs);
						InstrumentationManager.defineInstrumentedClass(getClassId(), CI.className, defs, classLoader);
					}
				}
			}
			logTraceMessages();
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "modifyClass(IClassInfo classInfo, String classType, BcmAnchor.ClassInfo CI, Object[] parms, ...)", //$NON-NLS-1$
					classWasModified);
		}
		return classWasModified;
	}

	/**
	 * Runs the components over one method.
	 * 
	 * @return <code>true</code> if a component changed the method
	 */
	private boolean modifyMethod(MethodNode method, IApplicationBCIComponent[] components) throws UnableToInstrumentException
	{
		if ((method.access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0)
		{
			return false;
		}
		currentMethodWasModified = false;

		BCIHelper.MethodStatus methodStatus = new BCIHelper.MethodStatus();
		methodStatus.nextLocVar = method.maxLocals;

		for (int i = 0; i < components.length; i++)
		{
			components[i].modifyMethodStart(cn, method, methodStatus);
		}

		// instructions a component inserts before or adds after the current one are not examined;
		// the components get the source line of the instruction (0 where the class has none)
		int lineNumber = 0;
		CodeIterator iterator = new CodeIterator(method);
		while (iterator.hasNext())
		{
			AbstractInsnNode instruction = iterator.next();
			if (instruction instanceof LineNumberNode)
			{
				lineNumber = ((LineNumberNode) instruction).line;
			}
			for (int i = 0; i < components.length && iterator.lastReturned() != null; i++)
			{
				components[i].examineInstruction(instruction, iterator, cn, method, lineNumber, methodStatus);
			}
		}

		for (int i = 0; i < components.length; i++)
		{
			components[i].modifyMethodEnd(cn, method, methodStatus);
		}

		if (methodStatus.nextLocVar > method.maxLocals)
		{
			method.maxLocals = methodStatus.nextLocVar;
		}
		return currentMethodWasModified;
	}

	/**
	 * Adds the static field that holds the Class object of the class, and sets it first thing in
	 * the static initializer (before the registrations the components put there).
	 */
	private void defineClassObjectField() throws UnableToInstrumentException
	{
		if (locateField(CLASS_OBJECT_FIELD_NAME) == null)
		{
			cn.fields.add(new FieldNode(Opcodes.ACC_SYNTHETIC | Opcodes.ACC_TRANSIENT | Opcodes.ACC_STATIC,
					CLASS_OBJECT_FIELD_NAME, BCIHelper.classType.getSignatureRepresentation(), null, null));
			serializeVersionUIDDefinitionRequired = true;

			MethodNode classInitMethod = locateStaticInitializer();
			InsnList instructions = generateGetClassObjectInstructions();
			instructions.add(factory.generatePutStatic(cn.name, CLASS_OBJECT_FIELD_NAME,
					BCIHelper.classType.getSignatureRepresentation()));
			classInitMethod.instructions.insert(instructions);
			if (BCIHelper.bciTraceLoggerEnabled)
			{
				defineTraceMessage("Defined class object field " + CLASS_OBJECT_FIELD_NAME); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return the id of the class being woven, given out on first use
	 */
	int getClassId()
	{
		if (classId < 0)
		{
			synchronized (AppClassInstrumenter.class)
			{
				classId = nextClassId++;
			}
		}
		return classId;
	}

	/**
	 * @return the name of the static field that holds the Class object of the class
	 */
	String getClassObjectFieldName()
	{
		classObjectFieldUsed = true;
		return CLASS_OBJECT_FIELD_NAME;
	}

	/**
	 * @return the name the selection gives a method that a component renames
	 */
	String getMethodAliasName(String originalMethodName)
	{
		return classSelection.getMethodAliasName(originalMethodName);
	}

	/**
	 * Numbers an instrumented method of the class; a method registered again keeps its number.
	 * 
	 * @return the method id the callbacks pass
	 */
	int registerMethod(String methodName, String methodSignature)
	{
		for (int i = 0; i < methodDefs.size(); i++)
		{
			EntryExitInstrumentationManager.AppMethodDef def = (EntryExitInstrumentationManager.AppMethodDef) methodDefs.get(i);
			if (def.methodName.equals(methodName) && def.methodSignature.equals(methodSignature))
			{
				return def.methodId;
			}
		}
		int methodId = methodDefs.size();
		methodDefs.add(new EntryExitInstrumentationManager.AppMethodDef(methodId, methodName, methodSignature));
		if (BCIHelper.bciTraceLoggerEnabled)
		{
			defineTraceMessage("Registered method " + methodName + methodSignature + " as " + methodId); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return methodId;
	}
}
