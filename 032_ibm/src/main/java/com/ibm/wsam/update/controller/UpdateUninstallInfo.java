package com.ibm.wsam.update.controller;

import java.util.ArrayList;

/**
 * Информация об обновлении, которая передается в действия по деинсталляции этого обновления.
 */
class UpdateUninstallInfo extends UpdateEffectInfo {
// atributes  
  // список пакетов обновления, из которых нужно восстановить файлы 
  private ArrayList backupPackages;

// methods
  UpdateUninstallInfo() {
    backupPackages = new ArrayList();
  }
  
  ArrayList getBackupPackages() {
    return backupPackages;
  }

  void setBackupPackages(ArrayList backupPackages) {
    this.backupPackages = backupPackages;
  }

}
