/*
 * Class loader that offers each class and resource request to an ordered array of other loaders
 * before its own URL class path. Both constructors pass a null parent to URLClassLoader, so the
 * built-in delegation reaches only the bootstrap loader, and the extra loaders are reached
 * explicitly. loadClass(String, boolean) and findClass are protected, so each delegate's copy is
 * found through getObjectMethod and invoked reflectively. A ClassNotFoundException from a delegate
 * moves on to the next delegate, and the inherited lookup runs once all of them miss.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.classloader;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class MultiDelegatorClassLoader extends URLClassLoader {
    public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n" +
                                           "\n" +
                                           "5724-L62\n" +
                                           "\n" +
                                           "(C) Copyright ACME Corp. 2004, 2006 All Rights Reserved.\n" +
                                           "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n";
    public static final String ID = "@(#)00 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/classloader/MultiDelegatorClassLoader.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/6/08 03:57:40";
    public static final String MAINT = "@(#) 189922";

    public final static String TRACE_COMPONENT = "CYN.trc.toolkit.ai.boot.classloader.MultiDelegatorClassLoader";
    /**
     * Shared by all instances; every trace call is guarded by isLogging, so argument arrays are
     * only built when that level is on.
     */
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

    /**
     * Delegates in search order, stored as passed in. It is null after the one-argument
     * constructor, and then every override falls straight through to URLClassLoader.
     */
    private ClassLoader[] parents;

    public MultiDelegatorClassLoader(URL[] classPath) {
        super(classPath, null);
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                              "MultiDelegatorClassLoader(URL[] classPath)",
                              classPath);
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                              "MultiDelegatorClassLoader(URL[] classPath)");
        }

    }
    
    /**
     * The parents are searched first; when parents is null or empty, or no parent has the
     * resource, the lookup falls back to URLClassLoader, which checks the own class path.
     */
    public URL getResource(String s) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                              "getResource(String s)",
                              s);
        }

        ClassLoader cl;

        URL url = null;

        if (parents != null) {
            // The url == null test ends the loop at the first delegate that has the resource, so
            // earlier entries shadow later ones and the own class path.
            for (int i = 0; i < parents.length && url == null; i++) {
                cl = parents[i];
                url = cl.getResource( s );
            }
        }

        if (url == null)
            url = super.getResource(s);

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                              "getResource(String s)",
                              url);
        }

        return url;
    }

    public MultiDelegatorClassLoader(URL[] classPath, ClassLoader[] parents) {
        super(classPath, null);
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                              "MultiDelegatorClassLoader(URL[] classPath, ClassLoader[] parents)",
                              new Object[] { classPath, parents });
        }

        this.parents = parents;

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                              "MultiDelegatorClassLoader(URL[] classPath, ClassLoader[] parents)");
        }

    }

    protected Class findClass(String name) throws ClassNotFoundException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                              "findClass(String name)",
                              name);
        }

        Class returnClass = null;

        // The outer try covers the whole loop. Any failure other than a delegate's
        // ClassNotFoundException is logged at ERROR and ends the search, so the remaining
        // delegates are skipped and only the own class path is tried.
        if (parents != null)
            try {
                for (int i = 0; i < parents.length && returnClass == null; i++)
                {
                    try {
                        Object o = parents[i];
                        // findClass is protected and cannot be called on another loader directly,
                        // so it is looked up reflectively, most derived declaration first, and
                        // made accessible.
                        Method findClassMethod = getObjectMethod(o,
                                                                 "findClass",
                                                                 new Class[] {
                                                                           String
                                                                           .class });

                        // For a ClassLoader delegate the walk reaches java.lang.ClassLoader at the
                        // latest, which declares this method, so a normal return yields a non-null
                        // Method.
                        if (findClassMethod != null) {
                            returnClass = (Class) findClassMethod.invoke(parents[i],
                                                                         new Object[] { name });
                        }
                    } catch (InvocationTargetException ite) {
                        // invoke wraps whatever the delegate threw. A missing class continues with
                        // the next delegate; any other cause is rethrown to the outer catch.
                        Throwable t = ite.getTargetException();
                        if (!(t instanceof ClassNotFoundException))
                            throw ite;
                    }
                }
            } catch (Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                                          "findClass(String name)", t);
            }

        // Reached when parents is null, when no delegate found the class, or when the search
        // stopped on an error. URLClassLoader then reads the own URLs and throws
        // ClassNotFoundException if they miss too.
        if (returnClass == null)
            returnClass = super.findClass(name);

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "findClass(String name)",
                             returnClass);
        }

        return returnClass;
    }

    /**
     * Example with parents {A, B}: A.loadClass is tried, then B.loadClass if A threw
     * ClassNotFoundException. The inherited loadClass comes next, checking classes already defined
     * here and then the bootstrap loader. It then calls this class's findClass, which asks A and B
     * again before the own URLs.
     */
    protected Class loadClass(String name, boolean resolve)
    throws ClassNotFoundException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                              "loadClass(String name, boolean resolve)",
                              name);
        }

        Class returnClass = null;

        if (parents != null)
            try {
                for (int i = 0; i < parents.length && returnClass == null; i++)
                {
                    try {
                        Object o = parents[i];
                        // Boolean.TYPE selects the loadClass(String, boolean) overload; the
                        // one-argument public loadClass would not match.
                        Method loadClassMethod = getObjectMethod(o,
                                                                 "loadClass",
                                                                 new Class[] {
                                                                           String
                                                                           .class,
                                                                           Boolean.TYPE });

                        if (loadClassMethod != null) {
                            returnClass = (Class) loadClassMethod.invoke(parents[i],
                                                                         new Object[] { name, new Boolean(resolve) });
                        }
                    } catch (InvocationTargetException ite) {
                        Throwable t = ite.getTargetException();
                        if (!(t instanceof ClassNotFoundException))
                            throw ite;
                    }
                }
            } catch (Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                                          "loadClass(String name, boolean resolve)",
                                          t);
            }

        if (returnClass == null)
            returnClass = super.loadClass(name, resolve);

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                             "loadClass(String name, boolean resolve)",
                                          returnClass);
        }

        return returnClass;
    }

    /**
     * Returns the first method with this name and these exact parameter types on o's class or a
     * superclass, made accessible, or null if no class in the chain declares it.
     */
    private Method getObjectMethod(final Object o,
                                   final String methodName,
                                   final Class[] methodArgs)
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                              "getObjectMethod(final Object o, final String methodName, final Class[] methodArgs)",
                              new Object[] { o, methodName, methodArgs});
        }

        Method returnMethod = null;

        // Runs as a privileged action, so under a security manager the lookup and setAccessible
        // are checked against this class's permissions rather than its callers'.
        returnMethod =
        (Method) AccessController.doPrivileged(
        new PrivilegedAction() {
            public Object run() {
                Method returnObject = null;

                Class currentClass = o.getClass();

                // Walk up the hierarchy until the method is found
                while (returnObject == null && currentClass != null) {
                    try {
                        // getDeclaredMethod sees non-public methods but only of one class, hence
                        // the walk; getMethod would miss protected ones.
                        returnObject = currentClass.getDeclaredMethod(methodName,
                            methodArgs);
                        returnObject.setAccessible(true);
                    } catch (java.lang.NoSuchMethodException nsme) {
                        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
                            traceLogger.exception(LogLevel.DEBUG_MAX, this,
                                                  "getObjectMethod(final Object o, final String methodName, final Class[] methodArgs)",
                                                  nsme);
                        // Object's superclass is null, which ends the loop with a null result.
                        currentClass = currentClass.getSuperclass();
                    }
                }

                return returnObject;
            }
        }
        );

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                              "getObjectMethod(final Object o, final String methodName, final Class[] methodArgs)",
                              returnMethod);
        }

        return returnMethod;
    }

}
