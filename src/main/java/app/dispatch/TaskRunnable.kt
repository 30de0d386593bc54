/*
 * Runs one of several unrelated jobs, picked by taskKind when run is called, and casts the three
 * untyped arguments to whatever that job needs. A caller must pair each kind with matching
 * argument types, because a mismatch only surfaces as a ClassCastException inside run. Most
 * branches work on their own, except kind 8, which hands off to bindCamera. Any kind without its
 * own branch, including negative values and values above 10, is treated as a callable, an executor
 * and a task source.
 */
package app.dispatch

import analytics.DefaultEventConnector
import analytics.EventConnector
import android.content.Intent
import android.os.Bundle
import android.util.Range
import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.camera.controls.ExposureIndexListener
import app.camera.controls.FloatCallbackAdapter
import app.camera.controls.FunctionObserver
import app.camera.controls.MirrorFragment
import app.logging.Logger
import app.widget.MessageBar
import bridge.EntryHandler
import callbacks.LoadCallback
import camera.LensSelector
import camera.PreviewSurfaceRequest
import camera.PreviewUseCase
import camera.ZoomInfo
import camera2.Camera2Control
import cameraadapter.ZoomSnapshot
import cameralifecycle.BoundCamera
import cameralifecycle.CameraBinder
import cameraparts.SurfaceViewPreview
import cameraparts.ZoomController
import camlog.CamLog
import com.google.android.gms.internal.measurement.StateHolder
import completion.ResultCompleter
import concurrent.ObservableFuture
import configstore.ConfigSnapshot
import emoji.EmojiFontLoader
import emoji.FontMetadataLoader
import emoji.LoadCallbackRelay
import emoji.MetadataLoader
import emojifonts.FontConfigs
import fragments.AnimationEffect
import fragments.EffectListener
import inject.LazyProvider
import intents.IntentProcessor
import jobs.JobRecord
import jobs.RunGate
import logtree.LogForest
import org.json.JSONObject
import personalization.Personalization
import previewlisten.SurfaceListener
import taskcallbacks.TaskForwarder
import tasks.PendingTask
import tasks.TaskSource
import threading.MainThreadCheck
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

/**
 * first, second and third carry no fixed meaning; what each one must be depends entirely on
 * taskKind.
 */
class TaskRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val taskKind: Int,
) : Runnable {

    /**
     * Fixes the arm key to "sku" and the kind to 7, so running this instance logs the
     * personalization choice for that key.
     */
    constructor(personalization: Personalization, snapshot: ConfigSnapshot) : this(personalization, "sku", snapshot, 7)

    override fun run() {
        when (taskKind) {
            0 -> {
                // The cast to MutableLiveData is only needed to reach observeForever, whose
                // observer is not tied to a lifecycle and stays registered until it is removed.
                val liveData: LiveData<Any?> = (first as StateHolder).data as MutableLiveData<Any?>
                // Removing the previous observer first keeps two observers from receiving the same
                // updates; a null previous observer is skipped.
                val previous = second as StateObserver?
                if (previous != null) {
                    liveData.removeObserver(previous)
                }
                liveData.observeForever(third as StateObserver)
            }
            1 -> {
                // Exactly one runnable runs: second when the gate is open, third otherwise.
                if ((first as RunGate).open) {
                    (second as Runnable).run()
                } else {
                    (third as Runnable).run()
                }
            }
            2 -> (first as EntryHandler).handle(second as JobRecord, third as Map.Entry<*, *>)
            3 -> {
                val fontLoader = first as EmojiFontLoader
                val callback = second as LoadCallback
                val executor = third as ThreadPoolExecutor
                try {
                    val config = FontConfigs.find(fontLoader.context)
                    // A missing config is turned into an exception so that the catch below reports
                    // it through the callback like any other failure.
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataLoader = config.loader as FontMetadataLoader
                    synchronized(metadataLoader.lock) {
                        // The metadata loader gets the pool while its lock is held, before load is
                        // called with a relay that wraps the same pool.
                        metadataLoader.executor = executor
                    }
                    (config.loader as MetadataLoader).load(LoadCallbackRelay(callback, executor))
                } catch (e: Throwable) {
                    // Any failure, including the missing provider, reaches the callback and shuts
                    // the pool down.
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
            4 -> {
                val surfaceCallback = (first as SurfaceViewPreview).surfaceCallback
                // Any earlier request is cancelled before this one is considered.
                surfaceCallback.cancelPrevious()
                val cancel = surfaceCallback.cancelNext
                val request = second as PreviewSurfaceRequest
                // A pending cancelNext flag uses up this request: the flag is cleared, the request
                // is declined and its completion is finished with null, so each flag drops one
                // request.
                if (cancel) {
                    surfaceCallback.cancelNext = false
                    request.decline()
                    request.completion.complete(null)
                } else {
                    // Otherwise the request and its listener are stored and surfaceProvided is
                    // reset, so tryProvideSurface works against this request's resolution.
                    surfaceCallback.request = request
                    surfaceCallback.listener = third as SurfaceListener
                    val resolution: Size = request.resolution
                    surfaceCallback.targetSize = resolution
                    surfaceCallback.surfaceProvided = false
                    // When no surface can be provided yet, the holder is resized to the requested
                    // resolution, such as 1280 by 720, and providing the surface waits for the new
                    // one.
                    if (!surfaceCallback.tryProvideSurface()) {
                        CamLog.debug("SurfaceViewImpl", "Wait for new Surface creation.")
                        surfaceCallback.preview.surfaceView.holder.setFixedSize(resolution.width, resolution.height)
                    }
                }
            }
            5 -> {
                val container = first as ViewGroup
                val effect = third as AnimationEffect
                // Ends the transition of the child view in second before telling the effect's
                // controller that the effect is done.
                container.endViewTransition(second as View)
                (effect.operation.controller as EffectListener).onEffectDone(effect)
            }
            6 -> {
                val intent = second as Intent
                val source = third as TaskSource
                val processor = first as IntentProcessor
                try {
                    // The finally block calls setResult with null whether or not process throws;
                    // any exception still propagates afterwards.
                    processor.process(intent)
                } finally {
                    source.setResult(null)
                }
            }
            7 -> {
                val personalization = first as Personalization
                val armKey = second as String
                val snapshot = third as ConfigSnapshot
                val state = personalization.state
                // A null connector from the provider ends the job without logging anything.
                val connector = (state.connectorProvider as LazyProvider).get() as EventConnector?
                if (connector != null) {
                    val metadata: JSONObject = snapshot.personalizationMetadata
                    // Nothing is logged unless the metadata and the configs are both non-empty and
                    // the arm key has a metadata entry with a non-empty choiceId.
                    if (metadata.length() >= 1) {
                        val configs: JSONObject = snapshot.configs
                        if (configs.length() >= 1) {
                            val choice = metadata.optJSONObject(armKey)
                            if (choice != null) {
                                val choiceId = choice.optString("choiceId")
                                if (!choiceId.isEmpty()) {
                                    val map = state.loggedChoices as MutableMap<Any?, Any?>
                                    // Each choice is logged only once per arm key
                                    synchronized(map) {
                                        // The check and the record happen under one lock on the
                                        // map, so two concurrent runs with the same choice cannot
                                        // both get through. A different choiceId for the key
                                        // replaces the stored one and is logged.
                                        if (choiceId == map[armKey]) {
                                            return
                                        }
                                        map[armKey] = choiceId
                                    }
                                    val bundle = Bundle()
                                    bundle.putString("arm_key", armKey)
                                    bundle.putString("arm_value", configs.optString(armKey))
                                    bundle.putString("personalization_id", choice.optString("personalizationId"))
                                    // armIndex falls back to -1 when it is absent, and optString
                                    // gives an empty string for any missing text field.
                                    bundle.putInt("arm_index", choice.optInt("armIndex", -1))
                                    bundle.putString("group", choice.optString("group"))
                                    val eventConnector = connector as DefaultEventConnector
                                    eventConnector.logEvent("fp", "personalization_assignment", bundle)
                                    // A second event carries only the choiceId, under the _fpid
                                    // key.
                                    val bundle1 = Bundle()
                                    bundle1.putString("_fpid", choiceId)
                                    eventConnector.logEvent("fp", "_fpc", bundle1)
                                }
                            }
                        }
                    }
                }
            }
            8 -> bindCamera()
            9 -> {
                val callbackSet = (first as Camera2Control).callbackSet
                val callbacks = callbackSet.callbacks
                val callback = third as SessionCallback
                callbacks.add(callback)
                // The callback is added to the set, and the executor is stored against that same
                // callback object.
                callbackSet.executors.put(callback, second as Executor)
            }
            10 -> {
                val controller = first as ZoomController
                val completer = second as ResultCompleter
                val zoomInfo = third as ZoomInfo
                // When the camera is inactive, the zoom state is reset to ratio 1.0 and a snapshot
                // of it is taken under the state's lock. That snapshot is published and the
                // completer fails, so the requested zoomInfo is never applied.
                if (!controller.active) {
                    val snapshot = synchronized(controller.zoomState) {
                        controller.zoomState.setRatio(1.0f)
                        ZoomSnapshot.of(controller.zoomState)
                    }
                    controller.publish(snapshot)
                    completer.fail(CameraInactiveException("Camera is not active."))
                } else {
                    // When the camera is active, the requested zoom is published first. It is then
                    // applied through the zoom handler with the completer, and the session is
                    // refreshed.
                    controller.publish(zoomInfo)
                    controller.zoomHandler.applyRatio(zoomInfo.zoomRatio(), completer)
                    controller.control.refreshSession()
                }
            }
            else -> {
                // The callable runs on the current thread. Its result is cast to PendingTask, and
                // a listener is added to that task with the executor and a TaskForwarder wrapping
                // source.
                val callable = first as Callable<*>
                val executor = second as Executor
                val source = third as TaskSource
                try {
                    (callable.call() as PendingTask).addListener(executor, TaskForwarder(source, 2))
                } catch (e: Exception) {
                    // An exception from call, or from casting its result, including a null result,
                    // is set on source as its error.
                    source.setError(e)
                }
            }
        }
    }

    /**
     * Blocks on the provider future and clears every existing binding. It then binds the preview
     * use case for the fragment and wires the zoom and exposure controls from the bound camera's
     * info.
     */
    private fun bindCamera() {

        val mirrorFragment = first as MirrorFragment

        val cameraProviderFuture: Future<*> = second as ObservableFuture<*>
        val previewUseCase = third as PreviewUseCase
        try {
            // get blocks until the provider is ready. If it fails or is interrupted, the error is
            // logged under the MirrorFragment tag and binding is abandoned.
            mirrorFragment.cameraProvider = (cameraProviderFuture.get() as CameraBinder).provider
        } catch (e: ExecutionException) {
            for (tree in LogForest.trees) {
                tree.tagHolder.set("MirrorFragment")
            }
            Logger.logError()

            return
        } catch (e: InterruptedException) {
            for (tree in LogForest.trees) {
                tree.tagHolder.set("MirrorFragment")
            }
            Logger.logError()
            Thread.currentThread().interrupt() // Restore interrupt flag

            return
        }


        // The !! relies on the assignment above having succeeded, since both failure paths return
        // before reaching this line.
        val cameraProvider: CameraBinder = CameraBinder.of(mirrorFragment.cameraProvider!!)
        MainThreadCheck.verify()
        cameraProvider.setMode(0)

        // Detach all use cases from every bound camera before binding again
        val registry = cameraProvider.registry
        synchronized(registry.lock) {
            for (key in registry.cameras.keys) {
                val camera = registry.cameras[key] as BoundCamera
                // Each camera's use cases are detached and its owner is read under that camera's
                // lock, all inside the registry lock. The owner is then deactivated.
                synchronized(camera.lock) {
                    val useCases = camera.useCases
                    useCases.detach(useCases.attachedUseCases())
                }
                val owner = synchronized(camera.lock) {
                    camera.owner
                }
                registry.deactivate(owner)
            }
        }

        val boundCamera: BoundCamera
        try {
            // If binding fails, the failure is logged and a MessageBar is shown, and the zoom and
            // exposure controls are not enabled.
            boundCamera = cameraProvider.bind(mirrorFragment, LensSelector.defaultSelector, previewUseCase)
            mirrorFragment.camera = boundCamera
        } catch (e: Exception) {
            Logger.logFailure()
            MessageBar.make(mirrorFragment.binding.root).show()
            return
        }
        // The !! requires the zoom state LiveData to already hold a value right after binding.
        val info: ZoomInfo = boundCamera.useCases.cameraInfo.zoomStateData().value!!

        // Zoom ratio changes in the view model are forwarded to the camera control for as long as
        // the fragment's view lifecycle lasts.
        mirrorFragment.viewModel.zoomRatio.observe(mirrorFragment.viewLifecycleOwner, FunctionObserver(0, FloatCallbackAdapter(boundCamera.useCases.cameraControl)))

        // Fills the view model with the camera's own maximum, minimum and current zoom ratios.
        mirrorFragment.viewModel.maxZoomRatio.value = info.maxZoomRatio()
        mirrorFragment.viewModel.minZoomRatio.value = info.minZoomRatio()
        mirrorFragment.viewModel.zoomRatio.value = info.zoomRatio()

        mirrorFragment.binding.zoomControl.setEnabled(true)

        val range: Range<Int> = boundCamera.useCases.cameraInfo.exposureState().range() as Range<Int>

        // A range of 0 to 0 is treated as having no exposure compensation, so the control stays
        // disabled. Any other range, such as -12 to 12, enables the control and sends exposure
        // index changes to the listener.
        if (range.lower == 0 && range.upper == 0) {
            mirrorFragment.viewModel.exposureSupported.value = false
        } else {
            mirrorFragment.viewModel.exposureSupported.value = true
            mirrorFragment.viewModel.exposureIndex.observe(mirrorFragment.viewLifecycleOwner, FunctionObserver(0, ExposureIndexListener(range, mirrorFragment)))
            mirrorFragment.binding.exposureControl.setEnabled(true)
        }

    }

}
