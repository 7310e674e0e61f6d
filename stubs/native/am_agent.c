/*
 * Stand-in for the data collector's native agent library (am_<vendor>_<version>): loaded with
 * -agentpath so that the JVM resolves the native methods of the boot class
 * com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap in it. Class loads reach the data
 * collector through the java.lang.instrument injector stand-in, not through this library.
 */
#include <jni.h>
#include <jvmti.h>
#include <stdlib.h>
#include <signal.h>
#include <errno.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/types.h>

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
	return JNI_OK;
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
