/*
 * Stand-in for the portal's gateway servlet (com.ibm.wps.engine.Servlet): a GET request selects
 * one of the portal's pages (page name to content node) by its "page" parameter and is answered
 * with the page's title; a request for an unknown page fails.
 */
package com.ibm.wps.engine;

import com.ibm.portal.content.ContentNode;
import com.ibm.portal.runtime.RuntimeContext;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Servlet extends HttpServlet {
	private final Map pages;

	public Servlet(Map pages) {
		this.pages = pages;
	}

	protected void doGet(final HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ContentNode page = (ContentNode) getSelectedNode(new RuntimeContext() {
			public HttpServletRequest getRequest() {
				return request;
			}
		});
		if (page == null) {
			throw new ServletException("No page " + request.getParameter("page"));
		}
		response.getWriter().print(page.getTitle(request.getLocale()));
	}

	protected Object getSelectedNode(RuntimeContext context) {
		return pages.get(context.getRequest().getParameter("page"));
	}
}
