package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * Shared constants for the aspect manager. Family names, transaction names and key names are
 * matched as exact strings, so changing a value breaks any lookup that uses the old text.
 */
public interface IAspectConstants
{
   /** The RCS ID string */
   public static final String ID = "@(#)01 1.6.2.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAspectConstants.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/13/10 15:41:16";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 151044,165942,165779,197481,206687";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   // Aspect family names

   public static final String ASPECT_CONSTANT_SERVLET_FAMILY_NAME              = "SERVLET";          // Do not translate
   /**
    * Family names differ in case ("EJB" against "EntryExit"). Keep each value exactly as written,
    * because the family lookups compare these strings as given.
    */
   public static final String ASPECT_CONSTANT_EJB_FAMILY_NAME                  = "EJB";              // Do not translate
   public static final String ASPECT_CONSTANT_JNDI_FAMILY_NAME                 = "JNDI";             // Do not translate
   public static final String ASPECT_CONSTANT_J2C_FAMILY_NAME                  = "J2C";              // Do not translate
   public static final String ASPECT_CONSTANT_JDBC_FAMILY_NAME                 = "JDBC";             // Do not translate
   public static final String ASPECT_CONSTANT_JMS_FAMILY_NAME                  = "JMS";              // Do not translate
   public static final String ASPECT_CONSTANT_CUSTOM_REQUEST_FAMILY_NAME       = "CUSTOM";           // Do not translate
   public static final String ASPECT_CONSTANT_ENTRY_EXIT_FAMILY_NAME           = "EntryExit";        // Do not translate
   public static final String ASPECT_CONSTANT_HEAP_FAMILY_NAME                 = "Heap";             // Do not translate
   public static final String ASPECT_CONSTANT_LOCK_FAMILY_NAME                 = "Lock";             // Do not translate


   // Transaction names

   public static final String ASPECT_CONSTANT_SERVLET_TRANSACTION_NAME         = "ServletMethod";    // Do not translate
   /**
    * Transaction names pair with the TRAN_ID constants below by meaning, not by position in this
    * list.
    */
   public static final String ASPECT_CONSTANT_EJB_TRANSACTION_NAME             = "EJBBusinessMethod";// Do not translate
   public static final String ASPECT_CONSTANT_JNDI_TRANSACTION_NAME            = "JNDIlookup";       // Do not translate
   public static final String ASPECT_CONSTANT_J2C_TRANSACTION_NAME             = "J2Cexecute";       // Do not translate
   public static final String ASPECT_CONSTANT_JDBC_GETCONNECTION_TRANSACTION_NAME          = "JDBCgetConnection";      // Do not translate
   public static final String ASPECT_CONSTANT_JDBC_CREATESTATEMENT_TRANSACTION_NAME        = "JDBCcreateStatement";    // Do not translate
   public static final String ASPECT_CONSTANT_JDBC_EXECUTE_TRANSACTION_NAME                = "JDBCexecute";            // Do not translate
   public static final String ASPECT_CONSTANT_JDBC_EXECUTEQUERY_TRANSACTION_NAME           = "JDBCexecuteQuery";       // Do not translate
   public static final String ASPECT_CONSTANT_JDBC_EXECUTEUPDATE_TRANSACTION_NAME          = "JDBCexecuteUpdate";      // Do not translate
   public static final String ASPECT_CONSTANT_JDBC_PREPARESTATEMENT_TRANSACTION_NAME       = "JDBCprepareStatement";   // Do not translate
   public static final String ASPECT_CONSTANT_JMS_RECEIVE_TRANSACTION_NAME                 = "JMSreceive";             // Do not translate
   public static final String ASPECT_CONSTANT_JMS_SEND_TRANSACTION_NAME                    = "JMSsend";                // Do not translate
   public static final String ASPECT_CONSTANT_JMS_BROWSE_TRANSACTION_NAME                  = "JMSbrowse";              // Do not translate

   /**
    * The JMS publish name is listed after browse, but its ID (14) comes before the custom request
    * ID (15).
    */
   public static final String ASPECT_CONSTANT_JMS_PUBLISH_TRANSACTION_NAME                  = "JMSpublish";              // Do not translate

   /**
    * The onmessage transaction name is declared here, yet its ID is 16, the last one, after the
    * custom request ID.
    */
   public static final String ASPECT_CONSTANT_JMS_ONMESSAGE_TRANSACTION_NAME               = "JMSonmessage";           // Do not translate
   public static final String ASPECT_CONSTANT_CUSTOM_REQUEST_TRANSACTION_NAME          = "CUSTOMrequest";      // Do not translate

   // Transaction keys

   public static final String ASPECT_CONSTANT_CLASS_NAME                       = "ClassName";        // Do not translate
   public static final String ASPECT_CONSTANT_METHOD_NAME                      = "MethodName";       // Do not translate
   public static final String ASPECT_CONSTANT_URL                              = "URL";              // Do not translate
   public static final String ASPECT_CONSTANT_URI                              = "URI";              // Do not translate

   /**
    * Key under which a servlet query string is stored, alongside URL and URI.
    */
   public static final String ASPECT_CONSTANT_QUERYSTRING                      = "QUERYSTRING";      // Do not translate

   public static final String ASPECT_CONSTANT_EJB_KEY                          = "EJBKey";           // Do not translate

   public static final String ASPECT_CONSTANT_JNDI_LOOKUP_STRING               = "LookupString";     // Do not translate

   public static final String ASPECT_CONSTANT_J2C_PRODUCT_NAME                 = "ProductName";      // Do not translate

   public static final String ASPECT_CONSTANT_J2C_PRODUCT_VERSION             = "ProductVersion";   // Do not translate

   public static final String ASPECT_CONSTANT_JDBC_DATASOURCE_NAME             = "DataSourceName";   // Do not translate
   public static final String ASPECT_CONSTANT_JDBC_SQLTEXT_NAME                = "SQLText";          // Do not translate

   /**
    * Key for the interested-parties value, whose bitmap form is set through
    * setInterestedPartiesString.
    */
   public static final String ASPECT_CONSTANT_INTERESTED_PARTIES              = "InterestedParties";// Do not translate

   public static final String ASPECT_CONSTANT_QUEUE_NAME                       = "QueueName";        // Do not translate

   public static final String ASPECT_CONSTANT_TOPIC_NAME                       = "TopicName";        // Do not translate

   public static final String ASPECT_CONSTANT_CUSTOM_PARM_STRING               = "CustomParmString";        // Do not translate

   public static final String ASPECT_CONSTANT_CUSTOM_REQUEST_NAME              = "CustomRequestName";        // Do not translate

   public static final String ASPECT_CONSTANT_JNDI_PROVIDER_URL               = "JNDIProviderURL";        // Do not translate

   public static final String ASPECT_CONSTANT_JMS_PROVIDER_URL               = "JMSProviderURL";        // Do not translate


   // Transaction IDs

   public static final short ASPECT_CONSTANT_SERVLET_TRAN_ID              = 1;
   public static final short ASPECT_CONSTANT_EJB_TRAN_ID                  = 2;
   public static final short ASPECT_CONSTANT_JNDI_TRAN_ID                 = 3;
   public static final short ASPECT_CONSTANT_J2C_TRAN_ID                   = 4;
   public static final short ASPECT_CONSTANT_JDBC_GETCONNECTION_TRAN_ID = 5;
   public static final short ASPECT_CONSTANT_JDBC_CREATESTATEMENT_TRAN_ID  = 6;
   public static final short ASPECT_CONSTANT_JDBC_EXECUTE_TRAN_ID          = 7;
   public static final short ASPECT_CONSTANT_JDBC_EXECUTEQUERY_TRAN_ID     = 8;
   public static final short ASPECT_CONSTANT_JDBC_EXECUTEUPDATE_TRAN_ID    = 9;
   public static final short ASPECT_CONSTANT_JDBC_PREPARESTATEMENT_TRAN_ID = 10;
   public static final short ASPECT_CONSTANT_JMS_RECEIVE_TRAN_ID           = 11;
   public static final short ASPECT_CONSTANT_JMS_SEND_TRAN_ID              = 12;
   public static final short ASPECT_CONSTANT_JMS_BROWSE_TRAN_ID            = 13;
   public static final short ASPECT_CONSTANT_JMS_PUBLISH_TRAN_ID            = 14;
   public static final short ASPECT_CONSTANT_CUSTOM_REQUEST_TRAN_ID      = 15;
   public static final short ASPECT_CONSTANT_JMS_ONMESSAGE_TRAN_ID         = 16;
   /**
    * Equals the highest ID in use (16), so code that sizes tables by this value can index directly
    * by ID. Raise it whenever an ID is added.
    */
   public static final short ASPECT_CONSTANT_MAX_TRAN_ID                   = 16;

   /** callback ID for EJB callbacks */
   public static final short CALLBACK_ID_EJB                               = 1;

   /** callback ID for Servlet callbacks */
   public static final short CALLBACK_ID_SERVLET                           = 2;

   /** callback ID for Datasource callbacks */
   public static final short CALLBACK_ID_DATASOURCE                        = 3;

   /** callback ID for SQL/JDBC callbacks */
   public static final short CALLBACK_ID_SQL                               = 4;

   /** callback ID for J2C callbacks */
   public static final short CALLBACK_ID_JCA                               = 5;

   /** callback ID for JMS callbacks */
   public static final short CALLBACK_ID_JMS                               = 6;

   /** callback ID for JNDI callbacks */
   public static final short CALLBACK_ID_JNDI                              = 7;

   /** callback ID for custom callbacks */
   public static final short CALLBACK_ID_CUSTOM                            = 8;

   /** callback ID for JSF callbacks */
   public static final short CALLBACK_ID_JSF                               = 9;

   /** callback ID for ORB interceptor callbacks */
   public static final short CALLBACK_ID_ORB_INTERCEPTOR                   = 10;

   /** callback ID for lock acquire callbacks */
   public static final short CALLBACK_ID_LOCK_ACQUIRE                      = 11;

   /** callback ID for lock release callbacks */
   public static final short CALLBACK_ID_LOCK_RELEASE                      = 12;


}
