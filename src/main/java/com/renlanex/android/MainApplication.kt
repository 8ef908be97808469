/*
 * Acts as the ReactApplication that owns one React Native host, whose only package is
 * TunnelAppPackage, so every native module comes from it.
 */
package com.renlanex.android

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {
    private val host = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(TunnelAppPackage())
    }

    override fun getReactNativeHost(): ReactNativeHost = host
}
