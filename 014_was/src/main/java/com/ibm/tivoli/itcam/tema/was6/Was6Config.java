package com.ibm.tivoli.itcam.tema.was6;

import com.ibm.tivoli.itcam.tema.was.WasConfig;

/**
 * Configuration of a WebSphere 6 server (see WasConfig).
 */
public class Was6Config extends WasConfig {
}
