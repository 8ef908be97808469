package com.facebook.react.bridge;

import java.util.HashMap;

/** Stand-in for React Native's WritableNativeMap: a plain map in place of the native one. */
public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> map = new HashMap<>();

    @Override
    public String getString(String name) {
        return (String) map.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        // A missing key unboxes null here and throws NullPointerException, while React Native
        // throws NoSuchKeyException.
        return (Boolean) map.get(name);
    }

    @Override
    public void putString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        map.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
