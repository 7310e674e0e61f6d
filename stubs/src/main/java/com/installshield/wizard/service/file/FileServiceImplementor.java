/*
 * Stand-in for the installer framework's file service implementation interface
 * (com.installshield.wizard.service.file): what a platform file service implements.
 */
package com.installshield.wizard.service.file;

public interface FileServiceImplementor extends FileService {
}
