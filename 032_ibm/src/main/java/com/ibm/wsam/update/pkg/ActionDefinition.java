package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.action.PrepareActionInfo;

import java.io.Serializable;

/**
 * Задание на выполнение какого-то действия при установке/деинсталляции обновления.<br>
 * Тип и набор параметров действия определяются классом, реализующим интерфейс, и конкретными полями этого класса.
 */
public interface ActionDefinition extends PrepareActionInfo, Serializable {

  /**
   * Возвращает имя описываемого действия.
   */
  String getActionName();

}
