/*
 * Combines PrepareActionInfo with Serializable so that action definitions can be serialized.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.action.PrepareActionInfo;

import java.io.Serializable;

public interface ActionDefinition extends PrepareActionInfo, Serializable {

}
