/*
 * Stand-in for the Solaris platform's running-process environment editor
 * (com.installshield.wizard.platform.solaris.util); see the common one.
 */
package com.installshield.wizard.platform.solaris.util;

public class ProcessEnvironmentVariableManager extends com.installshield.wizard.platform.common.environment.ProcessEnvironmentVariableManager {
}
