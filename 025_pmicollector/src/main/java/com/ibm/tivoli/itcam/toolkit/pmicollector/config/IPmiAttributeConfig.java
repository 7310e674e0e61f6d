/*
 * Getter-only view of one parsed attribute entry: name, depth, filter map, module and type lists,
 * and object-name settings.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.config;

import java.util.List;
import java.util.Map;

public interface IPmiAttributeConfig {

    public String getName();

    public Integer getDepth();

    public Map getFilter();

    public List getModule();

    public List getType();

    public IPmiAttributeObjectName getObjectName();
}
