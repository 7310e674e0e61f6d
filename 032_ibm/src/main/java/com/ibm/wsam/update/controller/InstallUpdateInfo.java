package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.pkg.UpdateHeaderDefinition;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.ProductVersion;

import java.util.ArrayList;
import java.util.Iterator;

/**
* Class <code>InstallUpdateInfo</code> defines the effects to be done against the product 
* to install updates.
*/
public class InstallUpdateInfo extends UpdateEffectInfo {
	
	/**
	 * Fixed so installInfo files written earlier still deserialize after class changes.
	 */
	static final long serialVersionUID = -3984638903317828013L;
	
	//List of UpdateVersion objects installed during current update.
	private ArrayList updates = new ArrayList();
	private ArrayList updateHeaders = new ArrayList();

	private ProductVersion resultVersion;
	
	//version before instalaltion. 
	private ProductVersion initialVersion;
	
	/**
	 * Returns list of included update headers.
	 * This method works correctly only after {@link UpdateEffectInfo#setNewVersion} was called.
	 * @return list of UpdateHeaderDefinition objects installed during current update.
	 */
	ArrayList getUpdateHeaders() {
		// Fields may be null after deserializing an object that lacked them, so they are recreated
		// here.
		if(updateHeaders == null){
			updateHeaders = new ArrayList();
		}
		if(updates == null){
			updates = new ArrayList();
		}
		// With no stored headers or updates, headers are derived by comparing initial and new
		// versions; this needs both versions set.
		if(updateHeaders.size() == 0 && updates.size() == 0){
			fillImitationHeaders();
		}
		//Update object after importing from previous release (with enhanced backward compatibility).  
		if(updateHeaders.size() == 0 && updates.size() > 0){
			fillHeaders(updates);
		}
		return updateHeaders;
	}
	
	/**
	 * Sets list of UpdateHeaderDefinition objects.
	 * @param updateHeaders list of headers installed during current update.
	 */
	void setUpdateHeaders(ArrayList updateHeaders){
		this.updateHeaders = updateHeaders;
	}

    /**
     * @return the initialVersion
     */
    public ProductVersion getInitialVersion() {
        return initialVersion;
    }

    /**
     * @param initialVersion the initialVersion to set
     */
    public void setInitialVersion(ProductVersion initialVersion) {
    	this.initialVersion = initialVersion;
    }
    
    private void fillHeaders(ArrayList inUpdates){
    	Iterator iter = inUpdates.iterator();
    	
    	while(iter.hasNext()){
    		UpdateVersion ver = (UpdateVersion)iter.next();
    		UpdateHeaderDefinition def = new UpdateHeaderDefinition();
    		
    	    def.updateVersion = ver;
    	    def.updateTitle = "";
    	    updateHeaders.add(def);
    	}
    }
    
    /**
     * Make header imitation for old update package.
     * Compare two versions and find add fixes.
     *
     */
    private void fillImitationHeaders(){
    	//bad code - reqires refactoring with UpdateVersion methods.
    	ArrayList initVFixes;
    	ArrayList newVFixes;
    	
    	// Cloned so the removals below do not change the versions' own fix lists.
    	initVFixes = (ArrayList)getInitialVersion().getFixes().clone();
    	newVFixes = (ArrayList)getNewVersion().getFixes().clone();
    	if(initVFixes == null){
    		initVFixes = new ArrayList();
    	}
    	if(newVFixes == null){
    		newVFixes = new ArrayList();
    	}
    	// A changed fixpack counts as one more installed item.
    	if(getInitialVersion().getFixpackVersion().compareTo(getNewVersion().getFixpackVersion()) != 0){
    		newVFixes.add(getNewVersion().getFixpackVersion());
    	}
    	Iterator iter = initVFixes.iterator();
    	while(iter.hasNext()){
    		UpdateVersion ver = (UpdateVersion)iter.next();
    		int i = 0;
    		while(i < newVFixes.size()){
    			// Removes every fix already present before the update, including duplicates; i is
    			// not advanced after a removal because the next element shifts into i.
    			if(((UpdateVersion)newVFixes.get(i)).compareTo(ver) == 0){
    				newVFixes.remove(i);
    				continue;
    			}
    			i++;
    		}
    	}
    	fillHeaders(newVFixes);
    }
	
}
