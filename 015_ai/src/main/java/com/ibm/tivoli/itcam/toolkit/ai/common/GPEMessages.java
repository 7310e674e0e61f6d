/*
 * Maps message keys to log text for the Generic Probe Engine as a ListResourceBundle. Each public
 * String constant is a key whose value is its own name, and the static contents table pairs each
 * key with its text. MessageFormatter loads this bundle by its fully qualified name. Through
 * ResourceBundle.getString it either returns the raw text or passes it to MessageFormat, which
 * fills {0} and {1} from a String array. A caller passes one of these constants as the key, so
 * each constant used that way needs a matching row in contents.
 */
package com.ibm.tivoli.itcam.toolkit.ai.common;

import java.util.ListResourceBundle;

/**
 * This class defines the various messages that will be written to either the
 * text log file or the Windows Events log in the event that these errors occur
 * in the GPE.
 */
public class GPEMessages extends ListResourceBundle {

    /**
     * Not a message key: it has no row in contents, so looking it up through the bundle throws
     * MissingResourceException.
     */
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM 5724-L62 (C) Copyright IBM Corp. 2005 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    /**
     * Holds the same fully qualified name that MessageFormatter passes to
     * ResourceBundle.getBundle, but it is also not a key in contents.
     */
    public static final String CLASS_NAME = "com.ibm.tivoli.itcam.toolkit.ai.common.GPEMessages";

    // ///////////////////////////////////////////////////////////////////////
    // Base initialization related messages
    // ///////////////////////////////////////////////////////////////////////
    public static final String BASE_OBJECT_ACTIVE = "BASE_OBJECT_ACTIVE";
    /**
     * Takes one argument: with {"Init"} the text becomes "CYNPE0002I Generic Probe Engine
     * initialized startup class Init ", keeping the trailing space from the table.
     */
    public static final String STARTUP_CLASS_ACTIVE = "STARTUP_CLASS_ACTIVE";
    /**
     * Has no placeholder, so the one-argument getString returns it exactly as stored.
     */
    public static final String BASE_SHUTDOWN = "BASE_SHUTDOWN";
    /**
     * Takes two arguments in order, component name then class: {"a","b"} gives "... runtime
     * component a class b ". With only one element, MessageFormat leaves "{1}" in the output as
     * written.
     */
    public static final String COMPONENT_INITIALIZED = "COMPONENT_INITIALIZED";

    // ///////////////////////////////////////////////////////////////////////
    // MBean related messages
    // ///////////////////////////////////////////////////////////////////////
    public static final String MBEAN_MANAGER_ACTIVE = "MBEAN_MANAGER_ACTIVE";
    /**
     * Fills a single {0} with the MBean name, as MBEAN_ENGINE_INITIALIZED does with the engine;
     * MBEAN_MANAGER_ACTIVE has no placeholder.
     */
    public static final String MBEAN_REGISTERED = "MBEAN_REGISTERED";
    public static final String MBEAN_ENGINE_INITIALIZED = "MBEAN_ENGINE_INITIALIZED";
    /**
     * The parse error goes at {0} and the file at {1}, so the argument array must list the error
     * first and the file second.
     */
    public static final String XML_PARSING_ERROR = "XML_PARSING_ERROR";
    /**
     * Fills {0} with the aspect definition and {1} with the abstract pointcut name that lacks a
     * concretizePointcut.
     */
    public static final String NO_CONCRETIZER_DEFINED = "NO_CONCRETIZER_DEFINED";
    /**
     * The created and failed messages share one layout, server class at {0} and default domain
     * name at {1}, so the same argument array serves either outcome.
     */
    public static final String MBEAN_SERVER_CREATED = "MBEAN_SERVER_CREATED";
    public static final String MBEAN_SERVER_CREATION_FAILED = "MBEAN_SERVER_CREATION_FAILED";

    /**
     * These keys are the message codes themselves, and each text repeats its code as a prefix,
     * unlike the base and MBean keys, whose texts carry separate CYNPE codes.
     */
    public static final String CYND6011E = "CYND6011E";
    /**
     * Has no placeholder; any arguments passed with it are ignored by MessageFormat.
     */
    public static final String CYND6004E = "CYND6004E";
    /**
     * Takes one argument at {0}, which the text presents as the other place the GC log file name
     * could have been given.
     */
    public static final String CYND6005E = "CYND6005E";
    /**
     * The only code here with a W suffix; the others in this group end in E.
     */
    public static final String CYND6033W = "CYND6033W";

    /**
     * Takes no arguments; the text points to the tracing log for detail.
     */
    public static final String CYND6006E = "CYND6006E";

    // ///////////////////////////////////////////////////////////////////////
    // Aspect related messages
    // ///////////////////////////////////////////////////////////////////////
    public static final String ASPECT_NAME_IS_MISSING = "ASPECT_NAME_IS_MISSING";
    /**
     * Aspect, type and class loader texts carry no code prefix and no placeholder.
     */
    public static final String TYPE_NAME_IS_MISSING = "TYPE_NAME_IS_MISSING";

    // ///////////////////////////////////////////////////////////////////////
    // ClassLoader related messages
    // ///////////////////////////////////////////////////////////////////////
    public static final String CLASS_LOADER_CLASS_NAME_MISSING = "CLASS_LOADER_CLASS_NAME_MISSING";

    // ///////////////////////////////////////////////////////////////////////
    // Configuration validation messages
    // ///////////////////////////////////////////////////////////////////////
    public final static String INVALID_POLL_TIME = "INVALID_POLL_TIME";
    /**
     * Echoes the rejected value at {0}: {"-5"} gives "Invalid inactiveTime value -5", with no
     * colon, unlike the waitFor messages.
     */
    public final static String INVALID_INACTIVE_TIME = "INVALID_INACTIVE_TIME";
    public final static String INVALID_CLASS_SELECTION_DEFINITION = "INVALID_CLASS_SELECTION_DEFINITION";
    /**
     * Shows the rejected value after a colon at {0}; the MISSING_WAITFOR keys below take no
     * argument because there is no value to show.
     */
    public final static String INVALID_WAITFOR_VALUE = "INVALID_WAITFOR_VALUE";
    public final static String MISSING_WAITFOR_VALUE = "MISSING_WAITFOR_VALUE";
    public final static String MISSING_WAITFORLOGMESSAGE_VALUE = "MISSING_WAITFORLOGMESSAGE_VALUE";
    public final static String MISSING_WAITFORLOGFILE_VALUE = "MISSING_WAITFORLOGFILE_VALUE";
    /**
     * Puts the property name at {0}: {"p"} gives "Property p is not defined".
     */
    public final static String UNDEFINED_PROPERTY = "UNDEFINED_PROPERTY";
    public final static String MISSING_WAITFORCLASSLOAD_VALUE = "MISSING_WAITFORCLASSLOAD_VALUE";
    public final static String MISSING_WAITFORMETHOD_VALUE = "MISSING_WAITFORMETHOD_VALUE";
    /**
     * Takes the rejected waitForMethod value at {0}.
     */
    public final static String INVALID_WAITFORMETHOD_VALUE = "INVALID_WAITFORMETHOD_VALUE";

    /**
     * MBean class and name have separate keys, so a definition missing both may produce both
     * messages.
     */
    public final static String MISSING_DEFINEDMBEAN_CLASS = "MISSING_DEFINEDMBEAN_CLASS";
    public final static String MISSING_DEFINEDMBEAN_NAME = "MISSING_DEFINEDMBEAN_NAME";
    public final static String MISSING_CUSTOMEDGEREQUESTNAME = "MISSING_CUSTOMEDGEREQUESTNAME";
    public final static String MISSING_CUSTOMEDGEREQUESTMETHODNAME = "MISSING_CUSTOMEDGEREQUESTMETHODNAME";
    /**
     * Lookup matches the whole key string, so callers must use this constant rather than retyping
     * the key.
     */
    public final static String INVALID_DEFAUULTENABLED_VALUE = "INVALID_DEFAUULTENABLED_VALUE";

    /**
     * A distinct key from MISSING_REMEMBERED_OBJECT_CLASS, with different text that does not name
     * rememberedContextObject.
     */
    public final static String MISSING_REMEMBEREDOBJECTCLASS = "MISSING_REMEMBEREDOBJECTCLASS";
    public final static String MISSING_IMPLEMENTSINTERFACE = "MISSING_IMPLEMENTSINTERFACE";
    public final static String MISSING_INPUTPARMNUMBER = "MISSING_INPUTPARMNUMBER";
    /**
     * Echoes the rejected value after a colon; arguments are strings, so {"x"} yields "Invalid
     * inputParmNumber value: x".
     */
    public final static String INVALID_INPUTPARMNUMBER = "INVALID_INPUTPARMNUMBER";
    public final static String MISSING_CONTEXTPARMNUMBER = "MISSING_CONTEXTPARMNUMBER";
    /**
     * Same layout as INVALID_INPUTPARMNUMBER, with the rejected value at {0}.
     */
    public final static String INVALID_CONTEXTPARMNUMBER = "INVALID_CONTEXTPARMNUMBER";
    /**
     * Its text names the rememberedObjectClass tag inside rememberedContextObject.
     */
    public final static String MISSING_REMEMBERED_OBJECT_CLASS = "MISSING_REMEMBERED_OBJECT_CLASS";

    public final static String MISSING_RUNTIME_COMPONENT_NAME = "MISSING_RUNTIME_COMPONENT_NAME";
    /**
     * Name and className of a runtime component have separate keys and texts.
     */
    public final static String MISSING_RUNTIME_COMPONENT_CLASS_NAME = "MISSING_RUNTIME_COMPONENT_CLASS_NAME";
    public final static String MISSING_SPECIAL_PROCESSING_COMPONENT_NAME = "MISSING_SPECIAL_PROCESSING_COMPONENT_NAME";
    public final static String MISSING_STARTUP_CLASS_NAME = "MISSING_STARTUP_CLASS_NAME";

    /**
     * Takes no argument; the text names methodSelection and abstractPointcut.
     */
    public final static String METHOD_SELECTION_WITH_NO_ABSTRACT_POINTCUT = "METHOD_SELECTION_WITH_NO_ABSTRACT_POINTCUT";
    public final static String ABSTRACT_ASPECT_CLASSNAME_IS_MISSING = "ABSTRACT_ASPECT_CLASSNAME_IS_MISSING";
    public final static String ABSTRACT_ASPECT_METHODNAME_IS_MISSING = "ABSTRACT_ASPECT_METHODNAME_IS_MISSING";
    public final static String IMPLEMENTS_NAME_MISSING = "IMPLEMENTS_NAME_MISSING";
    public final static String EXTENDS_NAME_MISSING = "EXTENDS_NAME_MISSING";
    public final static String ALLOCATING_CLASS_NAME_MISSING = "ALLOCATING_CLASS_NAME_MISSING";
    public final static String ABSTRACT_ASPECT_ALLOCATED_CLASS_NAME_IS_MISSING = "ABSTRACT_ASPECT_ALLOCATED_CLASS_NAME_IS_MISSING";
    /**
     * The only placeholder among the abstract aspect messages: the rejected includeTrivial value
     * goes at {0}.
     */
    public final static String ABSTRACT_ASPECT_INCLUDE_TRIVIAL_INVALID = "ABSTRACT_ASPECT_INCLUDE_TRIVIAL_INVALID";
    public final static String ABSTRACT_ASPECT_LOCKING_CLASS_IS_MISSING = "ABSTRACT_ASPECT_LOCKING_CLASS_IS_MISSING";
    /**
     * The dynamic system class name and its jarFile have separate keys, so each can be reported on
     * its own.
     */
    public final static String DEFINE_DYNAMIC_SYSTEM_CLASS_NAME_MISSING = "DEFINE_DYNAMIC_SYSTEM_CLASS_NAME_MISSING";
    public final static String DEFINE_DYNAMIC_SYSTEM_CLASS_JARFILE_MISSING = "DEFINE_DYNAMIC_SYSTEM_CLASS_JARFILE_MISSING";

    /**
     * Texts that are formatted go through MessageFormat, where a single quote starts a quoted
     * section; no text in the table contains one.
     */
    public final static String REQUEST_MAPPER_MISSING_TYPE_NAME = "REQUEST_MAPPER_MISSING_TYPE_NAME";
    /**
     * Its text names the uri field of httpRequestMapper inside requestMapperDefinition.
     */
    public final static String REQUEST_MAPPER_MISSING_HTTP_MAPPER = "REQUEST_MAPPER_MISSING_HTTP_MAPPER";

    /**
     * Returns an array of Objects containing the resource bundle message key and
     * string.
     * 
     * @return the arrays of Strings containing the key names and translations
     * 
     */

    public Object[][] getContents() {
        // Returns the shared static array itself. ListResourceBundle reads it when the bundle is
        // first loaded: a later duplicate key replaces an earlier one, and a null key or value
        // raises NullPointerException.
        return contents;
    }

    /**
     * The object containing the message keys and text
     */
    private static final Object contents[][] = {
            // base initialization related messages
            { BASE_OBJECT_ACTIVE,
                    "CYNPE0001I Generic Probe Engine Runtime Environment is now initialized" },
            { STARTUP_CLASS_ACTIVE,
                    "CYNPE0002I Generic Probe Engine initialized startup class {0} " },

            { BASE_SHUTDOWN, "CYNPE0003I Generic Probe Engine shutdown initiated" },
            { COMPONENT_INITIALIZED,
                    "CYNPE0004I Generic Probe Engine initialized runtime component {0} class {1} " },

            // MBean related messages
            { MBEAN_MANAGER_ACTIVE, "CYNPE0005I MBean Manager has been initialized" },
            { MBEAN_REGISTERED, "CYNPE0006I MBean Manager registered MBean {0} " },
            { MBEAN_ENGINE_INITIALIZED,
                    "CYNPE0007I MBean Manager loaded the registration engine {0} " },

            { XML_PARSING_ERROR,
                    "CYNPE0008E XML parsing error occurred: {0} parsing file {1} " },
            { NO_CONCRETIZER_DEFINED,
                    "CYNPE0009E Aspect definition {0} is defined with abstract pointcut {1} but has no concretizePointcut definition" },
            { MBEAN_SERVER_CREATED,
                    "CYNPE0010I MBean manager created MBean server with class  {0}  and default domain name  {1}  " },
            { MBEAN_SERVER_CREATION_FAILED,
                    "CYNPE0011E MBean manager was unable to create MBean server with class  {0}  and default domain name  {1}  " },
            { CYND6011E, "CYND6011E Cannot open the GC Log file: {0} " },
            { CYND6004E, "CYND6004E GC logging is not enabled." },
            { CYND6005E,
                    "CYND6005E GC Log file name is not specified in JVM parameters or in {0} " },
            { CYND6033W, "CYND6033W Skip the incomplete GC event." }, { CYND6006E,
                    "CYND6006E Error during Regexp subsystem initialization. Refer to the tracing log." },

            // Aspect related messages
            { ASPECT_NAME_IS_MISSING, "Aspect Name is missing" },
            { TYPE_NAME_IS_MISSING, "Type Name is missing" },

            // ClassLoader related messages
            { CLASS_LOADER_CLASS_NAME_MISSING, "ClassLoader class name is missing" },
            // Configuration validation messages
            { INVALID_POLL_TIME, "Invalid pollTime value {0}" },
            { INVALID_INACTIVE_TIME, "Invalid inactiveTime value {0}" },
            { INVALID_CLASS_SELECTION_DEFINITION, "Invalid class selection definition" },
            { INVALID_WAITFOR_VALUE, "Invalid waitFor value: {0}" },
            { MISSING_WAITFOR_VALUE, "Missing waitFor value" },
            { MISSING_WAITFORLOGMESSAGE_VALUE, "Missing waitForLogMessage value" },
            { MISSING_WAITFORLOGFILE_VALUE, "Missing waitForLogFile value" },
            { UNDEFINED_PROPERTY, "Property {0} is not defined" },
            { MISSING_WAITFORCLASSLOAD_VALUE, "Missing waitForClassLoad value" },
            { MISSING_WAITFORMETHOD_VALUE, "Missing waitForMethod value" },
            { INVALID_WAITFORMETHOD_VALUE, "Invalid waitForMethod value: {0}" },

            { MISSING_DEFINEDMBEAN_CLASS, "Defined MBean class name is missing" },
            { MISSING_DEFINEDMBEAN_NAME, "Defined MBean name is missing" },
            { MISSING_CUSTOMEDGEREQUESTNAME, "Custom edge request requestName is missing" },
            { MISSING_CUSTOMEDGEREQUESTMETHODNAME,
                    "Custom edge request methodName is missing" },
            { INVALID_DEFAUULTENABLED_VALUE, "Invalid defaultEnabled value: {0}" },

            { MISSING_REMEMBEREDOBJECTCLASS, "rememberedObjectClass is missing" },
            { MISSING_IMPLEMENTSINTERFACE, "implementsInterface is missing" },
            { MISSING_INPUTPARMNUMBER,
                    "inputParmNumber tag is missing for rememberedContextObject" },
            { INVALID_INPUTPARMNUMBER, "Invalid inputParmNumber value: {0}" },
            { MISSING_CONTEXTPARMNUMBER,
                    "contextParmNumber tag is missing for rememberedContextObject" },
            { INVALID_CONTEXTPARMNUMBER, "Invalid contextParmNumber value: {0}" },
            { MISSING_REMEMBERED_OBJECT_CLASS,
                    "rememberedObjectClass tag is missing for rememberedContextObject" },

            { MISSING_RUNTIME_COMPONENT_NAME, "Runtime Component name is missing" },
            { MISSING_RUNTIME_COMPONENT_CLASS_NAME,
                    "Runtime Component className is missing" },
            { MISSING_SPECIAL_PROCESSING_COMPONENT_NAME,
                    "Special Processing Component name is missing" },
            { MISSING_STARTUP_CLASS_NAME, "StartupClass className is missing" },

            { METHOD_SELECTION_WITH_NO_ABSTRACT_POINTCUT,
                    "methodSelection specified with no abstractPointcut" },
            { ABSTRACT_ASPECT_CLASSNAME_IS_MISSING, "methodSelection className is missing" },
            { ABSTRACT_ASPECT_METHODNAME_IS_MISSING,
                    "methodSelection methodName is missing" },
            { IMPLEMENTS_NAME_MISSING, "Implements parameter is missing" },
            { EXTENDS_NAME_MISSING, "Extends parameter is missing" },
            { ALLOCATING_CLASS_NAME_MISSING, "allocatingClassName parameter is missing" },
            { ABSTRACT_ASPECT_ALLOCATED_CLASS_NAME_IS_MISSING,
                    "heapAllocationTarget allocatedClassName is missing" },
            { ABSTRACT_ASPECT_INCLUDE_TRIVIAL_INVALID, "Invalid includeTrivial value: {0}" },
            { ABSTRACT_ASPECT_LOCKING_CLASS_IS_MISSING, "lockingClass parameter is missing" },
            { DEFINE_DYNAMIC_SYSTEM_CLASS_NAME_MISSING,
                    "defineDynamicJavaSystemClass name value is missing" },
            { DEFINE_DYNAMIC_SYSTEM_CLASS_JARFILE_MISSING,
                    "defineDynamicJavaSystemClass jarFile value is missing" },

            { REQUEST_MAPPER_MISSING_TYPE_NAME,
                    "requestMapperDefinition type field is missing" },
            { REQUEST_MAPPER_MISSING_HTTP_MAPPER,
                    "requestMapperDefinition httpRequestMapper uri field is missing" } };
}
