/*
 * Stand-in for WebSphere's ConfigServiceHelper
 * (com.ibm.websphere.management.configservice.ConfigServiceHelper).
 */
package com.ibm.websphere.management.configservice;

import javax.management.ObjectName;

public class ConfigServiceHelper {
	public static ConfigDataId getConfigDataId(ObjectName configObject) {
		return new ConfigDataId(configObject.getKeyProperty("_Websphere_Config_Data_Id"));
	}
}
