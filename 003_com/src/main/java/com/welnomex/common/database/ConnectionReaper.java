package com.welnomex.common.database;

/**
 * Thread started by DbConnectionPool that wakes up every delay milliseconds and asks the pool to
 * reap its stale, broken connections.
 */
class ConnectionReaper extends Thread {

   private DbConnectionPool pool;
   private final long delay = 300000;    // 5 minutes

   ConnectionReaper(DbConnectionPool pool) {
      this.pool = pool;
      // The pool's owner never stops the reaper, so it must not keep the JVM alive.
      setDaemon(true);
   }

   public void run() {
      while (true) {
         try {
            sleep(delay);
         }
         catch (InterruptedException e) {
         }
         pool.reapConnections();
      }
   }
}
