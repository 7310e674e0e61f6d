package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * One run of an examples script that starts an application under the data collector, from the
 * classes and libraries of this build: the build's classes (target/classes) as DC_CLASSES, the
 * jars of the test class path (which surefire passes in surefire.test.class.path) copied to a
 * lib directory as DC_LIB, and a new directory as DC_OUT. The run must end with exit code 0.
 */
public class DataCollectorRun {

	/** What the script wrote (standard output and error). */
	public final String output;
	/** The target directory of the run (DC_OUT). */
	public final Path out;

	/**
	 * Runs command (e.g. "sh", "examples/dc/run.sh") in a new temporary directory named from work,
	 * with DC_OUT its sub-directory outName and the further environment variables of env.
	 */
	public DataCollectorRun(String work, String outName, Map<String, String> env, String... command) throws Exception {
		Path dir = Files.createTempDirectory(work);
		File classes = new File(BcmBootstrap.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path lib = Files.createDirectories(dir.resolve("lib"));
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			File f = new File(entry);
			if (f.isFile() && f.getName().endsWith(".jar") && !f.getName().startsWith("junit") && !f.getName().startsWith("hamcrest")) {
				Files.copy(f.toPath(), lib.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path out = dir.resolve(outName);
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
		pb.environment().putAll(env);
		pb.environment().put("DC_CLASSES", classes.getPath());
		pb.environment().put("DC_LIB", lib.toString());
		pb.environment().put("DC_OUT", out.toString());
		Process p = pb.start();
		try (InputStream is = p.getInputStream()) {
			output = new String(is.readAllBytes(), "UTF-8");
		}
		assertEquals(output, 0, p.waitFor());
		this.out = out.toRealPath();
	}

	/** The trace log the run wrote (logs/CYN/logs/trace.log of DC_OUT). */
	public String trace() throws Exception {
		return new String(Files.readAllBytes(out.resolve("logs/CYN/logs/trace.log")), "UTF-8");
	}
}
