/*
 * Maps fully qualified names of ten portal methods to small byte codes and back. Two static maps
 * are filled once in the static initializer: stringMap from name to a boxed Byte, and byteMap from
 * Byte to name, so each entry appears in both directions. getByteValue looks a name up in
 * stringMap and turns a miss into -1, while byteMap is public for the reverse lookup from a code
 * to its name.
 */
package com.welnomex.wsportal;

import java.util.HashMap;

public class MonitoredMethods
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Software\n\n"
      + "5724-L62\n\n"
      + "(C) Copyright Northwind Software 2004, 2006 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with Northwind Software.\n\n"
      + "@(#)02 1.1 ppe.probe_ws/src/java/com/welnomex/wsportal/MonitoredMethods.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 03:05:20\n\n";

    /**
     * Each area takes its own range of values, for example authorization 10 and 11 and model
     * building 15 and 16; all are positive and fit in a byte, so the -1 from getByteValue cannot
     * clash with one.
     */
    public static final byte METHOD_AUTHENTICATION_DO_AUTHENTICATE           = 5;
    public static final byte METHOD_AUTHORIZATION_HAS_PERMISSION             = 10;
    public static final byte METHOD_AUTHORIZATION_GET                        = 11;
    public static final byte METHOD_MODEL_BUILDING_LOAD_SUBTREE              = 15;
    public static final byte METHOD_MODEL_BUILDING_MAKE_VALID                = 16;
    public static final byte METHOD_PORTAL_ACTION_STANDARD_PERFORM           = 20;
    public static final byte METHOD_PORTAL_ACTION_LEGACY_PERFORM             = 21;
    public static final byte METHOD_PAGE_LOADING_PREPARE                     = 30;
    public static final byte METHOD_PAGE_RENDERING_RENDER                    = 40;
    public static final byte METHOD_GATEWAY_SERVLET_DOGET                    = 50;

    /**
     * Keys for stringMap: class name plus method name with no parameter types, so overloads of one
     * method would share a code.
     */
    public static final String METHOD_NAME_AUTHENTICATION_DO_AUTHENTICATE     = "com.ibm.wps.engine.commands.LoginUserAuth.doAuthenticate";
    public static final String METHOD_NAME_AUTHORIZATION_HAS_PERMISSION       = "com.ibm.wps.ac.impl.AccessControlImpl.hasPermission";
    public static final String METHOD_NAME_AUTHORIZATION_GET                  = "com.ibm.wps.services.cache.DistributedMapCache.get";
    public static final String METHOD_NAME_MODEL_BUILDING_LOAD_SUBTREE        = "com.ibm.wps.model.content.impl.ContentModelImpl.loadSubTree";
    public static final String METHOD_NAME_MODEL_BUILDING_MAKE_VALID          = "com.ibm.wps.model.content.impl.ContentModelImpl.makeValid";
    /**
     * The STANDARD constant holds the std portlet container's class name and the LEGACY constant
     * the legacy one.
     */
    public static final String METHOD_NAME_PORTAL_ACTION_STANDARD_PERFORM     = "com.ibm.wps.pe.pc.std.PortletContainerImpl.performEventPhase";
    /**
     * The two performEventPhase names map to different codes, 20 and 21, so the standard and
     * legacy container paths stay apart.
     */
    public static final String METHOD_NAME_PORTAL_ACTION_LEGACY_PERFORM       = "com.ibm.wps.pe.pc.legacy.PortletContainerImpl.performEventPhase";
    public static final String METHOD_NAME_PAGE_LOADING_PREPARE               = "com.ibm.wps.composition.Composition.prepare";
    public static final String METHOD_NAME_PAGE_RENDERING_RENDER              = "com.ibm.wps.engine.templates.themes.Default.render";
    public static final String METHOD_NAME_GATEWAY_SERVLET_DOGET              = "com.ibm.wps.engine.Servlet.doGet";

    /**
     * Name to Byte; filled in the static block below, so it is complete before getByteValue can
     * run.
     */
    public static final HashMap stringMap = new HashMap();
    /**
     * Byte to name, the inverse of stringMap; a lookup must use a Byte key, since an int would box
     * to Integer and match no entry.
     */
    public static final HashMap byteMap = new HashMap();
    static
    { 
      // Each code is put in both maps with its name; adding a method means adding a line to each
      // group, or the two maps disagree.
      stringMap.put(METHOD_NAME_AUTHENTICATION_DO_AUTHENTICATE      , new Byte(METHOD_AUTHENTICATION_DO_AUTHENTICATE));
      stringMap.put(METHOD_NAME_AUTHORIZATION_HAS_PERMISSION        , new Byte(METHOD_AUTHORIZATION_HAS_PERMISSION));
      stringMap.put(METHOD_NAME_AUTHORIZATION_GET                   , new Byte(METHOD_AUTHORIZATION_GET));
      stringMap.put(METHOD_NAME_MODEL_BUILDING_LOAD_SUBTREE         , new Byte(METHOD_MODEL_BUILDING_LOAD_SUBTREE));
      stringMap.put(METHOD_NAME_MODEL_BUILDING_MAKE_VALID           , new Byte(METHOD_MODEL_BUILDING_MAKE_VALID));
      stringMap.put(METHOD_NAME_PORTAL_ACTION_STANDARD_PERFORM      , new Byte(METHOD_PORTAL_ACTION_STANDARD_PERFORM));
      stringMap.put(METHOD_NAME_PORTAL_ACTION_LEGACY_PERFORM        , new Byte(METHOD_PORTAL_ACTION_LEGACY_PERFORM));
      stringMap.put(METHOD_NAME_PAGE_LOADING_PREPARE                , new Byte(METHOD_PAGE_LOADING_PREPARE));
      stringMap.put(METHOD_NAME_PAGE_RENDERING_RENDER               , new Byte(METHOD_PAGE_RENDERING_RENDER));
      stringMap.put(METHOD_NAME_GATEWAY_SERVLET_DOGET               , new Byte(METHOD_GATEWAY_SERVLET_DOGET));

      byteMap.put(new Byte(METHOD_AUTHENTICATION_DO_AUTHENTICATE)      ,METHOD_NAME_AUTHENTICATION_DO_AUTHENTICATE);
      byteMap.put(new Byte(METHOD_AUTHORIZATION_HAS_PERMISSION)        ,METHOD_NAME_AUTHORIZATION_HAS_PERMISSION);
      byteMap.put(new Byte(METHOD_AUTHORIZATION_GET)                   ,METHOD_NAME_AUTHORIZATION_GET);
      byteMap.put(new Byte(METHOD_MODEL_BUILDING_LOAD_SUBTREE)         ,METHOD_NAME_MODEL_BUILDING_LOAD_SUBTREE);
      byteMap.put(new Byte(METHOD_MODEL_BUILDING_MAKE_VALID)           ,METHOD_NAME_MODEL_BUILDING_MAKE_VALID);
      byteMap.put(new Byte(METHOD_PORTAL_ACTION_STANDARD_PERFORM)      ,METHOD_NAME_PORTAL_ACTION_STANDARD_PERFORM);
      byteMap.put(new Byte(METHOD_PORTAL_ACTION_LEGACY_PERFORM)        ,METHOD_NAME_PORTAL_ACTION_LEGACY_PERFORM);
      byteMap.put(new Byte(METHOD_PAGE_LOADING_PREPARE)                ,METHOD_NAME_PAGE_LOADING_PREPARE);
      byteMap.put(new Byte(METHOD_PAGE_RENDERING_RENDER)               ,METHOD_NAME_PAGE_RENDERING_RENDER);
      byteMap.put(new Byte(METHOD_GATEWAY_SERVLET_DOGET)               ,METHOD_NAME_GATEWAY_SERVLET_DOGET);    }

    // Returns -1 for names that are not monitored
    public static byte getByteValue(String name)
    { byte ret = (byte)-1;
      Byte b = (Byte)(stringMap.get(name));
      if (b!=null) ret = b.byteValue();
      return ret;
    }
}
