package com.ibm.tivoli.itcam.was.ejb.callbacks;

import static org.junit.Assert.assertEquals;

import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.container.EJSWrapperBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;
import com.ibm.tivoli.itcam.toolkit.ai.callbacks.RecordedTransactions;

import org.junit.Test;

/**
 * The EJB container's pre-invoke/post-invoke of a business method (the WebSphere method info and
 * wrapper stand-ins): the call reaches the aspect manager as EJB/EJBBusinessMethod named after
 * the bean class and method; a post-invoke that throws stops it as failed.
 */
public class CallbackWASEJBContainerTest {

	public static class OrderBean {
	}

	@Test
	public void aBusinessMethodIsRecordedWithItsBeanAndMethod() {
		int mask = RecordedTransactions.mask("EJB");
		EJBMethodInfoImpl info = new EJBMethodInfoImpl(OrderBean.class.getName(), "placeOrder");
		EJSWrapperBase wrapper = new EJSWrapperBase(new OrderBean());

		int from = RecordedTransactions.count();
		CallbackWASEJBContainer.beforePreInvokeActivate(mask, info, wrapper);
		CallbackWASEJBContainer.afterPostInvoke();
		RecordedTransaction tran = RecordedTransactions.only(from);
		assertEquals("EJB", tran.familyName);
		assertEquals("EJBBusinessMethod", tran.transactionName);
		assertEquals(OrderBean.class.getName(), tran.getContextValue("ClassName"));
		assertEquals("placeOrder", tran.getContextValue("MethodName"));
		assertEquals(0, tran.status);

		from = RecordedTransactions.count();
		CallbackWASEJBContainer.beforePreInvokeActivate(mask, info, wrapper);
		CallbackWASEJBContainer.afterPostInvokeThrowing(OrderBean.class.getName(), "placeOrder", new IllegalStateException("out of stock"));
		assertEquals(2, RecordedTransactions.only(from).status);
	}
}
