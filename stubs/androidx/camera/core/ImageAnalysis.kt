// Stand-in for CameraX's image analysis: the camera is a device, which this machine hasn't got.
// A frame is the luminance (Y) plane that the camera hands to an analyzer; frames come from image
// files or from a run's own call (see LifecycleCameraController).
package androidx.camera.core

import java.io.File
import javax.imageio.ImageIO

class ImageAnalysis {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        const val COORDINATE_SYSTEM_VIEW_REFERENCED = 1
    }
}

class ImageProxy(val width: Int, val height: Int, val luminance: ByteArray) {
    companion object {
        /** The frame a camera would see of the picture in [file]. */
        fun read(file: File): ImageProxy {
            val image = ImageIO.read(file)
            val luminance = ByteArray(image.width * image.height)
            for (y in 0 until image.height) for (x in 0 until image.width) {
                val rgb = image.getRGB(x, y)
                val sum = (rgb shr 16 and 0xff) + (rgb shr 8 and 0xff) + (rgb and 0xff)
                luminance[y * image.width + x] = (sum / 3).toByte()
            }
            return ImageProxy(image.width, image.height, luminance)
        }
    }
}
