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

import java.nio.ByteBuffer;

/**
 * Example MQ JMQI application: puts a stock update on a queue of QM2, browses it and gets it.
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
		mq.MQPUT(hconn, phobj.getHobj(), new MQMD(), new MQPMO(), update.length, ByteBuffer.wrap(update), cc, rc);

		MQGMO browse = new MQGMO();
		browse.setOptions(CMQC.MQGMO_BROWSE_FIRST);
		ByteBuffer buffer = ByteBuffer.allocate(100);
		Pint length = new Pint();
		mq.MQGET(hconn, phobj.getHobj(), new MQMD(), browse, 100, buffer, length, cc, rc);
		buffer = ByteBuffer.allocate(100);
		mq.MQGET(hconn, phobj.getHobj(), new MQMD(), new MQGMO(), 100, buffer, length, cc, rc);
		System.out.println("Got from QM2/STOCK.UPDATES: " + new String(buffer.array(), 0, length.x, "UTF-8") + " (cc " + cc.x + ")");
	}
}
