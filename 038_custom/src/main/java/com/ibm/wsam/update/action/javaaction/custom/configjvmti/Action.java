/*
 * Applies and reverts a JVM agent setup on each server by running Python scripts through
 * Dc.runJacl, then editing each server's config.xml. prepareInstall, which prepareUninstall also
 * calls, loads every returned server's ".pre.properties" file into serverProps, keyed by server
 * id. The argument builders for install.py and uninstall.py read that map, so a prepare call must
 * fill it first. After its script, install adds an agentlib parameter to config.xml and uninstall
 * removes one. Each rollback runs the opposite operation and ignores its errors.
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

public class Action extends ActionBean {
	static Logger logger = Logger.get(Action.class); 
	
	/**
	 * Server id to the Properties read from that server's ".pre.properties" file; the anonymous
	 * uninstall builder reads it directly and GetJaclArgs reads it through its action reference.
	 */
	HashMap serverProps = new HashMap();

    public void prepareInstall() throws UpdateException {
    	// Replaced on each prepare, so ids from an earlier run do not linger.
    	serverProps = new HashMap();
    	String readPropsPath = getActionContext().getActionDir() + "/readprops.py";
    	readPropsPath = readPropsPath.replace('\\', '/');
        // The script gets no per-server arguments here and only runs where JDK_VERSION starts with
        // "15"; each returned Server must have a ".pre.properties" file beside its backup file.
        Vector servers = Dc.runJacl(getActionContext(), readPropsPath, new Dc.GetArgs() {
            public boolean checkLaunch(Properties dcInput) {
                return dcInput.getProperty("JDK_VERSION").startsWith("15");
            }

            public ArrayList getArgs(Server server) throws UpdateException {
            	ArrayList params = new ArrayList();
                return params;
            }
        });
        for (int i = 0; i < servers.size(); i++) {
        	Server server = (Server)servers.get(i);
    		Properties systemProps = new Properties();
    		InputStream is = null;
    		try {
				is = new FileInputStream(server.getBackupFile() + ".pre.properties");
				systemProps.load(is);
			} catch (FileNotFoundException e) {
				throw new UpdateException(e.getMessage(),e);
			} catch (IOException e) {
				throw new UpdateException(e.getMessage(),e);
			} finally {
				// A failed close is ignored because the properties have already been loaded.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		    serverProps.put(server.getServerId(), systemProps);
        }
    }
	
    public void install() throws UpdateException {
    	String jaclPath = getActionContext().getActionDir() + "/install.py";


        jaclPath = jaclPath.replace('\\', '/');
        // Passing this lets the builder read serverProps when it makes each server's arguments.
        Dc.runJacl(getActionContext(), jaclPath, new GetJaclArgs(this));
        // config.xml is edited only after the script has run without throwing.
        updateServerConfigsOnInstall();
    }

    public void rollbackInstall() throws UpdateException {
        try {
            // Undoes an install by running the full uninstall; any failure is dropped so the
            // rollback itself cannot fail.
            uninstall();
        } catch (Exception e) {

        }
    }

    public void prepareUninstall() throws UpdateException {
        // Uninstall reads the same serverProps map, so it is filled the same way.
        prepareInstall();
    }

    public void uninstall() throws UpdateException {
    	String jaclPath = getActionContext().getActionDir() + "/uninstall.py";
    	jaclPath = jaclPath.replace('\\', '/');
        Dc.runJacl(getActionContext(), jaclPath, new Dc.GetArgs() {
            public boolean checkLaunch(Properties dcInput) {
                return dcInput.getProperty("JDK_VERSION").startsWith("15");
            }

            public ArrayList getArgs(Server server) throws UpdateException {
            	ArrayList params = new ArrayList();

            	
            	// First argument is "true" only when TEMA_SELECTED is exactly "true"; any other
            	// value or a missing one gives "false".
            	if ("true".equals(server.getProperties().getProperty("TEMA_SELECTED"))) {
            		params.add("true");
            	} else {
            		params.add("false");
            	}
            	
            	// add args for dc injector
            	Properties systemProps = (Properties) serverProps.get(server.getServerId()); 
        		// A non-empty value here means the server already had an injector chain before the
        		// update.
        		String injectorFile = systemProps.getProperty("com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain.primaryInjectorFile");
        		
        		Properties backupProps = new Properties();
        		
        		try {
					// If the backup file is missing, only a warning is logged and backupProps
					// stays empty, so the default injector file below is used.
					InputStream is = new FileInputStream(server.getBackupFile() + ".properties");
					backupProps.load(is);
					is.close();
				} catch (FileNotFoundException e) {
					logger.warn("Backup file was not found");
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
        		
        		String runtimePath = "";
        		String jmxFile = server.getProperties().getProperty("JMX_CONFIG_FILE");
        		// Finds a "runtime/<name>/" segment with either separator; for
        		// "C:\a\runtime\abc\x.xml" the match "\runtime\abc\" becomes
        		// "${ITCAM61HOME}/runtime/abc/". With no match runtimePath stays "".
        		Pattern pattern = Pattern.compile("[\\\\/]runtime[\\\\/][^\\\\/]+[\\\\/]");
        		Matcher matcher = pattern.matcher(jmxFile);
        		if (matcher.find()) {
        			runtimePath = matcher.group();
        			runtimePath = "${ITCAM61HOME}" + runtimePath.replace('\\', '/');
        		}
        		
        		String dcInjectorFile = backupProps.getProperty("com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain.primaryInjectorFile");
        		// Falls back to probeinjectormanagerchain.properties under the runtime path, or a
        		// bare file name when runtimePath is "".
        		if (dcInjectorFile == null || "".equals(dcInjectorFile)) {
        			dcInjectorFile = runtimePath + "probeinjectormanagerchain.properties";
        		}
        		
        		// The argument order is TEMA flag, chain flag, injector file, runtime path; the
        		// script depends on these positions.
        		if (injectorFile != null && !"".equals(injectorFile)) {
        			params.add("true");
        			
		    		InjectorFileManager injectorFileManager = null;
		    		try {
		    			injectorFileManager = new InjectorFileManager(injectorFile);
		    		} catch (Exception e) {
		    			throw new UpdateException(e.getMessage(),e);
		    		}
		    		
		    		try {
		    			// The injector is added back to the existing chain, and the chain's
		    			// primary injector file, not dcInjectorFile, is passed on.
		    			injectorFileManager.addInjector("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager",
		    					dcInjectorFile);
		    			
		    			Map.Entry primaryInjector = injectorFileManager.getPrimaryInjector();
		    			String primaryInjectorFile = (String)primaryInjector.getValue();
		    			params.add(primaryInjectorFile.replace('\\', '/'));
		    		} catch (Exception e) {
		    			throw new UpdateException(e.getMessage(),e);
		    		}
        		} else {
        			params.add("false");
        			params.add(dcInjectorFile);
        		}
        		
    			params.add(runtimePath);
            	
                return params;
            }
        });
        updateServerConfigsOnUninstall();
    }

    public void rollbackUninstall() throws UpdateException {
        // Undoes an uninstall by reinstalling; errors are ignored as in rollbackInstall.
        try {
            install();
        } catch (Exception e) {
        }
    }
    
    /**
     * For each server, reads the config.xml found by plain string concatenation onto
     * getConfigPath(), lets the modificator change the lines in place, and writes them back even
     * when nothing changed.
     */
    private void updateServerConfigs(ConfigModificator modificator)
    		throws UpdateException {
    	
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
			public void modifyConfig(ArrayList lines) {
				String RUNAM_PARAM = "<Parameter name=\"runam\"";
				String XRUN_PARAM = "value=\"-Xrun";
				String AGENTLIB_PARAM = "value=\"-agentlib";
				
				// insert an agentlib parameter after the first runam parameter naming a library
				for (int l = 0; l < lines.size(); l++) {
					String line = (String)lines.get(l);
					if (line.indexOf(RUNAM_PARAM) >= 0) {
						int indx1 = line.indexOf(XRUN_PARAM);
						int indx2 = 0;
						if (indx1 > 0) {
							indx1 += XRUN_PARAM.length();
							indx2 = line.indexOf(":", indx1);
						} else {
							if (line.indexOf(AGENTLIB_PARAM) > 0) {
								indx1 = line.indexOf(":") + 1;
								indx2 = line.indexOf("\"", indx1);
							}
						}
						
						// An empty or reversed range means no library name was found on this line.
						if (indx1 > 0 && indx2 > indx1) {
							String libaName = line.substring(indx1, indx2);
							
							String lineToAdd = "<Parameter name=\"agentlib\" value=\"-agentlib:" + 
								libaName + "\" class=\"com.welnomex.installer.NewProperty\" place=\"append\" />";
							
							// Inserted right after the runam line. The return makes sure at most
							// one line is added per run.
							lines.add(l + 1, lineToAdd);
							return;
						}
					}
				}
			}
    	});
    }

    
    private void updateServerConfigsOnUninstall() throws UpdateException {
    	updateServerConfigs(new ConfigModificator() {
			public void modifyConfig(ArrayList lines) {
				// Only the first agentlib line is removed, which matches install adding at most
				// one; the break also stops the loop from reading indices shifted by the removal.
				for (int l = 0; l < lines.size(); l++) {
					String line = (String)lines.get(l);
					if (line.indexOf("<Parameter name=\"agentlib\"") >= 0) {
						lines.remove(l);
						break;
					}
				}
			}
    	});
    }
    
	/**
	 * Callback that edits the config.xml lines in place; updateServerConfigs writes back whatever
	 * list it leaves.
	 */
	interface ConfigModificator {
		void modifyConfig(ArrayList lines);
	}
	
    /**
     * Builds the install.py arguments: the two GC-log strings first, then the injector-chain
     * values.
     */
    private static class GetJaclArgs extends Dc.GetArgs {
        private final Action action;

        private GetJaclArgs(Action action) {
            this.action = action;
        }

        public boolean checkLaunch(Properties dcInput) {
            return dcInput.getProperty("JDK_VERSION").startsWith("15");
        }

        public ArrayList getArgs(Server server) throws UpdateException {
            ArrayList l = new ArrayList();
            l.addAll(getEnableGCParams(server.getProperties()));
            l.addAll(getCoexisingParams(server));
            return l;
        }

		/**
		 * Returns an empty list when the pre-properties give no injector file. Otherwise it takes
		 * the injector out of the chain and reports "true" plus the remaining primary file, or
		 * "false" if no primary injector is left.
		 */
		private Collection getCoexisingParams(Server server) throws UpdateException {
			ArrayList params = new ArrayList();
		    Properties systemProps = (Properties) action.serverProps.get(server.getServerId()); 
    		String injectorFile = systemProps.getProperty("com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain.primaryInjectorFile");
    		if (injectorFile != null && !"".equals(injectorFile)) {
        		InjectorFileManager injectorFileManager = null;
        		try {
        			injectorFileManager = new InjectorFileManager(injectorFile);
        		} catch (Exception e) {
        			throw new UpdateException(e.getMessage(),e);
        		}
        		try {
        			injectorFileManager.removeInjector("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager");
        		} catch (Exception e) {
        			throw new UpdateException(e.getMessage(),e);
        		}
        		
        		Map.Entry primaryInjector = injectorFileManager.getPrimaryInjector();
        		
        		boolean isRttInstalled = primaryInjector != null;
        		if (isRttInstalled) {
        			params.add("true");
        			String primaryInjectorFile = (String)primaryInjector.getValue();
        			params.add(primaryInjectorFile.replace('\\','/'));
        		} else {
        			params.add("false");
        		}
    			
			}

			return params;
		}

		/**
		 * Builds WAS_HOME/logs/RT_WAS_SERVER_NAME/gc.log. On Windows it becomes the short path
		 * with forward slashes, and if that conversion fails the long path is kept.
		 */
		private Collection getEnableGCParams(Properties dcInput) {
            String gcLog =
                    dcInput.getProperty("WAS_HOME") + File.separator +
                    "logs" + File.separator +
                    dcInput.getProperty("RT_WAS_SERVER_NAME") +
                    File.separator + "gc.log";
            if (OsUtils.isWindows()) {
            	try {
					gcLog = action.getActionContext().getUpdateContext().getProductEnvironment().longFileNameToShort(gcLog);
				} catch (UpdateException e) {
				}

                gcLog = gcLog.replace('\\', '/');
            }

            // A missing JDK_TYPE defaults to "", so it takes the non-ibm -Xloggc branch.
            String jdkType = dcInput.getProperty("JDK_TYPE", "");
            String search, insert;
            if (jdkType.equals("ibm")) {
                search = "-Xverbosegclog";
                insert = "-verbosegc -Xverbosegclog:" + gcLog;
            } else {
                search = "-Xloggc";
                insert = "-Xloggc:" + gcLog;
            }

            // Always two entries: the option to search for, then its replacement, e.g. "-Xloggc"
            // and "-Xloggc:<path>".
            ArrayList l = new ArrayList();
            l.add(search);
            l.add(insert);
            return l;
        }
    }
    

}
