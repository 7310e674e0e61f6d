package com.ibm.wsam.update.action.javaaction;

import java.io.Serializable;

/**
 * Argument to be passed to a JavaAction.
 *
 */
public class JavaActionArg implements Serializable {

  /**
   * Fixed UID keeps stored arguments readable across recompiles; changing it breaks
   * deserialization of saved definitions.
   */
  static final long serialVersionUID = -5982141383637803840L;

  /**
   * @return name of the argument
   */
  public String getName() {
    return name;
  }

  /**
   * @return value of the argument
   */
  public String getValue() {
    return value;
  }

  public String name;
  public String value;
}
