package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.service.ProductVersion;

import java.util.ArrayList;

/**
 * Stores previously calculated information for the PrepareInstall step 
 * to be used in the Install step.
 */

public class InstallUpdateInfo extends UpdateEffectInfo
{
    final static long serialVersionUID = -3984638903317828013L;

    /**
     * Starts empty; setUpdates replaces it with the caller's list without copying.
     */
    private ArrayList updates = new ArrayList(); 

    /**
     * The result version.
     */
    private ProductVersion resultVersion;

    /**
     * The initial version: the version before this action is performed.
     */
    private ProductVersion initialVersion;

    /**
     * Returns the live list rather than a copy.
     */
    ArrayList getUpdates()
    {
        return updates;
    }
    
    void setUpdates(ArrayList updates)
    {
        this.updates = updates;
    }

    public ProductVersion getInitialVersion()
    {
        return initialVersion;
    }

    public void setInitialVersion(ProductVersion initialVersion)
    {
        this.initialVersion = initialVersion;
    }
}
