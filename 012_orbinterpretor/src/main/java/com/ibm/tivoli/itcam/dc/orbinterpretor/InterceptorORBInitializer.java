package com.ibm.tivoli.itcam.dc.orbinterpretor;

import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;

/**
 * Registers the Interceptor with an ORB as both its client and its server request interceptor.
 * An ORB runs it when the JVM (or the ORB's init properties) names it the portable interceptor
 * way: -Dorg.omg.PortableInterceptor.ORBInitializerClass.com.ibm.tivoli.itcam.dc.orbinterpretor.InterceptorORBInitializer
 */
public class InterceptorORBInitializer extends LocalObject implements ORBInitializer {

	public void pre_init(ORBInitInfo info) {
		Interceptor interceptor = new Interceptor();
		try {
			info.add_client_request_interceptor(interceptor);
			info.add_server_request_interceptor(interceptor);
		} catch (DuplicateName e) {
			Interceptor.TRC_LOGGER.exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel.ERROR, Interceptor.CLASSNAME, "pre_init(ORBInitInfo info)", e);
		}
	}

	public void post_init(ORBInitInfo info) {
	}
}
