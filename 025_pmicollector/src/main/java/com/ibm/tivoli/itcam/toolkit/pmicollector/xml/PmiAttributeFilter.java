/*
 * Holds the raw text of <depth> and <nodeName> as the XML sets it. prepare checks both and parses
 * the depth, and getDepth returns that parsed value.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiAttributeFilter;

/**
 * &lt;filter&gt;&lt;depth&gt;n&lt;/depth&gt;&lt;nodeName&gt;x&lt;/nodeName&gt;&lt;/filter&gt; of an
 * &lt;attribute&gt;.
 */
public class PmiAttributeFilter implements ParsableObject, IPmiAttributeFilter {

    public String depth;

    public String nodeName;

    /**
     * Stays null until prepare succeeds.
     */
    private Integer intDepth;

    public Integer getDepth() {
        return intDepth;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void prepare() throws Exception {
        if (depth == null || nodeName == null) {
            throw new XML2ObjectException("Missing <depth> or <nodeName> in <filter>");
        }
        try {
            // Trimming accepts whitespace around the number: " 2 " becomes 2, while "two" is
            // rejected.
            intDepth = new Integer(depth.trim());
        } catch (NumberFormatException nfe) {
            throw new XML2ObjectException("Invalid <depth> in <filter>: " + depth);
        }
    }
}
