package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.service.ProductVersion;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds information an actions that impact the product.
 */
public class UpdateEffectInfo implements Serializable {

    // Serial version id
    static final long serialVersionUID = 5602068202050284442L;

    private ArrayList       effectActionInfoList = new ArrayList(); 
    private ProductVersion  newVersion;
    private ArrayList       preparedFiles = new ArrayList();
    private String          updates = "";

    public UpdateEffectInfo() {
    }

    public void setEffectActionInfoList (ArrayList effectActionInfoList) {
        this.effectActionInfoList = effectActionInfoList;
    }

    public ArrayList getEffectActionInfoList() {
        return effectActionInfoList;
    }


    ProductVersion getNewVersion() {
        return newVersion;
    }

    void setNewVersion(ProductVersion newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * Names (relative to the product directory) of the files prepared for copying into the product.
     */
    public ArrayList getPreparedFiles() {
        return preparedFiles;
    }

    public void setPreparedFiles(ArrayList preparedFiles) {
        this.preparedFiles = preparedFiles;
    }

    /**
     * Called after the object has been read back: lists missing from an older stored form start empty.
     */
    public void afterLoad() {
        if (effectActionInfoList == null) {
            effectActionInfoList = new ArrayList();
        }
        if (preparedFiles == null) {
            preparedFiles = new ArrayList();
        }
    }

    /**
     * The versions of the updates, as the prepare step listed them (e.g. "7.1.0.1, 7.1.0.2").
     */
    public String getUpdatesAsString() {
        return updates == null ? "" : updates;
    }

    void setUpdates(String updates) {
        this.updates = updates;
    }

}
