/*
 * An enableable tag naming a run-time component and its class; prepare runs the inherited checks,
 * then requires both attributes.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IRuntimeComponentConfigInfo;

/**
 * &lt;runtimeComponent&gt;: a component (componentName, className) started by the aspect
 * manager at run time.
 */
class RuntimeComponent extends EnableableXMLTag implements IRuntimeComponentConfigInfo {

	public String componentName;

	public String className;

	public void prepare() throws Exception {
		super.prepare();
		if (componentName == null || className == null) {
			throw new XML2ObjectException("runtimeComponent needs componentName and className"); //$NON-NLS-1$
		}
	}

	public String getComponentName() {
		return componentName;
	}

	public String getClassName() {
		return className;
	}

	public boolean equals(Object o) {
		// Equality is by componentName only, and a null name equals nothing.
		return (o instanceof RuntimeComponent) && componentName != null
			&& componentName.equals(((RuntimeComponent) o).componentName);
	}
}
