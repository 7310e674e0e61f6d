package com.welnomex.command.runtime;

/**
 * A file or directory on the application server's node, with its children down to the depth
 * that was asked for.
 */
public interface RemoteFile extends java.io.Serializable {
  String getName();
  String getPath();
  boolean isDirectory();
  boolean isArchiveEntry();
  long getSize();
  long getLastModified();
  String getMD5();
  RemoteFile[] getFiles();
}
