/*
 * Collects the string and int constants that name service functions and the keys their requests
 * and replies carry, grouped by feature: JMX data and MBean categories, memory monitoring,
 * identity data, HTTP sessions, app server config files, session filters, MDD4J, heap monitoring,
 * misbehaving traps, method profiling, CCM and JDBC/JMS. There are no methods and no mutable
 * state. Every field is static final with a constant initializer, so the compiler copies each
 * value into the classes that read it, and a changed value reaches those classes only after they
 * are recompiled.
 */
package com.welnomex.common.util;

//----------------------------------------------------------------------------
/**
* <p>Provide one place to look up definitions (compile time) for service function names and keys.
* Only definitions are allowed in this class.
*
*/
public class CaiServiceDefinition {
  public static final String COPYRIGHT =
      "Licensed Materials - Property of Northwind\n" +
      "5724-L62\n\n\n" +
      "(C) Copyright Northwind Corp. 2009, 2010 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\n\n" +
      "@(#)67   1.8.1.8   common/src/java/com/welnomex/common/util/CaiServiceDefinition.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 2/7/10 20:54:06";
  public static final String MAINT = "@(#)  205655";

  //JMX Function list
  public static final String GET_JMXDATA_FUNCTION               = "getDataInXML";
  public static final String GET_JMXDATA_OBJECTNAME             = "getObjectName";
  public static final String GET_JMXDATA_ATTRIBUTES             = "getAttributes";
  /**
   * This value differs from GET_JMXDATA_ATTRIBUTES only by the lower-case suffix test, so the two
   * are distinct strings.
   */
  public static final String GET_JMXDATA_ATTRIBUTES_TEST        = "getAttributestest";
  /**
   * KEY_JMX_OBJECTNAME has the same value as KEY_CCM_OBJNAME, so the two cannot be told apart once
   * they are used as keys in one string-keyed map.
   */
  public static final String KEY_JMX_CATEGORY                   = "category";
  public static final String KEY_JMX_OBJECTNAME                 = "objectname";
  public static final String KEY_JMX_OBJECTNAMES                = "objectnames";

  // Memory Monitoring
  public static final String SET_MEMORY_MONITOR                 ="setmemorymonitor";
  /**
   * Memory monitoring pairs a set function and a get function with one key. The measure-frequency
   * entries below repeat that set/get/key pattern with an mm suffix, and all of these values are
   * lower case.
   */
  public static final String GET_MEMORY_MONITOR                 ="getmemorymonitor";
  public static final String KEY_MEMORY_MONITOR                 = "keymemorymonitor";

  public static final String SET_MEASURE_FREQUENCY_MM         ="setmeasurefreqmm";
  public static final String GET_MEASURE_FREQUENCY_MM         ="getmeasurefreqmm";
  public static final String KEY_SET_MEASURE_FREQUENCY_MM     = "keysetmeasurefreqmm";

  public static final String KEY_JMX_TEST_REPEAT                = "repeat";
  public static final String KEY_JMX_TEST_TYPE                  = "type";

  // MBEAN Category Function List
  public static final String GET_MBEAN_CATEGORY_FUNCTION        = "getCategories";
  public static final String GET_CUSTOM_MBEAN_CATEGORY_FUNCTION = "getCustomCategories";

  public static final String GET_IDENTITY_INFO_FUNCTION         = "getIdentityData";
  public static final String KEY_IDENTITY_INFO_TEMA_SUBNODE         = "itcam61.tema.subnode.name";
  public static final String KEY_IDENTITY_INFO_SDC_PROBE_CONTROLLER = "itcam61.ppe.probecontroller.id";
  public static final String KEY_IDENTITY_INFO_SDC_PROBE            = "itcam61.ppe.probe.id";
  public static final String KEY_IDENTITY_INFO_RTT_MC               = "itcam61.rtt.mc";
  /**
   * The KEY_SESSION_ entries after this function name are short lower-case keys, with dots between
   * words, such as creation.time and user.name.
   */
  public static final String GET_HTTP_SESSION_FUNCTION          = "getHTTPSession";
  public static final String KEY_SESSION_ID                     = "id";
  public static final String KEY_SESSION_AGE                    = "age";
  public static final String KEY_SESSION_SIZE                   = "size";
  public static final String KEY_SESSION_ATTRIBUTE_NAME_VALUE   = "name.value";
  public static final String KEY_SESSION_CREATION_TIME          = "creation.time";
  public static final String KEY_SESSION_LAST_ACCESS_TIME       = "last.access.time";
  public static final String KEY_SESSION_USERNAME               = "user.name";
  public static final String GET_HTTP_SESSION_ATTRIBUTE_FUNCTION= "getSessionAttributes";
  public static final String INVALIDATE_HTTP_SESSION_FUNCTION   = "invalidateSession";
  // app server config file info
  public static final String GET_APPSERVER_CONFIG_FILE_DATA_FUNCTION = "getServerConfigInfo";
  /**
   * KEY_APPSERVER_CONFIG_FILE_NAEM is referred to by that spelling; its value, file.name, follows
   * the dotted style of the other config file keys.
   */
  public static final String KEY_APPSERVER_CONFIG_FILE_NAEM          = "file.name";
  public static final String KEY_APPSERVER_CONFIG_FILE_PATH          = "file.path";
  public static final String KEY_APPSERVER_CONFIG_FILE_SIZE          = "file.size";
  public static final String KEY_APPSERVER_CONFIG_FILE_LAST_MODIFIED = "last.modified";
  // session filtering attributes
  public static final String KEY_SESSION_FILTER_USERNAME        = "sf.username";
  /**
   * Session filter keys share the sf. prefix, which keeps them apart from the plain session keys:
   * for example KEY_SESSION_AGE is age, while KEY_SESSION_FILTER_AGE is sf.age.
   */
  public static final String KEY_SESSION_FILTER_SESSIONSIZE     = "sf.sessionsize";
  public static final String KEY_SESSION_FILTER_LASTACCESSED    = "sf.lastaccessed";
  public static final String KEY_SESSION_FILTER_AGE             = "sf.age";
  public static final String KEY_SESSION_FILTER_ATTRIBUTENAME   ="sf.attributename";
  public static final String KEY_SESSION_FILTER_ATTRIBUTEVALUE  ="sf.attributevalue";

  // MDD4J attributes
  public static final String KEY_MDD4J_PROPERTY_FILENAME          = "FileName";
  /**
   * MDD4J property keys are capitalized words, the only group here written in that style.
   */
  public static final String KEY_MDD4J_PROPERTY_SCHEDULETIME      = "ScheduleTime";
  public static final String KEY_MDD4J_PROPERTY_SCHEDULEPOLICY   = "SchedulePolicy";
  public static final String KEY_MDD4J_PROPERTY_GC                = "GC";
  public static final String KEY_MDD4J_PROPERTY_STATUS            = "Status";

  /**
   * MDD4J codes are plain ints, so the compiler does not keep the groups apart. The value 1 means
   * SCHEDULEPOLICY_SPEC, GC_YES, SCHEDULETYPE_MDD4J and STATUS_SUCCESSFUL alike, and a value only
   * has meaning next to the key it was read from.
   */
  public static final int MDD4J_PROPERTY_SCHEDULEPOLICY_NOW         = 0;
  public static final int MDD4J_PROPERTY_SCHEDULEPOLICY_SPEC        = 1;
  public static final int MDD4J_PROPERTY_GC_YES                     = 1;
  public static final int MDD4J_PROPERTY_GC_NO                      = 0;
  public static final int MDD4J_PROPERTY_SCHEDULETYPE_MDD4J         = 1;
  /**
   * Status codes run from 0 to 4 in order: in progress, successful, failed, then DELETEING and
   * DELETED.
   */
  public static final int MDD4J_PROPERTY_STATUS_INPROGRESS          = 0;
  public static final int MDD4J_PROPERTY_STATUS_SUCCESSFUL          = 1;
  public static final int MDD4J_PROPERTY_STATUS_FAILED              = 2;
  public static final int MDD4J_PROPERTY_STATUS_DELETEING           = 3;
  public static final int MDD4J_PROPERTY_STATUS_DELETED             = 4;

  // heap monitoring config
  public static final String NEW_HEAP_SCHEDULE_CONFIG    = "NEW_HEAP_SCHEDULE_CONFIG";
  /**
   * Each heap monitoring value equals its own field name, in upper case with underscores.
   */
  public static final String UPDATE_HEAP_SCHEDULE_CONFIG = "UPDATE_HEAP_SCHEDULE_CONFIG";
  public static final String DELETE_HEAP_SCHEDULE_CONFIG = "DELETE_HEAP_SCHEDULE_CONFIG";
  public static final String GENERATE_HEAP_DUMP          = "GENERATE_HEAP_DUMP";
  public static final String DELETE_HEAP_DUMP_FILE       = "DELETE_HEAP_DUMP_FILE";

  //misbehaving trap server
  public static final String ADD_MISBEHAVING_TRAP_FUNCTION = "mtt.add.trap";
  /**
   * Misbehaving trap functions and keys all start with mtt., which keeps them distinct from the
   * other values here.
   */
  public static final String DELETE_MISBEHAVING_TRAP_FUNCTION = "mtt.delete.trap";
  public static final String DEACTIVATE_MISBEHAVING_TRAP_FUNCTION="mtt.deactivate.trap";
  public static final String KEY_MISBEHAVING_TRAP_ID = "mtt.trapid";
  public static final String KEY_MISBEHAVING_REQUEST_NAME = "mtt.requestname";
  public static final String KEY_MISBEHAVING_REQUEST_LIST = "mtt.requestlist";

  // method profiling
  public static final String KEY_METHOD_PROFILING_ENABLED  = "METHOD_PROFILING_ENABLED";
  public static final String KEY_METHOD_PROFILING_INTERVAL = "METHOD_PROFILING_INTERVAL";


  /**
   * Despite the shared KEY_ prefix, the KEY_CCM_ group mixes operation names such as getdchome,
   * setconfigfile and querymbeans with argument keys such as filename, filebyte, dirname and
   * query.
   */
  public static final String KEY_CCM_DCHOME= "getdchome";
  public static final String KEY_CCM_DCVERSION= "getdcversion";
  public static final String KEY_CCM_RUNTIME_NAME= "getruntimename";
  public static final String KEY_CCM_GET_CONFIGFILE= "getconfigfile";
  public static final String KEY_CCM_SET_CONFIGFILE= "setconfigfile";
  public static final String KEY_CCM_UPDATE_BINARYCODE= "updatebinarycode";
  public static final String KEY_CCM_GET_FILELIST= "getfilelist";
  public static final String KEY_CCM_LIST_ALLMBEANS= "listallmbeans";
  public static final String KEY_CCM_QUERY_MBEANS= "querymbeans";
  public static final String KEY_CCM_ATTRLIST = "listallattributes";
  public static final String KEY_CCM_FILENAME= "filename";
  public static final String KEY_CCM_FILEBYTE= "filebyte";
  public static final String KEY_CCM_DIRNAME= "dirname";
  public static final String KEY_CCM_QUERY= "query";
  public static final String KEY_CCM_OBJNAME = "objectname";

  // JDBC, JMS
  public static final String KEY_TTAPI_JDBC_ENABLED = "TTAPI_JDBC_ENABLED";
  /**
   * These switches follow the upper-case, underscore style of the method profiling keys, with a
   * TTAPI_ prefix.
   */
  public static final String KEY_TTAPI_JMS_ENABLED = "TTAPI_JMS_ENABLED";

}
