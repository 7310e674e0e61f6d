/*
 * Connects to QM2 through a LocalMQ, opens STOCK.UPDATES with MQOPEN and STOCK.ORDERS with
 * spiOpen, and moves short UTF-8 texts through each put and get style, then puts two messages on
 * STOCK.AUDIT with no open handle. The Pint holders cc and rc go to every call and are overwritten
 * each time, so a printed cc is that of the last call before the print. Each put and get on a
 * queue uses the handle its open call stored in a Phobj, read back with getHobj, and both handles
 * are closed last.
 */
package example.jmqi;

import com.ibm.mq.constants.CMQC;
import com.ibm.mq.jmqi.MQGMO;
import com.ibm.mq.jmqi.MQMD;
import com.ibm.mq.jmqi.MQOD;
import com.ibm.mq.jmqi.MQPMO;
import com.ibm.mq.jmqi.handles.Hconn;
import com.ibm.mq.jmqi.handles.Phobj;
import com.ibm.mq.jmqi.handles.Pint;
import com.ibm.mq.jmqi.local.LocalMQ;
import com.ibm.mq.jmqi.system.SpiOpenOptions;

import java.nio.ByteBuffer;

/**
 * Example MQ JMQI application: puts a stock update on a queue of QM2, browses it and gets it; then
 * the same through the system provider interface (spiOpen, spiPut, spiGet) and the JMQI calls
 * (jmqiPut of two buffers, jmqiGet), puts single messages (MQPUT1, jmqiPut1), closes the queues and
 * makes an spiPut whose length exceeds its buffer (which throws).
 */
public class StockQueue {
	public static void main(String[] args) throws Exception {
		LocalMQ mq = new LocalMQ();
		Pint cc = new Pint();
		Pint rc = new Pint();
		Hconn hconn = mq.MQCONN("QM2", cc, rc);
		MQOD od = new MQOD();
		od.setObjectName("STOCK.UPDATES");
		Phobj phobj = new Phobj();
		mq.MQOPEN(hconn, od, 0, phobj, cc, rc);

		byte[] update = "item 42: 7 left".getBytes("UTF-8");
		// The data length passed is the whole array: "item 42: 7 left" is 15 bytes.
		mq.MQPUT(hconn, phobj.getHobj(), new MQMD(), new MQPMO(), update.length, ByteBuffer.wrap(update), cc, rc);

		MQGMO browse = new MQGMO();
		browse.setOptions(CMQC.MQGMO_BROWSE_FIRST);
		ByteBuffer buffer = ByteBuffer.allocate(100);
		Pint length = new Pint();
		mq.MQGET(hconn, phobj.getHobj(), new MQMD(), browse, 100, buffer, length, cc, rc);
		// A fresh 100-byte buffer for the get; the text is cut from its array at length.x, the
		// length the get stored.
		buffer = ByteBuffer.allocate(100);
		mq.MQGET(hconn, phobj.getHobj(), new MQMD(), new MQGMO(), 100, buffer, length, cc, rc);
		System.out.println("Got from QM2/STOCK.UPDATES: " + new String(buffer.array(), 0, length.x, "UTF-8") + " (cc " + cc.x + ")");

		MQOD orders = new MQOD();
		orders.setObjectName("STOCK.ORDERS");
		Phobj spiPhobj = new Phobj();
		mq.spiOpen(hconn, orders, new SpiOpenOptions(), spiPhobj, cc, rc);
		byte[] order = "order: item 42 x 3".getBytes("UTF-8");
		mq.spiPut(hconn, spiPhobj.getHobj(), new MQMD(), new MQPMO(), order.length, ByteBuffer.wrap(order), cc, rc);
		buffer = ByteBuffer.allocate(100);
		mq.spiGet(hconn, spiPhobj.getHobj(), new MQMD(), new MQGMO(), 100, buffer, length, cc, rc);
		String spiGot = new String(buffer.array(), 0, length.x, "UTF-8");

		// Two buffers, "item 43: " (9 bytes) and "2 left" (6 bytes), go out as one put with no
		// length argument.
		ByteBuffer[] parts = { ByteBuffer.wrap("item 43: ".getBytes("UTF-8")), ByteBuffer.wrap("2 left".getBytes("UTF-8")) };
		mq.jmqiPut(hconn, phobj.getHobj(), new MQMD(), new MQPMO(), parts, cc, rc);
		ByteBuffer got = mq.jmqiGet(hconn, phobj.getHobj(), new MQMD(), new MQGMO(), 100, length, cc, rc);
		// jmqiGet hands back its own buffer, so the text ends at that buffer's limit, not at
		// length.x.
		String jmqiGot = new String(got.array(), 0, got.limit(), "UTF-8");

		MQOD audit = new MQOD();
		audit.setObjectName("STOCK.AUDIT");
		byte[] entry = "audit: item 42 read".getBytes("UTF-8");
		// MQPUT1 takes the object descriptor rather than a handle, so STOCK.AUDIT is never opened
		// here.
		mq.MQPUT1(hconn, audit, new MQMD(), new MQPMO(), entry.length, ByteBuffer.wrap(entry), cc, rc);
		mq.jmqiPut1(hconn, audit, new MQMD(), new MQPMO(), new ByteBuffer[] { ByteBuffer.wrap("audit: item 43 read".getBytes("UTF-8")) }, cc, rc);
		System.out.println("Got from QM2/STOCK.ORDERS: " + spiGot + ", from QM2/STOCK.UPDATES: " + jmqiGot + ", put 2 on QM2/STOCK.AUDIT (cc " + cc.x + ")");

		try {
			// Declares 64 bytes while order wraps only 18 ("order: item 42 x 3").
			mq.spiPut(hconn, spiPhobj.getHobj(), new MQMD(), new MQPMO(), 64, ByteBuffer.wrap(order), cc, rc);
		} catch (RuntimeException e) {
			System.out.println("spiPut of 64 bytes from an " + order.length + "-byte buffer failed: " + e);
		}
		// MQCLOSE takes the Phobj itself, not the Hobj read from it.
		mq.MQCLOSE(hconn, spiPhobj, 0, cc, rc);
		mq.MQCLOSE(hconn, phobj, 0, cc, rc);
	}
}
