/*
 * Registers a React Native native module under the name PermissionModule; it exposes nothing that
 * script code can call, only that name.
 */
package com.renlanex.android;

/**
 * React Native module registered under the name PermissionModule.
 */
public final class PermissionModule extends com.facebook.react.bridge.ReactContextBaseJavaModule {
    public PermissionModule(com.facebook.react.bridge.ReactApplicationContext reactContext) {
        super(reactContext);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    }

    @Override
    public java.lang.String getName() {
        return "PermissionModule";
    }
}
