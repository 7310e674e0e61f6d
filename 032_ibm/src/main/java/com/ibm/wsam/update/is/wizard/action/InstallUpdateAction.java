package com.ibm.wsam.update.is.wizard.action;

import com.ibm.wsam.update.controller.UpdateController;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;

/**
    Wizard action that runs the update installation through UpdateController.
 */
public class InstallUpdateAction extends AsynchronousWizardAction {
    
    public InstallUpdateAction() {
    }
    
    public void execute( WizardBeanEvent event ) {
        UpdateController.get().execute(this, event);
    }
    
}
