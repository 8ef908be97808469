/*
 * Tests VModule's script-facing methods the way the script side calls them, each through a Promise
 * that call waits on while the main looper runs. MainActivity starts first in each test instance,
 * since module() needs the React context, and ShadowTunBuilder lets the service's TUN setup
 * succeed. Robolectric only queues the services and activities that VModule starts, so tests read
 * them back from the shadows, and connected() hands the start intent to the service itself.
 */
package com.renlanex.android

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.renlanex.android.service.LocalVpnService
import com.renlanex.android.service.Status
import com.scottyab.rootbeer.RootBeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunBuilder::class])
class VModuleTest {
    /**
     * Declared before vModule so the app and its React context exist when module() runs.
     */
    private val activity = startApp()
    private val app = RuntimeEnvironment.getApplication()
    private val vModule = module<VModule>()

    private fun options(config: String = "mode: rule", serviceStay: Boolean = true) = WritableNativeMap().apply {
        putString("config", config)
        putString("homeDir", "/data/home")
        putString("logLevel", "silent")
        putString("logFile", "/data/home/log.txt")
        putBoolean("serviceStay", serviceStay)
    }

    private lateinit var started: Intent

    private fun connected() = hostVpnService().also {
        // A null prepare result means consent is already given, so connect resolves true without
        // showing the dialog.
        ShadowVpnService.setPrepareResult(null)
        assertEquals(true, call { vModule.connect(options(), it) })
        // The start intent is handed to the service so it actually runs, then kept for the option
        // checks.
        started = deliverNextIntent(it)
    }

    @Test
    fun connectAsksForConsentAndStartsTheServiceOnlyWhenGiven() {
        hostVpnService()
        // First the user refuses, then agrees; the connect answer and the service start must
        // follow each answer.
        for ((answer, started) in listOf(Activity.RESULT_CANCELED to false, Activity.RESULT_OK to true)) {
            // Not awaited yet, because the promise settles only after the consent result arrives.
            val consent = Call().also { vModule.connect(options(), it) }
            val asked = shadowOf(activity).nextStartedActivityForResult
            assertEquals(1, asked.requestCode)
            // The result travels through ReactActivity's onActivityResult to the instance manager
            // and on to VModule.
            shadowOf(activity).receiveResult(asked.intent, answer, null)
            assertEquals(started, consent.await())
            assertEquals(started, shadowOf(app).nextStartedService?.action == "START_VPN_SERVICE")
        }
    }

    @Test
    fun connectWithConsentStartsTheServiceWithTheOptionsAndReportsItsStatus() {
        connected()
        assertEquals("mode: rule", started.getStringExtra("config"))
        assertEquals("/data/home", started.getStringExtra("homeDir"))
        assertEquals("silent", started.getStringExtra("logLevel"))
        assertEquals("/data/home/log.txt", started.getStringExtra("logFile"))
        assertTrue(started.getBooleanExtra("serviceStay", false))
        // Only two events arrive: 1 for Connecting, then 2 for Connected.
        assertEquals(listOf("statusChanged {status=1}", "statusChanged {status=2}"), events())
    }

    @Test
    fun disconnectStopsTheService() {
        val service = connected()
        vModule.disconnect()
        // disconnect only queues STOP_VPN_SERVICE; delivering it runs stop, which sends 0 and
        // releases the wake lock.
        deliverNextIntent(service)
        assertEquals("statusChanged {status=0}", events().last())
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun statusAndTimeComeFromTheBoundService() {
        connected()
        assertEquals(Status.Connected.ordinal, call { vModule.getStatus(it) })
        // getTime resolves an Int of epoch seconds, widened back to Long to compare with the
        // clock.
        val time = (call { vModule.getTime(it) } as Int).toLong()
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60)
    }

    @Test
    fun statusAndTimeFallBackWhenNoServiceAnswers() {
        // With binding refused, getStatus falls back to Invalid, ordinal 3, and getTime falls back
        // to 0.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, LocalVpnService::class.java))
        assertEquals(Status.Invalid.ordinal, call { vModule.getStatus(it) })
        assertEquals(0, call { vModule.getTime(it) })
    }

    @Test
    fun isRunningLooksForTheServiceAmongTheRunningOnes() {
        assertEquals(false, call { vModule.isRunning(it) })
        hostVpnService()
        assertEquals(true, call { vModule.isRunning(it) })
    }

    @Test
    fun reloadResolvesTheEnginesEmptyAnswerAndRejectsItsError() {
        connected()
        // reload also applies serviceStay: false here releases the lock that connect took, and
        // success resolves the engine's empty string.
        assertEquals("", call { vModule.reload(options("mode: global", serviceStay = false), it) })
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        // The engine's error text becomes the rejection message.
        assertEquals(Rejected("config is empty"), call { vModule.reload(options(""), it) })
    }

    @Test
    fun prepareResolvesTrue() {
        assertEquals(true, call { vModule.prepare(options(), it) })
    }

    @Test
    fun goToAlwaysOnOpensTheVpnSettings() {
        vModule.goToAlwaysOn()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_VPN_SETTINGS, opened.action)
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun loadedIsTrueWhenAnyOfItsThreeChecksIs() {
        // In the default environment none of the three checks is true.
        assertEquals(false, call { vModule.loaded(it) })
        // Android uids are userId times 100000 plus the app id, so 1010123 is app 10123 in user
        // 10, which alone makes loaded true.
        ShadowProcess.setUid(1010123)
        assertEquals(true, call { vModule.loaded(it) })
        ShadowProcess.setUid(10123)
        // A data directory that does not exist is the second trigger.
        app.applicationInfo.dataDir = "/missing/data"
        assertEquals(true, call { vModule.loaded(it) })
        // An existing data directory whose path ends in a.b.c/d.e.f is the third.
        app.applicationInfo.dataDir = File(app.cacheDir, "a.b.c/d.e.f").apply { mkdirs() }.path
        assertEquals(true, call { vModule.loaded(it) })
    }

    @Test
    fun checkRootByRootBeerAnswersRootBeer() {
        // Compared with RootBeer's own answer, so the test holds on rooted and unrooted hosts
        // alike.
        assertEquals(RootBeer(app).isRooted, call { vModule.checkRootByRootBeer(it) })
    }

    @Test
    fun pingTimesAnOpenPortAndGivesMinusOneForAClosedOne() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            assertTrue(call { vModule.ping("127.0.0.1", server.localPort, it) } as Int >= 0)
        }
        assertEquals(-1, call { vModule.ping("127.0.0.1", closedPort(), it) })
    }

    @Test
    fun pingAllAnswersTheFirstReachableAddressOfTheFirstNode() {
        val closed = closedPort()
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val node = """[{"nodeID":"n1","id":"7","inbound":"127.0.0.1:$closed,127.0.0.1:${server.localPort}"},{"nodeID":"n2","id":"8","inbound":""}]"""
            val answer = call { vModule.pingAll(node, it) } as String
            assertTrue(answer, Regex("""\[\{"first":"n1:7","second":\d+}]""").matches(answer))
        }
        val unreachable = """[{"nodeID":"n1","id":"7","inbound":"127.0.0.1:$closed"}]"""
        // When no address of the node answers, its time is -1.
        assertEquals("""[{"first":"n1:7","second":-1}]""", call { vModule.pingAll(unreachable, it) })
        // An empty list and text that is not JSON both reject.
        for (noNode in listOf("[]", "not a list")) {
            assertTrue(noNode, call { vModule.pingAll(noNode, it) } is Rejected)
        }
    }

    /**
     * Binds a free loopback port and closes it at once, so nothing listens on the returned port.
     */
    private fun closedPort() = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }

    private fun installApps() {
        // One ordinary app and one with FLAG_SYSTEM, each labeled with its package name plus
        // label.
        for ((name, flags) in listOf("com.example.user" to 0, "com.example.system" to ApplicationInfo.FLAG_SYSTEM)) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags; nonLocalizedLabel = "$name label" }
            })
        }
    }

    private fun list(method: (Promise) -> Unit) = (call(method) as WritableNativeArray).toArrayList().map { it.toString() }

    @Test
    fun getInstalledAppsListsOtherAppsWithACachedIcon() {
        installApps()
        val apps = (call { vModule.getInstalledApps(it) } as WritableNativeArray).toArrayList().map { it as WritableNativeMap }
        assertEquals(listOf("com.example.system", "com.example.user"), apps.map { it.getString("packageName") }.sorted())
        val user = apps.first { it.getString("packageName") == "com.example.user" }
        assertEquals("com.example.user label", user.getString("appName"))
        // flag carries the package's flags as a decimal string.
        assertEquals("${app.packageManager.getApplicationInfo("com.example.user", 0).flags}", user.getString("flag"))
        val icon = File(user.getString("icon").removePrefix("file://"))
        assertEquals(File(app.cacheDir, "com.example.user_icon.png"), icon)
        assertEquals(128, android.graphics.BitmapFactory.decodeFile(icon.path).width)
    }

    @Test
    fun getInstalledAppsSysAndSetProxyAppLeaveOutSystemAppsAndThisOne() {
        installApps()
        assertEquals(listOf("com.example.user"), list { vModule.getInstalledAppsSys(it) })
        // setProxyApp gives maps with the package under p and the label under n.
        assertEquals(listOf("{p=com.example.user, n=com.example.user label}"), list { vModule.setProxyApp(it) })
    }

    @Test
    fun notificationPermissionIsCheckedThenAskedForOnceThenOpenedInSettings() {
        assertEquals(false, call { vModule.checkNotificationPermission(it) })
        // The first request asks through the activity's permission dialog.
        assertEquals(true, call { vModule.requestNotificationPermission(it) })
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // A second request opens the app's notification settings for this package instead.
        assertEquals(true, call { vModule.requestNotificationPermission(it) })
        val settings = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(app.packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(true, call { vModule.checkNotificationPermission(it) })
    }
}
