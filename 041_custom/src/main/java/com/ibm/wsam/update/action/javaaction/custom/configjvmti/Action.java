/*
 * Configures servers whose JDK_VERSION begins with 15 through scripts from the action directory
 * run by Dc.runJacl, and edits each server's config.xml. prepareInstall and prepareUninstall load
 * each server's pre-captured system properties into serverProps. install and uninstall then build
 * per-server script arguments from that map, so a prepare call must come first for the same server
 * ids. Install passes GC-log options and adds an agentlib line to config.xml; uninstall adds the
 * ProbeInjectorManager entry back to any recorded injector chain and removes that line. Each
 * rollback runs the opposite operation and ignores its failure.
 */
package com.ibm.wsam.update.action.javaaction.custom.configjvmti;

import com.ibm.tivoli.jiti.injector.InjectorFileManager;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.action.javaaction.custom.utils.TextFile;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Action implementation.
 */
public class Action extends ActionBean {

  private static Logger logger = Logger.get(Action.class);
  /**
   * Maps server id to the Properties read from that server's backup file name plus
   * .pre.properties; rebuilt on every prepare call and read by the argument builders of install
   * and uninstall.
   */
  HashMap serverProps = new HashMap();

  public Action() {
  }

  public void prepareInstall() throws UpdateException {

    serverProps = new HashMap();
    String readPropsPath = getActionContext().getActionDir() + "/readprops.py";
    // Backslashes become forward slashes so the script path has one separator style on Windows
    // too.
    readPropsPath = readPropsPath.replace('\\', '/');

    // readprops.py gets no arguments, and checkLaunch answers true only when JDK_VERSION begins
    // with 15; the returned Vector holds Server objects.
    Vector servers = Dc.runJacl(getActionContext(), readPropsPath, new Dc.GetArgs() {
      public boolean checkLaunch(Properties dcInput) {
        return (dcInput.getProperty("JDK_VERSION").startsWith("15"));
      }
      public ArrayList getArgs(Server server) throws UpdateException {
            return new ArrayList();
      }
    });
    for (int i = 0; i < servers.size(); i++){
      Server server = (Server) servers.get(i);
      Properties systemProps = new Properties();
      try {
        // A missing or unreadable .pre.properties file aborts the prepare with UpdateException,
        // unlike the .properties backup read in uninstall, which is only logged.
        InputStream in = new FileInputStream(server.getBackupFile() + ".pre.properties");
        try {
          systemProps.load(in);
        } finally {
          in.close();
        }
      } catch (FileNotFoundException e) {
        throw new UpdateException(e.getMessage(), e);
      } catch (IOException e) {
        throw new UpdateException(e.getMessage(), e);
      }
      serverProps.put(server.getServerId(), systemProps);
    }
  }

  public void install() throws UpdateException {
    String jaclPath = getActionContext().getActionDir() + "/install.py";
    jaclPath = jaclPath.replace('\\', '/');
    Dc.runJacl(getActionContext(), jaclPath, new GetJaclArgs());
        // If the script call throws, no config.xml file is touched.
        updateServerConfigsOnInstall();
  }

  public void rollbackInstall() throws UpdateException {
    try {
      // An install is undone by a full uninstall; any Exception is swallowed so the rollback does
      // not fail.
      uninstall();
    } catch (Exception e) { //do nothing
    }
  }

  public void prepareUninstall() throws UpdateException {
    // Uninstall needs the same serverProps map, so it reuses the install preparation and rereads
    // each .pre.properties file.
    prepareInstall();
  }

  public void uninstall() throws UpdateException {

	String jaclPath = getActionContext().getActionDir() + "/uninstall.py";
    jaclPath = jaclPath.replace('\\', '/');
    Dc.runJacl(getActionContext(), jaclPath, new Dc.GetArgs() {
      public boolean checkLaunch(Properties dcInput) {
        return (dcInput.getProperty("JDK_VERSION").startsWith("15"));
      }
      public ArrayList getArgs(Server server) throws UpdateException {
        
        // Arguments go in this order: TEMA flag, whether an injector chain was recorded before
        // install, an injector file path, and the runtime path.
        ArrayList params = new ArrayList();

        if ("true".equals(server.getProperties().getProperty("TEMA_SELECTED"))) {
          params.add("true");
        } else {
          params.add("false");
        }

        // Relies on prepareUninstall having stored properties for this server id.
        Properties systemProps = (Properties) serverProps.get(server.getServerId());
        String injectorFile = (String) systemProps.getProperty("com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain.primaryInjectorFile");


        Properties backupProps = new Properties();

        // The .properties backup is optional: when it is missing or unreadable the problem is only
        // logged, backupProps stays empty and the default injector file below is used.
        InputStream is;
        try {
          is = new FileInputStream(server.getBackupFile() + ".properties");
          try {
            backupProps.load(is);
          } finally {
            is.close();
          }
        } catch (FileNotFoundException e) {
          logger.warn("Backup file was not found");
        } catch (IOException e) {
          logger.error(e.getMessage());
        }

    String runtimePath = "";
    String jmxFile = (String) server.getProperties().getProperty("JMX_CONFIG_FILE");
    // Matches a runtime directory segment with either slash style; e.g.
    // C:\ITCAM\runtime\srv1\jmx.xml yields \runtime\srv1\, which becomes
    // ${ITCAM61HOME}/runtime/srv1/. Without a match runtimePath stays empty.
    Pattern pattern = Pattern.compile("[\\\\/]runtime[\\\\/][^\\\\/]+[\\\\/]");
    Matcher matcher = pattern.matcher(jmxFile);
    if (matcher.find()){
      runtimePath = matcher.group();
      runtimePath = "${ITCAM61HOME}" + runtimePath.replace('\\', '/');
    }

        String dcInjectorFile = (String) backupProps.getProperty("com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain.primaryInjectorFile");
        // With no value in the backup, falls back to probeinjectormanagerchain.properties under
        // the runtime path, or to the bare file name when no runtime segment was found.
        if (null == dcInjectorFile || "".equals(dcInjectorFile)) {
          dcInjectorFile = runtimePath + "probeinjectormanagerchain.properties";
        }
      
        // When the pre-install properties name a primary injector file, the ProbeInjectorManager
        // entry pointing at dcInjectorFile is added to that chain and the chain's primary injector
        // file is passed on; otherwise dcInjectorFile itself is passed, without slash conversion.
        if (null != injectorFile && !"".equals(injectorFile)) {
          params.add("true");

          InjectorFileManager injectorFileManager = null;
          try {
            injectorFileManager = new InjectorFileManager(injectorFile);
          } catch (Exception e) {
            throw new UpdateException(e.getMessage(), e);
          }
          try {
            injectorFileManager.addInjector("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager", dcInjectorFile);
            Map.Entry primaryInjector = injectorFileManager.getPrimaryInjector();
            String primaryInjectorFile = (String) primaryInjector.getValue();
            params.add(primaryInjectorFile.replace('\\', '/'));
          } catch (Exception e) {
            throw new UpdateException(e.getMessage(), e);
          }
        } else {
          params.add("false");
          params.add(dcInjectorFile);
        }

    params.add(runtimePath);
    
        return params;
      }
    });
    // config.xml is edited only after the script call returns.
    updateServerConfigsOnUninstall();
  }

  /**
   * Mirror of rollbackInstall: reinstalls and swallows any Exception.
   */
  public void rollbackUninstall() throws UpdateException {
    try {
      install();
    } catch (Exception e) { //do nothing
    }
  }

    /**
     * Callback that edits a config.xml file given as its list of String lines, changing the list
     * in place.
     */
    interface ConfigModificator{
        void modifyConfig(ArrayList lines);
    }

    /**
     * For every server from Dc.getServers, reads config.xml under its config path, lets the
     * modificator change the lines, and writes them all back even when nothing changed.
     */
    private void updateServerConfigs(ConfigModificator modificator) throws UpdateException{
        Server[] servers = Dc.getServers(getActionContext());
        for (int i = 0; i < servers.length; i++) {
            Server srv = servers[i];
            TextFile config = new TextFile(srv.getConfigPath() + "config.xml");
            ArrayList lines = config.readLines();
            modificator.modifyConfig(lines);
            config.writeLines(lines);
        }
    }

    private void updateServerConfigsOnInstall() throws UpdateException {
        updateServerConfigs(new ConfigModificator() {
            public void modifyConfig(ArrayList lines){
                for (int l = 0; l < lines.size(); l++) {
                    String line = (String) lines.get(l);
                    // Only the first runam parameter line is handled. The library name is the text
                    // between value="-Xrun and the next colon, e.g. value="-Xrunam:opts" gives am,
                    // and a parameter with -agentlib:am is inserted directly after that line.
                    if (line.indexOf("<Parameter name=\"runam\"") >= 0){
            int indx1 = line.indexOf("value=\"-Xrun") + "value=\"-Xrun".length();
            int indx2 = line.indexOf(":",indx1);
            String libaName = line.substring(indx1, indx2);
                        String lineToAdd = "<Parameter name=\"agentlib\" value=\"-agentlib:" + libaName + "\" class=\"com.welnomex.installer.NewProperty\" place=\"append\" />";
                        lines.add(l + 1, lineToAdd);
            break;
                    }
                }
            }

        });
    }

    private void updateServerConfigsOnUninstall() throws UpdateException{
        updateServerConfigs(new ConfigModificator() {
            public void modifyConfig(ArrayList lines){
        for (int l = 0; l < lines.size(); l++) {
          String line = (String) lines.get(l);
                    // Removes only the first agentlib parameter line, matching the single line
                    // install inserts.
                    if (line.indexOf("<Parameter name=\"agentlib\"") >= 0){
                        lines.remove(l);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Arguments for install.py: the two GC-log entries from getEnableGCParams followed by zero to
     * two injector entries, so the script receives two, three or four arguments.
     */
    private class GetJaclArgs extends Dc.GetArgs {

    public boolean checkLaunch(Properties dcInput) {
      return (dcInput.getProperty("JDK_VERSION").startsWith("15"));
    }
    
    public ArrayList getArgs(Server server) throws UpdateException {

    ArrayList l = new ArrayList();

    l.addAll(getEnableGCParams(server.getProperties()));

    l.addAll(getCoexisingParams(server));

    return l;
    }

        private Collection getCoexisingParams(Server server) throws UpdateException {
          ArrayList params = new ArrayList();
          // Yields an empty list when no primary injector file was recorded before install.
          Properties systemProps = (Properties) serverProps.get(server.getServerId());

          String injectorFile = (String) systemProps.getProperty("com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain.primaryInjectorFile");

          // When another injector chain was recorded, the ProbeInjectorManager entry is removed
          // from it; if a primary injector then remains, true and its path with forward slashes
          // follow, otherwise just false.
          if (null != injectorFile && !"".equals(injectorFile)) {

            InjectorFileManager injectorFileManager = null;
            try {
              injectorFileManager = new InjectorFileManager(injectorFile);
            } catch (Exception e) {
              throw new UpdateException(e.getMessage(), e);
            }
            try {
              injectorFileManager.removeInjector("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager");
            } catch (Exception e) {
              throw new UpdateException(e.getMessage(), e);
            }

            Map.Entry primaryInjector = injectorFileManager.getPrimaryInjector();
            boolean isRttInstalled = (null != primaryInjector);

            if (isRttInstalled) {
              params.add("true");
              String primaryInjectorFile = (String) primaryInjector.getValue();
              params.add(primaryInjectorFile.replace('\\', '/'));
            } else {
              params.add("false");
            }
          }
          return params;
        }



    private Collection getEnableGCParams(Properties dcInput) {
      // Log path is WAS_HOME/logs/RT_WAS_SERVER_NAME/gc.log, joined with the platform separator.
      String gcLog = dcInput.getProperty("WAS_HOME") + File.separator + "logs" +
                   File.separator + dcInput.getProperty("RT_WAS_SERVER_NAME") +
                   File.separator + "gc.log";
      // On Windows the path is turned into its short-name form when possible, keeping the long
      // name if that fails, and then given forward slashes.
      if (OsUtils.isWindows()){
        try {
          gcLog = Action.this.getActionContext().getUpdateContext().getProductEnvironment().longFileNameToShort(gcLog);
        } catch (UpdateException e) {
          //never mind
        }
        gcLog = gcLog.replace('\\','/');
      }
      
            String search;
            String insert;
            String jdkType = dcInput.getProperty("JDK_TYPE","");
            // An ibm JDK_TYPE uses -Xverbosegclog together with -verbosegc; any other or missing
            // type uses -Xloggc. The result is the pair search, insert.
            if (jdkType.equals("ibm")){
                search = "-Xverbosegclog";
                insert = "-verbosegc -Xverbosegclog:" + gcLog;
            }else{
                search = "-Xloggc";
                insert = "-Xloggc:" + gcLog;
            }

      ArrayList l = new ArrayList();
      l.add(search);
      l.add(insert);
      return l;
    }

    }
  
}
