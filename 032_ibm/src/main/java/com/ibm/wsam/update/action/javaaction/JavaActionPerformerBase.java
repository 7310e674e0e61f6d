package com.ibm.wsam.update.action.javaaction;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.api.ClassLoaderFactory;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Base class for action performer classes used for a Java action.
 *
 */
public abstract class JavaActionPerformerBase {
  /**
   * Create a JavaActionPerformerBase from the given PerformerContext and
   * JavaActionDefinition objects.
   * @param cxt PerformerContext for the update action being performed
   * @param def JavaActionDefinition for this update action
   *
   */
  JavaActionPerformerBase(PerformerContext cxt, JavaActionDefinition def) {
    context = cxt;
    this.def = def;
  }

  /**
   * Return the ActionContext for this Java action, creating it on first use.
   * @return ActionContext for an action performer.
   */
  ActionContext createActionContext() {
    // Created lazily and cached, so the bean and a class loader factory share one ActionContext
    // instance.
    if (actionContext == null) {
      actionContext = new ActionContext(def, context);
    }
    return actionContext;
  }

  /**
   * This method determines the default action dir from the context and the JavaActionDefinition.
   * @return the action directory
   */
  String getActionDir() {
    // Example: action dir /opt/a with name foo gives /opt/a/foo using the platform separator.
    return new StringBuffer().append(context.getActionDir()).append(File.separator).append(def.getName()).toString();
  }

  /* Create the default class path to be used for both the default classloader and for a custom
   * classloader if defined.
   */
  List createDefaultClassPath() throws UpdateException {

    // Find any jars in the action directory
    File actionDir = new File(getActionDir());
    File [] actionJars = actionDir.listFiles(
      new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.endsWith(".jar") || name.endsWith(".zip");
        }
      });

    // Find any jars in the jars directory.
    File jarsDir = new File (new StringBuffer().append(actionDir.getParent()).append("/jars").toString());
    File [] jars = jarsDir.listFiles(
      new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.endsWith(".jar") || name.endsWith(".zip");
        }
      });

    // Handle no jars in directories.
    if (actionJars == null) {
      actionJars = new File[0];
    }
    if (jars == null) {
      jars = new File[0];
    }

    ArrayList classPath = new ArrayList();

    try {
      // Order sets lookup precedence: the action directory, its jars, then the shared jars
      // directory and its jars.
      classPath.add(actionDir.toURL());

      // If we've found any jars in the action directory, add them to the default classpath
      for (int i=0; i<actionJars.length; i++) {
        classPath.add(actionJars[i].toURL());
      }

      classPath.add(jarsDir.toURL());

      // If we've found any jars in the jars directory, add them to the default classpath
      for (int i=0; i<jars.length; i++) {
        classPath.add(jars[i].toURL());
      }
    }
    catch(MalformedURLException e1) {
      throw new UpdateException("Java action {0} failed: {1}", def.getName(), e1);
    }

    return classPath;
  }

  /**
   * Creates a new classloader for the given class path.
   * @param classPath class path to use for the new class loader.
   * @throws com.ibm.wsam.update.exception.UpdateException
   * @return ClassLoader
   */
  ClassLoader createClassLoader(List classPath) throws UpdateException {

    URL[] urls = new URL[classPath.size()];
    urls = (URL[]) classPath.toArray(urls);

    // The parent is this class's loader, so API types such as ActionBean resolve to the same
    // classes as the updater's.
    return new URLClassLoader(urls, this.getClass().getClassLoader());
  }

  /**
   * This method figures out what classloader is to be used for this install action. 
   * If a custom class loader is used for this action it will be used. Otherwise the
   * default action classLoader will be used.
   * @return ClassLoader for this install action
   * @throws com.ibm.wsam.update.exception.UpdateException
   */
  ClassLoader createClassLoader() throws UpdateException {
    List defaultClassPath = createDefaultClassPath();
    ClassLoader cl = createClassLoader(defaultClassPath);

    // Read the javaAction.properties file in order to get class loader factory information.
    InputStream is = cl.getResourceAsStream("javaAction.properties");
    Properties properties = new Properties();

    try {
      // A missing resource gives a null stream, so javaAction.properties is optional and the
      // default class loader is used without it.
      if (is != null) {
        properties.load(is);
      }
    }
    catch(Exception e) {
      throw new UpdateException("Java action {0} failed: {1}", def.getName(), e);
    }
    finally{
      try {
        if (is != null) {
          is.close();
        }
      }
      catch(IOException e1){
        // Close failures are only printed, so they never mask the load result.
        e1.printStackTrace();
      }
    }

    String classLoaderFactoryName = properties.getProperty("classLoaderFactoryName");

    if (classLoaderFactoryName != null) {
      try {
        // The factory class is loaded through the default loader, so it may live in the action's
        // own jars.
        Class classLoaderFactoryClass = Class.forName(classLoaderFactoryName, false, cl);
        ClassLoaderFactory classLoaderFactory = (ClassLoaderFactory) classLoaderFactoryClass.newInstance();

        // Let the factory create the class loader from the default class path.
        cl = classLoaderFactory.getClassLoader(defaultClassPath, createActionContext());
      }
      catch(Exception e){
        throw new UpdateException("Java action {0} failed: {1}", def.getName(), e);
      }
    }
    return cl;
  }

  PerformerContext context;
  JavaActionDefinition def;
  ActionContext actionContext;
}
