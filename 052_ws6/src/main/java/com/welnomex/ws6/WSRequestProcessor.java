package com.welnomex.ws6;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.IMultipleInterestedPartyCaller;
import com.welnomex.probe.IProbeInterestedParty;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.wsportal.PortalStatus;
import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.MBeanProps;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.csi.EJBKey;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSender;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.naming.Name;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * This class will be called for WAS specific goodies for the Request monitor
 * such as EJB, JMS, JDBC, JCA and JNDI.
 */
public class WSRequestProcessor
{
    // Static constants defined for this class.
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n@(#)97 1.3.3.1 ppe.probe_ws/src/java/com/welnomex/ws6/WSRequestProcessor.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 8/4/09 17:34:12\n\n";

    private static Hashtable queueNameCache = new Hashtable();

    // Proper string; see LogUtil class.
    public final static String MSGS_COMPONENT = "CYN.msg.datacollector";
    public final static String TRACE_COMPONENT = "CYN.trc.datacollector";
    public final static String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
    /**
     * The loggers are created while the class is initialised. Every catch block in this class
     * writes through TRC_LOGGER, so it is never reassigned.
     */
    public final static IExtendedLogger MSG_LOGGER =
    LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
    public final static IExtendedLogger TRC_LOGGER =
    LogUtil.getTraceLogger(TRACE_COMPONENT);
    private static boolean isPortalEnvironment = false ;
    private static long start_time = 0;
    // Initialize.
    static
    {
		try
		{
			// Failures here are swallowed so the class still loads and the hooks keep working. In
			// that case isPortalEnvironment stays false, and no portal filtering happens.
			isPortalEnvironment = ProbeUtils.isPortal_ ;
			// Turn on HTTP sniffing.
	    	CommandAgent.useHttpDetails(true);	    	
		}
		catch(Throwable e) {}
    }

    /**
     * This method will be called by the J2EE Bootstrap agent class to mark the
     * start of a HTTP servlet request processing.
     */
    public static void beforeSERVLETRequest(String className, String methodName,
            ServletRequest httpRequest, ServletResponse httpResponse, String servletClsName)
    {
		// The portal check comes before the enabled test. A hidden servlet therefore reaches
		// neither the probe nor any interested party.
		if(isPortalEnvironment && PortalStatus.hideServlet())
	    	return ;

        // Is there at least one Application or Component interested in being notified
        // of servlet events?
        boolean isInterestedParty = ProbeUtils.interestedInServletEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isMonitoringEnabled_;

        // Both flags are read once into locals. A flag flipped by another thread mid-call does not
        // change this call's path.
        if (! probeEnabled  &&  ! isInterestedParty )
            // Monitoring is disabled and no application or component is interested in
            // being notified of HTTP servlet request processing events.  So don't do
            // anything.
            return;

        try
        {
            // If the probe is Level 2 enabled, and is not Level 1 enabled and
            // the request nesting count is greater than zero, then don't start
            // the request monitor since the probe can track at most one request
            // (HTTP Servlet or EJB) at a time.
            //
            // However, if the probe is Level 1 enabled, then we would want
            // to keep track of the nested requests and we only want to know
            // the top request on the stack as the actual reported request;
            // therefore delayed call of beginServletRequest() call in order to
            // do that (in ProbeListener class).
            //
            if (ProbeUtils.isL2Enabled_  ||
                    (probeEnabled  &&  ! ProbeController.shouldSkipCreatingNestedRequest()))
            {
                // Call the Probe listener to start the servlet request processing.
                // ProbeListener will determine if the probe is enabled or not; if
                // not, it would return without doing anything.
                //
                ProbeListener.processServletStart((HttpServletRequest) httpRequest,
                        (HttpServletResponse) httpResponse, servletClsName);
            }

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of servlet events.  Get the listing of all such Applications and
                // Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                // With exactly one party it is called directly, and its failure is logged here
                // under this method's name. Any other size, including an empty list, goes through
                // traverseProbeInterestedParties instead.
                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeSERVLETRequest(
                                (HttpServletRequest) httpRequest, (HttpServletResponse) httpResponse, servletClsName);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR,
                                "com.welnomex.ws6.WSRequestProcessor",
                                "beforeServletRequest", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                // A fresh anonymous caller is built per event. It reads the method
                                // parameters directly, so they must stay effectively final;
                                // reassigning httpRequest or servletClsName in this method would
                                // not compile under Java 8 rules.
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.beforeSERVLETRequest(
                                            (HttpServletRequest) httpRequest,
                                            (HttpServletResponse) httpResponse, servletClsName);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_SERVLET_EVENTS);
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws6.WSRequestProcessor",
                    "beforeServletRequest", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * end of a HTTP servlet request processing.
     */
    public static void afterSERVLETRequest(String className, String methodName,
            ServletRequest httpRequest, ServletResponse httpResponse, String servletClsName)
    {
		// Same portal filter as on the start side. Start and finish must be suppressed together,
		// or the probe sees an unmatched half.
		if(isPortalEnvironment && PortalStatus.hideServlet())
	    	return ;

        // Is there at least one Application or Component interested in being notified
        // of servlet events?
        boolean isInterestedParty = ProbeUtils.interestedInServletEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isMonitoringEnabled_;

        if (! probeEnabled  &&  ! isInterestedParty )
            // Monitoring is disabled and no application or component is interested in
            // being notified of HTTP servlet events.  So don't do anything.
            return;

        try
        {
            // If the probe is Level 2 enabled, and is not Level 1 enabled and
            // the request nesting count is greater than zero, then don't start
            // the request monitor since the probe can track at most one request
            // (HTTP Servlet or EJB) at a time.
            //
            // However, if the probe is Level 1 enabled, then we would want
            // to keep track of the nested requests and we only want to know
            // the top request on the stack as the actual reported request;
            // therefore delayed call of endServletRequest() call in order to
            // do that (in ProbeListener class).
            //
            if (ProbeUtils.isL2Enabled_  ||
                    (probeEnabled  &&  ! ProbeController.shouldSkipDeletingNestedRequest()))
            {
                // Call the Probe listener to terminate the servlet request processing.
                // ProbeListener will determine if the probe is enabled or not; if
                // not, it would return without doing anything.
                //
                ProbeListener.processServletFinish((HttpServletRequest) httpRequest,
                        (HttpServletResponse) httpResponse, servletClsName);
            }

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of servlet events.  Get the listing of all such Applications and
                // Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).afterSERVLETRequest(
                                (HttpServletRequest) httpRequest, (HttpServletResponse) httpResponse, servletClsName);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR,
                                "com.welnomex.ws6.WSRequestProcessor",
                                "afterServletRequest", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.afterSERVLETRequest(
                                            (HttpServletRequest) httpRequest,
                                            (HttpServletResponse) httpResponse, servletClsName);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_SERVLET_EVENTS);
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws6.WSRequestProcessor",
                    "afterServletRequest", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of a EJB request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void beforeEJBRequest(String className, String methodName,
            EJBMethodInfoImpl preMethInfo, EJBKey keyId)
    {
        // Is there at least one Application or Component interested in being notified
        // of EJB events?
        boolean isInterestedParty = ProbeUtils.interestedInEJBEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isMonitoringEnabled_;

        if (! probeEnabled  &&  ! isInterestedParty )
            // Monitoring is disabled and no application or component is interested in
            // being notified of EJB events.  So don't do anything.
            return;

        try
        {
            // Get the bean class and method name from the method info.

            String clsName = preMethInfo.getBeanClassName();
            String methName = preMethInfo.getMethodName();

            // A null keyId or preMethInfo throws here, before any begin call. The outer catch logs
            // it, and neither the probe nor any party sees this EJB start.
            String keyStr = keyId.toString();

            // If the probe is Level 2 enabled, and is not Level 1 enabled and
            // the request nesting count is greater than zero, then don't start
            // the request monitor since the probe can track at most one request
            // (HTTP Servlet or EJB) at a time.
            //
            // However, if the probe is Level 1 enabled, then we would want
            // to keep track of the nested requests and we only want to know
            // the top request on the stack as the actual reported request.
            //
            if (ProbeUtils.isL2Enabled_  ||
                    (probeEnabled  &&  ! ProbeController.shouldSkipCreatingNestedRequest()))
            {
                // Call the Probe to begin the request processing.  The Probe will
                // determine if the probe is enabled or not; if not, it would begin
                // the request processing nevertheless.
                //
                ProbeUtils.beginEJBRequest(clsName, methName, keyStr);
            }

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of EJB events.  Get the listing of all such Applications and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeEJBRequest(clsName,
                                methName, keyStr);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "beforeEJBRequest", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.beforeEJBRequest(clsName, methName, keyStr);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_EJB_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "beforeEJBRequest", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * finish of a EJB request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void afterEJBRequest(String className, String methodName)
    {
        // Is there at least one Application or Component interested in being notified
        // of EJB events?
        boolean isInterestedParty = ProbeUtils.interestedInEJBEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isMonitoringEnabled_;

        if (! probeEnabled  &&  ! isInterestedParty )
            // Monitoring is disabled and no application or component is interested in
            // being notified of EJB events.  So don't do anything.
            return;

      try
      {
        // If the probe is Level 2 enabled, and is not Level 1 enabled and
        // the request nesting count is greater than zero, then don't start
        // the request monitor since the probe can track at most one request
        // (HTTP Servlet or EJB) at a time.
        //
        // However, if the probe is Level 1 enabled, then we would want
        // to keep track of the nested requests and we only want to know
        // the top request on the stack as the actual reported request.
        //
        if (ProbeUtils.isL2Enabled_  ||
                (probeEnabled  &&  ! ProbeController.shouldSkipDeletingNestedRequest()))
        {
            // Call the Probe to terminate the request processing.  The Probe will
            // determine if the probe is enabled or not; if not, it would terminate
            // the request processing nevertheless.
            //
            ProbeUtils.endEJBRequest(null, null, null);
        }

        if (isInterestedParty)
        {
            // At least one Application or Component is interested in being notified
            // of EJB events.  Get the listing of all such Applications and Components.

            List interestedParties = ProbeController.getProbeInterestedParties();

            if (interestedParties.size() == 1)
                // Only one interested party.  Let's call them right away.
                try
                {
                    ((IProbeInterestedParty) interestedParties.get(0)).afterEJBRequest();
                }
                catch (Throwable t)
                {
                    TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                            "afterEJBRequest", t);
                }
            else
                // More than one interested party.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller()
                        {
                            public void nextInterestedParty(IProbeInterestedParty nextParty)
                            {
                                nextParty.afterEJBRequest();
                            }
                        },
                        IProbeInterestedParty.INTERESTED_PROBE_EJB_EVENTS);
        }
      }
      catch (Throwable e)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                             "afterEJBRequest", e);
      }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of JMS request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void beforeJMSRequest(String className, String methodName,
            Object jmsObject, Queue queue, Map connMap)
    {
        // Is there at least one Application or Component interested in being notified
        // of JMS events?
        boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JMS events.  So don't do anything.
            return;

        try
        {
            int JMSType = 0;

            // Only a queue send (type 3) and a queue browse (type 2) are handled by this overload.
            // Any other class or method returns before a JMS request is begun or a party is told.
            if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle")  &&
                methodName.equals("send"))
                // JMS Send
                JMSType = 3;
            else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle")  &&
                    methodName.equals("getEnumeration"))
                // JMS Browse
                JMSType = 2;
            else
                // This signifies some internal/unknown methods are being called.
                return;

            // A final copy is needed so the anonymous caller below can read the type.
            final int finalJMSType = JMSType;

            // The connection handle is looked up under the key "qtconnHdl". If it is missing, the
            // null dereference on the next line is caught. Nothing is begun and no party is
            // notified.
            final Connection conn=(Connection) connMap.get("qtconnHdl");

            final String provUrl = conn.getMetaData().getJMSProviderName();

            // The queue name is captured before the probe call so that the probe and every party
            // see the same value.
            final String queueName = queue.getQueueName();

            if (probeEnabled)
                // Call the Probe to begin the request processing.  The Probe will
                // determine if the probe is enabled or not; if not, it would begin
                // the request processing nevertheless.
                ProbeUtils.beginJMSRequest(JMSType, queueName, provUrl);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JMS events.  Get the listing of all such Applications and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        // Type 3 is reached only from the send branch, so jmsObject is passed on
                        // as a QueueSender. Every other type that gets this far came from the
                        // browse branch.
                        if (finalJMSType == 3)
                            ((IProbeInterestedParty) interestedParties.get(0)).beforeJMSRequestSend(
                                    queueName, provUrl, (QueueSender) jmsObject);
                        else
                            ((IProbeInterestedParty) interestedParties.get(0)).beforeJMSRequestBrowse(
                                    queueName, provUrl, (QueueBrowser) jmsObject);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "beforeJMSRequest", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    if (finalJMSType == 3)
                                        nextParty.beforeJMSRequestSend(queueName, provUrl, (QueueSender) jmsObject);
                                    else
                                        nextParty.beforeJMSRequestBrowse(queueName, provUrl, (QueueBrowser) jmsObject);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JMS_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "beforeJMSRequest", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of the JMS request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void beforeJMSRequest(String className, String methodName, Object jmsObject,
            Map qMap, Map connMap1)
    {
        // Is there at least one Application or Component interested in being notified
        // of JMS events?
        boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JMS events.  So don't do anything.
            return;

        try
        {
            // This overload handles receive, always reported as type 1. The name comes from the
            // "qt" entry of qMap and may be null if the entry is absent.
            final String qtName=(String) qMap.get("qt");

            // Here the connection sits one map deeper than in the other overloads: first
            // "qtSessionhdlMap", then "qtconnHdl". A missing level throws, and the throw is caught
            // below.
            Map connMap=(Map) connMap1.get("qtSessionhdlMap");

            Connection conn=(Connection)connMap.get("qtconnHdl");

            final String provUrl = conn.getMetaData().getJMSProviderName();

            if (probeEnabled)
                // Call the Probe to begin the request processing.  The Probe will
                // determine if the probe is enabled or not; if not, it would begin
                // the request processing nevertheless.
                ProbeUtils.beginJMSRequest(1,
                        qtName, provUrl);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JMS events.  Get the listing of all such Applications and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJMSRequestReceive(qtName,
                                provUrl, (MessageConsumer) jmsObject);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "beforeJMSRequest", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.beforeJMSRequestReceive(qtName, provUrl,
                                            (MessageConsumer) jmsObject);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JMS_EVENTS);

            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "beforeJMSRequest", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of JMS request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void beforeJMSRequest(String className, String methodName,
            Object publisher, Topic topic, Map connMap)
    {
        // Is there at least one Application or Component interested in being notified
        // of JMS events?
        boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JMS events.  So don't do anything.
            return;

        try
        {
            // The topic overload uses the same "qtconnHdl" key as the queue overload. Its publish
            // is always reported as type 4.
            final Connection conn=(Connection) connMap.get("qtconnHdl");

            final String provUrl = conn.getMetaData().getJMSProviderName();

            // The topic name goes into a variable named queueName. It is passed to the probe and
            // to the parties exactly like a queue name.
            final String queueName = topic.getTopicName();

            if (probeEnabled)
                // Call the Probe to begin the request processing.  The Probe will
                // determine if the probe is enabled or not; if not, it would begin
                // the request processing nevertheless.
                ProbeUtils.beginJMSRequest(4,
                        queueName, provUrl);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JMS events.  Get the listing of all such Applications and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJMSRequestPublish(queueName,
                                provUrl, (TopicPublisher) publisher);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "beforeJMSRequest", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.beforeJMSRequestPublish(queueName, provUrl,
                                            (TopicPublisher) publisher);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JMS_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "beforeJMSRequest", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * end of the JMS request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void afterJMSRequest(String className, String methodName)
    {
        // Is there at least one Application or Component interested in being notified
        // of JMS events?
        boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JMS events.  So don't do anything.
            return;

        try
        {
            // Request type: 1 receive, 2 browse, 3 send, 4 publish.
            int JmsReqType = 0;

            if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle")  &&
                methodName.equals("send"))
                // JMS Send
                JmsReqType = 3;
            else if (className.equals("com.ibm.ejs.jms.JMSMessageConsumerHandle")  &&
                     methodName.equals("receive"))
                JmsReqType = 1;
            else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle")  &&
                    methodName.equals("getEnumeration"))
                JmsReqType = 2;
            else if (className.equals("com.ibm.ejs.jms.JMSTopicPublisherHandle")  &&
                    methodName.equals("publish"))
                JmsReqType = 4;
            else
                // This signifies some internal/unknown methods are being called.
                return;

            // A final copy is needed for the anonymous caller. The switches below rely on it being
            // 1 to 4.
            final int finalJmsReqType = JmsReqType;

            if (probeEnabled)
                // Call the Probe to terminate the request processing.  The Probe will
                // determine if the probe is enabled or not; if not, it would terminate
                // the request processing nevertheless.
                ProbeUtils.endJMSRequest(JmsReqType, null, null);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JMS events.  Get the listing of all such Applications and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        // There is no default branch. Every value that reaches this point is one
                        // of the four cases, because unknown pairs have already returned.
                        switch (finalJmsReqType)
                        {
                        case 1:
                            ((IProbeInterestedParty) interestedParties.get(0)).afterJMSRequestReceive();
                            break;
                        case 3:
                            ((IProbeInterestedParty) interestedParties.get(0)).afterJMSRequestSend();
                            break;
                        case 2:
                            ((IProbeInterestedParty) interestedParties.get(0)).afterJMSRequestBrowse();
                            break;
                        case 4:
                            ((IProbeInterestedParty) interestedParties.get(0)).afterJMSRequestPublish();
                        }
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "afterJMSRequest", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    // The case order differs from the numbering, but each value
                                    // still maps to its own after-call. Case 4 is last, so it
                                    // needs no break.
                                    switch (finalJmsReqType)
                                    {
                                    case 1:
                                        nextParty.afterJMSRequestReceive();
                                        break;
                                    case 3:
                                        nextParty.afterJMSRequestSend();
                                        break;
                                    case 2:
                                        nextParty.afterJMSRequestBrowse();
                                        break;
                                    case 4:
                                        nextParty.afterJMSRequestPublish();
                                    }
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JMS_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "afterJMSRequest", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class before a
     * resource adapter is set up.  For the WebSphere relational resource adapter
     * it fills in a missing data source name from the MBean properties.
     */
    public static void beforeDatasource(String className, String methodName,
            ResourceAdapterDD radapter, Properties props, MBeanProps mbeans)
    {
        // A null adapter, properties or MBean argument returns silently, without a trace entry.
        // Each of the three is dereferenced in the try block, so all three guards are needed.
        if (radapter==null) return;

        if (props==null) return;

        if (mbeans==null) return;

        try
        {

            // Only the relational adapter's factory class gets a filled-in name; every other
            // adapter passes through untouched. trim() lets surrounding whitespace in the
            // descriptor still match. A null class name throws, and the throw is caught and logged
            // below, so setup continues.
            if (radapter.getManagedConnectionFactoryClass().trim().equals(
                    "com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl"))
            {

                // A name that is null and one that is empty both count as missing. A non-empty
                // dataSourceName that is already present is never overwritten.
                if  (props.getProperty("dataSourceName") == null
                        || props.getProperty("dataSourceName").length() == 0)
                {

                    // The data source name is read through reflection because the getter is
                    // reached with setAccessible rather than through a public call.
                    // getDeclaredMethod only finds a getName declared on the runtime class of
                    // mbeans itself, not one it inherits. If it is absent, NoSuchMethodException
                    // is caught below and props is left unchanged.
                    Class cl = mbeans.getClass();
                    Method getNameMethod =
                    cl.getDeclaredMethod("getName", new Class[] {});

                    getNameMethod.setAccessible(true);

                    // The null argument array means getName is called with no arguments. Whatever
                    // it returns, including null, is written into props on the next line.
                    String v = (String) getNameMethod.invoke(mbeans, null);

                    props.setProperty("dataSourceName", v);

                }
            }
        }
        catch (Throwable e)
        {
            // Every failure in the lookup ends here. The surrounding resource-adapter setup is
            // never interrupted, and props keeps whatever it held before the call.
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws6.WSRequestProcessor", "beforeDataSource", e);
        } ;
    }

    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of JDBC request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void beforeJdbcStatement(String className, String methodName,
            Object sqlStatement, String val, String DS)
    {
        // Is there at least one Application or Component interested in being notified
        // of JDBC events?
        boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component
            // is interested in being notified of JDBC events.
            // So don't do anything.
            return;

		// The portal JDBC filter comes after the enabled check. The portal lookup is therefore
		// skipped when nobody would be told anyway.
		if(isPortalEnvironment && PortalStatus.hideJDBC())
	    	return ;

        try
        {
            // A null data source name becomes a single space. The probe and every party then
            // always receive a non-null name.
            if (DS==null)
                DS=" ";

            // Call the Probe to begin the request processing.  The Probe
            // will determine if the probe is enabled or not; if not,
            // it would begin the request processing nevertheless.
            //
            if (probeEnabled)
                ProbeUtils.beginSQLRequest(val, DS);

            // A final copy is needed because DS was reassigned above, and the anonymous caller
            // cannot capture a reassigned variable.
            final String finalDS = DS;

            if (isInterestedParty)
            {
                // At least one Application or Component is interested
                // in being notified of JDBC events.  Get the listing of all
                // such Applications and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJdbcStatement(
                                val, finalDS, sqlStatement);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "beforeJdbcStatement", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.beforeJdbcStatement(val, finalDS, sqlStatement);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JDBC_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "beforeJdbcStatement", e);
        }
    }

    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * end of a JDBC request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void afterJdbcStatement(String className, String methodName)
    {
        // Is there at least one Application or Component interested in being notified
        // of JDBC events?
        boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JDBC events.  So don't do anything.
            return;

		// The end side applies the same portal filter as beforeJdbcStatement. Without it, ends
		// would be reported for statements whose start was hidden.
		if(isPortalEnvironment && PortalStatus.hideJDBC())
	    	return ;

        try
        {
            // Call the Probe to terminate the request processing.  The Probe will
            // determine if the probe is enabled or not; if not, it would terminate
            // the request processing nevertheless.
            //
            if (probeEnabled)
                ProbeUtils.endSQLRequest(null, null);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JDBC events.  Get the listing of all such Applications and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        (( IProbeInterestedParty) interestedParties.get( 0)).afterJdbcStatement();
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "afterJdbcStatement", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.afterJdbcStatement();
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JDBC_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "afterJdbcStatement", e);
        }
    }

    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of JCA request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void beforeJcaExecute(String className, String methodName,
            String eisproductname, String eisproductversion)
    {
        // Is there at least one Application or Component interested in being notified
        // of JCA request events?
        boolean isInterestedParty = ProbeUtils.interestedInJCAEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JCA request events.  So don't do anything.
            return;

        try
        {
            // TODO -- Do we really need a quintuplet here (JNDI name,
            // Connection factory, Connection spec, Interaction objects,
            // Request type) to track the request??

            final String eisname = new StringBuffer().append(eisproductname).
            append(" ").append(eisproductversion).toString();

            // Call the Probe to begin the JCA request processing.  The Probe
            // will determine if the probe is enabled or not; if not, it would
            // begin the request tracking but not report on the same.
            //
            if (probeEnabled)
                ProbeUtils.beginJCARequest(" ", eisname);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JCA request events.  Get the listing of all such Applications
                // and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJcaExecute(eisname);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "beforeJcaExecute", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.beforeJcaExecute(eisname);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JCA_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "beforeJcaExecute", e);
        }
    }

    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * end of a JCA request processing.  This method is called from a WebSphere
     * specific class.
     */
    public static void afterJcaExecute(String className, String methodName)
    {
        // Is there at least one Application or Component interested in being notified
        // of JCA request events?
        boolean isInterestedParty = ProbeUtils.interestedInJCAEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JCA request events.  So don't do anything.
            return;

        try
        {
            // Call the Probe to terminate the request processing.  The Probe will
            // determine if the probe is enabled or not; if not, it would terminate
            // the request processing nevertheless.
            //
            if (probeEnabled)
            	ProbeUtils.endJCARequest(null, null);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JCA request events.  Get the listing of all such Applications
                // and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).afterJcaExecute();
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "afterJcaExecute", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.afterJcaExecute();
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JCA_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "afterJcaExecute", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of JNDI request processing (Lookup by string).
     * This method is called from a WebSphere
     * specific class.
     */
    public static void beforeJndiLookupS(String className, String methodName,
            String jndiName)
    {
        // Is there at least one Application or Component interested in being notified
        // of JNDI request events?
        boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JNDI request events.  So don't do anything.
            return;

        try
        {
            // The provider URL is read from the system property on every call and may be null. The
            // same value goes to the probe and to every party.
            final String lurl = System.getProperty("java.naming.provider.url");

            // Call the Probe to begin the JNDI request processing.  The Probe
            // will determine if the probe is enabled or not; if not, it would
            // begin the request tracking but not report on the same.
            //
            if (probeEnabled)
                ProbeUtils.beginJNDIRequest(jndiName, lurl);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JNDI request events.  Get the listing of all such Applications
                // and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJndiLookup(
                                jndiName, lurl);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "beforeJndiLookupS", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.beforeJndiLookup(jndiName, lurl);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JNDI_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "beforeJndiLookupS", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * end of a JNDI request processing (Lookup via string).
     * This method is called from a WebSphere
     * specific class.
     */
    public static void afterJndiLookupS(String className, String methodName)
    {
        // Is there at least one Application or Component interested in being notified
        // of JNDI request events?
        boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JNDI request events.  So don't do anything.
            return;

        try
        {
            String lurl = null;

            // Call the Probe to terminate the request processing.  The Probe will
            // determine if the probe is enabled or not; if not, it would terminate
            // the request processing nevertheless.
            //
            if (probeEnabled)
                ProbeUtils.endJNDIRequest(null, null);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JNDI request events.  Get the listing of all such Applications
                // and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        (( IProbeInterestedParty) interestedParties.get( 0)).afterJndiLookup();
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "afterJndiLookupS", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.afterJndiLookup();
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JNDI_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "afterJndiLookupS", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of JNDI request processing (Lookup by Name object).
     * This method is called from a WebSphere
     * specific class.
     */
    public static void beforeJndiLookupN(String className, String methodName, Name name)
    {
        // Is there at least one Application or Component interested in being notified
        // of JNDI request events?
        boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JNDI request events.  So don't do anything.
            return;

        try
        {
            String val = null;

            // A null Name is reported as a null name rather than being skipped. A JNDI lookup is
            // begun either way.
            if (name != null)
                val = name.toString();

            final String lurl = System.getProperty("java.naming.provider.url");

            // Call the Probe to begin the JNDI request processing.  The Probe
            // will determine if the probe is enabled or not; if not, it would
            // begin the request tracking but not report on the same.
            //
            if (probeEnabled)
                ProbeUtils.beginJNDIRequest(val, lurl);

            // A final copy of val is needed for the anonymous caller, because val may be assigned
            // after it is declared.
            final String finalVal = val;

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JNDI request events.  Get the listing of all such Applications
                // and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJndiLookup(
                                finalVal, lurl);
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "beforeJndiLookupN", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.beforeJndiLookup(finalVal, lurl);
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JNDI_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "beforeJndiLookupN", e);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * end of a JNDI request processing (Lookup by Name object).
     * This method is called from a WebSphere
     * specific class.
     */
    public static void afterJndiLookupN(String className, String methodName)
    {
        // Is there at least one Application or Component interested in being notified
        // of JNDI request events?
        boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;

        // Is the monitoring enabled?  Note that this case can only happen if the
        // DC is Level 2 enabled.  (Otherwise the Bootstrap agent class will not be
        // loaded and thus this method will never be called.)
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (! probeEnabled  &&  ! isInterestedParty)
            // Monitoring is disabled and no application or component is interested in
            // being notified of JNDI request events.  So don't do anything.
            return;

        try
        {
            // Call the Probe to terminate the request processing.  The Probe will
            // determine if the probe is enabled or not; if not, it would terminate
            // the request processing nevertheless.
            //
            if (probeEnabled)
                ProbeUtils.endJNDIRequest(null, null);

            if (isInterestedParty)
            {
                // At least one Application or Component is interested in being notified
                // of JNDI request events.  Get the listing of all such Applications
                // and Components.

                List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1)
                    // Only one interested party.  Let's call them right away.
                    try
                    {
                        (( IProbeInterestedParty) interestedParties.get( 0)).afterJndiLookup();
                    }
                    catch (Throwable t)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                                "afterJndiLookupN", t);
                    }
                else
                    // More than one interested party.
                    ProbeController.traverseProbeInterestedParties(
                            new IMultipleInterestedPartyCaller()
                            {
                                public void nextInterestedParty(IProbeInterestedParty nextParty)
                                {
                                    nextParty.afterJndiLookup();
                                }
                            },
                            IProbeInterestedParty.INTERESTED_PROBE_JNDI_EVENTS);
            }
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "afterJndiLookupN", e);
        }
    }


    /**
     * This reads ProbeUtils.probeEnabled, which is a different flag from the isMonitoringEnabled_
     * and isL2Enabled_ flags used by the other hooks.
     */
    public static boolean isProbeEnabled()
    {
        return ProbeUtils.probeEnabled;
    }

    /**
     * This accepts a message and discards it; nothing is written.
     */
    public static void log(String logMessage)
    {
    }

    /**
     * This also discards its message; nothing is written.
     */
    private static void debug(String logMessage)
    {
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of Data source session request processing.  This method is called
     * from a WebSphere specific class.
     */
    public static void beforeDataSourceGetConnection(String classname, String methodname,
            DataSource ds)
    {
        // Is there at least one Application or Component interested in being notified
        // of JDBC Session events?
        boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;

        // Connection hooks only notify parties and never call the probe. The probe-enabled flags
        // therefore play no part here.
        if (! isInterestedParty)
            // no application or component is interested in logging the event.  So don't do anything.
            return;

        try
        {
            // At least one Application or Component is interested in being notified
            // of JDBC events.  Get the listing of all such Applications and Components.

            List interestedParties = ProbeController.getProbeInterestedParties();

            // If ds is null it is passed through to the party unchanged.
            if (interestedParties.size() == 1)
                // Only one interested party.  Let's call them right away.
                try
                {
                    ((IProbeInterestedParty) interestedParties.get(0)).beforeDataSourceGetConnection(ds);
                }
                catch (Throwable t)
                {
                    TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                            "beforeDataSourceGetConnection", t);
                }
            else
                // More than one interested party.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller()
                        {
                            public void nextInterestedParty(IProbeInterestedParty nextParty)
                            {
                                nextParty.beforeDataSourceGetConnection(ds);
                            }
                        },
                        IProbeInterestedParty.INTERESTED_PROBE_JDBC_EVENTS);
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "beforeDataSourceGetConnection", e);
        }
    }

    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * end of Data source session request processing.  This method is called
     * from a WebSphere specific class.
     */
    public static void afterDataSourceGetConnection(String classname, String methodname,
            DataSource ds, java.sql.Connection conn)
    {
        // Is there at least one Application or Component interested in being notified
        // of JDBC Session events?
        boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;

        if (! isInterestedParty)
            // no application or component is interested in logging the event.  So don't do anything.
            return;

        try
        {
            // At least one Application or Component is interested in being notified
            // of JDBC events.  Get the listing of all such Applications and Components.

            List interestedParties = ProbeController.getProbeInterestedParties();

            // The connection obtained is handed on with its data source, so a party can pair the
            // two.
            if (interestedParties.size() == 1)
                // Only one interested party.  Let's call them right away.
                try
                {
                    ((IProbeInterestedParty) interestedParties.get(0)).afterDataSourceGetConnection(ds, conn);
                }
                catch (Throwable t)
                {
                    TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                            "afterDataSourceGetConnection", t);
                }
            else
                // More than one interested party.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller()
                        {
                            public void nextInterestedParty(IProbeInterestedParty nextParty)
                            {
                                nextParty.afterDataSourceGetConnection(ds, conn);
                            }
                        },
                        IProbeInterestedParty.INTERESTED_PROBE_JDBC_EVENTS);
        }
        catch (Throwable e)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws6.WSRequestProcessor",
                    "afterDataSourceGetConnection", e);
        }
    }

    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * start of JDO native PersistenceManager request processing.  This method is called
     * from a WebSphere specific class.
     */
    public static void beforeJdoGetConnection(String className, String methodName)
    {
        // Every JDO hook is gated on both isProbeEnabled() and mod_level being at least 1002.
        // Interested parties are never told of JDO events.
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to begin the JDBC-like request processing.  The Probe
        // will determine if the probe is enabled or not; if not, it would
        // begin the request processing nevertheless.
        //
        ProbeUtils.beginJCARequest(" ", "JDO");
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the
     * end of a JDO native PersistenceManager request processing.  This method is called
     * from a WebSphere specific class.
     */
    public static void afterJdoGetConnection(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to terminate the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would terminate
        // the request processing nevertheless.
        //
        ProbeUtils.endJCARequest(" ", "JDO");
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark, in trace, the
     * execution of a JDO native PersistenceManager method request.  This method is
     * called from a WebSphere
     * specific class.
     */
    public static void beforeJdoCloseConnection(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to trace the JDO-like request processing.  The Probe
        // will determine if the probe is enabled or not; if not, it will not
        // trace anything!
        //
        ProbeUtils.beginNativeJDORequestDebug("PersistenceManager", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native PersistenceManager request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoCloseConnection(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to trace the JDO-like request processing.  The Probe
        // will determine if the probe is enabled or not; if not, it will not
        // trace anything!
        //
        ProbeUtils.endNativeJDORequestDebug("PersistenceManager", methodName, null);
    }

    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of
     * a JDO native PersistenceManager request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoNewQuery(String className, String methodName, String callerName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Currently, LIDO only - so check ownership as well.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
            ProbeUtils.beginNativeJDORequestDebug("PersistenceManager", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native PersistenceManager request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoNewQuery(String className, String methodName, String callerName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Currently, LIDO only - so check ownership as well.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
            ProbeUtils.endNativeJDORequestDebug("PersistenceManager", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of JDO native Query request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoExecuteQuery(String className, String methodName,
            String result, String filter, Class cls,
            Class extcls, Collection candidates)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Craft faked SQL string
        String resultSQL="[SELECT * FROM";

        // A non-null result replaces the default "*". When result is null, the label starts
        // "[SELECT * FROM".
        if (result!=null)
            resultSQL=new StringBuffer().append("[SELECT ").append(result).append(" FROM").toString();

        if (cls!=null)
            resultSQL=new StringBuffer().append(resultSQL).append(" ").append(cls.getName()).toString();

        if (extcls!=null)
            resultSQL=new StringBuffer().append(resultSQL).append(" (Extent: ").append(extcls.getName()).append(")").toString();

        // Only the size of the candidate collection is shown; its elements are never read.
        if (candidates!=null)
            resultSQL=new StringBuffer().append(resultSQL).append(" (Collection: ").append(candidates.size()).append(" instances)").toString();

        if (filter!=null)
            resultSQL=new StringBuffer().append(resultSQL).append(" WHERE ").append(filter).toString();

        // The closing "]..." is always added, even when every optional part is null. With all
        // parts null, the label is "[SELECT * FROM]...".
        resultSQL=new StringBuffer().append(resultSQL).append("]...").toString(); 

        // Call the Probe to begin the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would begin
        // the request processing nevertheless.
        //
        ProbeUtils.beginNativeJDORequestDebug("Query", methodName, resultSQL);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native Query request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoExecuteQuery(String className, String methodName,
            String result, String filter, Class cls,
            Class extcls, Collection candidates)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would complete
        // the (SQL) request processing nevertheless.
        //
        ProbeUtils.endNativeJDORequestDebug("Query", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of JDO native Query request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoCloseQuery(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to begin the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would begin
        // the request processing nevertheless.
        //
        ProbeUtils.beginNativeJDORequestDebug("Query", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native Query request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoCloseQuery(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would complete
        // the (SQL) request processing nevertheless.
        //
        ProbeUtils.endNativeJDORequestDebug("Query", methodName, null);
    }

    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of
     * a JDO native Query 'delete persistent' request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoQueryDeletePersistent(String className, String methodName,
            String result, String filter, Class cls,
            Class extcls, Collection candidates)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Craft faked SQL string
        String resultSQL="[SELECT * FROM";

        if (result!=null)
            resultSQL=new StringBuffer().append("[SELECT ").append(result).append(" FROM").toString();

        if (cls!=null)
            resultSQL=new StringBuffer().append(resultSQL).append(" ").append(cls.getName()).toString();

        if (extcls!=null)
            resultSQL=new StringBuffer().append(resultSQL).append(" (Extent: ").append(extcls.getName()).append(")").toString();

        if (candidates!=null)
            resultSQL=new StringBuffer().append(resultSQL).append(" (Collection: ").append(candidates.size()).append(" instances)").toString();

        if (filter!=null)
            resultSQL=new StringBuffer().append(resultSQL).append(" WHERE ").append(filter).toString();

        resultSQL=new StringBuffer().append(resultSQL).append("]...").toString();

        // Call the Probe to begin the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would begin
        // the request processing nevertheless.
        //
        ProbeUtils.beginNativeJDORequestDebug("Query", methodName, resultSQL);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native Query 'delete persistent' request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoQueryDeletePersistent(String className, String methodName, String result, String filter, Class cls, Class extcls, Collection candidates)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would complete
        // the (SQL) request processing nevertheless.
        //
        ProbeUtils.endNativeJDORequestDebug("Query", methodName, null);
    }

    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of a
     * PersistenceManager Object retrieval request processing
     * (e.g. with retrieve, refresh, evict, getObjectById,...).
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoRetrieveData(String className, String methodName, String callerName, Object arg)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Currently, LIDO only - so check ownership as well.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
        {
            // Describe the argument by the number of objects it holds.
            String argString=null;

            // A null argument is reported as the text "null", never as 0.
            if (arg!=null)
            {
                // The argument is described by how many objects it holds. An array gives its
                // length, a Collection gives its size, and any other object counts as "1". For
                // example, a list of 5 gives "5".
                if (arg instanceof Object[])
                    argString=new StringBuffer().append("").append(((Object[]) arg).length).toString();
                else if (arg instanceof Collection)
                    argString=new StringBuffer().append("").append(((Collection) arg).size()).toString();
                else
                    argString="1";
            }
            else
                argString="null";

            // Call the Probe to begin the request processing.  The Probe
            // will determine if the probe is enabled or not; if not, it
            // would begin the request processing nevertheless.
            //
            ProbeUtils.beginNativeJDORequestDebug("PersistenceManager", methodName, argString);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a
     * PersistenceManager Object retrieval request processing (with retrieve, refresh,
     * evict, getObjectById...).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoRetrieveData(String className, String methodName, String callerName, Object arg)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the JDO-like request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would complete the request
        // processing nevertheless.
        //
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
            ProbeUtils.endNativeJDORequestDebug("PersistenceManager", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of a
     * PersistenceManager Object 'make transient' deactivation request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoMakeTransient(String className, String methodName, String callerName, Object arg)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Currently, LIDO only - so check ownership as well.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
        {
            // Describe the argument by the number of objects it holds.
            String argString=null;

            if (arg!=null)
            {
                // The count rule is the same as for retrieval: array length, collection size,
                // otherwise "1".
                if (arg instanceof Object[])
                    argString=new StringBuffer().append("").append(((Object[]) arg).length).toString();
                else if (arg instanceof Collection)
                    argString=new StringBuffer().append("").append(((Collection) arg).size()).toString();
                else
                    argString="1";
            }
            else
                argString="null";

            // Call the Probe to begin the request processing.  The Probe will
            // determine if the probe is enabled or not; if not, it would begin
            // the request processing nevertheless.
            //
            ProbeUtils.beginNativeJDORequestDebug("PersistenceManager", methodName, argString);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native PersistenceManager 'make transient' deactivation request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoMakeTransient(String className, String methodName, String callerName, Object arg)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would complete
        // the request processing nevertheless.
        //
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
            ProbeUtils.endNativeJDORequestDebug("PersistenceManager", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of a
     * PersistenceManager Object 'make persistent' activation request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoMakePersistent(String className, String methodName, String callerName, Object arg)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Currently, LIDO only - so check ownership as well.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
        {
            // Describe the argument by the number of objects it holds.
            String argString=null;

            if (arg!=null)
            {
                // The count rule is the same as for retrieval: array length, collection size,
                // otherwise "1".
                if (arg instanceof Object[])
                    argString=new StringBuffer().append("").append(((Object[]) arg).length).toString();
                else if (arg instanceof Collection)
                    argString=new StringBuffer().append("").append(((Collection) arg).size()).toString();
                else
                    argString="1";
            }
            else
                argString="null";

            // Call the Probe to begin the request processing.  The Probe will
            // determine if the probe is enabled or not; if not, it would begin
            // the request processing nevertheless.
            //
            ProbeUtils.beginNativeJDORequestDebug("PersistenceManager", methodName, argString);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native PersistenceManager 'make persistent' activation request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoMakePersistent(String className, String methodName, String callerName, Object arg)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the request processing.  The Probe
        // will determine if the probe is enabled or not; if not, it would
        // complete the request processing nevertheless.
        //
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
            ProbeUtils.endNativeJDORequestDebug("PersistenceManager", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of a
     * PersistenceManager Object 'delete persistent' request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoDeletePersistent(String className, String methodName, String callerName, Object arg)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Currently, LIDO only - so check ownership as well.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
        {
            // Describe the argument by the number of objects it holds.
            String argString=null;

            if (arg!=null)
            {
                // The count rule is the same as for retrieval: array length, collection size,
                // otherwise "1".
                if (arg instanceof Object[])
                    argString=new StringBuffer().append("").append(((Object[]) arg).length).toString();
                else if (arg instanceof Collection)
                    argString=new StringBuffer().append("").append(((Collection) arg).size()).toString();
                else
                    argString="1";
            }
            else
                argString="null";

            // Call the Probe to begin the request processing.  The Probe will
            // determine if the probe is enabled or not; if not, it would begin
            // the request processing nevertheless.
            //
            ProbeUtils.beginNativeJDORequestDebug("PersistenceManager", methodName, argString);
        }
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native PersistenceManager 'delete persistent' request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoDeletePersistent(String className, String methodName, String callerName, Object arg)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the request processing.  The Probe
        // will determine if the probe is enabled or not; if not, it would
        // complete the request processing nevertheless.
        //
        if ("xcalia.lido.jca.JDOConnection".equals(callerName))
            ProbeUtils.endNativeJDORequestDebug("PersistenceManager", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of
     * a JDO native PersistenceManager Transaction begin request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoBeginTransaction(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to begin the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would begin
        // the request processing nevertheless.
        //
        ProbeUtils.beginNativeJDORequestDebug("Transaction", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native PersistenceManager Transaction request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoBeginTransaction(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would complete
        // the request processing nevertheless.
        //
        ProbeUtils.endNativeJDORequestDebug("Transaction", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of
     * a JDO native PersistenceManager Transaction commit request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoCommitTransaction(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to begin the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would begin
        // the request processing nevertheless.
        //
        ProbeUtils.beginNativeJDORequestDebug("Transaction", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete
     * execution of a JDO native PersistenceManager Transaction Commit request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoCommitTransaction(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would complete
        // the request processing nevertheless.
        //
        ProbeUtils.endNativeJDORequestDebug("Transaction", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to mark the start of
     * a JDO native PersistenceManager Transaction rollback request processing.
     * This method is called from a WebSphere specific class.
     */
    public static void beforeJdoRollbackTransaction(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to begin the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would begin
        // the request processing nevertheless.
        //
        ProbeUtils.beginNativeJDORequestDebug("Transaction", methodName, null);
    }


    /**
     * This method will be called by the J2EE Boot strap agent class to complete execution of a JDO
     * native PersistenceManager Transaction request processing (i.e. in trace).
     * This method is called from a WebSphere specific class.
     */
    public static void afterJdoRollbackTransaction(String className, String methodName)
    {
        boolean probeEnabled=isProbeEnabled() && (ProbeSystem.mod_level>=1002);
        if (!probeEnabled)
            return;

        // Call the Probe to complete the request processing.  The Probe will
        // determine if the probe is enabled or not; if not, it would complete
        // the request processing nevertheless.
        //
        ProbeUtils.endNativeJDORequestDebug("Transaction", methodName, null);
    }
}
