/*
 * Defines the callbacks a listener receives around servlet, EJB, JMS, MQ, JDBC, JCA, JNDI and
 * DataSource connection operations, plus a bit mask by which it declares which event categories it
 * wants. Most operations come as a before/after pair. The before-call carries the identifying
 * data, such as names, URLs, statement text or the API object, while several after-calls carry
 * none.
 */
package com.welnomex.probe;

import java.sql.Connection;

import javax.jms.MessageConsumer;
import javax.jms.QueueBrowser;
import javax.jms.QueueSender;
import javax.jms.TopicPublisher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public interface IProbeInterestedParty {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)41 1.7 ppe.probe/src/java/com/welnomex/probe/IProbeInterestedParty.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:20:38\n\n";
  /**
   * Each category is one distinct bit in the second byte, from 0x0100 up to 0x4000, so categories
   * combine with | and are tested with &, as in (mask & INTERESTED_PROBE_JMS_EVENTS) != 0.
   */
  public static final int INTERESTED_PROBE_SERVLET_EVENTS = 0x0100;
  public static final int INTERESTED_PROBE_EJB_EVENTS = 0x0200;
  public static final int INTERESTED_PROBE_JMS_EVENTS = 0x0400;
  public static final int INTERESTED_PROBE_MQ_EVENTS = 0x0800;
  public static final int INTERESTED_PROBE_JDBC_EVENTS = 0x1000;
  public static final int INTERESTED_PROBE_JCA_EVENTS = 0x2000;
  public static final int INTERESTED_PROBE_JNDI_EVENTS = 0x4000;
  /**
   * The OR of the seven category bits: 0x0100+0x0200+0x0400+0x0800 = 0x0F00, and
   * 0x1000+0x2000+0x4000 = 0x7000, giving 0x7F00.
   */
  public static final int INTERESTED_PROBE_All_EVENTS = 0x7F00;
  
  /**
   * Returns the implementer's mask built from the INTERESTED_PROBE_* bits; 0 selects no category.
   */
  int getEventsInterestedIn();
  void beforeSERVLETRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String servletClsName);
  void afterSERVLETRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String servletClsName);
  void beforeEJBRequest(String clsName, String methName, String keyStr);
  void afterEJBRequest();
  void beforeJMSRequestSend(String queueName, String provUrl, QueueSender jmsQueue);
  void beforeJMSRequestBrowse(String queueName, String provUrl, QueueBrowser browser);
  void beforeJMSRequestReceive(String qtName, String provUrl, MessageConsumer consumer);
  void beforeJMSRequestPublish(String queueName, String provUrl, TopicPublisher topicPublisher);
  void afterJMSRequestSend();
  void afterJMSRequestBrowse();
  void afterJMSRequestReceive();
  void afterJMSRequestPublish();
  /**
   * The MQ object is passed as Object, so implementations cast it to the client type they expect.
   */
  void beforeMQRequestBrowse(String qmgr, String qname, Object mqObject); 
  void beforeMQRequestGet(String qmgr, String qname, Object mqObject);
  void beforeMQRequestPut(String qmgr, String qname, Object mqObject);
  void beforeMQRequest(String qmgr, String reqType);
  void afterMQRequestBrowse(String qmgr, String qname, Object mqObject);
  void afterMQRequestGet(String qmgr, String qname, Object mqObject);
  void afterMQRequestPut(String qmgr, String qname, Object mqObject);
  void afterMQRequest(String qmgr, String reqType);
  void beforeJdbcStatement(String sqlText, String datasourcename, Object sqlStatement);
  void afterJdbcStatement();
  void beforeJcaExecute(String eisname);
  void afterJcaExecute();
  void beforeJndiLookup(String jndiName, String lurl);
  void afterJndiLookup();
  void beforeDataSourceGetConnection(DataSource ds);
  void afterDataSourceGetConnection(DataSource ds, Connection conn);
}
