package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassToDefineToSystemClassLoader;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IForceClassDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A class the engine defines itself: &lt;forceClassDefinition&gt; of a &lt;classToModify&gt;
 * (defined into the loader of the modified class) or &lt;classToDefine&gt; of &lt;bci&gt; (defined
 * to the system class loader); className, the classes it references indirectly, the loader to
 * define it to, and the jar files it comes from.
 */
public class ClassDefinition implements XMLParser.ParsableObject, IForceClassDefinition, IClassToDefineToSystemClassLoader {

	public String className;

	public String defineToClassLoader;

	public String searchForBestClassLoader;

	public String indirectlyReferencedClasses;

	public Vector jarFile = new Vector();

	public String getjarFileClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.JarFileDef"; //$NON-NLS-1$
	}

	public void prepare() throws Exception {
		if (className == null) {
			throw new XML2ObjectException("Class definition className is missing"); //$NON-NLS-1$
		}
		CallbackClass.checkBoolean("searchForBestClassLoader", searchForBestClassLoader); //$NON-NLS-1$
		for (int i = 0; i < jarFile.size(); i++)
			((XMLParser.ParsableObject) jarFile.get(i)).prepare();
	}

	public String getClassName() {
		return className;
	}

	public String getDefineToClassLoaderName() {
		return defineToClassLoader;
	}

	public String[] getIndirectlyReferencedClasses() {
		List names = new java.util.ArrayList();
		if (indirectlyReferencedClasses != null) {
			StringTokenizer st = new StringTokenizer(indirectlyReferencedClasses, ", \t\r\n"); //$NON-NLS-1$
			while (st.hasMoreTokens())
				names.add(st.nextToken());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** The jars named for the class; null when none is named (it is read from the toolkit's class path). */
	public File[] getJarFile() {
		return CallbackClass.jarFiles(jarFile);
	}

	public boolean shouldSearchForBestClassLoader() {
		return "true".equalsIgnoreCase(searchForBestClassLoader); //$NON-NLS-1$
	}

	public boolean equals(Object o) {
		return (o instanceof ClassDefinition) && className != null && className.equals(((ClassDefinition) o).className);
	}
}
