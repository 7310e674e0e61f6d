package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

/**
 * Sizes used to estimate the memory taken by objects of this JVM
 */
public class MemorySizes {

	private static final boolean is64Bit = "64".equals(System.getProperty("sun.arch.data.model"));

	/**
	 * Size of an object reference
	 */
	public static int getPointerSize() {
		return is64Bit ? 8 : 4;
	}

	/**
	 * Size of the header of an object
	 */
	public static int getClassSize() {
		return is64Bit ? 16 : 8;
	}

	/**
	 * Size of a field of the given primitive type
	 */
	public static int getPrimitiveFieldSize(Class type) {
		if (type == Long.TYPE || type == Double.TYPE) {
			return 8;
		} else if (type == Integer.TYPE || type == Float.TYPE) {
			return 4;
		} else if (type == Short.TYPE || type == Character.TYPE) {
			return 2;
		} else if (type == Byte.TYPE || type == Boolean.TYPE) {
			return 1;
		}
		return getPointerSize();
	}
}
