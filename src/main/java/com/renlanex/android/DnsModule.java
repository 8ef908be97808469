/*
 * Registers a React Native native module under the name DnsModule; it exposes nothing that script
 * code can call, only that name.
 */
package com.renlanex.android;

/**
 * React Native module registered under the name DnsModule.
 */
public final class DnsModule extends com.facebook.react.bridge.ReactContextBaseJavaModule {
    public DnsModule(com.facebook.react.bridge.ReactApplicationContext reactContext) {
        super(reactContext);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    }

    @Override
    public java.lang.String getName() {
        return "DnsModule";
    }
}
