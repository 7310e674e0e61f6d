package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

import java.io.Serializable;

/**
 * The answer to a Request: success (1) or failure (0), a reason code and optional data (the woven
 * class, a resource).
 */
public class Response implements Serializable {

    public static final byte FAILURE = 0;

    public static final byte SUCCESS = 1;

    private final long correllatorId;

    private final byte requestType;

    private final byte status;

    private final int reasonCode;

    private byte[] extraData;

    public Response(Request request, byte status, int reasonCode) {
        this.correllatorId = request.getCorrellatorId();
        this.requestType = request.getRequestType();
        this.status = status;
        this.reasonCode = reasonCode;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public long getCorrellatorId() {
        return correllatorId;
    }

    public byte getRequestType() {
        return requestType;
    }

    public boolean isSuccessful() {
        return status == SUCCESS;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public String toString() {
        return "Response to type " + requestType + " correlator " + correllatorId + " status " + status
            + " reason " + reasonCode + (extraData == null ? "" : " data " + extraData.length + " bytes");
    }
}
