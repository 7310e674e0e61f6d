package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;

/**
 * Product environment of WSAM: the installer inputs are the properties the product's installer
 * stored under the product directory, logs/ibm_am_installer_dc/dcInputs.txt for a data collector
 * and logs/ibm_am_installer_ms/msInputs.txt for a managing server.
 */
public class ProductEnvironmentWsam extends ProductEnvironment {

    public ProductEnvironmentWsam(UpdateContext updateContext) throws UpdateException {
        super(updateContext);
        String propsFile = updateContext.isDcProduct()
            ? "/logs/ibm_am_installer_dc/dcInputs.txt"
            : "/logs/ibm_am_installer_ms/msInputs.txt";
        readInstallerInputs(updateContext.getProductDir() + propsFile.replace('/', File.separatorChar));
    }

    /**
     * The EAR of an application has the application's name.
     */
    public String getVeEarName(String appName) {
        return appName;
    }
}
