package app.camera.controls

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.camera.core.TorchState
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import app.MainActivity
import app.R
import app.billing.BillingManager
import app.ui.PreviewFragment
import app.utils.SessionStore
import camerafake.FakeCamera
import com.beautifulessentials.bebase.fragments.OptionsFragment
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/**
 * The app started from MainActivity (signed in, paying) with the mirror on screen, or with plain
 * the mirror alone in a plain activity's container, as ScreenFragmentFactory builds it.
 */
class MirrorRun(granted: Boolean = true, plain: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    val controller: ActivityController<out FragmentActivity>
    val fragment: MirrorFragment

    init {
        app.getSharedPreferences(SessionStore::class.java.simpleName, Context.MODE_PRIVATE).edit().putBoolean("isSignedIn", true).commit()
        app.getSharedPreferences(BillingManager.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(BillingManager.KEY_PAYING, true).commit()
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA) else shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        if (plain) {
            controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            val manager = controller.get().supportFragmentManager
            manager.fragmentFactory = ScreenFragmentFactory()
            controller.get().setContentView(FrameLayout(app).apply { id = R.id.layout_mobile_root })
            manager.beginTransaction().add(R.id.layout_mobile_root, PreviewFragment::class.java, null).commitNow()
            fragment = manager.fragments.single() as MirrorFragment
        } else {
            controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            idle()
            fragment = nav().childFragmentManager.fragments.single() as MirrorFragment
        }
        for (i in 0..100) if (fragment.camera == null) { Thread.sleep(20); idle() }
    }

    fun nav() = controller.get().supportFragmentManager.findFragmentById(R.id.layout_mobile_root) as NavHostFragment
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    val binding get() = fragment.binding
    val fake get() = FakeCamera.current!!

    /** A finger down and up at x (0..1 of the width) across the middle of the view. */
    fun tap(view: View, x: Float = 0.5f) {
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.width * x, view.height / 2f, 0))
        idle()
    }

    fun texts(view: View = controller.get().window.decorView): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** A MediaStore that refuses every new entry. */
class FullMediaStore : ContentProvider() {
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MirrorScreenTest {
    @Test
    fun previewBindsAndTheControlsReachTheCamera() {
        val run = MirrorRun()
        assertNotNull(run.fragment.camera)
        assertEquals(View.GONE, run.binding.permissionOverlay.visibility)
        run.tap(run.binding.exposureSlider, 1f)
        assertEquals(2, run.fake.control.exposureIndex)
        run.tap(run.binding.zoomSlider, 0.4f)
        assertEquals(run.binding.zoomSlider.value, run.fragment.camera!!.cameraInfo.zoomState.value!!.zoomRatio)
        assertTrue(run.binding.zoomSlider.value > 1f)
        run.binding.flashCheckBox.performClick()
        run.idle()
        assertEquals(TorchState.ON, run.fragment.camera!!.cameraInfo.torchState.value)
    }

    @Test
    fun controlsFadeAndComeBackOnTouch() {
        val run = MirrorRun()
        run.idle(1)
        assertEquals(View.INVISIBLE, run.binding.controlPanel.visibility)
        run.tap(run.binding.previewView)
        run.idle(5)
        assertEquals(View.VISIBLE, run.binding.controlPanel.visibility)
        assertEquals(1f, run.binding.controlPanel.alpha)
        run.idle(6)
        assertEquals(View.INVISIBLE, run.binding.controlPanel.visibility)
    }

    @Test
    fun permissionOverlayShowsOnlyWhileTheCameraIsDenied() {
        val run = MirrorRun(granted = false)
        assertEquals(View.VISIBLE, run.binding.permissionOverlay.visibility)
        assertEquals(View.VISIBLE, run.binding.permissionButton.visibility)
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA)
        run.controller.pause().resume()
        assertEquals(View.GONE, run.binding.permissionOverlay.visibility)
        assertEquals(View.GONE, run.binding.permissionButton.visibility)
    }

    @Test
    fun captureSavesThroughMediaStoreAndAFailureShowsTheMessageBar() {
        val run = MirrorRun()
        val saved = ByteArrayOutputStream()
        shadowOf(run.app.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved)
        run.binding.captureButton.performClick()
        run.idle()
        assertTrue(saved.size() > 0)
        assertTrue(run.app.getString(R.string.image_saved) in run.texts())
        Robolectric.setupContentProvider(FullMediaStore::class.java, "media")
        run.binding.captureButton.performClick()
        run.idle()
        assertTrue(run.app.getString(R.string.error_message) in run.texts())
    }

    @Test
    fun buttonsOpenSettingsAndOptionsAndAUsedFeatureAsksForAReview() {
        val run = MirrorRun(plain = true)
        run.binding.settingsButton.performClick()
        assertEquals("package:" + run.app.packageName, shadowOf(run.app).nextStartedActivity.dataString)
        run.binding.flashCheckBox.performClick()
        run.binding.optionsButton.performClick()
        run.idle(1)
        val manager = run.controller.get().supportFragmentManager
        assertTrue(manager.findFragmentById(R.id.layout_mobile_root) is OptionsFragment)
        assertTrue(ShadowLog.getLogsForTag("PlayCore").isEmpty())
        // back to the mirror: its new view asks for a review, which fails here without a store
        manager.popBackStackImmediate()
        run.idle(1)
        assertTrue(run.fragment.isVisible)
        assertTrue(ShadowLog.getLogsForTag("PlayCore").any { "requestInAppReview" in it.msg })
    }
}
