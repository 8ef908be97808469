package com.facebook.react.uimanager;

/** Stand-in for React Native's ReactShadowNode. */
public interface ReactShadowNode {}
