/*
 * Gives every IProbeInterestedParty callback an empty body, so a concrete subclass overrides only
 * the events it cares about. Each before/after method here returns at once without touching its
 * arguments. getEventsInterestedIn reports no event categories. Because the class is abstract, a
 * usable listener has to extend it.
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

public abstract class DefaultProbeInterestedParty implements
		IProbeInterestedParty {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)35 1.7 ppe.probe/src/java/com/welnomex/probe/DefaultProbeInterestedParty.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:20:40\n\n";
  /**
   * Returns 0, a mask with none of the INTERESTED_PROBE_* bits set. A subclass that wants events
   * overrides this with an OR of those bits; for example, servlet plus JDBC events is 0x0100 |
   * 0x1000 = 0x1100.
   */
  public int getEventsInterestedIn(){
    return 0;
  }
  public void beforeSERVLETRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String servletClsName){
    // do nothing
  }
  public void afterSERVLETRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String servletClsName){
    // do nothing
  }
  public void beforeEJBRequest(String clsName, String methName, String keyStr){
    // do nothing
  }
  /**
   * afterEJBRequest takes no arguments, and so do the JMS, JDBC, JCA and JNDI after-callbacks. An
   * override that needs values from the matching before-call must keep them itself between the two
   * calls.
   */
  public void afterEJBRequest(){
    // do nothing
  }
  public void beforeJMSRequestSend(String queueName, String provUrl,
      QueueSender jmsQueue){
    // do nothing
  }
  public void beforeJMSRequestBrowse(String queueName, String provUrl,
      QueueBrowser browser){
    // do nothing
  }
  public void beforeJMSRequestReceive(String qtName, String provUrl,
      MessageConsumer consumer){
    // do nothing
  }
  public void beforeJMSRequestPublish(String queueName, String provUrl,
      TopicPublisher topicPublisher){
    // do nothing
  }
  public void afterJMSRequestSend(){
    // do nothing
  }
  public void afterJMSRequestBrowse(){
    // do nothing
  }
  public void afterJMSRequestReceive(){
    // do nothing
  }
  public void afterJMSRequestPublish(){
    // do nothing
  }
  /**
   * The MQ object arrives typed only as Object, so an override must check and cast it before use.
   * The queue-specific pairs carry a queue name, while beforeMQRequest and afterMQRequest carry a
   * request-type string instead.
   */
  public void beforeMQRequestBrowse(String qmgr, String qname, Object mqObject){
    // do nothing
  }
  public void beforeMQRequestGet(String qmgr, String qname, Object mqObject)  {
    // do nothing
  }
  public void beforeMQRequestPut(String qmgr, String qname, Object mqObject)  {
    // do nothing
  }
  public void beforeMQRequest(String qmgr, String reqType){
    // do nothing
  }
  public void afterMQRequestBrowse(String qmgr, String qname, Object mqObject){
    // do nothing
  }
  public void afterMQRequestGet(String qmgr, String qname, Object mqObject)  {
    // do nothing
  }
  public void afterMQRequestPut(String qmgr, String qname, Object mqObject)  {
    // do nothing
  }
  public void afterMQRequest(String qmgr, String reqType){
    // do nothing
  }
  public void beforeJdbcStatement(String sqlText, String datasourcename, Object sqlStatement) {
    // do nothing
  }
  public void afterJdbcStatement() {
    // do nothing
  }
  public void beforeJcaExecute(String eisname) {
    // do nothing
  }
  public void afterJcaExecute() {
    // do nothing
  }
  public void beforeJndiLookup(String jndiName, String lurl) {
    // do nothing
  }
  public void afterJndiLookup() {
    // do nothing
  }
  public void beforeDataSourceGetConnection(DataSource ds){
    // do nothing
  }
  /**
   * Unlike the other after-callbacks, this one receives both the DataSource and the Connection
   * obtained from it.
   */
  public void afterDataSourceGetConnection(DataSource ds, Connection conn){
    // do nothing
  }

}
