/*
 * Tests the pool's reaper by backdating connections' private timestamp field through reflection
 * and closing the underlying link of some of them.
 */
package com.welnomex.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class DbConnectionPoolTest {

   /** Makes the connection look leased (or last leased) 61 seconds ago. */
   private static void age(DbConnection c) throws Exception {
      Field f = DbConnection.class.getDeclaredField("timestamp");
      f.setAccessible(true);
      // 61000 ms puts the timestamp 61 seconds before now.
      f.setLong(c, System.currentTimeMillis() - 61000);
   }

   /** Only a leased, stale connection whose link is broken is reaped. */
   @Test
   public void reapsStaleBrokenLeasedConnections() throws Exception {
      DbConnectionPool pool = new DbConnectionPool("jdbc:h2:mem:reap;DB_CLOSE_DELAY=-1", "sa", "", 10, 5);
      DbConnection broken = (DbConnection)pool.getConnection();
      DbConnection healthy = (DbConnection)pool.getConnection();
      DbConnection free = (DbConnection)pool.getConnection();
      // free goes back to the pool before aging, so it is stale but not leased.
      free.close();
      age(broken);
      age(healthy);
      age(free);
      // broken and free both lose their link, but only broken is leased.
      broken.getConnection().close();
      free.getConnection().close();

      pool.reapConnections();

      // Three connections were allocated and one was reaped, leaving 2.
      assertEquals("2", pool.getState().getProperty("dbconnectionpool.allocatedconnections"));
      assertNull(broken.getConnection());
      assertNotNull(healthy.getConnection());
      assertNotNull(free.getConnection());
   }
}
