/*
 * Fetches the raw bytes of a named resource from a registered class loader and sends them back as
 * a response. process looks up the loader by token in the IIOManager's class loader map and reads
 * the named resource fully into a byte array. It then sends exactly one Response through the same
 * manager: status byte 1 with the bytes attached as extra data, or status byte 0 with code 3. The
 * failure form is sent when no loader is registered for the token, when the resource is not found,
 * or when anything is thrown while reading.
 */
package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class GetResourceRequest extends GetInfoFromClassLoaderRequest {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-L62\n" +
    "\n" +
    "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
    public static final String ID = "@@(#)68 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/remote/weaving/GetResourceRequest.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/14/07 19:22:42";
    
    public static final String MAINT = "@(#) 171452,180698";
    
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.remote.weaving.GetResourceRequest";
    
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
    // The name of the class
    private String className;
    
    // Constructor
    public GetResourceRequest(String className, int classLoaderToken, Request originalRequest) {
        // The superclass stores the token and copies the original request's correlator id, so the
        // response built in process is tied to that id.
        super(classLoaderToken, originalRequest);
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "GetResourceRequest(String className, int classLoaderToken, InstrumentClassRequest originalRequest)",
                    new Object[] {className, new Integer(classLoaderToken), originalRequest});
        }
        
        this.className = className;
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "GetResourceRequest(String className, int classLoaderToken, InstrumentClassRequest originalRequest)");
        }
    }
    
    /**
     * @see Request#getRequestType()
     */
    byte getRequestType() {
        // Fixed type code for this request kind.
        return 3;
    }
    
    /**
     * Method process
     * 
     * Does the work of this request.
     * 
     * @param ioManager
     */
    void process(IIOManager ioManager) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "process(IIOManager ioManager)",
                    ioManager);
        }
        
        // Stays false unless a stream was found and copied completely, and this flag alone decides
        // which response is sent.
        boolean bSuccess = false;
        byte[] resourceImage = null;
        
        // Get the class loader
        ClassLoader classLoader = ioManager.
        getClassLoaderMap().
        getRegisteredClassLoader(classLoaderToken);
        
        /*------------------------------------------------------------*
         * If we got a class loader, then fetch the resource content  *
         *------------------------------------------------------------*/
        if (classLoader != null) {            
            // Catches Throwable rather than only IOException, so even an Error during the read
            // ends in a failure response and does not escape process.
            try {    
                // Fetch the resource file as a stream from the class
                // loader. If found then convert the stream into byte
                // array for returning to the requester.
                InputStream is = classLoader.getResourceAsStream(className);
                
                // A null stream means the loader has no such resource; bSuccess stays false and
                // the failure response is sent.
                if (is != null) {
                    BufferedInputStream BIS = new BufferedInputStream(is);
                    
                    ByteArrayOutputStream BAOS = new ByteArrayOutputStream();
                    // The buffered stream must be closed (which flushes it) before toByteArray is
                    // called, or bytes still held in its buffer would be missing from the result.
                    BufferedOutputStream BOS = new BufferedOutputStream(BAOS);
                    
                    // Copy the file by reading a byte at a time
                    // from InputStream and then write the byte
                    // into the ByteArrayOutputStream
                    int nextChar = 0;
                    // read returns each byte as 0 to 255 and -1 at end of stream, so the >= 0 test
                    // copies every byte, including zeros; a 10-byte resource takes ten passes and
                    // yields a 10-element array.
                    while ((nextChar = BIS.read()) >= 0) {
                        BOS.write(nextChar);                
                    }
                    BIS.close();
                    BOS.close();
                    
                    // Set the resource as a byte[]
                    resourceImage = BAOS.toByteArray();
                    
                    // Set only after the whole copy has finished, so an exception partway through
                    // leaves the flag false.
                    bSuccess = true;
                    
                    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                        traceLogger.log(LogLevel.DEBUG_MAX, this,
                                "process(IIOManager ioManager)",
                                new StringBuffer("Retrieved class ").append(className).
                                append(" from class loader ").append(classLoader.toString()).toString());
                    }
                }
            }
            catch (Throwable t) {  
                // Log the failure; a failure response is sent below
                if (traceLogger.isLogging(LogLevel.ERROR))  {      
                    traceLogger.exception(LogLevel.ERROR, this, "process(IIOManager ioManager)",  t);
                }
            }
        }
        
        Response response = null;
        if (bSuccess) {
            // Success response: status byte 1, code 0, with the resource bytes attached. An empty
            // resource still counts as success and carries a zero-length array.
            response = new Response(this, (byte) 1, 0);
            response.setExtraData(resourceImage);
        } else {
            // Failure response: status byte 0, code 3, with no extra data.
            response = new Response(this, (byte) 0, 3);        
        }
        
        // Send the response back to the sender
        ioManager.send(response);
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "process(IIOManager ioManager)");
        }
    }
    
    /**
     * 
     * @return a description of this request
     */
    public String toString() {
        // Adds the resource name and the token to the base description, which helps tell requests
        // apart in trace output.
        StringBuffer SB = new StringBuffer(super.toString());
        SB.append(" Class Name is ").append(className);
        SB.append(" Class Loader Token is ").append(Integer.toString(classLoaderToken));
        return SB.toString();
    }
}
