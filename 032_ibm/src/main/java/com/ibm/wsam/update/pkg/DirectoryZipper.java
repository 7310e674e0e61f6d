/*
 * Writes a directory tree into a zip file, prefixing each entry name with a root path.
 * zipDirectory creates a zipper and zips the tree, always closing the stream, and reports I/O
 * failure as UpdateException. Walking the tree adds a slash-terminated entry for each subdirectory
 * before recursing into it, and copies each file in 8 KB blocks.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a directory tree into a zip file under the given root entry.<br>
 */
public class DirectoryZipper {
  /**
   * Opened by zip and shared by the recursive methods; close only acts if zip got far enough to
   * open it.
   */
  private ZipOutputStream zo;
  private String zipRoot;

  DirectoryZipper(String zipRoot) {
    this.zipRoot = zipRoot;
  }
  
  public static void zipDirectory(String zipFile, String dirName, String zipRoot) throws UpdateException {
    DirectoryZipper zipper = new DirectoryZipper(zipRoot);
    try {
      // The inner finally closes the stream even when zipping fails, and its own failure is caught
      // by the same handler.
      try {
        zipper.zip(zipFile, dirName);
      } finally {
        zipper.close();
      }
    } catch (IOException e) {
      throw new UpdateException("Failed to zip directory {0} into file {1}: {2}", zipFile, dirName, e);
    }
  }

  private void zip(String zipFile, String dirName) throws IOException {
    zo = new ZipOutputStream(new FileOutputStream(zipFile));
    File dir = new File(dirName).getAbsoluteFile();
    // The top-level prefix is empty, so children of dirName become root/name with no dirName
    // component.
    zipDirFiles(dir, "");
  }

  private void zipDirFiles(File dir, String dirName) throws IOException {
    File file;
    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++) {
      file = files[i];
      // Names accumulate down the tree: with dirName "lib/" and a file "a.jar", the entry becomes
      // root/lib/a.jar.
      String fileName = dirName + file.getName();
      if (file.isDirectory()) {
        zipDir(file, fileName);
      } else {
        zipFile(file, fileName);
      }
    } 
  }

  private void zipFile(File file, String fileName) throws IOException {
    ZipEntry ze = new ZipEntry(zipRoot + "/" + fileName);
    // putNextEntry closes any previous open entry, so file entries need no explicit closeEntry.
    zo.putNextEntry(ze);
    
    byte[] buff = new byte[8192];
    int read;
    FileInputStream fi = null;
    try {
      fi = new FileInputStream(file);
      while ((read = fi.read(buff)) != -1) {
        zo.write(buff, 0, read);
      }
    } finally {
      if (fi != null)
        fi.close();
    }
}

  private void zipDir(File file, String fileName) throws IOException {
    // add zip entry for dir name
    fileName = fileName + "/";
    ZipEntry ze = new ZipEntry(zipRoot + "/" + fileName);
    zo.putNextEntry(ze);
    // Directory entries carry no data, so they are closed immediately.
    zo.closeEntry();
    // process files inside dir
    zipDirFiles(file, fileName);
  }

  private void close() throws IOException {
    if (zo != null)
      zo.close();
  }

}
