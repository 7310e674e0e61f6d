/*
 * Before install and before uninstall, runs the server connection check unless the update context
 * input property skip.connections.checking equals "true", ignoring case; subclasses supply the
 * launch checker passed to Dc.
 */
package com.ibm.wsam.update.action.javaaction.api;

import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;

public abstract class ServerAction extends ActionBean {
	private final static String SKIP_PROP = "skip.connections.checking";
	
    public ServerAction() {
    	super();
    }

	public void prepareInstall() throws UpdateException {
		checkConnections();
	}

	public void prepareUninstall() throws UpdateException {
		checkConnections();
	}

	protected abstract Dc.ILaunchChecker getLaunchChecker();

   private void checkConnections() throws UpdateException {
		// check server connections
		String skip = getActionContext().getUpdateContext().getInputProperty(SKIP_PROP, "");
		// A missing property defaults to "", so the check runs unless skipping is requested
		// explicitly.
		if(skip.equalsIgnoreCase("true")) {
			return;
		}
		
		Server[] servers = Dc.getServers(getActionContext());
		// Dc.checkServerConnections runs once per returned server, so with zero servers no check
		// happens.
		for(int i = 0; i < servers.length; i++) {		
			Dc.checkServerConnections(getActionContext(), getLaunchChecker());
		}	
   }
}
