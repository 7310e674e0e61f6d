/*
 * Implements a small CCI resource adapter. The factory returns a new connection on every
 * getConnection call; a connection creates a new interaction each time and serves as its own
 * metadata. The interaction reads the first element of an indexed input record and appends a price
 * to the output record. Only "lamp" is known, priced 7; any other first field, null included,
 * raises ResourceException. Record factories, result sets, local transactions and adapter metadata
 * are refused with NotSupportedException, and close does nothing on connections and interactions.
 */
package example.requests;

import java.util.ArrayList;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.cci.ResourceWarning;
import javax.resource.cci.ResultSetInfo;

/**
 * The CCI resource adapter of the JCA run: an order system (product "OrderSystem" 1.0) whose
 * interaction answers the price of the item named by the first field of the input record.
 */
public class OrderAdapter {

	public static class OrderConnectionFactory implements ConnectionFactory {
		private Reference reference;

		public Connection getConnection() {
			return new OrderConnection();
		}

		/**
		 * The connection spec is ignored; this gives the same result as the no-argument form.
		 */
		public Connection getConnection(ConnectionSpec spec) {
			return new OrderConnection();
		}

		public RecordFactory getRecordFactory() throws ResourceException {
			throw new NotSupportedException("no record factory");
		}

		public ResourceAdapterMetaData getMetaData() throws ResourceException {
			throw new NotSupportedException("no adapter metadata");
		}

		/**
		 * The reference is only stored so that getReference can return it, and it stays null until
		 * it is set.
		 */
		public void setReference(Reference reference) {
			this.reference = reference;
		}

		public Reference getReference() {
			return reference;
		}
	}

	public static class OrderConnection implements Connection, ConnectionMetaData {
		public Interaction createInteraction() {
			return new OrderInteraction(this);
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

		public void close() {
		}

		public String getEISProductName() {
			return "OrderSystem";
		}

		public String getEISProductVersion() {
			return "1.0";
		}

		public String getUserName() {
			return "";
		}
	}

	public static class OrderInteraction implements Interaction {
		private final Connection connection;

		OrderInteraction(Connection connection) {
			this.connection = connection;
		}

		public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
			// The cast is unchecked, so the input must be an IndexedRecord with at least one
			// element.
			Object item = ((IndexedRecord) input).get(0);
			if (!"lamp".equals(item)) {
				throw new ResourceException("unknown item " + item);
			}
			((IndexedRecord) output).add(new Integer(7));
			return true;
		}

		public Record execute(InteractionSpec spec, Record input) throws ResourceException {
			OrderRecord output = new OrderRecord();
			// The boolean result is dropped; an unknown item raises ResourceException before any
			// record is returned.
			execute(spec, input, output);
			return output;
		}

		public Connection getConnection() {
			return connection;
		}

		public void close() {
		}

		public ResourceWarning getWarnings() {
			return null;
		}

		public void clearWarnings() {
		}
	}

	/**
	 * ArrayList supplies the list half of IndexedRecord; the record name starts as "order" and the
	 * description starts empty.
	 */
	public static class OrderRecord extends ArrayList implements IndexedRecord {
		private String name = "order";
		private String description = "";

		public String getRecordName() {
			return name;
		}

		public void setRecordName(String name) {
			this.name = name;
		}

		public String getRecordShortDescription() {
			return description;
		}

		public void setRecordShortDescription(String description) {
			this.description = description;
		}
	}
}
