/*
 * Chooses permission modes for newly created files and directories. Each lookup scans the
 * explicitly set list in order and returns the first matching pattern's mode. If nothing matches,
 * it scans the built-in defaults. Those defaults end in a catch-all "**" entry, so a lookup always
 * finds a mode.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Если явно не задано, то берутся значения по умолчанию
 */
public class AccessModeDefinition {
  public AccessModeList newFiles;
  public AccessModeList newDirectories;
  
  /**
   * Built once and shared by every instance; they are consulted only after the instance's own
   * lists fail to match.
   */
  private static final AccessModeList defNewFiles;
  private static final AccessModeList defNewDirectories;
  static {
    defNewFiles = new AccessModeList(); 
    defNewDirectories = new AccessModeList();
    
    try {
      ArrayList newDirs = new ArrayList();
      // The single "**" entry gives every directory rwxr-xr-x by default.
      newDirs.add(new AccessModeItem("**", "rwxr-xr-x"));
      defNewDirectories.setAccessModeItemList(newDirs);
      
      ArrayList newFiles = new ArrayList();
      newFiles.add(new AccessModeItem("**/*.sh", "rwxr-xr-x"));
      newFiles.add(new AccessModeItem("**/*.bat", "rwxr-xr-x"));
      newFiles.add(new AccessModeItem("**/*.cmd", "rwxr-xr-x"));
      newFiles.add(new AccessModeItem("**/*.so", "rwxr-xr-x"));
      newFiles.add(new AccessModeItem("**/*.sl", "rwxr-xr-x"));
      newFiles.add(new AccessModeItem("**/*.a", "rwxr-xr-x"));
      newFiles.add(new AccessModeItem("**", "rw-r--r--"));
      defNewFiles.setAccessModeItemList(newFiles);
    } catch (UpdateException e) {
      // The modes are fixed literals, so parsing them should not fail; if it does, the class
      // cannot initialise.
      e.printStackTrace();
      // the default modes are fixed and valid,
      // so this should never happen
      throw new InternalError();
    }
  }
  
  public AccessModeDefinition() {
    // Empty lists match nothing, so a new instance falls straight through to the defaults.
    newFiles = new AccessModeList();
    newDirectories = new AccessModeList();
  }

  public AccessModeList getNewDirectories() {
    return newDirectories;
  }

  public void setNewDirectories(AccessModeList newDirectories) {
    this.newDirectories = newDirectories;
  }

  public AccessModeList getNewFiles() {
    return newFiles;
  }

  public void setNewFiles(AccessModeList newFiles) {
    this.newFiles = newFiles;
  }
  
  /**
   * Explicit rules take priority over the defaults, and the first match within each list decides.
   */
  public FileAccessMode getFileMode(String file) {
    FileAccessMode mode = getMode(newFiles, file);
    if (mode == null)
      mode = getMode(defNewFiles, file);
    if (mode == null)
  // the defaults end with "**", so some mode always matches
      throw new InternalError();
    return mode;
  }

  /**
   * Linear scan in list order; returns null for an empty list or when no pattern matches.
   */
  private FileAccessMode getMode(AccessModeList modeList, String path) {
    AccessModeItem item;
    Iterator iter = modeList.getAccessModeItemList().iterator();
    while (iter.hasNext()) {
      item = (AccessModeItem)iter.next();
      if (item.matches(path)) {
        return item.getMode();
      }
    }
    return null;
  }
  
  /**
   * Same lookup order as getFileMode, but using the directory lists.
   */
  public FileAccessMode getDirectoryMode(String file) {
    FileAccessMode mode = getMode(newDirectories, file);
    if (mode == null)
      mode = getMode(defNewDirectories, file);
    if (mode == null)
  // the defaults end with "**", so some mode always matches
      throw new InternalError();
    return mode;
  }

  
}
