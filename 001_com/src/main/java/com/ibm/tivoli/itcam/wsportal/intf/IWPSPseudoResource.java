package com.ibm.tivoli.itcam.wsportal.intf;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;

/**
 * The one object that stands for a portal resource known only by a string (a page URI, a
 * portlet title); it keeps the remembered object made for that resource.
 */
public interface IWPSPseudoResource {
	String getResourceString();

	IRememberedObject getRememberedObject();

	void setRememberedObject(IRememberedObject rememberedObject);
}
