/*
 * Builds and caches the class loader used to run a Java action that sits in its own directory. A
 * subclass is built with the performer context and action definition. getActionDir joins the
 * context's action root with the definition name. createDefaultClassPath turns that directory, its
 * jar and zip files, the sibling jars directory and its archives into URLs, and createClassLoader
 * wraps them in a URLClassLoader. If the javaAction.properties resource names a
 * classLoaderFactoryName, that factory's loader is used instead, and the chosen loader is cached
 * by action directory in a static map.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/*
 * base class for all Java action performers
 */
public abstract class JavaActionPerformerBase {

    /**
     * getActionDir reads both context and def, and createActionContext passes both on, so
     * subclasses depend on the constructor receiving non-null values.
     */
    PerformerContext context;
    JavaActionDefinition def;
    /**
     * Built lazily by createActionContext and then reused for the life of this performer.
     */
    ActionContext actionContext;
    /**
     * Shared by all performers and keyed by action directory, so the first class loader built for
     * a directory is reused for the life of the JVM; the map is not synchronized.
     */
    private static HashMap classLoaderCache = new HashMap();
    
    JavaActionPerformerBase (PerformerContext cxt, JavaActionDefinition def) {
        context = cxt;
        this.def = def;
    }

    
    /**
     * Returns the same ActionContext on every call after the first, so the class loader factory
     * and later callers share one instance.
     */
    ActionContext createActionContext () {
        if (actionContext == null)
            actionContext = new ActionContext (def, context);
        return actionContext;
    }
    
    String getActionDir () {
        // For example, an action root of /opt/actions and a definition named patch give
        // /opt/actions/patch on Unix.
        return context.getActionDir() + File.separator + def.getName();
    }
    
    List createDefaultClassPath () throws UpdateException {
        File actionDir = new File (getActionDir());
        
        // listFiles returns null when the directory is missing or unreadable; those nulls become
        // empty arrays below so the loops don't fail.
        File []actionJars = actionDir.listFiles (new FilenameFilter () {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar") || name.endsWith(".zip");
            }}
        );
    
        // The shared jars directory is a sibling of the action directory, e.g. /opt/actions/jars
        // for /opt/actions/patch.
        File jarsDir = new File (actionDir.getParent() + "/jars");
        File []jars = jarsDir.listFiles (new FilenameFilter () {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar") || name.endsWith(".zip");
            }}
        );
        
        if (actionJars == null)
            actionJars = new File[0];
        if (jars == null)
            jars = new File[0];

        ArrayList classPath = new ArrayList ();
        
        try {
            // URL order sets search order within this loader: the action directory and its
            // archives come before the shared jars directory and its archives.
            classPath .add (actionDir.toURL());
            for (int i = 0; i < actionJars.length; i++)
                classPath .add (actionJars[i].toURL());
                        
            classPath .add (jarsDir.toURL());
            for (int i = 0; i < jars.length; i++)
                classPath .add (jars[i].toURL());
        } catch (MalformedURLException e1) {
            // A URL conversion failure surfaces as an UpdateException carrying the action name.
            throw new UpdateException ("Java action {0} failed: {1}", 
                                       def.getName(), e1);
        }
        
        return classPath;
    }

    ClassLoader createClassLoader (List classPath) throws UpdateException {
        URL[] urls = new URL [classPath.size()]; 
        urls = (URL[])classPath.toArray(urls);

        // The parent is the loader of the concrete performer class, so action code can see the API
        // types such as ClassLoaderFactory and ActionContext.
        return new URLClassLoader(urls, getClass().getClassLoader());
    }
    
    ClassLoader createClassLoader () throws UpdateException {
        String actionDir = getActionDir();
        // A cached loader is returned as is, without rereading javaAction.properties or calling
        // any factory again.
        if (classLoaderCache.containsKey(actionDir)) {
            return (ClassLoader)classLoaderCache.get(actionDir);
        }
    	
        List defaultClassPath = createDefaultClassPath ();
        
        ClassLoader cl = createClassLoader (defaultClassPath);        
        
        // The resource is found through the new loader, so it may sit in any class-path entry or
        // be visible to the parent loader.
        InputStream is = cl.getResourceAsStream ("javaAction.properties");
        Properties properties = new Properties ();
        
        try {
            // If the resource is absent, is is null and load throws, so a missing
            // javaAction.properties fails the action with an UpdateException.
            properties.load (is);
        } catch (Exception e) {
            throw new UpdateException ("Java action {0} failed: {1}",
                                       def.getName(), e);
        } finally {
            try {
                if (is != null)
                    is.close ();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        
        String classLoaderFactoryName = 
                                   properties.getProperty ("classLoaderFactoryName");
        if (classLoaderFactoryName != null) {
            try {
                // The factory class is loaded through the default loader without running its
                // static initializer and needs a public no-argument constructor; it gets the same
                // class-path list and the shared action context.
                Class  classLoaderFactoryClass = Class.forName (classLoaderFactoryName, 
                                                              false, 
                                                              cl);
                ClassLoaderFactory classLoaderFactory = 
                          (ClassLoaderFactory )classLoaderFactoryClass.newInstance ();
                
                cl = classLoaderFactory.getClassLoader (defaultClassPath,
                                                        createActionContext ());
            } catch (Exception e) {
                throw new UpdateException ("Java action {0} failed: {1}", 
                                           def.getName(), e);
            }            
        }
        
        // Caches whichever loader was chosen: the factory's if one was named, otherwise the
        // default URLClassLoader.
        classLoaderCache.put(actionDir, cl);
        return cl;
    }
    
}
