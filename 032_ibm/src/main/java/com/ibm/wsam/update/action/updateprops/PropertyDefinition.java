package com.ibm.wsam.update.action.updateprops;

import java.io.Serializable;

/**
 * One property change of a property files group: the key, its new value, or removal of the key.
 */
public class PropertyDefinition implements Cloneable, Serializable {

	static final long serialVersionUID = 4086235417522364839L;
	private String key;
	private String value;
	private boolean remove;

	public PropertyDefinition() {
	}

	public void setProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean getRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
