/*
 * GC collector example. Started without arguments, it runs this file once per log format in a JVM
 * whose verbose GC option names a log in a new temporary directory (-Xloggc: HotSpot,
 * -Xverboselog: JRockit, -Xverbosegclog: IBM J9; this JVM ignores the last two through
 * -XX:+IgnoreUnrecognizedVMOptions), then registers LogLevelChanger through
 * GenericMBeanRegistrationEngine and resets a data-collector trace logger's level over the platform
 * MBean server. Each run writes two batches of GC lines to its log; after each an ON_DEMAND
 * collector takes a sample and a LISTEN collector receives what it read; both print their events
 * and summary, and the OutOfMemoryNotification of GCProcessor is printed.
 *
 * java -cp 'target/classes:target/lib/*' examples/gc/GcExample.java
 */
import com.ibm.tivoli.itcam.toolkit.ai.bcm.JfltLoggerFactory;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.GCCollectMode;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.GCCollector;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.GCProcessor;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCEvent;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCSummary;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMAllocationFailure;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.JRockitGCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCSummary;
import com.ibm.tivoli.itcam.toolkit.ai.management.GenericMBeanRegistrationEngine;
import com.ibm.tivoli.itcam.toolkit.ai.management.LogLevelChanger;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class GcExample {

	/** Per format: name, JVM option naming the log, first batch, second batch. */
	static final String[][] LOGS = {
		{ "hotspot", "-Xloggc:",
			"0.133: [GC 0.133: [DefNew: 16576K->527K(18240K), 0.0430318 secs] 16576K->9131K(58816K), 0.0465081 secs]\n"
			+ "0.145: [GC 0.145: [DefNew: 16704K->560K(18240K), 0.0460398 secs][Unloading class example.Old]\n"
			+ "[Unloading class example.Older]\n"
			+ " 16704K->9164K(58816K), 0.0497198 secs]\n",
			"1.500: [Full GC 1.500: [Tenured: 8000K->4000K(40576K), 0.2000000 secs] 9164K->4000K(58816K), 0.2100000 secs]\n" },
		{ "jrockit", "-Xverboselog:",
			"[memory ] 1.000-1.010: GC 4000K->1000K (8000K), 10.000 ms\n"
			+ "[memory ] 2.000-2.004: Nursery GC 3000K->1500K (8000K), 4.000 ms (3.500 ms)\n",
			"[memory ] 3.000-3.100: GC 7000K->2000K (16000K), 0.100 s (0.080 s)\n" },
		{ "j9", "-Xverbosegclog:",
			"<af type=\"nursery\" id=\"1\" timestamp=\"Jan 05 10:00:00 2009\" intervalms=\"0.000\">\n"
			+ "  <minimum requested_bytes=\"32\" />\n"
			+ "  <nursery freebytes=\"0\" totalbytes=\"1048576\" percent=\"0\" />\n"
			+ "  <tenured freebytes=\"2097152\" totalbytes=\"4194304\" percent=\"50\" >\n"
			+ "  <gc type=\"scavenger\" id=\"1\" totalid=\"1\" intervalms=\"0.000\">\n"
			+ "    <refs_cleared soft=\"0\" threshold=\"32\" weak=\"2\" phantom=\"0\" />\n"
			+ "    <finalization objectsqueued=\"1\" />\n"
			+ "    <nursery freebytes=\"917504\" totalbytes=\"1048576\" percent=\"87\" tenureage=\"14\" />\n"
			+ "    <tenured freebytes=\"2000000\" totalbytes=\"4194304\" percent=\"47\" >\n"
			+ "    <timesms mark=\"0.5\" sweep=\"0.2\" compact=\"0.000\" total=\"1.2\" />\n"
			+ "  </gc>\n"
			+ "  <time totalms=\"1.5\" />\n"
			+ "</af>\n",
			"<af type=\"tenured\" id=\"2\" timestamp=\"Jan 05 10:00:05 2009\" intervalms=\"5000.000\">\n"
			+ "  <minimum requested_bytes=\"4194304\" />\n"
			+ "  <tenured freebytes=\"0\" totalbytes=\"4194304\" percent=\"0\" >\n"
			+ "  <gc type=\"global\" id=\"2\" totalid=\"2\" intervalms=\"5000.000\">\n"
			+ "    <refs_cleared soft=\"4\" threshold=\"32\" weak=\"1\" phantom=\"0\" />\n"
			+ "    <timesms mark=\"3.010\" sweep=\"0.199\" compact=\"0.000\" total=\"3.248\" />\n"
			+ "    <tenured freebytes=\"10240\" totalbytes=\"4194304\" percent=\"0\" >\n"
			+ "  </gc>\n"
			+ "  <time totalms=\"3.446\" />\n"
			+ "</af>\n"
			+ "<warning details=\"java/lang/OutOfMemoryError\" />\n" } };

	public static void main(String[] args) throws Exception {
		if (args.length == 2) {
			collect(args[0], args[1]);
			return;
		}
		// The directory is left in place after the run, so the logs can be read afterwards.
		File dir = Files.createTempDirectory("gc-example").toFile();
		// command() and arguments() are Optionals; get() throws NoSuchElementException where the
		// platform cannot report them.
		ProcessHandle.Info self = ProcessHandle.current().info();
		for (String[] log : LOGS) {
			String file = new File(dir, log[0] + ".log").getPath();
			System.out.println("=== " + log[0] + " log, JVM option " + log[1] + log[0] + ".log");
			// The option is joined to the path, for example -Xloggc: followed by the hotspot.log
			// path.
			List<String> cmd = new ArrayList<>(List.of(self.command().get(), log[1] + file, "-XX:+IgnoreUnrecognizedVMOptions"));
			// Reuses this JVM's own arguments, which in the documented command line are the
			// classpath and this source file, so the child runs this same main.
			cmd.addAll(List.of(self.arguments().get()));
			cmd.addAll(List.of(log[0], file));
			// inheritIO interleaves child output with ours; waitFor runs the formats one at a
			// time, and exit codes are ignored.
			new ProcessBuilder(cmd).inheritIO().start().waitFor();
		}

		System.out.println("=== LogLevelChanger");
		// The factory is registered before any trace logger is requested on the next line.
		ProxyLogger.getInstance().registerFactory(new JfltLoggerFactory());
		ITraceLogger trc = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.boot.monitor.MemoryMonitor");
		System.out.println("level before: " + level(trc));
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new GenericMBeanRegistrationEngine().registerMBean(new LogLevelChanger(), "LogLevelChanger", "levels", null);
		System.out.println("registered " + name);
		// The pattern's prefix covers the MemoryMonitor logger fetched above, so the before and
		// after lines show the call's effect.
		System.out.println("resetLevel: " + server.invoke(name, "resetLevel", new Object[] { "CYN.trc.toolkit.ai.boot.*,DEBUG_MAX" },
				new String[] { String.class.getName() }));
		System.out.println("level after: " + level(trc));
	}

	static String level(ITraceLogger trc) {
		// Tests levels in the listed order, most detailed first, and reports the first one
		// isLogging accepts.
		for (LogLevel l : new LogLevel[] { LogLevel.DEBUG_MAX, LogLevel.DEBUG_MID, LogLevel.DEBUG_MIN, LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR, LogLevel.FATAL })
			if (trc.isLogging(l))
				return l.getLogLevel();
		// Reached only when no listed level is accepted.
		return "OFF";
	}

	static void collect(String format, String file) throws Exception {
		// Registered before the collectors start, so notifications raised by the first sample are
		// printed.
		GCProcessor.getInstance().addNotificationListener((n, handback) -> System.out.println(
				"  notification " + n.getClass().getSimpleName() + " " + n.getType() + " from " + n.getSource() + " #" + n.getSequenceNumber()), null, null);
		// Neither collector is given the log path; both are built with the same second argument.
		GCCollector active = new GCCollector(GCCollectMode.ON_DEMAND, 10);
		GCCollector listening = new GCCollector(GCCollectMode.LISTEN, 10);
		active.startCollecting();
		listening.startCollecting();
		for (String[] log : LOGS) {
			if (!log[0].equals(format))
				continue;
			// Batch indices 2 and 3 are the two text columns of the LOGS row; printed sample
			// numbers are 1 and 2.
			for (int batch = 2; batch < 4; batch++) {
				// Opened in append mode so the second batch follows the first; closing before
				// sampling puts the lines on disk first.
				try (FileWriter w = new FileWriter(file, true)) {
					w.write(log[batch]);
				}
				System.out.println("sample " + (batch - 1));
				// Both collectors sample after each batch, so their output for the same lines can
				// be compared.
				active.takeSample();
				listening.takeSample();
				print("ON_DEMAND", active);
				print("LISTEN", listening);
			}
		}
		active.stopCollecting();
		listening.stopCollecting();
	}

	static void print(String mode, GCCollector collector) {
		// Raw elements are cast to GCEvent; an element of another type throws ClassCastException.
		for (Object o : collector.getLastEvents()) {
			GCEvent e = (GCEvent) o;
			String text = "  " + mode + " event " + e.getEventType() + " " + e.getInitHeapUsed() + "K->" + e.getFinalHeapUsed() + "K("
					+ e.getFinalHeapTotal() + "K)";
			// The instanceof checks are independent, not else-if, so an event of several types
			// gets every matching suffix, for example a HotSpot cycle gets the sub-action text and
			// then the freed text.
			if (e instanceof SunGCCycle)
				text += " " + ((SunGCCycle) e).getType() + ", " + ((SunGCCycle) e).getSubActions().length + " sub-actions, "
						+ ((SunGCCycle) e).getClassesUnloaded() + " classes unloaded";
			if (e instanceof JRockitGCCycle)
				text += (((JRockitGCCycle) e).isNurseryGC() ? " nursery" : "") + ", paused " + ((JRockitGCCycle) e).getTimePaused() + " ms";
			if (e instanceof GCCycle)
				text += ", freed " + ((GCCycle) e).getKBytesFreed() + "K in " + ((GCCycle) e).getTimeElapsed() + " ms";
			if (e instanceof IBMAllocationFailure)
				text += ", af #" + ((IBMAllocationFailure) e).getNumber() + " needed " + ((IBMAllocationFailure) e).getBytesNeeded()
						+ " bytes, " + ((IBMAllocationFailure) e).getGCCyclesQuantity() + " cycle(s) freed "
						+ ((IBMAllocationFailure) e).getKbytesFreed() + "K in " + ((IBMAllocationFailure) e).getTimeToComplete() + " ms";
			System.out.println(text);
		}
		GCSummary s = collector.getLastSummary();
		// Classes unloaded are added only for SunGCSummary; other summaries end after the free
		// figure.
		System.out.println("  " + mode + " summary: " + s.getTimesRun() + " run(s), " + s.getKBytesTotalFreed() + "K freed, "
				+ s.getRealTime() + " ms, " + s.getKBytesUsed() + "K used, " + s.getKBytesFree() + "K free"
				+ (s instanceof SunGCSummary ? ", " + ((SunGCSummary) s).getClassesUnloaded() + " classes unloaded" : ""));
	}
}
