package com.facebook.react.bridge;

/** Stand-in for React Native's Promise: settles a call from script code. */
public interface Promise {
    void resolve(Object value);

    void reject(String message);
}
