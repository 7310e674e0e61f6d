/*
 * Prints one line to standard output, prefixed "party:", for each probe event of the six kinds it
 * asks for. Each before hook prints a start line and the matching after hook prints an end line.
 * The controller calls init, which registers this same object as the interested party, so
 * collector and party are one instance. getEventsInterestedIn builds the mask of event kinds from
 * the base class's flags. No hook keeps state between calls, so a start line and its end line are
 * matched only by their order in the output.
 */
package party;

import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.DefaultProbeInterestedParty;
import com.welnomex.probe.IProbeControllerSecondaryDCManager;
import com.welnomex.probe.ISecondaryDataCollector;

import java.sql.Connection;

import javax.jms.MessageConsumer;
import javax.jms.QueueSender;
import javax.jms.TopicPublisher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * The interested party of the probe run (examples/probe/run.sh): a secondary data collector, named
 * by probe.secondary.dc, that registers with the probe controller a party for servlet, EJB, JMS,
 * JDBC, JCA and JNDI events and prints each event the woven hooks hand it. It goes on the boot class path with the
 * probe (the controller loads it by name).
 */
public class ProbeEventPrinter extends DefaultProbeInterestedParty implements ISecondaryDataCollector {

	/**
	 * Registering itself is the only thing this does, and it always reports success.
	 */
	public boolean init(IProbeControllerSecondaryDCManager probeController) {
		probeController.registerProbeInterestedParty(this);
		return true;
	}

	public boolean shutdown() {
		return true;
	}

	public void setRequestMapper(RequestMapper requestMapper) {
	}

	/**
	 * A bitwise OR of six flags inherited from the base class; leaving one out drops that kind of
	 * event from the mask.
	 */
	public int getEventsInterestedIn() {
		return INTERESTED_PROBE_SERVLET_EVENTS | INTERESTED_PROBE_EJB_EVENTS | INTERESTED_PROBE_JMS_EVENTS
			| INTERESTED_PROBE_JDBC_EVENTS | INTERESTED_PROBE_JCA_EVENTS | INTERESTED_PROBE_JNDI_EVENTS;
	}

	public void beforeSERVLETRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String servletClsName) {
		System.out.println("party: servlet start " + httpRequest.getRequestURI() + " " + servletClsName);
	}

	public void afterSERVLETRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String servletClsName) {
		System.out.println("party: servlet end " + servletClsName);
	}

	/**
	 * The statement object is not printed; only the SQL text and the data source name appear.
	 */
	public void beforeJdbcStatement(String sqlText, String datasourcename, Object sqlStatement) {
		System.out.println("party: jdbc start " + sqlText + " on " + datasourcename);
	}

	/**
	 * The after hooks take no arguments, so an end line cannot name the request it closes.
	 */
	public void afterJdbcStatement() {
		System.out.println("party: jdbc end");
	}

	public void beforeEJBRequest(String clsName, String methName, String keyStr) {
		System.out.println("party: ejb start " + clsName + "." + methName + " " + keyStr);
	}

	public void afterEJBRequest() {
		System.out.println("party: ejb end");
	}

	/**
	 * The QueueSender argument is not used; only the queue name and provider URL are printed.
	 */
	public void beforeJMSRequestSend(String queueName, String provUrl, QueueSender jmsQueue) {
		System.out.println("party: jms send start " + queueName + " on " + provUrl);
	}

	public void afterJMSRequestSend() {
		System.out.println("party: jms send end");
	}

	public void beforeJMSRequestReceive(String qtName, String provUrl, MessageConsumer consumer) {
		System.out.println("party: jms receive start " + qtName + " on " + provUrl);
	}

	public void afterJMSRequestReceive() {
		System.out.println("party: jms receive end");
	}

	public void beforeJMSRequestPublish(String queueName, String provUrl, TopicPublisher topicPublisher) {
		System.out.println("party: jms publish start " + queueName + " on " + provUrl);
	}

	public void afterJMSRequestPublish() {
		System.out.println("party: jms publish end");
	}

	/**
	 * Both data source hooks ignore their arguments and print fixed text.
	 */
	public void beforeDataSourceGetConnection(DataSource ds) {
		System.out.println("party: data source connection start");
	}

	public void afterDataSourceGetConnection(DataSource ds, Connection conn) {
		System.out.println("party: data source connection end");
	}

	public void beforeJcaExecute(String eisname) {
		System.out.println("party: jca start " + eisname);
	}

	public void afterJcaExecute() {
		System.out.println("party: jca end");
	}

	/**
	 * The lookup URL is not printed, only the JNDI name.
	 */
	public void beforeJndiLookup(String jndiName, String lurl) {
		System.out.println("party: jndi start " + jndiName);
	}

	public void afterJndiLookup() {
		System.out.println("party: jndi end");
	}
}
