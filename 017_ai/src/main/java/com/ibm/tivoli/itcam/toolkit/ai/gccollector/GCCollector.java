/*
 * Collects GC events into two alternating GCEventsStore buffers, so one completed sample can be
 * read while the next one fills. startCollecting registers the collector as a listener with
 * GCProcessor, and with GCCollectorModule for memory counting and reduction. While collecting, the
 * handle methods add events to the current store. takeSample completes the current store and swaps
 * the two, after which getLastEvents and getLastSummary read the completed one. The object's own
 * lock guards currentStore and isCollecting.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IReducable;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCSummary;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMAllocationFailure;

import java.util.List;

public class GCCollector implements
      IGCEventListener.AF,
      IGCEventListener.GC,
      IGCEventListener.DataLost,
      IMemoryCounted,
      IReducable
{
    public final static String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Example Vendor 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
        "@(#)64 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/GCCollector.java, gpe, camtoolkit_rfsh 12/18/06 00:42:54\n\n";
    
    private static final int STATE_STARTED = 0;
    private static final int STATE_WORKING = 1;
    private static final int STATE_STOPPED = 2;
    private int state = STATE_STARTED;

    private GCCollectMode collectMode;
    private boolean isCollecting = false;

    
    /**
     * Double buffer: store[currentStore] receives events, and store[1 - currentStore] holds the
     * last completed sample.
     */
    private GCEventsStore[] store = new GCEventsStore[2];
    private int currentStore = 0;

    private int maxEvents;

    /**
     * Both stores share one summarizer from GCEventProcessorFactory.
     */
    public GCCollector(GCCollectMode collectMode, int maxEvents){
        this.collectMode = collectMode;
        this.maxEvents = maxEvents;
        GCSummarizer summarizer = GCEventProcessorFactory.getSummarizer();
        store[0] = new GCEventsStore(summarizer, this.maxEvents);
        store[1] = new GCEventsStore(summarizer, this.maxEvents);
    }

    /**
     * Clearing the last store means getLastEvents reports nothing from an earlier session until
     * the next takeSample. A repeated call while collecting does nothing.
     */
    public synchronized void startCollecting(){
        if( !isCollecting ){
            getLastStore().clear();
            getCurrentStore().startStore();
            GCProcessor.getInstance().addListener(this, collectMode);
            isCollecting = true;
            GCCollectorModule.getInstance().register((IMemoryCounted)this);
            GCCollectorModule.getInstance().register((IReducable)this);
        }
    }

    public synchronized void stopCollecting(){
        if( isCollecting ){
            GCProcessor.getInstance().removeListener(this);
            isCollecting = false;
            GCCollectorModule.getInstance().unregister((IMemoryCounted)this);
            GCCollectorModule.getInstance().unregister((IReducable)this);
         }
    }

    /**
     * Asks GCProcessor to check the GC log before taking the lock, then completes the current
     * store and swaps. Example: with currentStore 0, store 0 is completed, currentStore becomes 1
     * and store 1 restarts, so getLastEvents now reads store 0.
     */
    public void takeSample(){
        GCProcessor.getInstance().checkGCLog();
        synchronized( this ){
            getCurrentStore().complete();
            shiftStores();
        }
    }

    public synchronized List getLastEvents(){
        return getLastStore().getEvents();
    }

    public synchronized GCSummary getLastSummary(){
        return getLastStore().getSummary();
    }

    public int getMaxEvents(){
        return maxEvents;
    }

    /**
     * Applied to both stores, so the limit still holds after swaps.
     */
    public synchronized void setMaxEvents( int maxEvents ){
        this.maxEvents = maxEvents;
        store[0].setMaxEvents(maxEvents);
        store[1].setMaxEvents(maxEvents);
    }

    private GCEventsStore getCurrentStore(){
        return store[currentStore];
    }

    private GCEventsStore getLastStore(){
        return store[1-currentStore];
    }

    private void shiftStores(){
        currentStore = 1 - currentStore;
        getCurrentStore().startStore();
    }

    // IGCEventListener.AF method

    public synchronized void handleAF( IBMAllocationFailure af ){
        // Events that arrive after stopCollecting are ignored.
        if( isCollecting ) getCurrentStore().addGCEvent(af);
    }

    public synchronized void handleGCCycle( GCCycle gcCycle ){
        if( isCollecting ) getCurrentStore().addGCEvent(gcCycle);
    }
    // IGCEventListener.DataLost
    public synchronized void handleDataLost(){
        if( isCollecting ) getCurrentStore().handleDataLost();
    }

    private static Sizer sizer = new Sizer(GCCollector.class);

    // IMemoryCounted method 
    public void countMemoryUsed(MemoryCounter memCounter){
        // Counts the collector's own size once, plus both stores.
        memCounter.add(1,sizer.getSize(this));
        memCounter.add(store[0]);
        memCounter.add(store[1]);
    }

    // IReducable method
    public synchronized void reduceMemoryUsed( int level ){
        if( store[0] != null )  store[0].reduceMemoryUsed( level );
        if( store[1] != null )  store[1].reduceMemoryUsed( level );
    }

}
