package example.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

/**
 * Example MQ application: puts orders on a queue and reads them back.
 */
public class OrderSender {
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
	}
}
