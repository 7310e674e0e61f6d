/*
 * Root object of the instrumentation configuration. XMLParser fills its public fields, and the
 * get<field>ClassName methods are named after the Vector fields. prepare walks every child:
 * aspects first, then the optional single tags, then the remaining lists. It finishes by checking
 * that each callback referenced by a class modification or findSetField entry resolves through
 * getCallbackMethod. The IBCMConfigRoot methods answer queries from these fields and return false,
 * null or empty values when a tag is absent. The class mask collection is the only state built
 * after parsing.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassToDefineToSystemClassLoader;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.ClassToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.ExcludableSortableMaskCollection;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAppClassLoaderClassNames;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassMapManager;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassPreLoadSearchDirectorySet;
import com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * &lt;bci&gt; of the configuration: what the data collector instruments. Its tags:
 * &lt;aspect&gt;*, &lt;weaveFilters&gt; (class selections), &lt;specialProcessing&gt;,
 * &lt;customEdgeRequests&gt;, &lt;dcStartup&gt;, &lt;dcShutdown&gt;, &lt;appClassLoaders&gt;,
 * &lt;classMapManager&gt;, &lt;classMasks&gt; (include/!exclude class name masks; all classes
 * when absent), &lt;weaverEnvironment&gt;*, &lt;substituteParentClassLoader&gt;,
 * &lt;deployUnits&gt;, &lt;externalWeaver&gt;, &lt;classPreLoadSearchDirectories&gt;,
 * &lt;callbackClass&gt;*, &lt;classToModify&gt;* and &lt;classToDefine&gt;* (to the system class loader).
 */
public class BCMXMLRoot implements XMLParser.ParsableObject, IBCMConfigRoot {

	public Vector aspect = new Vector();

	public WeaveFilterSet weaveFilters;

	public SpecialProcessingSet specialProcessing;

	public CustomEdgeRequests customEdgeRequests;

	public DCStartupInfo dcStartup;

	public DCStartupInfo dcShutdown;

	public AppClassLoaderClassNames appClassLoaders;

	public ClassMapManager classMapManager;

	/**
	 * Raw include and '!'-exclude mask string, turned into classMaskCollection on first use.
	 */
	public String classMasks;

	public Vector weaverEnvironment = new Vector();

	public SubstituteParentClassLoaderSet substituteParentClassLoader;

	public DeployUnits deployUnits;

	public ExternalWeaverConfig externalWeaver;

	public ClassPreLoadSearchDirectorySet classPreLoadSearchDirectories;

	public Vector callbackClass = new Vector();

	public Vector classToModify = new Vector();

	public Vector classToDefine = new Vector();

	/**
	 * Lazily built cache of classMasks. It is transient and stays null until
	 * getClassExcludeCollection first runs.
	 */
	private transient ExcludableSortableMaskCollection classMaskCollection;

	public String getaspectClassName() {
		// Paired by name with the aspect Vector, it gives the class name for that field's
		// elements. The same get<field>ClassName pattern repeats for the other Vector fields
		// below.
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.AspectDefinition"; //$NON-NLS-1$
	}

	public String getweaverEnvironmentClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.WeaverEnvironmentDefinition"; //$NON-NLS-1$
	}

	public String getcallbackClassClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackClass"; //$NON-NLS-1$
	}

	public String getclassToDefineClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.ClassDefinition"; //$NON-NLS-1$
	}

	public String getclassToModifyClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.ClassToModify"; //$NON-NLS-1$
	}

	public void prepare() throws Exception {
		for (int i = 0; i < aspect.size(); i++)
			((XMLParser.ParsableObject) aspect.get(i)).prepare();
		// Gathering the optional single-element tags in one array lets a single loop skip every
		// tag left null because it was absent.
		XMLParser.ParsableObject[] parts = { weaveFilters, specialProcessing, customEdgeRequests,
				dcStartup, dcShutdown, appClassLoaders, classMapManager, substituteParentClassLoader,
				deployUnits, externalWeaver, classPreLoadSearchDirectories };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null)
				parts[i].prepare();
		}
		for (int i = 0; i < weaverEnvironment.size(); i++)
			((XMLParser.ParsableObject) weaverEnvironment.get(i)).prepare();
		for (int i = 0; i < callbackClass.size(); i++)
			((XMLParser.ParsableObject) callbackClass.get(i)).prepare();
		for (int i = 0; i < classToModify.size(); i++)
			((XMLParser.ParsableObject) classToModify.get(i)).prepare();
		for (int i = 0; i < classToDefine.size(); i++)
			((XMLParser.ParsableObject) classToDefine.get(i)).prepare();
		// every callback named by a modification must be defined
		for (int i = 0; i < classToModify.size(); i++) {
			// A method modification can name callbacks in four single slots (before, after,
			// exception, around) and in two lists (catchCallback, callCallback), and each one is
			// resolved.
			List mods = ((ClassToModify) classToModify.get(i)).getAllMethodModifications();
			for (int j = 0; j < mods.size(); j++) {
				com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.MethodModification mod =
					(com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.MethodModification) mods.get(j);
				checkCallback(mod.before);
				checkCallback(mod.after);
				checkCallback(mod.exception);
				checkCallback(mod.around);
				for (int k = 0; k < mod.catchCallback.size(); k++)
					checkCallback((com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackToInstrument) mod.catchCallback.get(k));
				for (int k = 0; k < mod.callCallback.size(); k++)
					checkCallback((com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackToInstrument) mod.callCallback.get(k));
			}
			// findSetField entries carry one callback each, checked the same way as the method
			// modifications.
			List sets = ((ClassToModify) classToModify.get(i)).findSetField;
			for (int j = 0; j < sets.size(); j++)
				checkCallback(((com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.FindSetField) sets.get(j)).callback);
		}
	}

	private void checkCallback(com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackToInstrument callback) throws XML2ObjectException {
		// A null callback is skipped because a modification need not fill every slot. Resolving
		// also links the found method to its class as a side effect of getCallbackMethod. An
		// unknown id fails with an XML2ObjectException that names it.
		if (callback != null && getCallbackMethod(callback.getCallbackName()) == null) {
			throw new XML2ObjectException("No callbackMethod with callbackId " + callback.getCallbackName()); //$NON-NLS-1$
		}
	}

	/* =========================== IBCMConfigRoot ========================== */

	public boolean shouldClassBeModified(String objClassName, byte[] classBytes, ClassLoader objClassLoader, String domainName) {
		// Without weaveFilters no class is selected for modification.
		return weaveFilters != null && weaveFilters.shouldClassBeModified(objClassName, classBytes, objClassLoader, domainName);
	}

	public boolean shouldClassBeModified(IClassInfo cci, String objClassName, StringBuffer siMsgs) {
		return weaveFilters != null && weaveFilters.shouldClassBeModified(cci, objClassName, siMsgs);
	}

	public List getAspects() {
		return aspect;
	}

	public List getSpecialProcessingComponents() {
		return specialProcessing == null ? Collections.EMPTY_LIST : specialProcessing.getSpecialProcessingComponents();
	}

	public IEdgeRequest[] isClassEdgeRequest(IClassInfo cci, String objClassName) {
		// Returns null, not an empty array, when customEdgeRequests is absent, unlike
		// getAllEdgeRequests, which returns a zero-length array.
		return customEdgeRequests == null ? null : customEdgeRequests.getEdgeRequestMatching(cci, objClassName);
	}

	public IEdgeRequest[] getAllEdgeRequests() {
		return customEdgeRequests == null ? new IEdgeRequest[0] : customEdgeRequests.getAllEdgeRequests();
	}

	public IAsynchronousTriggerConfigInfo getDCStartupInfo() {
		return dcStartup;
	}

	public IAsynchronousTriggerConfigInfo getDCShutdownInfo() {
		return dcShutdown;
	}

	public IAppClassLoaderClassNames getAppClassLoaderConfigInfo() {
		return appClassLoaders;
	}

	public IClassMapManager getClassMapManager() {
		return classMapManager;
	}

	/**
	 * Synchronized, so concurrent first callers build one shared collection. An absent classMasks
	 * becomes "*", which the class doc reads as all classes.
	 */
	public synchronized ExcludableSortableMaskCollection getClassExcludeCollection() {
		if (classMaskCollection == null) {
			ExcludableSortableMaskCollection masks = new ExcludableSortableMaskCollection();
			masks.addMasks(classMasks == null ? "*" : classMasks); //$NON-NLS-1$
			classMaskCollection = masks;
		}
		return classMaskCollection;
	}

	public List getWeaverEnvironmentDefinitions() {
		return weaverEnvironment;
	}

	public boolean shouldSubstituteParentClassLoader(String toolkitClassLoaderName) {
		return substituteParentClassLoader != null
			&& substituteParentClassLoader.shouldSubstituteParentClassLoader(toolkitClassLoaderName);
	}

	public List getDeployUnits() {
		return deployUnits == null ? Collections.EMPTY_LIST : deployUnits.getDeployUnit();
	}

	public IExternalWeaverConfig getExternalWeaverConfig() {
		return externalWeaver;
	}

	public IClassPreLoadSearchDirectorySet getClassPreLoadSearchDirectorySet() {
		return classPreLoadSearchDirectories;
	}

	/**
	 * @return the enabled class modifications whose selection matches the class, or null
	 */
	public IClassesToModify[] getClassModifications(IClassInfo objClassInfo, String objClassName) {
		// The list is created only at the first match, so the result is null when no entry
		// matches. For example, three entries with none matching give null, while two matches give
		// an array of length 2 in classToModify order.
		List matches = null;
		for (int i = 0; i < classToModify.size(); i++) {
			ClassToModify next = (ClassToModify) classToModify.get(i);
			if (next.isMatch(objClassInfo, objClassName)) {
				if (matches == null)
					matches = new ArrayList();
				matches.add(next);
			}
		}
		// The array is typed as IClassesToModify because each matched ClassToModify is returned
		// through that interface.
		return matches == null ? null : (IClassesToModify[]) matches.toArray(new IClassesToModify[matches.size()]);
	}

	public List getAllClassModifications() {
		return classToModify;
	}

	/**
	 * @return the callback method with this callbackId, or null
	 */
	public ICallbackMethod getCallbackMethod(String callbackMethodName) {
		// Linear search over every callback class and its methods; the first method whose id
		// equals the name wins, and later duplicates are never reached.
		for (int i = 0; i < callbackClass.size(); i++) {
			CallbackClass next = (CallbackClass) callbackClass.get(i);
			for (int j = 0; j < next.callbackMethod.size(); j++) {
				ICallbackMethod method = (ICallbackMethod) next.callbackMethod.get(j);
				if (method.getCallbackId().equals(callbackMethodName)) {
					// Before returning, the method is pointed at the class that contains it, so
					// callers can reach its owning class from the method.
					if (method.getCallbackClass() != next)
						((com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackMethod) method).setCallbackClassOf(next);
					return method;
				}
			}
		}
		return null;
	}

	public ICallbackClass[] getCallbackClasses() {
		return (ICallbackClass[]) callbackClass.toArray(new ICallbackClass[callbackClass.size()]);
	}

	public ICallbackClass getCallbackClass(String callbackClassName) {
		// Returns the first class whose name equals the argument exactly, or null when none does.
		for (int i = 0; i < callbackClass.size(); i++) {
			CallbackClass next = (CallbackClass) callbackClass.get(i);
			if (next.getClassName().equals(callbackClassName))
				return next;
		}
		return null;
	}

	public IClassToDefineToSystemClassLoader[] getDynamicClassesToDefine() {
		return (IClassToDefineToSystemClassLoader[]) classToDefine.toArray(new IClassToDefineToSystemClassLoader[classToDefine.size()]);
	}

	public boolean equals(Object o) {
		// Every BCMXMLRoot equals every other one, whatever its content.
		return o instanceof BCMXMLRoot;
	}
}
