/*
 * Serializable holder for one entry of the EAR list: the application name and the EAR file path,
 * which the deployers resolve against the product directory.
 */
package com.ibm.wsam.update.action.updateve;

import java.io.Serializable;

/**
 * Action definition of updating the product ear file
 */
public class UveEarDefinition implements Serializable {
	static final long serialVersionUID = -5195055412892148225L;

	private String fileName;

	private String appName;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getFile() {
		return fileName;
	}

	public void setFile(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Begins with a newline and two tabs, so each entry lands on its own indented line when
	 * several are concatenated.
	 */
	public String toString() {
		return "\n\t\tEar:AppName = " + appName + " & File = " + fileName;
	}

}
