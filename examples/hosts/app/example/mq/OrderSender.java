package example.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQManagedConnectionJ11;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQSESSION;
import com.ibm.mq.MQSPIQueue;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.jmqi.handles.Pint;

/**
 * Example MQ application: puts orders on a queue and reads them back, puts one order and its audit
 * copy through the queue manager, reads through a session in a unit of work (backed out once),
 * inquires and sets the queue's attributes, and gets from the emptied queue (which fails).
 */
public class OrderSender {
	/** The queue attribute selector of the maximum queue depth */
	private static final int MQIA_MAX_Q_DEPTH = 15;

	public static void main(String[] args) throws MQException {
		MQQueueManager qmgr = new MQQueueManager("QM1");
		MQQueue queue = qmgr.accessQueue("ORDERS.IN", 0);
		for (int i = 1; i <= 2; i++) {
			MQMessage message = new MQMessage();
			message.writeString("order " + i);
			queue.put(message);
		}
		MQMessage received = new MQMessage();
		queue.get(received);
		System.out.println("Put 2 orders on QM1/ORDERS.IN, read back: " + received.readStringOfByteLength(received.getMessageLength()));

		MQMessage order = new MQMessage();
		order.writeString("order 3");
		qmgr.put("ORDERS.IN", order);
		qmgr.put("ORDERS.AUDIT", "QM1", order);
		MQGetMessageOptions browse = new MQGetMessageOptions();
		browse.options = CMQC.MQGMO_BROWSE_FIRST;
		MQMessage browsed = new MQMessage();
		queue.get(browsed, browse);
		System.out.println("Put order 3 through QM1, browsed first: " + browsed.readStringOfByteLength(browsed.getMessageLength()));

		Pint cc = new Pint();
		Pint rc = new Pint();
		MQSESSION session = new MQSESSION(new MQManagedConnectionJ11("QM1"));
		session.MQCONN(cc, rc);
		MQSPIQueue in = new MQSPIQueue(session, "ORDERS.IN", 0);
		session.MQBEGIN(cc, rc);
		MQMessage taken = new MQMessage();
		in.get(taken, new MQGetMessageOptions());
		session.MQBACK(cc, rc);
		session.MQBEGIN(cc, rc);
		in.get(taken, new MQGetMessageOptions());
		in.get(taken, new MQGetMessageOptions());
		session.MQCMIT(cc, rc);
		in.set(new int[] { MQIA_MAX_Q_DEPTH }, new int[] { 5000 });
		int[] attributes = new int[2];
		in.inquire(new int[] { MQSESSION.MQIA_CURRENT_Q_DEPTH, MQIA_MAX_Q_DEPTH }, attributes);
		in.close();
		session.MQDISC(cc, rc);
		session.MQCONNX(0, cc, rc);
		session.MQDISC(cc, rc);
		System.out.println("Session on QM1 took " + taken.readStringOfByteLength(taken.getMessageLength()) + " last, depth " + attributes[0] + " of at most " + attributes[1]);

		try {
			queue.get(new MQMessage(), new MQGetMessageOptions());
		} catch (MQException e) {
			System.out.println("Get from the empty QM1/ORDERS.IN failed: reason " + e.reasonCode);
		}
	}
}
