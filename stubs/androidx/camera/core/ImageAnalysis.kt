// Stand-in for CameraX's image analysis: the camera is a device, which this machine hasn't got.
// A frame is the luminance (Y) plane that the camera hands to an analyzer; a run supplies frames
// through LifecycleCameraController.deliverFrame.
package androidx.camera.core

class ImageAnalysis {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        const val COORDINATE_SYSTEM_VIEW_REFERENCED = 1
    }
}

class ImageProxy(val width: Int, val height: Int, val luminance: ByteArray)
