/*
 * Holds the <type> text, and prepare rejects a filter whose type is absent.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiAttributeType;

/**
 * &lt;type&gt;name&lt;/type&gt; of an &lt;attribute&gt;.
 */
public class PmiAttributeType implements ParsableObject, IPmiAttributeType {

    public String type;

    public String getType() {
        return type;
    }

    public void prepare() throws Exception {
        // Only a missing element fails here; an empty type string passes.
        if (type == null) {
            throw new XML2ObjectException("Missing <type> tag");
        }
    }
}
