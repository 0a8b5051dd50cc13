/*
 * Stand-in for the game engine's native library, libcocos2dcpp.so. It is not the game: it
 * implements every native method that the Java side declares, answers the settings from a plain
 * file (settings.txt beside this file, or the file that the system property
 * cocos2dcpp.settings names) and logs each callback through android.util.Log under the tag
 * "cocos2dcpp", with its name and arguments, for runs and tests to read.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TAG "cocos2dcpp"

static char *twitter_token;
static char *twitter_token_secret;

static void log_line(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, msg));
}

static void log_int(JNIEnv *env, const char *name, jint value)
{
	char buf[256];
	snprintf(buf, sizeof buf, "%s %d", name, (int)value);
	log_line(env, buf);
}

static char *copy_string(JNIEnv *env, jstring s)
{
	if (s == NULL) return NULL;
	const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(utf);
	(*env)->ReleaseStringUTFChars(env, s, utf);
	return copy;
}

/* The settings file: the system property cocos2dcpp.settings, else the one beside this file. */
static char *settings_path(JNIEnv *env)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring path = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "cocos2dcpp.settings"));
	return path != NULL ? copy_string(env, path) : strdup(SETTINGS_FILE);
}

/* The value of "key=value" in the settings file, or "" when the key is missing. */
static jstring setting(JNIEnv *env, const char *key)
{
	char *path = settings_path(env);
	FILE *f = fopen(path, "r");
	free(path);
	char line[1024];
	size_t len = strlen(key);
	while (f != NULL && fgets(line, sizeof line, f) != NULL) {
		if (strncmp(line, key, len) == 0 && line[len] == '=') {
			fclose(f);
			line[strcspn(line, "\r\n")] = '\0';
			return (*env)->NewStringUTF(env, line + len + 1);
		}
	}
	if (f != NULL) fclose(f);
	return (*env)->NewStringUTF(env, "");
}

static jint to_int(JNIEnv *env, jstring value)
{
	const char *utf = (*env)->GetStringUTFChars(env, value, NULL);
	jint result = (jint)atoi(utf);
	(*env)->ReleaseStringUTFChars(env, value, utf);
	return result;
}

static jstring indexed_setting(JNIEnv *env, const char *prefix, jint index)
{
	char key[64];
	snprintf(key, sizeof key, "%s.%d", prefix, (int)index);
	return setting(env, key);
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_UserString_getUserStringBridge(JNIEnv *env, jobject self, jint index)
{
	return indexed_setting(env, "string", index);
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_cpp_UserInt_getUserIntBridge(JNIEnv *env, jobject self, jint index)
{
	return to_int(env, indexed_setting(env, "int", index));
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_cpp_DorlaTroManager_getDebugMode(JNIEnv *env, jobject self)
{
	return to_int(env, setting(env, "debug"));
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_cpp_TapjoyManager_getDebugMode(JNIEnv *env, jobject self)
{
	return to_int(env, setting(env, "debug"));
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_cpp_NoahPassManager_getDebugMode(JNIEnv *env, jobject self)
{
	return to_int(env, setting(env, "debug"));
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_CommonUtility_GetStoreNameGooglePlayJNI(JNIEnv *env, jclass cls)
{
	return setting(env, "store.googleplay");
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_CommonUtility_GetStoreNameAmazonJNI(JNIEnv *env, jclass cls)
{
	return setting(env, "store.amazon");
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_CommonUtility_GetStoreNameAppStoreJNI(JNIEnv *env, jclass cls)
{
	return setting(env, "store.appstore");
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_CommonUtility_GetReleasedStoreNameJNI(JNIEnv *env, jclass cls)
{
	return setting(env, "store.released");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_CustomUrlScheme_urlSchemeCallback(JNIEnv *env, jobject self, jstring uri, jstring query)
{
	char *u = copy_string(env, uri), *q = copy_string(env, query);
	char buf[2048];
	snprintf(buf, sizeof buf, "urlSchemeCallback %s %s", u ? u : "null", q ? q : "null");
	log_line(env, buf);
	free(u);
	free(q);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_FacebookManager_MessageToFacebookResultCallbackJNI(JNIEnv *env, jobject self, jint result)
{
	log_int(env, "MessageToFacebookResultCallbackJNI", result);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_TwitterManager_MessageToTwitterResultCallbackJNI(JNIEnv *env, jobject self, jint result)
{
	log_int(env, "MessageToTwitterResultCallbackJNI", result);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_MailManager_MessageToMailResultCallbackJNI(JNIEnv *env, jobject self, jint result)
{
	log_int(env, "MessageToMailResultCallbackJNI", result);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_MailManager_MessageToSMSResultCallbackJNI(JNIEnv *env, jobject self, jint result)
{
	log_int(env, "MessageToSMSResultCallbackJNI", result);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_LINEManager_MessageToLINEResultCallbackJNI(JNIEnv *env, jobject self, jint result)
{
	log_int(env, "MessageToLINEResultCallbackJNI", result);
}

/* The saved token is kept in memory; the load calls return null until a save. */
static void save(JNIEnv *env, char **slot, jstring value, const char *name)
{
	free(*slot);
	*slot = copy_string(env, value);
	log_line(env, name);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_TwitterManager_SaveTwitterAccessTokenJNI(JNIEnv *env, jobject self, jstring token)
{
	save(env, &twitter_token, token, "SaveTwitterAccessTokenJNI");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_TwitterManager_SaveTwitterAccessTokenSecretJNI(JNIEnv *env, jobject self, jstring secret)
{
	save(env, &twitter_token_secret, secret, "SaveTwitterAccessTokenSecretJNI");
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_TwitterManager_LoadTwitterAccessTokenJNI(JNIEnv *env, jobject self)
{
	return twitter_token ? (*env)->NewStringUTF(env, twitter_token) : NULL;
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_TwitterManager_LoadTwitterAccessTokenSecretJNI(JNIEnv *env, jobject self)
{
	return twitter_token_secret ? (*env)->NewStringUTF(env, twitter_token_secret) : NULL;
}

/* The web view plugin's JS interface: a message from the page, with the pointer it was given. */
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_gree_webview_Cocos2dxWebView_nativeCalledFromJS(JNIEnv *env, jclass cls, jlong ptr, jstring message)
{
	char *m = copy_string(env, message);
	char buf[2048];
	snprintf(buf, sizeof buf, "nativeCalledFromJS %lld %s", (long long)ptr, m ? m : "null");
	log_line(env, buf);
	free(m);
}
