package app.dispatch

import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.net.Uri
import android.util.Size
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import app.analytics.Analytics
import bridge.EntryHandler
import callbacks.LoadCallback
import camera.PreviewSurfaceRequest
import camera2.Camera2Control
import camera2.MutableZoomState
import camera2.ZoomHandler
import cameraadapter.ZoomSnapshot
import cameraparts.SurfaceViewPreview
import cameraparts.ZoomController
import com.google.android.gms.internal.measurement.I1_2
import completion.ResultCompleter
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import personalization.Personalization
import previewlisten.SurfaceListener
import tasks.TaskSource
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    private val direct = Executor { it.run() }

    private fun run(first: Any?, second: Any?, third: Any?, kind: Int) = TaskRunnable(first, second, third, kind).run()

    @Test
    fun observerSwapGateAndEntry() {
        val data = MutableLiveData<Any?>(1)
        val (old, new) = StateObserver() to StateObserver()
        run(I1_2(data), null, old, 0)
        run(I1_2(data), old, new, 0)
        data.value = 2
        assertEquals(1, old.state)
        assertEquals(2, new.state)

        val gate = RunGate(true)
        var ran = ""
        run(gate, Runnable { ran += "a" }, Runnable { ran += "b" }, 1)
        gate.open = false
        run(gate, Runnable { ran += "a" }, Runnable { ran += "b" }, 1)
        assertEquals("ab", ran)

        val record = JobRecord("job")
        run(EntryHandler(), record, mapOf(7 to "x").entries.first(), 2)
        assertEquals("x", record.fields["7"])
    }

    @Test
    fun emojiFontLoadsOrFails() {
        val results = mutableListOf<Any?>()
        val callback = object : LoadCallback {
            override fun onLoaded(font: ByteArray) { results.add(String(font)) }
            override fun onFailed(throwable: Throwable?) { results.add(throwable?.message) }
        }
        val noProvider = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
        run(EmojiFontLoader(context), callback, noProvider, 3)
        assertTrue(noProvider.isShutdown)

        val info = ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "fonts"; packageName = "fonts" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(FontConfigs.ACTION), info)
        shadowOf(context.contentResolver).registerInputStream(Uri.parse("content://fonts"), "glyphs".byteInputStream())
        val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
        run(EmojiFontLoader(context), callback, executor, 3)
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        assertEquals(listOf("EmojiCompat font provider not available on this device.", "glyphs"), results)
    }

    @Test
    fun previewSurfaceProvidedWaitedForOrDeclined() {
        val view = SurfaceView(context)
        val preview = SurfaceViewPreview(view)
        val provided = mutableListOf<PreviewSurfaceRequest>()
        shadowOf(view).fakeSurfaceHolder.emitSurfaceChanged(0, 640, 480)
        val first = PreviewSurfaceRequest(Size(640, 480))
        run(preview, first, SurfaceListener { provided.add(it) }, 4)
        val second = PreviewSurfaceRequest(Size(1280, 720))
        run(preview, second, SurfaceListener { provided.add(it) }, 4)
        assertEquals(listOf(first), provided)
        shadowOf(view).fakeSurfaceHolder.emitSurfaceChanged(0, 1280, 720)
        assertEquals(listOf(first, second), provided)

        preview.surfaceCallback.cancelNext = true
        val cancelled = PreviewSurfaceRequest(Size(640, 480))
        run(preview, cancelled, null, 4)
        assertTrue(cancelled.declined && cancelled.completion.future.isDone && !preview.surfaceCallback.cancelNext)
    }

    @Test
    fun transitionEndsBeforeEffectIsDone() {
        val container = FrameLayout(context)
        val child = View(context).also(container::addView)
        container.startViewTransition(child)
        container.removeView(child)
        var parentWhenDone: Any? = container
        val effect = AnimationEffect(Operation(EffectListener { parentWhenDone = child.parent }))
        run(container, child, effect, 5)
        assertNull(parentWhenDone)
    }

    @Test
    fun intentAndPendingTasksCompleteTheirSources() {
        val source = TaskSource()
        var processed: Intent? = null
        val intent = Intent("ping")
        run(IntentProcessor { processed = it }, intent, source, 6)
        assertSame(intent, processed)
        assertTrue(source.task.isComplete)

        val inner = TaskSource()
        val forwarded = TaskSource()
        run(Callable { inner.task }, direct, forwarded, 11)
        inner.setResult("done")
        assertEquals("done", forwarded.task.result)
        val failed = TaskSource()
        run(Callable { throw IOException("no task") }, direct, failed, 11)
        assertTrue(failed.task.exception is IOException)
    }

    @Test
    fun personalizationLoggedOncePerChoice() {
        Analytics.events.clear()
        val personalization = Personalization(LazyProvider { analytics.DefaultEventConnector() })
        fun snapshot(choice: String) = ConfigSnapshot(JSONObject("""{"sku":"pro"}"""), JSONObject("""{"sku":{"choiceId":"$choice","armIndex":1}}"""))
        TaskRunnable(personalization, snapshot("c1")).run()
        TaskRunnable(personalization, snapshot("c1")).run()
        TaskRunnable(personalization, snapshot("c2")).run()
        assertEquals(listOf("personalization_assignment", "_fpc").let { it + it }, Analytics.events)
    }

    @Test
    fun zoomAppliedOnActiveCameraOrResetOnInactive() {
        val control = Camera2Control()
        var refreshed = 0
        run(control, direct, SessionCallback { refreshed++ }, 9)
        val handler = ZoomHandler(Rect(0, 0, 400, 300))
        val zoom = ZoomController(control, MutableZoomState(1f, 4f), handler)
        val inactive = ResultCompleter()
        run(zoom, inactive, ZoomSnapshot(2f, 4f, 1f), 10)
        assertTrue(runCatching { inactive.future.get() }.exceptionOrNull()?.cause is CameraInactiveException)
        assertEquals(1f, zoom.zoomData.value!!.zoomRatio())

        zoom.active = true
        val applied = ResultCompleter()
        run(zoom, applied, ZoomSnapshot(2f, 4f, 1f), 10)
        assertEquals(2f, zoom.zoomData.value!!.zoomRatio())
        assertEquals(Rect(100, 75, 300, 225), handler.cropRegion)
        assertTrue(applied.future.isDone && refreshed == 1)
    }
}
