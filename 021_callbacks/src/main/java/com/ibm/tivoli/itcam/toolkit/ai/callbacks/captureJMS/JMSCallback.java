/*
 * Turns calls on JMS connections, sessions, producers and consumers into monitoring transactions.
 * The after-creation hooks build a chain of remembered records (connection, session, destination,
 * accessor) and attach each record to its JMS object through accessor methods, a reflected field
 * or a named fallback set. The before hooks use those records to find a destination name and
 * provider URL, push a JMS frame on the thread's context, and start either a turbo transaction
 * reported to JMS listeners or a wrapped transaction with four context values. afterReturning and
 * afterThrowing flush the stack back to that frame, send the turbo end event and pop it.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJMS;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranWrapper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot.IAspectFamilyInfo;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObjectAccessor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJMSEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboTransactionGenerator;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectSet;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSAccessor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSConnection;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSQueue;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedJMSSession;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;

/**
 * One instance, created by the static initializer, holds the per-family state, and every public
 * static hook forwards to a private instance method on it. Each of those instance methods catches
 * every Throwable and reports it through BcmBootstrap and the trace logger, so a monitoring
 * failure does not reach the monitored JMS call.
 */
public class JMSCallback extends AspectBase implements IAspectConstants, ITurboTransactionGenerator
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Example Vendor 2004, 2010 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    public static final String ID =  "@(#)68 1.4.2.5 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJMS/JMSCallback.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/3/10 23:11:20"; //$NON-NLS-1$

    public static final String MAINT = "@(#) 179065,179367,183141,184117,184955,190669,190832,191329,196142,197481,206355,206687,207103"; //$NON-NLS-1$

    /**
     * Holds the result of isLogging(DEBUG_MAX). It is written under the class lock when the proxy
     * logger reports that it is initialized, and stays false until then, so the DEBUG_MAX entry,
     * exit and duplicate-transaction traces in the hooks are skipped before that point.
     */
    private static boolean traceEnabled = false;

    /**
     * Name under which ProxyLogger hands out the trace logger in the static initializer.
     */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJMS.JMSCallback"; //$NON-NLS-1$
    private static ITraceLogger traceLogger;

    /**
     * Static, so calling enable on the single instance sets it for the whole class; volatile, so a
     * write on one thread is seen by the others.
     */
    public static volatile boolean enabled = false;

    /**
     * These strings are passed unchanged to RememberedObjectSet.getRememberedObjectSet. A set must
     * exist under exactly this spelling for the fallback store in setRememberedObject to keep
     * anything; otherwise the association is dropped.
     */
    private static final String
        REMEMBERED_JMS_CONNECTION_SET_NAME = "RememberedJMSConnections",
        REMEMBERED_JMS_SESSION_SET_NAME = "RemememberedJMSSessions",
        REMEMBERED_JMS_QUEUE_SET_NAME = "RememberedJMSQueue",
        REMEMBERED_JMS_ACCESSORS_SET_NAME = "RemememberedJMSAccessors";


    // "Per-family" fields
    private IAspectManagerBoot mgr;
    /**
     * Thread context store obtained from the aspect manager (held in mgr) in the constructor.
     * Every before hook pushes a frame on it, and the after hooks fetch the current thread's
     * context from it.
     */
    private IThreadContextStore tcs;
    /**
     * Family from the configuration entry for this class name, or JMS when none is given. It is
     * used both to register the aspect and to look transaction definitions up again by name, so
     * the two uses always agree.
     */
    private String familyName;
    /**
     * Read once in the constructor. In every before hook it chooses between a turbo transaction
     * reported to listeners and a wrapped transaction with four context values, and it also
     * decides whether the after hooks send turbo end events.
     */
    private boolean turboMode;
    /**
     * The only instance. It is assigned by the static initializer, and every static hook
     * dereferences it.
     */
    private static JMSCallback instance;

    /**
     * Name of the field read and written by reflection when AspectBase.gotRememberedFields is set
     * and the object does not implement IRememberedObjectAccessor.
     */
    private static final String REMEMBERED_FIELD_NAME = "_rememberedObject";

    // Transaction definitions
    private volatile IArmTranDefinition receiveTranDef;
    /**
     * The five definitions, including receiveTranDef just above, are set in the constructor. If
     * one is still null when a hook needs it, the hook fetches it by family and name and caches it
     * here; volatile makes the cached value visible to other threads. Receive is shared by queue
     * receivers and topic subscribers, send by both send hooks, and publish by both publish hooks.
     */
    private volatile IArmTranDefinition sendTranDef;
    private volatile IArmTranDefinition browseTranDef;
    private volatile IArmTranDefinition publishTranDef;
    private volatile IArmTranDefinition onmessageTranDef;


    /**
     * Obtains the trace logger, registers the class and builds the single instance. The logger is
     * requested with a callback, so traceEnabled is filled in whenever the logger becomes ready
     * rather than at this point. Any Throwable is reported and swallowed so that class loading
     * still completes; in that case instance may be left unassigned.
     */
    static
    {
        try
        {
            traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient()
            {
                public void notifyTraceLoggerInitialized(ITraceLogger traceLogger)
                {
                    synchronized (JMSCallback.class)
                    {
                        // DEBUG_MAX is the level every hook uses for its entry, exit and
                        // duplicate-transaction traces, so this one flag governs all of them.
                        traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
                    }
                }
            });

            BcmBootstrap.registerProductClass(JMSCallback.class);
            // The constructor catches its own failures, so instance is assigned here even when
            // part of its setup failed. Any definitions or fields it did not reach stay null or
            // false.
            instance = new JMSCallback();

        }
        catch (Throwable tx)
        {
            // The nested try keeps a failure during reporting, such as a trace logger that was
            // never obtained, from escaping the initializer.
            try
            {
                BcmBootstrap.exceptionOccurred(JMSCallback.class, "static initializer", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, JMSCallback.class, "static initializer", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }
    }

    /**
     * Private, so the static initializer's object is the only instance. It fetches the aspect
     * manager, its thread context store and the turbo setting, picks the family name, registers
     * this aspect, and then creates the five transaction definitions that the hooks use later.
     */
    private JMSCallback()
    {
        try
        {
            if (traceLogger.isLogging(LogLevel.DEBUG_MID))
                traceLogger.entry(LogLevel.DEBUG_MID, this, "JMSCallback()"); //$NON-NLS-1$

            // Get a reference to the aspect manager
            mgr = AspectManagerBoot.getInstance();

            // Get a pointer to the thread context store object using the Aspect Manager object
            tcs = mgr.getThreadContextStore();
            turboMode = mgr.turboModeEnabled();

            // Declare this aspect to the manager

            // check to see if we have an aspect definition for this class in the config file
            IAspectFamilyInfo af = mgr.getAspectDefinitionForClass(this.getClass().getName());
            // A configured family overrides the default. A configured family whose name is null
            // leaves familyName null, and the next check turns that into JMS.
            if (af != null)         // if there is an aspect family defined in the config file
                familyName = af.getFamilyName();

            if (familyName == null)
                familyName = "JMS"; // use default family name if next might cause NullPointerException
            // Registration uses the final family name, which is the same name the hooks later pass
            // to getArmTransactionDefinition.
            mgr.registerNewAspect(familyName, this);

            // Define our transactions to the manager
            String nullStringArray[] = new String[0];
            // Each definition has two empty string arrays and four context names. The hooks fill
            // the context values in the same order: class name, method name, destination name and
            // provider URL.
            receiveTranDef = mgr.createArmTransactionDefinition(
                    familyName,
                    "JMSreceive",
                    ASPECT_CONSTANT_JMS_RECEIVE_TRAN_ID,
                    nullStringArray,
                    nullStringArray,
                    new String[] {"ClassName", "MethodName", "QueueName", "JMSProviderURL"}
            );
            // Used by both send hooks, for queue senders only.
            sendTranDef = mgr.createArmTransactionDefinition(
                    familyName,
                    "JMSsend",
                    ASPECT_CONSTANT_JMS_SEND_TRAN_ID,
                    nullStringArray,
                    nullStringArray,
                    new String[] {"ClassName", "MethodName", "QueueName", "JMSProviderURL"}
            );

            // Used only by the browser hook, which has no message to report.
            browseTranDef = mgr.createArmTransactionDefinition(
                    familyName,
                    "JMSbrowse",
                    ASPECT_CONSTANT_JMS_BROWSE_TRAN_ID,
                    nullStringArray,
                    nullStringArray,
                    new String[] {"ClassName", "MethodName", "QueueName", "JMSProviderURL"}
            );
            // Publish labels its third context value TopicName, and both publish hooks put the
            // topic name there.
            publishTranDef = mgr.createArmTransactionDefinition(
                    familyName,
                    "JMSpublish",
                    ASPECT_CONSTANT_JMS_PUBLISH_TRAN_ID,
                    nullStringArray,
                    nullStringArray,
                    new String[] {"ClassName", "MethodName", "TopicName", "JMSProviderURL"}
            );
            // Onmessage also labels its third value TopicName. Its hook puts either a topic name
            // or a queue name there, depending on the message's destination.
            onmessageTranDef = mgr.createArmTransactionDefinition(
                    familyName,
                    "JMSonmessage",
                    ASPECT_CONSTANT_JMS_ONMESSAGE_TRAN_ID,
                    nullStringArray,
                    nullStringArray,
                    new String[] {"ClassName", "MethodName", "TopicName", "JMSProviderURL"}
            );
            if (traceLogger.isLogging(LogLevel.DEBUG_MID))
                traceLogger.exit(LogLevel.DEBUG_MID, this, "JMSCallback()"); //$NON-NLS-1$
        }
        catch (Throwable tx)
        {
            // The failure is reported and swallowed. Definitions not yet created stay null, and
            // the hooks fetch them by name on first use.
            try
            {
                BcmBootstrap.exceptionOccurred(this.getClass(), "JMSCallback()", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this, "JMSCallback()", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }
    }

    /**
     * Lookup-or-create for a destination record keyed on the Destination object, used for both
     * queues and topics. name and rememberedSession matter only when a new record is made; an
     * existing record is returned unchanged. The before hooks pass a null session, so a
     * destination first seen there gets a record with no session link, while
     * afterSessionCreateDestination creates a linked one.
     */
    private IRememberedJMSQueue getRememberedQueue(Destination queue, String name, IRememberedJMSSession rememberedSession)
    {
        if (traceEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "getRememberedQueue(Destination queue, String name, IRememberedJMSSession rememberedSession)", //$NON-NLS-1$
                    new Object[] { queue, name, rememberedSession });

        IRememberedJMSQueue returnObject =
            (IRememberedJMSQueue)getRememberedObject(queue, REMEMBERED_JMS_QUEUE_SET_NAME);
        if (returnObject == null)
        {
            returnObject = new RememberedJMSQueue(queue, name, rememberedSession);
            // Storing the new record lets a later call with the same destination return it instead
            // of building another. If neither the object, the reflected field nor a named set can
            // hold it, every call builds a fresh record.
            setRememberedObject(queue, REMEMBERED_JMS_QUEUE_SET_NAME, (IRememberedObject)returnObject);
        }

        if (traceEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "getRememberedQueue(Destination queue, String name, IRememberedJMSSession rememberedSession)", //$NON-NLS-1$
                    returnObject);

        return returnObject;
    }

    /**
     * Same lookup-or-create pattern as getRememberedQueue, applied to producer, consumer and
     * browser objects in the accessor set. A miss creates a record, so every normal return yields
     * one. The before hooks call it with a null session when no record was passed in.
     */
    private IRememberedJMSAccessor getRememberedAccessor(Object accessor, IRememberedJMSSession rememberedSession)
    {
        if (traceEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "getRememberedAccessor(Object accessor, IRememberedJMSSession rememberedSession)", //$NON-NLS-1$
                    accessor, rememberedSession);

        IRememberedJMSAccessor returnObject =
            (IRememberedJMSAccessor)getRememberedObject(accessor, REMEMBERED_JMS_ACCESSORS_SET_NAME);
        if (returnObject == null)
        {
            returnObject = new RememberedJMSAccessor(accessor, rememberedSession);
            // Without a place to store the record, each before hook call on this accessor builds a
            // new one, whose provider URL then comes only from its constructor.
            setRememberedObject(accessor, REMEMBERED_JMS_ACCESSORS_SET_NAME, (IRememberedObject)returnObject);
        }

        if (traceEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "getRememberedAccessor(Object accessor, IRememberedJMSSession rememberedSession)", //$NON-NLS-1$
                    returnObject);

        return returnObject;
    }

    /**
     * Retrieves an IRememberedObject instance from an intertyped field, if one exists.  If not,
     * search the appropriate remembered object set for the associated remembered object.
     *
     * @param obj The object that is the lookup key for the remembered object we need.  This
     *            value may NOT be null.
     * @param rememberedObjectSetName The name of the associated remembered object set to search
     *                                for rememberedObject.  This value may NOT be null.
     *
     * @return The associated IRememberedObject instance needed
     */
    public static IRememberedObject getRememberedObject(Object obj, String rememberedObjectSetName)
    {
        if (traceEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, JMSCallback.class,
                    "getRememberedObject(Object obj, String rememberedObjectSetName)", //$NON-NLS-1$
                    obj, rememberedObjectSetName);

        // Checks three sources in order: the object's own accessor methods, then the reflected
        // field, then the named set. Once the first or the second source has been used, the set is
        // not consulted, even if the value found was null.
        IRememberedObject returnObject = null;
        boolean foundIntertypeField = false;
        // An object that implements IRememberedObjectAccessor answers directly, and its answer is
        // final even when null.
        if (obj instanceof IRememberedObjectAccessor)
        {
            returnObject = ((IRememberedObjectAccessor)obj)._cyn_getRememberedObject();
            foundIntertypeField = true;
        }

        // Reflection is tried only when AspectBase reports that remembered fields exist. If it
        // throws, foundIntertypeField stays false and the set below is searched.
        if (AspectBase.gotRememberedFields && !foundIntertypeField)
        {
            try
            {
                // Try to use the getReflectedFieldValue method to access the field.
                returnObject = (IRememberedObject)getReflectedFieldValue(obj, REMEMBERED_FIELD_NAME);
                foundIntertypeField = true;
            }
            catch (Throwable tx)
            {
                // The failure is reported only when DEBUG_MAX tracing is on; otherwise it is
                // dropped and the set fallback proceeds.
                if (traceEnabled)
                {
                    BcmBootstrap.exceptionOccurred(JMSCallback.class,
                        "getRememberedObject(Object obj, String rememberedObjectSetName)", tx); //$NON-NLS-1$
                    traceLogger.exception(LogLevel.DEBUG_MAX, JMSCallback.class,
                            "getRememberedObject(Object obj, String rememberedObjectSetName)", tx); //$NON-NLS-1$
                }
            }
        }

        // Fallback path. If no set exists under this name, returnObject stays null, and the
        // lookup-or-create callers treat that as a miss.
        if (!foundIntertypeField)
        {
            RememberedObjectSet ros =
                RememberedObjectSet.getRememberedObjectSet(rememberedObjectSetName);
            if (ros != null)                 // we got our own set - use it
                returnObject = ros.locate(obj);      // look for this instance
        }

        if (traceEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, JMSCallback.class,
                    "getRememberedObject(Object obj, String rememberedObjectSetName)", returnObject); //$NON-NLS-1$

        return returnObject;
    }

    /**
     * Sets <code>rememberedObject</code> as the associated standard remembered object for the passed
     * <code>obj</code> instance, either in an intertyped field of the object if the candidate
     * object is tagged, or in the static remembered object set otherwise.
     *
     * @param obj The object for which the associated remembered object is to be set.  This
     *            value may NOT be null.
     * @param rememberedObjectSetName The name of the static remembered object to use to set
     *                                remembered object if <code>obj</code> is untagged.
     * @param rememberedObject The remembered object to be associated with <code>obj</code>.
     */
    public static void setRememberedObject(Object obj, String rememberedObjectSetName,
                                           IRememberedObject rememberedObject)
    {
        if (traceEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, JMSCallback.class,
                    "setRememberedObject(Object obj, String rememberedObjectSetName, IRememberedObject rememberedObject", //$NON-NLS-1$
                    new Object[] { obj, rememberedObjectSetName, rememberedObject });

        // Follows the same order as getRememberedObject, so a value stored here is found by the
        // same path: accessor methods first, then the reflected field, then the named set.
        boolean foundIntertypeField = false;
        if (obj instanceof IRememberedObjectAccessor)
        {
            ((IRememberedObjectAccessor)obj)._cyn_setRememberedObject(rememberedObject);
            foundIntertypeField = true;
        }

        // A successful reflective write ends the search. A write that throws falls through to the
        // set.
        if (AspectBase.gotRememberedFields && !foundIntertypeField)
        {
            try
            {
                // Try to use the get/setReflectedFieldValue methods to access the field.
                setReflectedFieldValue(obj, REMEMBERED_FIELD_NAME, rememberedObject);
                foundIntertypeField = true;
            }
            catch (Throwable tx)
            {
                if (traceEnabled)
                {
                    BcmBootstrap.exceptionOccurred(JMSCallback.class,
                        "setRememberedObject(Object obj, String rememberedObjectSetName, IRememberedObject rememberedObject", tx); //$NON-NLS-1$
                    traceLogger.exception(LogLevel.DEBUG_MAX, JMSCallback.class,
                            "setRememberedObject(Object obj, String rememberedObjectSetName, IRememberedObject rememberedObject", tx); //$NON-NLS-1$
                }
            }
        }

        // When no set exists under the name, the association is dropped without notice, and the
        // next getRememberedObject for obj returns null.
        if (!foundIntertypeField)
        {
            RememberedObjectSet ros =
                RememberedObjectSet.getRememberedObjectSet(rememberedObjectSetName);
            if (ros != null)                 // we got our own set - use it
                ros.rememberThis(obj, rememberedObject);     // remember this instance
        }

        if (traceEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, JMSCallback.class,
                    "setRememberedObject(Object obj, String rememberedObjectSetName, IRememberedObject rememberedObject"); //$NON-NLS-1$
    }

    /**
     * Static entry point for a session just created from a connection. rjc may be null, in which
     * case the connection's record is looked up.
     */
    public static void afterConnectionCreateSession(Connection connection, Session session, IRememberedObject rjc)
    {
        JMSCallback.instance.afterConnectionCreateSessionInstance(connection, session, rjc);
    }

    /**
     * Makes sure both the connection and the new session have records. The connection's record is
     * created first because the session record is built with a link to it.
     */
    private void afterConnectionCreateSessionInstance(Connection connection, Session session, IRememberedObject rjc)
    {
        // Object-typed so the passed record and a looked-up one can share one variable; it is cast
        // where a typed record is needed.
        Object rjconn = rjc;
        try
        {
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterConnectionCreateSessionInstance(Connection connection, Session session, IRememberedObject rjc)", //$NON-NLS-1$
                        new Object[] { connection, session, rjconn });

            // The stored record is consulted only when the caller passed none.
            if (rjconn == null)
                rjconn = (IRememberedJMSConnection)getRememberedObject(connection, REMEMBERED_JMS_CONNECTION_SET_NAME);

            // Get remembered object for this Connection, create one if necessary
            if (rjconn == null)
            {
                // The record is stored against the Connection, so later sessions from the same
                // connection find and share it.
                rjconn = new RememberedJMSConnection(connection);
                setRememberedObject(connection, REMEMBERED_JMS_CONNECTION_SET_NAME, (IRememberedObject)rjconn);
            }

            // Get remembered object for this Session, create one if necessary
            IRememberedJMSSession rjsess =
                (IRememberedJMSSession)getRememberedObject(session, REMEMBERED_JMS_SESSION_SET_NAME);
            // An existing session record is kept as it is, including its original connection link.
            if (rjsess == null)
            {
                rjsess = new RememberedJMSSession(session, (IRememberedJMSConnection)rjconn);
                setRememberedObject(session, REMEMBERED_JMS_SESSION_SET_NAME, (IRememberedObject)rjsess);

            }
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "afterConnectionCreateSessionInstance(Connection connection, Session session, IRememberedObject rjc)"); //$NON-NLS-1$

        } 	// end of try
        catch (Throwable tx)
        {
            // Session creation in the monitored code goes on unaffected; any record already stored
            // before the failure stays in place.
            try
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "afterConnectionCreateSessionInstance(Connection connection, Session session, IRememberedObject rjc)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "afterConnectionCreateSessionInstance(Connection connection, Session session, IRememberedObject rjc)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        } 	// end of catch(..)

    } 	// end of afterConnectionCreateSessionInstance(...)

    /**
     * Static entry point for a destination created on a session. rjs is the session's record, or
     * null.
     */
    public static void afterSessionCreateDestination(Session session, Destination dest, IRememberedObject rjs)
    {
        JMSCallback.instance.afterSessionCreateDestinationInstance(session, dest, rjs);
    }

    /**
     * Records the destination with its name and a link to the session record. Destinations created
     * on a session that has no record are not recorded here, and the before hooks later create an
     * unlinked record for them.
     */
    private void afterSessionCreateDestinationInstance(Session session, Destination dest, IRememberedObject rjs)
    {
        Object rjsess = rjs;
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterSessionCreateDestinationInstance(Session session, Destination dest, IRememberedObject rjs)", //$NON-NLS-1$
                        new Object[] { session, dest, rjsess });

            // name stays null for a Destination that is neither a Queue nor a Topic, and then no
            // record is made.
            String name = null;

            if (rjsess == null)
                rjsess = (IRememberedJMSSession)getRememberedObject(session, REMEMBERED_JMS_SESSION_SET_NAME);
            if (rjsess != null)
            {
                if (dest instanceof Queue)
                    name = ((Queue)dest).getQueueName();
                else
                    if (dest instanceof Topic)
                        name = ((Topic)dest).getTopicName();

                // The returned record is not kept here. The call registers the destination, so the
                // before hooks, which look it up with a null session, reuse this session-linked
                // record.
                if (name != null)
                    getRememberedQueue(dest, name, (IRememberedJMSSession)rjsess);
            }
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "afterSessionCreateDestinationInstance(Session session, Destination dest, IRememberedObject rjs)"); //$NON-NLS-1$

        } 	// end of try
        catch (Throwable tx)
        {
            try
            {
                // Failures in the name getters land here and leave the destination unrecorded.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "afterSessionCreateDestinationInstance(Session session, Destination dest, IRememberedObject rjs)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "afterSessionCreateDestinationInstance(Session session, Destination dest, IRememberedObject rjs)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        } 	// end of catch(..)
    } 	// end of afterSessionCreateDestinationInstance(Session session, Destination dest, IRememberedObject rjs)

    /**
     * Static entry point for a producer, consumer or browser that a session returned for a
     * destination.
     */
    public static void afterSessionDestReturnAccessor(Session session, Destination dest, Object accessor, IRememberedObject rjs)
    {
        JMSCallback.instance.afterSessionDestReturnAccessorInstance(session, dest, accessor, rjs);
    }

    /**
     * Creates the accessor record and links it to the session record; dest is used only in the
     * trace.
     */
    private void afterSessionDestReturnAccessorInstance(Session session, Destination dest, Object accessor, IRememberedObject rjs)
    {
        Object rjsess = rjs;
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterSessionDestReturnAccessorInstance(Session session, Destination dest, Object accessor, IRememberedObject rjs)", //$NON-NLS-1$
                        new Object[] { session, dest, accessor, rjsess });

            // Without a session record nothing is created here, and the before hooks later create
            // the accessor record with a null session.
            if (rjsess == null)
                rjsess = (IRememberedJMSSession)getRememberedObject(session, REMEMBERED_JMS_SESSION_SET_NAME);
            if (rjsess != null)
            {
                // If we generated a RememberedJMSSession, we must have tracked the
                // Destination back also.  Therefore, no need to worry about it
                // here.  Create ourselves a RememberedJMSAccessor and link it back
                // to the object returned to our app by the JMS API.

                getRememberedAccessor(accessor, (IRememberedJMSSession)rjsess);
            }
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "afterSessionDestReturnAccessorInstance(Session session, Destination dest, Object accessor, IRememberedObject rjs)"); //$NON-NLS-1$

        }	// end of try
        catch (Throwable tx)
        {
            try
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "afterSessionDestReturnAccessorInstance(Session session, Destination dest, Object accessor, IRememberedObject rjs)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "afterSessionDestReturnAccessorInstance(Session session, Destination dest, Object accessor, IRememberedObject rjs)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }	// end of catch(..)
    } 	// end of afterSessionDestReturnAccessorInstance(Session session, Destination dest, Object accessor, IRememberedObject rjs)

    /**
     * Static entry point called before a browser enumeration is obtained. It returns false only
     * when no accessor record is available and true otherwise.
     */
    public static boolean beforeBrowserGetEnumeration(int consumerMask, String className, String methodName, QueueBrowser browser,
            IRememberedObject rememberedAccessor)
    {

        return JMSCallback.instance.beforeBrowserGetEnumerationInstance(consumerMask, className, methodName, browser, rememberedAccessor);
    }

    /**
     * Resolves the accessor and queue records, finds the queue name and provider URL, and pushes a
     * JMS frame on the thread context. If any consumer in consumerMask is interested and the
     * lowest transaction is not already a browse, it starts a JMSbrowse transaction. The receive,
     * send and publish hooks below follow the same pattern, with their own accessor types,
     * definitions and duplicate checks.
     */
    private boolean beforeBrowserGetEnumerationInstance(int consumerMask, String className, String methodName, QueueBrowser browser,
            IRememberedObject rememberedAccessor)
    {
        Object rjrec = rememberedAccessor;
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "beforeBrowserGetEnumerationInstance(int consumerMask, String className, String methodName, QueueBrowser browser, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        new Object[] { new Integer(consumerMask), className, methodName, browser, rjrec });

            IRememberedJMSQueue rjq = null;
            // Both start empty, so a failed lookup below still leaves non-null values for the
            // transaction context.
            String queueName = "", providerURL = ""; //$NON-NLS-1$ //$NON-NLS-2$

            // Get remembered object for this QueueBrowser, if necessary
            if (rjrec == null)
                rjrec = (IRememberedJMSAccessor)getRememberedAccessor(browser, null);

            // Returning here happens before anything is pushed on the thread context.
            if (rjrec == null)
            {
                if (traceEnabled)
                    traceLogger.exit(LogLevel.DEBUG_MAX, this,
                            "beforeBrowserGetEnumerationInstance(int consumerMask, String className, String methodName, QueueBrowser browser, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                            false);
                return false;
            }

            // Failures while reading names or URLs are logged by this inner catch and do not stop
            // the hook. The transaction then starts with whatever was gathered, such as an empty
            // queue name and a null queue record.
            try
            {

                if (rjrec != null)
                {
                    // The accessor's URL takes priority; the queue record's URL is used only as a
                    // fallback.
                    providerURL = ((IRememberedJMSAccessor)rjrec).getProviderURL();
                }

                Queue queue = browser.getQueue();
                if (queue != null)
                {
                    queueName = queue.getQueueName();
                    rjq = getRememberedQueue(queue, queueName, null);
                    // Example: the accessor reports "" and the queue record holds a URL, so the
                    // queue's URL is used. If the accessor returned null and no queue was found,
                    // providerURL stays null.
                    if (providerURL == null || providerURL.length() == 0)
                    {
                        // no provider, get default
                        if (rjq != null)
                        {
                            providerURL = rjq.getProviderURL();
                        }
                    }
                }
            }
            catch (Throwable tx)
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforeBrowserGetEnumerationInstance(int consumerMask, String className, String methodName, QueueBrowser browser, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeBrowserGetEnumerationInstance(int consumerMask, String className, String methodName, QueueBrowser browser, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            // The push happens whether or not anyone is interested, so every call that reaches
            // this point leaves a CALLBACK_ID_JMS frame for afterReturning or afterThrowing to
            // flush and pop.
            IPerThreadContext curCtx = tcs.pushReturningCurrentThread(CALLBACK_ID_JMS);
            // A zero result means no consumer in consumerMask is interested, and the frame then
            // carries no transaction.
            int interestedParties = getInterestedPartiesString(consumerMask, curCtx); // see who is interested
            if (interestedParties != 0)  // if anyone is registered interest in this...
            {	// if we are not nested in a duplicate transaction, continue...
                // Duplicate guard: when the lowest transaction on this context is already a
                // browse, no second browse transaction is started; only a trace line is written.
                if (curCtx.getLowestTransactionId() != ASPECT_CONSTANT_JMS_BROWSE_TRAN_ID)
                {
                    // Lazy retry: if the constructor did not obtain the definition, it is fetched
                    // by name on first use and cached in the volatile field.
                    if (browseTranDef == null) // not cached yet?
                        browseTranDef = mgr.getArmTransactionDefinition(familyName, "JMSbrowse");
                    if (browseTranDef != null)	// if transaction truly defined
                    {

                        // Context slot 0 holds the queue record, which is null if no queue was
                        // found. sendStartTurboTransaction fills slots 1 to 4.
                        curCtx.setContextInfo(0, rjq);
                        // Turbo mode skips the wrapper object and reports straight to turbo
                        // listeners. msg is null because a browse carries no message.
                        if (turboMode)
                        {
                            sendStartTurboTransaction(interestedParties, ASPECT_CONSTANT_JMS_BROWSE_TRAN_ID, curCtx,
                                                      className, methodName, queueName, providerURL, null);
                        }
                        else
                        {
                            // Feed data to transaction object
                            IArmTranWrapper tran = browseTranDef.getTransaction(null);
                            // Values are set in the order of the names given at definition time:
                            // ClassName, MethodName, QueueName and JMSProviderURL.
                            tran.setContextValue(0, className);
                            tran.setContextValue(1, methodName);
                            tran.setContextValue(2, queueName);
                            tran.setContextValue(3, providerURL);

                            // start the transaction with context
                            curCtx.startTransaction(tran, this.blockedConsumers, interestedParties);
                        }
                    }
                }
                else    // the duplicate transaction
                {
                    if (traceEnabled)
                        traceLogger.log(LogLevel.DEBUG_MAX, this,
                                "beforeBrowserGetEnumerationInstance(int consumerMask, String className, String methodName, QueueBrowser browser, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                                "Class " + className + //$NON-NLS-1$
                                "  Method " + methodName + //$NON-NLS-1$
                                " will not create JMSbrowse transaction - nested within duplicate transaction"); //$NON-NLS-1$
                }	// end - not nested in a duplicate...
            } 	// end - if someone cares...
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "beforeBrowserGetEnumerationInstance(int consumerMask, String className, String methodName, QueueBrowser browser, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        true);
        	// true is returned on every path past the accessor check, including those where no
        	// transaction starts.
        	return true;
        }	// end of try
        catch (Throwable tx)
        {
            try
            {
                // A failure caught here still yields true, whether or not the frame was pushed
                // before it.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforeBrowserGetEnumerationInstance(int consumerMask, String className, String methodName, QueueBrowser browser, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeBrowserGetEnumerationInstance(int consumerMask, String className, String methodName, QueueBrowser browser, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }	// end of catch(..)
        return true;
    } 	// end of beforeBrowserGetEnumerationInstance(...)

    /**
     * Static entry point called before a receive on a message consumer. It has the same return
     * rule as beforeBrowserGetEnumeration.
     */
    public static boolean beforeReceiverReceive(int consumerMask, String className, String methodName, MessageConsumer receiver,
            IRememberedObject rememberedAccessor)
    {

        return JMSCallback.instance.beforeReceiverReceiveInstance(consumerMask, className, methodName, receiver, rememberedAccessor);
    }

    /**
     * Like the browse hook, except that the consumer may be any MessageConsumer. Names come only
     * from a QueueReceiver, and only a QueueReceiver starts a JMSreceive transaction;
     * beforeSubscriberReceive handles TopicSubscriber with the same definition.
     */
    private boolean beforeReceiverReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver,
            IRememberedObject rememberedAccessor)
    {
        Object rjrec = rememberedAccessor;
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "beforeReceiverReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        new Object[] { new Integer(consumerMask), className, methodName, receiver, rjrec });

            IRememberedJMSQueue rjq = null;
            // Left empty for consumers that expose no queue, so the context values are never null
            // from this source.
            String queueName = "", providerURL = ""; //$NON-NLS-1$ //$NON-NLS-2$

            // Get remembered object for this QueueReceiver, if necessary
            if (rjrec == null)
                rjrec = (IRememberedJMSAccessor)getRememberedAccessor(receiver, null);

            // No frame is pushed on this early return.
            if (rjrec == null)
            {
                if (traceEnabled)
                    traceLogger.exit(LogLevel.DEBUG_MAX, this,
                            "beforeReceiverReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                            false);
                return false;
            }

            try
            {

                if (rjrec != null)
                {
                    providerURL = ((IRememberedJMSAccessor)rjrec).getProviderURL();
                }

                // A plain MessageConsumer has no queue getter, so queueName stays empty for it.
                if (receiver instanceof QueueReceiver)
                {
                    Queue queue = ((QueueReceiver)receiver).getQueue();
                    if (queue != null)
                    {
                        queueName = queue.getQueueName();
                        rjq = getRememberedQueue(queue, queueName, null);
                        if (providerURL == null || providerURL.length() == 0)
                        {
                            // no provider, get default
                            if (rjq != null)
                            {
                                providerURL = rjq.getProviderURL();
                            }
                        }
                    }
                }
            }
            catch (Throwable tx)
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforeReceiverReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeReceiverReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            // The frame is pushed even for consumers that are not QueueReceivers; those get a
            // frame with no transaction.
            IPerThreadContext curCtx = tcs.pushReturningCurrentThread(CALLBACK_ID_JMS);

            if (receiver instanceof QueueReceiver)
            {
                int interestedParties = getInterestedPartiesString(consumerMask, curCtx); // see who is interested
                if (interestedParties != 0)  // if anyone is registered interest in this...
                {	// if we are not nested in a duplicate transaction, continue...
                    // Skips a receive whose context already has a receive as its lowest
                    // transaction. beforeSubscriberReceive checks the same id, so queue and topic
                    // receives suppress each other when nested.
                    if (curCtx.getLowestTransactionId() != ASPECT_CONSTANT_JMS_RECEIVE_TRAN_ID)
                    {
                        // Fetched by name when the constructor's definition is missing; the result
                        // is cached for every later receive.
                        if (receiveTranDef == null) // not cached yet?
                            receiveTranDef = mgr.getArmTransactionDefinition(familyName, "JMSreceive");
                        if (receiveTranDef != null)	// if transaction truly defined
                        {

                            // The queue record goes into slot 0 before the start, on both the
                            // turbo path and the wrapper path.
                            curCtx.setContextInfo(0, rjq);
                            // No message exists before a receive, so the turbo start passes null.
                            // afterReturning passes its own msg argument to the end event.
                            if (turboMode)
                            {
                                sendStartTurboTransaction(interestedParties, ASPECT_CONSTANT_JMS_RECEIVE_TRAN_ID, curCtx, className, methodName,
                                                          queueName, providerURL, null);
                            }
                            else
                            {
                                // Feed data to transaction object
                                IArmTranWrapper tran = receiveTranDef.getTransaction(null);
                                tran.setContextValue(0, className);
                                tran.setContextValue(1, methodName);
                                tran.setContextValue(2, queueName);
                                tran.setContextValue(3, providerURL);
                                // start the transaction with context
                                curCtx.startTransaction(tran, this.blockedConsumers, interestedParties);
                            }
                        }
                    } 	// end - not nested in a duplicate...
                    else
                        // the duplicate transaction
                    {
                        if (traceEnabled)
                            traceLogger.log(LogLevel.DEBUG_MAX, this,
                                    "beforeReceiverReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                                    "Class " + className + //$NON-NLS-1$
                                    "  Method " + methodName + //$NON-NLS-1$
                                    " will not create JMSreceive transaction - nested within duplicate transaction"); //$NON-NLS-1$
                    }
                } 	// end - if someone cares...
            } 	// end - if we were passed a QueueReceiver
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "beforeReceiverReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        true);
        	return true;
        }	// end of try
        catch (Throwable tx)
        {
            try
            {
                // The receive proceeds regardless and the hook still returns true.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforeReceiverReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeReceiverReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }	// end of catch(..)
        return true;
    } 	// end of beforeReceiverReceiveInstance(...)

    /**
     * Static entry point called before a send through the producer's own destination. msg is
     * forwarded to turbo listeners.
     */
    public static boolean beforeSenderSend(int consumerMask, String className, String methodName, MessageProducer sender, Message msg,
                                           IRememberedObject rememberedAccessor)
    {

        return JMSCallback.instance.beforeSenderSendInstance(consumerMask, className, methodName, sender, msg, rememberedAccessor);
    }

    /**
     * Same flow as the receive hook, for QueueSender producers, with the outgoing message handed
     * to the turbo start event. Producers that are not QueueSenders still get a frame but no
     * transaction.
     */
    private boolean beforeSenderSendInstance(int consumerMask, String className, String methodName, MessageProducer sender,
            Message msg, IRememberedObject rememberedAccessor)
    {
        Object rjrec = rememberedAccessor;
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "beforeSenderSendInstance(int consumerMask, String className, String methodName, MessageProducer sender, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        new Object[] { new Integer(consumerMask), className, methodName, sender, msg, rjrec });

            IRememberedJMSQueue rjq = null;
            // Empty defaults survive a failure in the queue getters below.
            String queueName = "", providerURL = ""; //$NON-NLS-1$ //$NON-NLS-2$

            // Get remembered object for this QueueSender, if necessary
            if (rjrec == null)
                rjrec = (IRememberedJMSAccessor)getRememberedAccessor(sender, null);

            // No frame is pushed on this early return.
            if (rjrec == null)
            {
                if (traceEnabled)
                    traceLogger.exit(LogLevel.DEBUG_MAX, this,
                            "beforeSenderSendInstance(int consumerMask, String className, String methodName, MessageProducer sender, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                            false);
                return false;
            }

            try
            {

                if (rjrec != null)
                {
                    providerURL = ((IRememberedJMSAccessor)rjrec).getProviderURL();
                }

                // Only a QueueSender exposes its queue here; for other producers the name stays
                // empty.
                if (sender instanceof QueueSender)
                {
                    Queue queue = ((QueueSender)sender).getQueue();
                    if (queue != null)
                    {
                        queueName = queue.getQueueName();
                        rjq = getRememberedQueue(queue, queueName, null);
                        if (providerURL == null || providerURL.length() == 0)
                        {
                            // no provider, get default
                            if (rjq != null)
                            {
                                providerURL = rjq.getProviderURL();
                            }
                        }
                    }
                }
            }
            catch (Throwable tx)
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforeSenderSendInstance(int consumerMask, String className, String methodName, MessageProducer sender, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeSenderSendInstance(int consumerMask, String className, String methodName, MessageProducer sender, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            // Pushed for every producer that reaches this point, so the after hooks always find a
            // frame to close.
            IPerThreadContext curCtx = tcs.pushReturningCurrentThread(CALLBACK_ID_JMS);

            if (sender instanceof QueueSender)
            {
                int interestedParties = getInterestedPartiesString(consumerMask, curCtx); // see who is interested
                if (interestedParties != 0)  // if anyone is registered interest in this...
                {	// if we are not nested in a duplicate transaction, continue...
                    // Unlike the other hooks, this one skips when either a send or a publish is
                    // the lowest transaction, so a send nested under a publish does not start its
                    // own transaction.
                    if (curCtx.getLowestTransactionId() != ASPECT_CONSTANT_JMS_SEND_TRAN_ID &&
                        curCtx.getLowestTransactionId() != ASPECT_CONSTANT_JMS_PUBLISH_TRAN_ID)
                    {
                        // Lazy fetch shared with beforeSenderSendWithQueueInstance; whichever hook
                        // runs first caches the definition.
                        if (sendTranDef == null) // not cached yet?
                            sendTranDef = mgr.getArmTransactionDefinition(familyName, "JMSsend");

                        if (sendTranDef != null)	// if transaction truly defined
                        {

                            // Slot 0 gets the queue record, or null when none was resolved.
                            curCtx.setContextInfo(0, rjq);
                            if (turboMode)
                            {
                                // A send has its message in hand, so msg reaches the listeners'
                                // start event as messageObject.
                                sendStartTurboTransaction(interestedParties, ASPECT_CONSTANT_JMS_SEND_TRAN_ID, curCtx, className, methodName,
                                                          queueName, providerURL, msg);
                            }
                            else
                            {
                                // Feed data to transaction object
                                IArmTranWrapper tran = sendTranDef.getTransaction(null);
                                tran.setContextValue(0, className);
                                tran.setContextValue(1, methodName);
                                tran.setContextValue(2, queueName);
                                tran.setContextValue(3, providerURL);

                                // start the transaction with context
                                curCtx.startTransaction(tran, this.blockedConsumers, interestedParties);

                            }
                        }
                    }
                    else    // the duplicate transaction
                    {
                        if (traceEnabled)
                            traceLogger.log(LogLevel.DEBUG_MAX, this,
                                    "beforeSenderSendInstance(int consumerMask, String className, String methodName, MessageProducer sender, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                                    "Class " + className + //$NON-NLS-1$
                                    "  Method " + methodName + //$NON-NLS-1$
                                    " will not create JMSsend transaction - nested within duplicate transaction"); //$NON-NLS-1$
                    }	// end - not nested in a duplicate...
                } 	// end - if someone cares...
            } 	// end - if we were passed a QueueSender
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "beforeSenderSendInstance(int consumerMask, String className, String methodName, MessageProducer sender, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        true);
        	return true;
        }	// end of try
        catch (Throwable tx)
        {
            try
            {
                // The send itself is not affected; the failure is only reported.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforeSenderSendInstance(int consumerMask, String className, String methodName, MessageProducer sender, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeSenderSendInstance(int consumerMask, String className, String methodName, MessageProducer sender, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }	// end of catch(..)
        return true;
    } 	// end of beforeSenderSendInstance(...)

    /**
     * Static entry point for a send that names its queue explicitly.
     */
    public static boolean beforeSenderSendWithQueue(int consumerMask, String className, String methodName, MessageProducer sender,
            Queue queue, Message msg, IRememberedObject rememberedAccessor)
    {

        return JMSCallback.instance.beforeSenderSendWithQueueInstance(consumerMask, className, methodName, sender, queue, msg, rememberedAccessor);
    }

    /**
     * Differs from beforeSenderSendInstance in two ways: the queue comes from the argument rather
     * than the producer, and it skips only when a send, not a publish, is the lowest transaction.
     * A transaction still requires the producer to be a QueueSender.
     */
    private boolean beforeSenderSendWithQueueInstance(int consumerMask, String className, String methodName, MessageProducer sender,
            Queue queue, Message msg, IRememberedObject rememberedAccessor)
    {
        Object rjrec = rememberedAccessor;
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(
                    LogLevel.DEBUG_MAX, this,
                    "beforeSenderSendWithQueueInstance(int consumerMask, String className, String methodName, MessageProducer sender, Queue queue, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                    new Object[] {
                            new Integer(consumerMask), className, methodName, sender, queue, msg, rjrec });

            IRememberedJMSQueue rjq = null;
            // Empty defaults survive a null queue or a failing getter.
            String queueName = "", providerURL = ""; //$NON-NLS-1$ //$NON-NLS-2$

            // Get remembered object for this QueueSender, if necessary
            if (rjrec == null)
                rjrec = (IRememberedJMSAccessor)getRememberedAccessor(sender, null);

            // No frame is pushed on this early return.
            if (rjrec == null)
            {
                if (traceEnabled)
                    traceLogger.exit(LogLevel.DEBUG_MAX, this,
                            "beforeSenderSendWithQueueInstance(int consumerMask, String className, String methodName, MessageProducer sender, Queue queue, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                            false);
                return false;
            }

            try
            {
                if (rjrec != null)
                {
                    providerURL = ((IRememberedJMSAccessor)rjrec).getProviderURL();
                }

                // A null queue argument leaves the name empty and the URL as the accessor gave it.
                if (queue != null)
                {
                    queueName = queue.getQueueName();
                    rjq = getRememberedQueue(queue, queueName, null);
                    if (providerURL == null || providerURL.length() == 0)
                    {
                        // no provider, get default
                        if (rjq != null)
                        {
                            providerURL = rjq.getProviderURL();
                        }
                    }
                }
            }
            catch (Throwable tx)
            {
                BcmBootstrap.exceptionOccurred(
                    this.getClass(),
                    "beforeSenderSendWithQueueInstance(int consumerMask, String className, String methodName, MessageProducer sender, Queue queue, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                    tx);
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(
                        LogLevel.ERROR, this,
                        "beforeSenderSendWithQueueInstance(int consumerMask, String className, String methodName, MessageProducer sender, Queue queue, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        tx);
            }
            IPerThreadContext curCtx = tcs.pushReturningCurrentThread(CALLBACK_ID_JMS);

            // Although the queue came in as an argument, the transaction starts only for a
            // QueueSender producer.
            if (sender instanceof QueueSender)
            {
                int interestedParties = getInterestedPartiesString(consumerMask, curCtx); // see who is interested
                if (interestedParties != 0)  // if anyone is registered interest in this...
                {	// if we are not nested in a duplicate transaction, continue...
                    // Only the send id is checked here, so a send with an explicit queue nested
                    // under a publish does start its own transaction.
                    if (curCtx.getLowestTransactionId() != ASPECT_CONSTANT_JMS_SEND_TRAN_ID)
                    {
                        // Same lazy fetch as in beforeSenderSendInstance, caching into the shared
                        // field.
                        if (sendTranDef == null) // not cached yet?
                            sendTranDef = mgr.getArmTransactionDefinition(familyName, "JMSsend");

                        if (sendTranDef != null)	// if transaction truly defined
                        {

                            tcs.setContextInfo(0, rjq);
                            // The outgoing message goes to the turbo start event, as in the other
                            // send hook.
                            if (turboMode)
                            {
                                sendStartTurboTransaction(interestedParties, ASPECT_CONSTANT_JMS_SEND_TRAN_ID, curCtx, className, methodName,
                                                          queueName, providerURL, msg);
                            }
                            else
                            {
                                // Feed data to transaction object
                                IArmTranWrapper tran = sendTranDef.getTransaction(null);
                                tran.setContextValue(0, className);
                                tran.setContextValue(1, methodName);
                                tran.setContextValue(2, queueName);
                                tran.setContextValue(3, providerURL);

                                // start the transaction with context
                                curCtx.startTransaction(tran, this.blockedConsumers, interestedParties);
                            }
                        }
                    }
                    else    // the duplicate transaction
                    {
                        if (traceEnabled)
                            traceLogger.log(LogLevel.DEBUG_MAX, this,
                                    "beforeSenderSendWithQueueInstance(int consumerMask, String className, String methodName, MessageProducer sender, Queue queue, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                                    "Class " + className + //$NON-NLS-1$
                                    "  Method " + methodName + //$NON-NLS-1$
                                    " will not create JMSsend transaction - nested within duplicate transaction"); //$NON-NLS-1$
                    }	// end - not nested in a duplicate
                } 	// end - if someone cares...
            } 	// end - if we were passed a QueueSender
            if (traceEnabled)
                traceLogger.exit(
                    LogLevel.DEBUG_MAX, this,
                    "beforeSenderSendWithQueueInstance(int consumerMask, String className, String methodName, MessageProducer sender, Queue queue, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                    true);
        	return true;
        }	// end of try
        catch (Throwable tx)
        {
            try
            {
                // Any failure ends the hook with true, the same result as a normal return.
                BcmBootstrap.exceptionOccurred(
                    this.getClass(),
                    "beforeSenderSendWithQueueInstance(int consumerMask, String className, String methodName, MessageProducer sender, Queue queue, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                    tx);
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(
                        LogLevel.ERROR, this,
                        "beforeSenderSendWithQueueInstance(int consumerMask, String className, String methodName, MessageProducer sender, Queue queue, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        tx);
            }
            catch (Throwable ty)
            {

            }
        }	// end of catch(..)

        return true;
    } 	// end of beforeSenderSendWithQueueInstance(...)


    /**
     * Static entry point called before a publish on the publisher's own topic.
     */
    public static boolean beforePublisherPublish(int consumerMask, String className, String methodName, MessageProducer publisher,
            Message msg, IRememberedObject rememberedAccessor)
    {

        return JMSCallback.instance.beforePublisherPublishInstance(consumerMask, className, methodName, publisher, msg, rememberedAccessor);
    }

    /**
     * Publish version of the flow. The topic name comes from a TopicPublisher, the topic's record
     * is kept in the same set as queue records, and a JMSpublish transaction is skipped when a
     * publish is already the lowest transaction.
     */
    private boolean beforePublisherPublishInstance(int consumerMask, String className, String methodName, MessageProducer publisher,
            Message msg, IRememberedObject rememberedAccessor)
    {
        Object rjrec = rememberedAccessor;
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "beforePublisherPublishInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        new Object[] { new Integer(consumerMask), className, methodName, publisher });

            // Typed as a queue record because getRememberedQueue serves both kinds of destination.
            IRememberedJMSQueue rjq = null;
            String topicName = "", providerURL = ""; //$NON-NLS-1$ //$NON-NLS-2$

            // Get remembered object for this TopicPublisher, if necessary
            if (rjrec == null)
                rjrec = (IRememberedJMSAccessor)getRememberedAccessor(publisher, null);

            // No frame is pushed on this early return.
            if (rjrec == null)
            {
                if (traceEnabled)
                    traceLogger.exit(LogLevel.DEBUG_MAX, this,
                            "beforePublisherPublishInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                            false);
                return false;
            }

            try
            {
                if (rjrec != null)
                {
                    providerURL = ((IRememberedJMSAccessor)rjrec).getProviderURL();
                }

                // Other MessageProducers give no topic name and get a frame without a transaction.
                if (publisher instanceof TopicPublisher)
                {
                    Topic topic = ((TopicPublisher)publisher).getTopic();
                    if (topic != null)
                    {
                        topicName = topic.getTopicName();
                        rjq = getRememberedQueue(topic, topicName, null);
                        if (providerURL == null || providerURL.length() == 0)
                        {
                            // no provider, get default
                            if (rjq != null)
                            {
                                providerURL = rjq.getProviderURL();
                            }
                        }
                    }
                }
            }
            catch (Throwable tx)
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforePublisherPublishInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforePublisherPublishInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            // Pushed before the publisher type check, so the after hooks always have a frame to
            // close.
            IPerThreadContext curCtx = tcs.pushReturningCurrentThread(CALLBACK_ID_JMS);

            if (publisher instanceof TopicPublisher)
            {
                int interestedParties = getInterestedPartiesString(consumerMask, curCtx); // see who is interested
                if (interestedParties != 0)  // if anyone is registered interest in this...
                {	// if we are not nested in a duplicate transaction, continue...
                    // Only an existing publish is treated as a duplicate here; an enclosing send
                    // does not suppress a publish.
                    if (curCtx.getLowestTransactionId() != ASPECT_CONSTANT_JMS_PUBLISH_TRAN_ID)
                    {
                        // Lazy fetch shared with beforePublisherPublishWithTopicInstance.
                        if (publishTranDef == null) // not cached yet?
                            publishTranDef = mgr.getArmTransactionDefinition(familyName, "JMSpublish");
                        if (publishTranDef != null)	// if transaction truly defined
                        {

                            curCtx.setContextInfo(0, rjq);
                            if (turboMode)
                            {
                                // The third context value is the topic name, matching the
                                // TopicName label in the publish definition.
                                sendStartTurboTransaction(interestedParties, ASPECT_CONSTANT_JMS_PUBLISH_TRAN_ID, curCtx, className, methodName,
                                                          topicName, providerURL, msg);
                            }
                            else
                            {
                                // Feed data to transaction object
                                IArmTranWrapper tran = publishTranDef.getTransaction(null);
                                tran.setContextValue(0, className);
                                tran.setContextValue(1, methodName);
                                tran.setContextValue(2, topicName);
                                tran.setContextValue(3, providerURL);

                                // start the transaction with context
                                curCtx.startTransaction(tran, this.blockedConsumers, interestedParties);
                            }
                        }
                    }
                    else    // the duplicate transaction
                    {
                        if (traceEnabled)
                            traceLogger.log(LogLevel.DEBUG_MAX, this,
                                    "beforePublisherPublishInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                                    "Class " + className + //$NON-NLS-1$
                                    "  Method " + methodName + //$NON-NLS-1$
                                    " will not create JMSpublish transaction - nested within duplicate transaction"); //$NON-NLS-1$
                    }	// end - not nested in a duplicate...
                } 	// end - if someone cares...
            } 	// end - if we were passed a TopicPublisher
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "beforePublisherPublishInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        true);
        	return true;
        }	// end of try
        catch (Throwable tx)
        {
            try
            {
                // The publish proceeds; only the report is made.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforePublisherPublishInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforePublisherPublishInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }	// end of catch(..)
        return true;
    } 	// end of beforePublisherPublishInstance(...)

    /**
     * Static entry point for a publish that names its topic explicitly.
     */
    public static boolean beforePublisherPublishWithTopic(int consumerMask, String className, String methodName,
            MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)
    {

        return JMSCallback.instance.beforePublisherPublishWithTopicInstance(consumerMask, className, methodName, publisher, topic, msg, rememberedAccessor);
    }

    /**
     * Takes the topic from the argument but, like the other publish hook, starts a transaction
     * only for a TopicPublisher.
     */
    private boolean beforePublisherPublishWithTopicInstance(int consumerMask, String className, String methodName,
            MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)
    {
        Object rjrec = rememberedAccessor;
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "beforePublisherPublishWithTopicInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        new Object[] { new Integer(consumerMask), className, methodName, publisher, topic, msg });

            IRememberedJMSQueue rjq = null;
            String topicName = "", providerURL = ""; //$NON-NLS-1$ //$NON-NLS-2$

            // Get remembered object for this TopicPublisher, if necessary
            if (rjrec == null)
                rjrec = (IRememberedJMSAccessor)getRememberedAccessor(publisher, null);

            // No frame is pushed on this early return.
            if (rjrec == null)
            {
                if (traceEnabled)
                    traceLogger.exit(LogLevel.DEBUG_MAX, this,
                            "beforePublisherPublishWithTopicInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                            false);
                return false;
            }

            try
            {
                if (rjrec != null)
                {
                    providerURL = ((IRememberedJMSAccessor)rjrec).getProviderURL();
                }

                // A null topic leaves topicName empty, and no topic record is resolved.
                if (topic != null)
                {
                    topicName = topic.getTopicName();
                    rjq = getRememberedQueue(topic, topicName, null);
                    if (providerURL == null || providerURL.length() == 0)
                    {
                        // no provider, get default
                        if (rjq != null)
                        {
                            providerURL = rjq.getProviderURL();
                        }
                    }
                }
            }
            catch (Throwable tx)
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforePublisherPublishWithTopicInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforePublisherPublishWithTopicInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            // Pushed for every publisher that reaches this point, whether or not it is a
            // TopicPublisher.
            IPerThreadContext curCtx = tcs.pushReturningCurrentThread(CALLBACK_ID_JMS);

            if (publisher instanceof TopicPublisher)
            {
                int interestedParties = getInterestedPartiesString(consumerMask, curCtx); // see who is interested
                if (interestedParties != 0)  // if anyone is registered interest in this...
                {	// if we are not nested in a duplicate transaction, continue...
                    if (curCtx.getLowestTransactionId() != ASPECT_CONSTANT_JMS_PUBLISH_TRAN_ID)
                    {
                        if (publishTranDef == null) // not cached yet?
                            publishTranDef = mgr.getArmTransactionDefinition(familyName, "JMSpublish");
                        if (publishTranDef != null)	// if transaction truly defined
                        {

                            // Slot 0 gets the topic's record, or null when the topic was null or
                            // its lookup failed.
                            curCtx.setContextInfo(0, rjq);
                            if (turboMode)
                            {
                                sendStartTurboTransaction(interestedParties, ASPECT_CONSTANT_JMS_PUBLISH_TRAN_ID, curCtx, className, methodName,
                                                          topicName, providerURL, msg);
                            }
                            else
                            {
                                // Feed data to transaction object
                                IArmTranWrapper tran = publishTranDef.getTransaction(null);
                                tran.setContextValue(0, className);
                                tran.setContextValue(1, methodName);
                                tran.setContextValue(2, topicName);
                                tran.setContextValue(3, providerURL);

                                // start the transaction with context
                                curCtx.startTransaction(tran, this.blockedConsumers, interestedParties);
                            }
                        }
                    }
                    else    // the duplicate transaction
                    {
                        if (traceEnabled)
                            traceLogger.log(LogLevel.DEBUG_MAX, this,
                                    "beforePublisherPublishWithTopicInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                                    "Class " + className + //$NON-NLS-1$
                                    "  Method " + methodName + //$NON-NLS-1$
                                    " will not create JMSpublish transaction - nested within duplicate transaction"); //$NON-NLS-1$
                    }	// end - not nested in a duplicate...
                } 	// end - if someone cares...
            } 	// end - if we were passed a TopicPublisher
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "beforePublisherPublishWithTopicInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        true);
        	return true;
        }	// end of try
        catch (Throwable tx)
        {
            try
            {
                // Any failure still ends with true, the same as a normal return.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforePublisherPublishWithTopicInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforePublisherPublishWithTopicInstance(int consumerMask, String className, String methodName, MessageProducer publisher, Topic topic, Message msg, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }	// end of catch(..)
        return true;
    } 	// end of beforePublisherPublishWithTopicInstance(...)

    /**
     * Static entry point called before a receive on a topic subscriber.
     */
    public static boolean beforeSubscriberReceive(int consumerMask, String className, String methodName, MessageConsumer receiver,
            IRememberedObject rememberedAccessor)
    {

        return JMSCallback.instance.beforeSubscriberReceiveInstance(consumerMask, className, methodName, receiver, rememberedAccessor);
    }

    /**
     * Topic version of the receive hook. The name comes from a TopicSubscriber, and the
     * transaction reuses the JMSreceive definition and its duplicate check.
     */
    private boolean beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver,
            IRememberedObject rememberedAccessor)
    {
        Object rjrec = rememberedAccessor;
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        new Object[] { new Integer(consumerMask), className, methodName, receiver, rjrec });

            IRememberedJMSQueue rjq = null;

            // Empty defaults survive a failing topic getter.
            String topicName = "", providerURL = ""; //$NON-NLS-1$ //$NON-NLS-2$

            // Get remembered object for this TopicSubscriber, if necessary
            if (rjrec == null)
                rjrec = (IRememberedJMSAccessor)getRememberedAccessor(receiver, null);

            if (rjrec == null)
            {
                if (traceEnabled)
                    traceLogger.exit(LogLevel.DEBUG_MAX, this,
                            "beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)"); //$NON-NLS-1$
                // No frame is pushed on this early return.
                return false;
            }

            try
            {

                if (rjrec != null)
                {
                    providerURL = ((IRememberedJMSAccessor)rjrec).getProviderURL();
                }

                if (receiver instanceof TopicSubscriber)
                {
                    Topic topic = ((TopicSubscriber)receiver).getTopic();
                    if (topic != null)
                    {
                        topicName = topic.getTopicName();
                        rjq = getRememberedQueue(topic, topicName, null);
                        if (providerURL == null || providerURL.length() == 0)
                        {
                            // no provider, get default
                            if (rjq != null)
                            {
                                providerURL = rjq.getProviderURL();
                            }
                        }
                        // Traces the URL that was finally chosen, after any fallback to the topic
                        // record.
                        if (traceEnabled)
                            traceLogger.log(LogLevel.DEBUG_MAX, this,
                                    "beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                                        "The Provider URL of the TopicSubscriber is,"+providerURL //$NON-NLS-1$
                            );
                    }
                }
            }
            catch (Throwable tx)
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            // Pushed for every consumer that reaches this point, including those that are not
            // TopicSubscribers.
            IPerThreadContext curCtx = tcs.pushReturningCurrentThread(CALLBACK_ID_JMS);

            if (receiver instanceof TopicSubscriber)
            {
                int interestedParties = getInterestedPartiesString(consumerMask, curCtx); // see who is interested
                if (interestedParties != 0)  // if anyone is registered interest in this...
                {	// if we are not nested in a duplicate transaction, continue...
                    // Checks the receive id, so a subscriber receive nested under any receive
                    // frame is skipped.
                    if (curCtx.getLowestTransactionId() != ASPECT_CONSTANT_JMS_RECEIVE_TRAN_ID)
                    {
                        // Lazy fetch into the field shared with the queue receive hook.
                        if (receiveTranDef == null) // not cached yet?
                            receiveTranDef = mgr.getArmTransactionDefinition(familyName, "JMSreceive");

                        if (receiveTranDef != null)	// if transaction truly defined
                        {

                            curCtx.setContextInfo(0, rjq);
                            if (turboMode)
                            {
                                // A receive has no message yet, so the turbo start passes null.
                                sendStartTurboTransaction(interestedParties, ASPECT_CONSTANT_JMS_RECEIVE_TRAN_ID, curCtx, className, methodName,
                                                          topicName, providerURL, null);
                            }
                            else
                            {
                                // Feed data to transaction object
                                IArmTranWrapper tran = receiveTranDef.getTransaction(null);
                                tran.setContextValue(0, className);
                                tran.setContextValue(1, methodName);
                                // The topic name fills the third value, which the receive
                                // definition labels QueueName.
                                tran.setContextValue(2, topicName);
                                tran.setContextValue(3, providerURL);

                                // start the transaction with context
                                curCtx.startTransaction(tran, this.blockedConsumers, interestedParties);
                            }
                        }
                    }
                    else    // the duplicate transaction
                    {
                        if (traceEnabled)
                            traceLogger.log(LogLevel.DEBUG_MAX, this,
                                    "beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                                    "Class " + className + //$NON-NLS-1$
                                    "  Method " + methodName + //$NON-NLS-1$
                                    " will not create JMSreceive transaction - nested within duplicate transaction"); //$NON-NLS-1$
                    }	// end - not nested in a duplicate...
                } 	// end - if someone cares...
            } 	// end - if we were passed a TopicSubscriber
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", //$NON-NLS-1$
                        true);
        	return true;
        }	// end of try
        catch (Throwable tx)
        {
            try
            {
                // The subscriber's receive proceeds; the hook still returns true.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeSubscriberReceiveInstance(int consumerMask, String className, String methodName, MessageConsumer receiver, IRememberedObject rememberedAccessor)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }	// end of catch(..)
        return true;
    } 	// end of beforeSubscriberReceiveInstance(...)

    /**
     * Static exit hook for the normal return path. msg is passed on to turbo end events.
     */
    public static void afterReturning(Message msg)
    {
        JMSCallback.instance.afterReturningInstance(msg);
    }

    /**
     * Closes the frame that a before hook pushed. If flushing the stack down to this callback's
     * frame succeeds, turbo listeners get an end event with status 0 and the frame is popped with
     * true. The report comes before the pop because postTurboTransactionComplete reads the frame's
     * context slots and stack levels.
     */
    private void afterReturningInstance(Message msg)
    {
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterReturningInstance(Message msg)"); //$NON-NLS-1$

            // Fetches the existing context rather than pushing; the before hook already did the
            // push.
            IPerThreadContext curCtx = tcs.getContextForCurrentThread();
            // if the current thread context's stack should be popped
            if (curCtx.flushRequestsOnStackTo(CALLBACK_ID_JMS))
            {	// now can finally end this one..
                // Only a positive turbo id on this context produces an end event.
                short curTurboTran = curCtx.getTurboTransactionId();
                if (turboMode && curTurboTran > 0)
                    postTurboTransactionComplete(curTurboTran, 0, curCtx, msg);
                // pop(true) is the normal-path pop; afterThrowingInstance pops with false after
                // recording the exception.
                curCtx.pop(true);
            }
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "afterReturningInstance(Message msg)"); //$NON-NLS-1$

        } 	// end of try
        catch (Throwable tx)
        {
            try
            {
                // If the flush, the report or the pop fails, the failure is reported and the
                // return path of the monitored call continues.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "afterReturningInstance(Message msg)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "afterReturningInstance(Message msg)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        } 	// end of catch(..)
    } 	// end of afterReturning

    /**
     * Static entry point called before a listener's onMessage. It returns false only for a null
     * message or a message without a destination.
     */
    public static boolean beforeMessageListenerOnMessage(int consumerMask, String className, String methodName,
            MessageListener listener, Message message)
    {
        return JMSCallback.instance.beforeMessageListenerOnMessageInstance(consumerMask, className, methodName, listener, message);
    }

    /**
     * Starts a JMSonmessage transaction for a message delivered to a listener. Unlike the other
     * before hooks, it uses no remembered records: the name comes from the message's destination,
     * the provider URL is always empty, and context slot 0 is not set.
     */
    private boolean beforeMessageListenerOnMessageInstance(int consumerMask, String className, String methodName,
            MessageListener listener, Message message)
    {
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "beforeMessageListenerOnMessageInstance(int consumerMask, String className, String methodName, MessageListener listener, Message message", //$NON-NLS-1$
                        new Object[] { new Integer(consumerMask), className, methodName, listener, message });

            // queueName starts as null here, not empty, so a failed destination lookup leaves null
            // in the transaction context.
            String queueName = null, providerURL = ""; //$NON-NLS-1$
            if (message == null)
            {
                if (traceEnabled)
                    traceLogger.exit(LogLevel.DEBUG_MAX, this,
                            "beforeMessageListenerOnMessageInstance(int consumerMask, String className, String methodName, MessageListener listener, Message message", //$NON-NLS-1$
                            false);
                // No frame is pushed for a null message.
                return false;
            }

            // determine the Destination name
            try
            {
                // getJMSDestination is the JMS header getter. A null result ends the hook before
                // any push.
                Destination dst = message.getJMSDestination();
                // the message may carry no destination
                if (dst == null)
                {
                    if (traceEnabled)
                        traceLogger.exit(LogLevel.DEBUG_MAX, this,
                                "beforeMessageListenerOnMessageInstance(int consumerMask, String className, String methodName, MessageListener listener, Message message", //$NON-NLS-1$
                                false);
                    return false;
                }
                else
                    if (dst instanceof Topic)
                    {
                        queueName = ((Topic)dst).getTopicName();
                    }
                    else
                    {
                        // Any destination that is not a Topic is cast to Queue. A destination of
                        // neither type makes the cast fail; the catch below logs that and the hook
                        // continues with queueName null.
                        queueName = ((Queue)dst).getQueueName();
                    }
            }
            catch (Throwable tx)
            {
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "beforeMessageListenerOnMessageInstance(int consumerMask, String className, String methodName, MessageListener listener, Message message", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "beforeMessageListenerOnMessageInstance(int consumerMask, String className, String methodName, MessageListener listener, Message message", tx); //$NON-NLS-1$
            }
            // The onMessage path has no duplicate-transaction check, so a nested onMessage starts a
            // second transaction.
            IPerThreadContext curCtx = tcs.pushReturningCurrentThread(CALLBACK_ID_JMS);

            // Interest is checked against the frame just pushed, as in the other hooks.
            int interestedParties = getInterestedPartiesString(consumerMask, curCtx); // see who is interested
            if (interestedParties != 0)  // if anyone is registered interest in this...
            {
                // Lazy fetch of the onmessage definition on first use.
                if (onmessageTranDef == null) // not cached yet?
                    onmessageTranDef = mgr.getArmTransactionDefinition(familyName, "JMSonmessage");
                if (onmessageTranDef != null)	// if transaction truly defined
                {
                    if (turboMode)
                    {
                        // The delivered message goes to listeners as messageObject, with an empty
                        // provider URL.
                        sendStartTurboTransaction(interestedParties, ASPECT_CONSTANT_JMS_ONMESSAGE_TRAN_ID, curCtx, className, methodName,
                                                  queueName, providerURL, message);
                    }
                    else
                    {
                        // Feed data to transaction object
                        IArmTranWrapper tran = onmessageTranDef.getTransaction(null);
                        // The third value is a topic or queue name, whichever the destination
                        // gave, and it is null if the lookup failed.
                        tran.setContextValue(0, className);
                        tran.setContextValue(1, methodName);
                        tran.setContextValue(2, queueName);
                        tran.setContextValue(3, providerURL);

                        // start the transaction with context
                        curCtx.startTransaction(tran, this.blockedConsumers, interestedParties);
                    }
                }
            }
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "beforeMessageListenerOnMessageInstance(int consumerMask, String className, String methodName, MessageListener listener, Message message");
        } catch (Throwable tx)
        {
            try
            {
                // The listener's onMessage runs whatever happens here.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                    "beforeMessageListenerOnMessageInstance(int consumerMask, String className, String methodName, MessageListener listener, Message message", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                        "beforeMessageListenerOnMessageInstance(int consumerMask, String className, String methodName, MessageListener listener, Message message", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        }
        // true on every path that is not one of the two early returns.
        return true;
    }

    /**
     * Static exit hook for the exception path.
     */
    public static void afterThrowing(Throwable t)
    {
        JMSCallback.instance.afterThrowingInstance(t);
    }

    /**
     * Performs the same closing step as afterReturningInstance, except that the exception is
     * recorded on the context first, listeners get status 2 with no message, and the frame is
     * popped with false.
     */
    private void afterThrowingInstance(Throwable t)
    {
        try
        { 	// try to avoid throwing exceptions back to the app.
            if (traceEnabled)
                traceLogger.entry(LogLevel.DEBUG_MAX, this,
                        "afterThrowingInstance(Throwable t)", t); //$NON-NLS-1$

            IPerThreadContext curCtx = tcs.getContextForCurrentThread();

            // if the current thread context's stack should be popped
            if (curCtx.flushRequestsOnStackTo(CALLBACK_ID_JMS))
            {	// now can finally end this one..
                // we have detected an exception - set status in transaction
                curCtx.setException(t);
                // The exception is recorded while the frame is still on the stack, before the
                // turbo report and the pop.
                short curTurboTran = curCtx.getTurboTransactionId();
                if (turboMode && curTurboTran > 0)
                    postTurboTransactionComplete(curTurboTran, 2, curCtx, null);
                // pop(false) marks the failure path, as opposed to the pop(true) in
                // afterReturningInstance.
                curCtx.pop(false);
            }
            if (traceEnabled)
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "afterThrowingInstance(Throwable t)"); //$NON-NLS-1$

        } 	// end of try
        catch (Throwable tx)
        {
            try
            {
                // If closing fails, the original exception still propagates from the monitored
                // call; only this secondary failure is swallowed.
                BcmBootstrap.exceptionOccurred(this.getClass(),
                        "afterThrowingInstance(Throwable t)", tx); //$NON-NLS-1$
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR, this,
                            "afterThrowingInstance(Throwable t)", tx); //$NON-NLS-1$
            }
            catch (Throwable ty)
            {

            }
        } 	// end of catch(..)
    } 	// end of afterThrowing(Throwable t)

    /**
     * Starts a turbo transaction and notifies every turbo listener that can see it.
     */
    public void sendStartTurboTransaction(int interestedParties, short tranId, IPerThreadContext curCtx, String className,
            String methodName, String queueName, String providerURL, Message msg)
    {

        if (traceEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "sendStartTurboTransaction(int interestedPartiesString, short tranId, IPerThreadContext currentThread, String className, String methodName, String queueName, String providerURL, Message msg)", //$NON-NLS-1$
                    new Object[] { new Integer(interestedParties), new Short(tranId), curCtx, className, methodName, queueName, providerURL, msg });

        // nested request (2) unless no transaction is on the stack yet, then edge request (1)
        byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
        if (curCtx.getTopTransactionStackLevel() == -1)
            requestType = ITurboAspectEventListener.EDGE_REQUEST;
        // The incoming argument tranId is a candidate.  If it qualifies, try to start the transaction
        if (curCtx.startTurboTransaction(tranId, this, interestedParties))
        {
            // Slots 1 to 4 hold the destination name, provider URL, class and method.
            // postTurboTransactionComplete reads slots 1 and 2 back for the end event, so the
            // order must match.
            curCtx.setContextInfo(1, queueName);
            curCtx.setContextInfo(2, providerURL);
            curCtx.setContextInfo(3, className);
            curCtx.setContextInfo(4, methodName);

            // Inform turbo listeners that a turbo transaction was just started, passing the
            // message as an additional named context parameter.
            ITurboAspectEventListener[] tempTurboListeners = this.turboListeners;
            // The listener array is read once into a local, so the loop works on one array even if
            // the field is replaced meanwhile. A null or empty array means no start events are
            // sent.
            if (tempTurboListeners != null && tempTurboListeners.length > 0)
            {

                // get all the listeners handy
                int iNumListeners = tempTurboListeners.length;
                // There is no try here. If a listener throws, the remaining listeners are skipped
                // and the exception reaches the calling hook's outer catch, which reports it and
                // returns true.
                for (int i = 0; i < iNumListeners; i++)
                {
                    // Each listener is cast to ITurboJMSEventListener; isTurboModeSupported
                    // accepts only that type in turbo mode.
                    ITurboJMSEventListener nextListener = (ITurboJMSEventListener)tempTurboListeners[i];
                    boolean shouldPass = false;
                    // Visibility is asked of each listener with the transaction id and its name
                    // from AspectBase.transactionNames, which is indexed by that id.
                    if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
                        shouldPass = nextListener.edgeRequestsVisible(tranId, AspectBase.transactionNames[tranId]);
                    else
                        shouldPass = nextListener.nestedRequestsVisible(tranId, AspectBase.transactionNames[tranId]);

                    if (shouldPass)
                    {
                        String[] additionalContextParmNames = null;
                        Object[] additionalContextParms = null;
                        // Fresh one-element arrays are built for each listener, so no two
                        // listeners share the same array objects.
                        additionalContextParmNames = new String[1];
                        additionalContextParms = new Object[1];
                        additionalContextParmNames[0] = "messageObject";
                        additionalContextParms[0] = msg;

                        // Tell this listener object about the event
                        nextListener.jmsStartEvent(requestType, tranId, curCtx, className, methodName, queueName, providerURL,
                                                   additionalContextParmNames, additionalContextParms);
                    }
                }
            }

        }	// end of if (curCtx.startTurboTransaction(tranId, this, interestedParties))
        if (traceEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "sendStartTurboTransaction(int interestedPartiesString, short tranId, IPerThreadContext currentThread, String className, String methodName, String queueName, String providerURL, Message msg)"); //$NON-NLS-1$

    }	// end of sendStartTurboTransaction(...)


    /**
     * Sends the end event for a turbo transaction to every listener that can see it, in reverse of
     * the start order, so the last listener told of the start hears of the end first. txnStatus is
     * 0 from afterReturning and 2 from the failure paths. A throwing listener is caught here,
     * which stops the loop but lets the caller go on to pop.
     */
    public void postTurboTransactionComplete(short tranId, int txnStatus, IPerThreadContext curCtx, Message msg)
    {

        if (traceEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "postTurboTransactionComplete(short tranId, int txnStatus, IPerThreadContext currentThread)", //$NON-NLS-1$
                    new Object[] { new Short(tranId), new Integer(txnStatus), curCtx, msg });
        try
        {
            // Inform turbo listeners that a turbo transaction has just ended, passing the
            // message as an additional named context parameter.
            ITurboAspectEventListener[] tempTurboListeners = this.turboListeners;
            if (tempTurboListeners != null && tempTurboListeners.length > 0)
            {
                // get all the listeners handy
                int iNumListeners = tempTurboListeners.length;
                // nested request (2) unless this is the top transaction on the stack, then edge request (1)
                byte requestType = ITurboAspectEventListener.NESTED_REQUEST;
                // Equal levels make this an edge end event. For example, top 0 and current 0 gives
                // edge, while top 0 and current 1 gives nested.
                if (curCtx.getTopTransactionStackLevel() == curCtx.getStackLevel())
                    requestType = ITurboAspectEventListener.EDGE_REQUEST;

                curCtx.getTurboConsumerMask();

                // Inform the listeners in reverse order
                for (int i = iNumListeners-1; i >= 0; i--)
                {
                    boolean shouldPass = false;
                    ITurboJMSEventListener nextListener = (ITurboJMSEventListener)tempTurboListeners[i];
                    if (requestType == ITurboAspectEventListener.EDGE_REQUEST)
                        shouldPass = nextListener.edgeRequestsVisible(tranId, AspectBase.transactionNames[tranId]);
                    else
                        shouldPass = nextListener.nestedRequestsVisible(tranId, AspectBase.transactionNames[tranId]);

                    // The end event names the destination and provider URL from context slots 1
                    // and 2, as stored by sendStartTurboTransaction, rather than taking them as
                    // arguments.
                    if (shouldPass)
                    {
                        String[] additionalContextParmNames = null;
                        Object[] additionalContextParms = null;
                        additionalContextParmNames = new String[1];
                        additionalContextParms = new Object[1];
                        additionalContextParmNames[0] = "messageObject";
                        additionalContextParms[0] = msg;

                        // Tell this listener object about the event
                        nextListener.jmsEndEvent(requestType, tranId, curCtx, (String)curCtx.getContextInfo(1), (String)curCtx.getContextInfo(2), txnStatus,
                                                 additionalContextParmNames, additionalContextParms);
                    }
                }	// end of for (int i = iNumListeners-1; i >= 0; i--)

            }
        }	// end of try

        catch (Throwable tx)
        {
            // Listeners later in the loop than the one that failed receive no end event.
            BcmBootstrap.exceptionOccurred(this.getClass(),
                "postTurboTransactionComplete(short tranId, int txnStatus, IPerThreadContext currentThread)", tx);  //$NON-NLS-1$
            if (traceLogger.isLogging(LogLevel.ERROR))
                traceLogger.exception(LogLevel.ERROR, this,
                    "postTurboTransactionComplete(short tranId, int txnStatus, IPerThreadContext currentThread)", tx);  //$NON-NLS-1$
        }
        if (traceEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "postTurboTransactionComplete(short tranId, int txnStatus, IPerThreadContext currentThread)");  //$NON-NLS-1$
    }	// end of postTurboTransactionComplete(...)

    /**
     * Writes the static flag, so the value applies to the class as a whole rather than only to
     * this instance.
     */
    public void enable(boolean setEnabled)
    {
        enabled = setEnabled;
    } 	// end of enable (boolean setEnabled)

    /**
     * Returns true only when turbo mode was on at construction and the listener is an
     * ITurboJMSEventListener, the type that both turbo notification loops cast to.
     */
    public boolean isTurboModeSupported(ITurboAspectEventListener listener)
    {
        // return value indicates status of support for the listener in turbo mode
        boolean bReturn = false;
        // Supported only when turbo mode is on and the listener is a JMS turbo listener.
        if (turboMode)
        {
            if (listener instanceof ITurboJMSEventListener)
                bReturn = true;
        }
        return bReturn;
    }
    /**
     * Reports the given turbo transaction to the listeners as completed abnormally.
     *
     * @param transactionId The id of the failed transaction
     * @param curCtx The current thread context
     */
    public void turboTransactionFailed(short transactionId, IPerThreadContext curCtx)
    {
        // Sends the end event with status 2 and no message. Unlike afterThrowingInstance, it
        // neither records an exception nor pops the frame.
        postTurboTransactionComplete(transactionId, 2, curCtx, null);
    }

}
