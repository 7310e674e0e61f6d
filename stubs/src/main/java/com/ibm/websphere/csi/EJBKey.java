/*
 * Stand-in for WebSphere's EJBKey (com.ibm.websphere.csi.EJBKey): the key of a bean instance; its
 * toString is the key text.
 */
package com.ibm.websphere.csi;

public interface EJBKey {
}
