/*
 * Describes one class file found for loading: its class name, its bytes, the CodeSource to go with
 * it, and a close method. Implementations decide where the bytes come from and what close
 * releases.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.classloader;

import java.io.IOException;
import java.security.CodeSource;

public interface ILoadedClassFile {
    public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n" +
                                           "\n" +
                                           "5724-L62\n" +
                                           "\n" +
                                           "(C) Copyright ACME Corp. 2004, 2006 All Rights Reserved.\n" +
                                           "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n";
    public static final String ID = "@(#)75 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/classloader/ILoadedClassFile.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/21/08 18:53:06";
    public static final String MAINT = "@(#) 184067";

    public abstract String getClassName();

    /**
     * Declared to throw IOException, so every caller must handle a failed read of the bytes.
     */
    public abstract byte[] getClassFileImage() throws IOException;

    public abstract CodeSource getCodeSource();

    public abstract void close();

}
