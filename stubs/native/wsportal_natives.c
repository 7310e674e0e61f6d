/*
 * Stand-in for the native agent's portal side: the native methods of
 * com.welnomex.wsportal.PortalUtils. The real agent hands the portal PMI aggregates to the portal
 * server sensor; this stand-in writes each published aggregate as one line to the file named by
 * the Java system property portal.pmi.output (appended), or to standard error when it is not set.
 * The per-request debug events (portlet, page, authorization, ... start/end) have plain bodies.
 * Build it into the agent library (gcc -shared -fPIC with the JDK's include directories), or load
 * it with System.load.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>

static void publish(JNIEnv *env, const char *fmt, ...)
{
	FILE *out = NULL;
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = systemClass == NULL ? NULL :
		(*env)->GetStaticMethodID(env, systemClass, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	va_list args;
	if (getProperty != NULL) {
		jstring key = (*env)->NewStringUTF(env, "portal.pmi.output");
		jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty, key);
		if (value != NULL) {
			const char *path = (*env)->GetStringUTFChars(env, value, NULL);
			if (path != NULL) {
				out = fopen(path, "a");
				(*env)->ReleaseStringUTFChars(env, value, path);
			}
		}
	}
	va_start(args, fmt);
	vfprintf(out != NULL ? out : stderr, fmt, args);
	va_end(args);
	if (out != NULL)
		fclose(out);
	else
		fflush(stderr);
}

#define AGGREGATE(NAME, LABEL) \
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_##NAME(JNIEnv *env, jclass clazz, jint count, jlong avgTime) \
{ \
	publish(env, "PortalPmi %s count=%d avgTime=%lld\n", LABEL, (int) count, (long long) avgTime); \
}

AGGREGATE(sendLoginData, "Login")
AGGREGATE(sendAccessControlData, "AccessControl")
AGGREGATE(sendGatewayServletData, "GatewayServlet")
AGGREGATE(sendModelBuildingData, "ModelBuilding")
AGGREGATE(sendPageLoadingData, "PageLoading")

JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_sendCredentialVaultData(JNIEnv *env, jclass clazz,
	jint getCredentialCount, jlong getCredentialAvgTime, jint setCredentialBinaryCount, jlong setCredentialBinaryAvgTime,
	jint setCredentialUserPasswordCount, jlong setCredentialUserPasswordAvgTime, jint createSlotCount, jlong createSlotAvgTime,
	jint deleteSlotCount, jlong deleteSlotAvgTime)
{
	publish(env, "PortalPmi CredentialVault getCredential=%d/%lld setCredentialBinary=%d/%lld setCredentialUserPassword=%d/%lld createSlot=%d/%lld deleteSlot=%d/%lld\n",
		(int) getCredentialCount, (long long) getCredentialAvgTime, (int) setCredentialBinaryCount, (long long) setCredentialBinaryAvgTime,
		(int) setCredentialUserPasswordCount, (long long) setCredentialUserPasswordAvgTime, (int) createSlotCount, (long long) createSlotAvgTime,
		(int) deleteSlotCount, (long long) deleteSlotAvgTime);
}

JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_sendContentAccessData(JNIEnv *env, jclass clazz,
	jint getInputStreamCount, jlong getInputStreamAvgTime, jint getMarkupCount, jlong getMarkupAvgTime,
	jint getURLCount, jlong getURLAvgTime, jint includeCount, jlong includeAvgTime)
{
	publish(env, "PortalPmi ContentAccess getInputStream=%d/%lld getMarkup=%d/%lld getURL=%d/%lld include=%d/%lld\n",
		(int) getInputStreamCount, (long long) getInputStreamAvgTime, (int) getMarkupCount, (long long) getMarkupAvgTime,
		(int) getURLCount, (long long) getURLAvgTime, (int) includeCount, (long long) includeAvgTime);
}

JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_startPortletRequest(JNIEnv *env, jclass clazz, jstring portletName, jstring moduleName, jstring url, jstring user) {}
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_endPortletRequest(JNIEnv *env, jclass clazz, jstring portletName) {}
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_startPortalPageRequest(JNIEnv *env, jclass clazz, jstring pageName, jstring applicationName, jstring url, jstring user) {}
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_endPortalPageRequest(JNIEnv *env, jclass clazz, jstring pageName) {}
JNIEXPORT jint JNICALL Java_com_welnomex_wsportal_PortalUtils_getServletDepth(JNIEnv *env, jclass clazz) { return 0; }

#define REGION(NAME) \
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_start##NAME(JNIEnv *env, jclass clazz, jbyte operation) {} \
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_end##NAME(JNIEnv *env, jclass clazz) {}

REGION(PortalAuthorizationRequest)
REGION(PortalAuthenticationRequest)
REGION(PortalModelBuildingRequest)
REGION(PortalPageLoadingRequest)
REGION(PortalPageRenderingRequest)
REGION(PortalActionRequest)

JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_startGatewayServletRequest(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_endGatewayServletRequest(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_end502GatewayServletRequest(JNIEnv *env, jclass clazz, jstring pageName) {}
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_processPortalPageName(JNIEnv *env, jclass clazz, jstring pageName) {}
JNIEXPORT void JNICALL Java_com_welnomex_wsportal_PortalUtils_pushMonitoredMethodToNative(JNIEnv *env, jclass clazz, jbyte type, jstring name) {}
