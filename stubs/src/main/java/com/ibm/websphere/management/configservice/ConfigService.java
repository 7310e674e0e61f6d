/*
 * Stand-in for WebSphere's ConfigService (com.ibm.websphere.management.configservice.ConfigService):
 * query and read the configuration objects of the cell. Config objects are named by ObjectNames
 * with the keys _Websphere_Config_Data_Type, _Websphere_Config_Data_Id and (when the object has
 * a name) _Websphere_Config_Data_Display_Name.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

public interface ConfigService {
	ObjectName[] resolve(Session session, String containmentPath) throws Exception;

	ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) throws Exception;

	Object getAttribute(Session session, ObjectName configObject, String attribute) throws Exception;

	AttributeList getAttributes(Session session, ObjectName configObject, String[] attributes, boolean all) throws Exception;

	void discard(Session session) throws Exception;
}
