package com.facebook.react;

import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** Stand-in for React Native's ReactPackage. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    /**
     * The type arguments are fixed here, while React Native declares this method as returning a
     * raw List<ViewManager>.
     */
    List<ViewManager<View, ReactShadowNode>> createViewManagers(ReactApplicationContext reactContext);

    default NativeModule getModule(String name, ReactApplicationContext reactContext) {
        return null;
    }
}
