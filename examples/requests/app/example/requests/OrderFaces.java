/*
 * Supplies the pieces FacesServlet asks for on each request: a faces context wrapping the servlet
 * request and response, and a lifecycle whose execute and render phases FacesServlet calls in that
 * order. Execute copies the request parameter view into a request attribute of the same name, and
 * render reads that attribute back and prints it to the servlet response. The two phases share no
 * field; the request attributes carry the value between them. The faces context registers itself
 * as the thread's current instance when built and clears that on release.
 */
package example.requests;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.render.RenderKit;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The JSF implementation of the JSF run (no JSF implementation is a dependency of the build, only
 * the API whose FacesServlet drives it): a lifecycle that takes the view name from the request
 * and renders it as text, its factory, and a faces context on the servlet request and response.
 */
public class OrderFaces {

	/**
	 * Holds no per-request state, so the factory can hand the one instance to every request.
	 */
	public static class OrderLifecycle extends Lifecycle {
		public void execute(FacesContext context) throws FacesException {
			ExternalContext external = context.getExternalContext();
			// For ?view=cart this stores cart under the attribute view; without the parameter the
			// value is null, and the servlet API's setAttribute with null removes the attribute,
			// so render prints rendered null.
			external.getRequestMap().put("view", external.getRequestParameterMap().get("view"));
		}

		public void render(FacesContext context) throws FacesException {
			ExternalContext external = context.getExternalContext();
			// Writes through the servlet response's own writer, since this faces context offers no
			// ResponseWriter.
			try {
				((HttpServletResponse) external.getResponse()).getWriter().print("rendered " + external.getRequestMap().get("view"));
			} catch (IOException e) {
				// The IOException is wrapped because render may only throw FacesException.
				throw new FacesException(e);
			}
		}

		/**
		 * Phase listeners are neither kept nor called.
		 */
		public void addPhaseListener(PhaseListener listener) {
		}

		public void removePhaseListener(PhaseListener listener) {
		}

		public PhaseListener[] getPhaseListeners() {
			return new PhaseListener[0];
		}
	}

	public static class OrderLifecycleFactory extends LifecycleFactory {
		/**
		 * One lifecycle serves every id and every request.
		 */
		private final Lifecycle lifecycle = new OrderLifecycle();

		public void addLifecycle(String id, Lifecycle lifecycle) {
			// Refused, so the default id stays the only one listed.
			throw new UnsupportedOperationException();
		}

		public Lifecycle getLifecycle(String id) {
			// Any id, even an unknown one, gets the same lifecycle.
			return lifecycle;
		}

		public Iterator getLifecycleIds() {
			return Collections.singleton(DEFAULT_LIFECYCLE).iterator();
		}
	}

	public static class OrderFacesContextFactory extends FacesContextFactory {
		/**
		 * Casts the arguments to servlet types, so any other kind of context, request or response
		 * fails with ClassCastException; the lifecycle argument is ignored, and each call builds a
		 * new context.
		 */
		public FacesContext getFacesContext(Object context, Object request, Object response, Lifecycle lifecycle) {
			return new OrderFacesContext(new OrderExternalContext((ServletContext) context, (HttpServletRequest) request,
				(HttpServletResponse) response));
		}
	}

	public static class OrderFacesContext extends FacesContext {
		private final ExternalContext external;

		OrderFacesContext(ExternalContext external) {
			this.external = external;
			// From here FacesContext.getCurrentInstance() returns this context on the constructing
			// thread.
			setCurrentInstance(this);
		}

		public ExternalContext getExternalContext() { return external; }
		/**
		 * Clearing the thread's current instance keeps a pooled request thread from carrying this
		 * context into its next request.
		 */
		public void release() { setCurrentInstance(null); }
		/**
		 * Application, render kit, response stream, response writer and view root are all absent:
		 * their getters return null and their setters throw.
		 */
		public Application getApplication() { return null; }
		public Iterator getClientIdsWithMessages() { return Collections.emptyList().iterator(); }
		public FacesMessage.Severity getMaximumSeverity() { return null; }
		public Iterator getMessages() { return Collections.emptyList().iterator(); }
		public Iterator getMessages(String clientId) { return Collections.emptyList().iterator(); }
		public RenderKit getRenderKit() { return null; }
		public boolean getRenderResponse() { return false; }
		public boolean getResponseComplete() { return false; }
		public ResponseStream getResponseStream() { return null; }
		public void setResponseStream(ResponseStream stream) { throw new UnsupportedOperationException(); }
		public ResponseWriter getResponseWriter() { return null; }
		public void setResponseWriter(ResponseWriter writer) { throw new UnsupportedOperationException(); }
		public UIViewRoot getViewRoot() { return null; }
		public void setViewRoot(UIViewRoot root) { throw new UnsupportedOperationException(); }
		public void addMessage(String clientId, FacesMessage message) { throw new UnsupportedOperationException(); }
		/**
		 * Neither call records anything, so getRenderResponse and getResponseComplete stay false.
		 */
		public void renderResponse() {}
		public void responseComplete() {}
	}

	/** The servlet request and response as external context; only what OrderLifecycle uses is offered */
	public static class OrderExternalContext extends ExternalContext {
		private final ServletContext context;
		private final HttpServletRequest request;
		private final HttpServletResponse response;

		OrderExternalContext(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
			this.context = context;
			this.request = request;
			this.response = response;
		}

		public Object getContext() { return context; }
		public Object getRequest() { return request; }
		public Object getResponse() { return response; }
		/**
		 * Each call returns a new map object, but every one reads and writes the request's
		 * attributes, so a value put during execute is found by a get during render.
		 */
		public Map getRequestMap() {
			return new java.util.AbstractMap() {
				// AbstractMap builds size, iteration and containsKey on entrySet, so only get and
				// put work on this map.
				public Set entrySet() { throw new UnsupportedOperationException(); }
				public Object get(Object key) { return request.getAttribute((String) key); }
				// Returns null instead of the attribute's previous value.
				public Object put(Object key, Object value) { request.setAttribute((String) key, value); return null; }
			};
		}
		/**
		 * Read-only, since AbstractMap's put throws UnsupportedOperationException; get returns
		 * only a parameter's first value, or null when it is absent.
		 */
		public Map getRequestParameterMap() {
			return new java.util.AbstractMap() {
				public Set entrySet() { throw new UnsupportedOperationException(); }
				public Object get(Object key) { return request.getParameter((String) key); }
			};
		}
		public String getRequestContextPath() { return request.getContextPath(); }
		public String getRequestPathInfo() { return request.getPathInfo(); }
		public String getRequestServletPath() { return request.getServletPath(); }
		public void dispatch(String path) { throw new UnsupportedOperationException(); }
		/**
		 * No URL rewriting: the three encode methods return their argument unchanged.
		 */
		public String encodeActionURL(String url) { return url; }
		public String encodeNamespace(String name) { return name; }
		public String encodeResourceURL(String url) { return url; }
		public Map getApplicationMap() { throw new UnsupportedOperationException(); }
		public String getAuthType() { return request.getAuthType(); }
		public String getInitParameter(String name) { return context.getInitParameter(name); }
		public Map getInitParameterMap() { throw new UnsupportedOperationException(); }
		public String getRemoteUser() { return request.getRemoteUser(); }
		public Map getRequestCookieMap() { throw new UnsupportedOperationException(); }
		public Map getRequestHeaderMap() { throw new UnsupportedOperationException(); }
		public Map getRequestHeaderValuesMap() { throw new UnsupportedOperationException(); }
		public Locale getRequestLocale() { return request.getLocale(); }
		public Iterator getRequestLocales() { throw new UnsupportedOperationException(); }
		public Iterator getRequestParameterNames() { throw new UnsupportedOperationException(); }
		public Map getRequestParameterValuesMap() { throw new UnsupportedOperationException(); }
		public URL getResource(String path) throws java.net.MalformedURLException { return context.getResource(path); }
		public InputStream getResourceAsStream(String path) { return context.getResourceAsStream(path); }
		public Set getResourcePaths(String path) { return context.getResourcePaths(path); }
		public Object getSession(boolean create) { return request.getSession(create); }
		public Map getSessionMap() { throw new UnsupportedOperationException(); }
		public Principal getUserPrincipal() { return request.getUserPrincipal(); }
		public boolean isUserInRole(String role) { return request.isUserInRole(role); }
		public void log(String message) { context.log(message); }
		public void log(String message, Throwable exception) { context.log(message, exception); }
		public void redirect(String url) throws IOException { response.sendRedirect(url); }
	}
}
