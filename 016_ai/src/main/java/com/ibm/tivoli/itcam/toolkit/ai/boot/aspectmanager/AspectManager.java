/*
 * Keeps the state behind consumer registration, ARM transactions, aspect families, turbo listeners
 * and instrumented classes, and passes the entry/exit, heap, lock, thread-context and
 * family-enablement requests on to the AspectManagerBoot singleton. initialize has to run first:
 * it registers the manager with the boot object and creates the TransactionRecorder that ARM
 * definitions copy when they are made and that each transaction reports to when it stops.
 * Consumers get one-bit IDs in order of registration, and the transaction listeners they supply
 * are told when data turns corrupt and OK again around nested reconfigurations. ARM definitions
 * live under a "family/name" key, and definitions of the same key share one correlator counter.
 * Class IDs come from one set of used IDs, filled both by the automatic path and by the paths that
 * take a caller's ID.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DefaultStartupService;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemorySizes;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The aspect manager: started as a startup component, it registers itself with AspectManagerBoot
 * and from then on answers the ARM transaction, consumer listener, aspect family and
 * instrumented class requests. The aspect families, instrumentation managers and the thread
 * context store stay with AspectManagerBoot.
 */
public class AspectManager extends DefaultStartupService implements IAspectManager
{
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.boot.aspectmanager.AspectManager";
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	/**
	 * The singleton to which the methods at the end of the class hand their calls unchanged.
	 */
	private final AspectManagerBoot boot = AspectManagerBoot.getInstance();
	/**
	 * Registered consumer names in order; the name at index i owns consumer ID 1 << i, and the
	 * list's size is the count of IDs handed out.
	 */
	private final List consumerNames = new ArrayList();
	/**
	 * Filled only by registrations that pass a listener, so its positions do not line up with
	 * consumer IDs.
	 */
	private final List transactionListeners = new ArrayList();
	private final List armListeners = new ArrayList();
	private final List turboListeners = new ArrayList();
	/**
	 * ARM definitions under the key family + "/" + transaction name; a later definition with the
	 * same key replaces the earlier one.
	 */
	private final Map armDefinitions = new HashMap();
	/**
	 * Family name to its AspectFamilyInfo; the first class registered for a family sets the
	 * defining application.
	 */
	private final Map familyInfos = new HashMap();
	/**
	 * Class name to family name, so classes of the same name from different loaders share one
	 * entry.
	 */
	private final Map familyOfClass = new HashMap();
	/**
	 * Class IDs taken so far, as Integer, whether chosen by a caller or picked automatically.
	 */
	private final Set usedClassIds = new HashSet();
	/**
	 * Depth of nested reconfigurations; listeners hear of corrupt data on the step from 0 to 1 and
	 * of good data on the step back to 0.
	 */
	private int reconfigurations = 0;
	/**
	 * Null until initialize runs; volatile so that threads reading it see the instance initialize
	 * created.
	 */
	private volatile TransactionRecorder recorder;

	/**
	 * One aspect family and the application that defined it
	 */
	static class AspectFamilyInfo implements IAspectManagerBoot.IAspectFamilyInfo
	{
		private final String familyName;
		private final String definingApplication;

		AspectFamilyInfo(String familyName, String definingApplication)
		{
			this.familyName = familyName;
			this.definingApplication = definingApplication;
		}

		public String getFamilyName()
		{
			return familyName;
		}

		public String getDefiningApplication()
		{
			return definingApplication;
		}
	}

	/**
	 * An ARM transaction definition: a family (the transaction id), a transaction name, its
	 * identity properties and the names of its context properties
	 */
	static class ArmTranDefinition implements IArmTranDefinition
	{
		private final String familyName;
		private final String tranName;
		private final short tranId;
		private final String[] identityNames;
		private final String[] identityValues;
		private final String[] contextNames;
		/**
		 * A one-element array serves as both the lock and a counter that can be handed over by
		 * reference: createArmTransactionDefinition gives a replacing definition the array of the
		 * one it replaces.
		 */
		private long[] nextCorrelator = { 0 }; // shared by the definitions of one family and name
		/**
		 * Copied from the manager when the definition is created and read at each stop, so a
		 * definition made before initialize keeps null and reports to no recorder.
		 */
		TransactionRecorder recorder;

		ArmTranDefinition(String familyName, String tranName, short tranId, String[] identityNames, String[] identityValues, String[] contextNames)
		{
			this.familyName = familyName;
			this.tranName = tranName;
			this.tranId = tranId;
			// Null arrays become empty ones so the wrapper constructor and the trace loop in stop
			// can take their lengths without checks.
			this.identityNames = (identityNames == null) ? new String[0] : identityNames;
			this.identityValues = (identityValues == null) ? new String[0] : identityValues;
			this.contextNames = (contextNames == null) ? new String[0] : contextNames;
		}

		public String getFamilyName()
		{
			return familyName;
		}

		public String getTransactionName()
		{
			return tranName;
		}

		public String[] getIdentityPropertyNames()
		{
			return identityNames;
		}

		public String[] getIdentityPropertyValues()
		{
			return identityValues;
		}

		public String[] getContextPropertyNames()
		{
			return contextNames;
		}

		public void returnTran(IArmTranWrapper tran)
		{
			// Transactions are not pooled
		}

		public IArmTranWrapper getTransaction(String[] identityPropertyValues)
		{
			long correlator;
			// The increment runs under the shared array's lock, so definitions of one key never
			// hand out the same number; the first transaction of family F and name T gets the
			// correlator "F.T.1".
			synchronized (nextCorrelator) {
				correlator = ++nextCorrelator[0];
			}
			// Null identity values fall back to those given with the definition.
			return new ArmTranWrapper(this, (identityPropertyValues == null) ? identityValues : identityPropertyValues,
			                          familyName + "." + tranName + "." + correlator);
		}

		public short getTranId()
		{
			return tranId;
		}
	}

	/**
	 * One run of an ARM transaction
	 */
	static class ArmTranWrapper implements IArmTranWrapper
	{
		private final ArmTranDefinition definition;
		private final String[] identityValues;
		private final String[] contextValues;
		private final Object correlator;
		private Object parentCorrelator;
		private int[] blockedListeners;
		private long startTime;
		private long duration;

		ArmTranWrapper(ArmTranDefinition definition, String[] identityValues, Object correlator)
		{
			this.definition = definition;
			this.identityValues = identityValues;
			// One slot per context property name; a slot stays null until setContextValue fills
			// it.
			this.contextValues = new String[definition.getContextPropertyNames().length];
			this.correlator = correlator;
		}

		public void returnTran()
		{
			definition.returnTran(this);
		}

		public Object getCorrelator()
		{
			return correlator;
		}

		public void start()
		{
			startTime = System.currentTimeMillis();
		}

		public void start(Object correlator)
		{
			// The parent correlator is passed on to the recorder at stop.
			parentCorrelator = correlator;
			start();
		}

		public void stop(int returnCode)
		{
			// Measured in milliseconds from the latest start call.
			duration = System.currentTimeMillis() - startTime;
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				StringBuffer sb = new StringBuffer("Transaction ").append(definition.getFamilyName()).append('/')
					.append(definition.getTransactionName()).append(' ').append(correlator).append(" parent ").append(parentCorrelator)
					.append(" stopped with ").append(returnCode).append(" after ").append(duration).append(" ms");
				// Each context name is written with the value at the same index, so a value never
				// set shows as null.
				String[] names = definition.getContextPropertyNames();
				for (int i = 0; i < names.length; i++) {
					sb.append(' ').append(names[i]).append('=').append(contextValues[i]);
				}
				traceLogger.log(LogLevel.DEBUG_MIN, this, "stop(int returnCode)", sb.toString());
			}
			TransactionRecorder recorder = definition.recorder;
			// Nothing is recorded when there is no recorder or the recorder's consumer ID is among
			// the IDs passed to blockForListeners.
			if (recorder != null && !isBlocked(recorder.getConsumerId())) {
				recorder.transactionStopped(definition.getFamilyName(), definition.getTransactionName(), correlator, parentCorrelator,
				                            returnCode, duration, definition.getContextPropertyNames(), contextValues);
			}
		}

		private boolean isBlocked(int consumerId)
		{
			// No blocked list means no consumer is blocked; otherwise a linear scan for the ID.
			for (int i = 0; blockedListeners != null && i < blockedListeners.length; i++) {
				if (blockedListeners[i] == consumerId) {
					return true;
				}
			}
			return false;
		}

		public void setContextValue(int contextPropertyIndex, String contextPropertyValue)
		{
			// An index outside the context property names is ignored without an error.
			if (contextPropertyIndex >= 0 && contextPropertyIndex < contextValues.length) {
				contextValues[contextPropertyIndex] = contextPropertyValue;
			}
		}

		public void blockForListeners(int[] listenerIds)
		{
			// Replaces any earlier list; the array is kept as given, not copied.
			blockedListeners = listenerIds;
		}

		public short getTranId()
		{
			return definition.getTranId();
		}

		public long getTranDuration()
		{
			// 0 until stop has run.
			return duration;
		}
	}

	/**
	 * An application method whose entries and exits are counted
	 */
	static class InstrumentedApplicationMethod implements IInstrumentedApplicationMethod
	{
		private final int methodId;
		private final String methodName;
		private final String methodSignature;

		InstrumentedApplicationMethod(int methodId, String methodName, String methodSignature)
		{
			this.methodId = methodId;
			this.methodName = methodName;
			this.methodSignature = methodSignature;
		}

		public String getMethodName()
		{
			return methodName;
		}

		public String getMethodSignature()
		{
			return methodSignature;
		}

		public int getMethodId()
		{
			return methodId;
		}
	}

	/**
	 * An application class with instrumented methods
	 */
	static class InstrumentedApplicationClass implements IInstrumentedApplicationClass
	{
		private final int classId;
		private final String className;
		private final List methods;
		private WeakReference referencedClass;

		InstrumentedApplicationClass(int classId, String className, List methods)
		{
			this.classId = classId;
			this.className = className;
			this.methods = methods;
		}

		public String getClassName()
		{
			return className;
		}

		public int getClassId()
		{
			return classId;
		}

		public List getMethods()
		{
			return methods;
		}

		public Class getReferencedClass()
		{
			// The class is held weakly, so this returns null once it has been collected or when no
			// reference was set.
			return (referencedClass == null) ? null : (Class) referencedClass.get();
		}

		public void setReferencedClass(WeakReference referencedClass)
		{
			this.referencedClass = referencedClass;
		}

		/**
		 * Estimated bytes of this object, its name and its methods
		 */
		public int getSize(int bucket_method_size)
		{
			// Per class: one object header, four pointers and two bytes per name character; per
			// method: a header, two pointers, four bytes for the ID and two bytes per character of
			// name and signature. A class name of 10 characters with one method run of signature
			// ()V gives 2H + 6P + 36 bytes, H and P being the MemorySizes class and pointer sizes.
			int size = MemorySizes.getClassSize() + 4 * MemorySizes.getPointerSize() + 2 * className.length();
			for (int i = 0; i < methods.size(); i++) {
				IInstrumentedApplicationMethod method = (IInstrumentedApplicationMethod) methods.get(i);
				size += MemorySizes.getClassSize() + 2 * MemorySizes.getPointerSize() + 4
				        + 2 * (method.getMethodName().length() + method.getMethodSignature().length());
			}
			return size;
		}

		public int getNumberObjects(int bucket_method_number)
		{
			// One object for the class plus one per method.
			return 1 + methods.size();
		}
	}

	/**
	 * The MBean view of one aspect
	 */
	static class AspectMBeanInterface implements IAspectMBeanInterface
	{
		private final String mBeanName;
		private final IAspect aspect;
		private boolean enabled;

		AspectMBeanInterface(String mBeanName, IAspect aspect)
		{
			this.mBeanName = mBeanName;
			this.aspect = aspect;
		}

		public void setInterestedPartiesString(final int newBitMap, final int notificationSequence)
		{
			aspect.setInterestedPartiesString(newBitMap, newBitMap);
		}

		public void setBlockedConsumersArray(final int[] blockedConsumers)
		{
			aspect.setBlockedConsumers(blockedConsumers);
		}

		public String getObjectNameAsString()
		{
			// The aspect part is the aspect's runtime class name, the same value
			// getMBeanProperties gives under "aspect".
			return "com.ibm.tivoli.itcam.toolkit.ai:type=Aspect,name=" + mBeanName + ",aspect=" + getAspectName();
		}

		public String getMBeanName()
		{
			return mBeanName;
		}

		public Properties getMBeanProperties()
		{
			Properties props = new Properties();
			props.setProperty("type", "Aspect");
			props.setProperty("name", mBeanName);
			props.setProperty("aspect", getAspectName());
			// Reports the value of the last setEnabled call, false before any.
			props.setProperty("enabled", String.valueOf(enabled));
			return props;
		}

		public void setEnabled(final boolean newEnabled)
		{
			enabled = newEnabled;
			aspect.enable(newEnabled);
		}

		public void registerTurboListener(ITurboAspectEventListener listener)
		{
			aspect.registerTurboListener(listener);
		}

		public void deregisterTurboListener(ITurboAspectEventListener listener)
		{
			aspect.deregisterTurboListener(listener);
		}

		public String getAspectName()
		{
			return aspect.getClass().getName();
		}
	}

	public AspectManager()
	{
	}

	/**
	 * Registers this manager with AspectManagerBoot and creates the transaction recorder, which
	 * records the families of the configured callback classes
	 */
	public void initialize(Object[] initParms)
	{
		boot.registerAspectManager(this);
		// ARM definitions created before this line keep a null recorder, since each copies the
		// field only when it is made.
		recorder = new TransactionRecorder(this);
		BcmAnchorIntf anchor = BcmBootstrap.getBcmBootstrap().getBcmAnchor();
		// Without an anchor no callback family is enabled here; families are then enabled only as
		// ARM definitions are created.
		if (anchor != null) {
			try {
				ICallbackClass[] callbackClasses = anchor.getConfigInfoRoot().getBCMConfigRoot().getCallbackClasses();
				for (int i = 0; callbackClasses != null && i < callbackClasses.length; i++) {
					recorder.enableFamily(callbackClasses[i].getFamilyName());
				}
			} catch (Exception e) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, "initialize(Object[] initParms)", e);
				}
			}
		}
	}

	public TransactionRecorder getTransactionRecorder()
	{
		return recorder;
	}

	// Consumers and listeners ---------------------------------------------------------------------

	public int registerListener(String consumerName)
	{
		// Registers without a transaction listener, so this consumer is not told about
		// reconfigurations.
		return registerListener(consumerName, null);
	}

	/**
	 * Each consumer gets the next bit of the consumer masks as its ID
	 * (16 at most: the enabled field of a family keeps the nested consumers in its high 16 bits)
	 */
	public synchronized int registerListener(String consumerName, ITransactionListener tranListener)
	{
		// IDs are bits 0 to 15, so the seventeenth registration throws and adds nothing; a
		// repeated name is not detected and gets a new bit.
		if (consumerNames.size() >= 16) {
			throw new IllegalStateException("No consumer ID left for " + consumerName);
		}
		consumerNames.add(consumerName);
		if (tranListener != null) {
			transactionListeners.add(tranListener);
		}
		// The ID is the bit of the new name's index: the third consumer registered gets 1 << 2 =
		// 4.
		int consumerId = 1 << (consumerNames.size() - 1);
		if (traceLogger.isLogging(LogLevel.INFO)) {
			traceLogger.log(LogLevel.INFO, this, "registerListener(String consumerName, ITransactionListener tranListener)",
				"Consumer " + consumerName + " registered with ID " + consumerId);
		}
		return consumerId;
	}

	public IAspectMBeanInterface buildAspectMBeanInterface(String mBeanName, IAspect aspect)
	{
		return new AspectMBeanInterface(mBeanName, aspect);
	}

	public synchronized boolean defineNewArmListener(Object armListenerObj)
	{
		// Null and an object already in the list (by equals) are refused with false.
		if (armListenerObj == null || armListeners.contains(armListenerObj)) {
			return false;
		}
		return armListeners.add(armListenerObj);
	}

	public synchronized boolean removeArmListener(Object armListenerObj)
	{
		return armListeners.remove(armListenerObj);
	}

	public synchronized boolean isRegisteredArmListener(Object armListenerObj)
	{
		return armListeners.contains(armListenerObj);
	}

	public void startReconfiguration(ITransactionListener tranListener)
	{
		boolean first;
		synchronized (this) {
			// Only the outermost start notifies listeners; the count changes under the lock, but
			// notifying happens outside it.
			first = (++reconfigurations == 1);
		}
		if (first) {
			notifyListenersTransactionCorrupt();
		}
	}

	public void reconfigurationFinished(ITransactionListener tranListener)
	{
		boolean last;
		synchronized (this) {
			// A finish with no start pending leaves the count at 0 and notifies no one.
			last = (reconfigurations > 0 && --reconfigurations == 0);
		}
		if (last) {
			notifyListenersTransactionOK();
		}
	}

	public void notifyListenersTransactionCorrupt()
	{
		Object[] listeners;
		synchronized (this) {
			// The listeners are copied under the lock and called outside it, so a listener may
			// call back into this manager, and one registered meanwhile is not called this round.
			listeners = transactionListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++) {
			((ITransactionListener) listeners[i]).notifyTransactionDataCorrupt();
		}
	}

	public void notifyListenersTransactionOK()
	{
		Object[] listeners;
		synchronized (this) {
			listeners = transactionListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++) {
			((ITransactionListener) listeners[i]).notifyTransactionDataOK();
		}
	}

	public synchronized void registerTurboListener(ITurboAspectEventListener listener)
	{
		// Each listener is kept once, so one deregistration removes it; turbo mode stays on while
		// any listener remains.
		if (!turboListeners.contains(listener)) {
			turboListeners.add(listener);
		}
	}

	public synchronized void deregisterTurboListener(ITurboAspectEventListener listener)
	{
		turboListeners.remove(listener);
	}

	/**
	 * Turbo mode is on while a turbo listener is registered
	 */
	public synchronized boolean turboModeEnabled()
	{
		return !turboListeners.isEmpty();
	}

	public IAspectHelper[] getAspectHelpers()
	{
		// There are no aspect helpers: the result is always empty.
		return new IAspectHelper[0];
	}

	// ARM transactions ----------------------------------------------------------------------------

	public IArmTranDefinition createArmTransactionDefinition(String tranId, String tranName, short transactionID,
	                                                         String keyNameArrayStr[], String keyValueArrayStr[],
	                                                         String optionsArrayStr[])
	{
		// The tranId argument becomes the family name, and the options array becomes the context
		// property names.
		ArmTranDefinition definition = new ArmTranDefinition(tranId, tranName, transactionID, keyNameArrayStr, keyValueArrayStr, optionsArrayStr);
		definition.recorder = recorder;
		synchronized (this) {
			// A definition for an existing family and name replaces the old one but takes over its
			// counter, so correlators go on: after F.T.1 and F.T.2 from the first, the second
			// hands out F.T.3.
			ArmTranDefinition first = (ArmTranDefinition) armDefinitions.put(tranId + "/" + tranName, definition);
			if (first != null) {
				definition.nextCorrelator = first.nextCorrelator;
			}
		}
		// The family is enabled on every definition, outside the lock; with no recorder yet,
		// nothing is enabled.
		if (recorder != null) {
			recorder.enableFamily(tranId);
		}
		return definition;
	}

	public synchronized IArmTranDefinition getArmTransactionDefinition(String familyName, String tranName)
	{
		return (IArmTranDefinition) armDefinitions.get(familyName + "/" + tranName);
	}

	/**
	 * A new transaction of the definition, with the context values set in order
	 */
	public IArmTranWrapper getTransaction(String familyName, String tranName, String[] contextValues)
	{
		IArmTranDefinition definition = getArmTransactionDefinition(familyName, tranName);
		if (definition == null) {
			// Unknown family and name give null, not an exception.
			return null;
		}
		// Null identity values make the transaction use the definition's own; each context value
		// goes to its own index, and any beyond the definition's context names are dropped.
		IArmTranWrapper tran = definition.getTransaction(null);
		for (int i = 0; contextValues != null && i < contextValues.length; i++) {
			tran.setContextValue(i, contextValues[i]);
		}
		return tran;
	}

	// Aspect families -----------------------------------------------------------------------------

	public synchronized void registerInstrumentedClassForFamily(Class javaClass, String familyName)
	{
		// A class registered again moves to the new family, while the family info keeps the loader
		// of the first class seen; a class of the bootstrap loader, whose loader is null, gives a
		// null defining application.
		familyOfClass.put(javaClass.getName(), familyName);
		if (!familyInfos.containsKey(familyName)) {
			ClassLoader loader = javaClass.getClassLoader();
			familyInfos.put(familyName, new AspectFamilyInfo(familyName, (loader == null) ? null : loader.toString()));
		}
	}

	public synchronized IAspectFamilyInfo getAspectDefinitionForClass(String className)
	{
		String familyName = (String) familyOfClass.get(className);
		return (familyName == null) ? null : (IAspectFamilyInfo) familyInfos.get(familyName);
	}

	public synchronized List getAllAspectFamilyDefinitions()
	{
		// A snapshot: families registered afterwards do not show in the returned list, which
		// cannot be changed.
		return Collections.unmodifiableList(new ArrayList(familyInfos.values()));
	}

	// Instrumented classes ------------------------------------------------------------------------

	/**
	 * Defines the class with all its declared methods, under a class ID not used yet
	 */
	public IInstrumentedApplicationClass defineInstrumentedClass(Class clazz)
	{
		Method[] declared = clazz.getDeclaredMethods();
		List methods = new ArrayList();
		for (int i = 0; i < declared.length; i++) {
			// Method IDs are positions in the array from getDeclaredMethods, which comes in no
			// particular order.
			methods.add(new InstrumentedApplicationMethod(i, declared[i].getName(), methodSignature(declared[i])));
		}
		int classId;
		synchronized (this) {
			// The search for a free ID starts at the count of used IDs and steps up: with {0, 1,
			// 5} used it takes 3, with {0, 2, 3} it skips 3 and takes 4.
			classId = usedClassIds.size();
			while (usedClassIds.contains(new Integer(classId))) {
				classId++;
			}
			usedClassIds.add(new Integer(classId));
		}
		IInstrumentedApplicationClass newClass = new InstrumentedApplicationClass(classId, clazz.getName(), methods);
		// The class is held weakly so the instrumented record does not keep it from being
		// unloaded.
		newClass.setReferencedClass(new WeakReference(clazz));
		return newClass;
	}

	public IInstrumentedApplicationClass defineInstrumentedClass(int classId, Class clazz, EntryExitInstrumentationManager.AppMethodDef[] instrumentedMethods)
	{
		IInstrumentedApplicationClass newClass = defineInstrumentedClass(classId, clazz.getName(), instrumentedMethods);
		newClass.setReferencedClass(new WeakReference(clazz));
		return newClass;
	}

	public IInstrumentedApplicationClass defineInstrumentedClass(int classId, String className, EntryExitInstrumentationManager.AppMethodDef[] instrumentedMethods)
	{
		List methods = new ArrayList();
		for (int i = 0; instrumentedMethods != null && i < instrumentedMethods.length; i++) {
			methods.add(new InstrumentedApplicationMethod(instrumentedMethods[i].methodId, instrumentedMethods[i].methodName,
			                                              instrumentedMethods[i].methodSignature));
		}
		synchronized (this) {
			// The caller's ID is marked as used so the automatic search above skips it; this
			// overload sets no referenced class.
			usedClassIds.add(new Integer(classId));
		}
		return new InstrumentedApplicationClass(classId, className, methods);
	}

	private static String methodSignature(Method method)
	{
		// Builds a JVM method descriptor from the parameter and return types: void m(int,
		// String[]) gives (I[Ljava/lang/String;)V.
		StringBuffer sb = new StringBuffer("(");
		Class[] parms = method.getParameterTypes();
		for (int i = 0; i < parms.length; i++) {
			sb.append(typeSignature(parms[i]));
		}
		return sb.append(')').append(typeSignature(method.getReturnType())).toString();
	}

	private static String typeSignature(Class type)
	{
		if (type.isArray()) {
			return type.getName().replace('.', '/');
		}
		if (type.isPrimitive()) {
			if (type == Void.TYPE) return "V";
			if (type == Boolean.TYPE) return "Z";
			if (type == Byte.TYPE) return "B";
			if (type == Character.TYPE) return "C";
			if (type == Short.TYPE) return "S";
			if (type == Integer.TYPE) return "I";
			if (type == Long.TYPE) return "J";
			if (type == Float.TYPE) return "F";
			// double is the only primitive type left.
			return "D";
		}
		// A reference type becomes L, its name with slashes, and a semicolon; a nested class keeps
		// its $ separator, as in Ljava/util/Map$Entry;.
		return "L" + type.getName().replace('.', '/') + ";";
	}

	// Handled by AspectManagerBoot ----------------------------------------------------------------

	public void defineBlockedConsumer(int consumer)
	{
		// Every method from here down hands its arguments unchanged to the AspectManagerBoot
		// singleton, returning whatever it returns, so the state behind them lives there.
		boot.defineBlockedConsumer(consumer);
	}

	public boolean isAspectRegisteredInFamily(String familyName)
	{
		return boot.isAspectRegisteredInFamily(familyName);
	}

	public void enableForFamily(boolean enable, String familyName, int consumerID)
	{
		boot.enableForFamily(enable, familyName, consumerID);
	}

	public void enableForFamily(boolean enable, String familyName, int consumerID, byte tranType)
	{
		boot.enableForFamily(enable, familyName, consumerID, tranType);
	}

	public IThreadContextStore getThreadContextStore()
	{
		return boot.getThreadContextStore();
	}

	public void registerAspectManager(IAspectManager aspectManager)
	{
		// The same registration initialize makes for this instance, open to other managers.
		boot.registerAspectManager(aspectManager);
	}

	public void registerAspectManagerInterface(IAspectManagerInterface aspectManagerInterface)
	{
		boot.registerAspectManagerInterface(aspectManagerInterface);
	}

	public String[] getAspectObjectNames()
	{
		return boot.getAspectObjectNames();
	}

	public EntryExitInstrumentationManager getEntryExitManager()
	{
		return boot.getEntryExitManager();
	}

	public void registerEntryExitConsumer(IEntryExitConsumer consumer)
	{
		boot.registerEntryExitConsumer(consumer);
	}

	public HeapInstrumentationManager getHeapInstrumentationManager()
	{
		return boot.getHeapInstrumentationManager();
	}

	public void registerHeapConsumer(IHeapConsumer consumer)
	{
		boot.registerHeapConsumer(consumer);
	}

	public void enableEntryExitTrace(int consumerId)
	{
		boot.enableEntryExitTrace(consumerId);
	}

	public void disableEntryExitTrace(int consumerId)
	{
		boot.disableEntryExitTrace(consumerId);
	}

	public void enableHeapTrace(int consumerId)
	{
		boot.enableHeapTrace(consumerId);
	}

	public void disableHeapTrace(int consumerId)
	{
		boot.disableHeapTrace(consumerId);
	}

	public LockInstrumentationManager getLockInstrumentationManager()
	{
		return boot.getLockInstrumentationManager();
	}

	public void enableLockTrace(int consumerId)
	{
		boot.enableLockTrace(consumerId);
	}

	public void disableLockTrace(int consumerId)
	{
		boot.disableLockTrace(consumerId);
	}

	public void registerLockConsumer(ILockConsumer consumer)
	{
		boot.registerLockConsumer(consumer);
	}

	public int getIdForFamily(String familyName)
	{
		return boot.getIdForFamily(familyName);
	}

	public void registerNewAspect(String familyName, IAspect aspect)
	{
		boot.registerNewAspect(familyName, aspect);
	}
}
