/*
 * Stand-in for WebSphere's web container servlet wrapper
 * (com.ibm.ws.webcontainer.servlet.ServletWrapper): a named servlet that requests are handed to.
 */
package com.ibm.ws.webcontainer.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ServletWrapper {
	private final String servletName;
	private final Servlet target;

	public ServletWrapper(String servletName, Servlet target) {
		this.servletName = servletName;
		this.target = target;
	}

	public String getServletName() {
		return servletName;
	}

	public Object getTarget() {
		return target;
	}

	public void handleRequest(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		target.service(request, response);
	}
}
