package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.util.List;

import org.objectweb.asm.tree.ClassNode;

/**
 * A class named as custom instrumenter in a ClassesToModify of the configuration. The Probifier
 * makes one with its no-argument constructor for each class it weaves and hands it the class.
 */
public interface ICustomInstrumenter
{
	/**
	 * Modifies the class in cn.
	 * 
	 * @param classInfo the class being woven
	 * @param classType the type of the class ("system" or "application")
	 * @param CI the class as the injector handed it over
	 * @param parms the custom instrumenter parameters of the configuration
	 * @param classLoader the class loader the class is defined to
	 * @param bcmConfig the engine configuration
	 * @param callbackClasses the list of the callback classes applied to the class; a custom
	 * instrumenter adds the ICallbackClass objects it uses
	 * @param methodAliasManager the record of renamed methods
	 * @param cn the class
	 * @return <code>true</code> if the class was modified
	 */
	public boolean modifyClass( IClassInfo classInfo, String classType, BcmAnchor.ClassInfo CI, Object[] parms,
			ClassLoader classLoader, IBCMConfigRoot bcmConfig, List callbackClasses,
			IMethodAliasManager methodAliasManager, ClassNode cn )
		throws UnableToInstrumentException, ConfigurationNotAvailable;
}
