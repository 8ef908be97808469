/*
 * A React Native bridge module registered under the name AppModule, with one method that
 * JavaScript can call to restart the whole application.
 */
package com.renlanex.android;

public final class AppModule extends com.facebook.react.bridge.ReactContextBaseJavaModule {
    public AppModule(com.facebook.react.bridge.ReactApplicationContext reactContext) {
        super(reactContext);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reactContext, "reactContext");
    }

    @Override
    public java.lang.String getName() {
        return "AppModule";
    }

    // Relaunches the app's launcher activity in a fresh task and kills the current process
    @com.facebook.react.bridge.ReactMethod
    public final void restartApp() {
        android.content.pm.PackageManager pk = getReactApplicationContext().getPackageManager();
        // This returns null when the package has no launch activity, and the null case below
        // carries that through as a null component.
        android.content.Intent intent = pk.getLaunchIntentForPackage(getReactApplicationContext().getPackageName());
        android.content.Intent mainIntent = android.content.Intent.makeRestartActivityTask(intent != null ? intent.getComponent() : null);
        getReactApplicationContext().startActivity(mainIntent);
        // This must run after startActivity so the relaunch request is already sent; nothing after
        // this line executes.
        java.lang.Runtime.getRuntime().exit(0);
    }
}
