package com.ibm.tivoli.logging.jflt;

/**
 * A JFLT log manager that exposes the provider's own log manager, whose
 * handlers LogUtil configures (directories, encoding).
 */
public interface IExtendedLogManager {
	/**
	 * @return The provider's log manager implementation.
	 */
	Object getLogManagerImpl();
}
