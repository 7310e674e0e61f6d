package com.welnomex.kernel.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The kernel constants (msconstants.properties on the class path, for example SERVER_WS_ESB and
 * SERVER_WS_PRS, the platform names of the ESB and process servers).
 */
public class KernelConfigUtil {

  public static final String CONSTANTS_FILE = "msconstants.properties";

  private static HashMap constants = null;

  /**
   * The constants as a map of names to values, read once; null when the file cannot be found or
   * read.
   */
  public static synchronized HashMap getKernelConstants() {
    if (constants == null) {
      InputStream in = KernelConfigUtil.class.getClassLoader().getResourceAsStream(CONSTANTS_FILE);
      if (in == null) return null;
      try {
        Properties props = new Properties();
        props.load(in);
        constants = new HashMap(props);
      } catch (IOException e) {
        return null;
      } finally {
        try { in.close(); } catch (IOException e) { }
      }
    }
    return constants;
  }
}
