/*
 * Stand-in for the installer framework's system utility implementation interface
 * (com.installshield.wizard.service.system): what a platform system utility service implements.
 */
package com.installshield.wizard.service.system;

public interface SystemUtilServiceImplementor extends SystemUtilService {
}
