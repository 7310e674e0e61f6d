/*
 * Pairs a file path pattern with the permission mode to apply to paths that match it.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.utils.FilePattern;

public class AccessModeItem {
  public FilePattern path;
  public FileAccessMode mode;

  public AccessModeItem() {
  }

  /**
   * Both strings are parsed here, so a bad mode string such as "rwq------" fails with
   * UpdateException.
   */
  public AccessModeItem(String path, String mode) throws UpdateException {
    this.path = new FilePattern(path);
    this.mode = new FileAccessMode(mode);
  }

  public FilePattern getPath() {
    return path;
  }

  public void setPath(FilePattern file) {
    this.path = file;
  }

  public FileAccessMode getMode() {
    return mode;
  }

  public void setMode(FileAccessMode mode) {
    this.mode = mode;
  }

  /**
   * Requires the pattern to be set; the no-argument constructor leaves it null.
   */
  public boolean matches(String path) {
    return this.path.matches(path);
  }
  
  
}
