/*
 * Runs the tunnel as a foreground VPN service. A START_VPN_SERVICE intent shows a notification,
 * establishes a TUN interface and starts the engine on its descriptor. STOP_VPN_SERVICE, a revoke
 * or a failed start all end in stop. Binder calls read the volatile status and start time, and
 * each status change is pushed to the script side through VModule.
 */
package com.renlanex.android.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.PowerManager

import com.facebook.react.ReactApplication
import com.renlanex.android.IVpnService
import com.renlanex.android.LoggerWithThread
import com.renlanex.android.VModule

import java.net.InetAddress

import tunnel.Engine

/**
 * The VPN service that VModule starts, stops and binds. It builds the TUN interface, runs the
 * tunnel engine on it, and reports each status change to the script side through VModule.
 */
class LocalVpnService : VpnService() {
    private val log = LoggerWithThread("LocalVpnService")
    private val engine = Engine()
    private var tun: ParcelFileDescriptor? = null
    private var wakeLock: PowerManager.WakeLock? = null
    @Volatile private var state = Status.Stopped
    @Volatile private var startedAt = 0L

    private val binder = object : IVpnService.Stub() {
        override fun getStatus(): Int = state.toInt()

        override fun getStartAt(): Long = startedAt

        // The engine answers an empty string on success and an error text otherwise, just as it
        // does for start.
        override fun reload(uri: String): String = engine.reload(uri)

        override fun setServiceStay(serviceStay: Boolean) = serviceStay(serviceStay)
    }

    // The system binds with the VpnService action and gets the platform's binder; VModule gets ours.
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "START_VPN_SERVICE" -> start(intent)
            "STOP_VPN_SERVICE" -> stop()
        }
        // The system does not recreate the service on its own after killing it; only a new start
        // intent does.
        return START_NOT_STICKY
    }

    override fun onRevoke() = stop()

    private fun start(intent: Intent) {
        // Connecting goes out first, so a start reports 1 then 2, or 1 then 0 when it fails.
        setStatus(Status.Connecting)
        val label = applicationInfo.loadLabel(packageManager).toString()
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(NotificationChannel(CHANNEL, label, NotificationManager.IMPORTANCE_LOW))
        startForeground(1, Notification.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.ic_lock_lock).setContentTitle(label).build())
        tun = Builder().setSession(label)
            .addAddress(InetAddress.getByName("10.10.0.2"), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .establish()
        val error = tun?.let {
            engine.start(it.fd, intent.getStringExtra("config").orEmpty(), intent.getStringExtra("homeDir"),
                intent.getStringExtra("logLevel"), intent.getStringExtra("logFile"))
        } ?: "the TUN interface was not established"
        // Any non-empty text counts as a failure, and stop then clears the notification, wake lock
        // and state.
        if (error != "") {
            log.e("start failed: $error")
            stop()
            return
        }
        // Seconds, since VModule.getTime keeps only the low 32 bits.
        startedAt = System.currentTimeMillis() / 1000
        serviceStay(intent.getBooleanExtra("serviceStay", false))
        setStatus(Status.Connected)
    }

    private fun stop() {
        // stop also runs after a failed start or a revoke, so tun may already be null here.
        engine.stop()
        tun?.close()
        tun = null
        serviceStay(false)
        startedAt = 0
        setStatus(Status.Stopped)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    // While on, a partial wake lock keeps the device's CPU running for the tunnel.
    @Synchronized
    private fun serviceStay(on: Boolean) {
        // A repeated on keeps the existing lock instead of taking a second one; off with no lock
        // does nothing.
        if (on && wakeLock == null) {
            wakeLock = (getSystemService(POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocalVpnService:serviceStay").apply { acquire() }
        } else if (!on) {
            wakeLock?.release()
            wakeLock = null
        }
    }

    private fun setStatus(status: Status) {
        state = status
        log.v("status $status")
        // If VModule is not registered in the current context, the status is still stored and
        // logged but is not sent.
        val context = (application as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext
        context.getNativeModule(VModule::class.java)?.notifyCallback(context, status)
    }

    private companion object {
        const val CHANNEL = "vpn"
    }
}
