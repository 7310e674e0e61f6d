package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config.IRequestMapper;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * &lt;callbackClass&gt;: a class whose static methods (&lt;callbackMethod&gt;) the injected code
 * calls; its aspect family, the class loader it is defined to when missing, the classes it
 * references indirectly and the jar files it comes from.
 */
public class CallbackClass implements XMLParser.ParsableObject, ICallbackClass {

	public String className;

	public String familyName;

	public String activeCallbackConsumerMaskField;

	public String defineIfMissing;

	public String defineToClassLoader;

	public String searchForBestClassLoader;

	public String indirectlyReferencedClasses;

	public String runtimeEnabledField;

	public Vector jarFile = new Vector();

	public Vector callbackMethod = new Vector();

	public String getjarFileClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.JarFileDef"; //$NON-NLS-1$
	}

	public String getcallbackMethodClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackMethod"; //$NON-NLS-1$
	}

	public void prepare() throws Exception {
		if (className == null) {
			throw new XML2ObjectException("callbackClass className is missing"); //$NON-NLS-1$
		}
		checkBoolean("defineIfMissing", defineIfMissing); //$NON-NLS-1$
		checkBoolean("searchForBestClassLoader", searchForBestClassLoader); //$NON-NLS-1$
		checkBoolean("runtimeEnabledField", runtimeEnabledField); //$NON-NLS-1$
		for (int i = 0; i < jarFile.size(); i++)
			((XMLParser.ParsableObject) jarFile.get(i)).prepare();
		for (int i = 0; i < callbackMethod.size(); i++) {
			CallbackMethod next = (CallbackMethod) callbackMethod.get(i);
			next.prepare();
			next.setCallbackClass(this);
		}
	}

	static void checkBoolean(String name, String value) throws XML2ObjectException {
		if (value != null && !value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new XML2ObjectException("Invalid " + name + " value: " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	boolean hasRuntimeEnabledMethod() {
		return "true".equalsIgnoreCase(runtimeEnabledField); //$NON-NLS-1$
	}

	public String getClassName() {
		return className;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getActiveCallbackConsumerMaskFieldName() {
		return activeCallbackConsumerMaskField;
	}

	public boolean shouldDefineClassIfMissing() {
		return "true".equalsIgnoreCase(defineIfMissing); //$NON-NLS-1$
	}

	/** The callback classes of this configuration use no request mapper of their own. */
	public IRequestMapper locateRequestMapper() {
		return null;
	}

	public String getDefineToClassLoaderName() {
		return defineToClassLoader;
	}

	public String[] getIndirectlyReferencedClasses() {
		List names = new ArrayList();
		if (indirectlyReferencedClasses != null) {
			StringTokenizer st = new StringTokenizer(indirectlyReferencedClasses, ", \t\r\n"); //$NON-NLS-1$
			while (st.hasMoreTokens())
				names.add(st.nextToken());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** The jars named for the callback class; null when none is named (it is found through the class path). */
	public File[] getJarFile() {
		return jarFiles(jarFile);
	}

	/** The files of the &lt;jarFile&gt; tags; null when there are none. */
	static File[] jarFiles(Vector jarFile) {
		if (jarFile.isEmpty())
			return null;
		File[] files = new File[jarFile.size()];
		for (int i = 0; i < files.length; i++)
			files[i] = new File(((JarFileDef) jarFile.get(i)).jarFile);
		return files;
	}

	public boolean shouldSearchForBestClassLoader() {
		return "true".equalsIgnoreCase(searchForBestClassLoader); //$NON-NLS-1$
	}

	public boolean equals(Object o) {
		return (o instanceof CallbackClass) && className != null
			&& className.equals(((CallbackClass) o).className);
	}

	public int hashCode() {
		return className != null ? className.hashCode() : 0;
	}
}
