package com.ibm.tivoli.itcam.tema.was;

/**
 * Configuration of the running WebSphere server as the log-file search needs it: the files the
 * JVM's standard output and standard error are redirected to (null when not known).
 */
public interface WasConfigMBean {

	public String getJVStdoutFileName();

	public String getJVStderrFileName();
}
