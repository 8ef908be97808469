package com.facebook.react.modules.core;

/** Stand-in for React Native's DeviceEventManagerModule: only its event emitter type. */
public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {}

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
