package com.renlanex.android;

import cb.l_2;

import com.facebook.react.h0_2;
import com.facebook.react.i0_2;

/**
 * Registers the app's native modules with React Native. It supplies no custom views.
 */
public final class TunnelAppPackage implements i0_2 {
    @Override
    public java.util.List<com.facebook.react.bridge.NativeModule> createNativeModules(com.facebook.react.bridge.ReactApplicationContext reactContext) {
        nb.q_2.e(reactContext, "reactContext");
        // Each call builds fresh instances sharing one context. A new native module is visible to
        // scripts only once added to this array.
        return l_2.b0((java.util.Collection) l_2.i(new com.facebook.react.bridge.ReactContextBaseJavaModule[]{new com.renlanex.android.VModule(reactContext), new com.renlanex.android.DnsModule(reactContext), new com.renlanex.android.ZipModule(reactContext), new com.renlanex.android.AppModule(reactContext), new com.renlanex.android.PermissionModule(reactContext)}));
    }

    @Override
    public java.util.List<com.facebook.react.uimanager.ViewManager<android.view.View, com.facebook.react.uimanager.m0_2>> createViewManagers(com.facebook.react.bridge.ReactApplicationContext p0) {
        nb.q_2.e(p0, "p0");
        // There are no custom views, so the list is empty.
        return new java.util.ArrayList();
    }

    public com.facebook.react.bridge.NativeModule getModule(java.lang.String name, com.facebook.react.bridge.ReactApplicationContext context) {
        return h0_2.a(this, name, context);
    }
}
