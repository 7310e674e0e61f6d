/*
 * Stand-in for the MQ JMQI int pointer (com.ibm.mq.jmqi.handles.Pint): an int result of an MQ
 * call (completion code, reason, data length).
 */
package com.ibm.mq.jmqi.handles;

public class Pint {
	public int x;
}
