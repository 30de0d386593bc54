// Stand-in for the camera library's preview use case: the CameraX Preview it binds.
package camera

import androidx.camera.core.Preview

class PreviewUseCase(val preview: Preview)
