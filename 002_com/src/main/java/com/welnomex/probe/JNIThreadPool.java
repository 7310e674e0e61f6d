/*
 * Runs a fixed number of Java threads, each handing control to a JNIThreadCallBack under its
 * index: startNativeThread does the work on that thread, and cleanupNativeThread follows when it
 * returns or throws. Callers construct the pool, call startThreads to launch the workers, call
 * stopThreads to ask the native side to end them, and poll isAlive to see whether any worker still
 * runs.
 */
package com.welnomex.probe;

import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * This JNIThreadPool object acts as an "interpreter" 
 * between the java  threads
 * and the callbacks to JNI
 * 
 */
public class JNIThreadPool implements ProbeConstants {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)41 1.6 ppe.probe/src/java/com/welnomex/probe/JNIThreadPool.java, am_ppe.probe, itcam61 3/20/06 23:22:06\n\n";

	private WorkerThread[] workers_;
	private JNIThreadCallBack callback_;
	private int threadCount_;
        private String groupName_ = "JNIThreadPool";
        private int priority_;

	/**
	 * The worker array exists only when threadCnt is positive and cb is non-null. Otherwise
	 * workers_ stays null and startThreads, stopThreads, isAlive and setThreadPriority return
	 * early, while getThreadCount still reports threadCnt.
	 */
	public JNIThreadPool(int threadCnt, JNIThreadCallBack cb, String name) {
		threadCount_ = threadCnt;
		if (threadCount_ > 0)
			workers_ = new WorkerThread[threadCount_];
		if (cb == null)
			workers_ = null;
		else
			callback_ = cb;
		groupName_ = name;
		if(name == null) groupName_ = "JNIThreadPool";
	}

	
	/**
	 * Thread i is named groupName_ plus i, for example JNIThreadPool0. A failure part-way is
	 * logged, leaving later slots unstarted and priority_ unchanged.
	 */
	public void startThreads(int prio){
		if(workers_==null) return;
		try{
			for (int i=0; i<threadCount_;i++){
				workers_[i] = new WorkerThread(this, i);
				workers_[i].start();
				workers_[i].setPriority(prio);
			}
			priority_ = prio;
		}
		catch(Throwable exc){
			TRC_LOGGER.exception(LogLevel.ERROR, JNIThreadPool.this, "startThreads", exc);
		}
	}
	
	/**
	 * Only signals each index's native side to stop and returns at once; isAlive shows when the
	 * workers have actually ended.
	 */
	public void stopThreads(){
		if(workers_ == null) return;
		for(int i=0; i<threadCount_; i++){
			callback_.stopNativeThread(i);
		}
	}
        
        public boolean isAlive(){
          if(workers_==null) return false;
          for(int i=0; i<threadCount_; i++){
            if(workers_[i]!=null && workers_[i].isAlive()) return true;
          }
          return false;
        }

        public int getThreadCount(){
          return threadCount_;
        }
        
        public void setThreadPriority(int prio){
          final String METHOD = "setThreadPriority";
          if(workers_ == null) return;
          try {
            for(int i=0; i<threadCount_; i++){
              if(workers_[i]!=null)
                workers_[i].setPriority(prio);
            }
            priority_ = prio;
          }
          catch (Throwable exc){
            TRC_LOGGER.exception(LogLevel.ERROR, JNIThreadPool.this, METHOD, exc);
          }
          TRC_LOGGER.log(LogLevel.INFO, JNIThreadPool.this, METHOD,
            "## Thread Priority is set to: " + prio);
        }
        
        public int getThreadPriority(){
          return priority_;
        }

	static class WorkerThread extends Thread {
		private int id_;
		private final JNIThreadPool pool;

		WorkerThread(JNIThreadPool pool, int id) { 
                  super (pool.groupName_+id);
                  this.pool=pool; 
                  id_ = id;
		}

		/**
		 * cleanupNativeThread runs in finally, so it follows startNativeThread even when that call
		 * throws; the throwable from the start call is discarded.
		 */
		public void run() {
			try {
				pool.callback_.startNativeThread(id_);
			} catch (Throwable exc){
			}
			 finally {
				pool.callback_.cleanupNativeThread(id_);
			}
	    }
	}
}
