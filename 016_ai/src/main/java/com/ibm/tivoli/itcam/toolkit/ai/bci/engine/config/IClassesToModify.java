package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.util.List;

/**
 * The modifications configured for the classes that one selection matches.
 */
public interface IClassesToModify {

	/**
	 * @return the name of an ICustomInstrumenter class to run on the class, or null.
	 */
	public String getCustomInstrumenterClass();

	public Object[] getCustomInstrumenterParms();

	public IClassSelection getClassSelectionObject();

	/**
	 * @return all the IMethodModification objects.
	 */
	public List getAllMethodModifications();

	/**
	 * @return the modification of the given method, or null when the method is not modified.
	 */
	public IMethodModification getMethodModification(String methodName, String methodSignature, int access);

	/**
	 * @return the external name of the new superclass, or null.
	 */
	public String newParentClass();

	/**
	 * @return the external names of the interfaces to add, or null.
	 */
	public String[] newInterface();

	public IDefineIfMissingMethod[] getDefineIfMissing();

	public IDefineNewField[] getNewFieldsToDefine();

	public IFindSetField[] getFindSetFields();

	public IForceClassDefinition[] getForcedClassDefinitions();

	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	/**
	 * @return the names of the interfaces of the class that the selection names, or null.
	 */
	public String[] getMatchingInterfacesForClass(IClassInfo CI, String classType);
}
