/*
 * Reads garbage-collection log messages that native code captures from a job output DD, and serves
 * them as a byte stream through IGCLogInputStream. One shared instance is created by getInstance.
 * Its constructor stores the "DDNAME:DISPOSITION" string and calls connect, which gets a nonzero
 * NativeToken from nativeInit; read, skip, length, position and close all need that token. read()
 * serves bytes from a ByteArrayInputStream over the last buffer returned by nativeGetData, and
 * fetches a new buffer once that one is drained. close resets the buffer, shuts the native side
 * down and zeroes the token, after which reads throw until connect runs again.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.log.LogUtils;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class GCCaptureLogOnMVSImpl implements IGCLogInputStream 
{
   public final static String COPYRIGHT =
            "Licensed Materials - Property of Example Vendor\n" +
            "5724-L62\n\n\n"+
            "(C) Copyright Example Vendor 2007,2009 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
  public static String ID = "@(#)78 1.3.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/GCCaptureLogOnMVSImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 1/6/10 18:59:44";
  public static String MAINT = "@(#) PK61158,182819,PK77456,205057";

    public final static String TRACE_LOGGER = "CYN.trc.kyn.gccollector.KYNCaptureLogOnMVSImpl";

    /**
     * Entry and exit trace level for most methods; read uses DEBUG_MAX and the private helpers use
     * DEBUG_MID.
     */
    private static final LogLevel defaultMethodTraceLogLevel = LogUtils.DEBUG_MIN;
    private static final String CLASS = GCCaptureLogOnMVSImpl.class.getName();

    // singleton
    private String jeslog;
    /**
     * The one instance, set by getInstance and again at the end of the constructor.
     */
    private static GCCaptureLogOnMVSImpl instance = null;
    /**
     * Only the first successful call uses its arguments; later calls return the existing instance
     * whatever they pass. A CaptureException from the constructor leaves instance null, so the
     * next call tries again. If connect returns false, the instance is still kept but stays
     * unconnected.
     */
    public static synchronized GCCaptureLogOnMVSImpl getInstance(String _JESLog, int _MaxRecords) throws IOException
    {
        if( null == instance ){
            instance = new GCCaptureLogOnMVSImpl( _JESLog, _MaxRecords );
        }
        return instance;
    }
    
    private GCCaptureLogOnMVSImpl(String _JESLog, int _MaxRecords) throws IOException
    {
        jeslog = _JESLog;
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.entry(defaultMethodTraceLogLevel,
                    this,
                    "GCCaptureLogOnMVSImpl(MaxRecords)");
        this.MaxRecords = _MaxRecords;
        // Asks for all message types rather than MESSAGE_TYPE_GC only; nativeInit receives this
        // value.
        MessageTypeToCapture = MESSAGE_TYPE_ALL;
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.exit(defaultMethodTraceLogLevel,
                                     this,
                                    "GCCaptureLogOnMVSImpl(MaxRecords)");
        // Opens the native capture at once, so a CaptureException from nativeInit propagates out
        // of getInstance.
        connect();
        instance = this;
    }

    /**
     * Returns true when already connected or when initNativeToken succeeds. A CaptureException is
     * rethrown to the caller; any other exception is printed and reported as false, leaving
     * NativeToken at 0.
     */
    public synchronized boolean connect() throws IOException
    {
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.entry(defaultMethodTraceLogLevel,
                                     this,
                                     "connect()");
        if (NativeToken == 0)
        {
            
            try
            {
                initNativeToken();
            }
            catch (GCCaptureLogOnMVSImpl.CaptureException _Ex)
            {
                throw _Ex;
            }
            catch( Exception x ){
                x.printStackTrace();
                return false;
            }
        }
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.exit(defaultMethodTraceLogLevel,
                                    this,
                                    "connect()",
                                    new Boolean(true));
        return true ;
    }

     /**
      * Fills buffer one byte at a time through read() and returns how many were copied. The count
      * is below buffer.length only when read() returned -1, and an empty array returns 0 without
      * touching the native side.
      */
     public synchronized int read(byte[] buffer) throws IOException 
     {
         int i = 0;
         for (i = 0; i < buffer.length; i++)
         {
             int b = read();
             if (b == -1)
             {
                 break;
             }
             buffer[i] = (byte)b;
         }
         return i;
     }
    
     /**
      * Same loop as read(byte[]), but writes at buffer[off + i] and stops after len bytes; len 0
      * returns 0.
      */
     public synchronized int read(byte[] buffer, int off, int len) throws IOException 
     {
         int i = 0;
         for (i = 0; i < len; i++)
         {
             int b = read();
             if (b == -1)
             {
                 break;
             }
             buffer[off + i] = (byte)b;
         }
         return i;
     }

    /**
     * Returns the next byte of the current buffer, or -1 when that buffer is drained and native
     * code has nothing new.
     */
    public synchronized int read() throws IOException 
    {
        if (LogUtils.TRC_LOGGER.isLogging(LogUtils.DEBUG_MAX))
            LogUtils.TRC_LOGGER.entry(LogUtils.DEBUG_MAX, this, "read()");
        // A zero NativeToken, whether never connected or already closed, is reported as an
        // IOException.
        if (isConnected() == false)
        {
            throw new IOException("UninitializedException");
        }

        int iReturn = -1;
        if (ByteInputStream != null)
        {
            iReturn = ByteInputStream.read();
        }
        // The current buffer is drained or none exists yet, so it is dropped and the next one is
        // fetched from native code.
        if (iReturn == -1)
        {
            if (ByteInputStream != null)
            {
                resetLogMessagesBuffer();
            }
            CurrentBuffer = getData();
            // Checked after every fetch. If native code reports missed messages, the just-fetched
            // buffer is discarded before the exception, so the next read fetches afresh.
            int MessagesMissed = nativeGetMessagesMissed(NativeToken);
            if (MessagesMissed > 0)
            {
                resetLogMessagesBuffer();
                throw new IOException("MessagesMissed");
            }    
            // A null buffer leaves iReturn at -1 and ByteInputStream null, so the next read goes
            // straight to getData again.
            if (CurrentBuffer != null)
            {
                ByteInputStream = new ByteArrayInputStream(CurrentBuffer);
                iReturn = ByteInputStream.read();
                // An empty array also yields -1; resetting it makes length() report 0.
                if (iReturn == -1)
                {
                    resetLogMessagesBuffer();
                }
            }            
        }
        if (LogUtils.TRC_LOGGER.isLogging(LogUtils.DEBUG_MAX))
            LogUtils.TRC_LOGGER.exit(LogUtils.DEBUG_MAX, this, "read()", new Integer(iReturn));
        return iReturn;
    }
  
    /**
     * Closes and forgets the byte stream and the buffer, so the next read() fetches new data and
     * length() returns 0.
     */
    private synchronized void resetLogMessagesBuffer() throws IOException
    {
        if (LogUtils.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            LogUtils.TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "resetLogMessagesBuffer()");
        if (ByteInputStream != null)
        {
            ByteInputStream.close();
            ByteInputStream = null;
        }
        CurrentBuffer = null;
        if (LogUtils.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            LogUtils.TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "resetLogMessagesBuffer()");

    }    
    
    /**
     * Requires a connection. After it, isConnected is false and read, skip, length, position and
     * close throw until connect runs again.
     */
    public synchronized void close() throws IOException 
    {
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.entry(defaultMethodTraceLogLevel,
                                     this,
                                     "close()");
        if (isConnected() == false)
        {
            throw new IOException("UninitializedException");
        }
        resetLogMessagesBuffer();
        nativeShutdown(NativeToken);
        // Zeroing the token lets connect call nativeInit again.
        NativeToken = 0;
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.exit(defaultMethodTraceLogLevel,
                                    this,
                                    "close()");
    }

    /**
     * Skips only within the current buffer and never fetches more; with no buffer it returns 0.
     * Example: with 100 bytes left and n = 300, ByteArrayInputStream.skip returns 100.
     */
    public synchronized long skip(long n) throws IOException
    {
        long lReturn = 0;
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.entry(defaultMethodTraceLogLevel,
                                     this,
                                     "skip(long n)",
                                     new Long(n));

        if (isConnected() == false)
        {
            throw new IOException("UninitializedException");
        }

        if (ByteInputStream != null)
        {
            lReturn = ByteInputStream.skip(n);
        }
        
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.exit(defaultMethodTraceLogLevel,
                                    this,
                                    "skip(long n)",
                                    new Long(lReturn));
        return  lReturn;
    }
    
    /**
     * Size of the whole current buffer, not the bytes still unread in it; 0 before the first fetch
     * and after a drain or reset.
     */
    public synchronized long length() throws IOException
    {
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.entry(defaultMethodTraceLogLevel,
                                     this,
                                     "length()");
        long lReturn = 0;

        if (isConnected() == false)
        {
            throw new IOException("UninitializedException");
        }

        if (CurrentBuffer != null)
        {
            lReturn = CurrentBuffer.length;
        }
        else
        {
            lReturn = 0;
        }
        
        if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
            LogUtils.TRC_LOGGER.exit(defaultMethodTraceLogLevel,
                                    this,
                                    "length()",
                                    new Long(lReturn));
        return lReturn;
    }     
    
    /**
     * Always -1 once connected. Unlike the other accessors it is not synchronized.
     */
    public long position() throws IOException
    {
        long lReturn = -1;  // we always read from the front of the file
        if (isConnected() == false)
        {
            throw new IOException("UninitializedException");
        }

        return lReturn;
    } 

    public synchronized long offset() throws IOException   
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns 8192 regardless of buffered data or connection state.
     */
    public synchronized int available() throws IOException 
    {
        int iReturn = 8192;
        return iReturn;
    }

    public synchronized void seek(long pos) throws IOException,UnsupportedOperationException
    {
        // seeking is not supported, data is always read from the front of the file
        throw new UnsupportedOperationException();
    }

    public boolean seekSupported()
    {
        return false;
    }
    
    /**
     * Connection state is carried only by NativeToken being nonzero.
     */
    public synchronized boolean isConnected()
    {
        if (NativeToken != 0)
        {
            return true;
        }
        return false;
    }

    private synchronized void initNativeToken() throws Exception
    {
        if (NativeToken != 0)
        {
            return;
        }
        // jeslog has the form "DDNAME:DISPOSITION"
        String ddName = "SYSOUT";
        String disp = "KEEP";
        int inx = 0;
        
        // Splits jeslog at the first colon only when the colon is past index 0. Example:
        // "GCLOG:DISCARD" gives ddName GCLOG and disposition DISCARD, while "GCLOG" or ":DISCARD"
        // keep the defaults SYSOUT and KEEP.
        if( (inx = jeslog.indexOf(":")) > 0 ){
            ddName = jeslog.substring( 0, inx );
            disp = jeslog.substring( inx+1 );
        }
        if (LogUtils.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            LogUtils.TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "initNativeToken()");
        try
        {
            // nativeInit receives CaptureException.class. The disposition becomes a boolean that
            // is true only for DISCARD, in any letter case.
            NativeToken = nativeInit(ddName,
                                         MaxRecords,
                                         MessageTypeToCapture,
                                         CaptureException.class,
                                         disp.equalsIgnoreCase("DISCARD") );
        }
        catch (CaptureException _Ex)
        {
            // A capture failure is logged with its reason name, printed to standard output and
            // rethrown, so connect passes it on to the caller.
            LogUtils.TRC_LOGGER.log(LogUtils.ERROR, 
                                              this, 
                                              "initNativeToken()", 
                                              "Unable to Capture GC Log Messages Because of CaptureFailureReason="+_Ex.getCaptureFailureReason());
            if (LogUtils.TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
                LogUtils.TRC_LOGGER.exception(LogUtils.ERROR, this, "initNativeToken()", _Ex);
            System.out.println("ITCAM unable to capture GC Log messages because of reason="+_Ex.getCaptureFailureReason()+".\n");
            LogUtils.TRC_LOGGER.exception(LogLevel.ERROR, CLASS, "initNativeToken()", _Ex);
            throw _Ex;            
        }
        catch (Exception _Ex)
        {
            _Ex.printStackTrace();
            if (LogUtils.TRC_LOGGER.isLogging(LogLevel.ERROR))
                LogUtils.TRC_LOGGER.exception(LogLevel.ERROR, CLASS, "initNativeToken()", _Ex);
            throw _Ex;
        }
        // A zero token returned without an exception becomes a CaptureException with return code
        // 118 and capture code 0.
        if (NativeToken == 0)
        {
            throw new CaptureException(118, 0);
        }
        if (LogUtils.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            LogUtils.TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "initNativeToken()");
    }


    /**
     * Next block of captured bytes from native code; read treats null as no data available yet.
     */
    private synchronized byte[] getData() throws CaptureException
    {
        if (LogUtils.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            LogUtils.TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getData()");
        byte[] NextBuffer = nativeGetData(NativeToken);
        if (LogUtils.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            LogUtils.TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getData()", NextBuffer);
        return NextBuffer;
    }


    private synchronized int getMessagesMissed()
    {
        return nativeGetMessagesMissed(NativeToken);
    }


    /**
     * Values for MessageTypeToCapture passed to nativeInit; the constructor always uses
     * MESSAGE_TYPE_ALL.
     */
    public static final int MESSAGE_TYPE_GC = 1;
    public static final int MESSAGE_TYPE_ALL = 2;

    /**
     * Handle from nativeInit; 0 means not connected and is what read, skip, length, position and
     * close check.
     */
    private long NativeToken;

    /**
     * Passed to nativeInit as maxRecords; the constructor overwrites this 1000 default before
     * connecting.
     */
    private int MaxRecords = 1000;
    /**
     * Buffer from the last getData call, read through ByteInputStream; both are null between
     * buffers.
     */
    private byte[] CurrentBuffer;
    private ByteArrayInputStream ByteInputStream;
    private int MessageTypeToCapture;
    private Thread BackgroundGCNotificationThread;
    private volatile boolean ShutdownNotificationThreadRequested;
    private volatile boolean ShutdownNotificationThreadComplete;

    /**
     * Reason names looked up by capture return code divided by 4, minus 1; see
     * getCaptureFailureReason.
     */
    private static final String[] ErrorReason =
    {
        "CAPTURE_GC_ON_MVS_NO_DATA",
        "CAPTURE_GC_ON_MVS_NO_TIOT",
        "CAPTURE_GC_ON_MVS_NO_DEB",
        "CAPTURE_GC_ON_MVS_NO_DCB",
        "CAPTURE_GC_ON_MVS_NO_DCB2",
        "CAPTURE_GC_ON_MVS_NO_RTN",
        "CAPTURE_GC_ON_MVS_NO_MOD",
        "CAPTURE_GC_ON_MVS_BAD_AM",
        "CAPTURE_GC_ON_MVS_NO_DD",
        "CAPTURE_GC_ON_MVS_GET_STORAGE",
        "CAPTURE_GC_ON_MVS_BAD_PARM",
        "CAPTURE_GC_ON_MVS_BAD_MODE",
        "CAPTURE_GC_ON_MVS_NO_COM",
        "CAPTURE_GC_ON_MVS_FREE_STORAGE",
        "CAPTURE_GC_ON_MVS_HOOK_USER"
    };

    /**
     * IOException carrying two codes: ReturnCode, exposed through GCReturnCodeException, and
     * CaptureReturnCode, which maps to a reason name. nativeInit receives this class.
     */
    static class CaptureException extends IOException implements GCReturnCodeException
    {
        private int CaptureReturnCode;
        private int ReturnCode;

        /**
         * Single-code form: stores the capture code and fixes ReturnCode at 118.
         */
        public CaptureException(int _CaptureReturnCode)
        {
            if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
                LogUtils.TRC_LOGGER.entry(defaultMethodTraceLogLevel,
                                         this,
                                         "CaptureException(int _CaptureReturnCode)",
                                         new Integer(_CaptureReturnCode));
            CaptureReturnCode = _CaptureReturnCode;
            ReturnCode = 118;
            if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
                LogUtils.TRC_LOGGER.exit(defaultMethodTraceLogLevel,
                                        this,
                                        "CaptureException(int _CaptureReturnCode)");
            
        }

        public CaptureException(int _ReturnCode, int _CaptureReturnCode)
        {
            if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
                LogUtils.TRC_LOGGER.entry(defaultMethodTraceLogLevel,
                                         this,
                                         "CaptureException(int _CaptureReturnCode, int _CaptureReturnCode)",
                                         new Integer(_ReturnCode),
                                         new Integer(_CaptureReturnCode));
            CaptureReturnCode = _CaptureReturnCode;
            ReturnCode = _ReturnCode;
            if (LogUtils.TRC_LOGGER.isLogging(defaultMethodTraceLogLevel))
                LogUtils.TRC_LOGGER.exit(defaultMethodTraceLogLevel,
                                        this,
                                        "CaptureException(int _CaptureReturnCode, int _CaptureReturnCode)");
        }

        public int getReturnCode()
        {
            return ReturnCode;
        }

        /**
         * Maps the capture code to ErrorReason in steps of 4. Code 4 gives index 0
         * (CAPTURE_GC_ON_MVS_NO_DATA), code 8 gives index 1 (CAPTURE_GC_ON_MVS_NO_TIOT), and code
         * 60 gives index 14, the last entry.
         */
        private String getCaptureFailureReason()
        {
            int ReasonIndex = (CaptureReturnCode / 4)-1;
            return GCCaptureLogOnMVSImpl.ErrorReason[ReasonIndex];
        }
    }

    /**
     * Native entry points; all but nativeInit and getMSGFILEddname take the token that nativeInit
     * returns.
     */
    private native static long nativeInit(String ddName, int maxRecords, int messageType, Class exceptionClass, boolean discard)
            throws CaptureException;

    private native static byte[] nativeGetData(long nativeToken)
            throws CaptureException;

    private native static int nativeGetMessagesMissed(long nativeToken);

    private native static void nativeShutdown(long nativeToken)
            throws CaptureException;

   private static native String getMSGFILEddname();

}
