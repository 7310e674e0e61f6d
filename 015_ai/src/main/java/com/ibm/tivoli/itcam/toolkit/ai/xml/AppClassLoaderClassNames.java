package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAppClassLoaderClassNames;

import java.util.Vector;

/**
 * &lt;appClassLoaders&gt;: which class loaders load application classes. A loader is an
 * application loader when the name of its class (or of a superclass) matches an &lt;include&gt;
 * mask and no &lt;exclude&gt; mask.
 */
class AppClassLoaderClassNames implements XMLParser.ParsableObject, IAppClassLoaderClassNames {

	public Vector include = new Vector();

	public Vector exclude = new Vector();

	public String getincludeClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.IncludeClass"; //$NON-NLS-1$
	}

	public String getexcludeClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.ExcludeClass"; //$NON-NLS-1$
	}

	public void prepare() throws Exception {
		for (int i = 0; i < include.size(); i++)
			((XMLParser.ParsableObject) include.get(i)).prepare();
		for (int i = 0; i < exclude.size(); i++)
			((XMLParser.ParsableObject) exclude.get(i)).prepare();
	}

	public boolean isApplicationClassLoader(ClassLoader cl) {
		if (cl == null)
			return false;
		boolean included = false;
		for (Class c = cl.getClass(); c != null && !included; c = c.getSuperclass()) {
			String name = c.getName();
			for (int i = 0; i < exclude.size(); i++) {
				if (new StringMask(((ExcludeClass) exclude.get(i)).exclude, true).matches(name))
					return false;
			}
			for (int i = 0; i < include.size(); i++) {
				if (new StringMask(((IncludeClass) include.get(i)).include, true).matches(name)) {
					included = true;
					break;
				}
			}
		}
		return included;
	}

	public boolean equals(Object o) {
		return o instanceof AppClassLoaderClassNames;
	}
}
