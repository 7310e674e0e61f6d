package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.MultiRE;

/**
 * Parses verbose GC log lines into GC events for a listener. The log format is found from the
 * first line that one of the format contexts (IBM J9, JRockit, HotSpot) recognises; that
 * context then parses the rest of the log.
 */
public class GCEventParser
{
	/**
	 * The parser of one log format. Its patterns are added to re, each linked with the Action
	 * that runs when a line matches it.
	 */
	public static abstract class Context
	{
		public interface Action
		{
			void run();
		}

		protected MultiRE re = new MultiRE();
		protected IGCEventListener.AllEvents listener;

		protected Context(IGCEventListener.AllEvents listener)
		{
			this.listener = listener;
		}

		/**
		 * Runs the action of the pattern that matches the line.
		 * @return false if no pattern matches.
		 */
		public boolean parseLine(String line)
		{
			if (!re.match(line)) {
				return false;
			}
			((Action) re.getLinkedObject()).run();
			return true;
		}

		protected void setParsedGCCycle(GCCycle cycle)
		{
			listener.handleGCCycle(cycle);
		}

		/** Called at the end of the data read. */
		public abstract void processEOF();

		/** Forgets a partly parsed entry. */
		public void reset()
		{
		}

		public abstract boolean isOutOfMemorySupported();

		public abstract boolean isOutOfMemory(String line);
	}

	private final Context[] contexts;
	private Context context;

	public GCEventParser(IGCEventListener.AllEvents listener)
	{
		contexts = new Context[] {
				new IBMJ9GCParserContext(listener),
				new JRockitGCParserContext(listener),
				new SunGCParserContext(listener) };
	}

	public void parseLine(String line)
	{
		if (context != null) {
			context.parseLine(line);
			return;
		}
		for (int i = 0; i < contexts.length && context == null; i++) {
			if (contexts[i].parseLine(line)) {
				context = contexts[i];
			}
		}
	}

	/**
	 * @return true if the line reports an out-of-memory condition in a format that tells it.
	 */
	public boolean isOutOfMemory(String line)
	{
		for (int i = 0; i < contexts.length; i++) {
			if ((context == null || context == contexts[i]) && contexts[i].isOutOfMemorySupported()
					&& contexts[i].isOutOfMemory(line)) {
				return true;
			}
		}
		return false;
	}

	public void processEOF()
	{
		if (context != null) {
			context.processEOF();
		}
	}

	public void reset()
	{
		if (context != null) {
			context.reset();
		}
	}
}
