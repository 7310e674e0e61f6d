/*
 * Stand-in for the WebSphere 5.1 web container's servlet instance
 * (com.ibm.ws.webcontainer.servlet.StrictServletInstance): holds the application's servlet and
 * runs each request handed to it through that servlet's service method.
 */
package com.ibm.ws.webcontainer.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class StrictServletInstance {
	private final Servlet servlet;

	public StrictServletInstance(Servlet servlet) {
		this.servlet = servlet;
	}

	public void doService(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		servlet.service(request, response);
	}
}
