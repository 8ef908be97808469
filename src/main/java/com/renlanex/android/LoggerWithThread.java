/*
 * Wraps the base Logger for one named component, prefixing each error, warning and verbose message
 * with the calling thread's id in braces before handing it to the superclass.
 */
package com.renlanex.android;

public final class LoggerWithThread extends com.renlanex.android.Logger {
    private final java.lang.String component;

    public LoggerWithThread(java.lang.String component) {
        super(component);
        // The superclass constructor receives the component before this check runs.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(component, "component");
        this.component = component;
    }

    public final java.lang.String getComponent() {
        return this.component;
    }

    // Prefix with the id of the calling thread
    private final java.lang.String thread() {
        java.lang.Thread thread = java.lang.Thread.currentThread();
        // For example, a thread with id 42 logging "start" produces "{42} start".
        return "{" + thread.getId() + "} ";
    }

    @Override
    public void e(java.lang.String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        super.e(thread() + message);
    }

    @Override
    public void w(java.lang.String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        super.w(thread() + message);
    }

    @Override
    public void v(java.lang.String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        super.v(thread() + message);
    }
}
