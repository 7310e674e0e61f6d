package com.ibm.wsam.update.action.javaaction.api;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

abstract public class SimpleClassLoaderFactory implements ClassLoaderFactory
{

   /**
    * The parent is the installer's loader (the loader of the action API), whether this factory
    * comes from the action's jar or from the installer itself.
    */
   public ClassLoader getClassLoader(List classPath, ActionContext actionContext)
   {
      classPath = updateClassPath(classPath, actionContext);

      // The updated list must hold only URL objects, or the array copy throws ArrayStoreException.
      URL[] urls = new URL[classPath.size()];
      urls = (URL[])classPath.toArray(urls);

      return new URLClassLoader(urls, ActionContext.class.getClassLoader());
   }


   /**
    * Lets a subclass add to or change the class path list before the loader is built.
    */
   abstract public List updateClassPath(List classPath, ActionContext actionContext);

}
