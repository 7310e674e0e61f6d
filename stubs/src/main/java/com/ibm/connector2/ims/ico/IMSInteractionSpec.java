/*
 * Stand-in for IMS Connector for Java's interaction spec (com.ibm.connector2.ims.ico.IMSInteractionSpec):
 * the interaction verb of a call through IMS Connect.
 */
package com.ibm.connector2.ims.ico;

public class IMSInteractionSpec {
	public static final int SYNC_SEND_RECEIVE = 1;

	private int interactionVerb = SYNC_SEND_RECEIVE;

	public int getInteractionVerb() {
		return interactionVerb;
	}

	public void setInteractionVerb(int interactionVerb) {
		this.interactionVerb = interactionVerb;
	}
}
