/*
 * Creates the shared loggers that the rest of the program writes through, all at once when the
 * class is initialized, each next to the component name it is obtained with. Message loggers come
 * from LogUtil.getMessageLogger, which takes a component name and a resource bundle name. Trace
 * loggers come from LogUtil.getTraceLogger, which takes a component name alone. Component names
 * follow one scheme: a ".msg." segment for message loggers and a ".trc." segment for trace
 * loggers, then an area suffix. Reading any logger field initializes the class, so every logger
 * below is built at that moment, not only the one asked for.
 */
package com.welnomex.common.util;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

/**
 * This class contains the loggers definitions.
 */
public class UIConstants
{
    /**
     * This is a compile-time constant, so the compiler inlines any reference to it, and using it
     * does not initialize the class or create the loggers below.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
                                           "5724-L62\n" +
                                           "\n" +
                                           "\n" +
                                           "(C) Copyright IBM Corp. 2005, 2009 All Rights Reserved.\n" +
                                           "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
                                           "\n" +
                                           " @(#)80   1.25.1.3   common/src/java/com/welnomex/common/util/UIConstants.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 1/10/09 19:27:12";

    /**
     * This is also a compile-time String constant, so the same inlining applies.
     */
    public static final String MAINT = "@(#)193377";

    // --------------- Audit logger component and message bundle name -----------------
    public final static String AUDIT_COMPONENT =
            "CYN.audit.ve";

    /**
     * This is the second argument to getMessageLogger below; getTraceLogger takes no bundle, which
     * is why the trace sections declare only a component name.
     */
    public final static String AUDIT_MSGS =
            "com.ibm.tivoli.common.resource.VeAuditLogMessages";

    /**
     * Static initializers run in textual order, and Java rejects a simple-name use of a static
     * field declared further down, so each logger must sit below the names it uses. If LogUtil
     * throws here, class initialization fails with ExceptionInInitializerError and every later use
     * of the class fails as well.
     */
    public final static IExtendedLogger AUDIT_LOGGER = LogUtil.getMessageLogger(AUDIT_COMPONENT, AUDIT_MSGS);

    // --------------- Problem Determination Events logger component and message bundle name --------------------------------------------------
    public static final String PROB_COMPONENT =
            "CYN.msg.ve.prob";
    /**
     * This bundle pairs only with PROB_COMPONENT in the message logger on the next statement.
     */
    public static final String PROB_MSGS =
            "com.ibm.tivoli.common.resource.ProblemDeterminMessages";
    public static final IExtendedLogger PROB_LOGGER = LogUtil.getMessageLogger(PROB_COMPONENT, PROB_MSGS);

    /**
     * This trace component is separate from the message component above, so the trace logger for
     * this area is obtained under its own name.
     */
    public static final String PROB_TRC_COMPONENT =
            "CYN.trc.ve.prob";
    /**
     * It is built from the component name alone, as every trace logger in this class is.
     */
    public static final IExtendedLogger PROB_TRC_LOGGER = LogUtil.getTraceLogger(PROB_TRC_COMPONENT);

    // --------------- Problem Determination EJB Events logger component and message bundle name --------------------------------------------------
    public static final String EJBPROB_COMPONENT =
            "CYN.msg.ve.ejbprob";
    /**
     * This is the bundle for the EJB problem-determination message logger. It follows the same
     * component-plus-bundle pairing as the PROB section.
     */
    public static final String EJBPROB_MSGS =
            "com.ibm.tivoli.common.resource.ProblemDeterminEJBMessages";
    public static final IExtendedLogger EJBPROB_LOGGER = LogUtil.getMessageLogger(EJBPROB_COMPONENT, EJBPROB_MSGS);

    /**
     * This trace name uses the same suffix as EJBPROB_COMPONENT but the ".trc." segment.
     */
    public static final String EJBPROB_TRC_COMPONENT =
            "CYN.trc.ve.ejbprob";
    public static final IExtendedLogger EJBPROB_TRC_LOGGER = LogUtil.getTraceLogger(EJBPROB_TRC_COMPONENT);

    // --------------- VE SAD logger component and message bundle name ------------------------------------------------------------------------
    public final static String SAD_MSG_COMPONENT =
            "CYN.msg.ve.sad";
    /**
     * In this section both component names are declared before the bundle, and the order among the
     * strings does not matter as long as all of them come before the loggers.
     */
    public final static String SAD_TRACE_COMPONENT =
            "CYN.trc.ve.sad";
    public final static String SAD_MSGS =
            "com.ibm.tivoli.common.resource.SADLogMessages";
    /**
     * The fully qualified LogUtil is the same class as the imported one, so this call is the same
     * as the shorter form used elsewhere.
     */
    public final static IExtendedLogger SAD_MSG_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getMessageLogger(SAD_MSG_COMPONENT, SAD_MSGS);
    /**
     * The trace logger uses SAD_TRACE_COMPONENT, not the message component.
     */
    public final static IExtendedLogger SAD_TRACE_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getTraceLogger(SAD_TRACE_COMPONENT);

    // --------------- VE PAR logger component and message bundle name ----------------------------------------------------------------
    public final static String PAR_MSG_COMPONENT =
            "CYN.msg.ve.par";
    /**
     * This is the trace name for the PAR area; it differs from PAR_MSG_COMPONENT only in its
     * ".trc." segment.
     */
    public final static String PAR_TRACE_COMPONENT =
            "CYN.trc.ve.par";
    public final static String PAR_MSGS =
            "com.ibm.tivoli.common.resource.PARLogMessages";
    /**
     * It pairs PAR_MSG_COMPONENT with PAR_MSGS in the same way as the SAD section.
     */
    public final static IExtendedLogger PAR_MSG_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getMessageLogger(PAR_MSG_COMPONENT, PAR_MSGS);
    public final static IExtendedLogger PAR_TRACE_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getTraceLogger(PAR_TRACE_COMPONENT);

    // --------------- VE Availability logger component and message bundle name --------------------------------------------------------------------------------------------------
    public static final String AVAIL_COMPONENT =
            "CYN.msg.ve.avail";
    public static final String AVAIL_MSGS =
            "com.ibm.tivoli.common.resource.AvailabilityMessages";
    public static final IExtendedLogger AVAIL_LOGGER = LogUtil.getMessageLogger(AVAIL_COMPONENT, AVAIL_MSGS);
    /**
     * This trace name is declared after AVAIL_LOGGER. That is allowed because AVAIL_LOGGER does
     * not use it, and the trace logger on the next statement comes after it.
     */
    public static final String AVAIL_TRC_COMPONENT =
            "CYN.trc.ve.avail";
    public static final IExtendedLogger AVAIL_TRC_LOGGER = LogUtil.getTraceLogger(AVAIL_TRC_COMPONENT);

    // --------------- VE EJB Availability logger component and message bundle name -----------------------------------------------------------------------------------------
    public static final String EJB_AVAIL_COMPONENT =
            "CYN.msg.ve.availejb";
    public static final String EJB_AVAIL_MSGS =
            "com.ibm.tivoli.common.resource.EJBAvailMessages";
    /**
     * The EJB availability message logger uses its own component and bundle, separate from the
     * AVAIL pair above.
     */
    public static final IExtendedLogger EJB_AVAIL_LOGGER =
            LogUtil.getMessageLogger(EJB_AVAIL_COMPONENT, EJB_AVAIL_MSGS);
    public static final String EJB_AVAIL_TRC_COMPONENT =
            "CYN.trc.ve.availejb";
    /**
     * This trace logger is built from EJB_AVAIL_TRC_COMPONENT alone.
     */
    public static final IExtendedLogger EJB_AVAIL_TRC_LOGGER =
            LogUtil.getTraceLogger(EJB_AVAIL_TRC_COMPONENT);

// --------------- VE Web Admin loggers component and message bundle name -----------------------------------------------------------------------------------------------------------------
    private static final String MSGS_WEB_ADMIN_COMPONENT =
            "CYN.msg.ve.admin";
    /**
     * The component and bundle names here are private, so code outside the class reaches this area
     * only through the two logger fields.
     */
    private static final String VE_WEB_ADMIN_MSGS =
            "com.ibm.tivoli.common.resource.AdminWebLogMessages";
    public static final IExtendedLogger ADMIN_WEB_MSG_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getMessageLogger(MSGS_WEB_ADMIN_COMPONENT, VE_WEB_ADMIN_MSGS);
    /**
     * This is private like the message names, so only ADMIN_WEB_TRC_LOGGER exposes it.
     */
    private static final String TRC_WEB_ADMIN_COMPONENT =
            "CYN.trc.ve.admin";
    public static final IExtendedLogger ADMIN_WEB_TRC_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getTraceLogger(TRC_WEB_ADMIN_COMPONENT);

    // --------------- VE EJB Admin logger component and message bundle name -----------------------------------------------------------------------------------------------------------------------------
    private static final String MSGS_EJB_ADMIN_COMPONENT =
            "CYN.msg.ve.adminejb";
    /**
     * Unlike the private message component and bundle beside it, this trace name is public.
     */
    public static final String TRCS_EJB_ADMIN_COMPONENT =
            "CYN.trc.ve.adminejb";
    private static final String VE_EJB_ADMIN_MSGS =
            "com.ibm.tivoli.common.resource.AdminEjbLogMessages";
    /**
     * It combines the two private names above, so only the resulting logger is visible outside the
     * class.
     */
    public static final IExtendedLogger ADMIN_EJB_MSG_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getMessageLogger(MSGS_EJB_ADMIN_COMPONENT, VE_EJB_ADMIN_MSGS);
    public static final IExtendedLogger ADMIN_EJB_TRC_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getTraceLogger(TRCS_EJB_ADMIN_COMPONENT);

    // --------------- VE Common logger component and message bundle name -----------------------------------------------------------------------------------------------------------------------------------------
    private static final String COMMON_MSG_COMPONENT =
            "CYN.msg.ve.common";
    /**
     * This is private, as is COMMON_MSG_COMPONENT, so only COMMON_MSG_LOGGER and COMMON_TRC_LOGGER
     * are reachable from outside.
     */
    private static final String VE_COMMON_MSGS =
            "com.ibm.tivoli.common.resource.CommonLogMessages";
    public static final IExtendedLogger COMMON_MSG_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getMessageLogger(COMMON_MSG_COMPONENT, VE_COMMON_MSGS);
    /**
     * The trace component is private as well; the public trace logger two statements down is the
     * only way to reach it.
     */
    private static final String COMMON_TRC_COMPONENT =
            "CYN.trc.ve.common";
    public static final IExtendedLogger COMMON_TRC_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getTraceLogger(COMMON_TRC_COMPONENT);

    // --------------- VE Method logger component and message bundle name ------------------------------------------------------------------------------------------
    public final static String METHOD_MSG_COMPONENT =
            "CYN.msg.ve.method";
    public final static String METHOD_TRACE_COMPONENT =
            "CYN.trc.ve.method";
    /**
     * This is the bundle for METHOD_MSG_LOGGER; the trace logger below takes only
     * METHOD_TRACE_COMPONENT.
     */
    public final static String METHOD_MSGS =
            "com.ibm.tivoli.common.resource.MethodLogMessages";
    public final static IExtendedLogger METHOD_MSG_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getMessageLogger(METHOD_MSG_COMPONENT, METHOD_MSGS);
    /**
     * Like the others, this trace logger is created during class initialization, before any caller
     * touches the method area.
     */
    public final static IExtendedLogger METHOD_TRACE_LOGGER =
            com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getTraceLogger(METHOD_TRACE_COMPONENT);

    //--------------- Alert Event EJB logger component and message bundle name --------------------------------------------------
    public static final String EJB_ALERTEVENT_COMPONENT =
            "CYN.msg.ve.alerteventejb";
    public static final String EJB_ALERTEVENT_MSGS =
            "com.ibm.tivoli.common.resource.EJBAlerteventMessages";
    /**
     * The alert-event area declares only a message logger; no trace component or trace logger is
     * declared for it.
     */
    public static final IExtendedLogger EJB_ALERTEVENT_LOGGER =
            LogUtil.getMessageLogger(EJB_ALERTEVENT_COMPONENT, EJB_ALERTEVENT_MSGS);

//--------------- Problem Center logger component and message bundle name --------------------------------------------------
    public static final String PROBLEM_COMPONENT =
            "CYN.msg.ve.problem";
    /**
     * This trace suffix ("problemcenter") differs from the message suffix ("problem"). Each logger
     * call takes its own name, so the two need not match.
     */
    public static final String PROBLEM_TRACE_COMPONENT =
            "CYN.trc.ve.problemcenter";
    public static final String PROBLEM_MSGS =
            "com.ibm.tivoli.common.resource.ProblemCenterMessages";
    public static final IExtendedLogger PROBLEM_MSG_LOGGER =
            LogUtil.getMessageLogger(PROBLEM_COMPONENT, PROBLEM_MSGS);
    /**
     * It is obtained with PROBLEM_TRACE_COMPONENT alone, with no bundle.
     */
    public static final IExtendedLogger PROBLEM_TRACE_LOGGER =
            LogUtil.getTraceLogger(PROBLEM_TRACE_COMPONENT);

// --------------- VE EJB Problem Center logger component and message bundle name --------------------------------------------------
    public static final String EJB_PROBLEMCENTER_COMPONENT =
            "CYN.msg.ve.problemcenterejb";
    public static final String EJB_PROBLEMCENTER_MSGS =
            "com.ibm.tivoli.common.resource.EJBProblemCenterMessages";
    /**
     * This message logger follows the standard pairing of component plus bundle.
     */
    public static final IExtendedLogger EJB_PROBLEMCENTER_LOGGER =
            LogUtil.getMessageLogger(EJB_PROBLEMCENTER_COMPONENT, EJB_PROBLEMCENTER_MSGS);

    public static final String EJB_PROBLEMCENTER_TRACE_COMPONENT =
            "CYN.trc.ve.problemcenterejb";
    /**
     * This is the last logger built during class initialization, because static fields are
     * initialized top to bottom.
     */
    public static final IExtendedLogger EJB_PROBLEMCENTER_TRACE_LOGGER =
            LogUtil.getTraceLogger(EJB_PROBLEMCENTER_TRACE_COMPONENT);

}
