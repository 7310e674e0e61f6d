/*
 * Stand-in for the installer framework's JVM service base
 * (com.installshield.wizard.platform.common.jvmservice): the service that names a platform's
 * launcher and JVM verifier resources.
 */
package com.installshield.wizard.platform.common.jvmservice;

import com.installshield.wizard.service.ServiceImplementor;

public abstract class AbstractJVMServiceImpl extends ServiceImplementor {
}
