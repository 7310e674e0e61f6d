/*
 * Builds the class loader for an action from a class path.
 */
package com.ibm.wsam.update.action.javaaction.api;

import java.util.List;

public interface ClassLoaderFactory
{
   public ClassLoader getClassLoader(List classPath, ActionContext actionContext);
}
