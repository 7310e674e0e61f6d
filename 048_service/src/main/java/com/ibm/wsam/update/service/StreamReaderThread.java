/*
 * Reads an input stream line by line on its own thread, logging each line and keeping it in a
 * list. A failure while reading ends the loop and is stored instead of thrown, so the owner reads
 * it through getThrowable once the thread has finished.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.logging.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This thread reads lines from an input stream, logging and collecting them.
 */
class StreamReaderThread extends Thread
{
    private static final Logger logger = Logger.get(StreamReaderThread.class);
    
    private InputStream is;
    private ArrayList lines = new ArrayList();
    private Throwable throwable;
    private String msg;
    
    StreamReaderThread(InputStream is, String msg)
    {
        this.is = is;
        this.msg = msg;
    }

    synchronized Throwable getThrowable()
    {
        return throwable;
    }

    private synchronized void setThrowable(Throwable t)
    {
        this.throwable = t;
    }
    
    /**
     * The list is not synchronized and is filled by the reading thread, so it is complete only
     * after run has returned.
     */
    ArrayList getLines() 
    {
        return lines;
    }

    public void run()
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        try
        {
            String s;
            while( (s = reader.readLine()) != null )
            {
                // msg is the log message pattern, and the line read is passed as its argument.
                logger.info(msg, s);
                lines.add(s);
            }
        }
        catch( Throwable e )
        {
            // Catching Throwable lets any read failure, errors included, end the thread quietly
            // and be recorded for the caller.
            setThrowable(e);
        }
    }
}
