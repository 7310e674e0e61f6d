package com.ibm.tivoli.common.request;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.XML2Object;

import java.security.AccessControlException;

/**
 * class GenericRequest to create an object of inflight
 * or PAR request from XML file.
 */
public class GenericRequest {

    public final static String COPYRIGHT = 
	"Licensed Materials - Property of Example Vendor\n" +
	"\n" +
	"\n" +
	"(C) Copyright Example Vendor 2006 All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n" +
	"\n" +
	"@(#)36   1.4.1.1   common/src/java/com/ibm/tivoli/common/request/GenericRequest.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 10/29/09 20:03:22\n";

	public final static String ID =
		"@(#)36 1.4.1.1 common/src/java/com/ibm/tivoli/common/request/GenericRequest.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 10/29/09 20:03:22";

    public final static String MAINT=
		"@(#)PK94979";

    // XML file that store the information of inflight request
    public static final String inflightXML = "inflightrequest.xml";
    // XML file that store the information of PAR request
    public static final String parXML = "reportrequest.xml";
    // Object to store the inflight request record
    static volatile InflightRequest inReq;
    // Object to store the PAR request record
    static volatile PARRequest parReq;

	/**
	 * This method create an InflightRequest from XML file.
	 */
    static synchronized private void createInflightRequest(){
	// Checked again under the lock, so two threads racing past the unsynchronized check in
	// getInflightRequest build only one object.
	if(inReq == null){
	    InflightRequest req = new InflightRequest();
	    // An unset am.home yields a path beginning "null/etc/...".
	    String file = System.getProperty("am.home") + "/etc/veconfig/requesttype/" + inflightXML;
	    try {
	    // On failure the empty InflightRequest stays cached and is never reloaded.
	    XML2Object.convert(file, req);
	    } catch (Exception e){
		System.out.println(" Exception in creating XML2Object from XML File : " + file);
	    }
	    inReq = req;
	}
    }

    /** Public static method to get the InflightRequest object from XML file
     * or the object created previously.
     */
    public static InflightRequest getInflightRequest(){
		// Unsynchronized first check keeps later calls lock-free once the object exists.
		if(inReq == null){
	    	createInflightRequest();
		}
		return inReq;
    }

    /** Private static method to create PARRequest from XML file.
     */
    static synchronized private void createPARRequest(){
	if(parReq == null){
	    // Published only after loading, so other threads never see a partly filled object;
	    // if the property read below throws, a later call retries.
	    PARRequest req = new PARRequest();
	    String file = null;
        try {
			file = System.getProperty("am.home") + "/etc/veconfig/requesttype/" + parXML;
	    }catch(AccessControlException ace){ 
				System.out.println("ITCAM_Application:createPARRequest():" +
            ace.getClass().getName() + " occurred for System.getProperty(am.home); PAR Reports may not display data. Ensure that Java 2 Security is enabled.");
    			// Rethrown after the message, so the caller sees the security failure.
    			throw ace;
        } 

	    try {
	    	// A failed load leaves the empty PARRequest cached for the life of the class.
	    	XML2Object.convert(file, req);
	    } catch (Exception e){
				System.out.println("ITCAM_Application:createPARRequest():Exception in creating XML2Object from XML File : " + file + "; PAR Reports may not display data.");
	    }
	    parReq = req;
	}
    }

    /** Public static method to get the PARRequest from XML file
     * or the object created previously.
     */
    public static PARRequest getPARRequest(){
	if(parReq == null){
	    createPARRequest();
	}
	return parReq;
    }
}
