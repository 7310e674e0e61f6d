/*
 * Checks that the trace logger from LogUtil reports DEBUG_MIN as enabled and DEBUG_MAX as not, and
 * that only the enabled entry reaches trace.log under the log base directory.
 */
package com.ibm.tivoli.itcam.toolkit.util.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LogUtilTest {
	@Test
	public void traceLoggerWritesEnabledLevelsOnly() throws Exception {
		File dir = Files.createTempDirectory("jlog").toFile();
		// Points the log directory at a fresh temporary folder before the logger is first
		// requested. The property stays set for the rest of the JVM.
		System.setProperty("jlog.common.dir", dir.getPath());
		IExtendedLogger trc = LogUtil.getTraceLogger("test.logutil");
		assertTrue(trc.isLogging(LogLevel.DEBUG_MIN));
		assertFalse(trc.isLogging(LogLevel.DEBUG_MAX));
		trc.log(LogLevel.DEBUG_MIN, this, "m", "written-at-debug-min");
		trc.log(LogLevel.DEBUG_MAX, this, "m", "dropped-at-debug-max");
		String log = new String(Files.readAllBytes(new File(LogUtil.getLogFileBaseDir(), "trace.log").toPath()));
		assertTrue(log.contains("written-at-debug-min"));
		assertFalse(log.contains("dropped-at-debug-max"));
	}
}
