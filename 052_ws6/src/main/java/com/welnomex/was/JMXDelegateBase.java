package com.welnomex.was;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.management.ObjectName;

/**
 * What the WebSphere JMX delegates share: privileged actions and the list of the applications
 * deployed in the cell, read from the configuration.
 */
public abstract class JMXDelegateBase {

    private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger("CYN.trc.datacollector.JMXDelegate");

    /**
     * An action on the server's administrative interfaces. perform() runs act() as a privileged
     * action, so the calls use the data collector's permissions rather than the application's; an
     * exception thrown by act() comes out of perform() unchecked (a RuntimeException as it is,
     * another wrapped in a RuntimeException).
     */
    public static abstract class CynAction implements PrivilegedExceptionAction {

        public abstract Object act() throws Exception;

        public Object run() throws Exception {
            return act();
        }

        public Object perform() {
            try {
                return com.ibm.ws.security.util.AccessController.doPrivileged(this);
            }
            catch (PrivilegedActionException e) {
                Exception cause = e.getException();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                throw new RuntimeException(cause);
            }
        }
    }

    public abstract ConfigService getConfigService();

    public abstract Session getSession();

    /**
     * Sets up the administrative connection parameters before the admin client is made. The
     * WebSphere delegates read theirs from system properties when the client is made, so the base
     * has nothing to prepare.
     */
    protected void initAdminParams() {
    }

    /**
     * The names of the applications deployed in the cell, as their directories in the
     * configuration repository and under installedApps are named (e.g. "shop.ear"): the
     * applications/<name> segment of each Deployment document's config id. Empty when no config
     * service is available or the query fails.
     */
    public Set getDeployedApplications() {
        Set result = new HashSet();
        ConfigService configService = getConfigService();
        if (configService == null)
            return result;
        try {
            Hashtable table = new Hashtable();
            table.put("_Websphere_Config_Data_Type", "Deployment");
            ObjectName[] deployments = configService.queryConfigObjects(getSession(), null, new ObjectName("WebSphere", table), null);
            for (int i = 0; deployments != null && i < deployments.length; i++) {
                String id = ConfigServiceHelper.getConfigDataId(deployments[i]).toString();
                int start = id.indexOf("applications/");
                if (start < 0)
                    continue;
                start += "applications/".length();
                int end = start;
                while (end < id.length() && id.charAt(end) != '/' && id.charAt(end) != '|')
                    end++;
                result.add(id.substring(start, end));
            }
        }
        catch (Exception e) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeployedApplications", e);
        }
        return result;
    }
}
