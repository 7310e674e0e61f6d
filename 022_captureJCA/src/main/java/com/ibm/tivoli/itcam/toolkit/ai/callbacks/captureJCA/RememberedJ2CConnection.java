package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJCA;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJ2CConnection;

import java.lang.ref.WeakReference;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;

/**
 * This is the J2C <i>Connection</i> aspect's flavor of the {@link IRememberedObject} interface.
 */
public class RememberedJ2CConnection extends RememberedObject implements IRememberedJ2CConnection
{
    public final static String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Corp. 2004, 2009 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";

    public final static String ID = "@(#)60 1.2.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJCA/RememberedJ2CConnection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/4/09 12:18:04";

    public final static String MAINT = "@(#) 179065,183141,190669,190832,193972";

    /**
     * Class name for logging.
     */
    public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJCA.RememberedJ2CConnection";

    /**
     * Stays false until the real trace logger exists and reports DEBUG_MAX, so entry and exit
     * tracing costs only this flag test until then.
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
                                                                                     // The callback may run on another thread from the
                                                                                     // logger's startup, so the flag is written under the
                                                                                     // class lock.
                                                                                     synchronized (RememberedJ2CConnection.class)
                                                                                     {
                                                                                         maxTrace = theRealTraceLogger.isLogging(LogLevel.DEBUG_MAX);
                                                                                     }
                                                                                 }
                                                                             });

    static {
        // Runs once when the class is loaded, before any instance is built.
        BcmBootstrap.registerProductClass(RememberedJ2CConnection.class);
    }

    /**
     * WeakReference to the parent <i>ConnectionFactory's</i> remembered object, so that
     * it is not kept from being garbage-collected.
     */
    private WeakReference refToRememberedConnectionFactory;
    
    /**
     * WeakReference to this <i>Connection's</i> meta data object.
     */
    private WeakReference refToMetaData;

    /**
     * Cached textual values.
     */
    private String productName;
    private String productVersion;
    private String resourceName;

    /**
     * The connection goes to the superclass as the original object; the factory is held only
     * weakly, and a null factory leaves the reference null, which later reads treat as "gone".
     */
    RememberedJ2CConnection(Connection connection, IRememberedObject rememberedConnectionFactory)
    {
        super(connection);

        if (maxTrace) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "RememberedJ2CConnection(Connection connection, RememberedJ2CConnectionFactory rcf)", connection);
        }

        if (rememberedConnectionFactory != null) {
            this.refToRememberedConnectionFactory = new WeakReference(rememberedConnectionFactory);
        }

        if (maxTrace) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "RememberedJ2CConnection(Connection connection, RememberedJ2CConnectionFactory rcf)");
        }
    }

    /**
     * Retrieve the weakly referenced remembered <i>ConnectionFactory</i> object.
     * 
     * @return Our remembered J2C <i>ConnectionFactory</i> object, or <b>null</b> if
     *         none was given or it has been garbage-collected.
     */
    public IRememberedObject getRememberedConnectionFactory()
    {
        // The field stays null when no factory was given to the constructor, so both that case and
        // a collected factory return null.
        if (this.refToRememberedConnectionFactory != null)
        {
            return (IRememberedObject) this.refToRememberedConnectionFactory.get();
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
     * @return The lookup text of the parent <i>ConnectionFactory</i>, or an empty string if it is gone.
     */
    public String getConnectionFactoryLookupName() {
        if (maxTrace) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "getConnectionFactoryLookupName()");
        }

        // Starts as an empty string so a missing factory yields "" rather than null;
        // getResourceName relies on this for its first part.
        String returnString = "";

        IRememberedObject rcf = this.getRememberedConnectionFactory();
        if (rcf != null) {
            returnString = rcf.getLookupText();
        }

        if (maxTrace) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "getConnectionFactoryLookupName()", returnString);
        }

        return returnString;
    }

    /**
     * Get a name to describe this resource.  The value is built once and then cached.
     *
     * @return A resource name, built from the parent's lookup name, the
     *  EIS name, and the EIS version, with the parts delimited by a slash.  Parts that are
     *  <b>null</b> are left empty.
     */
    public String getResourceName()
    {
        // Built only once; later calls return the cached text even if the factory, name or version
        // has changed or been collected since.
        if (this.resourceName == null)
        {
            // For example, lookup "eis/Cf", name "Db", version "9" give "eis/Cf/Db/9"; with
            // everything missing the result is "//".
            StringBuffer sbResourceName = new StringBuffer();

            String lookupName = this.getConnectionFactoryLookupName();
            if (lookupName != null)
            {
                sbResourceName.append(lookupName);
            }
            // Slashes are appended even for empty parts, so the result always has exactly these
            // two separators.
            sbResourceName.append("/");

            // This local shadows the field; the getter also fills the field's cache as a side
            // effect.
            String productName = this.getProductName();
            if (productName != null)
            {
                sbResourceName.append(productName);
            }
            sbResourceName.append("/");

            String productVersion = this.getProductVersion();
            if (productVersion != null)
            {
                sbResourceName.append(productVersion);
            }

            this.resourceName = sbResourceName.toString();
        }
        return this.resourceName;
    }

    /**
     * Obtain the name of our EIS product.  This looks for cached data first, then it tries to
     * obtain it from the connection's <i>MetaData</i>.
     *
     * @return The product name, obtained from cached data, or from a live call to the EIS
     *         <i>MetaData</i> object, or <b>null</b> if the metadata is unavailable and the
     *         value wasn't cached.
     */
    public String getProductName()
    {
        if (maxTrace) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "getProductName()");
        }

        // A null result is not cached, so each later call asks the metadata again until it returns
        // a value.
        if (this.productName == null)
        {
            ConnectionMetaData metaData = this.obtainMetaData();
            if (metaData != null)
            {
                try
                {
                    this.productName = metaData.getEISProductName();
                }
                catch (Throwable e)
                {
                    BcmBootstrap.exceptionOccurred(this.getClass(), "getProductName()", e);
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, this, "getProductName()", e);
                    }
                }
            }
        }

        if (maxTrace) {
            // This reads the field through the shadow-free name, so it logs the cached value, null
            // if the lookup failed.
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "getProductName()", productName);
        }

        return this.productName;
    }

    /**
     * Obtain the version of our EIS product.  This looks for cached data first, then it tries to
     * obtain it from the connection's <i>MetaData</i>.
     *
     * @return The product version, obtained from cached data, or from a live call to the EIS
     *         <i>MetaData</i> object, or <b>null</b> if the metadata is unavailable and the
     *         value wasn't cached.
     */
    public String getProductVersion()
    {
        if (maxTrace) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "getProductVersion()");
        }

        // Same caching rule as the product name: only a non-null version is kept, so a null answer
        // is retried next call.
        if (this.productVersion == null)
        {
            ConnectionMetaData metaData = this.obtainMetaData();
            if (metaData != null)
            {
                try
                {
                    this.productVersion = metaData.getEISProductVersion();
                }
                catch (Throwable e)
                {
                    BcmBootstrap.exceptionOccurred(this.getClass(), "getProductVersion()", e);
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, this, "getProductVersion()", e);
                    }
                }
            }
        }

        if (maxTrace) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "getProductVersion()", productVersion);
        }

        return this.productVersion;
    }

    /**
     * Obtain the meta data associated with this connection.  It is requested from the
     * connection the first time and kept in a weak reference afterwards.
     *
     * @return The <i>MetaData</i> information associated with this connection, or <b>null</b>
     *         if the connection is gone, the request failed, or the meta data has been GC'd.
     */
    private ConnectionMetaData obtainMetaData()
    {
        if (maxTrace) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "obtainMetaData()");
        }

        // Metadata is requested from the connection only once; after that only the weak reference
        // is read, so a collected metadata object makes this return null for good.
        if (this.refToMetaData == null)
        {
            // The original connection may already be gone, in which case nothing is cached and a
            // later call will try again.
            Connection connection = (Connection) this.getOriginalObject();
            if (connection == null)
            {
                if (maxTrace) {
                    traceLogger.exit(LogLevel.DEBUG_MAX, this, "obtainMetaData()");
                }
                return null;
            }

            try
            {
                // Held weakly so this record does not keep the adapter's metadata alive; the
                // cached name and version strings survive its collection.
                this.refToMetaData = new WeakReference(connection.getMetaData());
            }
            catch (Throwable e)
            {
                BcmBootstrap.exceptionOccurred(this.getClass(), "obtainMetaData()", e);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "obtainMetaData()", e);
                }
                if (maxTrace) {
                    traceLogger.exit(LogLevel.DEBUG_MAX, this, "obtainMetaData()");
                }
                return null;
            }
        }

        ConnectionMetaData returnObject = (ConnectionMetaData) refToMetaData.get();

        if (maxTrace) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "obtainMetaData()", returnObject);
        }

        return returnObject;
    }

    /**
     * The cached product name and version and the original object are reported as not owned;
     * any other field is checked by the superclass.
     *
     * @param fieldName
     * @param refToObject
     * @return <b>false</b> for the fields listed above, otherwise the superclass's answer.
     */
    public boolean isObjectOwned(String fieldName, Object refToObject)
    {
        // Names are matched as plain field names; a null fieldName throws here before the
        // superclass is asked.
        if (fieldName.equals("productName") ||
            fieldName.equals("productVersion") ||
            fieldName.equals("object")) {
           return false;
        }
      
        return super.isObjectOwned(fieldName, refToObject);
    }
    
}
