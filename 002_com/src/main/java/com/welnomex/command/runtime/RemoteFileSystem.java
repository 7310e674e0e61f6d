package com.welnomex.command.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Describes files of the local node as RemoteFile objects for the command agent.
 */
public class RemoteFileSystem {

  /**
   * The file or directory, with the children of a directory listed down to depth levels (depth 1
   * gives the entry alone).
   */
  public static RemoteFile getRemoteFile(String fileName, int depth) {
    return describe(new File(fileName), depth, false);
  }

  /**
   * Reads the given file again from disk, optionally with the MD5 sum of its content.
   */
  public static RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5) {
    if (file == null) return null;
    return describe(new File(file.getPath()), depth, performMD5);
  }

  private static RemoteFile describe(File f, int depth, boolean performMD5) {
    RemoteFileImpl result = new RemoteFileImpl(f.getName());
    result.setPath(f.getPath());
    result.setDirectory(f.isDirectory());
    result.setSize(f.isFile() ? f.length() : 0);
    result.setLastModified(f.lastModified());
    if (f.isFile() && performMD5) {
      result.setMD5(md5(f));
    }
    if (f.isDirectory() && depth > 1) {
      File[] children = f.listFiles();
      if (children != null) {
        RemoteFile[] files = new RemoteFile[children.length];
        for (int i = 0; i < children.length; i++) {
          files[i] = describe(children[i], depth - 1, performMD5);
        }
        result.setFiles(files);
      }
    }
    return result;
  }

  private static String md5(File f) {
    InputStream in = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      in = new FileInputStream(f);
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
      byte[] digest = md.digest();
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < digest.length; i++) {
        sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
        sb.append(Character.forDigit(digest[i] & 0xF, 16));
      }
      return sb.toString();
    } catch (IOException e) {
      return null;
    } catch (NoSuchAlgorithmException e) {
      return null;
    } finally {
      if (in != null) {
        try { in.close(); } catch (IOException e) { }
      }
    }
  }
}
