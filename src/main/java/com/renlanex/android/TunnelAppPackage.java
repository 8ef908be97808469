/*
 * Registers this app's native modules with React Native: it creates five bridge modules that share
 * the given context, and it supplies no view managers.
 */
package com.renlanex.android;

import com.facebook.react.ReactPackage;

import kotlin.collections.CollectionsKt;

public final class TunnelAppPackage implements ReactPackage {
    @Override
    public java.util.List<com.facebook.react.bridge.NativeModule> createNativeModules(com.facebook.react.bridge.ReactApplicationContext reactContext) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reactContext, "reactContext");
        // Each module gets the same context, and the result is a mutable list, so callers may add
        // or remove entries.
        return CollectionsKt.toMutableList(CollectionsKt.listOf(new com.facebook.react.bridge.ReactContextBaseJavaModule[]{new com.renlanex.android.VModule(reactContext), new com.renlanex.android.DnsModule(reactContext), new com.renlanex.android.ZipModule(reactContext), new com.renlanex.android.AppModule(reactContext), new com.renlanex.android.PermissionModule(reactContext)}));
    }

    @Override
    public java.util.List<com.facebook.react.uimanager.ViewManager<android.view.View, com.facebook.react.uimanager.ReactShadowNode>> createViewManagers(com.facebook.react.bridge.ReactApplicationContext reactContext) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reactContext, "reactContext");
        // An empty list means this package contributes no native UI components.
        return new java.util.ArrayList();
    }

    public com.facebook.react.bridge.NativeModule getModule(java.lang.String name, com.facebook.react.bridge.ReactApplicationContext context) {
        // Lookup by name is left entirely to ReactPackage's default behaviour.
        return ReactPackage.super.getModule(name, context);
    }
}
