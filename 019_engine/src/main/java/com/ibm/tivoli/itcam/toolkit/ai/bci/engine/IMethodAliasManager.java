package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import org.objectweb.asm.tree.MethodNode;

/**
 * Remembers the original name of each method that instrumentation renames, so that callbacks
 * report the name the application wrote.
 */
public interface IMethodAliasManager
{
	/**
	 * Records that method, first named originalName, is now named newMethodName.
	 */
	public void methodRenamed( MethodNode method, String originalName, String newMethodName );

	/**
	 * @return the name the method had before it was renamed, or its current name.
	 */
	public String getOriginalMethodName( MethodNode method );
}
