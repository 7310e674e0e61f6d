package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMAllocationFailure;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * Reads the verbose GC log of this JVM (named by -Xloggc:, -Xverbosegclog: or -Xverboselog:),
 * from where the last read stopped, and hands the parsed events to the listeners. The log is
 * read by checkGCLog() when a listener in an active mode (on demand, fixed interval, native
 * notification) is registered; listeners in LISTEN mode receive the events of those reads.
 * An out-of-memory reported in the log is sent as an OutOfMemoryNotification.
 */
public class GCProcessor extends NotificationBroadcasterSupport implements IGCEventListener.AllEvents
{
	public static final String CLASS = GCProcessor.class.getName();
	private static final String NAME = "com.ibm.tivoli.itcam.toolkit.ai.gccollector:type=GCProcessor";

	private static GCProcessor instance;

	private final IFileNameProvider fileNameProvider;
	private final String captureDD;
	private final Map listeners = new LinkedHashMap();
	private final Map timerTasks = new HashMap();
	private final Map positions = new HashMap();
	private final GCEventParser parser = new GCEventParser(this);
	private final Object readLock = new Object();
	private Timer timer;
	private long sequence;
	private byte[] captureRest = new byte[0];

	public static synchronized GCProcessor getInstance()
	{
		if (instance == null) {
			instance = new GCProcessor(ManagementFactory.getRuntimeMXBean().getInputArguments());
		}
		return instance;
	}

	static synchronized void setInstance(GCProcessor processor)
	{
		instance = processor;
	}

	GCProcessor(IFileNameProvider fileNameProvider)
	{
		this.fileNameProvider = fileNameProvider;
		this.captureDD = null;
	}

	/**
	 * Finds the log from the JVM options. -Xverbosegclog:file,count names a rotated set; on z/OS
	 * a "//DD:name" log is read from its HFS file, else captured from the DD.
	 */
	private GCProcessor(List jvmArgs)
	{
		String file = null;
		int count = 0;
		for (Iterator i = jvmArgs.iterator(); i.hasNext();) {
			String arg = (String) i.next();
			if (arg.startsWith("-Xloggc:") || arg.startsWith("-Xverboselog:")) {
				file = arg.substring(arg.indexOf(':') + 1);
			} else if (arg.startsWith("-Xverbosegclog:")) {
				String[] parts = arg.substring(arg.indexOf(':') + 1).split(",");
				file = parts[0];
				count = (parts.length > 1) ? Integer.parseInt(parts[1].trim()) : 0;
			}
		}
		String dd = null;
		if (file != null && file.startsWith("//DD:")) {
			dd = file.substring(5);
			try {
				file = JZOSfunctions.getHFSFileNameForDD(dd);
			} catch (Exception e) {
				file = null;
				LogUtils.TRC_LOGGER.exception(LogUtils.WARN, CLASS, "GCProcessor(List)", e);
			}
			if (file != null) {
				dd = null;
			}
		}
		captureDD = dd;
		if (file == null) {
			fileNameProvider = null;
		} else if (count > 0) {
			fileNameProvider = new MultiFileNameProvider(file, count);
		} else {
			final String name = file;
			fileNameProvider = new IFileNameProvider() {
				public Vector getFileNames()
				{
					Vector v = new Vector();
					v.add(name);
					return v;
				}
			};
		}
	}

	public synchronized void addListener(IGCEventListener listener, GCCollectMode mode)
	{
		TimerTask previous = (TimerTask) timerTasks.remove(listener);
		if (previous != null) {
			previous.cancel();
		}
		listeners.put(listener, mode);
		if (mode.isFixedInterval()) {
			if (timer == null) {
				timer = new Timer("GCProcessor", true);
			}
			TimerTask task = new TimerTask() {
				public void run()
				{
					checkGCLog();
				}
			};
			timerTasks.put(listener, task);
			timer.schedule(task, mode.getInterval(), mode.getInterval());
		} else if (mode.isOnNativeNotification()) {
			JVMTIGCProcessor.getInstance().startCollecting();
		}
	}

	public synchronized void removeListener(IGCEventListener listener)
	{
		GCCollectMode mode = (GCCollectMode) listeners.remove(listener);
		TimerTask task = (TimerTask) timerTasks.remove(listener);
		if (task != null) {
			task.cancel();
		}
		if (mode != null && mode.isOnNativeNotification() && !hasListener(true)) {
			JVMTIGCProcessor.getInstance().stopCollecting();
		}
	}

	/** @return true if a listener in an active mode (or, if native, in native mode) is registered. */
	private synchronized boolean hasListener(boolean nativeOnly)
	{
		for (Iterator i = listeners.values().iterator(); i.hasNext();) {
			GCCollectMode mode = (GCCollectMode) i.next();
			if (nativeOnly ? mode.isOnNativeNotification() : mode.isActiveMode()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads what was added to the log since the last read and dispatches its events.
	 */
	public void checkGCLog()
	{
		if (!hasListener(false)) {
			return;
		}
		synchronized (readLock) {
			read();
		}
	}

	private void read()
	{
		try {
			if (fileNameProvider != null) {
				Vector names = fileNameProvider.getFileNames();
				for (int i = 0; i < names.size(); i++) {
					readFile((String) names.get(i));
				}
			} else if (captureDD != null) {
				readCapture();
			}
			parser.processEOF();
		} catch (IOException e) {
			LogUtils.TRC_LOGGER.exception(LogUtils.WARN, CLASS, "checkGCLog()", e);
			parser.reset();
			handleDataLost();
		}
	}

	private void readFile(String name) throws IOException
	{
		RandomAccessFile f = new RandomAccessFile(name, "r");
		try {
			Long last = (Long) positions.get(name);
			long pos = (last == null) ? 0 : last.longValue();
			long length = f.length();
			if (length < pos) {
				// the file was started anew
				pos = 0;
				parser.reset();
			}
			byte[] data = new byte[(int) (length - pos)];
			f.seek(pos);
			f.readFully(data);
			positions.put(name, Long.valueOf(pos + parseLines(data)));
		} finally {
			f.close();
		}
	}

	private void readCapture() throws IOException
	{
		IGCLogInputStream in = GCCaptureLogOnMVSImpl.getInstance(captureDD, 1000);
		if (!in.isConnected() && !in.connect()) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(captureRest, 0, captureRest.length);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer, 0, buffer.length)) > 0;) {
			out.write(buffer, 0, n);
		}
		byte[] data = out.toByteArray();
		int taken = parseLines(data);
		captureRest = new byte[data.length - taken];
		System.arraycopy(data, taken, captureRest, 0, captureRest.length);
	}

	/**
	 * Parses the complete lines of the data.
	 * @return the number of bytes taken; an unfinished last line is left for the next read.
	 */
	private int parseLines(byte[] data)
	{
		int start = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == '\n') {
				String line = new String(data, start, i - start);
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				if (parser.isOutOfMemory(line)) {
					sendNotification(outOfMemory());
				}
				parser.parseLine(line);
				start = i + 1;
			}
		}
		return start;
	}

	private OutOfMemoryNotification outOfMemory()
	{
		try {
			return new OutOfMemoryNotification(new ObjectName(NAME), ++sequence);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized List listeners(Class type)
	{
		List result = new ArrayList();
		for (Iterator i = listeners.keySet().iterator(); i.hasNext();) {
			Object l = i.next();
			if (type.isInstance(l)) {
				result.add(l);
			}
		}
		return result;
	}

	public void handleAF(IBMAllocationFailure af)
	{
		for (Iterator i = listeners(IGCEventListener.AF.class).iterator(); i.hasNext();) {
			((IGCEventListener.AF) i.next()).handleAF(af);
		}
	}

	public void handleGCCycle(GCCycle gcCycle)
	{
		for (Iterator i = listeners(IGCEventListener.GC.class).iterator(); i.hasNext();) {
			((IGCEventListener.GC) i.next()).handleGCCycle(gcCycle);
		}
	}

	public void handleDataLost()
	{
		for (Iterator i = listeners(IGCEventListener.DataLost.class).iterator(); i.hasNext();) {
			((IGCEventListener.DataLost) i.next()).handleDataLost();
		}
	}
}
