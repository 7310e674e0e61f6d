package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.util.Iterator;
import java.util.Map;

/**
 * Helpers shared by the aspect manager and the callbacks
 */
public class Utilities
{
	/**
	 * Returns whether the class, one of its superclasses or one of the interfaces they implement
	 * (directly or through other interfaces) has the given name.
	 */
	public static boolean doesClassImplement(Class theClass, String interfaceName)
	{
		for (Class c = theClass; c != null; c = c.getSuperclass()) {
			if (c.getName().equals(interfaceName)) {
				return true;
			}
			Class[] interfaces = c.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				if (doesClassImplement(interfaces[i], interfaceName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes a dump of the stacks of all threads (a java core) to standard error.
	 */
	public static void createJavaCore()
	{
		StringBuffer sb = new StringBuffer("Java core at ").append(new java.util.Date()).append('\n');
		Map allStacks = Thread.getAllStackTraces();
		for (Iterator iter = allStacks.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			Thread thread = (Thread) entry.getKey();
			sb.append('"').append(thread.getName()).append("\" state=").append(thread.getState()).append('\n');
			StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
			for (int i = 0; i < stack.length; i++) {
				sb.append("\tat ").append(stack[i]).append('\n');
			}
		}
		System.err.print(sb.toString());
	}
}
