/*
 * Checks a class file image with the BCEL verifier, running its first two passes, and reports
 * whether both passed. The bytes are parsed into a JavaClass and stored in BCEL's shared
 * Repository under the class name, replacing any earlier entry. The verifier for that name is then
 * flushed so it does not reuse results from an earlier check. A failed pass is logged at ERROR
 * level with the verifier's message, and exceptions thrown while parsing or verifying are logged
 * rather than passed on.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IClassVerifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.apache.bcel.Repository;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.verifier.VerificationResult;
import org.apache.bcel.verifier.Verifier;
import org.apache.bcel.verifier.VerifierFactory;

public class LightBcmClassVerifier implements IClassVerifier{
	
    public static final String COPYRIGHT =
    "Licensed Materials - Property of Example Vendor\n" +
    "\n" +
    "5724-L62\n" +
    "\n" +
    "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	public static final String ID = "@(#)15 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/LightBcmClassVerifier.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/27/07 11:59:16";
	
	public static final String MAINT = "@(#) 157956";
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bcm.LightBcmClassVerifier";
	
	private static final ITraceLogger traceLogger = 
    	ProxyLogger.getTraceLogger(TRACE_LOGGER);

	static {
		// Runs once when the class is loaded, so verification starts from an empty Repository
		// cache.
		Repository.clearCache();
	}
	
	
	public LightBcmClassVerifier() {
		if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "LightBcmClassVerifier()");
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "LightBcmClassVerifier()");
		}
	}

	/**
	 * Starts out true and becomes false only when pass 1 or pass 2 reports a status other than
	 * VERIFIED_OK.
	 */
	public boolean verifyClass(String className, byte[] classFileImage) {
		if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "verifyClass(String className, byte[] classFileImage)",
					new Object[]{className, classFileImage});
		}		
		
		boolean verificationOK = true;
		
        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(classFileImage));
        
        try {
            ClassParser parser = new ClassParser(bis, className);
            JavaClass javaClass = parser.parse();

            // Failures while removing a previous copy of the class are only traced, and
            // verification goes on with the new bytes.
            try {
            	Repository.removeClass(className);                
            }
            catch(Throwable t) {
                if(traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                    traceLogger.exception(LogLevel.DEBUG_MAX, this, "verifyClass(String className, byte[] classFileImage)", t);                
                }            	
            }
            
            // The verifier finds classes by name in the Repository, so the freshly parsed class
            // must be added before getVerifier is called.
            Repository.addClass(javaClass);

            Verifier verifier = VerifierFactory.getVerifier(className);
            // Discards any pass results cached under this class name, so they cannot stand in for
            // the new bytes.
            verifier.flush();

            String message = null;
            int length = javaClass.getMethods().length;

            VerificationResult    
                pass1Result = verifier.doPass1();

            if(pass1Result.getStatus() != VerificationResult.VERIFIED_OK) {                    
                verificationOK = false;
                message = pass1Result.getMessage();
            }
            else {
                // Pass 2 runs only after pass 1 succeeds, so the message reported always comes
                // from the first pass that failed.
                VerificationResult 
                    pass2Result = verifier.doPass2();
                
                if(pass2Result.getStatus() != VerificationResult.VERIFIED_OK) {
                    verificationOK = false;
                    message = pass2Result.getMessage();
                }                    
            }

            if(!verificationOK) {
            	// A failing pass may carry no message, so "Unknown" keeps the log line readable.
            	if(message == null) {
            		message = "Unknown";
            	}

                if(traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.log(LogLevel.ERROR, this, "verifyClass(String className, byte[] classFileImage)", 
                            new StringBuffer("Class ").append(className).append(" was woven incorrectly: ")
                            .append(message).toString());
                }

            }
            
        }
        catch(Throwable t) {
            if(traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "verifyClass(String className, byte[] classFileImage)", t);                
            }            
        }
        finally {
            if(bis != null) {
                try {
                    bis.close();
                }
                catch(Throwable t) {
                    if(traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, this, "verifyClass(String className, byte[] classFileImage)", t);                
                    }                    
                }
            }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "verifyClass(String className, byte[] classFileImage)", 
					verificationOK);
		}   
		        
		return verificationOK;
	}
}
