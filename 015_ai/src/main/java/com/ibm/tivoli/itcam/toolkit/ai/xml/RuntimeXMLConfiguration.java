/*
 * Root of the run-time part of the configuration. prepare prepares each child that is present and
 * each list entry. The getters substitute empty arrays or lists for absent tags, and
 * getStartupComponents returns only the enabled startup components.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IMBeanConfiguration;
import com.ibm.tivoli.itcam.toolkit.ai.config.IRuntimeConfiguration;
import com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config.IRequestMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * &lt;runtimeConfiguration&gt; of the configuration: &lt;mbeans&gt;, &lt;runtimeComponent&gt;*,
 * &lt;jndiLookups&gt;, &lt;startupClasses&gt;, &lt;aspectHelperClassNames&gt; (comma separated),
 * &lt;armApplicationName&gt; and &lt;initAtStartup&gt;* startup components.
 */
public class RuntimeXMLConfiguration implements XMLParser.ParsableObject, IRuntimeConfiguration {

	public DefinedMBeanSet mbeans;

	public Vector runtimeComponent = new Vector();

	public JNDILookupObjects jndiLookups;

	public StartupClassSet startupClasses;

	public String aspectHelperClassNames;

	public String armApplicationName;

	public Vector initAtStartup = new Vector();

	public String getruntimeComponentClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.RuntimeComponent"; //$NON-NLS-1$
	}

	public String getinitAtStartupClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.InitAtStartupComponent"; //$NON-NLS-1$
	}

	public void prepare() throws Exception {
		if (mbeans != null)
			mbeans.prepare();
		for (int i = 0; i < runtimeComponent.size(); i++)
			((XMLParser.ParsableObject) runtimeComponent.get(i)).prepare();
		if (jndiLookups != null) {
			// A null lookupObject is replaced by an empty Vector before prepare, so both prepare
			// and getJNDILookupObjects see a list.
			if (jndiLookups.lookupObject == null)
				jndiLookups.lookupObject = new Vector();
			jndiLookups.prepare();
		}
		if (startupClasses != null)
			startupClasses.prepare();
		for (int i = 0; i < initAtStartup.size(); i++)
			((XMLParser.ParsableObject) initAtStartup.get(i)).prepare();
	}

	public IMBeanConfiguration getMBeanConfiguration() {
		return mbeans;
	}

	public List getRuntimeComponents() {
		return runtimeComponent;
	}

	public List getJNDILookupObjects() {
		return (jndiLookups == null || jndiLookups.lookupObject == null) ? Collections.EMPTY_LIST : jndiLookups.lookupObject;
	}

	public String[] getStartupClasses() {
		// Returns an empty array when the startupClasses tag is absent.
		return startupClasses == null ? new String[0] : startupClasses.getClassNames();
	}

	public String[] getAspectHelperClassNames() {
		// No "*" default is substituted here, unlike the mask getters; the raw string goes
		// straight to split.
		List names = AspectDefinition.split(aspectHelperClassNames);
		return (String[]) names.toArray(new String[names.size()]);
	}

	public String getARMApplicationName() {
		return armApplicationName;
	}

	/** No request mapper is configured in this file. */
	public IRequestMapper getRequestMapper(String applicationName) {
		// Returns null for every application name.
		return null;
	}

	/**
	 * @return the enabled startup components
	 */
	public List getStartupComponents() {
		// A new list is built on each call, keeping initAtStartup order and holding only the
		// entries whose isEnabled is true.
		List enabled = new ArrayList();
		for (int i = 0; i < initAtStartup.size(); i++) {
			InitAtStartupComponent next = (InitAtStartupComponent) initAtStartup.get(i);
			if (next.isEnabled())
				enabled.add(next);
		}
		return enabled;
	}

	public boolean equals(Object o) {
		// Any two RuntimeXMLConfiguration instances are equal.
		return o instanceof RuntimeXMLConfiguration;
	}
}
