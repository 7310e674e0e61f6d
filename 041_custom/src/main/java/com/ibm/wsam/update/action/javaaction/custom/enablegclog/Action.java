/*
 * Turns on GC logging through enable.py from the action directory on install and turns it off with
 * disable.py on uninstall, both run by Dc.runJacl; the prepare and rollback steps do nothing. Only
 * servers whose JDK_VERSION begins with 14 and whose JDK_TYPE is not ibm qualify, and disabling
 * also skips servers with TEMA_SELECTED set to true.
 */
package com.ibm.wsam.update.action.javaaction.custom.enablegclog;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Action implementation.
 */
public class Action extends ActionBean {

  public Action() {
  }

  public void prepareInstall() throws UpdateException {
  }

    public void install() throws UpdateException {
      String jaclPath = getActionContext().getActionDir() + "/enable.py";
      jaclPath = jaclPath.replace('\\', '/');
      Dc.runJacl(getActionContext(), jaclPath, new EnableArgs());
    }


    public void rollbackInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
    }

  public void uninstall() throws UpdateException {
      String jaclPath = getActionContext().getActionDir() + "/disable.py";
      jaclPath = jaclPath.replace('\\', '/');
      Dc.runJacl(getActionContext(), jaclPath, new DisableArgs());
  }

  public void rollbackUninstall() throws UpdateException {
  }



  public class EnableArgs extends Dc.GetArgs {
    public boolean checkLaunch(Properties dcInput) {
      return (dcInput.getProperty("JDK_VERSION").startsWith("14")&&
      !"ibm".equals(dcInput.getProperty("JDK_TYPE","")));
    }

    /**
     * Returns the pair -Xloggc and -Xloggc:WAS_HOME/logs/RT_WAS_SERVER_NAME/gc.log, joined with
     * the platform separator, without the short-name or slash conversion the configjvmti action
     * applies.
     */
    public ArrayList getArgs(Server server) throws UpdateException {
      String gcLog = server.getProperties().getProperty("WAS_HOME") + File.separator + "logs" +
                   File.separator + server.getProperties().getProperty("RT_WAS_SERVER_NAME") +
                   File.separator + "gc.log";
            String search;
            String insert;
                search = "-Xloggc";
                insert = "-Xloggc:" + gcLog;

      ArrayList l = new ArrayList();
      l.add(search);
      l.add(insert);
      return l;
    }
  }

  public class DisableArgs extends Dc.GetArgs {
    public boolean checkLaunch(Properties dcInput) {
      return (dcInput.getProperty("JDK_VERSION").startsWith("14") &&
      ! "true".equals(dcInput.getProperty("TEMA_SELECTED")) &&
      !"ibm".equals(dcInput.getProperty("JDK_TYPE","")));
    }

    public ArrayList getArgs(Server server) throws UpdateException {
      // disable.py receives no arguments.
      ArrayList l = new ArrayList();
      return l;
    }
  }


}
