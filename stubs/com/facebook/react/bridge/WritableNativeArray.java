package com.facebook.react.bridge;

import java.util.ArrayList;

/** Stand-in for React Native's WritableNativeArray: a plain list in place of the native one. */
public class WritableNativeArray {
    private final ArrayList<Object> list = new ArrayList<>();

    public void pushString(String value) {
        list.add(value);
    }

    public void pushMap(ReadableMap map) {
        list.add(map);
    }

    public ArrayList<Object> toArrayList() {
        return list;
    }
}
