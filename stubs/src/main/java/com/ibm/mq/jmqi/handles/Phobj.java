/*
 * Stand-in for the MQ JMQI object handle pointer (com.ibm.mq.jmqi.handles.Phobj): where MQOPEN
 * puts the handle it opens.
 */
package com.ibm.mq.jmqi.handles;

public class Phobj {
	private Hobj hobj;

	public Hobj getHobj() {
		return hobj;
	}

	public void setHobj(Hobj hobj) {
		this.hobj = hobj;
	}
}
