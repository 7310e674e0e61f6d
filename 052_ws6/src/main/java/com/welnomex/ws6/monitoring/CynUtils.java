/*
 * Converts PMI statistics into Cyn statistic objects: getWelnomexStat maps one WSStatistic to a
 * count, range or time statistic according to its PMI data type, and processData applies it to
 * every statistic of a WSStats node, collecting the results in a HashMap keyed by statistic name.
 * Both methods catch exceptions and return what they have, null from getWelnomexStat and a
 * possibly partial map from processData, so callers get no exception from conversion. Trace output
 * goes through one static logger created when the class loads.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.was.monitoring.CynStat;
import com.welnomex.was.monitoring.CynTimeStatImpl;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.pmi.PmiDataInfo;
import com.ibm.websphere.pmi.stat.WSAverageStatistic;
import com.ibm.websphere.pmi.stat.WSCountStatistic;
import com.ibm.websphere.pmi.stat.WSRangeStatistic;
import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.websphere.pmi.stat.WSStats;
import com.ibm.websphere.pmi.stat.WSTimeStatistic;

import java.util.HashMap;
import java.util.MissingResourceException;

/**
 * Utilities to process data coming from PMI
 */

public class CynUtils{

    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n" +
                                              "5724-L62\n\n"+
                                              "(C) Copyright Examplesoft Ltd. 2004, 2006 All Rights Reserved.\n\n"+
                                              "US Government Users Restricted Rights - Use, duplication or\n"+
                                              "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n\n";

   public static String ID = "@(#)81   1.4   ppe.probe_ws/src/java/com/welnomex/ws6/monitoring/CynUtils.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 8/10/07 16:55:20";

  /**
     * Maintenance Info
     */
   public static String MAINT = "@(#) PK47691,PK50505";

   /**
    * Name under which LogUtil supplies the trace logger below.
    */
   private static final String TRACE_LOGGER = "CYN.trc.datacollector.CYnUtils";
  /**
   * This declares the trace logger for this class.
   */
   private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

   /**
     * return a CynStat object (count, time or range stat) which carries the data included in com.ibm.websphere.pmi.stat.WSStatistic
     * @param data com.ibm.websphere.pmi.stat.WSStatistic
     * @return CynStat data CynStat, or null if the data can't be converted
     */
   public static CynStat getWelnomexStat(WSStatistic data){
     // Method label passed to every log call so entries can be matched to this method.
     final String method = "getWelnomexStat(com.ibm.websphere.pmi.stat.WSStatistic data)";
     CynStat stat = null;
     try{
     	   // Null data or missing data info ends conversion with null and, at DEBUG_MIN level, a
     	   // trace message.
     	   if(data == null) {
            if(traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
               traceLogger.log(LogLevel.DEBUG_MIN,CynUtils.class.getName(),method,"WSStatistic data is null");
            }//end if trace.
            return null;
         }//end if		   
         PmiDataInfo dataInfo = data.getDataInfo();
         if(dataInfo == null) {
            if(traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
               traceLogger.log(LogLevel.DEBUG_MIN,CynUtils.class.getName(),method,"PMIDataInfo is null");
            }//end if trace.
            return null;
         }//end if
         String unit = data.getUnit();  
         // PMI data types: 2 count, 4 time, 5 range, 6 average
         if(dataInfo.getType()==2) {
             stat = new CynCountStatImpl(dataInfo.getName(),"",unit,
                                       ((WSCountStatistic)data).getStartTime(),
                                       ((WSCountStatistic)data).getLastSampleTime(),
                                       ((WSCountStatistic)data).getCount());
         }else if (dataInfo.getType() == 4 || data.getClass().getName().equals("com.ibm.ws.pmi.stat.TimeStatisticImpl")){
             // Each branch casts to the interface matching its type, and the second constructor
             // argument is always an empty string.
             stat = new CynTimeStatImpl(dataInfo.getName(),"",unit,
                                      ((WSTimeStatistic)data).getStartTime(),
                                      ((WSTimeStatistic)data).getLastSampleTime(),
                                      ((WSTimeStatistic)data).getCount(),
                                      ((WSTimeStatistic)data).getTotal(),
                                      ((WSTimeStatistic)data).getMean(),
                                      ((WSTimeStatistic)data).getMin(),
                                      ((WSTimeStatistic)data).getMax());
         }else if (dataInfo.getType() == 5 || data.getClass().getName().equals("com.ibm.ws.pmi.stat.RangeStatisticImpl")){
             stat = new CynRangeStatImpl(dataInfo.getName(),"",unit,
                                      ((WSRangeStatistic)data).getStartTime(),
                                      ((WSRangeStatistic)data).getLastSampleTime(),
                                      ((WSRangeStatistic)data).getCurrent(),
                                      ((WSRangeStatistic)data).getLowWaterMark(),
                                      ((WSRangeStatistic)data).getHighWaterMark(),
                                      ((WSRangeStatistic)data).getIntegral(),
                                      ((WSRangeStatistic)data).getMean());
         }else if (dataInfo.getType() == 6 || data.getClass().getName().equals("com.ibm.ws.pmi.stat.AverageStatisticImpl")){
             // Average statistics are carried as CynTimeStatImpl with their count, total, mean,
             // min and max, so callers see them as time statistics.
             stat = new CynTimeStatImpl(data.getDataInfo().getName(),"",unit,
                                      ((WSAverageStatistic)data).getStartTime(),
                                      ((WSAverageStatistic)data).getLastSampleTime(),
                                      ((WSAverageStatistic)data).getCount(),
                                      ((WSAverageStatistic)data).getTotal(),
                                      ((WSAverageStatistic)data).getMean(),
                                      ((WSAverageStatistic)data).getMin(),
                                      ((WSAverageStatistic)data).getMax());
         }else{
             // An unrecognised type prints a line to standard error and leaves stat null, so
             // processData drops the statistic.
             System.err.println("Unexpected Data type "+data.getDataInfo().getType()+" class "+data.getClass().getName());
         }//end if dataInfo
     }catch(MissingResourceException re){
         if(traceLogger.isLogging(LogLevel.ERROR)) {
            traceLogger.exception(LogLevel.ERROR,CynUtils.class.getName(),method,re);
         }//end if trace.
         if(traceLogger.isLogging(LogLevel.INFO)) {
            traceLogger.log(LogLevel.INFO,CynUtils.class.getName(),method,
                            "The Resource bundle <" + re.getClassName() +
                            "> does not have the key <" + re.getKey() +">");
         }//end if trace.
     }catch(Exception e){
         if(traceLogger.isLogging(LogLevel.ERROR)) {
            traceLogger.exception(LogLevel.ERROR,CynUtils.class.getName(),method,e);
         }//end if trace.		 
     }//end try-catch
     return stat;
   }//end getWelnomexStat

  /**
     * This method is used to process the stat and insert into a hashTable.
     * @param stat the WSStat which need to be processed
     */
   public static HashMap processData(WSStats stat){
     // A fresh map is built per call, and null input returns it empty.
     HashMap table = new HashMap();
     if(stat == null)
        return table;//end if
     stat.getName(); 
     try{
         WSStatistic[] dataMembers = stat.getStatistics();
         if(dataMembers != null) {
            for (int i=0; i < dataMembers.length; i++) {
               // Null entries and statistics that fail conversion are skipped, and two statistics
               // with the same name leave only the later one, since put replaces the earlier
               // value; entries named A, B and A give a map of two keys with A holding the third.
               if(dataMembers[i] != null){
                    CynStat cynStat = getWelnomexStat(dataMembers[i]);
                    if(cynStat != null)
                       table.put(cynStat.getName(),cynStat);
               }//end if
            }//end for
         }//end if
     }catch(Exception e){
         // A failure partway leaves the entries already added in the returned map, and the stack
         // trace goes to standard error.
         e.printStackTrace();
     }//end try - catch
     return table;
  }//end process
}
