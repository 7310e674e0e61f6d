package example.requests;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateless session bean of the EJB run: its business methods place and cancel orders.
 */
public class OrderBean implements SessionBean {

	/** The business interface */
	public interface Orders {
		int placeOrder(String item);
		void cancelOrder(int number);
	}

	private final List items = new ArrayList();

	public int placeOrder(String item) {
		items.add(item);
		return items.size();
	}

	public void cancelOrder(int number) {
		if (number < 1 || number > items.size()) {
			throw new EJBException("no order " + number);
		}
		items.set(number - 1, null);
	}

	public void ejbCreate() {
	}

	public void setSessionContext(SessionContext ctx) {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
