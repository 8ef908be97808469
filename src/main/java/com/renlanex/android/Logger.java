/*
 * Writes each message to Android's log at error, warning or verbose level, always tagged with the
 * component name given when the logger is built.
 */
package com.renlanex.android;

/**
 * Writes messages to android.util.Log with the component as the tag.
 */
public class Logger {
    private final java.lang.String tag;

    public Logger(java.lang.String component) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(component, "component");
        this.tag = component;
    }

    public void e(java.lang.String message) {
        android.util.Log.e(tag, message);
    }

    public void w(java.lang.String message) {
        android.util.Log.w(tag, message);
    }

    public void v(java.lang.String message) {
        android.util.Log.v(tag, message);
    }
}
