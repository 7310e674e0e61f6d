package com.welnomex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FileUtilTest {

  /** ve.properties ships on the class path. */
  @Test
  public void readsShippedVeProperties() {
    assertEquals(4096, FileUtil.getDB2PageSize());
    assertFalse(FileUtil.use60SRpage());
  }

  @Test
  public void replaceDoesNotRescanInsertedText() {
    assertEquals("aab-aab", StringUtil.replace("a-a", "a", "aab"));
  }
}
