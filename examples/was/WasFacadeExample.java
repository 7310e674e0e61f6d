/*
 * WebSphere facade example against the stand-ins in stubs/: registers a Perf MBean in the
 * AdminService's MBean server, reads and invokes it through WasMBeanServerFacade and a
 * WasMBeanAccessor (as the system identity when -Dwas.security.enabled=true), then prints the
 * log-file locations WpsAlsProperties finds for a server whose profile is user.install.root.
 *
 * java -Dwas.security.enabled=true -Duser.install.root=examples/was/profile \
 *      -cp 'target/classes:target/lib/*' examples/was/WasFacadeExample.java
 */
import com.ibm.tivoli.itcam.tema.als.AbstractAlsConfiguration;
import com.ibm.tivoli.itcam.tema.was.WasMBeanAccessor;
import com.ibm.tivoli.itcam.tema.was.WasMBeanServerFacade;
import com.ibm.tivoli.itcam.tema.was.WasStatsWrapper;
import com.ibm.tivoli.itcam.tema.was.WpsAlsProperties;
import com.ibm.tivoli.itcam.toolkit.glswrapper.als.AlsLogFileLocationSet;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.security.core.SecurityContext;

import java.util.List;

import javax.management.ObjectName;
import javax.management.StandardMBean;

public class WasFacadeExample {

	public interface PerfMBean {
		String getStatisticSet();
		String setStatisticSet(String set);
	}

	/** The server's PMI service: remembers the statistic set and tells who changed it. */
	public static class Perf implements PerfMBean {
		private String set = "basic";
		public String getStatisticSet() { return set; }
		public String setStatisticSet(String set) {
			this.set = set;
			return "set to " + set + " by " + SecurityContext.getCallerIdentity();
		}
	}

	/** A PMI accessor whose only job here is to change the statistic set through the Perf MBean. */
	public static class PerfAccessor extends WasMBeanAccessor {
		public WasStatsWrapper[] getPmiStats(List settingsList) { return null; }
		public int getPmiLevel(String name) { return 0; }
		public void handlePmiLevelChanges() { }
		public Object setStatisticSet(String set) {
			return invokePerfMBean("setStatisticSet", new Object[] {set}, new String[] {"java.lang.String"});
		}
	}

	public static void main(String[] args) throws Exception {
		ObjectName perf = new ObjectName("WebSphere:type=Perf,process=server1,node=localNode");
		AdminServiceFactory.getMBeanFactory().getMBeanServer().registerMBean(new StandardMBean(new Perf(), PerfMBean.class), perf);
		System.out.println("security enabled: " + SecurityHelper.getHelper().isSecurityEnabled());

		WasMBeanServerFacade facade = new WasMBeanServerFacade();
		System.out.println("facade queryNames WebSphere:*,type=Perf -> " + facade.queryNames(new ObjectName("WebSphere:*,type=Perf"), null));
		System.out.println("facade getAttribute StatisticSet -> " + facade.getAttribute(perf, "StatisticSet"));

		PerfAccessor accessor = new PerfAccessor();
		System.out.println("accessor invoke setStatisticSet(extended) -> " + accessor.setStatisticSet("extended"));
		System.out.println("facade getAttribute StatisticSet -> " + facade.getAttribute(perf, "StatisticSet"));

		AbstractAlsConfiguration.setServerInfo("wps61", "/opt/IBM/WebSphere/PortalServer");
		WpsAlsProperties als = new WpsAlsProperties();
		System.out.println("app server version: " + als.getAppServerVersion());
		AlsLogFileLocationSet set = als.getLogFileLocationSet();
		for (int i = 0; i < set.size(); i++) {
			System.out.println("log file location: " + set.get(i));
		}
	}
}
