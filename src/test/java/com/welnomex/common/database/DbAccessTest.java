/*
 * Runs DbAccess against an in-memory H2 database and reads the pool's allocated-connection count
 * from DbConnectionDriver's state to see whether connections return to the pool. DB_CLOSE_DELAY=-1
 * keeps the database alive while no connection is open.
 */
package com.welnomex.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DbAccessTest {

   /** Pooled DbAccess: update, row set, prepared row set, each connection going back to the pool. */
   @Test
   public void pooledAccessReusesOneConnection() throws Exception {
      DbAccess dba = new DbAccess("org.h2.Driver", "jdbc:h2:mem:dbaccess;DB_CLOSE_DELAY=-1", "sa", "", 10, 5);
      dba.executeUpdate("create table table1 (field1 integer)");
      assertEquals(1, dba.executeUpdate("insert into table1 (field1) values (2)"));

      DbRowSet rs = dba.getRowSet("select * from table1");
      assertTrue(rs.next());
      // Columns are indexed from 0 here, unlike JDBC's 1.
      assertEquals("2", rs.getObject(0).toString());

      DbPreparedStatement pstmt = dba.prepareStatement("select * from table1 where field1 = ?");
      pstmt.setInt(1, 2);
      rs = pstmt.getRowSet();
      // The statement is closed before the rows are read, so the row set must stay usable without
      // it.
      pstmt.close();
      assertTrue(rs.next());
      assertEquals("2", rs.getObject(0).toString());

      // Three operations leave one allocated connection, so each one was returned before the next
      // began.
      assertEquals("1", DbConnectionDriver.getState().getProperty("dbconnectionpool.allocatedconnections"));
   }

   /** A statement that fails to prepare gives its pooled connection back. */
   @Test
   public void failedPrepareReleasesConnection() throws Exception {
      DbAccess dba = new DbAccess("org.h2.Driver", "jdbc:h2:mem:dbaccess;DB_CLOSE_DELAY=-1", "sa", "", 10, 5);
      dba.getRowSet("select 1");
      // Takes a baseline instead of a fixed number, since the count may include connections from
      // other tests in the same JVM.
      String allocated = DbConnectionDriver.getState().getProperty("dbconnectionpool.allocatedconnections");
      // Two failing prepares; if each kept its connection the count would rise by 2.
      for (int i = 0; i < 2; i++) {
         try {
            dba.prepareStatement("select * from no_such_table");
         } catch (java.sql.SQLException expected) {
         }
      }
      dba.getRowSet("select 1");
      assertEquals(allocated, DbConnectionDriver.getState().getProperty("dbconnectionpool.allocatedconnections"));
   }
}
