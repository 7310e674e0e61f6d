package com.ibm.tivoli.cyn.logging.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * This DateTimePrintStream extends the PrintStream class. It
 * provides timestamps for the logs.
 *
 */

public class DateTimePrintStream extends PrintStream
{
  /**
   * Constructor that takes in a OutputStream and boolean flush to let this
   * stream know how this stream outputs the logs and whether the flush
   * is automatic.
   *
   * @param out OutputStream used by the log stream
   * @param flush boolean to indicate if the stream is flushed automatically
   *
   */
  public DateTimePrintStream(OutputStream out, boolean flush)
  {
     // Passing the flush flag to PrintStream means that when it is true, each println flushes the
     // underlying stream.
     super(out, flush);
  }

  /**
   * println
   * This method overrides the super class method and adds timestamp
   * while calling the super class method.
   *
   * @param s String containing user message to be printed
   *
   */
  public void println(String s)
  {
      // write the date and time to the front of the message
     super.println(new Date() + ":  " + s);
  }

  /**
   * printStatus
   * This method calls the super class println method.
   * It allows users to print a message to the console without a timestamp.
   *
   * @param s String containing user message to be printed
   *
   */
  public void printStatus(String s)
  {
     // This calls PrintStream.println directly, so the line is written without the timestamp that
     // the overridden println adds. Only println(String) is overridden, so the other print and
     // println forms also write without a timestamp.
     super.println(s);
  }
}
