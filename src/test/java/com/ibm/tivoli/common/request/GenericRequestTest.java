/*
 * Checks that request-type definitions under 003_com/am_home load into the inflight and PAR
 * request beans, by reading values back by type, id, filter name and array index.
 */
package com.ibm.tivoli.common.request;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class GenericRequestTest {

    /** The shipped request-type files under 003_com/am_home are mapped into the beans. */
    @Test
    public void loadsShippedRequestTypes() {
        // Set before the first GenericRequest call. The path is relative, so it resolves against
        // the working directory.
        System.setProperty("am.home", new File("003_com/am_home").getAbsolutePath());
        InflightRequest inflight = GenericRequest.getInflightRequest();
        assertEquals(2, inflight.getRequestIdByType("ejb"));
        assertEquals("REQUEST_TYPE_UNKNOWN", inflight.getRequestById("99").getReqType());
        assertEquals("ALL", inflight.getRequestFilterByName("default").getItem()[0].getValue());
        assertEquals("entry", inflight.getEvents().getEvent()[1].getEventType());
        PARRequest par = GenericRequest.getPARRequest();
        assertEquals("REQUEST_TYPE_ANY", par.getRequestTypeById(3));
        assertEquals("report", par.getModule());
    }
}
