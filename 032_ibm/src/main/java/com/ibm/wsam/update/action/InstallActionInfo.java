/*
 * Marks an action info that is usable in both the prepare and the effect phases.
 */
package com.ibm.wsam.update.action;

public interface InstallActionInfo extends EffectActionInfo, PrepareActionInfo {
    
}
