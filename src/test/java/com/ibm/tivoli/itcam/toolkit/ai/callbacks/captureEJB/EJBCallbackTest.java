/*
 * Drives EJBCallback by hand from two plain session beans, bracketing each business method with
 * beforeEJBMethod and an after-call the way woven code would. OrderBean.order calls price on its
 * own PriceBean between its callbacks, so price's transaction opens and closes inside order's. A
 * second call to price, with null, throws between the before-call and the after-call. The test
 * notes the recorder's count first, then checks the three transactions recorded since, in the
 * order they ended.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureEJB;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.junit.Test;

/**
 * A session bean whose business method calls another bean's method, each wrapped in the
 * EJBCallback calls the injected code makes: both are recorded, the inner one as a child of the
 * outer one, and a failing method ends its transaction as failed.
 */
public class EJBCallbackTest {

	public static class PriceBean implements SessionBean {
		public int price(String item) {
			EJBCallback.beforeEJBMethod(RecordedTransactions.mask("EJB"), getClass().getName(), "price", "(Ljava/lang/String;)I", this);
			try {
				if (item == null) {
					throw new IllegalArgumentException("no item");
				}
				EJBCallback.afterEJBMethodReturning(getClass().getName(), "price", this);
				return 7;
			} catch (RuntimeException e) {
				// The throwing after-call ends the transaction before the exception goes back to
				// the caller, which the test catches.
				EJBCallback.afterEJBMethodThrowing(getClass().getName(), "price", e);
				throw e;
			}
		}

		public void setSessionContext(SessionContext ctx) {}
		public void ejbRemove() {}
		public void ejbActivate() {}
		public void ejbPassivate() {}
	}

	public static class OrderBean extends PriceBean {
		/**
		 * A separate bean, so the inner callbacks receive a different object than order's.
		 */
		final PriceBean prices = new PriceBean();

		public int order(String item) {
			EJBCallback.beforeEJBMethod(RecordedTransactions.mask("EJB"), getClass().getName(), "order", "(Ljava/lang/String;)I", this);
			int total = 2 * prices.price(item);
			EJBCallback.afterEJBMethodReturning(getClass().getName(), "order", this);
			return total;
		}
	}

	@Test
	public void nestedBusinessMethodsAreRecordedAsParentAndChild() {
		int from = RecordedTransactions.count();
		assertEquals(14, new OrderBean().order("book"));
		try {
			new PriceBean().price(null);
		} catch (IllegalArgumentException expected) {
		}
		List list = RecordedTransactions.since(from);
		assertEquals(3, list.size());
		// Index 0 is price: it returns before order does, so it is recorded first.
		RecordedTransaction inner = (RecordedTransaction) list.get(0);
		RecordedTransaction outer = (RecordedTransaction) list.get(1);
		RecordedTransaction failed = (RecordedTransaction) list.get(2);
		assertEquals("EJBBusinessMethod", outer.transactionName);
		assertEquals("order", outer.getContextValue("MethodName"));
		assertEquals(OrderBean.class.getName(), outer.getContextValue("ClassName"));
		assertEquals("price", inner.getContextValue("MethodName"));
		assertEquals(outer.correlator, inner.parentCorrelator);
		assertEquals(0, outer.status);
		// The test expects status 0 for a method that returned and 2 for the one that threw.
		assertEquals(2, failed.status);
	}
}
