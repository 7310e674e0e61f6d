/*
 * JMX engine example: registers one JSR-77 style servlet MBean (attribute "stats" holding a
 * request CountStatistic, a service TimeStatistic and an active-requests BoundedRangeStatistic),
 * starts the engine with the collector and MBean XML files given as arguments, prints
 * getDataInXML() and the JMXAcquireAttribute rows it gives for every category.
 *
 * java -cp 'target/classes:target/lib/*' examples/jmxe/JmxeExample.java \
 *      examples/jmxe/collector.xml examples/jmxe/mbeans.xml
 */
import com.ibm.tivoli.itcam.toolkit.jmxe.acquire.JMXAcquireAttribute;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXEngine;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXService;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * Registers a HelloServlet on the platform MBean server before the engine is created, so the MBean
 * is already registered when initialize() runs; main needs both args[0] and args[1].
 */
public class JmxeExample {

	/**
	 * StandardMBean applies getter naming to this interface, so getstats exposes one read-only
	 * attribute named "stats".
	 */
	public interface ServletMBean {
		Stats getstats();
	}

	/** A servlet keeping JSR-77 statistics of the requests it serves. */
	public static class HelloServlet implements ServletMBean {
		/**
		 * start is fixed at construction and reported as the start time of every statistic; last
		 * begins equal to start until the first request ends.
		 */
		final long start = System.currentTimeMillis();
		long last = start;
		/**
		 * min starts at -1 to mean that no request has ended yet; end replaces it with the first
		 * duration, and getstats reports 0 while it is still negative.
		 */
		long count, total, min = -1, max, active, activeHigh;

		/**
		 * begin and end are meant to be paired: begin raises active and the high-water mark, and
		 * end lowers active and records the finished request. Both share the instance lock with
		 * getstats, so a snapshot never sees a half-finished update.
		 */
		public synchronized void begin() {
			active++;
			activeHigh = Math.max(activeHigh, active);
		}

		public synchronized void end(long millis) {
			active--;
			count++;
			total += millis;
			// With main's durations 12, 30, 7 and 21, min goes to 12, stays 12, then becomes 7 and
			// stays 7.
			min = min < 0 ? millis : Math.min(min, millis);
			max = Math.max(max, millis);
			last = System.currentTimeMillis();
		}

		/**
		 * Builds a new snapshot on every call that copies the counters as they are now. After
		 * main's requests it gives RequestCount 4; ServiceTime count 4, min 7, max 30, total 70;
		 * ActiveRequests current 1, low 0, high 1, bounds 0 to 10.
		 */
		public synchronized Stats getstats() {
			final Statistic[] stats = {
				new Count("RequestCount", "Number of requests served", count),
				new Time("ServiceTime", "Time spent serving requests", count, min < 0 ? 0 : min, max, total),
				new Bounded("ActiveRequests", "Requests in progress", active, 0, activeHigh, 0, 10)
			};
			return new Stats() {
				// A linear search by exact, case-sensitive name; an unknown name gives null.
				public Statistic getStatistic(String name) {
					for (Statistic s : stats)
						if (s.getName().equals(name))
							return s;
					return null;
				}
				public String[] getStatisticNames() {
					String[] names = new String[stats.length];
					for (int i = 0; i < stats.length; i++)
						names[i] = stats[i].getName();
					return names;
				}
				public Statistic[] getStatistics() {
					// Returns the snapshot's own array rather than a copy.
					return stats;
				}
			};
		}

		/**
		 * An inner, non-static class, so each statistic reads start and last from the servlet that
		 * built it.
		 */
		class Base implements Statistic {
			final String name, description, unit;
			Base(String name, String description, String unit) {
				this.name = name;
				this.description = description;
				this.unit = unit;
			}
			public String getName() { return name; }
			public String getUnit() { return unit; }
			public String getDescription() { return description; }
			public long getStartTime() { return start; }
			/**
			 * Reads the servlet's live last field at call time, so unlike the counts this value
			 * can move on after the snapshot is taken.
			 */
			public long getLastSampleTime() { return last; }
		}

		class Count extends Base implements CountStatistic {
			final long value;
			Count(String name, String description, long value) {
				super(name, description, "N/A");
				this.value = value;
			}
			public long getCount() { return value; }
		}

		class Time extends Base implements TimeStatistic {
			final long n, minTime, maxTime, totalTime;
			Time(String name, String description, long n, long minTime, long maxTime, long totalTime) {
				super(name, description, "MILLISECOND");
				this.n = n;
				this.minTime = minTime;
				this.maxTime = maxTime;
				this.totalTime = totalTime;
			}
			public long getCount() { return n; }
			public long getMinTime() { return minTime; }
			public long getMaxTime() { return maxTime; }
			public long getTotalTime() { return totalTime; }
		}

		class Bounded extends Base implements BoundedRangeStatistic {
			final long current, low, high, lower, upper;
			Bounded(String name, String description, long current, long low, long high, long lower, long upper) {
				super(name, description, "N/A");
				this.current = current;
				this.low = low;
				this.high = high;
				this.lower = lower;
				this.upper = upper;
			}
			public long getCurrent() { return current; }
			public long getLowWaterMark() { return low; }
			public long getHighWaterMark() { return high; }
			public long getLowerBound() { return lower; }
			public long getUpperBound() { return upper; }
		}
	}

	public static void main(String[] args) throws Exception {
		HelloServlet servlet = new HelloServlet();
		// Wrapping in StandardMBean with an explicit interface lets HelloServlet be registered
		// even though its interface is not named HelloServletMBean.
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(servlet, ServletMBean.class),
				new ObjectName("example:j2eeType=Servlet,name=hello,J2EEServer=server1"));
		// serve a few requests, one still in progress when the engine collects
		long[] times = {12, 30, 7, 21};
		for (long t : times) {
			servlet.begin();
			servlet.end(t);
		}
		// This begin has no matching end, which leaves active at 1 when the engine collects.
		servlet.begin();

		JMXService service = new JMXEngine(args[0], args[1]).initialize();
		String xml = service.getDataInXML();
		System.out.println("=== getDataInXML()");
		System.out.println(xml);

		JMXAcquireAttribute acquire = new JMXAcquireAttribute();
		// The acquirer parses the same XML text that was just printed, so its rows come from the
		// same collection as the printout.
		acquire.initialize(xml);
		ArrayList categories = service.getCategories();
		for (int i = 0; i < categories.size(); i++) {
			String category = (String) categories.get(i);
			ArrayList rows = acquire.getAttribute(category);
			System.out.println("=== JMXAcquireAttribute rows of category " + category);
			for (int r = 0; r < rows.size(); r++) {
				Properties[] row = (Properties[]) rows.get(r);
				for (int p = 0; p < row.length; p++) {
					// Copying each Properties into a TreeMap sorts its keys, so each row prints in
					// a stable order.
					System.out.println("  " + new TreeMap(row[p]));
				}
			}
		}
	}
}
