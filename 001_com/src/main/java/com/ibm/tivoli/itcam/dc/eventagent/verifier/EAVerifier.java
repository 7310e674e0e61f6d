package com.ibm.tivoli.itcam.dc.eventagent.verifier;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.LinkedList;

/**
 * Checks that the start and end events a thread sends to the event agent are paired: each start
 * pushes the region name on the thread's stack, each end pops it. An end whose name is not on top
 * of the stack is reported in the trace (with the stack), and the stack is unwound to the
 * matching entry.
 */
public class EAVerifier {
  private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger("CYN.trc.dc.eventagent.verifier");

  private static final ThreadLocal stack = new ThreadLocal() {
    protected Object initialValue() {
      return new LinkedList();
    }
  };

  public static void pushForThread(String name) {
    ((LinkedList) stack.get()).addLast(name);
  }

  /**
   * Returns true when the name was on top of the thread's stack.
   */
  public static boolean popForThread(String name) {
    LinkedList s = (LinkedList) stack.get();
    if (!s.isEmpty() && s.getLast().equals(name)) {
      s.removeLast();
      return true;
    }
    if (TRC_LOGGER.isLogging(LogLevel.WARN))
      TRC_LOGGER.log(LogLevel.WARN, EAVerifier.class, "popForThread(String name)",
          "Unpaired end event " + name + " on thread " + Thread.currentThread().getName() + ", open: " + s);
    int i = s.lastIndexOf(name);
    while (i >= 0 && s.size() > i) s.removeLast();
    return false;
  }
}
