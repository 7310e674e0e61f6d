package example.shop;

import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.container.EJSContainer;
import com.ibm.ejs.container.EJSWrapperBase;
import com.ibm.ejs.j2c.InteractionWrapper;
import com.ibm.ejs.jms.JMSMessageConsumerHandle;
import com.ibm.ejs.jms.JMSQueueSenderHandle;
import com.ibm.ejs.jms.JMSTopicPublisherHandle;
import com.ibm.websphere.csi.EJBKey;
import com.ibm.ws.naming.jndicos.CNContextImpl;
import com.ibm.ws.rsadapter.cci.WSRdbConnectionImpl;
import com.ibm.ws.rsadapter.jdbc.WSJdbcStatement;
import com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl;
import com.ibm.ws.rsadapter.spi.WSRdbDataSource;
import com.ibm.ws.webcontainer.servlet.ServletWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.naming.CompositeName;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;
import javax.resource.cci.ResultSetInfo;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Application for the probe run (examples/probe/run.sh), deployed on the WebSphere stand-ins: Jetty
 * hands each HTTP request to the web container's wrapper of the order servlet. An order looks the
 * data source jdbc/shop up in the server's naming context (a relational resource adapter over the PostgreSQL database of the
 * system properties shop.jdbc.url, shop.jdbc.user and shop.jdbc.password), queries the price,
 * and calls the order bean through the EJB container; the bean checks the stock on the EIS
 * eis/stock (a CCI interaction in its J2C wrapper) and sends the order to the JMS queue ORDERS. The application makes
 * five orders and one of an archived item, whose query names a table that does not exist; then it
 * receives the orders from the queue and publishes a summary to the topic ORDERS.DONE.
 */
public class ShopApp {
	static final String PRICE_SQL = "SELECT 6 * 7";
	static final String ARCHIVE_SQL = "SELECT price FROM archived_items";

	static final CNContextImpl naming = new CNContextImpl();
	static QueueSession session;
	static JMSQueueSenderHandle orders;

	public static class OrderServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			String item = req.getParameter("item");
			try {
				WSManagedConnectionFactoryImpl mcf = (WSManagedConnectionFactoryImpl) naming.lookup("jdbc/shop");
				WSRdbConnectionImpl connection = new WSRdbConnectionImpl(mcf.getDataSource().getConnection());
				connection.setManagedConnectionFactory(mcf);
				int price;
				try {
					WSJdbcStatement statement = connection.createStatement();
					ResultSet rs = statement.executeQuery("archived".equals(item) ? ARCHIVE_SQL : PRICE_SQL);
					rs.next();
					price = rs.getInt(1);
				} finally {
					connection.close();
				}
				resp.getWriter().print(new OrderWrapper(new EJSContainer(), item).placeOrder(item, price));
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	/** The web container's dispatch: every request through the servlet's wrapper */
	public static class WebContainer extends HttpServlet {
		private final ServletWrapper wrapper = new ServletWrapper("OrderServlet", new OrderServlet());

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			wrapper.handleRequest(req, resp);
		}
	}

	public static class OrderBean {
		public String placeOrder(String item, int price) throws Exception {
			InteractionWrapper stock = (InteractionWrapper) naming.lookup(new CompositeName("eis/stock"));
			stock.execute(null, null, null);
			orders.send(session.createTextMessage(item + " at " + price));
			return "order for item " + item + " placed at " + price;
		}
	}

	/** The key of an order bean instance */
	static class OrderKey implements EJBKey {
		private final String item;

		OrderKey(String item) {
			this.item = item;
		}

		public String toString() {
			return "OrderBean#" + item;
		}
	}

	/** The wrapper the container generates for the bean: pre-invoke, business method, post-invoke */
	public static class OrderWrapper extends EJSWrapperBase {
		private static final EJBMethodInfoImpl PLACE_ORDER = new EJBMethodInfoImpl(OrderBean.class.getName(), "placeOrder");
		private final EJSContainer container;

		public OrderWrapper(EJSContainer container, String item) {
			super(new OrderBean(), new OrderKey(item));
			this.container = container;
		}

		public String placeOrder(String item, int price) throws Exception {
			OrderBean bean = (OrderBean) container.preInvoke(this, 0, PLACE_ORDER);
			try {
				return bean.placeOrder(item, price);
			} finally {
				container.postInvoke(this, 0);
			}
		}
	}

	/** The stock system's CCI resource adapter: its interaction and connection */
	static class StockInteraction implements Interaction, Connection, ConnectionMetaData {
		public boolean execute(InteractionSpec spec, Record input, Record output) {
			return true;
		}

		public Record execute(InteractionSpec spec, Record input) throws ResourceException {
			throw new NotSupportedException("no output records");
		}

		public Connection getConnection() {
			return this;
		}

		public void close() {
		}

		public ResourceWarning getWarnings() {
			return null;
		}

		public void clearWarnings() {
		}

		public Interaction createInteraction() {
			return this;
		}

		public LocalTransaction getLocalTransaction() throws ResourceException {
			throw new NotSupportedException("no local transactions");
		}

		public ConnectionMetaData getMetaData() {
			return this;
		}

		public ResultSetInfo getResultSetInfo() throws ResourceException {
			throw new NotSupportedException("no result sets");
		}

		public String getEISProductName() {
			return "StockSystem";
		}

		public String getEISProductVersion() {
			return "2.1";
		}

		public String getUserName() {
			return "";
		}
	}

	public static void main(String[] args) throws Exception {
		PGSimpleDataSource database = new PGSimpleDataSource();
		database.setURL(System.getProperty("shop.jdbc.url"));
		database.setUser(System.getProperty("shop.jdbc.user"));
		database.setPassword(System.getProperty("shop.jdbc.password"));
		WSManagedConnectionFactoryImpl mcf = new WSManagedConnectionFactoryImpl("jdbc/shop");
		mcf.setDataSource(new WSRdbDataSource(database));
		naming.bind("jdbc/shop", mcf);
		naming.bind("eis/stock", new InteractionWrapper(new StockInteraction()));

		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://shop?broker.persistent=false&broker.useJmx=false");
		QueueConnection queues = factory.createQueueConnection();
		TopicConnection topics = factory.createTopicConnection();
		queues.start();
		session = queues.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = session.createQueue("ORDERS");
		orders = new JMSQueueSenderHandle(session.createSender(queue), queue, queues);

		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/shop");
		context.addServlet(new ServletHolder(new WebContainer()), "/order");
		server.setHandler(context);
		server.start();
		try {
			int port = server.getConnectors()[0].getLocalPort();
			String[] items = { "1", "2", "3", "4", "5", "archived" };
			for (int i = 0; i < items.length; i++) {
				HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/shop/order?item=" + items[i]).openConnection();
				System.out.println("order " + items[i] + ": HTTP " + http.getResponseCode());
			}
		} finally {
			server.stop();
		}

		JMSMessageConsumerHandle received = new JMSMessageConsumerHandle(session.createReceiver(queue), "ORDERS", queues);
		int count = 0;
		for (TextMessage m; (m = (TextMessage) received.receive(1000)) != null; count++) {
			System.out.println("received order " + m.getText());
		}
		TopicSession topicSession = topics.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		Topic done = topicSession.createTopic("ORDERS.DONE");
		new JMSTopicPublisherHandle(topicSession.createPublisher(done), done, topics).publish(topicSession.createTextMessage(count + " orders"));
		queues.close();
		topics.close();
		// The server process ends here: the probe's background threads (PortalPmi) run until then
		System.exit(0);
	}
}
