/*
 * Stand-in for the native library HelpDocumentHelper, whose help reader is a host program that
 * is not here. openHelpDocument looks for the named document in the working directory: a missing
 * one raises an exception naming it; a present one is not shown, but named in one line on stdout.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL
Java_com_renritor_randomizer_gui_MainFrame_openHelpDocument(JNIEnv *env, jclass cls, jstring docname)
{
    char msg[1024];
    const char *name = (*env)->GetStringUTFChars(env, docname, NULL);
    if (name == NULL) {
        return JNI_FALSE;
    }
    if (access(name, R_OK) != 0) {
        snprintf(msg, sizeof msg, "%s not found", name);
        (*env)->ReleaseStringUTFChars(env, docname, name);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/FileNotFoundException"), msg);
        return JNI_FALSE;
    }
    printf("Help document %s opened\n", name);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, docname, name);
    return JNI_TRUE;
}
