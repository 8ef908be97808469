/*
 * Exposes a React Native bridge module that starts, stops, binds to and queries a local VPN
 * foreground service, plus helpers for latency checks, installed-app listings, notification
 * permission and environment checks. connect stores its options in fields and asks the system for
 * VPN consent when needed. Once consent exists, or onActivityResult reports RESULT_OK,
 * startService sends the options in a START intent and binds; the binder proxy in vpnService then
 * backs getStatus, getTime and reload. Calls that block run on new threads or an IO coroutine
 * scope and settle their promise from there. The bound flag and vpnService are shared by the
 * connection callbacks, the retry helper, bind and unbind.
 */
package com.renlanex.android

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renlanex.android.service.LocalVpnService
import com.renlanex.android.service.Status
import com.scottyab.rootbeer.RootBeer

import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

class VModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), ActivityEventListener {
    /**
     * Binder proxy to the running service, set when the connection reports connected and cleared
     * by unbindService; it is null until the first bind completes, so readers dereference it
     * inside getVpnServiceValue, where the failure triggers a rebind.
     */
    internal var vpnService: IVpnService? = null
    private val log = Logger.getLogger("VModule")
    /**
     * Promise from the latest connect call, kept so onActivityResult can settle it after the
     * consent screen; a second connect before that result replaces it.
     */
    var permissionCallback: Promise? = null
    /**
     * bindService does nothing while this is true, so every failure path must reset it to false to
     * allow a fresh bind.
     */
    private var bound = false
    /**
     * Adjusted by addListener and removeListeners; nothing else in the module reads it.
     */
    private var listenerCount = 0
    /**
     * Connection options copied from the last connect call; they outlive that call so startService
     * can still send them after the consent activity returns.
     */
    private var config = ""
    private var homeDir = ""
    private var logFile = ""
    private var logLevel = "silent"
    private var serviceStay = false
    /**
     * onServiceDisconnected only clears the flag and leaves vpnService holding the dead proxy, so
     * the next call through it throws and goes through the retry path.
     */
    private val vpnServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            vpnService = IVpnService.Stub.asInterface(service)
            bound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            bound = false
        }
    }

    /**
     * Registers for activity results so the VPN consent reply requested by connect reaches
     * onActivityResult.
     */
    init {
        reactContext.addActivityEventListener(this)
    }

    // Retries up to three times, rebinding the service after each failure
    private fun getVpnServiceValue(getter: () -> Int, defaultValue: Int): Int {
        // A null vpnService fails with a NullPointerException inside getter and is handled like a
        // remote error. Three attempts with a 500 ms sleep each means a caller can block for about
        // 1.5 s before defaultValue comes back, so this must run off the main thread.
        for (i in 0..2) {
            try {
                return getter()
            } catch (e: Exception) {
                e.printStackTrace()
                bound = false
                bindService()
                Thread.sleep(500)
            }
        }
        return defaultValue
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in this scope; the
     * scope is never cancelled here.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    companion object {
        // Loads the native library the first time the companion is touched, before nativeLoaded
        // can be called.
        init {
            System.loadLibrary("renderui-lib")
        }

        @JvmStatic
        external fun nativeLoaded(dataDir: String): Boolean
    }

    override fun getName(): String {
        return "VModule"
    }

    /**
     * Polls up to five times at 500 ms, about 2.5 s in all, for an activity to attach. It returns
     * nothing, so callers re-read currentActivity and handle null themselves, and it sleeps the
     * calling thread.
     */
    private fun getActivity() {
        if (currentActivity == null) {
            for (i in 1..5) {
                if (currentActivity != null) {
                    break
                }
                Thread.sleep(500)
            }
        }
    }

    /**
     * The activity is only the Intent's context; if none appears after polling, nothing is started
     * and no error surfaces. ContextCompat uses startForegroundService on API 26 and above and
     * plain startService below.
     */
    private fun startService() {
        getActivity()
        val activity = currentActivity ?: return
        val intent = Intent(activity, LocalVpnService::class.java).apply {
            action = "START_VPN_SERVICE"
            putExtra("config", config)
            putExtra("homeDir", homeDir)
            putExtra("logLevel", logLevel)
            putExtra("logFile", logFile)
            putExtra("serviceStay", serviceStay)
        }

        ContextCompat.startForegroundService(reactApplicationContext, intent)
        bindService()
    }

    /**
     * Binds through the current activity, so the binding belongs to that activity and
     * unbindService must later be called on the same one.
     */
    private fun bindService() {
        if (!bound) {
            getActivity()
            val activity = currentActivity
            if (activity != null) {
                val intent = Intent(activity, LocalVpnService::class.java)
                activity.bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * vpnService is cleared first so later reads fall back to defaults; if unbinding throws, for
     * example because the activity has changed, bound stays true.
     */
    private fun unbindService() {
        if (bound) {
            vpnService = null
            try {
                currentActivity?.unbindService(vpnServiceConnection)
                bound = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun connect(options: ReadableMap, promise: Promise) {
        // Stored first so onActivityResult can settle it; request code 1 links the consent result
        // back to this call.
        permissionCallback = promise
        getActivity()
        val activity = currentActivity ?: return promise.reject("no activity")
        // prepare returns an Intent while the user has not granted VPN consent, and null once
        // consent exists.
        val vpnIntent = VpnService.prepare(activity)
        // The !! on each string option makes a missing key throw on the bridge instead of
        // rejecting the promise. Options are stored before the branch so both the direct path and
        // the consent path can use them.
        config = options.getString("config")!!
        homeDir = options.getString("homeDir")!!
        logLevel = options.getString("logLevel")!!
        logFile = options.getString("logFile")!!
        serviceStay = options.getBoolean("serviceStay")
        // With consent pending, the promise stays open here and is settled in onActivityResult.
        if (vpnIntent != null) {
            activity.startActivityForResult(vpnIntent, 1)
        } else {
            try {
                startService()
                promise.resolve(true)
            } catch (e: Exception) {
                e.printStackTrace()
                promise.reject(e.message)
            }
        }
    }

    @ReactMethod
    fun disconnect() {
        // The stop request goes to the service as a START intent with the STOP action, so the
        // service handles its own shutdown; the binding is dropped afterwards.
        getActivity()
        val activity = currentActivity ?: return
        val intent = Intent(activity, LocalVpnService::class.java).apply {
            action = "STOP_VPN_SERVICE"
        }
        activity.startService(intent)
        unbindService()
    }

    /**
     * JS listeners receive a statusChanged event whose body is {status: n}, with n from
     * Status.toInt.
     */
    fun notifyCallback(reactContext: ReactContext, state: Status) {
        val params = Arguments.createMap().apply {
            putInt("status", state.toInt())
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("statusChanged", params)
    }

    @ReactMethod
    fun addListener(eventName: String) {
        listenerCount += 1
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        listenerCount -= count
    }

    @ReactMethod
    fun goToAlwaysOn() {
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK; a
        // missing settings screen is only logged.
        try {
            val intent = Intent().apply {
                action = Settings.ACTION_VPN_SETTINGS
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            reactApplicationContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun isRunning(promise: Promise) {
        // Matches LocalVpnService by class name among running services and, on a match, rebinds so
        // later status calls have a proxy. On newer Android versions getRunningServices lists only
        // the caller's own services, which covers this lookup.
        Thread {
            val manager = reactApplicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var isRunning = false
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LocalVpnService::class.java.name == service.service.className) {
                    isRunning = true
                    bindService()
                    break
                }
            }
            promise.resolve(isRunning)
        }.start()
    }

    @ReactMethod
    fun getStatus(promise: Promise) {
        Thread {
            // Resolves the service's status integer, or Status.Invalid.ordinal once all retries
            // fail.
            val status = getVpnServiceValue({ vpnService!!.status }, Status.Invalid.ordinal)
            promise.resolve(status)
        }.start()
    }


    @ReactMethod
    fun getTime(promise: Promise) {
        Thread {
            // startAt is narrowed to Int; 0 means no value could be read.
            val startAt = getVpnServiceValue({ vpnService!!.startAt.toInt() }, 0)
            promise.resolve(startAt)
        }.start()
    }

    @ReactMethod
    fun prepare(options: ReadableMap, promise: Promise) {
        // Ignores its options and always resolves true.
        promise.resolve(true)
    }

    @ReactMethod
    fun reload(options: ReadableMap, promise: Promise) {
        // An empty string from the service counts as success and anything else becomes the
        // rejection message. When vpnService is null, result is null, toString gives "null", and
        // the promise is rejected with "null".
        val config = options.getString("config")!!
        val serviceStay = options.getBoolean("serviceStay")
        try {
            vpnService?.setServiceStay(serviceStay)
            val result = vpnService?.reload(config)
            if (result.toString() == "") {
                promise.resolve(result)
            } else {
                promise.reject(result.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject(e.message)
        }
    }

    @ReactMethod
    fun loaded(promise: Promise) {
        // All three checks run, the native call included, before their results are OR-ed together.
        val packagePath = reactApplicationContext.applicationInfo.dataDir
        val isSystemLoaded = systemLoaded()
        val isNativeLoaded = nativeLoaded(packagePath)
        val isPathLoaded = pathLoaded()
        promise.resolve(isSystemLoaded || isNativeLoaded || isPathLoaded)
    }

    fun systemLoaded(): Boolean {
        // Integer division of the process uid: a uid of 10123 gives 0 and false, while 1010123
        // gives 10 and true.
        return android.os.Process.myUid() / 100000 != 0
    }

    /**
     * Counts data-directory path segments that contain at least two dots and reports true when
     * more than one does. For /data/user/0/a.b.c the count is 1, so false; for
     * /data/data/a.b.c/x/y.z.w it is 2, so true. split always returns at least one element, so the
     * else branch is not reached.
     */
    private fun pathLoaded(): Boolean {
        val path = reactApplicationContext.applicationInfo.dataDir
        val parts = path.split("/")
        var num = 0
        if (parts.isNotEmpty()) {
            for (part in parts) {
                if (part.count { it == '.' } >= 2) {
                    num += 1
                }
            }
            return num > 1
        } else {
            return false
        }
    }

    @ReactMethod
    fun checkRootByRootBeer(promise: Promise) {
        // Runs the RootBeer checks synchronously on the bridge thread that called this method.
        val rootBeer = RootBeer(reactApplicationContext)
        promise.resolve(rootBeer.isRooted())
    }

    /**
     * Only request code 1, the VPN consent request from connect, is handled. RESULT_OK starts the
     * service with the options connect stored; any other result resolves false.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    startService()
                } catch (e: Exception) {
                    permissionCallback?.resolve(false)
                }
                permissionCallback?.resolve(true) ?: return
            } else {
                permissionCallback?.resolve(false) ?: return
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
    }

    /**
     * Holds one app's name, package name, icon path and flag value.
     */
    data class AppInfo(
        val appName: String,
        val packageName: String,
        val icon: String,
        val flag: Int
    )

    // Phương thức xử lý hỗ trợ để chuyển Drawable thành Bitmap
    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        /**
         * Reuses the bitmap behind a BitmapDrawable. Other drawables are drawn onto a new
         * ARGB_8888 bitmap at their intrinsic size, with 40 px used for any dimension that is zero
         * or negative; a drawable reporting -1 by -1 becomes 40 by 40. Any rendering error yields
         * null.
         */
        return try {
            if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 40
                val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 40
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Suspending wrapper that runs the synchronous save on the IO dispatcher.
     */
    private suspend fun saveIconToFile(packageName: String, drawable: Drawable): String =
        withContext(Dispatchers.IO) {
            saveIconToFileSync(packageName, drawable)
        }

    /**
     * Caches one PNG per package in the cache directory. An existing file is returned without
     * re-rendering, so a changed icon keeps its old image until the cache is cleared. Any failure
     * returns an empty string instead of a path.
     */
    private fun saveIconToFileSync(packageName: String, drawable: Drawable): String {
        return try {
            val context = reactApplicationContext
            val iconDir = context.cacheDir // Sử dụng cache directory
            val iconFileName = "${packageName}_icon.png"
            val iconFile = File(iconDir, iconFileName)

            // Nếu ảnh đã tồn tại, trả về file:// url
            if (iconFile.exists()) {
                return "file://${iconFile.absolutePath}"
            }

            // Convert drawable to bitmap
            val bitmap = drawableToBitmap(drawable) ?: return ""

            // Every stored icon is 128 by 128 whatever its source size; PNG is lossless, so the
            // quality value 80 has no effect.
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, true)
            // Compress và ghi bitmap vào file
            FileOutputStream(iconFile).use { outputStream ->
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream)
            }

            // Trả về đường dẫn của file ảnh
            "file://${iconFile.absolutePath}"
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * The name is resolved before the timer starts, so DNS time is not counted. Resolves the
     * connect time in ms, or -1 on a 2000 ms timeout or any other error; the socket is closed in
     * every case.
     */
    @ReactMethod
    fun ping(host: String, port: Int, promise: Promise) {
        Thread {
            val socket = Socket()
            try {
                val hostAddress = InetAddress.getByName(host).hostAddress
                val start = System.currentTimeMillis()
                socket.connect(InetSocketAddress(hostAddress, port), 2000)
                promise.resolve((System.currentTimeMillis() - start).toInt())
            } catch (e: SocketTimeoutException) {
                promise.resolve(-1)
            } catch (e: Exception) {
                promise.resolve(-1)
            } finally {
                socket.close()
            }
        }.start()
    }

    /**
     * JSON that does not parse into a list of Inbound becomes null and is then treated like an
     * empty list.
     */
    @ReactMethod
    fun pingAll(data: String, promise: Promise) {
        Thread {
            val gson = Gson()
            val listType = object : TypeToken<List<Inbound>>() {}.type
            val inbounds = try {
                gson.fromJson<List<Inbound>>(data, listType)
            } catch (e: Exception) {
                null
            }

            // A new, unscoped IO coroutine is started from this thread, so it is not tied to the
            // module's coroutineScope.
            CoroutineScope(Dispatchers.IO).launch {
                // Only ping the first inbound in the list. An empty or unreadable list rejects.
                val firstInbound = inbounds?.firstOrNull() ?: return@launch promise.reject("no inbound to ping")
                try {
                    // The inbound field is a comma-separated host:port list; each entry gets its
                    // own async ping, and an exception becomes 9999.
                    val deferredList: List<Deferred<Long?>> = firstInbound.inbound.split(",").map { ipPort ->
                        async {
                            try {
                                ping(ipPort)
                            } catch (e: Exception) {
                                9999L
                            }
                        }
                    }

                    // The first address to answer decides the latency
                    val firstLatency = select<Long?> {
                        // The first deferred to finish wins even if its value is null. A failed
                        // connect returns null only after a 2000 ms delay, so an address that
                        // answers in 50 ms beats one refused at once; a malformed address returns
                        // null at once and can win.
                        for (deferred in deferredList) {
                            deferred.onAwait { result ->
                                result
                            }
                        }
                    }

                    // Both null and the 9999 sentinel become -1. Gson writes the Pair's first and
                    // second fields, giving [{"first":"nodeID:id","second":latency}], the same
                    // shape the catch branch builds by hand.
                    var pingResult = (firstLatency ?: 9999L)
                    if (pingResult == 9999L) {
                        pingResult = -1L
                    }
                    promise.resolve(gson.toJson(listOf("${firstInbound.nodeID}:${firstInbound.id}" to pingResult)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    promise.resolve(
                        "[{\"first\":\"${firstInbound.nodeID}:${firstInbound.id}\",\"second\":-1}]"
                    )
                }
            }
        }.start()
    }

    /**
     * Runs the same race over a fixed address list. coroutineScope waits for all of its children,
     * so this returns only after every ping has finished, even though select has already picked
     * the first result.
     */
    private suspend fun pingNode(inbound: Inbound): Long {
        return coroutineScope {
            val results: List<Deferred<Long?>> = "192.168.50.2:9999,192.168.50.1:80".split(",").map { address ->
                async {
                    try {
                        ping(address)
                    } catch (e: Exception) {
                        9999L
                    }
                }
            }

            val firstSuccessful = select<Long?> {
                for (deferred in results) {
                    deferred.onAwait { result ->
                        result
                    }
                }
            }

            // No measured latency is reported as -1
            var final = (firstSuccessful ?: 9999L)
            if (final == 9999L) {
                final = -1L
            }
            final
        }
    }

    // Connects to the address and returns the elapsed time, or null on failure
    suspend fun ping(address: String): Long? {
        // A connection failure delays 2000 ms before returning null, which lets a working address
        // in a select race win over a failing one. An unparseable address returns null at once, a
        // non-numeric port throws in toInt and takes the delayed path, and finally closes the
        // socket in every case.
        val socket = Socket()
        return try {
            val (host, port) = parseAddress(address) ?: return null
            val start = System.currentTimeMillis()
            socket.connect(InetSocketAddress(host, port.toInt()), 2000)
            System.currentTimeMillis() - start
        } catch (e: Exception) {
            delay(2000)
            null
        } finally {
            socket.close()
        }
    }

    // Hàm parseAddress để phân tích địa chỉ
    private fun parseAddress(address: String): Pair<String, String>? {
        // Splits at the first colon: "host:443" gives ("host", "443"); no colon or a trailing
        // colon gives null, and ":80" gives an empty host.
        val separatorIndex = address.indexOf(':')
        if (separatorIndex == -1 || separatorIndex == address.length - 1) return null

        val host = address.substring(0, separatorIndex)
        val port = address.substring(separatorIndex + 1)

        return Pair(host, port)
    }

    @ReactMethod
    fun getInstalledApps(promise: Promise) {
        // Runs on the IO scope and writes one icon file per package. A package without
        // applicationInfo still adds an empty map. Any exception resolves whatever was collected
        // so far, so the list can be partial.
        coroutineScope.launch {
            val appsArray = WritableNativeArray()

            try {
                val packageManager: PackageManager = reactApplicationContext.packageManager
                val packages: List<PackageInfo> = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)

                for (packageInfo in packages) {
                    // Skip current application
                    if (packageInfo.packageName == reactApplicationContext.packageName) continue

                    val appInfo = WritableNativeMap().apply {
                        packageInfo.applicationInfo?.let { packageAppInfo ->
                            putString("appName", packageAppInfo.loadLabel(packageManager).toString())
                            putString("packageName", packageInfo.packageName)
                            val iconPath = saveIconToFileSync(packageInfo.packageName, packageAppInfo.loadIcon(packageManager))
                            putString("icon", iconPath)
                            // flags is sent as a decimal string, so the JS side must parse it
                            // before testing ApplicationInfo bits such as FLAG_SYSTEM.
                            putString("flag", "${packageAppInfo.flags}")
                        }
                    }
                    appsArray.pushMap(appInfo)
                }

                // Return the result to the promise on the main thread
                withContext(Dispatchers.Main) {
                    promise.resolve(appsArray)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    promise.resolve(appsArray)
                }
            }
        }
    }

    @ReactMethod
    fun getInstalledAppsSys(promise: Promise) {
        // Resolves the package names of non-system apps other than this one; an exception resolves
        // the names collected up to that point.
        coroutineScope.launch {
            val appsArray = WritableNativeArray()

            try {
                val packageManager: PackageManager = reactApplicationContext.packageManager
                val packages: List<PackageInfo> = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)

                for (packageInfo in packages) {
                    // Skip current application
                    if (packageInfo.packageName == reactApplicationContext.packageName) continue
                    // Skip system applications
                    if ((packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || packageInfo.applicationInfo == null) continue
                    appsArray.pushString(packageInfo.packageName)
                }

                // Return the result to the promise on the main thread
                withContext(Dispatchers.Main) {
                    promise.resolve(appsArray)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    promise.resolve(appsArray)
                }
            }
        }
    }

    @ReactMethod
    fun checkNotificationPermission(promise: Promise) {
        Thread {
            // Before Android 13 (TIRAMISU) posting notifications needs no runtime grant, so true
            // is reported.
            val isGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextCompat.checkSelfPermission(reactApplicationContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            } else {
                true
            }

            promise.resolve(isGranted)
        }.start()
    }

    @ReactMethod
    fun requestNotificationPermission(promise: Promise) {
        // Resolves true whenever an activity exists, meaning a dialog or settings screen was
        // started, not that permission was granted. The request dialog is shown when a rationale
        // is due or on the first recorded request; otherwise the app's notification settings open.
        Thread {
            val currentActivity = reactApplicationContext.currentActivity
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (currentActivity == null) {
                    false
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.POST_NOTIFICATIONS)) {
                        ActivityCompat.requestPermissions(currentActivity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
                    } else if (isFirstTimeRequestingPermission(currentActivity, Manifest.permission.POST_NOTIFICATIONS)) {
                        ActivityCompat.requestPermissions(currentActivity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
                    } else {
                        openNotificationSetting(currentActivity)
                    }
                    true
                }
            } else {
                true
            }

            promise.resolve(result)
        }.start()
    }

    /**
     * Returns true only once per permission: the first call writes has_requested_<permission> and
     * every later call sees it. The flag is written when this is checked, before any dialog is
     * shown.
     */
    private fun isFirstTimeRequestingPermission(activity: Activity, permission: String): Boolean {
        val prefs = activity.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE)
        val hasRequested = prefs.getBoolean("has_requested_$permission", false)

        if (!hasRequested) {
            val editor = prefs.edit()
            editor.putBoolean("has_requested_$permission", true)
            editor.apply()
            return true
        }

        return false
    }

    /**
     * Uses the APP_PACKAGE extra on API 26 and above and the app_package and app_uid extras below;
     * NEW_TASK is needed because the application context starts the activity.
     */
    private fun openNotificationSetting(activity: Activity) {
        val i: Intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            i.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            i.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
        } else {
            i.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            i.putExtra("app_package", activity.packageName)
            i.putExtra("app_uid", activity.applicationInfo.uid)
        }

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        reactApplicationContext.startActivity(i)
    }

    @ReactMethod
    fun setProxyApp(promise: Promise) {
        // Lists non-system apps other than this one as maps with short keys n and p. Exceptions
        // are swallowed and the partial list is resolved from the IO thread.
        coroutineScope.launch {
            val appsArray = WritableNativeArray()

            try {
                val packageManager: PackageManager = reactApplicationContext.packageManager
                val packages: List<PackageInfo> = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)

                for (packageInfo in packages) {
                    // Skip system applications
                    if ((packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) continue

                    // Skip current application
                    if (packageInfo.packageName == reactApplicationContext.packageName) continue

                    val appInfo = WritableNativeMap().apply {
                        putString("n", packageInfo.applicationInfo!!.loadLabel(packageManager).toString()) // App name
                        putString("p", packageInfo.packageName) // Package name
                    }

                    appsArray.pushMap(appInfo)
                }
            } catch (e: Exception) {
            }

            promise.resolve(appsArray)
        }
    }
}
