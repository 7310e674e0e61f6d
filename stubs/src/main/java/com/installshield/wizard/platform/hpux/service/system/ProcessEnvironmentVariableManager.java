/*
 * Stand-in for the HP-UX platform's running-process environment editor
 * (com.installshield.wizard.platform.hpux.service.system); see the common one.
 */
package com.installshield.wizard.platform.hpux.service.system;

public class ProcessEnvironmentVariableManager extends com.installshield.wizard.platform.common.environment.ProcessEnvironmentVariableManager {
}
