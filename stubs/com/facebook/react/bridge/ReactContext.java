package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's ReactContext: keeps the current activity, the native modules and the
 * activity listeners. Events sent to script code are written to android.util.Log under the tag
 * ReactNativeJS.
 */
public class ReactContext extends ContextWrapper {
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private List<NativeModule> nativeModules = new ArrayList<>();
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void setNativeModules(List<NativeModule> modules) {
        nativeModules = modules;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> Log.i("ReactNativeJS", eventName + " " + data);
        // Any interface but RCTDeviceEventEmitter fails this cast with ClassCastException, while
        // React Native builds a proxy for each script module interface.
        return jsInterface.cast(emitter);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        // This only stores the activity, while React Native's method also notifies lifecycle
        // listeners.
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
