/*
 * Starts an external weaver JVM and talks to it over a socket. The constructor picks a loopback
 * port from the configured range, launches the weaver with that port as an argument and waits for
 * it to connect; the SocketIOManager it creates then carries every request. classLoaderMap is
 * shared with that manager. defineClassLoader adds a loader before telling the weaver, while
 * removeClassLoader and failed definitions take it out again. requestShutdown ends the session and
 * waits for the process.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.remote;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig;
import com.ibm.tivoli.itcam.toolkit.ai.remote.weaving.RemoteWeavingClassLoaderMap;
import com.ibm.tivoli.itcam.toolkit.ai.remote.weaving.Response;
import com.ibm.tivoli.itcam.toolkit.ai.remote.weaving.SocketIOManager;
import com.ibm.tivoli.itcam.toolkit.ai.remote.weaving.WeaverRequests;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The monitored JVM's side of the external weaver: starts the weaver JVM described by the
 * &lt;externalWeaver&gt; configuration (javaCommand -cp classPath mainClass port extraParms),
 * which connects back to a loopback server socket taken from the configured port range, and
 * then sends it class loaders (with their aop.xml) and classes to weave.
 */
public class RemoteWeaverProxy {

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bcm.remote.RemoteWeaverProxy";
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    private final String name;
    private final IExternalWeaverConfig config;
    private final RemoteWeavingClassLoaderMap classLoaderMap = new RemoteWeavingClassLoaderMap();
    private final SocketIOManager ioManager;
    /**
     * Destroyed when the weaver fails to connect, or when waiting for it to exit is interrupted.
     */
    private final Process weaverProcess;

    /**
     * Uses the external weaver configuration of the running data collector.
     */
    public RemoteWeaverProxy(String name) throws Exception {
        this(name, getConfiguredWeaver());
    }

    public RemoteWeaverProxy(String name, IExternalWeaverConfig config) throws Exception {
        this.name = name;
        this.config = config;
        int[] range = config.getServerSocketRange();
        // A first port of 0 or less means any free port, and port 0 is tried once. A reversed
        // range collapses to its first port, e.g. {5000, 4990} becomes {5000, 5000}.
        if (range[0] <= 0) {
            // no range configured: any free port
            range = new int[] { 0, 0 };
        } else if (range[1] < range[0]) {
            range = new int[] { range[0], range[0] };
        }
        ServerSocket serverSocket = null;
        // Ports are tried in ascending order until one binds. The backlog is 1, and only one
        // accept() follows.
        for (int port = range[0]; port <= range[1] && serverSocket == null; port++) {
            try {
                serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
            } catch (java.io.IOException e) {
                // port in use, try the next one
            }
        }
        if (serverSocket == null) {
            // No port in the range could be bound.
            throw new ConfigurationNotAvailable();
        }
        try {
            List command = new ArrayList();
            command.add(config.getJavaCommand());
            command.add("-cp"); //$NON-NLS-1$
            command.add(config.getClassPath());
            command.add(config.getMainClassName());
            // The bound port follows the main class so the weaver knows where to connect. For port
            // 0 this is the port the system chose.
            command.add(Integer.toString(serverSocket.getLocalPort()));
            if (config.getExtraParms() != null) {
                // Extra parameters are split on whitespace, so no single argument can contain a
                // space.
                StringTokenizer st = new StringTokenizer(config.getExtraParms());
                while (st.hasMoreTokens())
                    command.add(st.nextToken());
            }
            if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                traceLogger.log(LogLevel.DEBUG_MIN, this, "RemoteWeaverProxy(String, IExternalWeaverConfig)", "Starting weaver " + name + ": " + command); //$NON-NLS-1$ //$NON-NLS-2$
            }
            ProcessBuilder pb = new ProcessBuilder(command);
            // The weaver's stdout and stderr both go to this JVM's stdout.
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            weaverProcess = pb.start();
            // The timeout is configured in seconds. accept() throws SocketTimeoutException, an
            // IOException, if the weaver does not connect in time.
            serverSocket.setSoTimeout(config.getWaitForRemoteConnectionTimeout() * 1000);
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (java.io.IOException e) {
                // Without a connection the process would be left running, so it is destroyed
                // before the error propagates.
                weaverProcess.destroy();
                throw e;
            }
            ioManager = new SocketIOManager(socket, classLoaderMap, null);
            ioManager.start();
        } finally {
            // Closing the listening socket leaves the accepted socket open; no further connections
            // are accepted.
            serverSocket.close();
        }
    }

    private static IExternalWeaverConfig getConfiguredWeaver() throws ConfigurationNotAvailable {
        BcmAnchorIntf anchor = BcmBootstrap.getBcmBootstrap().getBcmAnchor();
        // Any missing link in the configuration chain is reported as ConfigurationNotAvailable.
        if (anchor == null)
            throw new ConfigurationNotAvailable();
        IBCMConfigRoot root = anchor.getConfigInfoRoot().getBCMConfigRoot();
        if (root == null || root.getExternalWeaverConfig() == null)
            throw new ConfigurationNotAvailable();
        return root.getExternalWeaverConfig();
    }

    public RemoteWeavingClassLoaderMap getClassLoaderMap() {
        return classLoaderMap;
    }

    /**
     * Registers the class loader (locally, so that the weaver can fetch its resources) and sends
     * it with its aop.xml to the weaver.
     */
    public boolean defineClassLoader(int classLoaderToken, ClassLoader classLoader, byte[] aopXMLFileContents) {
        // The loader is in the map before the request goes out, so it is there while the weaver
        // handles the request. A failed or timed-out (null) response removes it again.
        classLoaderMap.registerClassLoader(classLoaderToken, classLoader, aopXMLFileContents);
        Response response = ioManager.sendAndWait(new WeaverRequests.DefineClassLoaderRequest(
            ioManager.getNewCorrelatorId(), classLoaderToken, aopXMLFileContents), config.getDefineClassLoaderTimeout() * 1000L);
        boolean ok = response != null && response.isSuccessful();
        if (!ok)
            classLoaderMap.remove(classLoaderToken);
        return ok;
    }

    /**
     * @return the woven class, or the class unchanged when the weaver did not weave it in time
     */
    public byte[] instrumentClass(String className, int classLoaderToken, byte[] classFileImage, boolean verificationRequired) {
        Response response = ioManager.sendAndWait(new WeaverRequests.InstrumentClassRequest(
            ioManager.getNewCorrelatorId(), className, classLoaderToken, classFileImage, verificationRequired),
            config.getInstrumentClassTimeout() * 1000L);
        // A missing, failed or empty response leaves the class unchanged rather than failing the
        // load. The timeout is configured in seconds.
        if (response == null || !response.isSuccessful() || response.getExtraData() == null)
            return classFileImage;
        byte[] woven = response.getExtraData();
        // Verification runs only when requested, against the loader registered for the token.
        if (verificationRequired && !ioManager.createClassVerifier(classLoaderMap.getRegisteredClassLoader(classLoaderToken)).verify(className, woven)) {
            if (traceLogger.isLogging(LogLevel.WARN)) {
                traceLogger.log(LogLevel.WARN, this, "instrumentClass(String, int, byte[], boolean)", "Woven class " + className + " failed verification; the original is used"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return classFileImage;
        }
        return woven;
    }

    public boolean removeClassLoader(ClassLoader classLoader) {
        // The token is the loader's identity hash code, so this finds only loaders registered
        // under that value. The weaver is told only when one was registered.
        int token = System.identityHashCode(classLoader);
        boolean registered = classLoaderMap.getRegisteredClassLoader(token) != null;
        classLoaderMap.remove(token);
        if (registered)
            ioManager.send(new WeaverRequests.RemoveClassLoaderRequest(ioManager.getNewCorrelatorId(), token));
        return registered;
    }

    public void requestShutdown() {
        // The shutdown request is sent before the local I/O manager is shut down. waitFor blocks
        // until the weaver exits, and an interrupt destroys the process instead.
        ioManager.send(new WeaverRequests.ShutdownRequest(ioManager.getNewCorrelatorId()));
        ioManager.shutdown();
        try {
            weaverProcess.waitFor();
        } catch (InterruptedException e) {
            weaverProcess.destroy();
        }
    }

    public String toString() {
        return "RemoteWeaverProxy " + name;
    }
}
