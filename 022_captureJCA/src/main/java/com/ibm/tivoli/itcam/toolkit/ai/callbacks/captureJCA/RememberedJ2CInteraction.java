package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJCA;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJ2CConnection;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJ2CInteraction;

import java.lang.ref.WeakReference;

import javax.resource.cci.Interaction;

/**
 * This is the J2C <i>Interaction</i> aspect's flavor of the
 * {@link com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject} interface.
 */
public class RememberedJ2CInteraction extends RememberedObject implements IRememberedJ2CInteraction
{
    public final static String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";

    public final static String ID = "@(#)61 1.2.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJCA/RememberedJ2CInteraction.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/19/08 18:21:24";

    public final static String MAINT = "@(#) 179065,183141,190669,190832";

    /**
     * Class name for logging.
     */
    public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJCA.RememberedJ2CInteraction";

    /**
     * Stays false until the real trace logger exists and reports DEBUG_MAX, keeping the trace
     * calls below down to one flag test.
     */
    static private boolean maxTrace = false;

    /**
     * Useful variables to reduce overhead.
     */
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER,
                                                                         new ITraceLoggerInitNotifyRecipient()
                                                                             {
                                                                                 public void notifyTraceLoggerInitialized(ITraceLogger theRealTraceLogger)
                                                                                 {
                                                                                     // The logger callback may arrive on another thread,
                                                                                     // so the flag is written under the class lock.
                                                                                     synchronized (RememberedJ2CInteraction.class)
                                                                                     {
                                                                                         maxTrace = theRealTraceLogger.isLogging(LogLevel.DEBUG_MAX);
                                                                                     }
                                                                                 }
                                                                             });

    static {
        BcmBootstrap.registerProductClass(RememberedJ2CInteraction.class);
    }

    /**
     * WeakReference to this <i>Interaction's</i> parent connection, <i>RememberedJ2CConnection</i> object.
     */
    private WeakReference refToRememberedConnection;

    /**
     * The interaction goes to the superclass as the original object; the parent connection is held
     * only weakly so this record does not keep it alive.
     */
    RememberedJ2CInteraction(Interaction interaction, IRememberedJ2CConnection rememberedConnection)
    {
        super(interaction);

        if (maxTrace) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "RememberedJ2CInteraction(Interaction interaction, RememberedJ2CConnection rc)", interaction);
        }

        // A null connection leaves the reference null, which getRememberedConnection treats the
        // same as a collected one.
        if (rememberedConnection != null) {
            this.refToRememberedConnection = new WeakReference(rememberedConnection);
        }

        if (maxTrace) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "RememberedJ2CInteraction(Interaction interaction, RememberedJ2CConnection rc)");
        }
    }

    /**
     * Retrieve the weakly referenced remembered <i>Connection</i> object.
     * 
     * @return Our remembered J2C <i>Connection</i> object, or <b>null</b> if
     *         none was given or it has been garbage-collected.
     */
    public IRememberedJ2CConnection getRememberedConnection()
    {
        if (this.refToRememberedConnection != null)
        {
            return (IRememberedJ2CConnection) this.refToRememberedConnection.get();
        }
        else
        {
            return null;
        }

    }

    /*************************************************************************************************
     * This section comprises worker API functions.  Sometimes we need to retrieve something from
     *  a remembered object via its parent.
     *************************************************************************************************/

    /**
     * Get the name of the <i>ConnectionFactoryLookupName</i>.  Just call the getConnectionFactoryLookupName()
     *  method in the parent object.
     * <P>
     * If this object's remembered connection is gone, an empty string is returned.
     *
     * @return The parent connection's lookup name, or an empty string.
     */
    public String getConnectionFactoryLookupName() {

        if (maxTrace) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "getConnectionFactoryLookupName()");
        }

        // An empty string, not null, is returned when the parent connection is missing or
        // collected.
        String returnString = "";
        IRememberedJ2CConnection rc = this.getRememberedConnection();
        if (rc != null)
        {
            // The lookup name is read from the parent each call rather than cached, so it reflects
            // whether the parent's factory is still reachable.
            returnString = rc.getConnectionFactoryLookupName();
        }

        if (maxTrace) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "getConnectionFactoryLookupName()", returnString);
        }

        return returnString;

    }

}
