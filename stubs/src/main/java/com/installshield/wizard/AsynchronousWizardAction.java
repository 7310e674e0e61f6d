/*
 * Stand-in for the installer framework's asynchronous wizard action
 * (com.installshield.wizard.AsynchronousWizardAction): a wizard action the framework runs in
 * its own thread; this stand-in runs it in the caller's thread.
 */
package com.installshield.wizard;

public abstract class AsynchronousWizardAction extends WizardAction {
}
