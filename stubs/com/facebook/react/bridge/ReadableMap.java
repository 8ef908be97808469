package com.facebook.react.bridge;

/** Stand-in for React Native's ReadableMap. */
public interface ReadableMap {
    String getString(String name);

    boolean getBoolean(String name);
}
