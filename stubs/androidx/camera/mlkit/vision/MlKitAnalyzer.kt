// Stand-in for CameraX's ML Kit analyzer (camera-mlkit-vision is not served): runs each detector
// on a frame and hands the results to the consumer on the given executor.
package androidx.camera.mlkit.vision

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.core.util.Consumer
import com.google.mlkit.vision.interfaces.Detector
import java.util.concurrent.Executor

class MlKitAnalyzer(
    private val detectors: List<Detector<*>>,
    targetCoordinateSystem: Int,
    private val executor: Executor,
    private val consumer: Consumer<Result>
) : ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        val values = detectors.associateWith { it.process(image) }
        executor.execute { consumer.accept(Result(values)) }
    }

    class Result(private val values: Map<Detector<*>, Any?>) {
        @Suppress("UNCHECKED_CAST")
        fun <T> getValue(detector: Detector<T>): T? = values[detector] as T?
    }
}
