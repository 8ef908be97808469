/*
 * Runs the app end to end in one Robolectric test and prints every answer rather than checking it.
 * It covers module names, loaded, a ping to a local listening port and unzipTgz on a small
 * archive, then a VPN connect, status, time, running state, two reloads and a disconnect.
 */
package com.renlanex.android

import com.facebook.react.bridge.WritableNativeMap
import com.renlanex.android.service.LocalVpnService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

/** The start: the host starts the app, then calls the modules as the script side does. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunBuilder::class])
class Example {
    @Test
    fun run() {
        startApp()
        val context = reactContext()
        val names = listOf(VModule::class.java, DnsModule::class.java, ZipModule::class.java, AppModule::class.java, PermissionModule::class.java)
            .map { context.getNativeModule(it)!!.name }
        println("modules: $names")
        val vModule = module<VModule>()
        println("loaded: " + call { vModule.loaded(it) })
        // Port 0 lets the system pick a free loopback port, so the ping meets a listener.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            println("ping 127.0.0.1:${server.localPort}: " + call { vModule.ping("127.0.0.1", server.localPort, it) })
        }
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val tgz = File(dir, "package.tgz")
        writeTgz(tgz, "package/index.json" to """{"name":"example"}""")
        println("unzipTgz: " + call { module<ZipModule>().unzipTgz(tgz.path, File(dir, "out").path, it) })

        // A null prepare result means VPN consent is already given, so connect starts the service
        // without asking.
        ShadowVpnService.setPrepareResult(null)
        val service = hostVpnService()
        // Passing -Dconfig to the test JVM replaces the default config.
        val config = System.getProperty("config", "mode: rule")
        val options = WritableNativeMap().apply {
            putString("config", config)
            putString("homeDir", dir.path)
            putString("logLevel", "info")
            putString("logFile", File(dir, "tunnel.log").path)
            putBoolean("serviceStay", true)
        }
        println("connect with config \"$config\": " + call { vModule.connect(options, it) })
        // connect only queues the start intent; delivering it runs onStartCommand, which produces
        // the status events.
        deliverNextIntent(service)
        println("events: " + events())
        println("getStatus: " + call { vModule.getStatus(it) })
        println("getTime: " + call { vModule.getTime(it) })
        println("isRunning: " + call { vModule.isRunning(it) })
        println("reload: \"" + call { vModule.reload(options, it) } + "\"")
        options.putString("config", "")
        // The engine rejects an empty config, so this prints a Rejected.
        println("reload with an empty config: " + call { vModule.reload(options, it) })
        vModule.disconnect()
        deliverNextIntent(service)
        println("events: " + events())
    }
}
