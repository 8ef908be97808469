package com.renlanex.android

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.renlanex.android.service.LocalVpnService
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.zip.GZIPOutputStream

// The host's part: Android (Robolectric) and React Native (the stand-in in stubs/) join the app.

fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun reactContext(): ReactContext =
    (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext

inline fun <reified T : NativeModule> module(): T = reactContext().getNativeModule(T::class.java)!!

/** The statusChanged events sent to script code so far. */
fun events(): List<String> = ShadowLog.getLogsForTag("ReactNativeJS").map { it.msg }

/** A script-side promise: what it resolved with, or a Rejected. The main looper runs while it waits. */
class Call : Promise {
    @Volatile private var settled = false
    @Volatile private var value: Any? = null

    override fun resolve(value: Any?) = settle(value)

    override fun reject(message: String?) = settle(Rejected(message))

    private fun settle(result: Any?) {
        value = result
        settled = true
    }

    fun await(): Any? {
        val end = System.currentTimeMillis() + 10_000
        while (!settled) {
            check(System.currentTimeMillis() < end) { "no answer" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }
}

data class Rejected(val message: String?)

fun call(method: (Promise) -> Unit): Any? = Call().also(method).await()

/** The TUN device is the host's: a file stands in for it where Robolectric's establish gives null. */
@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}

/** Android's part for the VPN: the service created, its binder bound and listed as running. */
fun hostVpnService(): ServiceController<LocalVpnService> {
    val app = RuntimeEnvironment.getApplication()
    val controller = Robolectric.buildService(LocalVpnService::class.java).create()
    val component = ComponentName(app, LocalVpnService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        Intent().setComponent(component), component, controller.get().onBind(Intent()))
    shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = component }))
    return controller
}

/** Android delivers the next intent started for the service (Robolectric lists bound ones there too). */
fun deliverNextIntent(controller: ServiceController<LocalVpnService>): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    return generateSequence { app.nextStartedService }.first { it.action != null }
        .also { controller.get().onStartCommand(it, 0, 1) }
}

/** Writes a .tgz of (name, text) entries; a name ending in / is a directory. */
fun writeTgz(file: File, vararg entries: Pair<String, String>) =
    TarArchiveOutputStream(GZIPOutputStream(file.outputStream())).use { tar ->
        for ((name, text) in entries) {
            tar.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
            tar.write(text.toByteArray())
            tar.closeArchiveEntry()
        }
    }
