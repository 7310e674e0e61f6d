package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.api.ClassLoaderFactory;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The class loader factory for WebLogic
 *
 */
public class WLS8ClassLoaderFactory implements ClassLoaderFactory
{
   private static Logger logger = Logger.get(WLS8ClassLoaderFactory.class);
   /**
    * The server configure property list
    */
   private List serverConfigures = new ArrayList();
   /**
    * Deal with the class path for specified version
    * @param classPath the current class path
    * @return the after class path
    */
   public List updateClassPath(List classPath,String productionDir)
   {
       // Servers are read only once per factory instance. If none are found, the directory is
       // scanned again on every call.
       if(serverConfigures.size()==0)
       {
           initServers(productionDir);
       }
       File webLogicJar = null;
       for(int j=0;j<serverConfigures.size();j++)
       {
           Properties env = (Properties)serverConfigures.get(j);
           if(env.size()>0)
           {
               String type = env.getProperty(J2Utils.SERVER_TYPE_KEY);
               if(J2Utils.WEBLOGIC_SERVER_TYPE.equalsIgnoreCase(type))
               {
                   String serverVersion = env.getProperty("SERVER_VERSION");
                   // The first WebLogic server whose version contains "8" anywhere supplies
                   // weblogic.jar. A missing SERVER_VERSION or SERVER_HOME property causes a
                   // NullPointerException.
                   if((webLogicJar==null)&&serverVersion.indexOf("8")!=-1)
                   {
                       String serverHome = env.getProperty(J2Utils.SERVER_HOME_KEY);
                       File serverHomeDir = new File(serverHome);
                       if(serverHomeDir.exists())
                       {
                           webLogicJar = new File(serverHomeDir,"server"+File.separator+"lib"+File.separator+"weblogic.jar");
                           if(!webLogicJar.exists())
                               webLogicJar = null;
                       }
                   }
               }
           }
       }
       // Added once, after all servers are read, so the jar's URL is not repeated.
       if(webLogicJar!=null&&webLogicJar.exists())
       {
                try
                {
                    classPath.add(webLogicJar.toURL());
                }
                catch (MalformedURLException e)
                {
                }
       }
       return classPath;
   }
   /**
    * read all configure from configured directory
    */
   private void initServers(String productionDir)
   {
       File dcHome = new File(productionDir);
       if(!dcHome.exists())
           return;

       //installer/_uninst/configured
       File configuredDir = new File(dcHome,"installer/_uninst/configured");
       if(!configuredDir.exists())
           return;
       File[] configuredServers = configuredDir.listFiles();
       if(configuredServers==null)
           return;
       for(int i=0;i<configuredServers.length;i++)
       {
           // Each child of the configured directory is expected to be a per-server directory.
           // Plain files return null here and are skipped.
           File[] configuredProperties = configuredServers[i].listFiles();
           if(configuredProperties==null)
               continue;
           for(int j=0;j<configuredProperties.length;j++)
           {
               Properties env = new Properties();
               try
               {
                   // A properties file that cannot be read is logged and not added, so it is not
                   // cached as an empty set and a later call can scan again.
                   J2Utils.readProperties(env,configuredProperties[j]);
                   serverConfigures.add(env);
               }
               catch (UpdateException e)
               {
                   logger.info("can not read " + configuredProperties[j] + ": " + e.getMessage());
               }
           }
       }
   }
   
   /**
    * getClassLoader method returns a URLClassLoader over the updated class path for WLS8
    * @param classPath class path
    * @param actionContextr the action context
    */
    
    public ClassLoader getClassLoader(List classPath, ActionContext actionContextr) {
        //first the class path should be updated 
        
        String productionDir= actionContextr.getUpdateContext().getProductDir();
        classPath=updateClassPath(classPath,productionDir);
        // With no entries, the factory's own loader is returned rather than an empty
        // URLClassLoader.
        if (classPath.size() == 0)
            return this.getClass().getClassLoader(); 

        URL [] urls = new URL[classPath.size()];
        urls = (URL[])classPath.toArray(urls);
                
        // The parent is the installer's loader (the loader of the action API), whether this
        // factory comes from the action's jar or from the installer itself.
        ClassLoader cl = new URLClassLoader(urls, ClassLoaderFactory.class.getClassLoader());
        
        return cl;
    }

}
