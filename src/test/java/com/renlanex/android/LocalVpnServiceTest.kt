/*
 * Tests LocalVpnService on its own under Robolectric. It calls onStartCommand, onRevoke and onBind
 * directly and reads the results from the service's binder, its shadow, the shadowed power manager
 * and the log. Tests that need a TUN add ShadowTunBuilder; without it, establish gives null.
 */
package com.renlanex.android

import android.content.Intent
import android.net.VpnService
import android.os.Binder
import android.os.Parcel
import com.renlanex.android.service.LocalVpnService
import com.renlanex.android.service.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class LocalVpnServiceTest {
    private val controller = Robolectric.buildService(LocalVpnService::class.java).create()
    private val service = controller.get()
    /**
     * For a binder in the same process, asInterface returns the Stub itself, so these calls skip
     * parceling.
     */
    private val binder = IVpnService.Stub.asInterface(service.onBind(Intent()))

    /**
     * serviceStay true makes a successful start hold the wake lock.
     */
    private fun start(config: String = "mode: rule") = service.onStartCommand(
        Intent("START_VPN_SERVICE").putExtra("config", config).putExtra("serviceStay", true), 0, 1)

    private fun assertStopped() {
        assertEquals(Status.Stopped.toInt(), binder.status)
        assertEquals(0L, binder.startAt)
        // No wake lock exists at all when start failed before serviceStay, hence the null
        // fallback.
        assertFalse(ShadowPowerManager.getLatestWakeLock()?.isHeld ?: false)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    @Config(shadows = [ShadowTunBuilder::class])
    fun startRunsTheTunnelInTheForegroundAndStopEndsIt() {
        start()
        assertEquals(Status.Connected.toInt(), binder.status)
        // startAt is in seconds, so it is compared with the clock within a minute.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - binder.startAt) < 60)
        // The notification title is the app label, which reads Tunnel in this environment.
        assertEquals("Tunnel", shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        service.onStartCommand(Intent("STOP_VPN_SERVICE"), 0, 2)
        assertStopped()
        // Status codes in order: 1 Connecting, 2 Connected, 0 Stopped.
        assertEquals(listOf(1, 2, 0).map { "statusChanged {status=$it}" }, events())
    }

    @Test
    @Config(shadows = [ShadowTunBuilder::class])
    fun revokeStopsTheTunnel() {
        start()
        service.onRevoke()
        assertStopped()
    }

    @Test
    @Config(shadows = [ShadowTunBuilder::class])
    fun anEngineErrorStopsTheService() {
        start(config = " ")
        assertStopped()
        // A blank config makes the engine refuse to start; endsWith allows for the thread prefix
        // the logger adds.
        assertTrue(ShadowLog.getLogsForTag("LocalVpnService").any { it.msg.endsWith("start failed: config is empty") })
    }

    @Test
    fun noTunInterfaceStopsTheService() {
        // Robolectric's own establish gives null, so start takes the failure path.
        start()
        assertStopped()
    }

    @Test
    @Config(shadows = [ShadowTunBuilder::class])
    fun reloadAnswersTheEnginesText() {
        // Before any start, the engine answers with its own error text.
        assertEquals("engine is not started", binder.reload("mode: rule"))
        start()
        assertEquals("", binder.reload("mode: global"))
        assertEquals("config is empty", binder.reload(""))
    }

    @Test
    fun serviceStayHoldsAPartialWakeLockWhileOn() {
        binder.setServiceStay(true)
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        binder.setServiceStay(true)
        // A second on creates no new lock.
        assertSame(lock, ShadowPowerManager.getLatestWakeLock())
        binder.setServiceStay(false)
        assertFalse(lock.isHeld)
    }

    @Test
    fun theSystemsBindGetsThePlatformBinder() {
        // The platform's binder does not implement IVpnService.
        assertNull(service.onBind(Intent(VpnService.SERVICE_INTERFACE))?.queryLocalInterface(IVpnService.DESCRIPTOR))
    }

    @Test
    @Config(shadows = [ShadowTunBuilder::class])
    fun callsAcrossABinderReachTheService() {
        val local = service.onBind(Intent())!!
        // Forwarding through a plain Binder makes asInterface build a proxy, so each call is
        // parceled through onTransact as it would be across processes.
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = local.transact(code, data, reply, flags)
        }
        val proxy = IVpnService.Stub.asInterface(remote)
        assertFalse(proxy is IVpnService.Stub)
        start()
        proxy.setServiceStay(false)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(Status.Connected.toInt(), proxy.status)
        assertEquals(binder.startAt, proxy.startAt)
        assertEquals("config is empty", proxy.reload(""))
    }
}
