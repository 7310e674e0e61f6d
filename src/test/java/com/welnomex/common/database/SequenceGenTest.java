/*
 * Checks SequenceGen's block reservation on a TABLEKEYS row in a fresh in-memory database per
 * test. Each generator reserves a block of keys by advancing NEXTKEY in the table, then hands keys
 * out from that block.
 */
package com.welnomex.common.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SequenceGenTest {

   private static DbAccess table(String db, int nextKey) throws Exception {
      DbAccess dba = new DbAccess("org.h2.Driver", "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1", "sa", "");
      dba.executeUpdate("create table TABLEKEYS (TABLENAME varchar(64) primary key, NEXTKEY integer)");
      dba.executeUpdate("insert into TABLEKEYS values ('FUNCTIONS', " + nextKey + ")");
      return dba;
   }

   private static String nextKeyInTable(DbAccess dba) throws Exception {
      DbRowSet rs = dba.getRowSet("select NEXTKEY from TABLEKEYS");
      rs.next();
      return rs.getObject(0).toString();
   }

   /** Each generator reserves its own block of 5; keys never overlap. */
   @Test
   public void generatorsTakeSeparateBlocks() throws Exception {
      DbAccess dba = table("seqblocks", 1);
      SequenceGen a = new SequenceGen(dba, "functions", 5);
      // The lowercase and uppercase names reach the same row.
      SequenceGen b = new SequenceGen(dba, "FUNCTIONS", 5);
      assertEquals(1, a.getNextKey());
      // a reserved 1..5 and moved NEXTKEY to 6, so b reserves 6..10.
      assertEquals(6, b.getNextKey());
      for (int k = 2; k <= 5; k++)
         assertEquals(k, a.getNextKey());
      // With 1..5 used, a reserves 11..15, after b's block, and NEXTKEY becomes 16.
      assertEquals(11, a.getNextKey());
      assertEquals("16", nextKeyInTable(dba));
   }

   /** Near Integer.MAX_VALUE the sequence wraps to 1 and the block 1..5 stays reserved. */
   @Test
   public void overflowWrapsAndReservesFirstBlock() throws Exception {
      // A block of 5 starting at MAX_VALUE - 2 would pass Integer.MAX_VALUE, so the generator
      // restarts at 1, stores NEXTKEY 6, and the next generator starts at 6.
      DbAccess dba = table("seqwrap", Integer.MAX_VALUE - 2);
      SequenceGen a = new SequenceGen(dba, "FUNCTIONS", 5);
      assertEquals(1, a.getNextKey());
      assertEquals("6", nextKeyInTable(dba));
      assertEquals(6, new SequenceGen(dba, "FUNCTIONS", 5).getNextKey());
   }
}
