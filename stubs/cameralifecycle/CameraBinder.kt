// Stand-in for the camera lifecycle library's camera provider, wrapping CameraX's
// ProcessCameraProvider: bind hands the use cases to bindToLifecycle and keeps the BoundCamera in
// the registry under its owner and lens; of gives the one binder of a provider.
package cameralifecycle

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import camera.LensSelector
import camera.PreviewUseCase
import java.util.WeakHashMap

class CameraBinder private constructor(val provider: ProcessCameraProvider) {
    val registry = CameraRegistry()
    var mode = 0
        private set

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun bind(owner: LifecycleOwner, lens: LensSelector, vararg useCases: PreviewUseCase): BoundCamera {
        val camera = provider.bindToLifecycle(owner, lens.selector, *useCases.map { it.preview }.toTypedArray())
        synchronized(registry.lock) {
            val key = BoundCameraKey(owner, lens)
            val bound = registry.cameras[key]?.takeIf { it.camera === camera } ?: BoundCamera(camera, owner, provider)
            registry.cameras[key] = bound
            synchronized(bound.lock) {
                bound.useCases.attach(useCases.toList())
                bound.active = true
            }
            return bound
        }
    }

    companion object {
        private val binders = WeakHashMap<ProcessCameraProvider, CameraBinder>()

        @JvmStatic
        fun of(provider: ProcessCameraProvider): CameraBinder = synchronized(binders) {
            binders.getOrPut(provider) { CameraBinder(provider) }
        }
    }
}

/** The bound cameras by key; deactivate marks an owner's cameras inactive. */
class CameraRegistry {
    val lock = Any()
    val cameras = HashMap<BoundCameraKey, BoundCamera>()

    fun deactivate(owner: LifecycleOwner) {
        synchronized(lock) {
            for (camera in cameras.values) if (camera.owner === owner) camera.active = false
        }
    }
}
