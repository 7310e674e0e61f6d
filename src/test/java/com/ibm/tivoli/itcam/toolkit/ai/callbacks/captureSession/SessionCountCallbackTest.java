/*
 * Checks the turbo path of SessionCountCallback. A listener is registered with AspectManagerBoot,
 * an aspect-manager interface collects any MBeans created for aspects, and only then is the
 * callback class initialized; the listener is then attached to each collected MBean. AppSession
 * reports its own creation from its constructor, the test reports it a second time, then
 * invalidates it. The listener appends one line per event to a shared list, and exactly one
 * created line and one invalidated line are expected.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectMBeanInterface;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerInterface;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboHTTPSessionEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import org.junit.Test;

/**
 * Turbo mode (a session listener registered with the aspect manager before the session callback
 * starts, and attached to its aspect through the aspect's MBean interface): a session is reported
 * created once, however often its creation is reported, and invalidated once.
 */
public class SessionCountCallbackTest {

	/** A session class as the engine leaves it: with the field that holds its RefToSession */
	public static class AppSession implements HttpSession {
		/**
		 * Holds the RefToSession, per the class comment; nothing in the test reads it.
		 */
		Object _cynRefToSession;

		public AppSession() {
			SessionCountCallback.afterSessionCreate(AppSession.class.getName(), this, null);
		}

		public void invalidate() {
			SessionCountCallback.afterSessionInvalidate(this, null);
		}

		public long getCreationTime() { return 0; }
		public String getId() { return "s1"; }
		public long getLastAccessedTime() { return 0; }
		public ServletContext getServletContext() { return null; }
		public void setMaxInactiveInterval(int interval) {}
		public int getMaxInactiveInterval() { return 0; }
		public HttpSessionContext getSessionContext() { return null; }
		public Object getAttribute(String name) { return null; }
		public Object getValue(String name) { return null; }
		public Enumeration getAttributeNames() { return null; }
		public String[] getValueNames() { return null; }
		public void setAttribute(String name, Object value) {}
		public void putValue(String name, Object value) {}
		public void removeAttribute(String name) {}
		public void removeValue(String name) {}
		public boolean isNew() { return true; }
	}

	/**
	 * Static so the anonymous listener can append to it; it is never cleared.
	 */
	static final List events = new ArrayList();

	static final ITurboHTTPSessionEventListener listener = new ITurboHTTPSessionEventListener() {
		public boolean edgeRequestsVisible(short appId, String correlator) { return true; }
		public boolean nestedRequestsVisible(short appId, String correlator) { return true; }

		public void httpSessionCreated(Object session, String notification, String[] properties, Object[] values) {
			// notification is expected to be the session class name passed to afterSessionCreate.
			events.add("created " + ((HttpSession) session).getId() + " " + notification);
		}

		public void httpSessionInvalidated(Object session, String notification, String[] properties, Object[] values) {
			events.add("invalidated " + ((HttpSession) session).getId() + " " + notification);
		}
	};

	@Test
	public void aSessionIsCountedOnceAndReportedInvalidated() throws Exception {
		RecordedTransactions.recorder();
		final List mbeans = new ArrayList();
		// Registered before the initialization below, so MBeans created then are collected.
		AspectManagerBoot.getInstance().registerAspectManagerInterface(new IAspectManagerInterface() {
			public void createMBeanForAspect(IAspectMBeanInterface mbean) {
				mbeans.add(mbean);
			}
		});
		AspectManagerBoot.getInstance().registerTurboListener(listener);
		// Forces class initialization at this point, after both registrations.
		Class.forName(SessionCountCallback.class.getName());
		for (int i = 0; i < mbeans.size(); i++) {
			((IAspectMBeanInterface) mbeans.get(i)).registerTurboListener(listener);
		}

		AppSession session = new AppSession();
		// A second report of the same session; the test expects it to add no event.
		SessionCountCallback.afterSessionCreate(AppSession.class.getName(), session, null);
		session.invalidate();

		String name = AppSession.class.getName();
		// Exactly two lines, created then invalidated, both with id s1 and the class name.
		assertEquals(2, events.size());
		assertEquals("created s1 " + name, events.get(0));
		assertEquals("invalidated s1 " + name, events.get(1));
	}
}
