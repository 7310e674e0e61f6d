/*
 * Drives GC log parsing end to end. Each test writes verbose GC output, in a JVM's text or XML
 * format, to a temporary file, then checks the events, summaries, listener calls or notifications
 * that come back. The GCProcessor singleton is the shared state: setUp installs one whose name
 * provider yields only that file, and collectors and listeners created afterwards read through it,
 * so it must be in place before any of them exist. A later sample picks up only text appended
 * since the previous one.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCSummary;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMAllocationFailure;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.JRockitGCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCCycle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GCCollectorTest {
	private File log;

	@Before
	public void setUp() throws IOException {
		// A fresh file per test keeps each test's GC text apart, and the processor installed below
		// is bound to it.
		log = File.createTempFile("gclog", ".log");
		final String name = log.getPath();
		GCProcessor.setInstance(new GCProcessor(new IFileNameProvider() {
			public Vector getFileNames() {
				Vector v = new Vector();
				v.add(name);
				return v;
			}
		}));
	}

	@After
	public void tearDown() {
		// Clearing the singleton means the next setUp installs a processor bound to that test's
		// own file.
		GCProcessor.setInstance(null);
		log.delete();
	}

	private void append(String text) throws IOException {
		// Append mode adds to what earlier calls wrote, as a running JVM would, so the collector
		// sees the file grow between samples.
		FileWriter w = new FileWriter(log, true);
		w.write(text);
		w.close();
	}

	@Test
	public void hotSpotLogOnDemandGivesEventsAndSummary() throws IOException {
		GCCollector collector = new GCCollector(GCCollectMode.ON_DEMAND, 10);
		collector.startCollecting();
		// Four lines of HotSpot output: a minor collection, a second one whose line is broken by
		// two class-unload messages, a full collection, and a last line cut off before "secs]"
		// that this sample must leave unread.
		append("0.133: [GC 0.133: [DefNew: 16576K->527K(18240K), 0.0430318 secs] 16576K->9131K(58816K), 0.0465081 secs]\n"
				// a cycle split by its unload messages
				+ "0.145: [GC 0.145: [DefNew: 16704K->560K(18240K), 0.0460398 secs][Unloading class a.B]\n"
				+ "[Unloading class a.C]\n"
				+ " 16704K->9164K(58816K), 0.0497198 secs]\n"
				+ "1.500: [Full GC 1.500: [Tenured: 8000K->4000K(40576K), 0.2000000 secs] 9164K->4000K(58816K), 0.2100000 secs]\n"
				+ "2.0: [GC 41985K->27878K(62080K), 0.02");
		collector.takeSample();
		List events = collector.getLastEvents();
		assertEquals(3, events.size());
		SunGCCycle first = (SunGCCycle) events.get(0);
		assertEquals("GC", first.getType());
		assertEquals(9131, first.getFinalHeapUsed());
		assertEquals(1, first.getSubActions().length);
		// The whole cycle took 0.0465081 secs, which comes back as 46.5081, that is, in
		// milliseconds.
		assertEquals(46.5081, first.getTimeElapsed(), 0.0001);
		assertEquals(2, ((SunGCCycle) events.get(1)).getClassesUnloaded());
		assertEquals("Full GC", ((SunGCCycle) events.get(2)).getType());
		GCSummary summary = collector.getLastSummary();
		assertEquals(3, summary.getTimesRun());
		// Freed memory is heap before minus heap after, per cycle: 7445 + 7540 + 5164 = 20149 KB
		// over the three cycles.
		assertEquals((16576 - 9131) + (16704 - 9164) + (9164 - 4000), summary.getKBytesTotalFreed());

		// the unfinished last line is read once it is complete
		append("68689 secs]\n");
		collector.takeSample();
		// Only the now-completed line yields an event, and the three cycles read earlier are not
		// delivered again.
		assertEquals(1, collector.getLastEvents().size());
		assertEquals(27878, ((GCCycle) collector.getLastEvents().get(0)).getFinalHeapUsed());
		collector.stopCollecting();
	}

	@Test
	public void listenModeReceivesOnlyWhatActiveCollectorsRead() throws IOException {
		GCCollector listening = new GCCollector(GCCollectMode.LISTEN, 10);
		listening.startCollecting();
		append("0.5: [GC 1000K->500K(2000K), 0.01 secs]\n");
		listening.takeSample();
		// A LISTEN collector does not read the file itself, so while no active collector runs, the
		// new cycle is not delivered.
		assertEquals(0, listening.getLastEvents().size());

		GCCollector active = new GCCollector(GCCollectMode.ON_DEMAND, 10);
		active.startCollecting();
		active.takeSample();
		// After the ON_DEMAND collector has read the file, the listening collector's next sample
		// returns that same single cycle.
		listening.takeSample();
		assertEquals(1, active.getLastEvents().size());
		assertEquals(1, listening.getLastEvents().size());
		active.stopCollecting();
		listening.stopCollecting();
	}

	@Test
	public void fixedIntervalReadsWithoutBeingAsked() throws Exception {
		final List cycles = new ArrayList();
		IGCEventListener.GC listener = new IGCEventListener.GC() {
			public void handleGCCycle(GCCycle gcCycle) {
				// In fixed-interval mode the processor calls this without being asked, off the
				// test thread, so adds are guarded by the list's monitor.
				synchronized (cycles) {
					cycles.add(gcCycle);
				}
			}
		};
		GCProcessor.getInstance().addListener(listener, GCCollectMode.getFixedIntervalMode(200));
		append("[memory ] 1.000-1.010: GC 4000K->1000K (8000K), 10.000 ms\n");
		// Polls for up to 50 × 100 ms; if no cycle has arrived by then, cycles.get(0) below throws
		// and the test fails.
		for (int i = 0; i < 50 && cycles.isEmpty(); i++) Thread.sleep(100);
		GCProcessor.getInstance().removeListener(listener);
		JRockitGCCycle cycle = (JRockitGCCycle) cycles.get(0);
		// JRockit line: 4000K before and 1000K after gives 3000 KB freed, and "10.000 ms" is read
		// as 10.0.
		assertEquals(3000, cycle.getKBytesFreed());
		assertEquals(10.0, cycle.getTimeElapsed(), 0.001);
	}

	@Test
	public void j9AllocationFailureAndOutOfMemory() throws IOException {
		final List notes = new ArrayList();
		// A null filter and handback register for every notification the processor sends.
		GCProcessor.getInstance().addNotificationListener(new NotificationListener() {
			public void handleNotification(Notification n, Object handback) {
				notes.add(n);
			}
		}, null, null);
		GCCollector collector = new GCCollector(GCCollectMode.ON_DEMAND, 10);
		collector.startCollecting();
		// One J9 allocation failure (id 3, 48 bytes requested, tenured free 0 of 4194304) wrapping
		// one global collection, followed by an out-of-memory warning element.
		append("<af type=\"tenured\" id=\"3\" timestamp=\"Jan 05 10:00:00 2009\" intervalms=\"12.500\">\n"
				+ "  <minimum requested_bytes=\"48\" />\n"
				+ "  <tenured freebytes=\"0\" totalbytes=\"4194304\" percent=\"0\" >\n"
				+ "  <gc type=\"global\" id=\"3\" totalid=\"3\" intervalms=\"12.600\">\n"
				+ "    <refs_cleared soft=\"1\" threshold=\"32\" weak=\"2\" phantom=\"0\" />\n"
				+ "    <finalization objectsqueued=\"4\" />\n"
				+ "    <timesms mark=\"3.010\" sweep=\"0.199\" compact=\"0.000\" total=\"3.248\" />\n"
				+ "    <tenured freebytes=\"2097152\" totalbytes=\"4194304\" percent=\"50\" >\n"
				+ "  </gc>\n"
				+ "  <time totalms=\"3.446\" />\n"
				+ "</af>\n"
				+ "<warning details=\"java/lang/OutOfMemoryError\" />\n");
		collector.takeSample();
		IBMAllocationFailure af = (IBMAllocationFailure) collector.getLastEvents().get(0);
		assertEquals(3, af.getNumber());
		assertEquals(48, af.getBytesNeeded());
		assertEquals(1, af.getGCCyclesQuantity());
		// Tenured free space goes from 0 to 2097152 bytes across the collection: 2097152 / 1024 =
		// 2048 KB freed.
		assertEquals(2048, af.getKbytesFreed());
		// Soft 1 + weak 2 + the 4 queued for finalization = 7; the phantom count 0 and the
		// threshold 32 are not part of this sum.
		assertEquals(7, af.getGCCycles()[0].getGarbageCollection().getSweeping().getSoftRefs()
				+ af.getGCCycles()[0].getGarbageCollection().getSweeping().getWeakRefs()
				+ af.getGCCycles()[0].getGarbageCollection().getSweeping().getFinalRefs());
		assertEquals(1, collector.getLastSummary().getTimesRun());
		// The warning element alone produces one notification, an OutOfMemoryNotification, to the
		// registered listener.
		assertEquals(1, notes.size());
		assertTrue(notes.get(0) instanceof OutOfMemoryNotification);
		collector.stopCollecting();
	}

	@Test
	public void rotatedLogsComeOldestFirstAndOnlyWhenChanged() throws IOException {
		File dir = Files.createTempDirectory("gclogs").toFile();
		String prefix = new File(dir, "gc.log").getPath();
		long now = System.currentTimeMillis();
		// Modification times are .001 at now − 10 s, .002 at now − 30 s and .003 at now − 20 s, so
		// oldest first gives .002, .003, .001.
		for (int i = 1; i <= 3; i++) {
			File f = new File(prefix + ".00" + i);
			f.createNewFile();
			// file 3 is the oldest, file 1 the newest: the writer wrapped round
			f.setLastModified(now - 10000 * (i == 1 ? 1 : 5 - i));
		}
		// Given the prefix and the count 3, the first call returns every existing rotated file in
		// age order.
		MultiFileNameProvider provider = new MultiFileNameProvider(prefix, 3);
		Vector names = provider.getFileNames();
		assertEquals(3, names.size());
		assertTrue(((String) names.get(0)).endsWith(".002"));
		assertTrue(((String) names.get(2)).endsWith(".001"));
		// Touching only .001 makes it the one changed file, so the next call returns just that
		// name.
		new File(prefix + ".001").setLastModified(now);
		names = provider.getFileNames();
		assertEquals(1, names.size());
	}

	@Test
	public void aStringOutsideThePoolIsMeasuredAndAPooledOneIsNot() {
		Sizer sizer = new Sizer(String.class);
		// A string concatenated at run time is a new object outside the string pool, while the
		// literal "gc" is pooled; only the former is expected to be measured in full, so its size
		// is larger.
		assertTrue(sizer.getSize("gc" + System.nanoTime()) > sizer.getSize("gc"));
	}
}
