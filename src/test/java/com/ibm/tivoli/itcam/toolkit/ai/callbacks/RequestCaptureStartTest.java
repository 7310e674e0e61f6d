package com.ibm.tivoli.itcam.toolkit.ai.callbacks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DataCollectorRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Runs examples/requests/run.sh under the data collector from the classes and libraries of this
 * build, and reads the transactions the recorder wrote to the trace log. OrderApp looks a data
 * source up by JNDI name and runs plain and prepared SQL on the PostgreSQL database that .ci/run
 * starts: the JNDI lookup, the data source name that the lookup matched onto the connections, and
 * the SQL text of plain and prepared statements are recorded. OrderWebApp serves a GET request
 * whose servlet (doGet) forwards it to a second servlet, a POST request to a doPost servlet, a GET
 * request whose forward fails (the servlet throws) and a request to a JSP page: one servlet
 * transaction with the URL is recorded for each request, named by the servlet's own do* method
 * or the page's _jspService.
 * OrderQueueApp sends, browses, publishes and receives ActiveMQ messages: each names its queue or topic.
 * OrderBeanApp calls the business methods of a session bean in its container, the second one
 * failing; OrderEisApp runs an interaction of a CCI resource adapter whose connection factory it
 * looked up by JNDI name; OrderFacesApp serves one request through the JSF API's FacesServlet and
 * the application's lifecycle (one servlet transaction, the FacesServlet's); OrderSessionApp creates and invalidates a Jetty session and prints
 * the session events its consumer gets; OrderPluginApp loads a class through its plugin class
 * loader, which delegates to the shelf loader that defines it, and prints what the class load map
 * recorded, as does a catalog loader that overrides loadClass(String). These families are woven
 * by the secondary configurations in the callbacks' parts.
 */
public class RequestCaptureStartTest {

	private static DataCollectorRun start(String main, String expectedOutput, String... options) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("sh", "examples/requests/run.sh"));
		command.addAll(Arrays.asList(options));
		DataCollectorRun run = new DataCollectorRun("dc-requests", "requests", Collections.singletonMap("REQUESTS_MAIN", main),
			command.toArray(new String[0]));
		assertTrue(run.output, run.output.contains(expectedOutput));
		return run;
	}

	private static String run(String main, String expectedOutput, String... options) throws Exception {
		return start(main, expectedOutput, options).trace();
	}

	@Test
	public void jndiAndJdbcRequestsAreRecorded() throws Exception {
		String trace = run("example.requests.OrderApp", "order 2: lamp");
		assertTrue(trace, trace.contains("Transaction JNDI/JNDIlookup JNDI.JNDIlookup.1 parent CUSTOM.CUSTOMrequest.1 status 0"));
		assertTrue(trace, trace.contains("LookupString=jdbc/orders"));
		// the data source found by the lookup names the connection and its statements
		assertTrue(trace, trace.contains("ClassName=example.requests.OrderDataSource MethodName=getConnection DataSourceName=jdbc/orders"));
		assertTrue(trace, trace.contains("MethodName=executeQuery DataSourceName=jdbc/orders SQLText=SELECT count(*) FROM orders_run"));
		assertTrue(trace, trace.contains("MethodName=prepareStatement DataSourceName=jdbc/orders SQLText=SELECT item FROM orders_run WHERE id = ?"));
		assertTrue(trace, trace.contains("ClassName=org.postgresql.jdbc.PgPreparedStatement MethodName=executeQuery DataSourceName=jdbc/orders SQLText=SELECT item FROM orders_run WHERE id = ?"));
		// a prepared execute(), a batch (the SQL added after clearBatch) and a failing prepared execute()
		assertTrue(trace, trace.contains("ClassName=org.postgresql.jdbc.PgPreparedStatement MethodName=execute DataSourceName=jdbc/orders SQLText=INSERT INTO orders_run VALUES (?, ?)"));
		assertTrue(trace, trace.contains("MethodName=executeBatch DataSourceName=jdbc/orders SQLText=;INSERT INTO orders_run VALUES (4, 'pen');INSERT INTO orders_run VALUES (5, 'ink')\n"));
		assertTrue(trace, Pattern.compile("Transaction JDBC/JDBCexecuteQuery \\S+ parent CUSTOM.CUSTOMrequest.1 status 2 .* MethodName=execute DataSourceName=jdbc/orders SQLText=SELECT price FROM archived_items").matcher(trace).find());
		// lookups by Name, the second one failing
		assertTrue(trace, Pattern.compile("Transaction JNDI/JNDIlookup JNDI.JNDIlookup.2 parent CUSTOM.CUSTOMrequest.1 status 0 .* LookupString=jdbc/orders").matcher(trace).find());
		assertTrue(trace, Pattern.compile("Transaction JNDI/JNDIlookup JNDI.JNDIlookup.3 parent CUSTOM.CUSTOMrequest.1 status 2 .* LookupString=jdbc/archive").matcher(trace).find());
		// OpenJPA's DelegatingDataSource takes the remembered data source of the one it wraps
		assertTrue(trace, Pattern.compile("New IRememberedDataSource \\S+ cloned from \\S+ has been associated with datasource").matcher(trace).find());
		assertTrue(trace, trace.contains("ClassName=org.apache.openjpa.lib.jdbc.DelegatingDataSource MethodName=getConnection DataSourceName=jdbc/orders"));
		// a connection the application's driver made is named by its URL
		assertTrue(trace, Pattern.compile("MethodName=executeQuery DataSourceName=jdbc:orders:postgresql:\\S+ SQLText=SELECT 'direct'").matcher(trace).find());
		// a plain statement reused for a second batch: each executeBatch reports its own batch alone
		assertTrue(trace, trace.contains("MethodName=executeBatch DataSourceName=jdbc/b2 SQLText=;INSERT INTO b2 VALUES (1);INSERT INTO b2 VALUES (2)\n"));
		assertTrue(trace, trace.contains("MethodName=executeBatch DataSourceName=jdbc/b2 SQLText=;INSERT INTO b2 VALUES (3)\n"));
		assertTrue(trace, trace.contains("Transaction CUSTOM/CUSTOMrequest CUSTOM.CUSTOMrequest.1 parent null status 0"));
	}

	@Test
	public void doGetAndDoPostServletRequestsAreRecordedAForwardOnce() throws Exception {
		String trace = run("example.requests.OrderWebApp", "item 42 costs 7\nhello shopper\norder of item 9: HTTP 500\ncart: lamp");
		assertTrue(trace, Pattern.compile("Transaction SERVLET/ServletMethod SERVLET.ServletMethod.1 parent null status 0 .* ClassName=example.requests.OrderWebApp\\$OrderServlet"
			+ " MethodName=doGet URL=http://localhost:\\d+/shop/order URI=/shop/order QUERYSTRING=item=42\n").matcher(trace).find());
		assertTrue(trace, Pattern.compile("Transaction SERVLET/ServletMethod SERVLET.ServletMethod.2 parent null status 0 .* ClassName=example.requests.OrderWebApp\\$GreetServlet"
			+ " MethodName=doPost URL=http://localhost:\\d+/shop/greet URI=/shop/greet QUERYSTRING=\n").matcher(trace).find());
		assertTrue(trace, Pattern.compile("Transaction SERVLET/ServletMethod SERVLET.ServletMethod.3 parent null status 2 .* ClassName=example.requests.OrderWebApp\\$OrderServlet"
			+ " MethodName=doGet URL=http://localhost:\\d+/shop/order URI=/shop/order QUERYSTRING=item=9\n").matcher(trace).find());
		assertTrue(trace, Pattern.compile("Transaction SERVLET/ServletMethod SERVLET.ServletMethod.4 parent null status 0 .* ClassName=example.requests.OrderWebApp\\$CartPage"
			+ " MethodName=_jspService URL=http://localhost:\\d+/shop/cart.jsp URI=/shop/cart.jsp QUERYSTRING=\n").matcher(trace).find());
		assertTrue(trace, !trace.contains("SERVLET.ServletMethod.5"));
	}

	@Test
	public void queueAndTopicRequestsAreRecordedWithTheirDestination() throws Exception {
		// with the thread context store's stack check on: each push names the id its flush ends at
		String trace = run("example.requests.OrderQueueApp", "received order 42", "-Dam.camtoolkit.gpe.validate.stack.integrity=true");
		assertFalse(trace, trace.contains("Unable to locate ThreadContextStackElement"));
		assertTrue(trace, trace.contains("Transaction JMS/JMSsend JMS.JMSsend.1 parent CUSTOM.CUSTOMrequest.1 status 0"));
		assertTrue(trace, trace.contains("MethodName=send QueueName=ORDERS JMSProviderURL=ActiveMQ"));
		assertTrue(trace, trace.contains("Transaction JMS/JMSreceive JMS.JMSreceive.1 parent CUSTOM.CUSTOMrequest.1 status 0"));
		assertTrue(trace, trace.contains("MethodName=receive QueueName=ORDERS JMSProviderURL=ActiveMQ"));
		// a send to a named queue, its browse, and the send that the order queue's sender refuses
		assertTrue(trace, trace.contains("JMS.JMSsend.2 parent CUSTOM.CUSTOMrequest.1 status 0 elapsed"));
		assertTrue(trace, trace.contains("JMS.JMSsend.3 parent CUSTOM.CUSTOMrequest.1 status 2 elapsed"));
		assertTrue(trace, trace.contains("ClassName=org.apache.activemq.ActiveMQQueueSender MethodName=send QueueName=RETURNS JMSProviderURL=ActiveMQ"));
		assertTrue(trace, trace.contains("MethodName=getEnumeration QueueName=RETURNS JMSProviderURL=ActiveMQ"));
		// both publish forms, the subscriber's receive and the listener's onMessage name the topic
		assertTrue(trace, trace.contains("JMS.JMSpublish.2 parent CUSTOM.CUSTOMrequest.1 status 0"));
		assertTrue(trace, trace.contains("MethodName=publish TopicName=PRICES JMSProviderURL=ActiveMQ"));
		assertTrue(trace, trace.contains("JMS.JMSreceive.2 parent CUSTOM.CUSTOMrequest.1 status 0"));
		assertTrue(trace, trace.contains("MethodName=receive QueueName=PRICES JMSProviderURL=ActiveMQ"));
		assertTrue(trace, Pattern.compile("Transaction JMS/JMSonmessage JMS.JMSonmessage.\\d+ parent null status 0 elapsed \\d+ ms"
			+ " ClassName=example.requests.OrderQueueApp\\$PriceListener MethodName=onMessage TopicName=PRICES").matcher(trace).find());
	}

	@Test
	public void businessMethodsOfASessionBeanAreRecorded() throws Exception {
		String trace = run("example.requests.OrderBeanApp", "cancel failed: no order 9");
		assertTrue(trace, trace.contains("Transaction EJB/EJBBusinessMethod EJB.EJBBusinessMethod.1 parent CUSTOM.CUSTOMrequest.1 status 0"));
		assertTrue(trace, trace.contains("ClassName=example.requests.OrderBean MethodName=placeOrder EJBKey="));
		assertTrue(trace, trace.contains("Transaction EJB/EJBBusinessMethod EJB.EJBBusinessMethod.2 parent CUSTOM.CUSTOMrequest.1 status 2"));
		assertTrue(trace, trace.contains("ClassName=example.requests.OrderBean MethodName=cancelOrder EJBKey="));
	}

	@Test
	public void anInteractionNamesItsFactorysLookupAndTheAdaptersProduct() throws Exception {
		String trace = run("example.requests.OrderEisApp", "lamp costs 7");
		assertTrue(trace, trace.contains("Transaction J2C/J2Cexecute J2C.J2Cexecute.1 parent CUSTOM.CUSTOMrequest.1 status 0"));
		assertTrue(trace, trace.contains("ClassName=example.requests.OrderAdapter$OrderInteraction MethodName=execute LookupString=eis/orders ProductName=OrderSystem ProductVersion=1.0"));
	}

	@Test
	public void aFacesRequestIsRecordedOnceWithItsURL() throws Exception {
		String trace = run("example.requests.OrderFacesApp", "rendered cart");
		assertTrue(trace, trace.contains("Transaction SERVLET/ServletMethod SERVLET.ServletMethod.1 parent null status 0"));
		assertTrue(trace, trace.contains("ClassName=javax.faces.webapp.FacesServlet MethodName=service URL=http://localhost:"));
		assertTrue(trace, trace.contains("/shop/faces/cart.jsf URI=/shop/faces/cart.jsf QUERYSTRING=view=cart"));
		// the lifecycle's execute and render run inside the FacesServlet's request
		assertFalse(trace, trace.contains("SERVLET.ServletMethod.2"));
	}

	@Test
	public void aJettySessionIsReportedCreatedAndInvalidated() throws Exception {
		String output = start("example.requests.OrderSessionApp", "cart lamp").output;
		Matcher created = Pattern.compile("session created (\\S+) org.eclipse.jetty.server.session.HashedSession").matcher(output);
		assertTrue(output, created.find());
		assertTrue(output, output.contains("session invalidated " + created.group(1) + " org.eclipse.jetty.server.session.HashedSession"));
	}

	@Test
	public void theLoadersOfAClassLoadAreRecordedInTheClassLoadMap() throws Exception {
		String output = start("example.requests.OrderPluginApp", "lamp costs 7 (defined by the shelf loader)").output;
		assertTrue(output, output.contains("asked for example.requests.OrderPluginApp$Price, the class load map names the plugin loader"));
		assertTrue(output, output.contains("next hops of the plugin loader: [shelf loader]"));
		assertTrue(output, output.contains("asked for example.requests.OrderPluginApp$Discount, the class load map names the catalog loader"));
		assertTrue(output, output.contains("next hops of the catalog loader: [shelf loader]"));
	}
}
