package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * A field whose stores get a callback after them.
 */
public interface IFindSetField {

	public String getFieldName();

	/**
	 * @return the name of a new field that gets the same value, or null.
	 */
	public String getAlsoSetFieldName();

	public ICallbackToInstrument getCallback();
}
