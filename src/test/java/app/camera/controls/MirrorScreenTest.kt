/*
 * Drives the mirror screen end to end under Robolectric. MirrorRun writes the shared-preference
 * flags and the camera permission, builds MainActivity and runs its main looper. It then takes the
 * only child of the root fragment as the MirrorFragment and waits for that fragment to bind a
 * camera. Tests act either through tap, which sends real down and up touch events into the window,
 * or through performClick. They step the looper clock with idle so that timed changes, such as the
 * control panel hiding, can be checked. FakeCamera.current exposes the bound fake camera, so a
 * test can check that slider and checkbox input reached it.
 */
package app.camera.controls

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.TorchState
import androidx.navigation.fragment.NavHostFragment
import app.MainActivity
import app.R
import app.billing.BillingManager
import app.ui.await
import app.utils.SessionStore
import camerafake.FakeCamera
import com.beautifulessentials.bebase.fragments.OptionsFragment
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The mirror on screen in the app started from MainActivity, signed in and paying. */
class MirrorRun(granted: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    /**
     * Built but not started; init calls setup only after the preferences and permission are in
     * place, so the activity's first start sees them.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java)
    val fragment: MirrorFragment
    val binding get() = fragment.binding
    /**
     * Read on each access, so it follows whichever fake camera is current; the non-null assertion
     * throws if none is bound yet.
     */
    val fake get() = FakeCamera.current!!

    init {
        // commit writes synchronously, so the flags are stored before setup creates the activity.
        app.getSharedPreferences(SessionStore::class.java.simpleName, 0).edit().putBoolean("isSignedIn", true).commit()
        app.getSharedPreferences(BillingManager.PREFERENCES, 0).edit().putBoolean(BillingManager.KEY_PAYING, true).commit()
        if (granted) shadowOf(app).grantPermissions(CAMERA) else shadowOf(app).denyPermissions(CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        controller.setup()
        idle()
        // single() throws unless the root's child manager holds exactly one fragment, and the cast
        // fails if that fragment isn't the mirror.
        fragment = host().childFragmentManager.fragments.single() as MirrorFragment
        // Binding finishes off the main thread, so await polls with short sleeps and looper runs
        // until the camera is set.
        await { fragment.camera != null }
    }

    fun host() = controller.get().supportFragmentManager.findFragmentById(R.id.layout_mobile_root)!!
    /**
     * Advances the main looper's clock by the given seconds and runs everything that falls due;
     * with 0 it runs only what is already due.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** A finger down and up on the window, over view at x (0..1 of its width). */
    fun tap(view: View, x: Float = 0.5f) {
        // Window coordinates of the view's top-left corner, written into the array by
        // getLocationInWindow.
        val at = IntArray(2).also(view::getLocationInWindow)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) controller.get().window.decorView
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width * x, at[1] + view.height / 2f, 0))
        idle()
    }

    /**
     * Collects the text of every TextView under the view, depth first, so a test can find a
     * message such as the saved-image bar anywhere in the window.
     */
    fun texts(view: View = controller.get().window.decorView): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

@RunWith(RobolectricTestRunner::class)
class MirrorScreenTest {
    @Test
    fun aTapOnThePreviewBringsThePanelBackAndItsControlsReachTheCamera() {
        val run = MirrorRun()
        val saved = ByteArrayOutputStream()
        // The shadow resolver hands this buffer out for that media URI, so a non-empty buffer
        // after capture shows the image was stored.
        shadowOf(run.app.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved)
        run.idle(1)
        // After one second the panel is already hidden, so the following tap proves that the
        // preview brings it back.
        assertEquals(View.INVISIBLE, run.binding.controlPanel.visibility)
        run.tap(run.binding.previewView)
        run.idle(5)
        assertEquals(View.VISIBLE to 1f, run.binding.controlPanel.let { it.visibility to it.alpha })
        // A touch near the right end of the exposure slider is expected to set the fake camera's
        // exposure index to 2.
        run.tap(run.binding.exposureSlider, 0.99f)
        assertEquals(2, run.fake.control.exposureIndex)
        run.tap(run.binding.zoomSlider, 0.4f)
        assertTrue(run.binding.zoomSlider.value > 1f)
        // The slider value and the camera's reported zoom ratio must be equal, which shows the
        // zoom reached the camera.
        assertEquals(run.binding.zoomSlider.value, run.fragment.camera!!.cameraInfo.zoomState.value!!.zoomRatio)
        assertEquals(View.VISIBLE, run.binding.flashCheckBox.visibility)
        run.tap(run.binding.flashCheckBox)
        assertEquals(TorchState.ON, run.fragment.camera!!.cameraInfo.torchState.value)
        run.tap(run.binding.captureButton)
        assertTrue(await { saved.size() > 0 && run.app.getString(R.string.image_saved) in run.texts() })
        // Eleven seconds without input hides the panel again.
        run.idle(11)
        assertEquals(View.INVISIBLE, run.binding.controlPanel.visibility)
    }

    @Test
    fun permissionOverlayShowsOnlyWhileTheCameraIsDenied() {
        val run = MirrorRun(granted = false)
        val shown = { listOf(run.binding.permissionOverlay.visibility, run.binding.permissionButton.visibility) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), shown())
        shadowOf(run.app).grantPermissions(CAMERA)
        // Permission is checked again on resume, so pausing and resuming hides the overlay and its
        // button once access is granted.
        run.controller.pause().resume()
        assertEquals(listOf(View.GONE, View.GONE), shown())
    }

    @Test
    fun aFailedCaptureShowsProgressThenTheMessageBar() {
        val run = MirrorRun()
        shadowOf(run.app.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), object : OutputStream() {
            // Every write throws, so the capture fails after the progress layout has been shown.
            override fun write(b: Int) = throw java.io.IOException("storage full")
        })
        run.binding.captureButton.performClick()
        assertEquals(View.VISIBLE, run.binding.progressLayout.visibility)
        assertTrue(await { "Something went wrong" in run.texts() })
    }

    @Test
    fun withoutAFrontCameraTheBackOneIsBound() {
        FakeCamera.lensFacing = CameraSelector.LENS_FACING_BACK
        // lensFacing is shared state of the fake, so finally restores the front lens for the other
        // tests.
        try { assertNotNull(MirrorRun().fragment.camera) } finally { FakeCamera.lensFacing = CameraSelector.LENS_FACING_FRONT }
    }

    @Test
    fun buttonsOpenSettingsAndOptionsAndAUsedFeatureAsksForAReview() {
        val run = MirrorRun()
        run.binding.settingsButton.performClick()
        // The settings button starts an activity whose data is the app's package URI.
        assertEquals("package:" + run.app.packageName, shadowOf(run.app).nextStartedActivity.dataString)
        run.binding.flashCheckBox.performClick()
        run.binding.optionsButton.performClick()
        run.idle(1)
        assertTrue(run.host() is OptionsFragment)
        val review = { ShadowLog.getLogsForTag("PlayCore").any { "requestInAppReview" in it.msg } }
        // Using the flash and opening options doesn't yet request a review; the request is logged
        // under the PlayCore tag only once the mirror is back.
        assertFalse(review())
        // the mirror's new view asks for a review, which fails here without a store
        run.controller.get().onBackPressedDispatcher.onBackPressed()
        run.idle(1)
        assertTrue(run.host() is NavHostFragment && run.fragment.isVisible)
        assertTrue(review())
    }
}
