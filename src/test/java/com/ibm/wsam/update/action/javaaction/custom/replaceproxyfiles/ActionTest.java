/*
 * Checks the install-time rewrite of the proxy control script. A header defining the RMI host name
 * and a common log directory is prepended, LOGS_HOME is rebased on that directory, and the
 * classpath lines are swapped for a new set. Both java launch lines gain two -D options. The
 * earlier script is kept as a .WAS_FP5IF5.bak copy. The host value is taken from the configured
 * server's AM_SOCKET_BINDIP, and with no server the @{AM_SOCKET_BINDIP} placeholder stays.
 */
package com.ibm.wsam.update.action.javaaction.custom.replaceproxyfiles;

import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installUpgradesTheProxyServerScriptAndFillsInTheServerValues() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		// This AM_SOCKET_BINDIP is the value expected in JAVA_RMI_SERVER_HOSTNAME below.
		run.wasServer("c1", "n1", "s1", "MS_AM_HOME=/opt/ms\nAM_SOCKET_BINDIP=10.1.1.1\n");
		String script = "LOGS_HOME=/var/tivoli/CYN/logs\n   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/cyaneaaux.jar\n"
				+ "   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ppe.proxy.jar\ncase $1 in\nstart)\n  java com.welnomex.proxy.Server start\n;;\n"
				+ "stop | ping | list | delete | msg | trace)\n  java com.welnomex.proxy.Server $1\n";
		run.write("itcamdc/bin/proxyserverctrl_ws.sh", script);
		run.action("replaceproxyfiles", Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// The rewritten script drops the cyaneaaux.jar entry and the trailing newline. Its first
		// new classpath line has four leading spaces, not three. The comparison is exact, so any
		// whitespace change fails it.
		assertEquals("#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell, \n"
				+ "#if without NIC environment, this system properties can be removed\nJAVA_RMI_SERVER_HOSTNAME=10.1.1.1\n"
				+ "LOG_COMMON_DIR=/var/tivoli\nLOGS_HOME=${LOG_COMMON_DIR}/CYN/logs\n"
				+ "    CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/jakarta-regexp-1.3.jar\n   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jlog.jar\n"
				+ "   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jflt.jar\n   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jffdc.jar\n"
				+ "   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ppe.proxy.jar\n   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jmxengine.jar\n"
				+ "case $1 in\nstart)\n  java  -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}"
				+ " com.welnomex.proxy.Server start\n;;\nstop | ping | list | delete | msg | trace)\n  java  -Djlog.common.dir=${LOG_COMMON_DIR}"
				+ " -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME} com.welnomex.proxy.Server $1", run.read("itcamdc/bin/proxyserverctrl_ws.sh"));
		// The backup holds the script exactly as it was before install.
		assertEquals(script, run.read("itcamdc/bin/proxyserverctrl_ws.sh.WAS_FP5IF5.bak"));
	}

	@Test
	public void installWithNoConfiguredServerUpgradesTheScriptAndLeavesTheVariables() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		// No wasServer call here, so no server supplies the bind address.
		run.write("itcamdc/bin/proxyserverctrl_ws.sh", "LOGS_HOME=/var/tivoli/CYN/logs\n");
		run.action("replaceproxyfiles", Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// The placeholder is left unresolved, and the trailing newline is again dropped.
		assertEquals("#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell, \n"
				+ "#if without NIC environment, this system properties can be removed\nJAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n"
				+ "LOG_COMMON_DIR=/var/tivoli\nLOGS_HOME=${LOG_COMMON_DIR}/CYN/logs", run.read("itcamdc/bin/proxyserverctrl_ws.sh"));
	}
}
