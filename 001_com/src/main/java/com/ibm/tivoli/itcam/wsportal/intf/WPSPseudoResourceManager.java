package com.ibm.tivoli.itcam.wsportal.intf;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one pseudo resource per resource string, so that every request for the same page or
 * portlet finds the same remembered object.
 */
public class WPSPseudoResourceManager {

	private static final WPSPseudoResourceManager instance = new WPSPseudoResourceManager();

	private final Map resources = new HashMap();

	static class PseudoResource implements IWPSPseudoResource {
		private final String resourceString;
		private IRememberedObject rememberedObject;

		PseudoResource(String resourceString) {
			this.resourceString = resourceString;
		}

		public String getResourceString() {
			return resourceString;
		}

		public synchronized IRememberedObject getRememberedObject() {
			return rememberedObject;
		}

		public synchronized void setRememberedObject(IRememberedObject rememberedObject) {
			this.rememberedObject = rememberedObject;
		}

		public String toString() {
			return resourceString;
		}
	}

	public static WPSPseudoResourceManager getInstance() {
		return instance;
	}

	/**
	 * The pseudo resource of the string, made on first use; null for a null string
	 */
	public synchronized IWPSPseudoResource getPseudoResourceForString(String resourceString) {
		if (resourceString == null) {
			return null;
		}
		IWPSPseudoResource resource = (IWPSPseudoResource) resources.get(resourceString);
		if (resource == null) {
			resource = new PseudoResource(resourceString);
			resources.put(resourceString, resource);
		}
		return resource;
	}
}
