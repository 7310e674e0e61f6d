package com.ibm.tivoli.itcam.tema.was5;

import com.ibm.tivoli.itcam.tema.was.WasConfig;

/**
 * Configuration of a WebSphere 5 server (see WasConfig).
 */
public class Was5Config extends WasConfig {
}
