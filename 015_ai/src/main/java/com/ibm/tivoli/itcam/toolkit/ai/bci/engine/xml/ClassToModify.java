/*
 * Holds one parsed classToModify element. The parser fills the public Vectors with child tag
 * objects of the classes named by the get<field>ClassName methods. prepare() runs the inherited
 * selection checks and then prepares every child, which is also where each callback gets its type.
 * After that, the getters hand the children to the engine as arrays or lists:
 * getMethodModification picks the first matching modification in document order, and
 * getMatchingInterfacesForClass drops interfaces a class already has.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassSelection;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineIfMissingMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IFindSetField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IForceClassDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IMethodModification;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;
import com.ibm.tivoli.itcam.toolkit.ai.xml.ClassSelectionBase;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

import java.util.List;
import java.util.Vector;

/**
 * &lt;classToModify&gt;: a class selection (Implements / Extends / Matches / annotation tests,
 * type, directOnly, as in ClassSelectionBase) and what is done to the selected classes: the
 * method modifications, a new parent class, new interfaces, new fields, methods defined if
 * missing, field sets to find, classes to define with it, a custom instrumenter.
 */
public class ClassToModify extends ClassSelectionBase implements IClassesToModify, IClassSelection {

	/**
	 * Keeps document order, which matters because getMethodModification returns the first element
	 * that matches.
	 */
	public Vector methodModification = new Vector();

	/**
	 * Each element must be a NewInterface, since newInterface() and getMatchingInterfacesForClass
	 * cast to it.
	 */
	public Vector newInterface = new Vector();

	public String newParentClass;

	public String customInstrumenter;

	public String customInstrumenterParms;

	/**
	 * This and the next three Vectors are turned into typed arrays by their getters, so an element
	 * of any other class makes toArray throw ArrayStoreException.
	 */
	public Vector newField = new Vector();

	public Vector defineIfMissing = new Vector();

	public Vector findSetField = new Vector();

	public Vector forceClassDefinition = new Vector();

	public ClassToModify() {
	}

	/**
	 * Names the class of the elements of methodModification, following the get<field>ClassName
	 * pattern shared by the other Vector fields.
	 */
	public String getmethodModificationClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.MethodModification"; //$NON-NLS-1$
	}

	public String getnewInterfaceClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.NewInterface"; //$NON-NLS-1$
	}

	public String getnewFieldClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.DefineNewField"; //$NON-NLS-1$
	}

	public String getdefineIfMissingClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.DefineIfMissingMethod"; //$NON-NLS-1$
	}

	public String getfindSetFieldClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.FindSetField"; //$NON-NLS-1$
	}

	public String getforceClassDefinitionClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.ClassDefinition"; //$NON-NLS-1$
	}

	/**
	 * Runs the inherited selection checks first, then requires the inherited selectionId, then
	 * prepares every child so that any invalid child fails the whole element.
	 */
	public void prepare() throws Exception {
		super.prepare();
		if (selectionId == null) {
			throw new XML2ObjectException("classToModify selectionId is missing"); //$NON-NLS-1$
		}
		for (int i = 0; i < methodModification.size(); i++)
			((XMLParser.ParsableObject) methodModification.get(i)).prepare();
		for (int i = 0; i < newInterface.size(); i++)
			((XMLParser.ParsableObject) newInterface.get(i)).prepare();
		// These four lists only need their own prepare, so one loop covers them all; method
		// modifications are prepared separately above.
		Vector[] lists = { newField, defineIfMissing, findSetField, forceClassDefinition };
		for (int i = 0; i < lists.length; i++)
			for (int j = 0; j < lists[i].size(); j++)
				((XMLParser.ParsableObject) lists[i].get(j)).prepare();
	}

	public String getCustomInstrumenterClass() {
		return customInstrumenter;
	}

	public Object[] getCustomInstrumenterParms() {
		// Splits on commas without trimming, so "a, b" gives "a" and " b"; null gives an empty
		// array, while an empty string gives one empty element.
		return (customInstrumenterParms == null) ? new Object[0] : customInstrumenterParms.split(","); //$NON-NLS-1$
	}

	public IClassSelection getClassSelectionObject() {
		// The object is its own selection, because it extends ClassSelectionBase.
		return this;
	}

	public List getAllMethodModifications() {
		// Returns the live Vector rather than a copy, so changes made by the caller change this
		// object.
		return methodModification;
	}

	/**
	 * @return the first method modification whose masks match, or null
	 */
	public IMethodModification getMethodModification(String methodName, String methodSignature, int access) {
		// Only name and signature are matched; access is not used. With masks "get*" listed before
		// "getName", a call for getName returns the "get*" entry.
		for (int i = 0; i < methodModification.size(); i++) {
			MethodModification next = (MethodModification) methodModification.get(i);
			if (next.matches(methodName, methodSignature))
				return next;
		}
		return null;
	}

	public String newParentClass() {
		return newParentClass;
	}

	public String[] newInterface() {
		String[] names = new String[newInterface.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((NewInterface) newInterface.get(i)).newInterface;
		return names;
	}

	public IDefineIfMissingMethod[] getDefineIfMissing() {
		return (IDefineIfMissingMethod[]) defineIfMissing.toArray(new IDefineIfMissingMethod[defineIfMissing.size()]);
	}

	public IDefineNewField[] getNewFieldsToDefine() {
		return (IDefineNewField[]) newField.toArray(new IDefineNewField[newField.size()]);
	}

	public IFindSetField[] getFindSetFields() {
		return (IFindSetField[]) findSetField.toArray(new IFindSetField[findSetField.size()]);
	}

	public IForceClassDefinition[] getForcedClassDefinitions() {
		return (IForceClassDefinition[]) forceClassDefinition.toArray(new IForceClassDefinition[forceClassDefinition.size()]);
	}

	/**
	 * @return the new interfaces the class does not implement yet
	 */
	public String[] getMatchingInterfacesForClass(IClassInfo CI, String classType) {
		List missing = new java.util.ArrayList();
		for (int i = 0; i < newInterface.size(); i++) {
			String name = ((NewInterface) newInterface.get(i)).newInterface;
			// A null CI counts as knowing nothing about the class, so every new interface is
			// returned; otherwise doesClassImplement is asked with its second argument true.
			if (CI == null || !CI.doesClassImplement(name, true))
				missing.add(name);
		}
		return (String[]) missing.toArray(new String[missing.size()]);
	}
}
