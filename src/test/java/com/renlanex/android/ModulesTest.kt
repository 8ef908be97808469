/*
 * Tests ZipModule, AppModule, the package's module list and LoggerWithThread through the React
 * context that startApp builds. The init block runs for each test instance, so every test begins
 * with the app up.
 */
package com.renlanex.android

import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
    private val app = RuntimeEnvironment.getApplication()

    init {
        startApp()
    }

    @Test
    fun unzipTgzExtractsUnderDestAndSkipsEntriesThatWouldLeaveIt() {
        val tgz = File(app.cacheDir, "p.tgz")
        // The archive holds a directory entry, an entry whose ../ would land beside dest, and a
        // regular file.
        writeTgz(tgz, "package/assets/" to "", "../escaped.json" to "x", "package/index.json" to "{}")
        val dest = File(app.cacheDir, "out/in")
        // The promise resolves with the extracted index.json's path.
        assertEquals("$dest/package/index.json", call { module<ZipModule>().unzipTgz(tgz.path, dest.path, it) })
        assertEquals("{}", File(dest, "package/index.json").readText())
        assertTrue(File(dest, "package/assets").isDirectory)
        // The ../ entry would have landed in out/, so its absence shows it was skipped.
        assertFalse(File(dest.parentFile, "escaped.json").exists())
    }

    @Test
    fun unzipTgzRejectsAMissingSourceAndAFailedWrite() {
        val zip = module<ZipModule>()
        assertTrue(call { zip.unzipTgz(File(app.cacheDir, "none.tgz").path, app.cacheDir.path, it) } is Rejected)
        val tgz = File(app.cacheDir, "p.tgz")
        writeTgz(tgz, "package/index.json" to "{}")
        // A file stands where the target directory should be, so the entry can't be written.
        val dest = File(app.cacheDir, "taken").apply { writeText("") }
        assertTrue(call { zip.unzipTgz(tgz.path, dest.path, it) } is Rejected)
    }

    @Test
    fun restartAppRelaunchesTheLauncherInAFreshTaskThenExits() {
        // The security manager turns System.exit into a SecurityException carrying the status, so
        // the test JVM keeps running; every other check passes.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}

            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertEquals("exit 0", assertThrows(SecurityException::class.java) { module<AppModule>().restartApp() }.message)
        } finally {
            // Cleared in finally so later tests are not left with exits blocked.
            System.setSecurityManager(null)
        }
        val relaunch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
        // Exactly these two flags are set, so the relaunch starts in a new task that replaces the
        // old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.flags)
    }

    @Test
    fun theHostGetsAllFiveModulesAndNoViewManagers() {
        val context = reactContext()
        val modules = listOf(VModule::class.java, DnsModule::class.java, ZipModule::class.java, AppModule::class.java, PermissionModule::class.java)
        assertEquals(listOf("VModule", "DnsModule", "ZipModule", "AppModule", "PermissionModule"), modules.map { context.getNativeModule(it)!!.name })
        // TunnelAppPackage supplies native modules only.
        assertTrue(TunnelAppPackage().createViewManagers(context as ReactApplicationContext).isEmpty())
    }

    @Test
    fun loggerWithThreadPrefixesTheLoggingThreadsId() {
        val logger = LoggerWithThread("Component")
        logger.e("failed")
        logger.w("slow")
        // Logging from another thread shows that the prefix follows the logging thread.
        Thread { logger.v("started") }.apply { start(); join() }
        val id = Thread.currentThread().id
        val logs = ShadowLog.getLogsForTag("Component")
        assertEquals(listOf(Log.ERROR, Log.WARN, Log.VERBOSE), logs.map { it.type })
        // The prefix is the thread id in braces, followed by a space.
        assertEquals("{$id} failed", logs[0].msg)
        assertEquals("{$id} slow", logs[1].msg)
        // The other thread's id is not known here, so the test only checks that it differs from
        // this one.
        assertTrue(logs[2].msg.endsWith("} started") && logs[2].msg != "{$id} started")
    }
}
