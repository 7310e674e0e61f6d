package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * A class whose definition the engine replaces by the toolkit's own copy.
 */
public interface IForceClassDefinition extends IDynamicallyDefinedClass {
}
