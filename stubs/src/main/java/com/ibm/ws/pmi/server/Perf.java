/*
 * Stand-in for WebSphere's PMI service MBean (the "Perf" MBean, WebSphere:type=Perf,...): serves
 * the PMI stats trees of the server. The host (or a test) gives it the stats made for the run:
 * top-level modules by name (addModule, found by StatDescriptor paths) and the stats of single
 * MBeans (addMBeanStats, found by ObjectName). It keeps the statistic set, the custom set string
 * and the instrumentation levels that are set through it.
 */
package com.ibm.ws.pmi.server;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.pmi.PmiModuleConfig;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.StatsImpl;
import com.ibm.websphere.pmi.stat.WSStats;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class Perf implements DynamicMBean {
	private final Map modules = new LinkedHashMap();
	private final Map mbeanStats = new HashMap();
	private final Map levels = new HashMap();
	private String statisticSet = "basic";
	private String customSetString = "";

	/**
	 * Registers a new Perf MBean for the server the AdminService belongs to and returns it.
	 */
	public static Perf register(AdminService adminService) throws Exception {
		Hashtable keys = new Hashtable();
		keys.put("type", "Perf");
		keys.put("name", "PerfMBean");
		keys.put("cell", adminService.getCellName());
		keys.put("node", adminService.getNodeName());
		keys.put("process", adminService.getProcessName());
		Perf perf = new Perf();
		MBeanServer server = adminService.getMBeanFactory().getMBeanServer();
		server.registerMBean(perf, new ObjectName("WebSphere", keys));
		return perf;
	}

	public void addModule(StatsImpl module) {
		modules.put(module.getName(), module);
	}

	public void addMBeanStats(ObjectName mbean, StatsImpl stats) {
		mbeanStats.put(mbean, stats);
	}

	public Integer getLevel(ObjectName mbean) {
		return (Integer) levels.get(mbean);
	}

	public Object invoke(String operation, Object[] params, String[] signature) throws ReflectionException {
		// This stub reads only the array in params[0] and ignores the Boolean recursive flag that
		// WebSphere's getStatsArray takes as its second argument, here and in the ObjectName
		// branch below. So every node it returns keeps all its sub-stats, whereas WebSphere leaves
		// them out when the flag is false.
		if ("getStatsArray".equals(operation) && params[0] instanceof StatDescriptor[]) {
			StatDescriptor[] sds = (StatDescriptor[]) params[0];
			WSStats[] result = new WSStats[sds.length];
			for (int i = 0; i < sds.length; i++) {
				String[] path = sds[i].getPath();
				WSStats node = (WSStats) modules.get(path[0]);
				for (int j = 1; node != null && j < path.length; j++) {
					node = node.getStats(path[j]);
				}
				result[i] = node;
			}
			return result;
		} else if ("getStatsArray".equals(operation) && params[0] instanceof ObjectName[]) {
			ObjectName[] names = (ObjectName[]) params[0];
			WSStats[] result = new WSStats[names.length];
			for (int i = 0; i < names.length; i++) {
				result[i] = (WSStats) mbeanStats.get(names[i]);
			}
			return result;
		} else if ("getConfigs".equals(operation)) {
			PmiModuleConfig[] configs = new PmiModuleConfig[modules.size()];
			int i = 0;
			for (java.util.Iterator it = modules.keySet().iterator(); it.hasNext(); i++) {
				String name = (String) it.next();
				configs[i] = new PmiModuleConfig(name, "com.ibm.websphere.pmi.xml." + name);
			}
			return configs;
		} else if ("getStatisticSet".equals(operation)) {
			return statisticSet;
		} else if ("setStatisticSet".equals(operation)) {
			statisticSet = (String) params[0];
			return null;
		} else if ("getCustomSetString".equals(operation)) {
			return customSetString;
		} else if ("setCustomSetString".equals(operation)) {
			customSetString = (String) params[0];
			return null;
		} else if ("setInstrumentationLevel".equals(operation)) {
			MBeanLevelSpec spec = (MBeanLevelSpec) params[0];
			levels.put(spec.getObjectName(), new Integer(spec.getLevel()));
			return null;
		}
		throw new ReflectionException(new NoSuchMethodException(operation), "No such operation: " + operation);
	}

	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute);
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute.getName());
	}

	public AttributeList getAttributes(String[] attributes) {
		return new AttributeList();
	}

	public AttributeList setAttributes(AttributeList attributes) {
		return new AttributeList();
	}

	public MBeanInfo getMBeanInfo() {
		return new MBeanInfo(getClass().getName(), "PMI service", null, null, null, null);
	}
}
