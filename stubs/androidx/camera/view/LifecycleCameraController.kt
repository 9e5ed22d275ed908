// Stand-in for CameraX's lifecycle camera controller and preview: the camera is a device, which
// this machine hasn't got. Once bound to a lifecycle, the controller hands each frame delivered
// to it to its analyzer on the analyzer's executor, until the lifecycle is destroyed. A run
// delivers the frames with its own call to deliverFrame.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor

class LifecycleCameraController(context: Context) {
    private var executor: Executor? = null
    private var analyzer: ImageAnalysis.Analyzer? = null

    fun setImageAnalysisBackpressureStrategy(strategy: Int) {}

    fun setImageAnalysisAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun bindToLifecycle(owner: LifecycleOwner) {
        bound += this
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) bound -= this
        })
    }

    private fun analyze(frame: ImageProxy) {
        val analyzer = analyzer ?: return
        executor?.execute { analyzer.analyze(frame) }
    }

    companion object {
        private val bound = mutableListOf<LifecycleCameraController>()

        /** The camera's side: hands [frame] to every bound controller. */
        @JvmStatic
        fun deliverFrame(frame: ImageProxy) = bound.toList().forEach { it.analyze(frame) }
    }
}

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var controller: LifecycleCameraController? = null
}
