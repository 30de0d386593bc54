/*
 * Exercises TaskRunnable, which takes up to three arguments and an integer kind that picks the
 * job, with one test per group of kinds. Each test builds real or fake collaborators and calls run
 * through the helper on the test thread. It then asserts on their state: LiveData observers, a run
 * gate, job records, font callbacks, preview surface requests, view transitions, task sources,
 * analytics events, zoom state and camera binding. The direct executor runs work inline, so
 * results can be checked as soon as run returns. pool supplies a single worker thread for paths
 * that finish asynchronously or shut their executor down.
 */
package app.dispatch

import analytics.DefaultEventConnector
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.net.Uri
import android.util.Size
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.analytics.Analytics
import app.camera.controls.MirrorFragment
import bridge.EntryHandler
import callbacks.LoadCallback
import camera.PreviewSurfaceRequest
import camera.PreviewUseCase
import camera2.Camera2Control
import camera2.MutableZoomState
import camera2.ZoomHandler
import cameraadapter.ZoomSnapshot
import camerafake.FakeCamera
import cameralifecycle.CameraBinder
import cameraparts.SurfaceViewPreview
import cameraparts.ZoomController
import com.google.android.gms.internal.measurement.StateHolder
import completion.ResultCompleter
import concurrent.ObservableFuture
import configstore.ConfigSnapshot
import emoji.EmojiFontLoader
import emojifonts.FontConfigs
import fragments.AnimationEffect
import fragments.EffectListener
import fragments.Operation
import inject.LazyProvider
import intents.IntentProcessor
import jobs.JobRecord
import jobs.RunGate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import personalization.Personalization
import previewlisten.SurfaceListener
import tasks.TaskSource
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Runs each command on the calling thread, so work handed to it completes before the enclosing
     * run call returns.
     */
    private val direct = Executor { it.run() }

    /**
     * A one-thread pool; the cast lets the test call isShutdown and awaitTermination on it.
     */
    private fun pool() = Executors.newFixedThreadPool(1) as ThreadPoolExecutor

    /**
     * Builds a fresh TaskRunnable for each call; kind selects the job and the other three
     * arguments are passed through in order.
     */
    private fun run(first: Any?, second: Any?, third: Any?, kind: Int) = TaskRunnable(first, second, third, kind).run()

    @Test
    fun observerSwapGateAndEntry() {
        val data = MutableLiveData<Any?>(1)
        val (old, new) = StateObserver() to StateObserver()
        run(StateHolder(data), null, old, 0)
        // The second run passes old as the current observer and new as its replacement. After both
        // runs, the value 2 reaches new while old keeps the 1 it received first.
        run(StateHolder(data), old, new, 0)
        data.value = 2
        assertEquals(listOf(1, 2), listOf(old.state, new.state))

        val gate = RunGate(true)
        var ran = ""
        val (a, b) = Runnable { ran += "a" } to Runnable { ran += "b" }
        run(gate, a, b, 1)
        gate.open = false
        // With the gate open the first runnable runs, and with it closed the second does, so the
        // two runs give "ab".
        run(gate, a, b, 1)
        assertEquals("ab", ran)

        val record = JobRecord("job")
        // The entry's key 7 is stored in the record's fields as the string "7", mapped to its
        // value.
        run(EntryHandler(), record, mapOf(7 to "x").entries.first(), 2)
        assertEquals("x", record.fields["7"])
    }

    @Test
    fun emojiFontLoadsOrFails() {
        val results = mutableListOf<Any?>()
        val callback = object : LoadCallback {
            override fun onLoaded(font: ByteArray) { results.add(String(font)) }
            override fun onFailed(throwable: Throwable?) { results.add(throwable?.javaClass) }
        }
        val noProvider = pool()
        // With no font provider installed, the loader reports a RuntimeException to the callback
        // and shuts the executor down.
        run(EmojiFontLoader(context), callback, noProvider, 3)
        assertTrue(noProvider.isShutdown)

        val info = ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "fonts" } }
        // Registering a provider that answers the font action, plus content under its authority,
        // lets the second load deliver the bytes "glyphs".
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(FontConfigs.ACTION), info)
        shadowOf(context.contentResolver).registerInputStream(Uri.parse("content://fonts"), "glyphs".byteInputStream())
        val executor = pool()
        run(EmojiFontLoader(context), callback, executor, 3)
        // Termination within five seconds shows the loader shut this executor down as well, after
        // its work ran.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        // The order follows the two runs: the failure class from the first, then the decoded font
        // from the second.
        assertEquals(listOf(RuntimeException::class.java, "glyphs"), results)
    }

    @Test
    fun surfaceProvidedWaitedForOrDeclined() {
        val view = SurfaceView(context)
        val preview = SurfaceViewPreview(view)
        val holder = shadowOf(view).fakeSurfaceHolder
        val provided = mutableListOf<PreviewSurfaceRequest>()
        val listener = SurfaceListener { provided.add(it) }
        // Builds a square request of n pixels and hands it to the preview, whose listener records
        // each request that gets a surface.
        fun request(n: Int) = PreviewSurfaceRequest(Size(n, n)).also { run(preview, it, listener, 4) }
        holder.emitSurfaceChanged(0, 640, 640)
        val (first, second) = request(640) to request(720)
        // Only the request matching the current 640 surface is provided; the 720 one waits.
        assertEquals(listOf(first), provided)
        // Resizing the surface to 720 then satisfies the waiting request.
        holder.emitSurfaceChanged(0, 720, 720)
        assertEquals(listOf(first, second), provided)

        preview.surfaceCallback.cancelNext = true
        val cancelled = request(640)
        // cancelNext declines a single request, completes its future and then clears itself.
        assertTrue(cancelled.declined && cancelled.completion.future.isDone && !preview.surfaceCallback.cancelNext)
    }

    @Test
    fun transitionEndsBeforeEffectIsDone() {
        val container = FrameLayout(context)
        val child = View(context).also(container::addView)
        // startViewTransition keeps the child attached through removeView until the transition
        // ends, so its parent is still the container at this point.
        container.startViewTransition(child)
        container.removeView(child)
        var parentWhenDone: Any? = container
        val effect = AnimationEffect(Operation(EffectListener { parentWhenDone = child.parent }))
        run(container, child, effect, 5)
        // Null means the transition had ended and the child had left its parent before the
        // effect's listener ran. Because the starting value is the container, a listener that
        // never ran also fails the check.
        assertEquals(null, parentWhenDone)
    }

    @Test
    fun tasksCompleteTheirSources() {
        val source = TaskSource()
        var processed: Intent? = null
        val intent = Intent("ping")
        run(IntentProcessor { processed = it }, intent, source, 6)
        assertTrue(processed === intent && source.task.isComplete)

        val (inner, forwarded) = TaskSource() to TaskSource()
        // The callable returns a task that isn't complete yet; its later result is forwarded to
        // the second source through the direct executor.
        run(Callable { inner.task }, direct, forwarded, 11)
        inner.setResult("done")
        assertEquals("done", forwarded.task.result)
        val failed = TaskSource()
        // An exception thrown by the callable becomes the forwarded task's exception.
        run(Callable { throw IllegalStateException() }, direct, failed, 11)
        assertTrue(failed.task.exception is IllegalStateException)
    }

    @Test
    fun personalizationLoggedOncePerChoice() {
        Analytics.events.clear()
        val personalization = Personalization(LazyProvider(::DefaultEventConnector))
        fun snapshot(choice: String) = ConfigSnapshot(JSONObject("""{"sku":"pro"}"""), JSONObject("""{"sku":{"choiceId":"$choice"}}"""))
        // Uses the two-argument constructor. The same choice twice is logged once, so three
        // snapshots with two distinct choices yield two pairs of events.
        for (choice in listOf("c1", "c1", "c2")) TaskRunnable(personalization, snapshot(choice)).run()
        assertEquals(listOf("personalization_assignment", "_fpc").let { it + it }, Analytics.events)
    }

    @Test
    fun zoomAppliedOrResetWhenInactive() {
        val control = Camera2Control()
        var refreshed = 0
        // Registers a counting callback on the control; it should fire once, for the one applied
        // zoom.
        run(control, direct, SessionCallback { refreshed++ }, 9)
        val handler = ZoomHandler(Rect(0, 0, 400, 300))
        val zoom = ZoomController(control, MutableZoomState(1f, 4f), handler)
        val (inactive, applied) = ResultCompleter() to ResultCompleter()
        // The zoom controller is inactive, so the completer fails with CameraInactiveException and
        // the published ratio stays at 1.
        run(zoom, inactive, ZoomSnapshot(2f, 4f, 1f), 10)
        assertTrue(runCatching { inactive.future.get() }.exceptionOrNull()?.cause is CameraInactiveException)
        assertEquals(1f, zoom.zoomData.value!!.zoomRatio())

        zoom.active = true
        run(zoom, applied, ZoomSnapshot(2f, 4f, 1f), 10)
        // For a 400 by 300 region, ratio 2 gives a centered 200 by 150 crop. Left is (400−200)/2 =
        // 100 and top is (300−150)/2 = 75, so the result is Rect(100, 75, 300, 225).
        assertEquals(2f to Rect(100, 75, 300, 225), zoom.zoomData.value!!.zoomRatio() to handler.cropRegion)
        assertTrue(applied.future.isDone && refreshed == 1)
    }

    @Test
    fun cameraBindsAndPublishesZoomOrShowsBanner() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MirrorFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val providerFuture = ProcessCameraProvider.getInstance(activity)
        shadowOf(activity.mainLooper).idle()
        // The binder wraps the provider obtained after the looper ran, already set into an
        // observable future.
        val binder = ObservableFuture<Any>().apply { set(CameraBinder.of(providerFuture.get())) }
        run(fragment, binder, PreviewUseCase(Preview.Builder().build()), 8)
        val model = fragment.viewModel
        // Values published after binding: a maximum zoom of 8 and exposure supported.
        assertEquals(8f to true, model.maxZoomRatio.value to model.exposureSupported.value)
        model.zoomRatio.value = 3f
        model.exposureIndex.value = 1f
        val camera = FakeCamera.current!!
        // Writes to the view model reach the fake camera; the assertion expects index 4 for the
        // exposure value 1f.
        assertEquals(3f to 4, camera.info.zoom.value!!.zoomRatio to camera.control.exposureIndex)

        val taken = Preview.Builder().build()
        // With the front camera already bound to another preview, the second bind run adds a
        // Snackbar to the content view.
        providerFuture.get().bindToLifecycle(activity, CameraSelector.DEFAULT_FRONT_CAMERA, taken)
        run(fragment, binder, PreviewUseCase(taken), 8)
        shadowOf(activity.mainLooper).idle()
        val content = fragment.requireView().parent as ViewGroup
        assertTrue((0 until content.childCount).any { "Snackbar" in content.getChildAt(it).javaClass.name })
    }
}
