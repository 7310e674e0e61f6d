/*
 * Stand-in for the data collector's native agent library (am_<vendor>_<version>): loaded with
 * -agentpath so that the JVM resolves the native methods of the boot class
 * com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap in it, and the JVMTI GC events of
 * the GC collector (JVMTIGCProcessor). Class loads reach the data collector through the
 * java.lang.instrument injector stand-in, not through this library.
 */
#include <jni.h>
#include <jvmti.h>
#include <stdlib.h>
#include <signal.h>
#include <errno.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <sys/time.h>

/* GC events for the GC collector's JVMTI source (JVMTIGCProcessor): the JVMTI GC start and finish
   times of the last collection, handed out by getGCEvent */
static jvmtiEnv *jvmti;
static jrawMonitorID gcMonitor;
static jlong gcStart, gcEnd;
static int gcPending, gcStarted;

static jlong nowMillis(void)
{
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (jlong) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void JNICALL gcStartEvent(jvmtiEnv *env)
{
	gcStart = nowMillis();
}

static void JNICALL gcFinishEvent(jvmtiEnv *env)
{
	(*env)->RawMonitorEnter(env, gcMonitor);
	gcEnd = nowMillis();
	gcPending = 1;
	(*env)->RawMonitorNotifyAll(env, gcMonitor);
	(*env)->RawMonitorExit(env, gcMonitor);
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
	jvmtiCapabilities caps = {0};
	jvmtiEventCallbacks callbacks = {0};
	if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_0) != JNI_OK)
		return JNI_ERR;
	caps.can_generate_garbage_collection_events = 1;
	(*jvmti)->AddCapabilities(jvmti, &caps);
	callbacks.GarbageCollectionStart = gcStartEvent;
	callbacks.GarbageCollectionFinish = gcFinishEvent;
	(*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof(callbacks));
	(*jvmti)->CreateRawMonitor(jvmti, "gc events", &gcMonitor);
	return JNI_OK;
}

static void enableGCEvents(jvmtiEventMode mode)
{
	(*jvmti)->SetEventNotificationMode(jvmti, mode, JVMTI_EVENT_GARBAGE_COLLECTION_START, NULL);
	(*jvmti)->SetEventNotificationMode(jvmti, mode, JVMTI_EVENT_GARBAGE_COLLECTION_FINISH, NULL);
}

JNIEXPORT void JNICALL
Java_com_ibm_tivoli_itcam_toolkit_ai_gccollector_JVMTIGCProcessor_startNative(JNIEnv *env, jclass clazz)
{
	(*jvmti)->RawMonitorEnter(jvmti, gcMonitor);
	gcStarted = 1;
	gcPending = 0;
	(*jvmti)->RawMonitorExit(jvmti, gcMonitor);
	enableGCEvents(JVMTI_ENABLE);
}

JNIEXPORT void JNICALL
Java_com_ibm_tivoli_itcam_toolkit_ai_gccollector_JVMTIGCProcessor_stopNative(JNIEnv *env, jclass clazz)
{
	enableGCEvents(JVMTI_DISABLE);
	(*jvmti)->RawMonitorEnter(jvmti, gcMonitor);
	gcStarted = 0;
	(*jvmti)->RawMonitorNotifyAll(jvmti, gcMonitor);
	(*jvmti)->RawMonitorExit(jvmti, gcMonitor);
}

/* Waits for the next collection: gcTimes gets its start and end time (ms); false once stopped */
JNIEXPORT jboolean JNICALL
Java_com_ibm_tivoli_itcam_toolkit_ai_gccollector_JVMTIGCProcessor_getGCEvent(JNIEnv *env, jclass clazz, jlongArray gcTimes)
{
	jlong times[2];
	jboolean got;
	(*jvmti)->RawMonitorEnter(jvmti, gcMonitor);
	while (gcStarted && !gcPending)
		(*jvmti)->RawMonitorWait(jvmti, gcMonitor, 0);
	got = gcStarted ? JNI_TRUE : JNI_FALSE;
	times[0] = gcStart;
	times[1] = gcEnd;
	gcPending = 0;
	(*jvmti)->RawMonitorExit(jvmti, gcMonitor);
	if (got)
		(*env)->SetLongArrayRegion(env, gcTimes, 0, 2, times);
	return got;
}

/* The real agent sends the GC cycles of its queue to the monitoring server, which is not here */
JNIEXPORT void JNICALL
Java_com_ibm_tivoli_itcam_toolkit_ai_gccollector_GCEventNativeAgent_putGCCycleToQueueNative(JNIEnv *env, jclass clazz,
	jlong startTime, jlong endTime, jint type, jlong heapUsed, jlong heapTotal)
{
}

/* The value of an environment variable, or null when it is not set */
JNIEXPORT jstring JNICALL
Java_com_ibm_tivoli_itcam_toolkit_ai_bcm_bootstrap_BcmBootstrap_getEnvNative(JNIEnv *env, jclass clazz, jstring name)
{
	const char *cname;
	const char *value;
	if (name == NULL)
		return NULL;
	cname = (*env)->GetStringUTFChars(env, name, NULL);
	if (cname == NULL)
		return NULL;
	value = getenv(cname);
	(*env)->ReleaseStringUTFChars(env, name, cname);
	return (value == NULL) ? NULL : (*env)->NewStringUTF(env, value);
}

JNIEXPORT jint JNICALL
Java_com_ibm_tivoli_itcam_toolkit_ai_bcm_bootstrap_BcmBootstrap_getCurrentProcessIdNative(JNIEnv *env, jclass clazz)
{
	return (jint) getpid();
}

JNIEXPORT jboolean JNICALL
Java_com_ibm_tivoli_itcam_toolkit_ai_bcm_bootstrap_BcmBootstrap_isProcessAliveNative(JNIEnv *env, jclass clazz, jint pid)
{
	if (pid <= 0)
		return JNI_FALSE;
	return (kill((pid_t) pid, 0) == 0 || errno == EPERM) ? JNI_TRUE : JNI_FALSE;
}

/* Makes the file readable and writable by everyone; returns 0, or the errno of the failure */
JNIEXPORT jint JNICALL
Java_com_ibm_tivoli_itcam_toolkit_ai_bcm_bootstrap_BcmBootstrap_setFileReadWriteNative(JNIEnv *env, jclass clazz, jstring fileName)
{
	const char *cname;
	struct stat st;
	int rc = 0;
	if (fileName == NULL)
		return EINVAL;
	cname = (*env)->GetStringUTFChars(env, fileName, NULL);
	if (cname == NULL)
		return ENOMEM;
	if (stat(cname, &st) != 0 || chmod(cname, st.st_mode | S_IRUSR | S_IWUSR | S_IRGRP | S_IWGRP | S_IROTH | S_IWOTH) != 0)
		rc = errno;
	(*env)->ReleaseStringUTFChars(env, fileName, cname);
	return rc;
}

/* The real agent binds the native methods of product classes defined in other class loaders; this
   stand-in has none to bind. */
JNIEXPORT void JNICALL
Java_com_ibm_tivoli_itcam_toolkit_ai_bcm_bootstrap_BcmBootstrap_defineNativeMethodsForClassNative(JNIEnv *env, jclass clazz, jclass target, jstring className)
{
}
