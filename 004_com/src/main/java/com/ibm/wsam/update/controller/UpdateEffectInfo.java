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
     * Always empty whatever the list holds.
     */
    public String getUpdatesAsString() {
        return "";
    }

}
