/*
 * Stand-in for the app's native library "ButterflyJni" (com.qk.butterfly.jni.ButterflyJni),
 * which is absent from the project. The real library hands out the HTTP key, the HTTP IV and the
 * DES code; this host build holds none of them and decodes nothing. It returns values taken from
 * a setting that the backend stand-in shares:
 *   1. the environment variables BUTTERFLY_HTTP_KEY, BUTTERFLY_HTTP_IV, BUTTERFLY_DES_CODE;
 *   2. else the same names as NAME=value lines in the file named by the Java system property
 *      "butterfly.keys.file";
 *   3. else the local test defaults below (16 bytes each for AES key and IV).
 * Built by the pom (antrun, generate-resources) with the machine's gcc and the JDK's JNI headers
 * into target/jni/libButterflyJni.so; surefire puts target/jni on java.library.path.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KEY_PROPERTY "butterfly.keys.file"

/* Reads NAME=value from the file whose path is the system property KEY_PROPERTY. */
static int read_from_file(JNIEnv *env, const char *name, char *out, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    if (get_property == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jstring key = (*env)->NewStringUTF(env, KEY_PROPERTY);
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property, key);
    if ((*env)->ExceptionCheck(env) || path == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    const char *file_name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(file_name, "r");
    (*env)->ReleaseStringUTFChars(env, path, file_name);
    if (file == NULL) {
        return 0;
    }
    char line[512];
    size_t name_len = strlen(name);
    int found = 0;
    while (!found && fgets(line, sizeof(line), file) != NULL) {
        if (strncmp(line, name, name_len) == 0 && line[name_len] == '=') {
            char *value = line + name_len + 1;
            value[strcspn(value, "\r\n")] = '\0';
            snprintf(out, size, "%s", value);
            found = 1;
        }
    }
    fclose(file);
    return found;
}

static jstring setting(JNIEnv *env, const char *name, const char *fallback) {
    char value[512];
    const char *env_value = getenv(name);
    if (env_value != NULL && env_value[0] != '\0') {
        return (*env)->NewStringUTF(env, env_value);
    }
    if (read_from_file(env, name, value, sizeof(value))) {
        return (*env)->NewStringUTF(env, value);
    }
    return (*env)->NewStringUTF(env, fallback);
}

JNIEXPORT jstring JNICALL Java_com_qk_butterfly_jni_ButterflyJni_getKeyOfHttp(JNIEnv *env, jobject self) {
    return setting(env, "BUTTERFLY_HTTP_KEY", "local-test-key16");
}

JNIEXPORT jstring JNICALL Java_com_qk_butterfly_jni_ButterflyJni_getIvOfHttp(JNIEnv *env, jobject self) {
    return setting(env, "BUTTERFLY_HTTP_IV", "local-test-iv-16");
}

JNIEXPORT jstring JNICALL Java_com_qk_butterfly_jni_ButterflyJni_getCodeOfDes(JNIEnv *env, jobject self) {
    return setting(env, "BUTTERFLY_DES_CODE", "local-des");
}
