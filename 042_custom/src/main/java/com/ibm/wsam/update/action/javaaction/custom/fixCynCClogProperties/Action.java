/*
 * Patches each product file that matches the "pattern" action argument during install, so that its
 * trailing trace-level logger line is stored as Cp037 (EBCDIC) bytes. install finds the matching
 * files under the product directory and skips any that do not exist. For each remaining file it
 * calls fixFile, which reads the whole file through readFileBytes and changes its tail in place,
 * then writeFileBytes writes the array back over the file. A file without that ending is written
 * back with its bytes unchanged.
 */
package com.ibm.wsam.update.action.javaaction.custom.fixCynCClogProperties;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Rewrites files matching the "pattern" argument under the product directory:
 * a trailing '\n\nlogger.dc.trace.level=INFO' is re-encoded in EBCDIC (Cp037).
 */
public class Action extends ActionBean {

 private static Logger logger = Logger.get(Action.class);

 private final static String FILE_PATTERN = "pattern";
  
 /**
  * {@inheritDoc}
  */
 public void prepareInstall()  throws UpdateException {
  if (!OsUtils.isOS400()) return;
 }

 /**
  *  Fix single file. If file ends with '\n\nlogger.dc.trace.level=INFO',
  *  then overwrite that tail with its Cp037 encoding.
  */
 public byte[] fixFile( File f ) throws IOException {
  String replaceStr = "\n\nlogger.dc.trace.level=INFO";
  byte[] bytes = readFileBytes( f );
  logger.info("Bytes\n" );
  // The check decodes the bytes with the platform default charset.
  if ( new String( bytes ).endsWith( replaceStr  ) ) {
   logger.info("Fixing file " + f.getAbsoluteFile());
   byte[] replace = replaceStr.getBytes( "Cp037" );
   // Cp037 uses one byte per character, so the 28-character tail encodes to 28 bytes; for a
   // 100-byte file, bytes 72 to 99 are overwritten.
   int pos = bytes.length - replace.length;
   for (int i = 0; i < replace.length; i++) {
    bytes[pos++] = replace[i];
   }
   return bytes;
  } else {
   return bytes;
  }
 }

 public byte[] readFileBytes( File f ) throws IOException {
  InputStream is = new FileInputStream( f );
  long len = f.length( );
  byte[ ] bytes = new byte[(int)len];
  int offset = 0;
  int numRead = 0;
  // A single read may return fewer bytes than asked for, so reading repeats until the buffer is
  // full or the stream ends.
  while( offset < bytes.length
      && (numRead = is.read( bytes, offset, bytes.length - offset )) >= 0) {
              offset += numRead;
  }
  is.close( );
  return bytes;
 }

 public void writeFileBytes( byte[] bytes, File f ) throws IOException {
  // Opening the stream truncates the existing file before the new bytes are written.
  OutputStream os = new FileOutputStream( f );
  os.write( bytes );
  os.close( );
 }


 
 /**
  * {@inheritDoc}
  */
 public void install () throws UpdateException {
     
  String productHome = getActionContext().getUpdateContext().getProductDir(); 
  String filePattern = getActionContext().getArgs().getProperty(FILE_PATTERN);
  FilePattern fp = new FilePattern(filePattern);
  ArrayList files = fp.findMatchingFies(productHome);
  logger.info("Found " + files.size() + " files for update.");
  Iterator i = files.iterator();
  while (i.hasNext()) {
   String file = i.next().toString();
   String fullFileName = productHome+File.separator+file;
   // Backslashes from the matcher's paths become forward slashes so one form is used on every
   // platform.
   fullFileName = fullFileName.replace('\\','/');
   logger.info("Updating file " + fullFileName );
   File f = new File(fullFileName);
   if ( !f.exists() ) {
    logger.info("File not found");
    continue;
   }
   try {
    byte[] bytes = fixFile( f );
    writeFileBytes(bytes,f);
   } catch ( Exception e ) {
    throw new UpdateException("Error while fixing file " + fullFileName );
   }
  } 
 }

 /**
  * {@inheritDoc}
  */
 public void rollbackInstall () throws UpdateException {
 }

 /**
  * {@inheritDoc}
  */
 public void prepareUninstall()  throws UpdateException {
  prepareInstall();
 }

 /**
  * {@inheritDoc}
  */
 public void uninstall() throws UpdateException {
 }

 /**
  * {@inheritDoc}
  */
 public void rollbackUninstall() throws UpdateException {
 }
}
