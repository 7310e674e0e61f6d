package example.requests;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.ejb.SessionBean;

/**
 * The application's EJB container for the request-capture run: deploys a stateless session bean
 * (one instance, given no session context, ejbCreate called once) and hands out its business
 * interface, whose calls run the bean's methods.
 */
public class BeanContainer {

	public static Object deploy(Class beanClass, Class businessInterface) throws Exception {
		final SessionBean bean = (SessionBean) beanClass.newInstance();
		bean.setSessionContext(null);
		beanClass.getMethod("ejbCreate", new Class[0]).invoke(bean, new Object[0]);
		return Proxy.newProxyInstance(businessInterface.getClassLoader(), new Class[] {businessInterface}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					return bean.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(bean, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}
}
