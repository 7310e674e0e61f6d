/*
 * Checks CynUtils.processData, which turns a PMI StatsImpl into a HashMap keyed by statistic name.
 * Count, time, average and range statistics each become a Cyn stat object. Statistics of other
 * types are left out, a repeated name keeps the later statistic, and null input gives an empty
 * map.
 */
package com.welnomex.ws6.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.pmi.stat.AverageStatisticImpl;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.StatisticImpl;
import com.ibm.websphere.pmi.stat.StatsImpl;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

import java.util.HashMap;

import org.junit.Test;

public class CynUtilsTest {
	@Test
	public void eachPmiDataTypeBecomesItsStatObject() {
		TimeStatisticImpl time = new TimeStatisticImpl("ServiceTime", "MILLISECOND", 1000);
		time.add(10);
		time.add(30);
		AverageStatisticImpl avg = new AverageStatisticImpl("CPUUsage", "N/A", 1000);
		avg.add(4);
		RangeStatisticImpl range = new RangeStatisticImpl("PoolSize", "N/A", 1000, 2);
		range.set(6, 3000);
		HashMap table = CynUtils.processData(new StatsImpl("s", 12).add(new CountStatisticImpl("RequestCount", "N/A", 1000, 7))
				.add(time).add(avg).add(range));
		assertEquals(7, ((CynCountStat) table.get("RequestCount")).getCount());
		CynTimeStat t = (CynTimeStat) table.get("ServiceTime");
		// Two samples, 10 and 30: total 10 + 30 = 40, mean 40 / 2 = 20, max 30.
		assertEquals(40, t.getTotal());
		assertEquals(20.0, t.getMean(), 0);
		assertEquals(30, t.getMax());
		// an average statistic is carried as a time stat
		assertEquals(4, ((CynTimeStat) table.get("CPUUsage")).getMax());
		// The range starts at time 1000 with value 2 and is set to 6 at time 3000. Its integral is
		// 2 × (3000 − 1000) = 4000, and its low water mark stays at the starting 2.
		CynRangeStat r = (CynRangeStat) table.get("PoolSize");
		assertEquals(6, r.getCurrent());
		assertEquals(2, r.getLowWaterMark());
		assertEquals(4000.0, r.getIntegral(), 0);
		assertEquals(1000, r.getStartTime());
	}

	@Test
	public void unknownTypesAndNullsAreLeftOutAndLaterNamesWin() {
		StatisticImpl unknown = new StatisticImpl("Load", "N/A", 0, 0, 3) {
		};
		HashMap table = CynUtils.processData(new StatsImpl("s", 12).add(unknown)
				.add(new CountStatisticImpl("C", "N/A", 0, 1)).add(new CountStatisticImpl("C", "N/A", 0, 2)));
		// The anonymous StatisticImpl subclass has no matching stat class, so the map holds only
		// one entry, for C.
		assertEquals(1, table.size());
		// The second C, with count 2, replaced the first.
		assertEquals(2, ((CynCountStat) table.get("C")).getCount());
		assertNull(CynUtils.getWelnomexStat(null));
		// Null stats give an empty map, not null.
		assertTrue(CynUtils.processData(null).isEmpty());
	}
}
