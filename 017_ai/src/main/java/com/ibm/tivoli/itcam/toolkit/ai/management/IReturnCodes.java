package com.ibm.tivoli.itcam.toolkit.ai.management;

/**
 * This interface defines return code values for use into the GPE.
 * 
 */
public interface IReturnCodes {

	final static String COPYRIGHT = 
	"Licensed Materials - Property of Example Vendor\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Example Vendor 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	/**
	 * ID and MAINT are identification strings held only as data. No code in these files reads
	 * them, so changing their text alters no behaviour shown here.
	 */
	final static String ID = "@(#)95 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/IReturnCodes.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:49:55";
	
	final static String MAINT = "@(#) 150689";

	// Common/General Error Return Codes
	final static int RC_OK                                   = 0;
	
	/**
	 * Failure codes start at 1 and run without gaps or repeats. These are compile-time constants,
	 * so the compiler copies their values into every class that uses them. Renumbering an existing
	 * code therefore leaves already-compiled callers with the old number until they are rebuilt;
	 * new codes go after the highest one instead.
	 */
	final static int RC_Rogue_Wave_Storage_Failure           = 1;
	final static int RC_Program_Exception_Shutdown           = 2;
	final static int RC_No_Storage_Available                 = 3;
	final static int RC_Too_Many_Locks_Acquired              = 4;
	final static int RC_Exception_Caught                     = 5;
	final static int RC_Deadlock_Condition_Averted           = 6;
	final static int RC_Cant_Find_Application_Server         = 7;
	final static int RC_Nothing_From_TakeSample              = 8;
	final static int RC_Cant_Find_Resource                   = 9;
	
	// Socket return codes
	final static int RC_Network_Subsystem_Down               = 10;
	final static int RC_Socket_Not_Connected                 = 11;
	final static int RC_Socket_Shutdown                      = 12;
	final static int RC_Virtual_Circuit_Terminated           = 13;
	final static int RC_Virtual_Circuit_Reset                = 14;
	final static int RC_Unknown_Socket_Error                 = 15;
	final static int RC_Socket_Connection_Terminated         = 16;

	/**
	 * A blank line splits the run here, but 17 follows 16 directly. The spacing is only visual and
	 * no value is skipped.
	 */
	final static int RC_Socket_Timeout                       = 17;
	final static int RC_Socket_Bad_Response                  = 18;
	final static int RC_Invalid_DataType_Received            = 19;
	final static int RC_Profiling_Already_Active              = 20;
	final static int RC_Requested_Profiling_Not_Active        = 21;
	final static int RC_Permission_To_Create_Socket_Denied   = 22;
	final static int RC_Descriptor_Table_Full                = 23;
	final static int RC_Insufficient_Memory_For_Socket       = 24;
	final static int RC_Insufficient_Streams_Available       = 25;
	final static int RC_Unsupported_Protocol                 = 26;
	final static int RC_Interrupted_By_Signal                = 27;
	final static int RC_Message_Too_Long                     = 28;
	final static int RC_Socket_IO_Error                      = 29;

	/**
	 * Values 30 through 69 form one unbroken block of forty codes. They must stay distinct,
	 * because a switch over return codes fails to compile if two case labels share a value.
	 */
	final static int RC_Socket_Request_Timeout               = 30;
	final static int RC_Fatal_Java_Exception_Occurred        = 31;
	final static int RC_PushLocalFrame_Error                 = 32;
	final static int RC_Socket_Is_Closed                     = 33;
	final static int RC_EPMClient_Not_Available              = 34;
	final static int RC_AppServer_Excluded_From_Monitoring   = 35;
	final static int RC_Register_Subnode_Failure             = 36;
	final static int RC_Invalid_JVMStart_Command             = 37;
	final static int RC_JVMStart_Bad_AppServer_Name          = 38;
	final static int RC_Start_AppServer_Bad_Name             = 39;
	final static int RC_Stop_AppServer_Bad_Name              = 40;
	final static int RC_AppServer_Not_Running                = 41;
	final static int RC_Unable_To_Open_File                  = 42;
	final static int RC_Unable_To_Start_Process              = 43;
	final static int RC_Pipe_Failed                          = 44;
	final static int RC_KRA_Framework_Error                  = 45;
	final static int RC_Config_Parms_Missing                 = 46;
	final static int RC_Not_Authorized                       = 47;
	final static int RC_Cant_Find_WAS_Path                   = 48;
	final static int RC_Cant_Locate_CreateJavaVM_Function    = 49;
	final static int RC_Cant_Find_Java_Shared_Library        = 50;
	final static int RC_Cant_Locate_EPMClient_Class          = 51;
	final static int RC_Invalid_Command                      = 52;
	final static int RC_AppServer_Not_Stopped                = 53;
	final static int RC_Profiler_Not_Supported_On_This_Platform = 54;
	final static int RC_Profiler_Library_Not_Installed       = 55;
	final static int RC_Conflicting_AppServer_Initialization_Parms  = 56;
	final static int RC_AppServer_Initialization_Parms_Already_Setup = 57;
	final static int RC_Invalid_Profiler_Collection_Type     = 58;
	final static int RC_Cant_Find_String_Class               = 59;
	final static int RC_Cant_Build_String_Array               = 60;
	final static int RC_Recoverable_Java_Exception_Occurred   = 61;
	final static int RC_SETIL_Incorrect_Num_Parms            = 62;
	final static int RC_SETIL_Invalid_Instrumentation_Level  = 63;
	final static int RC_SETIL_ILType_Invalid                 = 64;
	final static int RC_ProfErr_Stop_DueTo_Class_Load        = 65;
	final static int RC_ProfErr_Cant_Locate_Background_Env    = 66;
	final static int RC_ProfErr_Cant_Find_System_Class        = 67;
	final static int RC_ProfErr_Cant_Find_GetProperties_Method = 68;
	final static int RC_ProfErr_Cant_Get_Java_Property        = 69;

	/**
	 * The block from 70 to 89 continues the sequence. Each name maps to exactly one value, so a
	 * reported code of 72 means RC_KillThread_ThreadId_Not_Found and nothing else.
	 */
	final static int RC_ProfErr_Compiler_Property_Not_None    = 70;
	final static int RC_KillThread_Another_Thread_Kill_Pending = 71;
	final static int RC_KillThread_ThreadId_Not_Found        = 72;
	final static int RC_ProfErr_Java_Exception_Occurred       = 73;
	final static int RC_ProfErr_Cant_Find_Thread_Class        = 74;
	final static int RC_ProfErr_Cant_Find_Stop_Method         = 75;
	final static int RC_KillThread_ThreadId_Missing          = 76;
	final static int RC_Cant_Copy_Properties_File            = 77;
	final static int RC_Cant_Open_Input_Prop_File            = 78;
	final static int RC_Cant_Open_Output_Prop_File           = 79;
	final static int RC_Unexpected_WSCP_Output               = 80;
	final static int RC_End_Of_File                          = 81;
	final static int RC_Profiler_Cant_Run_On_This_Java        = 82;
	final static int RC_Java_AttachCurrentThread_Failed       = 83;
	final static int RC_Java_Process_Asynchronous_Handler_Not_Available = 84;
	final static int RC_Unable_To_Start_Logstream             = 85;
	final static int RC_Unable_To_Get_Logstream_Data          = 86;
	final static int RC_Unable_To_Start_Master_Console        = 87;
	final static int RC_Unable_To_Start_SMF_Collection        = 88;
	final static int RC_Cant_Find_Globals_Class              = 89;

	/**
	 * Codes 90 to 99 close the two-digit range. The next value, 100, is the first with three
	 * digits, so any fixed two-digit formatting of these codes would break from there.
	 */
	final static int RC_Cant_Find_Instrumenter_Class          = 90;
	final static int RC_Cant_Find_Logger_Class               = 91;
	final static int RC_Cant_Register_Native_Functions        = 92;
	final static int RC_Cant_Find_MaskList_Class             = 93;
	final static int RC_Cant_Find_Chooser_Class              = 94;
	final static int RC_Workload_Analysis_Not_Active          = 95;
	final static int RC_AppTrace_Not_Active                  = 96;
	final static int RC_Invalid_CollectWorkload_Command      = 97;
	final static int RC_Invalid_StartAppTrace_Command        = 98;
	final static int RC_Invalid_StopAppTrace_Command         = 99;

	final static int RC_Invalid_DeleteAppTrace_Command       = 100;
	final static int RC_Invalid_SetExceptionWorkload_Command = 101;
	final static int RC_FailedToGetTraceID                   = 102;
	final static int RC_AppTraceAlreadActive                 = 103;
	final static int RC_ProfilerBuildLevelIncompatibleWithAgent  = 104;
	final static int RC_WorkAnalysisBuildLevelIncompatibleWithAgent = 105;
	final static int RC_AppTrace_IOException                 = 106;
	final static int RC_AppTrace_Failed_Getting_Summary      = 107;
	final static int RC_Socket_Connection_Reset_By_Peer      = 108;
	final static int RC_Invalid_SetupProfiler_Command        = 109;
	final static int RC_Profiler_Not_Active                  = 110;
	final static int RC_Profiler_Some_Collection_Not_Supported = 111;
	final static int RC_Bad_Start_Trace_Mask                 = 112;
	final static int RC_Invalid_Agent_XML_File               = 113;
	final static int RC_SETIL_Wrong_WAS_Resource            = 114;
	final static int RC_Invalid_GCCollect_Command            = 115;
	final static int RC_GCCollect_LogFile_Not_Specified      = 116;  
	final static int RC_GCCollect_Unable_To_Open_LogFile     = 117;  
	final static int RC_GCCollect_Unable_To_Capture          = 118; 
	final static int RC_GCCollect_Native_Library_Not_Available  = 119;  
	final static int RC_GCCollect_Unexpected_Exception          = 120;   
	
	final static int RC_Class_Not_Found                      = 121;
	// properties are invalid, can't set profiler
	final static int RC_Prof_Invalid_Profiler_Parm           = 122;
	/**
	 * RC_Invalid_GC_Collect_Parm at 123 and RC_Invalid_GCCollect_Command at 115 are different
	 * values despite their similar names. A check against one does not match the other.
	 */
	final static int RC_Invalid_GC_Collect_Parm              = 123;
	final static int RC_WASConfig_Setup_DMGR_Offline         = 124;
	final static int RC_WASCONFIG_Setup_Cannot_Modify_Master_Repository = 125;
	final static int RC_WASCONFIG_Setup_Conflict_Modification = 126;
	final static int RC_Invalid_CollectHeapData_Command      = 127;
	final static int RC_Invalid_SetInFlightThreshold_Command = 128;
	final static int RC_Invalid_SetCapturePercent_Command    = 129;
	final static int RC_AppServer_Cannot_Modify_Existing_JVM_Configuration = 130;
	final static int RC_AppServer_Unsupported_WAS_Version    = 131;
	final static int RC_Invalid_SetMonitorAccessCollection_Command = 132;
	final static int RC_Require_WorkloadCollection                  = 133;
	final static int RC_Incompatible_Agent					 = 134;
	final static int RC_Error_Parsing_Instrumentation_File	 = 135;
	final static int RC_Invalid_RefreshInstrumentation_Command	 = 136;
	final static int RC_Timeout_Waiting_For_RemoteJVM_Ping      = 137;
	final static int RC_Remote_PMIClient_Already_Exists         = 138;
	final static int RC_Unexpected_Data_Received                = 139;
	final static int RC_Unconnected_Remote_PMIClient            = 140;
	final static int RC_RemoteJVM_Does_Not_Exist                = 141;
	final static int RC_PMIException_Caught                     = 142;

	/**
	 * The numbering runs from 142 to 143 across the blank line, and codes 143 through 156 follow
	 * one per line with no gaps.
	 */
	final static int RC_Fatal_PMIException_Caught               = 143;
	final static int RC_ClassCastException                      = 144;
	final static int RC_Unresolvable_Method                     = 145;
	final static int RC_IllegalAccessException                  = 146;
	final static int RC_InvocationTargetException               = 147;
	final static int RC_SETIL_Not_on_Base_Server                = 148;
	final static int RC_Historical_Data_Not_Available           = 149;
	final static int RC_PMI_Not_Enabled                         = 150;
	final static int RC_PMIClient_Not_Fully_Initialized         = 151;
	final static int RC_PMIClient_Token_Missing                 = 152;
	final static int RC_PMIClient_Token_Invalid                 = 153;
	final static int RC_PMI_Not_Functional                      = 154;
	final static int RC_Invalid_DiscoverServers_Command        = 155;
	final static int RC_Unable_To_Create_Socket_Subtask        = 156;
	
	final static int RC_Instrumentation_File_Cannot_Contain_Directory_Path        = 157;
	final static int RC_Instrumentation_File_Specified_Doesnot_Exist             = 158;
	
	final static int RC_SETIL_Not_Supported                     = 159;
	
	final static int RC_Cell_or_Node_Manager_Not_Available      = 160;
	
	final static int RC_No_Applications_Restarted               = 161;
	
	final static int RC_App_Restart_Not_Supported               = 162;
	
	final static int RC_AppTrace_File_Not_Closed                = 163;
	final static int RC_AppTraceBuildLevelIncompatibleWithAgent = 164;
	
	final static int RC_Invalid_Request_Type                    = 165;
	final static int RC_User_Not_Authenticated                  = 166;
	
	final static int RC_RefreshInstrumentation_Invalid_AppMask  = 167;
	/**
	 * RC_Start_Already_InProcess (168) and RC_Profiling_Already_Active (20) are separate values
	 * despite similar wording. A caller comparing a result must use the exact constant.
	 */
	final static int RC_Start_Already_InProcess                 = 168;
	
	final static int RC_Remote_PMI_Request_Timeout              = 169;
	final static int RC_Remote_PMI_Request_Pending              = 170;
	
	/**
	 * RC_Service_Task_Shutting_Down holds 171, the highest code, so the interface defines 172
	 * values from 0 to 171. An array indexed directly by code would need length 172, and the next
	 * new code would take 172.
	 */
	final static int RC_Service_Task_Shutting_Down              = 171;

}
