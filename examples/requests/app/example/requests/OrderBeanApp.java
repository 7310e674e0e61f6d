package example.requests;

import javax.ejb.EJBException;

/**
 * Application for the EJB run: deploys OrderBean in its container and calls two business
 * methods through the business interface, the second one failing.
 */
public class OrderBeanApp {

	public static void main(String[] args) throws Exception {
		OrderBean.Orders orders = (OrderBean.Orders) BeanContainer.deploy(OrderBean.class, OrderBean.Orders.class);
		System.out.println("placed order " + orders.placeOrder("lamp"));
		try {
			orders.cancelOrder(9);
		} catch (EJBException e) {
			System.out.println("cancel failed: " + e.getMessage());
		}
	}
}
