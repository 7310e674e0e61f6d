/*
 * Holds one <attribute> entry whose public fields carry the raw child entries and turns them into
 * typed values in prepare(). prepare() checks that name, module, type and depth are present and
 * calls prepare() on each child. It copies the module and type strings into lists, parses depth to
 * an Integer, and builds a depth-to-node-name filter map. The getters return only those derived
 * values, so getDepth() is null and the lists and map are empty until prepare() has run.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiAttributeConfig;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiAttributeFilter;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiAttributeModule;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiAttributeObjectName;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiAttributeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PmiAttributeConfig implements ParsableObject,
        IPmiAttributeConfig {
	private static final long serialVersionUID = 1L;

    public String name;

    public Vector module;

    public Vector type;

    public String depth;

    public Vector filter;

    public Vector objectName;

    /**
     * Set only by prepare() from the depth string; null before then.
     */
    private Integer intDepth;

    /**
     * Keys are filter depths above zero and values are their node names; filled in prepare().
     */
    private HashMap hashFilter;

    private IPmiAttributeObjectName objName = null;

    private ArrayList m_types;

    private ArrayList m_modules;
    
    /**
     * objectName is not created here, so it stays null when no object-name entries are given, and
     * prepare() checks for that.
     */
    public PmiAttributeConfig() {
        super();
        filter = new Vector();
        hashFilter = new HashMap();
        type = new Vector();
        module = new Vector();
        m_modules = new ArrayList();
        m_types = new ArrayList();
    }

    public String getName() {

        return name;
    }

    public Integer getDepth() {

        return intDepth;
    }

    public Map getFilter() {

        return hashFilter;
    }

    public List getModule() {
        return m_modules;
    }

    public List getType() {
        return m_types;
    }

    public IPmiAttributeObjectName getObjectName() {

        return objName;
    }

    /**
     * Returns the class for elements of the module field; the same get<field>ClassName pattern
     * covers type, filter and objectName.
     */
    public String getmoduleClassName() {
        return "com.ibm.tivoli.itcam.toolkit.pmicollector.xml.PmiAttributeModule";
    }

    public String gettypeClassName() {
        return "com.ibm.tivoli.itcam.toolkit.pmicollector.xml.PmiAttributeType";
    }

    public String getfilterClassName() {
        return "com.ibm.tivoli.itcam.toolkit.pmicollector.xml.PmiAttributeFilter";
    }

    public String getobjectNameClassName() {
        return "com.ibm.tivoli.itcam.toolkit.pmicollector.xml.PmiAttributeObjectName";
    }

    /**
     * The checks run in a fixed order, and the first missing part throws XML2ObjectException. Each
     * call appends to m_modules and m_types again, so a second call repeats their entries.
     */
    public void prepare() throws Exception {
        if (name == null) {
            throw new XML2ObjectException("Missing <name> tag in <attribute>");
        }

        // The constructor creates this vector, so an empty one passes this check and leaves
        // m_modules empty.
        if (module == null) {
            throw new XML2ObjectException("Missing <module> tag in <attribute>");
        } else {
            for (int i = 0; i < module.size(); i++) {
                ((ParsableObject) module.get(i)).prepare();
                m_modules.add(((IPmiAttributeModule) module.get(i))
                        .getModule());
            }
        }

        if (type == null) {
            throw new XML2ObjectException("Missing <type> tag in <attribute>");
        } else {
            for (int i = 0; i < type.size(); i++) {
                ((ParsableObject) type.get(i)).prepare();
                m_types.add(((IPmiAttributeType) type.get(i)).getType());
            }
        }

        if (depth == null) {
            throw new XML2ObjectException(
                    "Missing <depth> tag in <attribute>");
        } else {
            // Throws NumberFormatException unless depth is an integer string; "3" gives 3. Filters
            // are read only when depth is present.
            intDepth = new Integer(depth);
            for (int i = 0; i < filter.size(); i++) {
                ((ParsableObject) filter.get(i)).prepare();
                IPmiAttributeFilter f = ((IPmiAttributeFilter) filter.get(i));
                // Filters with depth 0 or less, or with no node name, are dropped. For filters
                // (2,"a") then (2,"b"), the map ends as {2="b"}.
                if (f.getDepth().intValue() > 0 && f.getNodeName() != null) {
                    hashFilter.put(f.getDepth(), f.getNodeName());
                }
            }
        }
        // Every object-name entry is prepared, but only the first is kept. With none,
        // getObjectName() returns null.
        if (objectName != null) {
            for (int i = 0; i < objectName.size(); i++) {
                ((ParsableObject) objectName.get(i)).prepare();
            }
            if (objectName.size() > 0) {
                objName = (IPmiAttributeObjectName) objectName.get(0);
            }
        }
    }

}
