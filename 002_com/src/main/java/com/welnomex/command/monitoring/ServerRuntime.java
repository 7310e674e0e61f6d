package com.welnomex.command.monitoring;

/**
 * Monitoring data object handed to the command agent; the application-server adapters return
 * their own sub-interfaces (for WebSphere, com.welnomex.ws50.monitoring) that carry the getters.
 */
public interface ServerRuntime extends java.io.Serializable {
}
