package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * The selection of classes that an IClassesToModify applies to.
 */
public interface IClassSelection {
}
