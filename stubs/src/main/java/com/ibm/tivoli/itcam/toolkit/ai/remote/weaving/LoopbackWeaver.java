// Stand-in for the external weaver JVM (an AspectJ load-time weaver process, not part of this
// code base) that bcm.remote.RemoteWeaverProxy starts and talks to over a loopback socket.
// It answers the requests the real weaver answers: it registers class loaders with their aop.xml,
// and for each class to instrument it fetches the class back from the monitored JVM's class
// loader (GetResourceRequest, as the weaver does for types it must resolve), then "weaves" it by
// adding a class attribute "LoopbackWoven" that records the aop.xml size and the fetched size.
package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser.FastClassParser;

import java.net.InetAddress;
import java.net.Socket;

public class LoopbackWeaver extends SocketIOManager {

    private final Object done = new Object();

    private boolean shutdownRequested;

    LoopbackWeaver(Socket socket) throws java.io.IOException {
        super(socket, new RemoteWeavingClassLoaderMap(), null);
    }

    /** args[0]: the port of the monitored JVM's loopback server socket. */
    public static void main(String[] args) throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
        LoopbackWeaver weaver = new LoopbackWeaver(socket);
        weaver.start();
        System.out.println("LoopbackWeaver: connected to port " + args[0]);
        synchronized (weaver.done) {
            while (!weaver.shutdownRequested && !weaver.isClosed())
                weaver.done.wait(500);
        }
        weaver.shutdown();
        System.out.println("LoopbackWeaver: ended");
    }

    protected void dispatch(Request request) {
        if (request instanceof WeaverRequests.DefineClassLoaderRequest) {
            WeaverRequests.DefineClassLoaderRequest r = (WeaverRequests.DefineClassLoaderRequest) request;
            getClassLoaderMap().registerClassLoader(r.classLoaderToken, null, r.aopXMLFileContents);
            System.out.println("LoopbackWeaver: class loader " + r.classLoaderToken + " with aop.xml of "
                + r.aopXMLFileContents.length + " bytes");
            send(new Response(r, Response.SUCCESS, 0));
        } else if (request instanceof WeaverRequests.InstrumentClassRequest) {
            WeaverRequests.InstrumentClassRequest r = (WeaverRequests.InstrumentClassRequest) request;
            byte[] aop = getClassLoaderMap().getAopXMLFileContents(r.classLoaderToken);
            if (aop == null) {
                send(new Response(r, Response.FAILURE, 1));
                return;
            }
            Response resource = sendAndWait(new GetResourceRequest(r.className.replace('.', '/') + ".class",
                r.classLoaderToken, r), 10000L);
            int fetched = (resource != null && resource.isSuccessful()) ? resource.getExtraData().length : -1;
            try {
                IQuicklyParsedClass parsed = new FastClassParser().parseClass(r.classFileImage);
                parsed.defineNewClassAttribute("LoopbackWoven",
                    ("aop.xml " + aop.length + " bytes, fetched " + fetched + " bytes").getBytes("UTF-8"));
                Response response = new Response(r, Response.SUCCESS, 0);
                response.setExtraData(parsed.writeClass());
                System.out.println("LoopbackWeaver: wove " + r.className + " (fetched " + fetched + " bytes)");
                send(response);
            } catch (Exception e) {
                send(new Response(r, Response.FAILURE, 3));
            }
        } else if (request instanceof WeaverRequests.RemoveClassLoaderRequest) {
            getClassLoaderMap().remove(((WeaverRequests.RemoveClassLoaderRequest) request).classLoaderToken);
        } else if (request instanceof WeaverRequests.ShutdownRequest) {
            synchronized (done) {
                shutdownRequested = true;
                done.notifyAll();
            }
        } else {
            super.dispatch(request);
        }
    }
}
