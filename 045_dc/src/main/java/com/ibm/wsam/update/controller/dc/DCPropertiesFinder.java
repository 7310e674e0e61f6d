package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.util.List;

/**
 * Finds the servers configured before the configured servers file existed: each runtime
 * directory <home>/runtime/<name> that still holds its dcInput.txt.
 */
public class DCPropertiesFinder {

    private static final String DC_PROP_FILES = "**/runtime/*/dcInput.txt";

    private String dcRoot;

    public DCPropertiesFinder(String dcRoot) {
        this.dcRoot = dcRoot;
    }

    /**
     * Returns the absolute names of the dcInput.txt files found.
     */
    public String[] findDcPropFiles() {
        List files = new FilePattern(DC_PROP_FILES).findMatchingFies(dcRoot);
        String[] result = new String[files.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new File(dcRoot, (String) files.get(i)).getAbsolutePath();
        }
        return result;
    }
}
