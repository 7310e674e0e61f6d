package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAspectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * &lt;aspect&gt;: an aspect of the data collector, the class types it is woven into and its
 * selections (methods for entry/exit, locking classes, heap allocations).
 */
class AspectDefinition extends EnableableXMLTag implements IAspectDefinition {

	public String aspectName;

	public String aspectFamilyName;

	public String intendedApplication;

	public String abstractPointcutName;

	public String classTypes;

	public String concretizePointcutObjectClass;

	public String replaceXmlHeaderResource;

	public String verifyClassLoadNames;

	public Vector lockingClass = new Vector();

	public Vector selectMethods = new Vector();

	public Vector heapAllocation = new Vector();

	private transient volatile String[] classTypeArray;

	public String getlockingClassClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.LockingClassSelection"; //$NON-NLS-1$
	}

	public String getselectMethodsClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.AspectMethodSelection"; //$NON-NLS-1$
	}

	public String getheapAllocationClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.AspectHeapAllocationSelection"; //$NON-NLS-1$
	}

	public void prepare() throws Exception {
		super.prepare();
		if (aspectName == null) {
			throw new XML2ObjectException(MessageFormatter.getString("ASPECT_NAME_IS_MISSING")); //$NON-NLS-1$
		}
		for (int i = 0; i < lockingClass.size(); i++)
			((XMLParser.ParsableObject) lockingClass.get(i)).prepare();
		for (int i = 0; i < selectMethods.size(); i++)
			((XMLParser.ParsableObject) selectMethods.get(i)).prepare();
		for (int i = 0; i < heapAllocation.size(); i++)
			((XMLParser.ParsableObject) heapAllocation.get(i)).prepare();
	}

	static List split(String list) {
		List result = new ArrayList();
		if (list != null) {
			StringTokenizer st = new StringTokenizer(list, ", \t\r\n"); //$NON-NLS-1$
			while (st.hasMoreTokens())
				result.add(st.nextToken());
		}
		return result;
	}

	public boolean isTypeWeavable(String classType) {
		String[] types = getClassTypes();
		if (types.length == 0)
			return true;
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals("*") || types[i].equals(classType)) //$NON-NLS-1$
				return true;
		}
		return false;
	}

	public String[] getClassTypes() {
		if (classTypeArray == null) {
			List types = split(classTypes);
			classTypeArray = (String[]) types.toArray(new String[types.size()]);
		}
		return classTypeArray;
	}

	public String getAspectName() {
		return aspectName;
	}

	public String getAspectFamilyName() {
		return aspectFamilyName;
	}

	public String getIntendedApplication() {
		return intendedApplication;
	}

	public String getAbstractPointcutName() {
		return abstractPointcutName;
	}

	public List getSelectedClassesAndMethods() {
		return selectMethods;
	}

	public List getHeapAllocationTargets() {
		return heapAllocation;
	}

	public String getConcretizePointcutObjectClassName() {
		return concretizePointcutObjectClass;
	}

	public String getReplaceXmlHeaderResource() {
		return replaceXmlHeaderResource;
	}

	public List getLockingClassMasks() {
		List masks = new ArrayList();
		for (int i = 0; i < lockingClass.size(); i++)
			masks.add(((LockingClassSelection) lockingClass.get(i)).lockingClass);
		return masks;
	}

	public List getVerifyClassLoadNames() {
		return split(verifyClassLoadNames);
	}

	public boolean equals(Object o) {
		return (o instanceof AspectDefinition) && aspectName != null
			&& aspectName.equals(((AspectDefinition) o).aspectName);
	}
}
