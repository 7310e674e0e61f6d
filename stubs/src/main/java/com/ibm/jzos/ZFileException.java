/*
 * Stand-in for the z/OS Java toolkit's file exception (com.ibm.jzos.ZFileException): z/OS is
 * not here.
 */
package com.ibm.jzos;

import java.io.IOException;

public class ZFileException extends IOException {
	public ZFileException(String message) {
		super(message);
	}
}
