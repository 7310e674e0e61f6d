package party;

import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.DefaultProbeInterestedParty;
import com.welnomex.probe.IProbeControllerSecondaryDCManager;
import com.welnomex.probe.ISecondaryDataCollector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The interested party of the probe run (examples/probe/run.sh): a secondary data collector, named
 * by probe.secondary.dc, that registers with the probe controller a party for servlet and JDBC
 * events and prints each event the woven hooks hand it. It goes on the boot class path with the
 * probe (the controller loads it by name).
 */
public class ProbeEventPrinter extends DefaultProbeInterestedParty implements ISecondaryDataCollector {

	public boolean init(IProbeControllerSecondaryDCManager probeController) {
		probeController.registerProbeInterestedParty(this);
		return true;
	}

	public boolean shutdown() {
		return true;
	}

	public void setRequestMapper(RequestMapper requestMapper) {
	}

	public int getEventsInterestedIn() {
		return INTERESTED_PROBE_SERVLET_EVENTS | INTERESTED_PROBE_JDBC_EVENTS;
	}

	public void beforeSERVLETRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String servletClsName) {
		System.out.println("party: servlet start " + httpRequest.getRequestURI() + " " + servletClsName);
	}

	public void afterSERVLETRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String servletClsName) {
		System.out.println("party: servlet end " + servletClsName);
	}

	public void beforeJdbcStatement(String sqlText, String datasourcename, Object sqlStatement) {
		System.out.println("party: jdbc start " + sqlText + " on " + datasourcename);
	}

	public void afterJdbcStatement() {
		System.out.println("party: jdbc end");
	}
}
