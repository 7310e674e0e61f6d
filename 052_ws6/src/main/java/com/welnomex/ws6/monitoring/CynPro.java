/*
 * Turns trees of PMI WSStats nodes into the monitoring objects of the ws50 interfaces. Each public
 * static method reads a node's name, flattens its statistics into a name-keyed map through
 * CynUtils.processData, and walks chosen levels of sub-stats to build child objects, several of
 * them by calling themselves. A null node yields an object with an empty map rather than null,
 * except in getEJBComponent, which takes an array and returns a set. The methods keep no state and
 * may be called in any order, and getServerRuntime also rescales selected memory statistics in
 * place after conversion.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.ws50.monitoring.Connector;
import com.welnomex.ws50.monitoring.EJBMethod;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.JTARuntime;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.ServletSession;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.ibm.websphere.pmi.stat.WSStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 *  Converts PMI WSStats data into monitoring data objects
 */
public class CynPro{

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n" +
	                                        "5724-L62\n\n"+
	                                        "(C) Copyright Examplesoft Ltd. 2004, 2006 All Rights Reserved.\n\n"+
	                                        "US Government Users Restricted Rights - Use, duplication or\n"+
	                                        "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n\n"+
	                                        "@(#)80 1.1.1.1 ppe.probe_ws/src/java/com/welnomex/ws6/monitoring/CynPro.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 1/9/09 13:16:29\n\n";

	public static final String MAINT = "@(#) 193558";

	/**
     * gets WebAppComponent related format data from a pmi WSStats object
     * @param pmiData_ WSStats
     * @return WebAppComponent
     */
	public static WebAppComponent getWebAppComponent(WSStats pmiData_){
		HashMap table_ =null;
		String name_ = null;
		HashSet servlets_ = new HashSet();

		if(pmiData_ ==null){
			// Null input gives a component with a null name, an empty statistics map and an empty
			// servlet set.
			return new WebAppComponentImpl(name_,new HashMap(),servlets_);
		}else
		{
			WSStats stat =  pmiData_;
			name_ = stat.getName();
			table_ = CynUtils.processData(stat);

			//////////////////Servlet/////////////////////////
			WSStats[] servletSumm =  stat.getSubStats();

			// Only the first sub-stat is descended into, and each of its non-null children is
			// converted by a recursive call, so a child with its own sub-stats gets its own nested
			// servlet set; for example a node with sub-stats [S], where S has children A and B,
			// yields a set of two components built from A and B.
			if(servletSumm!=null && servletSumm.length>0){
				WSStats[] substats = servletSumm[0].getSubStats();

				if(substats!=null && substats.length>0){
					for(int i =0;i<substats.length;i++){
						if(substats[i]!=null)
							servlets_.add(getWebAppComponent(substats[i]));
					}
					return new WebAppComponentImpl(name_,table_,servlets_);
				}else
					return new WebAppComponentImpl(name_,table_,servlets_);
			}else{

				return new WebAppComponentImpl(name_,table_,servlets_);
			}
		}
	}

	/**
     * gets ServletSession related format data from a pmi WSStats objects
     * @param pmiData_ WSStats
     * @return ServletSession
     */
	public static ServletSession getServletSession(WSStats pmiData_){
		HashMap table_ =null;
		String name_ = "";
		if(pmiData_ ==null){
			// A null node yields an empty map and the empty-string name set above, where several
			// sibling methods pass a null name instead.
			return new ServletSessionImpl(new HashMap(),name_);
		}else
		{
			WSStats stat =  pmiData_;
			name_ = stat.getName();
			table_ = CynUtils.processData(stat);
			return new ServletSessionImpl(table_,name_);
		}
	}

	/**
     * gets ServerRuntime related format data from a pmi WSStats object
     * @param sysMetrics_ WSStats
	 * @param jvm_ WSStats
     * @return ServerRuntime
     */
	public static ServerRuntime getServerRuntime(WSStats sysMetrics_,WSStats jvm_){
		// Each table starts null and is then either filled from its WSStats or replaced by an
		// empty map, so both are non-null by the time they are read below.
		HashMap systemTable_ =null;
		HashMap jvmTable_ =null;
		// The name is fixed and does not depend on either input.
		String name_ = "SystemRuntime";

		if(sysMetrics_==null)
		{
			systemTable_ = new HashMap();
		}

		if(jvm_ == null)
		{
			jvmTable_ = new HashMap();
			// When jvm_ is null the system metrics are still processed when present, and only the
			// JVM table comes back empty.
			if(systemTable_ == null)
			{
				systemTable_ = CynUtils.processData(sysMetrics_);
				// The entry is cast to a count statistic and scaled in place by 1024, so a
				// FreeMemory count of 300 becomes 307200; the change lands in the object stored in
				// the map, so nothing needs to be put back.
				CynCountStatImpl stat = (CynCountStatImpl)systemTable_.get("FreeMemory");
				if(stat != null)
					stat.setCount(stat.getCount() * 1024);
			}
			return new ServerRuntimeImpl(systemTable_,jvmTable_,name_);
		}else
		{
			if(sysMetrics_!=null)
				systemTable_ = CynUtils.processData(sysMetrics_);
			if(jvm_!=null)
				jvmTable_ = CynUtils.processData(jvm_);
			//处理 jvm 里面 Memory 的单位
			CynCountStatImpl stat = (CynCountStatImpl)jvmTable_.get("UsedMemory");
			if(stat != null)
			{
				stat.setCount(stat.getCount() * 1024);
			}

			stat = (CynCountStatImpl)jvmTable_.get("FreeMemory");
			if(stat != null)
			{
				stat.setCount(stat.getCount() * 1024);
			}

			CynRangeStatImpl stat1 = (CynRangeStatImpl)jvmTable_.get("HeapSize");
			if(stat1 != null)
			{
				stat1.setCurrent(stat1.getCurrent() * 1024);
			}

			//处理System 里面 Memory 的单位
			stat = (CynCountStatImpl)systemTable_.get("FreeMemory");
			if(stat != null)
			{
				stat.setCount(stat.getCount() * 1024);
			}

			ServerRuntime serRuntime = new ServerRuntimeImpl(systemTable_,jvmTable_,name_);
			return serRuntime;
		}
	}

    /**
     * gets ORBInterceptor from pmi WS stats objects
     * @param pmiData_ WSStats
     * @return ORBInterceptor
     */
	public static ORBInterceptor getORBInterceptor(WSStats pmiData_){
		// The lookup holds no sub-stat walk, so this node is a leaf that only its statistics and
		// name describe.
		HashMap table_ =null;
		String name_ = "";
		if(pmiData_ ==null){
			return new ORBInterceptorImpl(new HashMap(),name_);
		}else
		{
			WSStats stat =  pmiData_;
			name_ = stat.getName();
			table_ = CynUtils.processData(stat);
			return new ORBInterceptorImpl(table_,name_);
		}
	}

	/**
	 * gets ORBData from data collected by pmi
	 * @param pmiData_ 	WSStats
	 * @return ORBData
	 */
	public static ORBData getORBData(WSStats pmiData_){
	    HashMap table_ =null;
		String name_ = null;
		ORBInterceptor[] interceptors_ = null;

		if(pmiData_ ==null){
			// Null input gives an empty interceptor array, while a node without sub-stats reaches
			// the last return with the array still null.
			return new ORBDataImpl(new HashMap(),name_,new ORBInterceptor[0]);
		}else
		{
			WSStats stat =  pmiData_;
			name_ = stat.getName();
			table_ = CynUtils.processData(stat);

			WSStats[] substats =  stat.getSubStats();

			// Interceptors sit two levels down: each sub-stat is a grouping node and each of its
			// children becomes one ORBInterceptor, so groups G1 with children X, Y and G2 with
			// child Z give an array of three in that order; a null child still yields an
			// interceptor with an empty map through getORBInterceptor's null branch.
			if(substats!=null && substats.length>0){
				ArrayList interArr = new ArrayList();
				for(int i=0;i<substats.length;i++){
					WSStats interSumStat = substats[i];

					if(interSumStat!=null){
						WSStats[] interSumSubStats = interSumStat.getSubStats();
						if(interSumSubStats!=null && interSumSubStats.length>0){
							for(int j=0;j<interSumSubStats.length;j++){
								//具体的有值的interSumSubStats[j]
								ORBInterceptor interceptor = getORBInterceptor(interSumSubStats[j]);
								interArr.add(interceptor);
							}
						}
					}
				}
				// The array is sized from the list, and toArray fills it in list order; an empty
				// list leaves a zero-length array.
				interceptors_ = new ORBInterceptor[interArr.size()];
				if(interArr.size()>0)
                    interArr.toArray(interceptors_);

				return new ORBDataImpl(table_,name_,interceptors_);
			}else{
				return new ORBDataImpl(table_,name_,interceptors_);
			}

		}
	}

    /**
     * gets JTARuntime from pmi WSStats objects
     * @param pmiData_ WSStats
     * @return JTARuntime
     */
	public static JTARuntime getJTARuntime(WSStats pmiData_){
		HashMap table_ =null;
		String name_ = null;

		if(pmiData_ ==null){
			return new JTARuntimeImpl(new HashMap(),name_);
		}else
		{
			WSStats stat =  pmiData_;
			name_ = stat.getName();
			table_ = CynUtils.processData(stat);
			return new JTARuntimeImpl(table_,name_);
		}
	}

    //////////////////////////////////////////////////////////////
    /**
     * gets JDBCConnectionPool from pmi WSStats objects
     * @param pmiData_ WSStats
     * @return JDBCConnectionPool
     */
	public static JDBCConnectionPoolImpl getJDBCConnectionPool(WSStats pmiData_){
		HashMap table_ =null;
		String name_ = null;
		// Stays null when the node has no sub-stats, so only a node with sub-stats passes a set of
		// data sources.
		HashSet dataSources_ = null;

		if(pmiData_ ==null){
			return new JDBCConnectionPoolImpl(new HashMap(),name_,new HashSet());
		}else
		{
			WSStats stat =  pmiData_;
			name_ = stat.getName();
			table_ = CynUtils.processData(stat);

			WSStats[] substats =  stat.getSubStats();

			// For each non-null sub-stat, its children, when present, are each converted by a
			// recursive call that descends further on its own; a sub-stat without children is
			// converted itself. Results go into a HashSet, so entries equal under equals and
			// hashCode are kept once.
			if(substats!=null && substats.length!=0){
				HashSet dataSourceArr = new HashSet();
				for(int i=0;i<substats.length;i++){
					WSStats dataSourceStat = substats[i];

					if(dataSourceStat!=null){

						WSStats[] dsubstats =  substats[i].getSubStats();
						if(dsubstats!=null && dsubstats.length!=0){
							for(int h=0;h<dsubstats.length;h++){
								JDBCConnectionPoolImpl dataSource = getJDBCConnectionPool(dsubstats[h]);
								dataSourceArr.add(dataSource);
							}
						}else
						{
							JDBCConnectionPoolImpl dataSource = getJDBCConnectionPool(dataSourceStat);
							dataSourceArr.add(dataSource);
						}
					}
				}
				dataSources_ = dataSourceArr;
				return new JDBCConnectionPoolImpl(table_,name_,dataSources_);

			}else{
				return new JDBCConnectionPoolImpl(table_,name_,dataSources_);
			}

		}
	}
    //////////////////////////////////////////////////////////////

	/**
     * gets ExecuteQueue from pmi WSStats objects
     * @param pmiData_ WSStats
     * @param poolSizes thread pool sizes keyed by pool name
     * @return ExecuteQueue, or null if no statistics were found
     */
	public static ExecuteQueue getExecuteQueue(WSStats pmiData_,HashMap poolSizes){
		HashMap table_ =null;
		String name_ = null;
		int size = 0;
		if(pmiData_ ==null){
			return new ExecuteQueueImpl(new HashMap(),name_,size);
		}else
		{
			WSStats stat =  pmiData_;
			name_ = stat.getName();
			table_ = CynUtils.processData(stat);
			// poolSizes must be non-null here; the pool size is looked up by the node's name and
			// stays 0 when no entry exists.
			Integer poolSize = (Integer) poolSizes.get(name_);//Thread Pool Size
			if (poolSize != null) size = poolSize.intValue();
			// A node whose statistics map comes back empty yields null, unlike the null-input
			// case, which still returns an object.
			if (table_.size() > 0) return new ExecuteQueueImpl(table_,name_,size);
			else return null;
		}
	}

    /**
     * gets EJBMethod from pmi WSStats objects
     * @param pmiData_ WSStats
     * @return EJBMethod
     */
	public static EJBMethod getEJBMethod(WSStats pmiData_){
		HashMap table_ =null;
		String name_ =null;
		if(pmiData_ ==null){
			return new EJBMethodImpl(new HashMap(),name_);
		}else
		{
			name_ = pmiData_.getName();
			table_ = CynUtils.processData(pmiData_);
			return new EJBMethodImpl(table_,name_);
		}
	}

	 /**
	  * gets the set of EJBComponent from pmi WSStats objects
	  * @param pmiData_ WSStats[]
	  * @return HashSet of EJBComponent
	  */
	public static HashSet getEJBComponent(WSStats[] pmiData_){
		HashMap table_ =null;
		// type starts at 1003 and keeps the last recognised category's value, so a category whose
		// name matches none of the four tests inherits the previous code.
		EJBMethod[] methods_ = new EJBMethod[0];
		String name_ =null;
		HashSet result = new HashSet();
		int type = 1003;
		// The whole walk sits in one try whose catch is empty: any exception, including a null
		// array argument or a node with a null name, ends the walk, and the components gathered so
		// far are returned.
		try{
			WSStats [] asubstats = pmiData_;
		    // Levels run: each array entry, its sub-stats (ejbStat), their category nodes whose
		    // names set the bean type, the bean nodes under each category, then the
		    // beanModule.methods node whose sub-stats are methods.
		    for(int k = 0;k<asubstats.length;k++)
		    {
		      if(asubstats[k]!=null)
		      {
					WSStats[] tsubstats =  asubstats[k].getSubStats();
					if(tsubstats!=null && tsubstats.length>0){
				for(int i=0;i<tsubstats.length;i++){
							WSStats ejbStat = tsubstats[i];
							if(ejbStat!=null){
								name_ = ejbStat.getName();
                                WSStats[] ws = ejbStat.getSubStats();
                                if(ws!=null)
                                {
                                	//bean type categories
                                for(int n = 0;n<ws.length;n++)
                                {
                                	name_ = ws[n].getName();
                                	// Category names map to codes: messageDriven 1004, entity
                                	// 1003, stateful 1002, stateless 1001.
                                	if(name_.equals("ejb.messageDriven"))
                                		type= 1004;
                                	else if(name_.equals("ejb.entity"))
                                		type= 1003;
                                	else if(name_.equals("ejb.stateful"))
                                		type= 1002;
                                	else if(name_.equals("ejb.stateless"))
                                		type= 1001;
                                	WSStats[] bstat =  ws[n].getSubStats();
									// Each bean under a category becomes one EJBComponent carrying
									// that category's type; a category with no bean sub-stats adds
									// nothing.
									if(bstat!=null && bstat.length>=1)
									{
									for(int e =0;e<bstat.length;e++)
									{
									table_ = CynUtils.processData(bstat[e]);
									name_ = bstat[e].getName();
									WSStats submethstats = bstat[e].getStats("beanModule.methods");
									// Without a methods node the bean gets an empty method array;
									// with one, each non-null method sub-stat is converted through
									// getEJBMethod, so three method nodes with one null give an
									// array of two.
									if(submethstats==null){
										methods_ = new EJBMethod[0];
										result.add(new EJBComponentImpl(table_,name_,methods_,type));
									}else{
										WSStats[] substats =  submethstats.getSubStats();
										if(substats!=null && substats.length>0){
											ArrayList methArr = new ArrayList();
											for(int j=0;j<substats.length;j++){
												WSStats methStat = substats[j];
												if(methStat!=null){
													EJBMethod meth = getEJBMethod(methStat);
													methArr.add(meth);
												}
											}
											methods_ = new EJBMethod[methArr.size()];
											if(methArr.size()>0)
								                methArr.toArray(methods_);
								            result.add(new EJBComponentImpl(table_,name_,methods_,type));
								        }else{
								        	methods_ = new EJBMethod[0];
								        	result.add(new EJBComponentImpl(table_,name_,methods_,type));
								        	}
								    }
									}
								}else
									{
										// When ejbStat has no sub-stats at all, it is itself
										// turned into one component with no methods, named after
										// ejbStat and typed with whatever type currently holds.
										table_ = CynUtils.processData(ejbStat);
										methods_ = new EJBMethod[0];
										result.add(new EJBComponentImpl(table_,name_,methods_,type));
									}
								}
                                }
								}
							}
						}
				}
		    }
	    }catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * gets Connector from pmi WSStats objects
	 * @param pmiData_ WSStats
	 * @return Connector
	 */
	public static ConnectorImpl getConnector(WSStats pmiData_){
		HashMap table_ = null;
		// Stays null when the node has no sub-stats, so only nodes with children pass a set.
		HashSet connectors_ = null;
		String name_ = null;

		if(pmiData_ ==null){
			return new ConnectorImpl(new HashMap(),name_,new HashSet());
		}else
		{
			WSStats stat =  pmiData_;
			name_ = stat.getName();
			table_ = CynUtils.processData(stat);

			WSStats[] substats =  stat.getSubStats();
			// Every non-null sub-stat is converted by a recursive call, so the whole tree below
			// becomes nested Connector sets, each level built the same way as this one.
			if(substats!=null && substats.length!=0){
				HashSet connArr = new HashSet();
				for(int i=0;i<substats.length;i++){
					WSStats connStat = substats[i];
					if(connStat!=null){
						Connector connector = CynPro.getConnector(connStat);
						connArr.add(connector);
					}
				}
				connectors_ = connArr;
				return new ConnectorImpl(table_,name_,connectors_);

			}else{
				return new ConnectorImpl(table_,name_,connectors_);
			}
		}
	}
}
