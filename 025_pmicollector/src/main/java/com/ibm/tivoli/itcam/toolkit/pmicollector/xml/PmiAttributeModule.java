/*
 * Holds one <module> string. prepare() rejects it when absent, and PmiAttributeConfig reads it
 * through getModule().
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiAttributeModule;

public class PmiAttributeModule implements ParsableObject,
        IPmiAttributeModule {
	private static final long serialVersionUID = -7586096833585762672L;

    public String module;

    public String getModule() {
        return module;
    }

    /**
     * Only null fails; an empty string passes.
     */
    public void prepare() throws Exception {
        if (module == null) {
            throw new XML2ObjectException("Missing <module> tag");
        }

    }

}
