package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

import java.io.Serializable;

/**
 * A message from one side of the remote weaving connection to the other. It is carried as a
 * serialized object; the receiving side calls process(), which answers with a Response carrying
 * the same correlator id.
 */
public abstract class Request implements Serializable {

    /** Id of this request, 0 for a request that serves another one (it then answers under that one's correlator id). */
    private final long requestId;

    private final long correllatorId;

    protected Request(long requestId, long correllatorId) {
        this.requestId = requestId;
        this.correllatorId = correllatorId;
    }

    public long getCorrellatorId() {
        return correllatorId;
    }

    long getRequestId() {
        return requestId;
    }

    abstract byte getRequestType();

    /** Runs on the receiving side. */
    abstract void process(IIOManager ioManager);

    public String toString() {
        return getClass().getName() + " type " + getRequestType() + " correlator " + correllatorId;
    }
}
