/*
 * Wizard action that passes itself and the event to the shared UpdateController, which does the
 * actual installation.
 */
package com.ibm.wsam.update.is.wizard.action;

import com.ibm.wsam.update.controller.UpdateController;
import com.ibm.wsam.update.exception.UpdateException;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;

/**
    Wizard action that runs the update installation through UpdateController.
 */
public class InstallUpdateAction extends AsynchronousWizardAction {
    
    public InstallUpdateAction() {
    }
    
    public void execute( WizardBeanEvent event ) {
        try {
            UpdateController.get().execute(this, event);
        } catch (UpdateException e) {
            // The checked exception is wrapped in an unchecked one, keeping its message and cause,
            // because execute cannot declare it.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    
}
