/*
 * Stand-in for the installer framework's pure-Java security service
 * (com.installshield.wizard.service.security): the base of the platform user and group services.
 */
package com.installshield.wizard.service.security;

import com.installshield.wizard.service.ServiceImplementor;

public abstract class PureJavaSecurityServiceImpl extends ServiceImplementor {
}
