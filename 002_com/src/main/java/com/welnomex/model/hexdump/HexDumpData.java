package com.welnomex.model.hexdump;

import java.util.ArrayList;

/**
 * A heap hex dump: when it was taken, its size in bytes and its ClassHexDumpInfo entries.
 */
public class HexDumpData implements java.io.Serializable {
  private String date;
  private long size;
  private ArrayList entries;

  public HexDumpData(String date, long size, ArrayList entries) {
    this.date = date;
    this.size = size;
    this.entries = entries;
  }

  public String getDate() { return date; }
  public long getSize() { return size; }
  public ArrayList getEntries() { return entries; }
}
