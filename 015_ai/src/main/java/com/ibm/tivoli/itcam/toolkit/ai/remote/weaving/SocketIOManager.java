package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser.FastClassParser;
import com.ibm.tivoli.itcam.toolkit.ai.management.IShutdownInterestedParty;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One end of the remote weaving connection: requests and responses travel as serialized objects
 * over a socket. A reader thread hands each response to the sender waiting for it (by correlator
 * id) and processes each request on its own thread.
 */
public class SocketIOManager implements IIOManager {

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.remote.weaving.SocketIOManager";
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    private final Socket socket;
    private final ObjectOutputStream out;
    private final ObjectInputStream in;
    private final IClassLoaderMap classLoaderMap;
    private final IProxyClassLoaderFactory classLoaderFactory;
    private final Map pending = new HashMap();
    private final List shutdownListeners = new ArrayList();
    private long nextCorrelatorId = 1;
    private volatile boolean closed;

    public SocketIOManager(Socket socket, IClassLoaderMap classLoaderMap, IProxyClassLoaderFactory classLoaderFactory) throws java.io.IOException {
        this.socket = socket;
        this.classLoaderMap = classLoaderMap;
        this.classLoaderFactory = classLoaderFactory;
        out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        out.flush();
        in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
    }

    public synchronized long getNewCorrelatorId() {
        return nextCorrelatorId++;
    }

    public boolean send(Request request) {
        return write(request);
    }

    public boolean send(Response response) {
        return write(response);
    }

    /**
     * Sends the request and waits up to timeout milliseconds for the response.
     *
     * @return the response, or null on timeout or a closed connection
     */
    public Response sendAndWait(Request request, long timeout) {
        Long key = new Long(request.getCorrellatorId());
        synchronized (pending) {
            pending.put(key, null);
        }
        Response response = null;
        if (write(request)) {
            long end = System.currentTimeMillis() + timeout;
            synchronized (pending) {
                while ((response = (Response) pending.get(key)) == null && !closed) {
                    long wait = end - System.currentTimeMillis();
                    if (wait <= 0)
                        break;
                    try {
                        pending.wait(wait);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        removeRequest(request);
        return response;
    }

    private synchronized boolean write(Object message) {
        if (closed)
            return false;
        try {
            out.writeObject(message);
            out.reset();
            out.flush();
            return true;
        } catch (Exception e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "write(Object message)", e);
            }
            shutdown();
            return false;
        }
    }

    public void start() {
        Thread reader = new Thread("Remote weaving reader") {
            public void run() {
                readLoop();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        try {
            while (!closed) {
                Object message = in.readObject();
                if (message instanceof Response) {
                    Response response = (Response) message;
                    synchronized (pending) {
                        Long key = new Long(response.getCorrellatorId());
                        if (pending.containsKey(key)) {
                            pending.put(key, response);
                            pending.notifyAll();
                        }
                    }
                } else if (message instanceof Request) {
                    final Request request = (Request) message;
                    Thread worker = new Thread("Remote weaving request " + request.getCorrellatorId()) {
                        public void run() {
                            dispatch(request);
                        }
                    };
                    worker.setDaemon(true);
                    worker.start();
                }
            }
        } catch (Exception e) {
            if (!closed && traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                traceLogger.exception(LogLevel.DEBUG_MIN, this, "readLoop()", e);
            }
        }
        shutdown();
    }

    /** Processes a request received from the other side. */
    protected void dispatch(Request request) {
        request.process(this);
    }

    public void shutdown() {
        List listeners;
        synchronized (this) {
            if (closed)
                return;
            closed = true;
            listeners = new ArrayList(shutdownListeners);
        }
        try {
            socket.close();
        } catch (Exception e) {
            // already closed
        }
        synchronized (pending) {
            pending.notifyAll();
        }
        for (int i = 0; i < listeners.size(); i++)
            ((IShutdownInterestedParty) listeners.get(i)).notifyShutdownInProgress();
    }

    public boolean isClosed() {
        return closed;
    }

    public IClassLoaderMap getClassLoaderMap() {
        return classLoaderMap;
    }

    public IProxyClassLoaderFactory getClassLoaderFactory() {
        return classLoaderFactory;
    }

    public synchronized void addShutdownNotificationListener(IShutdownInterestedParty shutdownListener) {
        shutdownListeners.add(shutdownListener);
    }

    public void removeRequest(Request request) {
        synchronized (pending) {
            pending.remove(new Long(request.getCorrellatorId()));
        }
    }

    /**
     * @return a verifier that accepts class bytes the fast class parser reads and validates
     */
    public IRemoteClassVerifier createClassVerifier(ClassLoader theClassLoader) {
        return new IRemoteClassVerifier() {
            public boolean verify(String className, byte[] classBytes) {
                try {
                    new FastClassParser().parseClass(classBytes).validate();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }

    /**
     * Defines the class in a new child loader of classLoader (ClassLoader.defineClass is not
     * reachable from outside the loader).
     */
    public Class defineClass(String className, byte[] theClass, ClassLoader classLoader) {
        final byte[] bytes = theClass;
        return new ClassLoader(classLoader) {
            Class define(String name) {
                return defineClass(name, bytes, 0, bytes.length);
            }
        }.define(className);
    }
}
