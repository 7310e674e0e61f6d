package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

/**
 * The requests the monitored JVM sends to the weaver JVM. They are processed by the weaver; a
 * monitored JVM that receives one answers with failure (reason 2, not supported here).
 */
public class WeaverRequests {

    public static final byte DEFINE_CLASS_LOADER = 1;

    public static final byte INSTRUMENT_CLASS = 2;

    public static final byte REMOVE_CLASS_LOADER = 4;

    public static final byte SHUTDOWN = 5;

    abstract static class WeaverRequest extends Request {

        WeaverRequest(long correllatorId) {
            super(correllatorId, correllatorId);
        }

        void process(IIOManager ioManager) {
            ioManager.send(new Response(this, Response.FAILURE, 2));
        }
    }

    /** Registers a class loader (by token) and its aop.xml with the weaver. */
    public static class DefineClassLoaderRequest extends WeaverRequest {
        public final int classLoaderToken;
        public final byte[] aopXMLFileContents;

        public DefineClassLoaderRequest(long correllatorId, int classLoaderToken, byte[] aopXMLFileContents) {
            super(correllatorId);
            this.classLoaderToken = classLoaderToken;
            this.aopXMLFileContents = aopXMLFileContents;
        }

        byte getRequestType() {
            return DEFINE_CLASS_LOADER;
        }
    }

    /** Asks the weaver to weave a class of a registered class loader. */
    public static class InstrumentClassRequest extends WeaverRequest {
        public final String className;
        public final int classLoaderToken;
        public final byte[] classFileImage;
        public final boolean verificationRequired;

        public InstrumentClassRequest(long correllatorId, String className, int classLoaderToken,
                byte[] classFileImage, boolean verificationRequired) {
            super(correllatorId);
            this.className = className;
            this.classLoaderToken = classLoaderToken;
            this.classFileImage = classFileImage;
            this.verificationRequired = verificationRequired;
        }

        byte getRequestType() {
            return INSTRUMENT_CLASS;
        }

        public String toString() {
            return super.toString() + " Class Name is " + className + " Class Loader Token is " + classLoaderToken;
        }
    }

    /** Tells the weaver a class loader is gone. */
    public static class RemoveClassLoaderRequest extends WeaverRequest {
        public final int classLoaderToken;

        public RemoveClassLoaderRequest(long correllatorId, int classLoaderToken) {
            super(correllatorId);
            this.classLoaderToken = classLoaderToken;
        }

        byte getRequestType() {
            return REMOVE_CLASS_LOADER;
        }
    }

    /** Asks the weaver process to end. */
    public static class ShutdownRequest extends WeaverRequest {
        public ShutdownRequest(long correllatorId) {
            super(correllatorId);
        }

        byte getRequestType() {
            return SHUTDOWN;
        }
    }
}
