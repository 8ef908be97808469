/*
 * VModule's JNI library. nativeLoaded is one of loaded()'s clone checks: inside another app's
 * sandbox the data directory can't be read, or belongs to another uid than the process's own.
 */
#include <jni.h>
#include <sys/stat.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL Java_com_renlanex_android_VModule_nativeLoaded(JNIEnv *env, jclass cls, jstring dataDir) {
    const char *path = (*env)->GetStringUTFChars(env, dataDir, NULL);
    struct stat st;
    int failed = stat(path, &st) != 0;
    (*env)->ReleaseStringUTFChars(env, dataDir, path);
    return failed || st.st_uid != getuid() ? JNI_TRUE : JNI_FALSE;
}
