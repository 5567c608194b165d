/*
 * Runs as a single Robolectric test, also startable from main through JUnitCore. It first fills
 * the system properties the app reads for its sync, sign-in and Drive endpoints, then starts the
 * launcher activity found through the package manager. After idling two seconds it follows at most
 * one activity that this one started. The view dump and the PNG come from the last activity shown.
 */
package org.fentazo.workresttimer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app as the host would: the application class, then the manifest's launcher
 * activity under Robolectric, then the activity it hands over to. Prints that activity's
 * class and visible view tree and writes a PNG of its window.
 * Not run by `mvn test` (its name does not end in Test). Run with
 *   mvn -q test-compile exec:exec@run-launcher   (PNG: target/launcher.png)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunLauncher {

    @Test
    fun launch() {
        // the sync server stand-in on loopback, and the account the sign-in stand-in offers
        if (System.getProperty("wr.sync.url") == null) System.setProperty("wr.sync.url", syncserver.SyncServer().start())
        if (System.getProperty("gms.signin.account") == null) System.setProperty("gms.signin.account", "runner-1|Runner|runner@example.org")
        // the Drive stand-in, with a folder of this machine as the app's Drive folder
        if (System.getProperty("drive.url") == null) System.setProperty("drive.url",
            driveserver.DriveServer(java.io.File(System.getProperty("drive.folder", "target/drive")).apply { mkdirs() }).start())
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.packageName)
        // singleOrNull is null both when no launcher activity matches and when more than one does;
        // either way the run prints a note and ends without failing.
        val info = app.packageManager.queryIntentActivities(intent, 0).singleOrNull()?.activityInfo
        if (info == null) {
            println("no launcher activity in the build yet")
            return
        }
        // Makes the intent explicit, so start() can load the activity class from the component
        // name.
        intent.setClassName(info.packageName, info.name)
        println("launcher activity: ${info.name}")
        var activity: Activity = start(intent)
        // follow the activity it hands over to (a splash screen hands over after a delay)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // After the two-second idleFor above has run any delayed posts, nextStartedActivity is the
        // intent the first activity asked for. Robolectric does not start it, so start() builds
        // it. Only one hand-over is followed.
        val next = shadowOf(activity).nextStartedActivity
        // An intent without a component, one resolved only by action, is not followed.
        if (next?.component != null) {
            println("handed over to: ${next.component!!.className}")
            activity = start(next)
        }
        println("shown: ${activity.javaClass.name}")
        val root = activity.window.decorView
        dump(root, 0)

        // Before layout the decor view can be 0 wide or tall, so 720 × 1280 is used. That is 360 ×
        // 640 dp at xhdpi's factor of 2, matching the @Config qualifiers.
        val w = if (root.width > 0) root.width else 720
        val h = if (root.height > 0) root.height else 1280
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Under NATIVE graphics mode, draw fills the bitmap with real pixels.
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("launcher.png", "target/launcher.png"))
        // absoluteFile comes first so a bare relative file name still has a parent directory to
        // create.
        out.absoluteFile.parentFile.mkdirs()
        // PNG is lossless and Android ignores the quality argument for it.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} (${w}x$h)")
    }

    private fun start(intent: Intent): Activity {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun dump(v: View, depth: Int) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        // An id without a resource entry name throws, and runCatching turns that into no id.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        // Every TextView subclass, buttons included, prints its text in quotes.
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.name + (id?.let { " #$it" } ?: "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs this class's test through JUnit and prints each failure's trace to stderr.
            val result = JUnitCore.runClasses(RunLauncher::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // Ends the JVM with status 0 or 1 whatever other threads are still running.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
