package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCEvent;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCSummary;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.GCSummaryImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IVisitable;

import java.util.ArrayList;
import java.util.List;

/**
 * The GC events of one sample and their summary. The summary counts every event added; the
 * event list keeps at most maxEvents of them (the latest).
 */
public class GCEventsStore implements IMemoryCounted
{
	private final GCSummarizer summarizer;
	private int maxEvents;
	private ArrayList events = new ArrayList();
	private GCSummaryImpl summary;
	private long startTime;

	public GCEventsStore(GCSummarizer summarizer, int maxEvents)
	{
		this.summarizer = summarizer;
		this.maxEvents = maxEvents;
		clear();
	}

	public synchronized void clear()
	{
		events.clear();
		summary = summarizer.createSummary();
	}

	/** Starts a new sample. */
	public synchronized void startStore()
	{
		clear();
		startTime = System.currentTimeMillis();
	}

	/** Ends the sample: its interval is the time since startStore(). */
	public synchronized void complete()
	{
		summary.setIntervalTime(System.currentTimeMillis() - startTime);
	}

	public synchronized void addGCEvent(GCEvent event)
	{
		synchronized (summarizer) {
			summarizer.summary = summary;
			((IVisitable) event).accept(summarizer);
		}
		events.add(event);
		trim(maxEvents);
	}

	/** Some log data could not be read: the summary is incomplete. */
	public synchronized void handleDataLost()
	{
		summary.setIncomplete(true);
	}

	public synchronized List getEvents()
	{
		return new ArrayList(events);
	}

	public synchronized GCSummary getSummary()
	{
		return summary;
	}

	public synchronized void setMaxEvents(int maxEvents)
	{
		this.maxEvents = maxEvents;
		trim(maxEvents);
	}

	/**
	 * Drops the given percentage of the events kept, oldest first.
	 */
	public synchronized void reduceMemoryUsed(int level)
	{
		trim(events.size() - events.size() * level / 100);
	}

	private void trim(int max)
	{
		while (events.size() > Math.max(max, 0)) {
			events.remove(0);
		}
	}

	private static Sizer sizer = new Sizer(GCEventsStore.class);

	public synchronized void countMemoryUsed(MemoryCounter memCounter)
	{
		memCounter.add(1, sizer.getSize(this));
		memCounter.add(summary);
		memCounter.add(events);
	}
}
