package com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config;

/**
 * Maps the requests of an application to the names they are reported under.
 */
public interface IRequestMapper {
	/**
	 * Returns the URI and URL an HTTP request is reported under, in that order.
	 */
	public String[] remapHttpRequest(String uri, String url);
}
