/*
 * Mutable, ordered list of AccessModeItem rules; that order decides which rule matches first.
 */
package com.ibm.wsam.update.pkg;

import java.util.ArrayList;

public class AccessModeList {
  /**
   * Holds raw AccessModeItem elements, which callers cast when iterating.
   */
  private ArrayList accessModeItemList;
  public static final String accessModeItemClassName = AccessModeItem.class.getName();

  public AccessModeList() {
    accessModeItemList = new ArrayList();
  }

  public ArrayList getAccessModeItemList() {
    return accessModeItemList;
  }

  public void setAccessModeItemList(ArrayList accessModeItemList) {
    this.accessModeItemList = accessModeItemList;
  }

}
