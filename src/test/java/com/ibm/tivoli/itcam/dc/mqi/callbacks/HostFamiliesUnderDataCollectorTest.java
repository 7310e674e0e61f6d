package com.ibm.tivoli.itcam.dc.mqi.callbacks;

import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DataCollectorRun;

import java.util.Collections;

import org.junit.Test;

/**
 * Starts the example applications of the CICS gateway, IMS Connect, MQ JMQI, WebSphere web
 * container, EJB container, WAS 5.1 JDBC, WebSphere web service handler, portal and IIOP families under the data collector the way the README does
 * (examples/hosts/run.sh NAME), from the classes and libraries of this build: the engine weaves the
 * host stand-ins of stubs/ (as the secondary configurations of the callbacks' parts name them) with the shipped
 * callbacks (or defines the web service handlers and the IIOP interceptor's ORB initializer into
 * the application's class loader for the handler chains and ORBs that name them), and each call reaches the aspect manager's transaction recorder (the trace log) with
 * its family, name and context; the thread context store's stack check is on, and finds each frame its callbacks flush to.
 */
public class HostFamiliesUnderDataCollectorTest {

	private static String trace(String app, String printed) throws Exception {
		DataCollectorRun run = new DataCollectorRun("hosts" + app, "dc", Collections.singletonMap("JAVA_TOOL_OPTIONS", "-Dam.camtoolkit.gpe.validate.stack.integrity=true"),
			"sh", "examples/hosts/run.sh", app);
		assertTrue(run.output, run.output.contains(printed));
		String trace = run.trace();
		assertTrue(trace, !trace.contains("Unable to locate ThreadContextStackElement"));
		return trace;
	}

	private static void assertRecorded(String trace, String transaction, String context) {
		int at = trace.indexOf("INFO: Transaction " + transaction);
		assertTrue(trace, at >= 0 && trace.indexOf('\n', at) > trace.indexOf(context, at));
	}

	@Test
	public void gatewayFlowsAndIMSCallsAreRecorded() throws Exception {
		String ctg = trace("ctg", "ACCTINQ through the gateway daemon returned 0: 4712 100.00");
		assertRecorded(ctg,
			"CTGASPECTS/GATEWAYFLOW CTGASPECTS.GATEWAYFLOW.1 parent CUSTOM.CUSTOMrequest.1 status 0 ",
			" ms ClassName=com.ibm.ctg.client.JavaGateway MethodName=flow");
		assertRecorded(ctg, "CTGASPECTS/REALINSTANCE CTGASPECTS.REALINSTANCE.1 parent CUSTOM.CUSTOMrequest.1 status 0 ",
			" ms ClassName=com.ibm.ctg.client.GatewayInterface MethodName=realInstance");
		assertRecorded(ctg, "CTGASPECTS/WRITEOBJECT CTGASPECTS.WRITEOBJECT.1 parent CUSTOM.CUSTOMrequest.1 status 0 ", " MethodName=writeObject");
		assertRecorded(ctg, "CTGASPECTS/READOBJECT CTGASPECTS.READOBJECT.1 parent CUSTOM.CUSTOMrequest.1 status 0 ", " MethodName=readObject");
		assertRecorded(ctg, "CTGASPECTS/EXECUTEECI CTGASPECTS.EXECUTEECI.1 parent CUSTOM.CUSTOMrequest.1 status 0 ",
			" ms ClassName=com.ibm.ctg.server.ServerECIRequest MethodName=executeECI");
		assertRecorded(ctg, "CTGASPECTS/SETCONTENTSFROMPARTNER CTGASPECTS.SETCONTENTSFROMPARTNER.1 parent CUSTOM.CUSTOMrequest.1 status 0 ",
			" MethodName=setContentsFromPartner");
		assertRecorded(ctg, "CTGASPECTS/GETRC CTGASPECTS.GETRC.1 parent CUSTOM.CUSTOMrequest.1 status 0 ", " MethodName=getRc");
		assertRecorded(ctg, "CTGASPECTS/READOBJECT CTGASPECTS.READOBJECT.3 parent CUSTOM.CUSTOMrequest.1 status 2 ", " MethodName=readObject");
		String ims = trace("ims", "After PARTUPD PARTINQ on IMS1 answered: AN960C10 ON HAND 10");
		assertRecorded(ims,
			"IMSASPECTS/IMSCONNECTION IMSASPECTS.IMSCONNECTION.1 parent CUSTOM.CUSTOMrequest.1 status 0 ",
			" ms ClassName=com.ibm.connector2.ims.ico.IMSTCPIPManagedConnection MethodName=call");
		assertRecorded(ims, "IMSASPECTS/IMSCLOSECONNECTION IMSASPECTS.IMSCLOSECONNECTION.1 parent CUSTOM.CUSTOMrequest.1 status 0 ",
			" ms ClassName=com.ibm.connector2.ims.ico.IMSTCPIPManagedConnection MethodName=send");
		assertRecorded(ims, "IMSASPECTS/IMSCLOSECONNECTION IMSASPECTS.IMSCLOSECONNECTION.2 parent CUSTOM.CUSTOMrequest.1 status 2 ", " MethodName=send");
	}

	@Test
	public void jmqiGetsAreRecordedWithTheOpenedQueue() throws Exception {
		String trace = trace("jmqi", "Got from QM2/STOCK.UPDATES: item 42: 7 left (cc 0)");
		String context = " ms ClassName=com.ibm.mq.jmqi.local.LocalMQ MethodName=MQGET MQQueueManagerName=QM2 MQQueueName=STOCK.UPDATES";
		assertRecorded(trace, "MQASPECTS/JMQI_MQGETBROWSE MQASPECTS.JMQI_MQGETBROWSE.1 parent CUSTOM.CUSTOMrequest.1 status 0 ", context);
		assertRecorded(trace, "MQASPECTS/JMQI_MQGET MQASPECTS.JMQI_MQGET.1 parent CUSTOM.CUSTOMrequest.1 status 0 ", context);
		String localMQ = " ms ClassName=com.ibm.mq.jmqi.local.LocalMQ MethodName=";
		assertRecorded(trace, "MQASPECTS/JMQI_MQPUT MQASPECTS.JMQI_MQPUT.2 parent CUSTOM.CUSTOMrequest.1 status 0 ", localMQ + "spiPut MQQueueManagerName=QM2 MQQueueName=STOCK.ORDERS");
		assertRecorded(trace, "MQASPECTS/JMQI_MQGET MQASPECTS.JMQI_MQGET.2 parent CUSTOM.CUSTOMrequest.1 status 0 ", localMQ + "spiGet MQQueueManagerName=QM2 MQQueueName=STOCK.ORDERS");
		assertRecorded(trace, "MQASPECTS/JMQI_MQPUT MQASPECTS.JMQI_MQPUT.3 parent CUSTOM.CUSTOMrequest.1 status 0 ", localMQ + "jmqiPut MQQueueManagerName=QM2 MQQueueName=STOCK.UPDATES");
		assertRecorded(trace, "MQASPECTS/JMQI_MQGET MQASPECTS.JMQI_MQGET.3 parent CUSTOM.CUSTOMrequest.1 status 0 ", localMQ + "jmqiGet MQQueueManagerName=QM2 MQQueueName=STOCK.UPDATES");
		assertRecorded(trace, "MQASPECTS/JMQI_MQPUT1 MQASPECTS.JMQI_MQPUT1.1 parent CUSTOM.CUSTOMrequest.1 status 0 ", localMQ + "MQPUT1 MQQueueManagerName=QM2 MQQueueName=STOCK.AUDIT");
		assertRecorded(trace, "MQASPECTS/JMQI_MQPUT1 MQASPECTS.JMQI_MQPUT1.2 parent CUSTOM.CUSTOMrequest.1 status 0 ", localMQ + "jmqiPut1 MQQueueManagerName=QM2 MQQueueName=STOCK.AUDIT");
		assertRecorded(trace, "MQASPECTS/JMQI_MQPUT MQASPECTS.JMQI_MQPUT.4 parent CUSTOM.CUSTOMrequest.1 status 2 ", localMQ + "spiPut MQQueueManagerName=QM2 MQQueueName=STOCK.ORDERS");
	}

	@Test
	public void webAndEJBContainerCallsAreRecorded() throws Exception {
		String web = trace("web", "Web container answered: hello bob");
		assertRecorded(web,
			"SERVLET/ServletMethod SERVLET.ServletMethod.1 parent null status 0 ",
			" ms ClassName=HelloServlet MethodName= URL=http://localhost:");
		// the WebSphere 5.1 web container's servlet instances: a servlet that answers, one that throws
		assertRecorded(web, "SERVLET/ServletMethod SERVLET.ServletMethod.2 parent null status 0 ",
			" ms ClassName=example.web.HelloWeb$HelloServlet MethodName= URL=http://localhost:");
		assertRecorded(web, "SERVLET/ServletMethod SERVLET.ServletMethod.3 parent null status 2 ",
			" ms ClassName=example.web.HelloWeb$OrderServlet MethodName= URL=http://localhost:");
		String ejb = trace("ejb", "Order bean failed: no piano in stock");
		assertRecorded(ejb,
			"EJB/EJBBusinessMethod EJB.EJBBusinessMethod.1 parent CUSTOM.CUSTOMrequest.1 status 0 ",
			" ms ClassName=example.ejb.OrderClient$OrderBean MethodName=placeOrder");
		// the bean's business methods are woven too: each call still ends its container invocation,
		// the failing one with the bean's exception that the post-invoke rethrows
		assertRecorded(ejb, "EJB/EJBBusinessMethod EJB.EJBBusinessMethod.2 parent CUSTOM.CUSTOMrequest.1 status 2 ",
			" ms ClassName=example.ejb.OrderClient$OrderBean MethodName=placeOrder");
		assertTrue(ejb, !ejb.contains("Unmatched CallbackWASEJBContainer callback"));
	}

	@Test
	public void portalLoginsPagesPortletRequestsAndActionsAreRecorded() throws Exception {
		String trace = trace("portal", "Portlet actions done: alerts IBM ACME, 1 refresh");
		assertRecorded(trace,
			"WASPORTAL/PORTLETREQUEST WASPORTAL.PORTLETREQUEST.1 parent CUSTOM.CUSTOMrequest.1 status 0 ",
			" ms CLASSNAME=org.apache.jetspeed.portlet.PortletAdapter METHODNAME=service APPLICATION=org.apache.jetspeed.portlet.PortletAdapter"
				+ " portletName=StockQuotePortlet title=Stock Quotes url=http://localhost/wps/myportal?page=2 userId=wpsadmin");
		// transaction type, status, host class (com.ibm.wps.) and method with the rest of the context
		String[][] recorded = {
			{ "LOGIN", "0", "engine.commands.LoginUser METHODNAME=execute" },
			{ "LOGIN", "0", "engine.commands.LoginUser METHODNAME=doAuthenticate" },
			{ "AUTHORIZATION", "0", "ac.AccessControl METHODNAME=hasPermission" },
			{ "MODELBUILDINGMAKEVALID", "0", "model.impl.ContentModelImpl METHODNAME=makeValid" },
			{ "MODELBUILDINGLOADSUBTREE", "0", "model.impl.ContentModelImpl METHODNAME=loadSubTree" },
			{ "GATEWAYSERVLETDOGET", "0", "engine.Servlet METHODNAME=doGet" },
			{ "NAVIGATIONSELECTIONMODELTITLE", "0", "engine.Servlet METHODNAME=getSelectedNode title=Stock Quotes" },
			{ "PORTLETACTIONSTD", "0", "pe.pc.std.core.PortletContainerImpl METHODNAME=processPortletAction" },
			{ "PORTLETACTIONLEGACY", "0", "pe.pc.legacy.core.PortletContainerImpl METHODNAME=processPortletAction" },
			{ "PORTLETACTIONSTD", "0", "pe.pc.waspc.core.PortletContainerImpl METHODNAME=processPortletAction" },
			{ "PORTLETACTIONLEGACY", "2", "pe.pc.legacy.impl.PortletContainerImpl METHODNAME=processPortletAction" } };
		for (int i = 0; i < recorded.length; i++) {
			assertTrue(recorded[i][2] + "\n" + trace, java.util.regex.Pattern.compile("INFO: Transaction WASPORTAL/" + recorded[i][0] + " WASPORTAL\\."
				+ recorded[i][0] + "\\.\\d+ parent CUSTOM\\.CUSTOMrequest\\.1 status " + recorded[i][1] + " elapsed \\d+ ms CLASSNAME=com\\.ibm\\.wps\\."
				+ java.util.regex.Pattern.quote(recorded[i][2]) + "\n").matcher(trace).find());
		}
		// the actions of the containers before version 6 and of version 6 (two callback classes of one family and name) count one sequence
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("INFO: Transaction \\S+ (\\S+) ").matcher(trace);
		for (java.util.Set ids = new java.util.HashSet(); id.find(); ) {
			assertTrue(id.group(1) + " twice\n" + trace, ids.add(id.group(1)));
		}
	}

	@Test
	public void webServiceHandlersRecordBothSidesOfACall() throws Exception {
		String trace = trace("wshandlers", "getQuote answered 100.00 through the client and service handler chains");
		String context = " ms Service=urn:example:quotes Port=QuotePort Operation=getQuote";
		assertRecorded(trace, "WEBSERVICES/WSProviderRequest WEBSERVICES.WSProviderRequest.1 parent CUSTOM.CUSTOMrequest.1 status 0 ", context);
		assertRecorded(trace, "WEBSERVICES/WSClientRequest WEBSERVICES.WSClientRequest.1 parent CUSTOM.CUSTOMrequest.1 status 0 ", context);
	}

	@Test
	public void statementsPreparedOnTheResourceAdapterAreRecordedWithTheirSQL() throws Exception {
		String trace = trace("jdbc", "Stock of book in jdbc/stock: 7");
		assertRecorded(trace, "JDBC/JDBCprepareStatement JDBC.JDBCprepareStatement.1 parent CUSTOM.CUSTOMrequest.1 status 0 ",
			" ms ClassName=com.ibm.ws.rsadapter.cci.WSRdbConnectionImpl MethodName=prepareStatement ");
		assertRecorded(trace, "JDBC/JDBCprepareStatement ", " DataSourceName=jdbc/stock SQLText=SELECT LEVEL FROM STOCK WHERE ITEM = ?");
		// the data source name comes from the factory's MBean properties, filled in before its entry is created
		assertRecorded(trace, "JDBC/JDBCprepareStatement JDBC.JDBCprepareStatement.2 parent CUSTOM.CUSTOMrequest.1 status 2 ",
			" DataSourceName=jdbc/stock SQLText=SELECT LEVEL FROM ARCHIVED_STOCK WHERE ITEM = ?");
	}

	@Test
	public void iiopCallsAreRecordedOnBothSides() throws Exception {
		String trace = trace("iiop", "Greeter object answered: hello");
		assertRecorded(trace, "IIOP/IIOPServerRequest IIOP.IIOPServerRequest.1 parent null status 0 ", " ms ClassName=ServerRequestInterceptor MethodName=greet");
		assertRecorded(trace, "IIOP/IIOPClientRequest IIOP.IIOPClientRequest.1 parent CUSTOM.CUSTOMrequest.1 status 0 ", " ms ClassName=ClientRequestInterceptor MethodName=greet");
	}

	@Test
	public void classLoaderPluginHasApplicationClassesWoven() throws Exception {
		trace("bcmplugin", "edge request callback injected");
	}
}
