package example.ejb;

import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.container.EJSContainer;
import com.ibm.ejs.container.EJSWrapperBase;

/**
 * Example EJB application in the WebSphere EJB container: a client calls the business method
 * placeOrder of the order bean through its container-generated wrapper.
 */
public class OrderClient {

	public static class OrderBean {
		public String placeOrder(String item) {
			return "order for " + item + " placed";
		}
	}

	/** The wrapper the container generates for the bean: pre-invoke, business method, post-invoke */
	public static class OrderWrapper extends EJSWrapperBase {
		private static final EJBMethodInfoImpl PLACE_ORDER = new EJBMethodInfoImpl(OrderBean.class.getName(), "placeOrder");
		private final EJSContainer container;

		public OrderWrapper(EJSContainer container) {
			super(new OrderBean());
			this.container = container;
		}

		public String placeOrder(String item) {
			OrderBean bean = (OrderBean) container.preInvoke(this, 0, PLACE_ORDER);
			try {
				return bean.placeOrder(item);
			} finally {
				container.postInvoke(this, 0);
			}
		}
	}

	public static void main(String[] args) {
		System.out.println("Order bean answered: " + new OrderWrapper(new EJSContainer()).placeOrder("book"));
	}
}
