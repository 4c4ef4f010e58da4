/*
 * Stand-in for the native library expstarter, whose native launcher is a host program that is
 * not here. getJarFileName hands over the application jar named by EXPBUILDER_JAR, else
 * expbuilder.jar in the working directory, as its bytes on disk; byteToClass defines a class in
 * the calling loader; runDV starts the jar's Main-Class through a new ExperimentBuilder loader.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jbyteArray JNICALL
Java_ExperimentBuilder_getJarFileName(JNIEnv *env, jobject self)
{
    const char *name = getenv("EXPBUILDER_JAR");
    char msg[1024];
    FILE *f;
    long size;
    char *buf;
    jbyteArray data;

    if (name == NULL || *name == '\0') {
        name = "expbuilder.jar";
    }
    f = fopen(name, "rb");
    if (f == NULL) {
        snprintf(msg, sizeof msg, "%s not found", name);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/FileNotFoundException"), msg);
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = malloc(size > 0 ? size : 1);
    if (buf == NULL || fread(buf, 1, size, f) != (size_t) size) {
        free(buf);
        fclose(f);
        snprintf(msg, sizeof msg, "%s could not be read", name);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
        return NULL;
    }
    fclose(f);
    data = (*env)->NewByteArray(env, (jsize) size);
    if (data != NULL) {
        (*env)->SetByteArrayRegion(env, data, 0, (jsize) size, (jbyte *) buf);
    }
    free(buf);
    return data;
}

JNIEXPORT jclass JNICALL
Java_ExperimentBuilder_byteToClass(JNIEnv *env, jobject self, jbyteArray data, jstring className)
{
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    const char *dotted = (*env)->GetStringUTFChars(env, className, NULL);
    char *name = strdup(dotted);
    char *p;
    jclass cls;

    for (p = name; *p; p++) {
        if (*p == '.') {
            *p = '/';
        }
    }
    cls = (*env)->DefineClass(env, name, self, bytes, len);
    free(name);
    (*env)->ReleaseStringUTFChars(env, className, dotted);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return cls;
}

JNIEXPORT void JNICALL
Java_ExperimentBuilder_runDV(JNIEnv *env, jclass launcher, jobjectArray args)
{
    jobject loader, in, manifest, attributes, mainName;
    jclass manifestClass, mainClass;
    jmethodID mainMethod;

    /* Each step returns at once on a pending exception, which then reaches main's caller. */
    loader = (*env)->NewObject(env, launcher,
        (*env)->GetMethodID(env, launcher, "<init>", "()V"));
    if ((*env)->ExceptionCheck(env)) return;
    in = (*env)->CallObjectMethod(env, loader,
        (*env)->GetMethodID(env, launcher, "getResourceAsStream", "(Ljava/lang/String;)Ljava/io/InputStream;"),
        (*env)->NewStringUTF(env, "META-INF/MANIFEST.MF"));
    if ((*env)->ExceptionCheck(env)) return;
    manifestClass = (*env)->FindClass(env, "java/util/jar/Manifest");
    manifest = (*env)->NewObject(env, manifestClass,
        (*env)->GetMethodID(env, manifestClass, "<init>", "(Ljava/io/InputStream;)V"), in);
    if ((*env)->ExceptionCheck(env)) return;
    attributes = (*env)->CallObjectMethod(env, manifest,
        (*env)->GetMethodID(env, manifestClass, "getMainAttributes", "()Ljava/util/jar/Attributes;"));
    mainName = (*env)->CallObjectMethod(env, attributes,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, attributes), "getValue",
            "(Ljava/lang/String;)Ljava/lang/String;"),
        (*env)->NewStringUTF(env, "Main-Class"));
    if ((*env)->ExceptionCheck(env)) return;
    if (mainName == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ClassNotFoundException"),
            "no Main-Class in META-INF/MANIFEST.MF");
        return;
    }
    mainClass = (jclass) (*env)->CallObjectMethod(env, loader,
        (*env)->GetMethodID(env, launcher, "loadClass", "(Ljava/lang/String;Z)Ljava/lang/Class;"),
        mainName, JNI_TRUE);
    if ((*env)->ExceptionCheck(env)) return;
    if (mainClass == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ClassNotFoundException"),
            (*env)->GetStringUTFChars(env, mainName, NULL));
        return;
    }
    mainMethod = (*env)->GetStaticMethodID(env, mainClass, "main", "([Ljava/lang/String;)V");
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->CallStaticVoidMethod(env, mainClass, mainMethod, args);
}
