/*
 * Acts as the single heap memory module reported to a memory monitor. The instance is built when
 * the class is initialised; it asks the bootstrap for an IMemoryMonitor service and registers
 * itself only if one is found. Components register as IMemoryCounted to be counted, or as
 * IReducable to be asked to shrink. getMemoryData returns null until startCollection sets the
 * shared volatile flag, and returns null again after stopCollection.
 */
package com.welnomex.probe.heap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryData;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryModule;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IReducable;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;

import java.util.ArrayList;
import java.util.Properties;

public class HeapModule implements IMemoryModule
{
  public final static String COPYRIGHT =
  "Licensed Materials - Property of Example Vendor Ltd\n"+
  "\n"+
  "5724-L62\n"+
  "\n"+
  "(C) Copyright Example Vendor Ltd 2004, 2006 All Rights Reserved.\n"+
  "\n"+
  "US Government Users Restricted Rights - Use, duplication or\n"+
  "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd\n";
  public final static String ID = "@(#)18 1.5 ppe.probe/src/java/com/welnomex/probe/heap/HeapModule.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 12/11/08 10:51:34";
  public final static String MAINT="@(#) 189740, 189741, 189742, 189743";
  /**
   * Eager creation means the monitor lookup runs once, when the class is first initialised.
   */
  private static HeapModule instance=new HeapModule();
  private ArrayList /*IMemoryCounted*/ monitoredList = new ArrayList();
  private ArrayList /*IReducable*/ reducableList = new ArrayList();

  private int collectionLevel;
  private volatile boolean memoryCollectionActive = false;
  private IMemoryMonitor memoryMonitor = null;

  // Constructor
  private HeapModule()
  {
	  // Register with the memory monitor if one is available
	  BcmBootstrap bootstrap = BcmBootstrap.getBcmBootstrap();
	  // Null when no monitor service is provided; the module then still serves callers that reach
	  // it through getInstance.
	  memoryMonitor = (IMemoryMonitor) bootstrap.obtainServiceProvider(com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor.class.getName());
	  if(memoryMonitor != null)
	  {
		  memoryMonitor.registerModule(this);
	  }
  }

  public static HeapModule getInstance() {
	  return instance;
  }

  public synchronized void register(IMemoryCounted imc)
  {
    monitoredList.add(imc);
  }

  public synchronized void register(IReducable ir)
  {
    reducableList.add(ir);
  }

  public synchronized void unregister(IMemoryCounted imc)
  {
    monitoredList.remove(imc);
  }

  public synchronized void unregister(IReducable ir)
  {
    reducableList.remove(ir);
  }

  public int getCollectionLevel()
  {
    return collectionLevel;
  }

  public synchronized IMemoryData getMemoryData()
  {
    if (!isActive()) return null;
    
    // A new counter per call, so each snapshot starts from zero; the held lock keeps the list
    // stable while each registered component adds its usage.
    final MemoryCounter mc = new MemoryCounter();
    mc.setSeverity(getCollectionLevel());
    for (int i=0; i<monitoredList.size(); i++)
    {
      ((IMemoryCounted)monitoredList.get(i)).countMemoryUsed(mc);
    }
    // The anonymous result only reads the counter filled above, so its figures are fixed at the
    // time of this call.
    return 
    new IMemoryData()
    {
      public Properties getAdditionalData()
      {
        return null;
      }

      public int getNumberOfObjects()
      {
        return mc.getNumberOfObjects();
      }

      public int getNumberOfObjects(int severity)
      {
        // Only severity 1 reports the totals, and any other level reports 0; for example,
        // getTotalBytesConsumed(2) returns 0.
        if (severity==1) return mc.getNumberOfObjects();
        else return 0;
      }

      public long getTotalBytesConsumed()
      {
        return mc.getTotalBytesConsumed();
      }

      public long getTotalBytesConsumed(int severity)
      {
        if (severity==1) return mc.getTotalBytesConsumed();
        else return 0;
      }
    };
  }

  public String getName()
  {
    return "HeapModule";
  }

  public boolean initialize()
  {
    return true;
  }

  public boolean isActive()
  {
    return memoryCollectionActive;
  }

  public boolean reduceMemoryUsed(int severityLevel)
  {
    Object[] reducables;
    synchronized (this)
    {
      // Copying under the lock and calling outside it lets a reducable register or unregister from
      // its callback without changing the array being walked, and without blocking other callers
      // while the work runs.
      reducables = reducableList.toArray();
    }
    for (int i=0; i<reducables.length; i++)
    {
      ((IReducable)reducables[i]).reduceMemoryUsed(severityLevel);
    }
    return true;
  }

  public boolean reduceMemoryUsed(int severityLevel, int percent)
  {
    // The percent is ignored, so this behaves like the one-argument form.
    return reduceMemoryUsed(severityLevel);
  }

  public boolean setCollectionLevel(int level)
  {
    collectionLevel=level;
    return true;
  }

  public boolean startCollection()
  {
    memoryCollectionActive=true;
    return true;
  }

  public boolean stopCollection()
  {
    memoryCollectionActive=false;
    return true;
  }
}
