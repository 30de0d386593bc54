/*
 * Drives the mirror screen's listener and observer classes directly, using the fragment f and
 * binding b from MirrorRun and running its looper with idle. Each class takes an integer kind that
 * selects its behavior. The tests go through the kinds and check views, view model values,
 * Analytics events and the activity preference under featureUsedKey. They also check that an
 * argument of the wrong type throws ClassCastException.
 */
package app.camera.controls

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Range
import android.view.*
import androidx.lifecycle.*
import androidx.lifecycle.viewmodel.CreationExtras
import app.analytics.Analytics
import app.datastore.DataStoreHolder
import app.dispatch.FloatHandler
import app.holder.CameraHolder
import com.beautifulessentials.bebase.fragments.WelcomeFragment
import com.google.android.material.chip.Chip
import com.google.android.material.slider.Slider
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MirrorHandlersTest {
    private val run = MirrorRun()
    private val f = run.fragment
    private val b = run.binding
    /**
     * Reads the flag that marks a feature as used from the activity's preferences; it is false if
     * the flag was never written.
     */
    private fun used() = f.requireActivity().getPreferences(0).getBoolean(f.featureUsedKey, false)

    @Test
    fun settingsObserverKinds() {
        b.controlPanel.alpha = 1f; b.controlPanel.visibility = View.VISIBLE
        for ((visible, after) in listOf(true to View.VISIBLE, false to View.INVISIBLE)) {
            // Kind 0 shows or hides the control panel. The change does not land at once, so the
            // looper is run before the visibility is checked.
            SettingsObserver(f, 0)(visible)
            run.idle(11)
            assertEquals(after, b.controlPanel.visibility)
        }
        f.viewModel.zoomMax.value = 5f
        // Kind 1 moves the zoom slider only within 1..zoomMax. With zoomMax at 5, an input of 3
        // stays 3, while 20 and 7 are above the maximum and fall back to 1 instead of being
        // clamped to 5.
        for ((input, zoom) in listOf(3f to 3f, 20f to 1f, 7f to 1f)) { SettingsObserver(f, 1)(input); assertEquals(zoom, b.zoomSlider.value) }
        for (on in listOf(true, false)) {
            val shown = if (on) View.VISIBLE else View.GONE
            val hidden = if (on) View.GONE else View.VISIBLE
            // Kinds 2 to 7 are applied together. When on, they hide the zoom slider, zoom label
            // and upper controls, show the flash overlay and focus indicator, and make the flip
            // button invisible and disabled. When off, each of these is reversed.
            for (kind in 2..7) SettingsObserver(f, kind)(on)
            assertEquals(listOf(hidden, hidden, hidden, shown, shown), listOf(b.zoomSlider, b.zoomLabel, b.upperControls,
                b.flashOverlay, b.focusIndicator).map { it.visibility })
            assertEquals(if (on) View.INVISIBLE else View.VISIBLE, b.flipButton.visibility)
            assertEquals(!on, b.flipButton.isEnabled)
        }
        assertTrue(used())
        f.viewModel.freezeEnabled.value = true
        // With freeze enabled, kind 3 hides the lower controls as well.
        SettingsObserver(f, 3)(true)
        assertEquals(View.GONE, b.lowerControls.visibility)
        f.previewBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val frozen = { (b.frozenImage.drawable as BitmapDrawable).bitmap }
        // Kind 8 puts previewBitmap into frozenImage when true and clears it when false.
        SettingsObserver(f, 8)(true)
        assertSame(f.previewBitmap, frozen())
        SettingsObserver(f, 8)(false)
        assertNull(frozen())
        // Kind 1 needs a numeric input, so a Boolean fails the cast.
        assertThrows(ClassCastException::class.java) { SettingsObserver(f, 1)(true) }
    }

    @Test
    fun toggleListenerKinds() {
        // Kind 0 turns freeze on in the view model, marks the feature used and logs ENABLE_FREEZE.
        ToggleListener(0, f).onCheckedChanged(b.flashCheckBox, true)
        assertEquals(true, f.viewModel.freezeEnabled.value)
        assertTrue(used() && "ENABLE_FREEZE" in Analytics.events)
        // Kind 1 copies the flash state into the view model and sets window brightness to 1 when
        // on and to BRIGHTNESS_OVERRIDE_NONE when off.
        for ((on, light) in listOf(true to 1f, false to WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)) {
            ToggleListener(1, f).onCheckedChanged(b.flashCheckBox, on)
            assertEquals(on to light, f.viewModel.flashEnabled.value to f.requireActivity().window.attributes.screenBrightness)
        }
        val chip = Chip(f.requireContext())
        val seen = mutableListOf<Boolean>()
        chip.setInternalOnCheckedChangeListener { _, checked -> seen += checked }
        // Kind 2 is built with a Chip instead of the fragment and passes the change to the chip's
        // internal listener. Built with the fragment, it throws on the cast.
        ToggleListener(2, chip).onCheckedChanged(chip, true)
        assertEquals(listOf(true), seen)
        assertThrows(ClassCastException::class.java) { ToggleListener(2, f).onCheckedChanged(chip, true) }
    }

    @Test
    fun slidersAndExposure() {
        SliderChangeListener(f, 0).invoke(b.exposureSlider, 1.5f)
        SliderChangeListener(f, 1).invoke(b.zoomSlider, 4f)
        assertTrue(f.viewModel.exposureValue.value == 1.5f && f.viewModel.zoomValue.value == 4f && used())
        // Both slider kinds store the value in the view model and mark the feature used, and a
        // view that is not a Slider fails the cast.
        assertThrows(ClassCastException::class.java) { SliderChangeListener(f, 0).invoke(b.root, 1f) }
        SliderListener(0).logSliderEvent(b.zoomSlider)
        assertEquals("SLIDER_ZOOM", Analytics.events.last())
        // Each setter is given the Slider method to call: -3 passed as an Int and 3.5 passed as a
        // Double both end up as the Float bounds -3f and 3.5f.
        SliderRangeSetter(1, b.exposureSlider, Slider::class.java, "setValueFrom", "setValueFrom(F)V", 0, 0)(-3)
        SliderRangeSetter(1, b.exposureSlider, Slider::class.java, "setValueTo", "setValueTo(F)V", 0, 1)(3.5)
        assertEquals(Range(-3f, 3.5f), Range(b.exposureSlider.valueFrom, b.exposureSlider.valueTo))
        f.camera = null
        // With no camera set, the exposure listener must return without throwing.
        ExposureIndexListener(Range(-4, 4), f)(1f)
    }

    @Test
    fun tapFocusesAndPinchZooms() {
        val listener = TapToFocusListener(f.requireContext(), CameraHolder(f))
        // Builds a MotionEvent with one pointer per x value, with ids counting up from 0 and every
        // pointer at y 200.
        fun touch(action: Int, vararg xs: Float) = listener.onTouch(b.previewView, MotionEvent.obtain(0, 0, action, xs.size,
            Array(xs.size) { MotionEvent.PointerProperties().apply { id = it } },
            Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 200f } }, 0, 0, 1f, 1f, 0, 0, 0, 0))
        // A down and an up at the same point count as a tap, and the control records a focus
        // action with exactly one autofocus metering point.
        touch(MotionEvent.ACTION_DOWN, 100f); touch(MotionEvent.ACTION_UP, 100f)
        assertEquals(1, run.fake.control.focusAction!!.meteringPointsAf.size)
        touch(MotionEvent.ACTION_DOWN, 100f)
        // The second pointer goes down with index 1 shifted into the action's pointer-index bits.
        // Each move spreads the pointers further, from 200 px apart to 600 at the last step, which
        // must raise zoom above 1.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 100f, 300f)
        for (d in listOf(50f, 100f, 200f)) touch(MotionEvent.ACTION_MOVE, 100f - d, 300f + d)
        assertTrue(f.camera!!.cameraInfo.zoomState.value!!.zoomRatio > 1f)
        // With the camera gone, a tap must not throw.
        f.camera = null
        touch(MotionEvent.ACTION_DOWN, 100f); touch(MotionEvent.ACTION_UP, 100f)
    }

    @Test
    fun popupsAndObservedValues() {
        val popup = View(f.requireContext()).also { b.rootView.addView(it) }
        shadowOf(run.app).clearNextStartedActivities()
        // Kind 0 hides the popup once the looper runs and starts no activity. Kind 1 starts an
        // activity whose data is package: followed by this app's package name.
        PopupClickListener(f, popup, 0).onClick(popup)
        run.idle(1)
        assertTrue(popup.visibility == View.INVISIBLE && shadowOf(run.app).nextStartedActivity == null)
        PopupClickListener(f, popup, 1).onClick(popup)
        assertEquals("package:" + run.app.packageName, shadowOf(run.app).nextStartedActivity.dataString)
        // PopupRemover takes the popup off its parent once the looper runs.
        PopupRemover(popup, f).run()
        run.idle(2)
        assertNull(popup.parent)
        val zoom = object : FloatHandler { override fun dispatch(value: Float) { f.camera!!.cameraControl.setZoomRatio(value) } }
        // With kind 1, FunctionObserver passes each observed zoomRatio through
        // FloatCallbackAdapter to the handler, which sets the camera zoom, so 2.5 shows up in
        // zoomState.
        f.viewModel.zoomRatio.observe(f.viewLifecycleOwner, FunctionObserver(1, FloatCallbackAdapter(zoom)))
        f.viewModel.zoomRatio.value = 2.5f
        assertEquals(2.5f, f.camera!!.cameraInfo.zoomState.value!!.zoomRatio)
        // The adapter casts its argument to Float, so a String throws ClassCastException and null
        // throws NullPointerException.
        assertThrows(ClassCastException::class.java) { FloatCallbackAdapter(zoom)("2") }
        assertThrows(NullPointerException::class.java) { FloatCallbackAdapter(zoom)(null) }
    }

    @Test
    fun viewModelPlumbingAndScreenFactory() {
        // Builds ViewModelLazy by hand from the owner of OwnerProvider kind 1, store getter kinds
        // 0 and 1 and ProviderLambda kind 0. It must return the same CameraViewModel instance the
        // fragment already holds.
        val owner = lazy { OwnerProvider(1, f)() as ViewModelStoreOwner }
        @Suppress("UNCHECKED_CAST") // as viewModels() passes them
        val model = ViewModelLazy(CameraViewModel::class, ViewModelStoreGetter(owner, 0) as () -> ViewModelStore,
            ProviderLambda(f, 0, owner) as () -> ViewModelProvider.Factory, ViewModelStoreGetter(owner, 1) as () -> CreationExtras)
        assertSame(f.viewModel, model.value)
        val bare = lazy { object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() } }
        // For an owner that offers no default extras, getter kind 3 returns CreationExtras.Empty.
        assertSame(CreationExtras.Empty, ViewModelStoreGetter(bare, 3)())
        // ProviderLambda kind 2 turns a DataStoreHolder's name into
        // filesDir/datastore/<name>.preferences_pb, while a plain String fails the cast.
        assertEquals(File(run.app.filesDir, "datastore/settings.preferences_pb"), ProviderLambda(f.requireActivity(), 2, DataStoreHolder("settings"))())
        assertThrows(ClassCastException::class.java) { ProviderLambda(f.requireActivity(), 2, "settings")() }
        // ScreenFragmentFactory returns a HomeFragment when asked for WelcomeFragment.
        assertTrue(ScreenFragmentFactory().instantiate(javaClass.classLoader!!, WelcomeFragment::class.java.name) is HomeFragment)
    }
}
