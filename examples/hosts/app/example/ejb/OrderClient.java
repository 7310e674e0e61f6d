package example.ejb;

import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.container.EJSContainer;
import com.ibm.ejs.container.EJSWrapperBase;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * Example EJB application in the WebSphere EJB container: a client calls the business method
 * placeOrder of the order bean (an entity bean) through its container-generated wrapper, for a
 * book and for a piano, which is not in stock.
 */
public class OrderClient {

	public static class OrderBean implements EntityBean {
		public String placeOrder(String item) {
			if (item.equals("piano")) {
				throw new IllegalStateException("no " + item + " in stock");
			}
			return "order for " + item + " placed";
		}

		public void setEntityContext(EntityContext context) {
		}

		public void unsetEntityContext() {
		}

		public void ejbActivate() {
		}

		public void ejbPassivate() {
		}

		public void ejbLoad() {
		}

		public void ejbStore() {
		}

		public void ejbRemove() {
		}
	}

	/** The wrapper the container generates for the bean: pre-invoke, business method, post-invoke (given the method's failure) */
	public static class OrderWrapper extends EJSWrapperBase {
		private static final EJBMethodInfoImpl PLACE_ORDER = new EJBMethodInfoImpl(OrderBean.class.getName(), "placeOrder");
		private final EJSContainer container;

		public OrderWrapper(EJSContainer container) {
			super(new OrderBean());
			this.container = container;
		}

		public String placeOrder(String item) {
			OrderBean bean = (OrderBean) container.preInvoke(this, 0, PLACE_ORDER);
			RuntimeException failure = null;
			try {
				return bean.placeOrder(item);
			} catch (RuntimeException e) {
				failure = e;
				throw e;
			} finally {
				container.postInvoke(this, 0, failure);
			}
		}
	}

	public static void main(String[] args) {
		OrderWrapper wrapper = new OrderWrapper(new EJSContainer());
		System.out.println("Order bean answered: " + wrapper.placeOrder("book"));
		try {
			wrapper.placeOrder("piano");
		} catch (IllegalStateException e) {
			System.out.println("Order bean failed: " + e.getMessage());
		}
	}
}
