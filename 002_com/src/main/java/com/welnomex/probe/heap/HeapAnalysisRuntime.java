package com.welnomex.probe.heap;

/**
 * Class checks used by heap analysis.
 */
public class HeapAnalysisRuntime {

  /**
   * True when the class, one of its superclasses, or an interface they extend is the interface
   * of the given name.
   */
  public static boolean implementsInterface(Class theClass, String interfaceName) {
    for (Class c = theClass; c != null; c = c.getSuperclass()) {
      if (c.isInterface() && c.getName().equals(interfaceName)) return true;
      Class[] interfaces = c.getInterfaces();
      for (int i = 0; i < interfaces.length; i++) {
        if (implementsInterface(interfaces[i], interfaceName)) return true;
      }
    }
    return false;
  }
}
