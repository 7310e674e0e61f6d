package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * This corresponds to the class-pre-load-search-directory-set element.
 *
 */
public interface IClassPreLoadSearchDirectorySet {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)70 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IClassPreLoadSearchDirectorySet.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/1/08 21:42:41";
    String MAINT = "@(#) 190660 ";

    /**
     * Returns the directories to search.
     *
     * @return the directories to search.
     */
    String[] getSearchDirs();
}
