/*
 * Plain holder for one RemoteFile entry. The constructor sets only the name and uses it as the
 * path too, and every other field keeps its default (false, 0 or null) until a setter changes it.
 */
package com.welnomex.command.runtime;

/**
 * RemoteFile filled in by RemoteFileSystem, or by a caller that only knows a name (an archive
 * entry such as a deployed application).
 */
public class RemoteFileImpl implements RemoteFile {
  private String name;
  private String path;
  private boolean directory;
  private boolean archiveEntry;
  private long size;
  private long lastModified;
  private String md5;
  private RemoteFile[] files;

  public RemoteFileImpl(String name) {
    this.name = name;
    this.path = name;
  }

  public String getName() { return name; }
  public String getPath() { return path; }
  public void setPath(String p) { path = p; }
  public boolean isDirectory() { return directory; }
  public void setDirectory(boolean b) { directory = b; }
  public boolean isArchiveEntry() { return archiveEntry; }
  public void setArchiveEntry(boolean b) { archiveEntry = b; }
  public long getSize() { return size; }
  public void setSize(long s) { size = s; }
  public long getLastModified() { return lastModified; }
  public void setLastModified(long t) { lastModified = t; }
  public String getMD5() { return md5; }
  public void setMD5(String s) { md5 = s; }
  public RemoteFile[] getFiles() { return files; }
  public void setFiles(RemoteFile[] f) { files = f; }

  /**
   * A directory gets a trailing slash, and md5 and the child count appear only when set. For
   * example, a 1024-byte file /tmp/a.txt with no sum prints "/tmp/a.txt size=1024", while an empty
   * children array prints "files=0".
   */
  public String toString() {
    return path + (directory ? "/" : "") + " size=" + size
        + (md5 != null ? " md5=" + md5 : "")
        + (files != null ? " files=" + files.length : "");
  }
}
