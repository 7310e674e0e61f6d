package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import java.io.File;

/**
 * A class of the toolkit that the engine defines into an application class loader.
 */
public interface IDynamicallyDefinedClass {

	/**
	 * @return the external (dotted) name of the class.
	 */
	public String getClassName();

	/**
	 * @return the class name of the class loader to define the class to, or null.
	 */
	public String getDefineToClassLoaderName();

	/**
	 * @return the names of the classes that must be defined along with this one, or null.
	 */
	public String[] getIndirectlyReferencedClasses();

	/**
	 * @return the jar files that hold the class, or null for the toolkit's own class path.
	 */
	public File[] getJarFile();

	public boolean shouldSearchForBestClassLoader();
}
