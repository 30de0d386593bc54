/*
 * Drives a CameraX mirror screen: binds a preview to the front camera when there is one, otherwise
 * the back one, and wires sliders and switches to the camera's exposure, zoom and torch. A single
 * hideControlsTask, posted on the root view, fades the control panel; each interaction removes and
 * re-posts it, restarting a ten-second countdown. Observers on the view model's LiveData set which
 * controls are visible, and onResume re-emits the current values so they are applied again. Saving
 * is handed to ImageSaver, which gets its context here. Any feature use sets a preference flag
 * that makes a later view creation ask for an in-app review.
 */
package app.camera.controls

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import app.camera.databinding.CameraBinding
import app.logging.Logger
import app.ui.PreviewFragment
import com.google.android.material.slider.Slider
import com.google.android.play.core.review.ReviewManagerFactory

class MirrorFragment : PreviewFragment() {
    var cameraProvider: ProcessCameraProvider? = null
    var camera: Camera? = null
    /**
     * The result callback is empty; the permission UI is refreshed from onResume through
     * updateButtonsVisibility instead.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }
    var previewBitmap: Bitmap? = null

    val viewModel: CameraViewModel by viewModels()

    var _binding: CameraBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    val binding: CameraBinding get() = _binding!!

    val imageSaver = ImageSaver(this)

    /**
     * Reads _binding rather than binding, so a run that arrives after the view is destroyed does
     * nothing.
     */
    val hideControlsTask = Runnable {
        _binding?.let { fadeOut(it.controlPanel) }
    }
    /**
     * Key in the activity's private preferences, written by markFeatureUsed and read when the view
     * is created.
     */
    val featureUsedKey = "feature used"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(this.requireActivity().window, false)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?): View {
        _binding = CameraBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        updateButtonsVisibility()
        WindowCompat.setDecorFitsSystemWindows(this.requireActivity().window, false)
        // Writing each current value back re-delivers it to the active observers, so visibility is
        // recomputed after a resume.
        viewModel.saveButtonVisible.value = viewModel.saveButtonVisible.value
        viewModel.previewState.value = viewModel.previewState.value
    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending hide so the panel is not faded while the fragment is in the
        // background.
        _binding?.rootView?.removeCallbacks(hideControlsTask)
    }

    override fun onViewCreated(view: View) {
        // the layout is drawn edge to edge, so the system bar insets are applied by hand
        ViewCompat.setOnApplyWindowInsetsListener(binding.controlsLayout) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Returned unconsumed so the save button's listener still receives the same insets.
            v.updatePadding(top = bars.top)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.saveButton) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = bars.bottom }
            insets
        }

        // Below API 33 notifications need no runtime grant, so they count as granted.
        val isNotificationsPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        // Request camera permissions
        val isCameraPermissionDenied = ContextCompat.checkSelfPermission(requireContext(),
            Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
        // Asks only for what is missing, in one dialog; e.g. on API 33 with both camera and
        // notifications missing, both go into a single request.
        if (isCameraPermissionDenied) {
            if (isNotificationsPermissionGranted) {
                permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
            }
            else {
                permissionLauncher.launch(arrayOf(
                    Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS))
            }
        }
        else if (!isNotificationsPermissionGranted) {
            permissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
        }

        // Set before any save can be triggered, since the save reads its content resolver from
        // here.
        imageSaver.context = this.requireContext()
        imageSaver.permissionLauncher =
            this.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isPermissionGranted ->
                if (isPermissionGranted) {
                    imageSaver.saveImage()
                }
            }

        // The callback restarts the hide countdown on each preview gesture.
        binding.previewView.setOnTouchListener(
            PreviewTouchListener(requireContext()) {
                binding.rootView.removeCallbacks(hideControlsTask)
                binding.rootView.postDelayed(hideControlsTask, 10000L)
            })
        // COMPATIBLE makes PreviewView render through a TextureView.
        binding.previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(binding.previewView.surfaceProvider)

        ProcessCameraProvider.getInstance(this.requireContext()).let {
            it.addListener({
                // Runs on the main executor once the provider future completes; unbindAll clears
                // earlier use cases, so only this preview stays bound, and binding to
                // viewLifecycleOwner stops the camera with the view.
                val processCameraProvider = it.get()
                val cameraSelector =
                    if (processCameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA))
                        CameraSelector.DEFAULT_FRONT_CAMERA
                    else CameraSelector.DEFAULT_BACK_CAMERA

                processCameraProvider.unbindAll()
                cameraProvider = processCameraProvider
                camera = processCameraProvider.bindToLifecycle(viewLifecycleOwner, cameraSelector,
                    preview)
            }, ContextCompat.getMainExecutor(this.requireContext()))
        }
        // hide the controls after a while
        binding.rootView.postDelayed(hideControlsTask, 10000L)

        // Returning false leaves the touch unconsumed, so the panel's children still receive it.
        binding.controlPanel.setOnTouchListener { _, _ -> // bottom control panel
            binding.rootView.removeCallbacks(hideControlsTask)
            binding.rootView.postDelayed(hideControlsTask, 10000L)
            false
        }
        // The list position is passed as kind: 0 for settings, 1 for options, 2 for capture.
        listOf(binding.settingsButton, binding.optionsButton, binding.captureButton)
            .forEachIndexed { kind, button -> button.setOnClickListener(ActionClickListener(this, kind)) }
        binding.permissionOverlay.setOnTouchListener(OverlayTouchListener())
        binding.permissionButton.setOnClickListener {
            permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
        }
        // One of several controlsEnabled observers; any emission, true or false, fades the panel.
        viewModel.controlsEnabled.observe(viewLifecycleOwner) {
            fadeOut(binding.controlPanel) // initial hide
        }
        binding.saveButton.setOnClickListener {
            imageSaver.saveImage()
        } // save button
        viewModel.saveButtonVisible.observe(viewLifecycleOwner) {
            binding.saveButton.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.exposureMin.observe(viewLifecycleOwner, binding.exposureSlider::setValueFrom)
        viewModel.exposureMax.observe(viewLifecycleOwner, binding.exposureSlider::setValueTo)
        viewModel.controlsEnabled.observe(viewLifecycleOwner) {
            binding.exposureSlider.visibility = if (it) View.VISIBLE else View.GONE
        }
        binding.exposureSlider.value = 1.0f
        // b is true only for user changes, so only those reach the camera; v is truncated to an
        // index, e.g. 2.7 becomes 2.
        binding.exposureSlider.addOnChangeListener { _, v, b ->
            if (b) {
                markFeatureUsed() // user interacted with the slider
                camera?.cameraControl?.setExposureCompensationIndex(v.toInt())
            }
            // Runs for programmatic changes as well, so any value change restarts the countdown.
            binding.rootView.removeCallbacks(hideControlsTask)
            binding.rootView.postDelayed(hideControlsTask, 10000L)
        }
        binding.exposureSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {}
            override fun onStopTrackingTouch(slider: Slider) {}
        })
        // zoom
        viewModel.zoomVisible.observe(viewLifecycleOwner) {
            binding.zoomSlider.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.controlsEnabled.observe(viewLifecycleOwner) {
            binding.zoomSlider.visibility = if (it) View.VISIBLE else View.GONE
        }
        binding.zoomSlider.addOnChangeListener { _, v, b ->
            if (b) {
                markFeatureUsed() // user interacted with the slider
                // The slider value is passed directly as the zoom ratio, so its range has to be a
                // valid ratio range for the camera.
                camera?.cameraControl?.setZoomRatio(v)
            }
            binding.rootView.removeCallbacks(hideControlsTask)
            binding.rootView.postDelayed(hideControlsTask, 10000L)
        }
        binding.zoomSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {}
            override fun onStopTrackingTouch(slider: Slider) {}
        })
        // No fromUser check: the uncheck done by the controlsEnabled observer also lands here and
        // turns the torch off.
        binding.flashCheckBox.setOnCheckedChangeListener { _, b ->
            markFeatureUsed() // user interacted with the switch
            camera?.cameraControl?.enableTorch(b)
            binding.rootView.removeCallbacks(hideControlsTask)
            binding.rootView.postDelayed(hideControlsTask, 10000L)
        }
        viewModel.controlsEnabled.observe(viewLifecycleOwner) {
            // Shown only while controls are enabled and the device reports a flash.
            binding.flashCheckBox.visibility =
                if (it && this.requireContext().packageManager
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) View.VISIBLE
                else View.GONE
            // turn off the flash if the user has switched modes
            if (binding.flashCheckBox.isChecked) binding.flashCheckBox.isChecked = false
        }
        // mute
        binding.muteCheckBox.setOnCheckedChangeListener { _, _ ->
            markFeatureUsed() // user interacted with the switch
            binding.rootView.removeCallbacks(hideControlsTask)
            binding.rootView.postDelayed(hideControlsTask, 10000L)
        }
        binding.unfoldButton.setOnClickListener {
            // user interacted with the button
            markFeatureUsed()
            binding.unfoldButton.visibility = View.GONE
        } // unfolding button click
        // mute switch and unfolding button visibility
        viewModel.controlsEnabled.observe(viewLifecycleOwner) {
            // The mute switch needs FEATURE_CAMERA_EXTERNAL as well; the unfold button depends
            // only on controlsEnabled.
            if (it) {
                binding.muteCheckBox.visibility =
                    if (this.requireContext().packageManager.hasSystemFeature(
                            PackageManager.FEATURE_CAMERA_EXTERNAL)) View.VISIBLE
                    else View.GONE
                binding.unfoldButton.visibility = View.VISIBLE
            }
            else {
                binding.muteCheckBox.visibility = View.GONE
                binding.unfoldButton.visibility = View.GONE
            }
        }
        viewModel.isBusy.observe(viewLifecycleOwner) {
            binding.progressLayout.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.controlsEnabled.observe(viewLifecycleOwner) {
            // Every controlsEnabled change restarts the hide countdown.
            binding.rootView.removeCallbacks(hideControlsTask)
            binding.rootView.postDelayed(hideControlsTask, 10000L)
        }

        // show the permission controls while the camera is not allowed
        updateButtonsVisibility()

        // ask for an in-app review once a feature has been used
        if (this.requireActivity().getPreferences(Context.MODE_PRIVATE)
                .getBoolean(featureUsedKey, false)) {
            val activity = this.requireActivity()
            Logger.debug()
            val reviewManager = ReviewManagerFactory.create(activity)
            // requestReviewFlow is asynchronous; the flow is launched only when the request
            // succeeds, and failures are ignored.
            reviewManager.requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    reviewManager.launchReviewFlow(activity, task.result)
                }
            }
        }
    }

    /**
     * Called from onViewCreated and again from onResume, so a grant made while the fragment was
     * paused hides the overlay on return.
     */
    fun updateButtonsVisibility() {
        val isCameraPermissionDenied = ContextCompat.checkSelfPermission(requireContext(),
            Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
        binding.permissionOverlay.visibility = if (isCameraPermissionDenied) View.VISIBLE else View.GONE
        binding.permissionButton.visibility = if (isCameraPermissionDenied) View.VISIBLE else View.GONE
    }

    fun fadeOut(view: View) {
        // Alpha stays 0 afterwards and nothing here restores it; the isAdded check skips the
        // visibility change once the fragment is detached.
        view.animate().alpha(0.0f).withEndAction {
            if (isAdded) view.visibility = View.INVISIBLE
        }.start()
    }

    fun markFeatureUsed() {
        val sharedPref = this.requireActivity().getPreferences(Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putBoolean(featureUsedKey, true)
            // apply writes asynchronously, so the flag is visible in memory immediately but may
            // reach disk later.
            apply()
        }
    }
}
