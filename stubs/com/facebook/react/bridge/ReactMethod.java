package com.facebook.react.bridge;

/** Stand-in for React Native's ReactMethod: marks the methods that script code calls. */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.METHOD)
public @interface ReactMethod {}
