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

  /** A file found only in the working directory gives its own path. */
  @Test
  public void urlOfWorkingDirectoryFileIsItsPath() throws Exception {
    assertEquals(new java.io.File("pom.xml").getAbsolutePath(), FileUtil.getURL("pom.xml"));
  }

  @Test
  public void propertiesFromStringKeepNonAsciiText() {
    assertEquals("Z\u00fcrich", StringUtil.convertStringToProperties("city=Z\u00fcrich").getProperty("city"));
  }

  @Test
  public void replaceDoesNotRescanInsertedText() {
    assertEquals("aab-aab", StringUtil.replace("a-a", "a", "aab"));
  }
}
